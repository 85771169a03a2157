// Stand-in for Google Play services (not served here): a marker on the map.
package com.google.android.gms.maps.model;

public class Marker {
    final BitmapDescriptor icon;
    LatLng position;
    boolean visible = true;

    public Marker(MarkerOptions o) {
        icon = o.icon;
        position = o.position;
    }

    public LatLng getPosition() { return position; }
    public void setPosition(LatLng p) { position = p; }
    public BitmapDescriptor getIcon() { return icon; }
    public void setVisible(boolean v) { visible = v; }
    public boolean isVisible() { return visible; }
}
