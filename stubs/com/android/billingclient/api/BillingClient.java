/*
 * Stand-in for Google Play Billing's BillingClient, which no registry here serves. Billing is not rebuilt:
 * see BillingClient.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The connection sets up and product queries answer, but no purchase flow ever completes:
 * launchBillingFlow answers BILLING_UNAVAILABLE. queryPurchasesAsync returns only the products
 * that a test marked bought with {@link #setPurchasedForTest}; nothing in the app calls it.
 */
public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int BILLING_UNAVAILABLE = 3;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    private static final Set<String> purchasedForTest = new LinkedHashSet<>();

    /** Makes exactly these products bought; no argument makes none bought. */
    public static void setPurchasedForTest(String... productIds) {
        purchasedForTest.clear();
        purchasedForTest.addAll(java.util.Arrays.asList(productIds));
    }

    private BillingClient() {
    }

    public static Builder newBuilder(@NonNull Context context) {
        return new Builder();
    }

    public void startConnection(@NonNull BillingClientStateListener stateListener) {
        // Answers OK at once, on the caller's thread, unlike Play Billing, which binds to the Play
        // service and calls back later.
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void queryPurchasesAsync(@NonNull QueryPurchasesParams params, @NonNull PurchasesResponseListener responseListener) {
        List<Purchase> purchases = new ArrayList<>();
        for (String productId : purchasedForTest) {
            purchases.add(new Purchase(productId));
        }
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), purchases);
    }

    public void queryProductDetailsAsync(@NonNull QueryProductDetailsParams params, @NonNull ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (int i = 0; i < params.getProductList().size(); i++) {
            // Gives one empty detail per requested product, unlike Play Billing, which returns
            // only products it finds in the catalogue.
            details.add(new ProductDetails());
        }
        responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
    }

    public BillingResult launchBillingFlow(@NonNull Activity activity, @NonNull BillingFlowParams params) {
        return new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "No billing service on this device");
    }

    public void acknowledgePurchase(@NonNull AcknowledgePurchaseParams params, @NonNull AcknowledgePurchaseResponseListener responseListener) {
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, ""));
    }

    public static final class Builder {
        /**
         * The listener is dropped, so onPurchasesUpdated is never called here, unlike Play
         * Billing.
         */
        public Builder setListener(@NonNull PurchasesUpdatedListener listener) {
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }
}
