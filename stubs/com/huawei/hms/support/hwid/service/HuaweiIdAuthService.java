/* Huawei HMS stand-in (not served here): only what the project calls. */
package com.huawei.hms.support.hwid.service;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;

public class HuaweiIdAuthService {
    public static final String SIGN_IN_ACTION = "com.huawei.hms.account.signIn";

    public Task<AuthHuaweiId> silentSignIn() {
        return HuaweiIdAuthManager.withAccount(account -> account);
    }

    /** The sign-in screen; it answers with the extra HUAWEIID_SIGNIN_RESULT. */
    public Intent getSignInIntent() {
        return new Intent(SIGN_IN_ACTION);
    }

    public Task<Void> signOut() {
        HuaweiIdAuthManager.signIn(null);
        return Task.success(null);
    }
}
