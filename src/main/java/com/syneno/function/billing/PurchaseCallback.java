/*
 * Receives a purchase result with its payload, or a cancellation.
 */
package com.syneno.function.billing;

public interface PurchaseCallback {
  void onResult(boolean result, String payload);

  void onCancel();
}
