// Stand-in for the billing SDK's price formatter (imported as price.PriceFormatter and
// utils.PriceFormatter; the callers now name this one). formatPrice gives the price of a part of
// the period: the micros divided by parts, written in the form of the store's price text, e.g.
// ("$94.99", 12, 94990000, "USD", 2) gives "$7.92".
package com.android.billing.compat.price;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Currency;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PriceFormatter {
    private static final Pattern NUMBER = Pattern.compile("\\d[\\d,.]*");

    private PriceFormatter() {
    }

    public static String formatPrice(String price, int parts, long micros, String currencyCode,
            int decimals) {
        String amount = BigDecimal.valueOf(micros)
                .divide(BigDecimal.valueOf(1000000L * parts), decimals, RoundingMode.HALF_UP)
                .toPlainString();
        Matcher matcher = NUMBER.matcher(price);
        if (matcher.find()) {
            return price.substring(0, matcher.start()) + amount + price.substring(matcher.end());
        }
        return Currency.getInstance(currencyCode).getSymbol(Locale.US) + amount;
    }
}
