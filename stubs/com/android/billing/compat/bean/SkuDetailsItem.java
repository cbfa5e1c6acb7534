// Stand-in for the billing SDK's SKU details: a subscription with its price, billing period
// (ISO 8601, e.g. P1Y) and optional introductory price for the first period.
package com.android.billing.compat.bean;

public class SkuDetailsItem {
    private final String productId;
    private final String price;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;
    private final String subscriptionPeriod;
    private final String introductoryPrice;
    private final long introductoryPriceAmountMicros;
    private final int introductoryPriceCycles;

    /** introductoryPrice is "" when there is no introductory offer. */
    public SkuDetailsItem(String productId, String price, long priceAmountMicros,
            String priceCurrencyCode, String subscriptionPeriod, String introductoryPrice,
            long introductoryPriceAmountMicros, int introductoryPriceCycles) {
        this.productId = productId;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
        this.subscriptionPeriod = subscriptionPeriod;
        this.introductoryPrice = introductoryPrice;
        this.introductoryPriceAmountMicros = introductoryPriceAmountMicros;
        this.introductoryPriceCycles = introductoryPriceCycles;
    }

    public String getType() {
        return "subs";
    }

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }

    /** The price of one billing period. */
    public String getSinglePrice() {
        return price;
    }

    public long getPrice_amount_micros() {
        return priceAmountMicros;
    }

    public String getPrice_currency_code() {
        return priceCurrencyCode;
    }

    public String getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    /** "year", "month", "week" or "day". */
    public String getPriceType() {
        switch (periodUnit(subscriptionPeriod)) {
            case 'Y':
                return "year";
            case 'M':
                return "month";
            case 'W':
                return "week";
            default:
                return "day";
        }
    }

    public int getPeriodDays() {
        int count = periodCount(subscriptionPeriod);
        switch (periodUnit(subscriptionPeriod)) {
            case 'Y':
                return 365 * count;
            case 'M':
                return 30 * count;
            case 'W':
                return 7 * count;
            default:
                return count;
        }
    }

    /** Months in the given period: P1Y gives 12, P3M gives 3; a period under a month gives 1. */
    public int getSubscriptionPeriodCycle(String period) {
        int count = periodCount(period);
        switch (periodUnit(period)) {
            case 'Y':
                return 12 * count;
            case 'M':
                return count;
            default:
                return 1;
        }
    }

    public String getIntroductoryPrice() {
        return introductoryPrice;
    }

    public long getIntroductoryPriceAmountMicros() {
        return introductoryPriceAmountMicros;
    }

    public int getIntroductoryPriceCycles() {
        return introductoryPriceCycles;
    }

    /** The period type of the introductory price, "" when there is none. */
    public String getIntroducePriceType() {
        return introductoryPrice.isEmpty() ? "" : getPriceType();
    }

    /** The introductory price of one period, null when there is none. */
    public String getIntroduceSinglePrice() {
        return introductoryPrice.isEmpty() ? null : introductoryPrice;
    }

    private static char periodUnit(String period) {
        return period == null || period.isEmpty() ? 'D' : period.charAt(period.length() - 1);
    }

    private static int periodCount(String period) {
        if (period == null || period.length() < 3) {
            return 1;
        }
        return Integer.parseInt(period.substring(1, period.length() - 1));
    }
}
