/* Huawei HMS stand-in (not served here): only what the project calls. */
package com.huawei.hms.iap.entity;

public class PurchaseIntentReq {
    private String productId;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    // Consumable or not: the stand-in takes all purchases alike.
    public void setPriceType(int priceType) {
    }
}
