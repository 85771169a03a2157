// Stand-in for Google Play services (not served here): settings for location updates.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    int priority;
    long interval;
    long fastestInterval;

    public static LocationRequest create() { return new LocationRequest(); }
    public LocationRequest setPriority(int p) { priority = p; return this; }
    public LocationRequest setInterval(long ms) { interval = ms; return this; }
    public LocationRequest setFastestInterval(long ms) { fastestInterval = ms; return this; }
}
