/*
 * Reports whether the active network is connected, using the deprecated NetworkInfo API.
 */
package com.prirara.voizcall.app.java.utility.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network. No outside host is probed: the SIP server may
 * be on the local network.
 */
public class CheckNetwork {
    @SuppressWarnings("deprecation")
    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and the absence of an active network both give false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
