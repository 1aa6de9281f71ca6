/*
 * Stand-in for Firebase App Check, which no registry here serves. App Check is an attestation
 * (sign-in) service and is not rebuilt: installing a provider factory only records it.
 */
package com.google.firebase.appcheck;

public class FirebaseAppCheck {
    private static final FirebaseAppCheck INSTANCE = new FirebaseAppCheck();
    private AppCheckProviderFactory providerFactory;

    public static FirebaseAppCheck getInstance() {
        return INSTANCE;
    }

    public void installAppCheckProviderFactory(AppCheckProviderFactory factory) {
        // Only stores the factory; unlike Firebase, no token is ever requested.
        this.providerFactory = factory;
    }
}
