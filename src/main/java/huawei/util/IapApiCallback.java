/*
 * Success or failure callback for one IAP request, typed by result.
 */
package huawei.util;

public interface IapApiCallback<T> {
    void onSuccess(T result);

    void onFail(Exception e);
}
