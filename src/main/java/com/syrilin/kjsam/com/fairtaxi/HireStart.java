/*
 * Shows the driver assigned to a hire and lets the passenger close that hire. The driver's details
 * come from a JSON string in the "PasData" intent extra; PushReceived builds that extra from a
 * push payload and sets the OnHire flag to 1. The close button sets OnHire back to 0 in the
 * AppStatus preferences and finishes. Back presses are ignored, so the close button is the in-app
 * way off this screen.
 */
package com.syrilin.kjsam.com.fairtaxi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONObject;

public class HireStart extends Activity {
    JSONObject pasData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hire_start);

        try {
            String pasInfo = getIntent().getStringExtra("PasData");
            if (pasInfo != null) {
                pasData = new JSONObject(pasInfo);
                Log.e("Hire Data", "" + pasData);
            } else {
                Log.e("Hire Data", "No Hire Data, get from Pref");
            }
            final TextView txtDriverName = (TextView) findViewById(R.id.txtDriverName);
            TextView txtDriverLocation = (TextView) findViewById(R.id.txtDriverLocationName);
            if(pasData!=null){
                // optString returns an empty string for a missing key, so a payload with only
                // driver_fname "Sam" shows "Sam " with a trailing space.
                txtDriverName.setText(pasData.optString("driver_fname") + " " + pasData.optString("driver_lname"));
                txtDriverLocation.setText(pasData.optString("driver_address"));
            }



            Button btnCloseHire = (Button) findViewById(R.id.btnCloseHire);
            btnCloseHire.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    SharedPreferences.Editor pref = getSharedPreferences(AppSettings.AppStatus, Context.MODE_PRIVATE).edit();
                                                    pref.putInt("OnHire", 0);
                                                    // commit writes synchronously, so the cleared flag
                                                    // is stored before finish runs.
                                                    pref.commit();
                                                    finish();
                                                }
                                            }

            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaving out the super call stops the default back behaviour from finishing the activity.
     */
    @Override
    public void onBackPressed() {
       //do nothing
    }

}
