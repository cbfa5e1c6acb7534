// Stand-in for the billing SDK's purchase record.
package com.android.billing.compat.bean;

public class PurchaseItem {
    private final String productId;

    public PurchaseItem(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
