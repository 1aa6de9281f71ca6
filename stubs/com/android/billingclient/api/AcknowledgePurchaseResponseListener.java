/*
 * Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener, which no registry here serves. Billing is not rebuilt:
 * see BillingClient.
 */
package com.android.billingclient.api;

import androidx.annotation.NonNull;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult);
}
