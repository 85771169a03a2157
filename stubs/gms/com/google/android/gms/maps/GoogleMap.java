// Stand-in for Google Play services (not served here): keeps camera and markers, no renderer.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    final List<Marker> markers = new ArrayList<>();
    CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0);
    OnCameraChangeListener listener;
    boolean myLocationEnabled;

    /**
     * Only stored here, whereas the real map shows and tracks the device location.
     */
    public void setMyLocationEnabled(boolean on) { myLocationEnabled = on; }
    public void setOnCameraChangeListener(OnCameraChangeListener l) { listener = l; }
    /**
     * Unlike Google Maps, nothing is animated: the camera jumps at once through moveCamera.
     */
    public void animateCamera(CameraUpdate u) { moveCamera(u); }

    public void moveCamera(CameraUpdate u) {
        camera = new CameraPosition(u.target != null ? u.target : camera.target,
                u.zoom != null ? u.zoom : camera.zoom);
        if (listener != null) {
            listener.onCameraChange(camera);
        }
    }

    public Marker addMarker(MarkerOptions o) {
        Marker m = new Marker(o);
        markers.add(m);
        return m;
    }

    public CameraPosition getCameraPosition() { return camera; }
    public void clear() { markers.clear(); }
    public List<Marker> getMarkers() { return markers; }
    public Projection getProjection() { return new Projection(); }
}
