/* Huawei HMS stand-in (not served here): only what the project calls. */
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
