/*
 * Stand-in for Firebase App Check's AppCheckProviderFactory, which no registry here serves. App
 * Check is an attestation (sign-in) service and is not rebuilt: its factories attest nothing.
 */
package com.google.firebase.appcheck;

/**
 * Declares no create method, unlike the real interface.
 */
public interface AppCheckProviderFactory {
}
