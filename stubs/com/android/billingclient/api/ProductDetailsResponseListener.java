/*
 * Stand-in for Google Play Billing's ProductDetailsResponseListener, which no registry here serves. Billing is not rebuilt:
 * see BillingClient.
 */
package com.android.billingclient.api;

import androidx.annotation.NonNull;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList);
}
