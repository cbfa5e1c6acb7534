// Stand-in for the billing SDK's setup and its store catalogue. The store knows the app's two
// subscriptions, com.billing.year ($94.99 a year) and com.billing.month ($23.99 a month); a
// discount product set by the app is its base SKU with an introductory price of the given
// percent for the first period. Only SKUs in the app's SKU list are offered.
package com.android.billing.compat;

import com.android.billing.compat.bean.SkuDetailsItem;
import com.android.billing.compat.notice.mode.DiscountProduct;
import com.android.billing.compat.price.PriceFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BillingCompat {
    private static final String CURRENCY = "USD";
    private static final Map<String, Long> BASE_MICROS = new LinkedHashMap<>();
    private static final Map<String, String> BASE_PERIOD = new HashMap<>();

    static {
        BASE_MICROS.put("com.billing.year", 94990000L);
        BASE_PERIOD.put("com.billing.year", "P1Y");
        BASE_MICROS.put("com.billing.month", 23990000L);
        BASE_PERIOD.put("com.billing.month", "P1M");
    }

    private static List<String> skuList = Collections.emptyList();
    private static final Map<String, DiscountProduct> discounts = new HashMap<>();

    private BillingCompat() {
    }

    /** The key checks the store's purchase signatures; the stand-in's store signs nothing. */
    public static void setPublicKey(String key) {
    }

    public static synchronized void setSkuList(List<String> skus) {
        skuList = new ArrayList<>(skus);
    }

    public static synchronized void setDiscountProducts(Map<String, List<DiscountProduct>> products) {
        discounts.clear();
        for (List<DiscountProduct> list : products.values()) {
            for (DiscountProduct product : list) {
                discounts.put(product.getSku(), product);
            }
        }
    }

    /** The details of every SKU in the app's list that the store knows, in list order. */
    static synchronized List<SkuDetailsItem> querySkuDetails() {
        List<SkuDetailsItem> details = new ArrayList<>();
        for (String sku : skuList) {
            SkuDetailsItem item = details(sku);
            if (item != null) {
                details.add(item);
            }
        }
        return details;
    }

    private static SkuDetailsItem details(String sku) {
        String baseSku = sku;
        int percent = 100;
        DiscountProduct discount = discounts.get(sku);
        if (discount != null) {
            baseSku = discount.getBaseSku();
            percent = discount.getPercent();
        }
        Long micros = BASE_MICROS.get(baseSku);
        if (micros == null) {
            return null;
        }
        String price = PriceFormatter.formatPrice("$0", 1, micros, CURRENCY, 2);
        String introPrice = "";
        long introMicros = 0;
        int introCycles = 0;
        if (percent != 100) {
            introMicros = micros * percent / 100;
            introPrice = PriceFormatter.formatPrice(price, 1, introMicros, CURRENCY, 2);
            introCycles = 1;
        }
        return new SkuDetailsItem(sku, price, micros, CURRENCY, BASE_PERIOD.get(baseSku),
                introPrice, introMicros, introCycles);
    }
}
