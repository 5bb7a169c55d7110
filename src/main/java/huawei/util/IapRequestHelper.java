/*
 * Builds a purchase request from a product id and price type and sends it through the given
 * IapClient. The call returns immediately. Later, the task's success listener hands the
 * PurchaseIntentResult to the callback, or its failure listener hands over the exception.
 */
package huawei.util;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;

public class IapRequestHelper {
    public static void createPurchaseIntent(IapClient client, String productId, int priceType,
                                            final IapApiCallback<PurchaseIntentResult> callback) {
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(productId);
        req.setPriceType(priceType);
        // Both listeners are attached to the same task, which reports either a result or an
        // exception.
        client.createPurchaseIntent(req).addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                callback.onSuccess(result);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                callback.onFail(e);
            }
        });
    }
}
