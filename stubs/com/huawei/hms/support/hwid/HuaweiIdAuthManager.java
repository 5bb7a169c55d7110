/* Stand-in for Huawei HMS (not served here). It holds the account signed in on this device:
 * none at start, so silent sign-in and the players calls fail with SIGN_IN_REQUIRED; only a
 * test's own call to signIn, standing for the user at the sign-in screen, signs one in. */
package com.huawei.hms.support.hwid;

import android.app.Activity;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

import java.util.function.Function;

public class HuaweiIdAuthManager {
    public static final int SIGN_IN_REQUIRED = 2001;
    private static AuthHuaweiId account;

    public static HuaweiIdAuthService getService(Activity activity, HuaweiIdAuthParams params) {
        return new HuaweiIdAuthService();
    }

    public static synchronized AuthHuaweiId account() {
        return account;
    }

    /** fromAccount's answer for the signed-in account, else a SIGN_IN_REQUIRED failure. */
    public static <T> Task<T> withAccount(Function<AuthHuaweiId, T> fromAccount) {
        AuthHuaweiId account = account();
        return account != null ? Task.success(fromAccount.apply(account))
                : Task.failure(new ApiException(new Status(SIGN_IN_REQUIRED, null)));
    }

    public static synchronized void signIn(AuthHuaweiId signedIn) {
        account = signedIn;
    }
}
