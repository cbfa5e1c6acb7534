/*
 * Declares the billing operations: connecting and initializing, reading currency and country codes
 * and per-SKU price text, localizing a period string, querying SKU details, restoring, and storing
 * string values, with purchase outcomes sent to a PurchaseCallback set through setCallback.
 */
package com.syneno.function.billing;

import android.content.Context;

import com.android.billing.compat.bean.SkuDetailsItem;

/**
 * The one-argument getLanguagePeriod is the only default method; every other member must come from
 * an implementation.
 */
public interface BillingHelper {
  void connect();

  void initialize(Context context);

  String getCurrencyCode();

  String getCountryCode();

  String getPriceText(String sku);

  String getLanguagePeriod(String period, boolean isOneWord);

  /**
   * Passes mask 2 and a null handler, so the helper swaps in false for isOneWord;
   * getLanguagePeriod(p) therefore ends as getLanguagePeriod(p, false).
   */
  default String getLanguagePeriod(String period) {
    return DefaultImpls.getLanguagePeriod$default(this, period, false, 2, null);
  }

  void setCallback(PurchaseCallback callback);

  SkuDetailsItem querySkuDetails(String sku);

  void restore();

  void putString(String key, String value);

  final class DefaultImpls {
    // Applies the default value of isOneWord when bit 2 of the mask is set.
    public static String getLanguagePeriod$default(BillingHelper billingHelper, String period,
        boolean isOneWord, int mask, Object handler) {
      // Any non-null handler is rejected at once, so callers must pass null here.
      if (handler != null) {
        throw new UnsupportedOperationException(
            "Super calls with default arguments not supported in this target, function: getLanguagePeriod");
      }

      if ((mask & 2) != 0) {
        isOneWord = false;
      }

      return billingHelper.getLanguagePeriod(period, isOneWord);
    }
  }
}
