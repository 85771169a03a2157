/*
 * Holds the running Application as a static instance and points Parse at the app server's parse/
 * path when the process starts. Screens then send Volley requests through
 * getInstance().addToRequestQueue, which shares one queue.
 */
package com.syrilin.kjsam.com.fairtaxi;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.parse.Parse;

public class AppController extends Application {
    public static final String TAG = AppController.class.getSimpleName();
    private static AppController mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId("fairtaxi")
                .server(AppSettings.ServerURL + "parse/")
                .build());
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /**
     * The queue is built on first use from the application context, so it is not tied to any
     * screen. Every request gets the same TAG.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        req.setTag(TAG);
        mRequestQueue.add(req);
    }
}
