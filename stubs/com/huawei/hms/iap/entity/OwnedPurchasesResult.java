/* Stand-in for Huawei HMS (not served here). There is no store key to sign with, so each
 * purchase's signature is empty. */
package com.huawei.hms.iap.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OwnedPurchasesResult {
    private final List<String> purchases;

    public OwnedPurchasesResult(List<String> purchases) {
        this.purchases = purchases;
    }

    public List<String> getInAppPurchaseDataList() {
        return purchases;
    }

    public List<String> getInAppSignature() {
        return new ArrayList<>(Collections.nCopies(purchases.size(), ""));
    }
}
