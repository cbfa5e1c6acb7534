// Stand-in for the billing SDK's error report.
package com.android.billing.compat.bean;

public class BillingError {
    private final String message;

    public BillingError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "BillingError: " + message;
    }
}
