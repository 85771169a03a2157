/*
 * Sets a new password for the email address passed in the intent extra. The button validates both
 * FormEditText fields and checks that they match. changePassword then posts the email and the new
 * password, form-encoded, to Passenger/passwordReset through AppController's shared Volley queue.
 * A non-cancellable progress dialog stays up until the reply arrives. On success the task is
 * cleared and LoginActivity opens; a "0" result, an unreadable reply or a network error turns the
 * dialog into a dismissable error.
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
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NewPasswordActivity extends Activity {

    /**
     * Set at the end of onCreate and read by getParams only when the request is sent; it is null
     * if the extra is absent.
     */
    String email;
    FormEditText txtpass, txtrepass;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_password);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#6461AB")));
        final Button changePassword= (Button)findViewById(R.id.btnChangePass);
        txtpass= (FormEditText)findViewById(R.id.txtNewPassword);
        txtrepass=(FormEditText)findViewById(R.id.txtNewRePassword);


     changePassword.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             FormEditText[] allFields= { txtpass ,txtrepass};
             boolean allValid= true;
             for (FormEditText field:allFields)
             {
                 // testValidity is called before &&, so every field is checked and shows its own
                 // error even after an earlier one fails. Swapping the operands would
                 // short-circuit and skip the later fields.
                 allValid=field.testValidity() && allValid;
             }
             if(allValid){
                 // Only reached when both fields pass validation; a mismatch shows a dialog and
                 // sends nothing.
                 if(txtpass.getText().toString().equals(txtrepass.getText().toString())){
                     changePassword();
                 }else {
                     new SweetAlertDialog(getWindow().getContext())
                             .setTitleText("Passwords Doesn't Match!")
                             .show();
                 }

             }
         }
     });

        Intent intent= getIntent();
        // Assigned after the listener is set up, which works because clicks can only arrive after
        // onCreate returns.
        email=intent.getStringExtra("com.syrilin.kjsam.com.fairtaxi.MESSAGE");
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
        // The Up arrow finishes this activity rather than navigating to a parent.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void changePassword(){

        // The dialog is final so the response callbacks can turn it into an error. It stays
        // non-cancellable until one of those callbacks runs.
        final SweetAlertDialog pDialog = new SweetAlertDialog(this.getWindow().getContext(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        pDialog.setCancelable(false);
        pDialog.show();

        String URL=AppSettings.ServerURL+"Passenger/passwordReset";

        StringRequest jsonObjRequest = new StringRequest(Request.Method.POST,
                URL, new Response.Listener<String>() {


            @Override
            public void onResponse(String response) {
                VolleyLog.d("Web Res", "" + response);

                try {
                    Log.e("Web", response);
                    JSONObject loggedPassenger = new JSONObject(response);
                    // A "0" result throws to reuse the catch path below. getString also throws
                    // when "result" is missing. Any other value, such as "1", counts as success.
                    if(loggedPassenger.getString("result").equals("0")){
                        throw new Exception();
                    }
                    pDialog.dismissWithAnimation();
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    // CLEAR_TASK with NEW_TASK removes the existing activities, so Back from login
                    // does not return to this screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();


                } catch (Exception t) {
                    t.printStackTrace();
                    pDialog.setTitleText("Failed To Change Password Try Again!")
                            .setConfirmClickListener(null)
                            .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    // The dialog becomes cancellable after a failure, so the user can dismiss it
                    // and submit again.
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
                // Matches the form encoding Volley applies to the map returned by getParams.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> JSparam = new HashMap<String, String>();

                JSparam.put("email", email);
                JSparam.put("password", txtrepass.getText().toString());
                return JSparam;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjRequest);


    }

}
