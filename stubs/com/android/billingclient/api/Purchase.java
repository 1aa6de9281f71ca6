/*
 * Stand-in for Google Play Billing's Purchase, which no registry here serves. Billing is not rebuilt:
 * see BillingClient.
 */
package com.android.billingclient.api;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase of one product, made only for the products that a test marked bought. */
public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String productId;

    Purchase(String productId) {
        this.productId = productId;
    }

    public String getOriginalJson() {
        try {
            return new JSONObject().put("productId", productId).put("purchaseToken", getPurchaseToken()).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public String getPurchaseToken() {
        return "test-token-" + productId;
    }

    public long getPurchaseTime() {
        return 0L;
    }

    public String getOrderId() {
        return "test-order-" + productId;
    }

    public String getDeveloperPayload() {
        return "";
    }

    public String getSignature() {
        // Empty here, unlike Play Billing, which signs the original JSON.
        return "";
    }

    @Nullable
    public AccountIdentifiers getAccountIdentifiers() {
        return null;
    }

    public boolean isAutoRenewing() {
        return false;
    }

    public boolean isAcknowledged() {
        // Always true here; in Play Billing a new purchase stays unacknowledged until
        // acknowledged.
        return true;
    }
}
