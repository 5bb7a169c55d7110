/* Stand-in for Huawei HMS in-app purchases (not served here). Nothing is paid: the payment
 * screen's answer parses as cancelled and no purchase is owned, unless a test's own call to
 * markPaid says the user paid for that product. */
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class IapClient {
    public static final String PAY_ACTION = "com.huawei.hms.iap.pay";
    public static final String EXTRA_PRODUCT_ID = "productId";
    private static final Map<String, String> paid = new LinkedHashMap<>();

    public static void markPaid(String productId) throws JSONException {
        paid.put(productId, new JSONObject().put("productId", productId)
                .put("purchaseToken", UUID.randomUUID().toString()).put("purchaseState", 0).toString());
    }

    /** Its status resolves to the payment screen, which answers with the same product id. */
    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        Intent payment = new Intent(PAY_ACTION).putExtra(EXTRA_PRODUCT_ID, req.getProductId());
        return Task.success(new PurchaseIntentResult(new Status(0, payment)));
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        return Task.success(new OwnedPurchasesResult(new ArrayList<>(paid.values())));
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        String purchase = data == null ? null : paid.get(data.getStringExtra(EXTRA_PRODUCT_ID));
        return purchase == null ? new PurchaseResultInfo(OrderStatusCode.ORDER_STATE_CANCEL, null)
                : new PurchaseResultInfo(OrderStatusCode.ORDER_STATE_SUCCESS, purchase);
    }
}
