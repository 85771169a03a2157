package com.syrilin.kjsam.com.fairtaxi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SplashScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // a saved passenger goes straight to the map, anyone else logs in first
        if (new Passenger(this).getPassenger().get("PassengerID") != null) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        // finish runs in both branches, so Back never returns to the splash.
        finish();
    }
}
