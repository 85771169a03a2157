/*
 * Logs a passenger in. Both fields are checked, then login posts email and password to the server.
 * On a reply naming a real client, the passenger's details and this device's Parse push token are
 * saved, and the map screen replaces this one. The sign-up and forgot-password buttons only open
 * their screens. While the request is pending, a progress dialog that can't be cancelled covers
 * the screen; the reply and error handlers both turn it into an error alert that can be dismissed.
 */
package com.syrilin.kjsam.com.fairtaxi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andreabaccega.widget.FormEditText;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.parse.ParseInstallation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends Activity {

    FormEditText txtEmail, txtPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#6461AB")));
        txtEmail = (FormEditText) findViewById(R.id.txtLoginEmail);
        txtPassword = (FormEditText) findViewById(R.id.txtLoginPassword);

        Button btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FormEditText[] allFields = { txtEmail, txtPassword };
                boolean allValid = true;
                for (FormEditText field : allFields) {
                    // testValidity is called before the &&, so every field runs its check and
                    // shows its own error even after an earlier one has failed. Swapping the
                    // operands would stop at the first bad field.
                    allValid = field.testValidity() && allValid;
                }
                if (allValid) {
                    login();
                }
            }
        });
        findViewById(R.id.btnSignUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), Registration.class));
            }
        });
        findViewById(R.id.btnForgotPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), ResetEmailActivity.class));
            }
        });
    }

    public void login() {
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Logging In...");
        // It can't be cancelled until a reply or error arrives, so the passenger can't close it
        // and send a second login while this one is pending.
        pDialog.setCancelable(false);
        pDialog.show();

        StringRequest jsonObjRequest = new StringRequest(Request.Method.POST,
                AppSettings.ServerURL + "Passenger/passengerLogin", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                VolleyLog.d("Web Res", "" + response);
                try {
                    Log.e("Web", response);
                    // The reply is a JSON array whose first object holds the passenger, and a
                    // client_id of "0" means the email and password matched nobody. That case, a
                    // reply that isn't such an array, or any missing field all reach the catch
                    // below and show the same invalid-credentials alert.
                    JSONObject loggedPassenger = new JSONArray(response).getJSONObject(0);
                    if (loggedPassenger.getString("client_id").equals("0")) {
                        throw new Exception();
                    }
                    Passenger passenger = new Passenger(getApplicationContext());
                    passenger.setPassengerID(loggedPassenger.getString("client_id"));
                    passenger.setfName(loggedPassenger.getString("fname"));
                    passenger.setlName(loggedPassenger.getString("lname"));
                    passenger.setEmail(loggedPassenger.getString("email"));
                    passenger.setContactNo(loggedPassenger.getString("contact"));
                    passenger.setImage(loggedPassenger.getString("img"));
                    // The push token comes from this device's current Parse installation, not from
                    // the reply.
                    passenger.setPasPushToken((String) ParseInstallation.getCurrentInstallation().get("deviceToken"));
                    passenger.setPassenger();
                    pDialog.dismissWithAnimation();
                    // Finishing after starting the map removes the login screen, so Back from the
                    // map does not return here.
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    finish();
                } catch (Exception t) {
                    t.printStackTrace();
                    pDialog.setTitleText("Invalid Email or Password!!")
                            .setConfirmClickListener(null)
                            .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    pDialog.setCancelable(true);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures at the network level, unlike a bad reply, get their own message. The
                // dialog becomes cancelable so the passenger can close it and retry.
                VolleyLog.d("volley", "Error: " + error.getMessage());
                error.printStackTrace();
                Log.e("Web", "Network Error" + error.getLocalizedMessage());
                pDialog.setTitleText("Network Error!!, Check Connection")
                        .setConfirmClickListener(null)
                        .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                pDialog.setCancelable(true);
            }
        }) {

            @Override
            public String getBodyContentType() {
                // Form encoding matches the key/value map from getParams, which Volley encodes
                // into the POST body.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // This is read when Volley builds the body, so it sends whatever the fields hold
                // at that moment.
                Map<String, String> JSparam = new HashMap<String, String>();
                JSparam.put("email", txtEmail.getText().toString());
                JSparam.put("password", txtPassword.getText().toString());
                return JSparam;
            }
        };

        AppController.getInstance().addToRequestQueue(jsonObjRequest);
    }
}
