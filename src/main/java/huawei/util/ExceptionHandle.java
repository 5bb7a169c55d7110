package huawei.util;

import android.app.Activity;
import android.content.IntentSender;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;

public class ExceptionHandle {
    /**
     * Returns 0 when the error was dealt with here, by opening the screen that resolves it (such
     * as the sign-in screen); otherwise its status code, or -1 when it has none.
     */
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
        return status.getStatusCode();
    }
}
