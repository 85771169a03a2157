// Stand-in for Google Play services (not served here): builds camera updates.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdateFactory {
    public static CameraUpdate newLatLngZoom(LatLng p, float zoom) { return new CameraUpdate(p, zoom); }
    public static CameraUpdate newLatLng(LatLng p) { return new CameraUpdate(p, null); }
    public static CameraUpdate zoomTo(float zoom) { return new CameraUpdate(null, zoom); }
}
