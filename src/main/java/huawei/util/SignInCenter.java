/*
 * One shared instance holds the latest HUAWEI ID sign-in. Each updateAuthHuaweiId call replaces
 * the stored value.
 */
package huawei.util;

import com.huawei.hms.support.hwid.result.AuthHuaweiId;

public class SignInCenter {
    private static final SignInCenter INSTANCE = new SignInCenter();
    private AuthHuaweiId authHuaweiId;

    public static SignInCenter get() {
        return INSTANCE;
    }

    public void updateAuthHuaweiId(AuthHuaweiId authHuaweiId) {
        this.authHuaweiId = authHuaweiId;
    }
}
