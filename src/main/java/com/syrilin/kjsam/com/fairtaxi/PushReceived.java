/*
 * Reacts to Parse pushes. After the default handling it parses the "com.parse.Data" extra as JSON
 * and marks the app as on hire by writing OnHire=1 to the AppStatus preferences. It then launches
 * HireStart with the payload as its "PasData" extra. HireStart resets the flag when the hire is
 * closed.
 */
package com.syrilin.kjsam.com.fairtaxi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceived extends ParsePushBroadcastReceiver {

    public PushReceived() {
    }

    @Override
    protected void onPushReceive(Context context, Intent intent) {
        super.onPushReceive(context, intent);

        final String PUSH_KEY = "com.parse.Data";

        try {
            // Malformed JSON throws JSONException, caught below, so neither the flag nor the
            // activity launch happens.
            final JSONObject pushData = new JSONObject(intent.getStringExtra(PUSH_KEY));
            Log.e("push data",""+pushData);
            SharedPreferences.Editor pref = context.getSharedPreferences(AppSettings.AppStatus, Context.MODE_PRIVATE).edit();
            pref.putInt("OnHire", 1);
            pref.commit();
            Intent in = new Intent();
            in.setClassName("com.syrilin.kjsam.com.fairtaxi",
                    "com.syrilin.kjsam.com.fairtaxi.HireStart");
            in.putExtra("PasData",pushData.toString());
            // NEW_TASK is needed because the receiver's context is not an activity.
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(in);


        } catch (JSONException e) {
            Log.e("comr", "Unexpected JSONException when receiving push");
        }
    }
}
