/* Stand-in for Huawei HMS (not served here): only what the project calls. */
package com.huawei.hms.support.hwid.result;

import com.huawei.hms.support.api.client.Status;

import org.json.JSONException;
import org.json.JSONObject;

public class HuaweiIdAuthResult {
    private Status status;
    private AuthHuaweiId huaweiId;

    public HuaweiIdAuthResult() {
    }

    public HuaweiIdAuthResult(int statusCode, AuthHuaweiId huaweiId) {
        this.status = new Status(statusCode, null);
        this.huaweiId = huaweiId;
    }

    public HuaweiIdAuthResult fromJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        status = new Status(object.getInt("statusCode"), null);
        JSONObject id = object.optJSONObject("huaweiId");
        huaweiId = id == null ? null : new AuthHuaweiId(id.getString("openId"), id.getString("unionId"),
                id.getString("accessToken"), id.getBoolean("realName"), id.getBoolean("adult"));
        return this;
    }

    public String toJson() throws JSONException {
        JSONObject object = new JSONObject().put("statusCode", status.getStatusCode());
        if (huaweiId != null) {
            object.put("huaweiId", new JSONObject().put("openId", huaweiId.openId).put("unionId", huaweiId.unionId)
                    .put("accessToken", huaweiId.accessToken).put("realName", huaweiId.realName).put("adult", huaweiId.adult));
        }
        return object.toString();
    }

    public Status getStatus() {
        return status;
    }

    public AuthHuaweiId getHuaweiId() {
        return huaweiId;
    }
}
