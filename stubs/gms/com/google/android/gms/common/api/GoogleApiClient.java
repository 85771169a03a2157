// Stand-in for Google Play services (not served here): connect() calls onConnected on the main looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.common.ConnectionResult;
import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    final List<ConnectionCallbacks> callbacks = new ArrayList<>();
    Context context;

    public Context getContext() { return context; }

    /**
     * Unlike Play services, no connection is attempted: each callback just gets onConnected(null)
     * posted to the main looper, and failure listeners are dropped.
     */
    public void connect() {
        for (ConnectionCallbacks cb : callbacks) {
            new Handler(Looper.getMainLooper()).post(() -> cb.onConnected(null));
        }
    }

    /** The stand-in holds no connection; location updates end with removeLocationUpdates. */
    public void disconnect() {}

    public static class Builder {
        final GoogleApiClient client = new GoogleApiClient();

        public Builder(Context c) { client.context = c; }
        public Builder addConnectionCallbacks(ConnectionCallbacks cb) { client.callbacks.add(cb); return this; }
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) { return this; }
        public Builder addApi(Api api) { return this; }
        public GoogleApiClient build() { return client; }
    }
}
