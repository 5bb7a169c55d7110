/* Huawei HMS stand-in (not served here): only what the project calls. */
package com.huawei.hms.jos.games.player;

import com.huawei.hms.support.hwid.result.AuthHuaweiId;

/**
 * Reads each answer from the signed-in account that PlayersClient passes in.
 */
public class PlayerExtraInfo {
    private final AuthHuaweiId account;

    public PlayerExtraInfo(AuthHuaweiId account) {
        this.account = account;
    }

    public boolean getIsRealName() {
        return account.realName;
    }

    public boolean getIsAdult() {
        return account.adult;
    }

    public String getOpenId() {
        return account.openId;
    }

    /**
     * Always 0 in this stub, unlike HMS, which reports the player's play duration from its
     * servers.
     */
    public long getPlayerDuration() {
        return 0;
    }
}
