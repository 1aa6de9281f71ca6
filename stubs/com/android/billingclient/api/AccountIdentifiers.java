/*
 * Stand-in for Google Play Billing's AccountIdentifiers, which no registry here serves. Billing is not rebuilt:
 * see BillingClient.
 */
package com.android.billingclient.api;

import androidx.annotation.Nullable;

public final class AccountIdentifiers {
    private AccountIdentifiers() {
    }

    @Nullable
    public String getObfuscatedAccountId() {
        // Always null here, unlike Play Billing, which returns the id set at purchase.
        return null;
    }
}
