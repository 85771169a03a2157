/*
 * Lets a logged-in passenger edit first name, last name, email and contact number. The form is
 * prefilled from the "Passenger" preferences, checked on save, and posted to the server with the
 * stored PassengerID. Only after the server answers result "1" is the local record rewritten with
 * the new text, and the profile screen reopened. A progress dialog blocks the screen until the
 * reply or a network error arrives, and either failure turns it into an error alert the passenger
 * can dismiss.
 */
package com.syrilin.kjsam.com.fairtaxi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andreabaccega.widget.FormEditText;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EditProfileOneActivity extends Activity {

    FormEditText txtFname, txtLname, txtEmail, txtContact;
    SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile_one);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#6461AB")));
        pref = getSharedPreferences("Passenger", Context.MODE_PRIVATE);
        txtFname = (FormEditText) findViewById(R.id.txtEditFname);
        txtLname = (FormEditText) findViewById(R.id.txtEditLname);
        txtEmail = (FormEditText) findViewById(R.id.txtEditEmail);
        txtContact = (FormEditText) findViewById(R.id.txtEditContact);

        // A key missing from the preferences gives null, which leaves that field empty.
        txtFname.setText(pref.getString("fName", null));
        txtLname.setText(pref.getString("lName", null));
        txtEmail.setText(pref.getString("email", null));
        txtContact.setText(pref.getString("ContactNo", null));

        findViewById(R.id.btnSaveProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FormEditText[] allFields = { txtFname, txtLname, txtEmail, txtContact };
                boolean allValid = true;
                for (FormEditText field : allFields) {
                    // testValidity runs before the &&, so every validator runs and all bad fields
                    // show their errors at once, not only the first.
                    allValid = field.testValidity() && allValid;
                }
                if (allValid) {
                    updateProfile();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate just closes this screen without saving.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void updateProfile() {
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Saving");
        pDialog.setCancelable(false);
        pDialog.show();

        StringRequest jsonObjRequest = new StringRequest(Request.Method.POST,
                AppSettings.ServerURL + "Passenger/updateProfile", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                VolleyLog.d("Web Res", "" + response);
                try {
                    Log.e("Web", response);
                    // A reply such as {"result":"0"}, one that isn't JSON, or one without result
                    // throws into the catch below. The local record is then left unchanged.
                    if (!new JSONObject(response).getString("result").equals("1")) {
                        throw new Exception();
                    }
                    // The saved record is rebuilt in full from the form plus the stored ID, image
                    // and push token, so those three carry over unchanged.
                    Passenger passenger = new Passenger(getApplicationContext());
                    passenger.setPassengerID(pref.getString("PassengerID", null));
                    passenger.setfName(txtFname.getText().toString());
                    passenger.setlName(txtLname.getText().toString());
                    passenger.setEmail(txtEmail.getText().toString());
                    passenger.setContactNo(txtContact.getText().toString());
                    passenger.setImage(pref.getString("Image", null));
                    passenger.setPasPushToken(pref.getString("PasPushToken", null));
                    passenger.setPassenger();
                    pDialog.dismissWithAnimation();
                    // the profile is shown again with the new values
                    Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);
                    // With CLEAR_TOP, an existing ProfileActivity in the task is reached again
                    // with the screens above it closed. A second copy is not stacked over this
                    // editor.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Without a confirm listener, the button only closes the alert. The form stays
                    // filled, so the passenger can press save again.
                    pDialog.setTitleText("Failed To Update Profile Try Again!!")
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
                Log.e("Web", "Network Error" + error.getLocalizedMessage());
                pDialog.setTitleText("Network Error!!, Check Connection")
                        .setConfirmClickListener(null)
                        .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                pDialog.setCancelable(true);
            }
        }) {

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> JSparam = new HashMap<String, String>();
                // The ID falls back to an empty string when none is stored, so the map never holds
                // null for it.
                JSparam.put("client_id", pref.getString("PassengerID", ""));
                JSparam.put("fname", txtFname.getText().toString());
                JSparam.put("lname", txtLname.getText().toString());
                JSparam.put("email", txtEmail.getText().toString());
                JSparam.put("contact", txtContact.getText().toString());
                return JSparam;
            }
        };

        // Queuing returns at once; the dialog stays up until one of the two listeners above runs.
        AppController.getInstance().addToRequestQueue(jsonObjRequest);
    }
}
