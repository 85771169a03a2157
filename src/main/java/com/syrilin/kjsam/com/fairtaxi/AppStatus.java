/*
 * Reports whether the device has a connected active network. One shared instance is rebound by
 * getInstance to the caller's application context before each use.
 */
package com.syrilin.kjsam.com.fairtaxi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AppStatus {
    private static AppStatus instance = new AppStatus();
    Context context;

    public static AppStatus getInstance(Context ctx) {
        instance.context = ctx.getApplicationContext();
        return instance;
    }

    public boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null NetworkInfo, meaning no active network, counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }
}
