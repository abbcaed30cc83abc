package com.android.billingclient.api;

/**
 * Stand-in for the app store's billing service. It answers unpaid; only a test's own call to
 * setPaidForTest makes it answer paid.
 */
public class BillingClient {
    private static boolean paid = false;

    public interface PurchaseListener {
        void onPurchaseResult(boolean purchased);
    }

    public static void setPaidForTest(boolean paidForTest) {
        paid = paidForTest;
    }

    public void launchPurchase(String productId, PurchaseListener listener) {
        listener.onPurchaseResult(paid);
    }
}
