// Stand-in for Google Play services (not served here): fixed linear projection.
package com.google.android.gms.maps;

import android.graphics.Point;
import com.google.android.gms.maps.model.LatLng;

public class Projection {
    public Point toScreenLocation(LatLng p) {
        return new Point((int) Math.round(p.longitude * 1e6), (int) Math.round(p.latitude * 1e6));
    }

    public LatLng fromScreenLocation(Point p) { return new LatLng(p.y / 1e6, p.x / 1e6); }
}
