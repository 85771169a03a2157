/*
 * Signs up a new passenger. The register button validates the fields. processRegistration then
 * reads the Parse installation's deviceToken, shows a blocking progress dialog, and posts the form
 * to Passenger/passengerSignup through AppController's shared Volley queue. The reply must be a
 * JSON array whose first object's client_id gives the outcome: 1 means created and closes the
 * screen, 0 means failed, and 3 means the mobile number already exists. An unreadable reply or a
 * network error turns the dialog into a dismissable error.
 */
package com.syrilin.kjsam.com.fairtaxi;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andreabaccega.widget.FormEditText;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.parse.ParseInstallation;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Registration extends Activity {
    FormEditText txtFname,txtLname,txtEmail,txtContact,txtPassword;
    Button btnRegister;
    /**
     * Read just before the request is built and read again in onResponse. getParams uses whatever
     * value it holds when the request is sent.
     */
    String deviceToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        txtFname= (FormEditText)findViewById(R.id.txtFirstName);
        txtLname=(FormEditText)findViewById(R.id.txtLastName);
        txtEmail=(FormEditText)findViewById(R.id.txtEmail);
        txtContact=(FormEditText)findViewById(R.id.txtContact);
        txtPassword=(FormEditText)findViewById(R.id.txtRegPassword);
        btnRegister=(Button)findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                             // && short-circuits, so checking stops at the first
                                             // invalid field and only that field shows an error.
                                             // txtLname is not validated, so an empty last name is
                                             // sent as-is.
                                             if(txtFname.testValidity() && txtEmail.testValidity() && txtContact.testValidity() && txtPassword.testValidity()){
                                                 processRegistration();
                                             }
                                           }
                                       }

        );
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#6461AB")));

    }

  private void processRegistration(){
      // Non-cancellable, so the user cannot dismiss it while the request is pending.
      final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
      pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
      pDialog.setTitleText("Signing Up...");
      pDialog.setCancelable(false);
      pDialog.show();

      // The token is sent with the signup request, so read it before building the request
      deviceToken = (String) ParseInstallation.getCurrentInstallation().get("deviceToken");

      String URL=AppSettings.ServerURL+"Passenger/passengerSignup";

      StringRequest jsonObjRequest = new StringRequest(Request.Method.POST,
              URL, new Response.Listener<String>() {


          @Override
          public void onResponse(String response) {
              VolleyLog.d("Web Res", "" + response);
              Log.e("Web", response);
              JSONObject loggedPassengerdata;

              try {
                  // A reply that is a JSON object rather than an array throws here and goes to the
                  // catch below.
                  JSONArray loggedPassenger = new JSONArray(response);
                  loggedPassengerdata = loggedPassenger.getJSONObject(0);
                  // The dialog is dismissed before client_id is checked. A value outside 0, 1 and
                  // 3, for example 2, shows nothing and leaves the user on the form.
                  pDialog.dismissWithAnimation();
                  ParseInstallation installation = ParseInstallation.getCurrentInstallation();
                  deviceToken = (String) installation.get("deviceToken");
                  // getInt throws when client_id is missing or not numeric, which leads to the
                  // error dialog in the catch.
                  if (loggedPassengerdata.getInt("client_id") == 0) {
                      Toast.makeText(getApplicationContext(), "Unable to create account !!", Toast.LENGTH_LONG).show();

                  } else if (loggedPassengerdata.getInt("client_id") == 1) {
                      Toast.makeText(getApplicationContext(), "Account successfully Created!!", Toast.LENGTH_LONG).show();
                      // Only a client_id of 1 closes the screen; for 0 and 3 the user stays on the
                      // form to correct it.
                      finish();
                  }else if (loggedPassengerdata.getInt("client_id") == 3) {
                      Toast.makeText(getApplicationContext(), "Mobile No Exist!!", Toast.LENGTH_LONG).show();
                  }


              } catch (Exception t) {
                  Log.e("Error",t.getLocalizedMessage());
                  pDialog.setTitleText("Something Went wrong!!")
                          .setConfirmClickListener(null)
                          .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                  // The dialog becomes cancellable after a failure so the user can dismiss it and
                  // try again.
                  pDialog.setCancelable(true);
              }
     }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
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
                    // Tells the server the body is form-encoded, matching the map returned by
                    // getParams.
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> JSparam = new HashMap<String, String>();
                    // The fields are put in order, so an exception partway through keeps the
                    // entries already added.
                    try {
                        JSparam.put("fname", txtFname.getText().toString());
                        JSparam.put("lname", txtLname.getText().toString());
                        JSparam.put("email",txtEmail.getText().toString());
                        JSparam.put("contact", txtContact.getText().toString());
                        JSparam.put("password", txtPassword.getText().toString());
                        // Fixed values are sent for img and gender on every signup instead of user
                        // input.
                        JSparam.put("img", "User Image");
                        JSparam.put("gender", "m");
                        // URLEncoder.encode throws NullPointerException when deviceToken is null.
                        // The catch then swallows it, so pas_device_token is omitted while the
                        // seven fields above are still sent.
                        JSparam.put("pas_device_token", URLEncoder.encode(deviceToken, "UTF-8"));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    return JSparam;
                }
            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjRequest);
        }




    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        // The Up arrow finishes this activity and returns to the previous screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
