// Stand-in for Google Play services (not served here): makes marker icons.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int id) { return new BitmapDescriptor(id); }
}
