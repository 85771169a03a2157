// Stand-in for Google Play services (not served here): uses the platform GPS provider.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import com.google.android.gms.common.api.GoogleApiClient;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    static LocationManager lm(GoogleApiClient c) {
        return (LocationManager) c.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Location getLastLocation(GoogleApiClient c) {
        return lm(c).getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    private final Map<LocationListener, android.location.LocationListener> forwarders = new HashMap<>();

    /**
     * Unlike the fused provider, fixes come only from the platform GPS provider every r.interval,
     * and priority and fastestInterval are ignored.
     */
    public void requestLocationUpdates(GoogleApiClient c, LocationRequest r, LocationListener l) {
        android.location.LocationListener forwarder = location -> l.onLocationChanged(location);
        forwarders.put(l, forwarder);
        lm(c).requestLocationUpdates(LocationManager.GPS_PROVIDER, r.interval, 0, forwarder, Looper.getMainLooper());
    }

    public void removeLocationUpdates(GoogleApiClient c, LocationListener l) {
        android.location.LocationListener forwarder = forwarders.remove(l);
        if (forwarder != null) lm(c).removeUpdates(forwarder);
    }
}
