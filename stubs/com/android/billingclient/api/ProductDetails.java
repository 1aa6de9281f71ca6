/*
 * Stand-in for Google Play Billing's ProductDetails, which no registry here serves. Billing is not rebuilt:
 * see BillingClient.
 */
package com.android.billingclient.api;

public final class ProductDetails {
    ProductDetails() {
    }

    /**
     * Never null here, unlike Play Billing, which gives null for products without a one-time
     * offer.
     */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return new OneTimePurchaseOfferDetails();
    }

    public static final class OneTimePurchaseOfferDetails {
        OneTimePurchaseOfferDetails() {
        }
    }
}
