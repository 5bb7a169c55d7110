/* Huawei HMS stand-in (not served here): only what the project calls. */
package com.huawei.hms.jos.games.player;

import com.huawei.hms.support.hwid.result.AuthHuaweiId;

public class Player {
    private final AuthHuaweiId account;

    public Player(AuthHuaweiId account) {
        this.account = account;
    }

    public String getAccessToken() {
        return account.accessToken;
    }

    public String getUnionId() {
        return account.unionId;
    }

    public String getOpenId() {
        return account.openId;
    }
}
