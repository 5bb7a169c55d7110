/* Huawei HMS stand-in (not served here): only what the project calls. */
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
