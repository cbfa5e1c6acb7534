// Stand-in for the billing SDK's discount product: a SKU offered at a percentage of its base
// SKU's price, with the notice texts shown while the offer lasts.
package com.android.billing.compat.notice.mode;

public class DiscountProduct {
    private String sku;
    private final String baseSku;
    private String title;
    private String description;
    private final int percent;

    /** duration: how long the offer is noticed; the stand-in shows no notices. */
    public DiscountProduct(String sku, String baseSku, String title, String description,
            int percent, long duration) {
        this.sku = sku;
        this.baseSku = baseSku;
        this.title = title;
        this.description = description;
        this.percent = percent;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getBaseSku() {
        return baseSku;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** Price of this SKU in percent of the base SKU's price. */
    public int getPercent() {
        return percent;
    }
}
