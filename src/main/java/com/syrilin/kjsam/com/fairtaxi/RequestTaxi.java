/*
 * Tracks one taxi hire for a passenger. On a fresh start it posts a hire inquiry to the server and
 * shows the assigned driver. When an accepted hire was saved earlier, it instead reloads that hire
 * from preferences. A socket.io connection keyed by the passenger ID then pushes hire status
 * changes ("passengerUpdate") and driver positions ("locationUpdateRequest"), which are applied on
 * the UI thread to the status label, the buttons and a driver marker on the map. The preferences
 * file named by AppSettings.AppStatus holds the OnHire flag, driver name, contact and hire ID: it
 * is written when a hire is accepted and cleared when the hire ends, is rejected, or is reopened
 * here.
 */
package com.syrilin.kjsam.com.fairtaxi;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.koushikdutta.ion.Ion;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestTaxi extends Activity {

    /**
     * Pickup coordinates are kept as strings, either built from the double extras or read back
     * from the saved hire, and are sent as form fields.
     */
    String PickUpLat;
    String PickUpLong;
    String PickUpAddress;
    /**
     * Compared with "1" to choose the marker icon; the inquiry request marks 1 as tuk and 0 as
     * nano.
     */
    String VehicaleType;
    String DriverID;
    String DriverToken;
    String PassengerID;
    /**
     * Set only from an inquiry response that names a driver; it stays null when the screen is
     * reopened from a saved hire, and is passed to the reject request and the details screen.
     */
    String InquiryID;

    /**
     * Driver details from the inquiry response, kept so the status 1 update can save them to
     * preferences.
     */
    String inquiryDriverfName;
    String inquiryDriverlName;
    String inquiryDriverContact;

    String HireID;

    TextView txtDriverName;
    TextView txtDriverContactNo;
    TextView txtDriverDistance;
    TextView txtAddress;
    TextView txtLabel;

    Button btnCancelHire;
    Button startOver;

    Timer checkHireAcceptTimer;
    Timer checkHireFinishTimer;

    ImageView imgDriverImage;

    private Socket mSocket;

    /**
     * Last hire_status pushed by the server; null until the first update arrives, and forwarded to
     * the details screen.
     */
    private Integer DialoghireStatus;


    Marker driverMarker = null;

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    MapFragment driverMap;

    /**
     * Builds the screen, picks the fresh or reopened hire path, opens the socket and then sets up
     * the location listener, which depends on mSocket already having been assigned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_taxi);
        btnCancelHire = (Button) findViewById(R.id.btnCancelHire);
        ActionBar actionBar = getActionBar();
        actionBar.hide();



        // Cancelling needs confirmation in a dialog that cannot be dismissed by touching outside;
        // only the positive choice calls hireReject, and "No" just closes the dialog.
        btnCancelHire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(RequestTaxi.this);
                alert.setTitle("Cancel Hire Request");
                alert.setMessage("Are you sure want to cancel this hire??");
                alert.setCancelable(false);
                alert.setPositiveButton("Yes, Cancel This", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hireReject();
                    }
                });
                alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alert.show();
            }
        });
        btnCancelHire.setVisibility(View.VISIBLE);

        // The same preferences file is written by the status handler and by hireReject.
        SharedPreferences pref = getSharedPreferences(AppSettings.AppStatus, Context.MODE_PRIVATE);
        // 0 means no hire is in progress, so the launching intent's extras are used; any other
        // value means an accepted hire was saved and the screen is being reopened.
        int hireStatus = pref.getInt("OnHire", 0);

        imgDriverImage = (ImageView) findViewById(R.id.imgDriverImage);
        txtDriverName = (TextView) findViewById(R.id.txtDriverName);
        txtDriverContactNo = (TextView) findViewById(R.id.txtDriverContactNo);
        txtDriverDistance = (TextView) findViewById(R.id.txtDriverDistance);
        txtAddress = (TextView) findViewById(R.id.txtAddress);

        txtLabel = (TextView) findViewById(R.id.txtLabel);

        startOver = (Button) findViewById(R.id.btnStartOver);

        // The map is set up only when Play services report success; otherwise driverMap stays null
        // and the marker setup in getDriverLocation throws inside its try and is only logged.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            if (driverMap != null) {
                getFragmentManager().beginTransaction().remove(driverMap).commit();
            }
            driverMap = (MapFragment) getFragmentManager().findFragmentById(R.id.driverMap);
            driverMap.getMap().setMyLocationEnabled(true);


        } else {
            Log.e("Error", "Google Play Version Issue");
        }



        if(hireStatus == 0){
            Bundle extra = getIntent().getExtras();
            PassengerID = extra.getString("PassengerID");
            // Bundle.getDouble returns 0.0 for a missing key, so an absent coordinate becomes the
            // string "0.0".
            PickUpLat = extra.getDouble("pickupLat") + "";
            PickUpLong = extra.getDouble("pickupLong") + "";
            PickUpAddress = extra.getString("pickupAddress");
            VehicaleType = extra.getString("VehicaleType");
            DriverID = extra.getString("DriverID");
            DriverToken = extra.getString("DriverToken");

            // Only the fresh path posts an inquiry, so a reopened hire never gets a new InquiryID.
            makeInquiry();
        }else{

            // Reads the saved hire through Hire, using the same key names as the fresh-request
            // extras.
            Hire hireD = new Hire(RequestTaxi.this);
            HashMap<String, String> InHire = hireD.getHire();

            Log.e("Hire Data Location ",""+pref.getString("DriverName",""));




            PassengerID = InHire.get("PassengerID");
            PickUpLat = InHire.get("pickupLat");
            PickUpLong = InHire.get("pickupLong");
            PickUpAddress = InHire.get("pickupAddress");
            VehicaleType = InHire.get("VehicaleType");
            DriverID = InHire.get("DriverID");
            DriverToken = InHire.get("DriverToken");

            // Driver name and contact come from the preferences written when the hire was
            // accepted.
            txtDriverName.setText(pref.getString("DriverName",""));
            txtDriverContactNo.setText(pref.getString("DriverContact", ""));
            txtAddress.setText(PickUpAddress);
            // The saved state is reset to no hire as soon as it has been read; only a later status
            // 1 update writes it again.
            SharedPreferences.Editor editor = getSharedPreferences(AppSettings.AppStatus, Context.MODE_PRIVATE).edit();
            editor.putInt("OnHire", 0);
            editor.putString("DriverName", "");
            editor.putString("DriverContact", "");
            editor.putString("HireID", "0");
            editor.commit();
        }



        try {
            IO.Options opts = new IO.Options();
            // The server identifies the passenger from the userId query parameter; a null
            // PassengerID is concatenated as the text "null".
            opts.query = "userId=" + PassengerID;

            Log.e("MyLog",PassengerID+" Passenger ID");
            mSocket = IO.socket(AppSettings.SocketURL, opts);



            // Socket callbacks arrive off the UI thread, so the payload is handed to runOnUiThread
            // before any view or preference is touched.
            final Emitter.Listener pasUpdate = new Emitter.Listener() {
                @Override
                public void call(final Object... args) {
                    try {
                        final JSONObject obj = (JSONObject) args[0];
                        Log.e("MyLog", "Value is: " + obj.toString());
                        if (obj != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        // Stores the numeric status for the details screen; a
                                        // value that is not an integer throws JSONException here,
                                        // and none of the branches below run.
                                        DialoghireStatus =  obj.getInt("hire_status");

                                        // Status 1 keeps the cancel button available and saves the
                                        // hire as ongoing with the inquiry's driver details, so
                                        // reopening the screen takes the saved-hire path.
                                        if(obj.getString("hire_status").equals("1")){
                                            txtLabel.setText(obj.getString("message"));
                                            btnCancelHire.setVisibility(View.VISIBLE);

                                            SharedPreferences.Editor pref = getSharedPreferences(AppSettings.AppStatus, Context.MODE_PRIVATE).edit();
                                            pref.putInt("OnHire", 1);
                                            pref.putString("DriverName", inquiryDriverfName + " " + inquiryDriverlName);
                                            pref.putString("DriverContact", inquiryDriverContact);
                                            pref.commit();



                                        }else if(obj.getString("hire_status").equals("2")){
                                            // Status 2 hides the cancel button but leaves the
                                            // saved hire untouched.
                                            txtLabel.setText(obj.getString("message"));
                                            btnCancelHire.setVisibility(View.GONE);
                                        }else if(obj.getString("hire_status").equals("3")){
                                            // Status 3 ends the hire: preferences return to the
                                            // no-hire values and Start Over replaces the cancel
                                            // button.
                                            txtLabel.setText(obj.getString("message"));

                                            SharedPreferences.Editor pref = getSharedPreferences(AppSettings.AppStatus, Context.MODE_PRIVATE).edit();
                                            pref.putInt("OnHire", 0);
                                            pref.putString("DriverName", "");
                                            pref.putString("DriverContact", "");
                                            pref.putString("HireID", "0");
                                            pref.commit();

                                            startOver.setVisibility(View.VISIBLE);
                                            btnCancelHire.setVisibility(View.GONE);
                                        }
                                    } catch (JSONException e4) {
                                        Log.e("JSON Error", e4.getMessage());
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {

                        Log.e("error", e.getMessage());
                    }
                }
            };
            // The handler is registered before connect() so it is in place as soon as the
            // connection opens.
            mSocket.on("passengerUpdate", pasUpdate);
            mSocket.connect();
        } catch (Exception e1) {
            Log.e("error",e1.getMessage());
        }

        startOver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing before launching SplashScreen keeps this screen off the back stack.
                RequestTaxi.this.finish();
                startActivity(new Intent(RequestTaxi.this,SplashScreen.class));
            }
        });



        // Must come after the socket block because it registers its own listener on mSocket.
        getDriverLocation();


        final Button driver_details = (Button) findViewById(R.id.driver_details);

        driver_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes every hire field plus the driver text and status currently shown; the
                // status extra may still be null before the first update.
                Intent i = new Intent(RequestTaxi.this, DriverDialogActivity.class);


                i.putExtra("PassengerID", PassengerID);
                i.putExtra("pickupLong", PickUpLong);
                i.putExtra("pickupLat", PickUpLat);
                i.putExtra("pickupAddress", PickUpAddress);
                i.putExtra("VehicaleType", VehicaleType);
                i.putExtra("DriverID", DriverID);
                i.putExtra("DriverToken", DriverToken);
                i.putExtra("InquiryID", InquiryID);
                i.putExtra("txtDriverName", txtDriverName.getText().toString());
                i.putExtra("txtDriverContactNo", txtDriverContactNo.getText().toString());
                i.putExtra("dialoghireStatus", DialoghireStatus);
                i.putExtra("message", txtLabel.getText().toString());



                startActivity(i);
            }
        });
    }

    /**
     * Adds the driver marker and registers a socket listener that recentres the map and moves the
     * marker on each pushed location. Any failure during setup, such as a null map or socket, is
     * only logged, and the marker then never appears.
     */
    private void getDriverLocation() {

        try {

            // The marker starts at a fixed position and is moved by the first location update.
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(new LatLng(6, 79));



            // "1" in any letter case gets the tuk icon, and any other value gets the nano icon; a
            // null VehicaleType throws here, before any marker is added.
            if(VehicaleType.equalsIgnoreCase("1")){
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.tuk_hire));
            }else{
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.nano));
            }


            // Kept final so the listener below moves this same marker on every update.
            final Marker m = driverMap.getMap().addMarker(markerOptions);




            Emitter.Listener pasLocationUpdate = new Emitter.Listener() {
                @Override
                public void call(final Object... args) {
                    Log.e("DriverLocation ", "Driver " + args[0]);
                    // Expects numeric latitude and longitude keys; a missing key throws inside the
                    // try below and the update is only logged.
                    final JSONObject objMarker = (JSONObject) args[0];
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                double latt = objMarker.getDouble("latitude");
                                double longt = objMarker.getDouble("longitude");

                                // The camera jumps to the new centre and then animates to zoom 15,
                                // so each update recentres the map even if the user has panned
                                // away.
                                CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(latt, longt));
                                CameraUpdate zoom = CameraUpdateFactory.zoomTo(15);

                                driverMap.getMap().moveCamera(center);
                                driverMap.getMap().animateCamera(zoom);

                                m.setPosition(new LatLng(latt, longt));
                                Log.e("DriverLocation ", "Driver " + latt + " " + longt);
                            } catch (Exception ee) {
                                Log.e("Map Update Fail", "" + ee.getMessage());
                            }
                        }
                    });
                }
            };


            mSocket.on("locationUpdateRequest", pasLocationUpdate);
        } catch (Exception ex) {
            Log.e("LocationError", "" + ex.getMessage());
        }
    }

    /**
     * Slides a marker in a straight line from its current position to toPosition over 500 ms by
     * reposting itself on a Handler every 16 ms, then sets visibility from hideMarker. For
     * example, at t = 0.25 a move from latitude 10.0 to 10.4 puts the marker at 0.25*10.4 +
     * 0.75*10.0 = 10.1. The Handler binds to the calling thread's looper.
     */
    public void animateMarker(final Marker marker, final LatLng toPosition, final boolean hideMarker) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = driverMap.getMap().getProjection();
        // The start is converted to screen coordinates and back through the current projection, so
        // it begins from the screen pixel nearest the marker.
        Point startPoint = proj.toScreenLocation(marker.getPosition());
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 500;

        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // elapsed/duration rises from 0 past 1, and LinearInterpolator returns it
                // unchanged; the loop stops on the first frame where t reaches 1.
                float t = interpolator.getInterpolation((float) elapsed / duration);
                double lng = t * toPosition.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * toPosition.latitude + (1 - t) * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    if (hideMarker) {
                        marker.setVisible(false);
                    } else {
                        marker.setVisible(true);
                    }
                }
            }
        });
    }


    /**
     * Back presses do nothing, so within this screen it closes only after a successful reject or
     * through Start Over.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Disconnects and then removes every listener so no socket callback reaches the destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("Distroy ", "" + mSocket.connected());
        mSocket.disconnect();
        mSocket.off();

    }

    /**
     * The socket stays connected while the screen is stopped, so updates keep arriving until
     * onDestroy.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.e("Stopped", "" + mSocket.connected());
    }

    /**
     * Posts the hire inquiry as form fields and, if the server names a driver, fills in the driver
     * card and keeps the inquiry ID for a later reject. The progress dialog blocks input until the
     * reply; on a network error it becomes a cancelable error dialog rather than closing.
     */
    public void makeInquiry(){
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#00B0FF"));
        pDialog.setTitleText("Requesting Hire");
        pDialog.setCancelable(false);
        pDialog.show();

        StringRequest jsonObjRequest = new StringRequest(StringRequest.Method.POST, AppSettings.ServerURL + "Inquiries/makeInquiry", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // The reply is a JSON array and only its first element is read; an empty array
                    // throws, and the dialog is just dismissed.
                    JSONArray array = new JSONArray(response);

                    JSONObject resObject = array.getJSONObject(0);

                    Log.e("JSON INQ", "" + resObject);
                    // driver_id "0" means no driver was assigned: the card stays blank and
                    // InquiryID stays unset, but the dialog still closes.
                    if (!resObject.getString("driver_id").equals("0")) {
                        txtDriverName.setText(resObject.getString("fname") + " " + resObject.getString("lname"));
                        txtDriverContactNo.setText(resObject.getString("contact"));
                        txtAddress.setText(PickUpAddress);

                        InquiryID = resObject.getString("inquiry_id");

                        inquiryDriverfName = resObject.getString("fname");
                        inquiryDriverlName = resObject.getString("lname");
                        inquiryDriverContact = resObject.getString("contact");

                        // Ion loads the driver photo asynchronously and shows the default profile
                        // image while it loads.
                        Ion.with(getApplicationContext())
                                .load(resObject.getString("image"))
                                .withBitmap()
                                .placeholder(R.drawable.default_driver_profile)
                                .intoImageView(imgDriverImage);
                    }
                    pDialog.dismiss();
                } catch (Exception e) {
                    pDialog.dismiss();
                    Log.e("Error", e.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("volley", "Error: " + error.getMessage());
                error.printStackTrace();
                pDialog.setTitleText("Network Error!!, Check Connection")
                        .setConfirmClickListener(null)
                        .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                pDialog.setCancelable(true);
            }
        }
        ) {

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> JSparam = new HashMap<String, String>();

                // Volley calls getParams when it builds the body, so the fields are read at send
                // time rather than when the request is created.
                JSparam.put("client_id", PassengerID);
                JSparam.put("pas_latitude", "" + PickUpLat);
                JSparam.put("pas_longitude", "" + PickUpLong);
                JSparam.put("pas_address", PickUpAddress);

                JSparam.put("mobile_driver_id", DriverID);
                JSparam.put("dr_device_token", DriverToken);
                JSparam.put("vehicle_type", VehicaleType); // 1-tuk; 0-nano


                return JSparam;
            }
        };

        AppController.getInstance().addToRequestQueue(jsonObjRequest);
    }

    /**
     * Asks the server to reject the hire using the passenger, driver and inquiry IDs. Only a
     * result of "1" clears the saved hire and closes the screen; any other result, a parse failure
     * or a network error just dismisses the progress dialog and leaves the screen open.
     */
    public void hireReject() {
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#00B0FF"));
        pDialog.setTitleText("Rejecting Hire");
        pDialog.setCancelable(false);
        pDialog.show();

        StringRequest jsonObjRequest = new StringRequest(StringRequest.Method.POST, AppSettings.ServerURL + "Hire/hireReject", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // Unlike the inquiry endpoint, this reply is a single JSON object.
                    JSONObject resObject = new JSONObject(response);

                    if (resObject.getString("result").equals("1")) {
                        pDialog.dismissWithAnimation();

                        SharedPreferences.Editor pref = getSharedPreferences(AppSettings.AppStatus, Context.MODE_PRIVATE).edit();
                        pref.putInt("OnHire", 0);
                        pref.putString("DriverName", "");
                        pref.putString("DriverContact", "");
                        pref.putString("HireID", "0");
                        pref.commit();


                        RequestTaxi.this.finish();

                    } else {
                        pDialog.dismissWithAnimation();
                    }
                } catch (Exception e) {
                    pDialog.dismiss();
                    Log.e("Error", e.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("volley", "Error: " + error.getMessage());
                error.printStackTrace();
                // A network error only closes the dialog; the hire and the saved state stay as
                // they were.
                pDialog.dismiss();
            }
        }
        ) {

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> JSparam = new HashMap<String, String>();

                JSparam.put("client_id", PassengerID);
                JSparam.put("mobile_driver_id", DriverID);
                // InquiryID is null when the screen was reopened from a saved hire.
                JSparam.put("inquiry_id", InquiryID);


                return JSparam;
            }
        };

        AppController.getInstance().addToRequestQueue(jsonObjRequest);
    }


}
