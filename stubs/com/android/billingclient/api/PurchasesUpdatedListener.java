/*
 * Stand-in for Google Play Billing's PurchasesUpdatedListener, which no registry here serves. Billing is not rebuilt:
 * see BillingClient.
 */
package com.android.billingclient.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases);
}
