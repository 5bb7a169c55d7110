/*
 * Turns an HMS failure into an action. If the ApiException's status can be resolved, it launches
 * the resolution screen under SIGN_IN_INTENT, so its result arrives in
 * AppActivity.onActivityResult with sign-in results.
 */
package huawei.util;

import android.app.Activity;
import android.content.IntentSender;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;

public class ExceptionHandle {
    // 0 when it opened the screen that resolves the error, else its status code (-1: none).
    public static int handle(Activity activity, Exception e) {
        if (!(e instanceof ApiException)) {
            return -1;
        }
        Status status = ((ApiException) e).getStatus();
        if (status.hasResolution()) {
            try {
                status.startResolutionForResult(activity, Constant.SIGN_IN_INTENT);
                return 0;
            } catch (IntentSender.SendIntentException ignored) {
            }
        }
        // Reached when there is no resolution or its launch failed.
        return status.getStatusCode();
    }
}
