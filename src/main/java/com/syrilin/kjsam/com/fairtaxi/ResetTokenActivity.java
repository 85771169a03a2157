/*
 * Second step of a password reset. The email arrives in the intent extra under
 * ResetEmailActivity.EXTRA_MESSAGE, the passenger types the mailed token, and checkToken posts
 * both to the server. A result of "1" replaces this screen with NewPasswordActivity and passes the
 * same email on. Any other reply shows an invalid-token alert, and a network failure shows its own
 * alert; both leave the screen open for another try.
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

public class ResetTokenActivity extends Activity {

    String email;
    FormEditText txtToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_token);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#6461AB")));
        // Kept in a field because it is both posted with the token and forwarded to the next
        // screen.
        email = getIntent().getStringExtra(ResetEmailActivity.EXTRA_MESSAGE);
        txtToken = (FormEditText) findViewById(R.id.txtResetToken);

        findViewById(R.id.btnCheckToken).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The token is the only field, so its check alone decides; an invalid token shows
                // its error and nothing is sent.
                if (txtToken.testValidity()) {
                    checkToken();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void checkToken() {
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        // It can't be cancelled while the request is pending, so the check can't be sent twice
        // from this screen.
        pDialog.setCancelable(false);
        pDialog.show();

        StringRequest jsonObjRequest = new StringRequest(Request.Method.POST,
                AppSettings.ServerURL + "Passenger/checkResetToken", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                VolleyLog.d("Web Res", "" + response);
                try {
                    Log.e("Web", response);
                    // A reply of {"result":"0"}, a reply that isn't JSON, or one lacking result
                    // all throw into the catch and give the same invalid-token alert.
                    if (!new JSONObject(response).getString("result").equals("1")) {
                        throw new Exception();
                    }
                    pDialog.dismissWithAnimation();
                    // This screen is finished before the next one starts, so Back from the new
                    // password screen skips the token step.
                    finish();
                    Intent intent = new Intent(getApplicationContext(), NewPasswordActivity.class);
                    intent.putExtra(ResetEmailActivity.EXTRA_MESSAGE, email);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    pDialog.setTitleText("Invalid Token Try Again!!")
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
                // It becomes cancelable again so the passenger can close the alert and resend.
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
                // The email comes from the intent, not a field, so the token is checked against
                // the address the reset began with.
                JSparam.put("email", email);
                JSparam.put("token", txtToken.getText().toString());
                return JSparam;
            }
        };

        AppController.getInstance().addToRequestQueue(jsonObjRequest);
    }
}
