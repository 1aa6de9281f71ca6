/*
 * Stand-in for Google Play Billing's BillingClientStateListener, which no registry here serves. Billing is not rebuilt:
 * see BillingClient.
 */
package com.android.billingclient.api;

import androidx.annotation.NonNull;

public interface BillingClientStateListener {
    void onBillingSetupFinished(@NonNull BillingResult billingResult);
    void onBillingServiceDisconnected();
}
