/* Huawei HMS stand-in (not served here): only what the project calls. */
package com.huawei.hms.support.hwid.result;

public class AuthHuaweiId {
    public final String openId;
    public final String unionId;
    public final String accessToken;
    public final boolean realName;
    public final boolean adult;

    public AuthHuaweiId(String openId, String unionId, String accessToken, boolean realName, boolean adult) {
        this.openId = openId;
        this.unionId = unionId;
        this.accessToken = accessToken;
        this.realName = realName;
        this.adult = adult;
    }
}
