/*
 * Shows a driver's name, contact number and latest hire message, all read from the launching
 * intent's extras, and closes when its button is pressed.
 */
package com.syrilin.kjsam.com.fairtaxi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class DriverDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_dialog);
        // the driver and the hire status as RequestTaxi shows them
        ((TextView) findViewById(R.id.txtDialogDriverName)).setText(getIntent().getStringExtra("txtDriverName"));
        ((TextView) findViewById(R.id.txtDialogDriverContact)).setText(getIntent().getStringExtra("txtDriverContactNo"));
        ((TextView) findViewById(R.id.txtDialogMessage)).setText(getIntent().getStringExtra("message"));
        findViewById(R.id.btnDialogClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only finishes the dialog screen; nothing is saved or sent.
                finish();
            }
        });
    }
}
