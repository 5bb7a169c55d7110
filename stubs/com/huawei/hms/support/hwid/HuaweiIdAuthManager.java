/* Stand-in for Huawei HMS (not served here). It holds the account signed in on this device:
 * none at start, so silent sign-in and the players calls fail with SIGN_IN_REQUIRED; only a
 * test's own call to signIn, standing for the user at the sign-in screen, signs one in. */
package com.huawei.hms.support.hwid;

import android.app.Activity;

import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

public class HuaweiIdAuthManager {
    public static final int SIGN_IN_REQUIRED = 2001;
    private static AuthHuaweiId account;

    public static HuaweiIdAuthService getService(Activity activity, HuaweiIdAuthParams params) {
        return new HuaweiIdAuthService();
    }

    public static synchronized AuthHuaweiId account() {
        return account;
    }

    public static synchronized void signIn(AuthHuaweiId signedIn) {
        account = signedIn;
    }
}
