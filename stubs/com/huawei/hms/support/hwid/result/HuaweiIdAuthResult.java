/* Stand-in for Huawei HMS (not served here): the sign-in screen's answer, a status code; the
 * account is the one that the screen signed in. */
package com.huawei.hms.support.hwid.result;

import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;

import org.json.JSONException;
import org.json.JSONObject;

public class HuaweiIdAuthResult {
    private Status status;

    public HuaweiIdAuthResult() {
    }

    public HuaweiIdAuthResult(int statusCode) {
        status = new Status(statusCode, null);
    }

    public HuaweiIdAuthResult fromJson(String json) throws JSONException {
        status = new Status(new JSONObject(json).getInt("statusCode"), null);
        return this;
    }

    public String toJson() throws JSONException {
        return new JSONObject().put("statusCode", status.getStatusCode()).toString();
    }

    public Status getStatus() {
        return status;
    }

    public AuthHuaweiId getHuaweiId() {
        return HuaweiIdAuthManager.account();
    }
}
