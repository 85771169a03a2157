// Stand-in for Google Play services (not served here): Play services always available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context c) { return ConnectionResult.SUCCESS; }
    public static Dialog getErrorDialog(int errorCode, Activity a, int requestCode) { return null; }
}
