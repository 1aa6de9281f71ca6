/*
 * Stand-in for Firebase App Check's Play Integrity provider, which no registry here serves. App
 * Check is an attestation (sign-in) service and is not rebuilt.
 */
package com.google.firebase.appcheck.playintegrity;

import com.google.firebase.appcheck.AppCheckProviderFactory;

/**
 * Creates no provider, unlike the real factory, which attests through Play Integrity.
 */
public class PlayIntegrityAppCheckProviderFactory implements AppCheckProviderFactory {
    private static final PlayIntegrityAppCheckProviderFactory INSTANCE = new PlayIntegrityAppCheckProviderFactory();

    public static PlayIntegrityAppCheckProviderFactory getInstance() {
        return INSTANCE;
    }
}
