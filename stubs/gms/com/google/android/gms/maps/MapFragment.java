// Stand-in for Google Play services (not served here): holds a GoogleMap; view has controls 1 and 2.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class MapFragment extends Fragment {
    final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        RelativeLayout root = new RelativeLayout(inflater.getContext());
        for (int id = 1; id <= 2; id++) {
            View control = new View(inflater.getContext());
            control.setId(id);
            root.addView(control, new RelativeLayout.LayoutParams(80, 80));
        }
        return root;
    }

    public GoogleMap getMap() { return map; }
    /**
     * Unlike the real fragment, the callback runs at once, before getMapAsync returns.
     */
    public void getMapAsync(OnMapReadyCallback cb) { cb.onMapReady(map); }
}
