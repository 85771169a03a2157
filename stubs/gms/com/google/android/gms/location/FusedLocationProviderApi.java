// Stand-in for Google Play services (not served here): uses the platform GPS provider.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {
    static LocationManager lm(GoogleApiClient c) {
        return (LocationManager) c.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Location getLastLocation(GoogleApiClient c) {
        return lm(c).getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    public void requestLocationUpdates(GoogleApiClient c, LocationRequest r, LocationListener l) {
        lm(c).requestLocationUpdates(LocationManager.GPS_PROVIDER, r.interval, 0,
                location -> l.onLocationChanged(location), Looper.getMainLooper());
    }
}
