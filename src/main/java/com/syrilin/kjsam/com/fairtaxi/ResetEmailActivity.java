/*
 * Takes an email address, checks it with the field's validator and posts it to the server's
 * password reset endpoint. A progress dialog blocks input during the request. When the reply's
 * result is anything but "0", this screen finishes and opens ResetTokenActivity with the email
 * under EXTRA_MESSAGE; otherwise the dialog turns into a cancelable error. The action bar's home
 * button also closes the screen.
 */
package com.syrilin.kjsam.com.fairtaxi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andreabaccega.widget.FormEditText;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ResetEmailActivity extends Activity {

    FormEditText txtemail;

    /**
     * Intent extra key under which the entered email is passed to ResetTokenActivity.
     */
    public static final String EXTRA_MESSAGE = "com.syrilin.kjsam.com.fairtaxi.MESSAGE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_email);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#6461AB")));

        Button sendEmial = (Button)findViewById(R.id.btnsendEmailResetemail);
        txtemail = (FormEditText)findViewById(R.id.txtEmailResetToken);

        sendEmial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // testValidity runs before the && so every field shows its own error, even after
                // an earlier field has failed.
                FormEditText[] allFields    = { txtemail };
                boolean allValid = true;
                for (FormEditText field: allFields) {
                    allValid = field.testValidity() && allValid;
                }
                if (allValid) {
                    sendEmail();
                }
            }
        });
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // action_settings is consumed with no action.
        if (id == R.id.action_settings) {
            return true;
        }
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void sendEmail(){
        final SweetAlertDialog pDialog = new SweetAlertDialog(getWindow().getContext(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        pDialog.setCancelable(false);
        pDialog.show();

        StringRequest jsonObjRequest = new StringRequest(StringRequest.Method.POST, AppSettings.ServerURL+"Passenger/passwordResetEmail", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                VolleyLog.d("Web Res",""+response);
                try {
                    Log.e("Web",response);
                    JSONObject resObject = new JSONObject(response);
                    // Any result other than "0" counts as success; "0" is turned into an exception
                    // so it shares the error dialog below, and a missing result key lands there
                    // too.
                    if (!resObject.getString("result").equals("0")) {

                        pDialog.dismissWithAnimation();

                    } else { throw new Exception(); }


                    // The next screen starts with the email as typed, while the dialog's dismiss
                    // animation runs.
                    finish();
                    Intent imageIntent = new Intent(getApplicationContext(), ResetTokenActivity.class);
                    imageIntent.putExtra(EXTRA_MESSAGE, txtemail.getText().toString());
                    startActivity(imageIntent);

                } catch (Exception e) {
                    e.printStackTrace();
                    pDialog.setTitleText("Failed To Send Email Try Again!!")
                            .setConfirmClickListener(null)
                            .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    pDialog.setCancelable(true);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("volley", "Error: " + error.getMessage());
                error.printStackTrace();

                Log.e("Web","Network Error"+error.getLocalizedMessage());
                pDialog.setTitleText("Network Error!!, Check Connection")
                        .setConfirmClickListener(null)
                        .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                pDialog.setCancelable(true);

            }
        }
        ) {

            @Override
            public String getBodyContentType()
            {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                HashMap<String, String> JSparam = new HashMap<String, String>();

                // Read when Volley builds the body, so the field's text at send time is what gets
                // posted.
                JSparam.put("email",txtemail.getText().toString());

                return JSparam;
            }
        };

        AppController.getInstance().addToRequestQueue(jsonObjRequest);
    }

}
