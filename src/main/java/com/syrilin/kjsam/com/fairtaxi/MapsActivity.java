/*
 * Runs the passenger's pickup screen: a map whose camera centre is the pickup point, with a
 * vehicle-type selector and a request button. Each camera move made while online stores the centre
 * as the pickup coordinates and resolves it to an address on a GetAddress background task. While
 * the updated flag is set, the move also queues two server requests: one for an available driver,
 * which enables the request button, and one for driver positions that are drawn as markers. A
 * fused-location client connected in onCreateView moves the camera to the device's position, which
 * runs the same camera path. The request button copies the pickup data and the driver ID and token
 * from the last driver answer into a Hire record and into the extras that start RequestTaxi.
 * makeInquiry separately pushes a hire request to a driver's device and posts it to the server,
 * behind a progress dialog.
 */
package com.syrilin.kjsam.com.fairtaxi;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.devspark.appmsg.AppMsg;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.SendCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own connection and location listener, so the Play Services client calls
 * onConnected, onConnectionFailed and onLocationChanged on this instance.
 */
public class MapsActivity extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Nested map fragment found by getMapFragment; every camera move, marker and listener goes
     * through its getMap().
     */
    private MapFragment mMap;
    public static final String TAG= MapsActivity.class.getSimpleName();
    private ImageView imgMyLocation;
    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;
    private Context mContext;
    /**
     * Last device fix, written only by handleNewLocation and read by getMyLocation. Both stay 0.0
     * until the first fix arrives, so pressing imgMyLocation before then animates to latitude 0,
     * longitude 0.
     */
    double currentLatitude;
    double currentLongitude;
    /**
     * Current camera centre, set on each online camera change. It is the position sent to both
     * driver requests and passed on by the request button.
     */
    double pickUpLatitude;
    double pickUpLongtitude;
    TextView PickUpAddress;
    RelativeLayout picker_layout;
    Button btnRequestTaxi;
    LinearLayout locationMarker;
    LinearLayout locationLyt;
    Button btnPutAllocation;
    RadioGroup VehicleType;
    int ButtonAction;
    /**
     * Passenger data read once per onCreateView; only the "PassengerID" entry is used, as the
     * intent extra, as the Hire passenger and as client_id in the driver request.
     */
    HashMap<String, String> passenger;
    TextView txtDriverAvailability;
    Marker mkDrivers;
    /**
     * Tag text of the checked radio button, "1" until the user picks one. It is sent as
     * vehicle_type, and "1" selects the tuk marker icon while any other value selects the nano
     * icon.
     */
    String VEHICLE_TYPE="1";
    /**
     * Starts true, so the first camera change after the view is built loads drivers.
     */
    Boolean updated=true;
    /**
     * Taken from the last driver answer that named a driver, and null before one has. A later "no
     * driver" answer leaves both values in place but disables the request button.
     */
    String DriverID;
    String DriverToken;
    /**
     * Kept as a field, so it outlives onDestroyView; that is why onCreateView detaches an old view
     * from its parent before inflating a new one.
     */
    View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Read with the application context, so the passenger data does not depend on this
        // fragment's lifetime.
        Passenger pas = new Passenger(getActivity().getApplicationContext());
        passenger=pas.getPassenger();


        // A view from an earlier onCreateView that is still attached would otherwise stay in its
        // old parent.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it.
        view = inflater.inflate(R.layout.activity_maps, container, false);

        imgMyLocation = (ImageView) view.findViewById(R.id.imgMyLocation);
        PickUpAddress=(TextView)view.findViewById(R.id.adressText);
        btnRequestTaxi=(Button)view.findViewById(R.id.btnRequestTaxi);
        locationMarker=(LinearLayout)view.findViewById(R.id.locationMarker);
        locationLyt=(LinearLayout)view.findViewById(R.id.locationLyt);
        // The same pickup data goes out twice, as intent extras and as a saved Hire. The
        // coordinates travel as doubles in the intent but as strings in Hire (6.9 becomes "6.9"),
        // and the address extra is the CharSequence from getText() while Hire gets its String
        // form.
        btnRequestTaxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(mContext, RequestTaxi.class);
                in.putExtra("PassengerID", passenger.get("PassengerID"));
                in.putExtra("pickupLong", pickUpLongtitude);
                in.putExtra("pickupLat", pickUpLatitude);
                in.putExtra("pickupAddress", PickUpAddress.getText());
                in.putExtra("VehicaleType", VEHICLE_TYPE);
                in.putExtra("DriverID", DriverID);
                in.putExtra("DriverToken", DriverToken);
                Hire hire=new Hire(getActivity().getWindow().getContext());
                hire.setPassengerID(passenger.get("PassengerID"));
                hire.setPickupLong(pickUpLongtitude + "");
                hire.setPickupLat(pickUpLatitude + "");
                hire.setPickupAddress(PickUpAddress.getText().toString());
                hire.setVehicaleType(VEHICLE_TYPE);
                hire.setDriverID(DriverID);
                hire.setDriverToken(DriverToken);
                // The Hire record is saved before RequestTaxi starts.
                hire.setHire();
                startActivity(in);

            }
        });

        txtDriverAvailability=(TextView)view.findViewById(R.id.txtTaxiStatus);
        // Stays disabled until a driver answer names a driver with an id other than "0".
        btnRequestTaxi.setEnabled(false);
        VehicleType=(RadioGroup)view.findViewById(R.id.btnVehicleType);
        // A new vehicle type re-runs both driver requests at once, whether or not updated is set,
        // so the driver text and the markers follow the new type.
        VehicleType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The lookup goes through the fragment's view by the checked id, and the button's
                // tag, not its id, becomes the vehicle type.
                RadioButton btnVehicleType=(RadioButton)view.findViewById(checkedId);
                Log.e("Checked ID", ""+btnVehicleType.getTag());
                VEHICLE_TYPE=btnVehicleType.getTag().toString();
                getAvailableDrivers();
                getRandomAvailableDrivers();
            }
        });
        ButtonAction=0;
        //Check Does Phone Supports Google Play

        int status = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(getActivity());

        // Any status other than ConnectionResult.SUCCESS hides the picker controls and shows the
        // Play Services error dialog instead.
        if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity().getApplicationContext())==ConnectionResult.SUCCESS){

            // mMap is a field, so when the view is rebuilt the previous map fragment is removed
            // before a fresh lookup.
            if(mMap!=null){
                getFragmentManager().beginTransaction().remove(mMap).commit();
            }
            mMap = getMapFragment();
            Log.e("Map", ""+mMap);
            if (mMap != null) {

                // built-in map controls: zoom (id 1) and my-location (id 2)
                View btnMyLocation = ((View) mMap.getView().findViewById(1).getParent()).findViewById(2);
                View btnZoom = ((View) mMap.getView().findViewById(1).getParent()).findViewById(1);

                // Sizes and margins here are raw pixels. The my-location control becomes 80×80 px
                // in the top right corner, 80 px from the top and 20 px from the right.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(80, 80);

/** now set its position on top right of relative layout */

                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

                int margin = 80;
                int bottom_margin = 0;

                params.setMargins(0, margin, 20, bottom_margin);

                btnMyLocation.setLayoutParams(params);

                // The zoom control becomes 80×180 px at the top right, 180 px from the top and 20
                // px from the right, which places it below the 80 px my-location control.
                RelativeLayout.LayoutParams paramsZoom = new RelativeLayout.LayoutParams(80, 180);

/** now set its position on top right of relative layout */

                paramsZoom.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                paramsZoom.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

                int zoomTop = 180;
                int zoomRight = 20;

                paramsZoom.setMargins(0, zoomTop, zoomRight, 0);

                btnZoom.setLayoutParams(paramsZoom);



            }

            // mContext is assigned only on this branch; the request button handler, the Geocoder
            // and AQuery all read it.
            mContext = getActivity().getApplicationContext();
            // connect() only starts the connection, so the location request built on the next
            // lines already exists when onConnected uses it.
            mGoogleApiClient = new GoogleApiClient.Builder(mContext).addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
            mGoogleApiClient.connect();
            // Used only when onConnected finds no last known location.
            mLocationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(10000)         // 10 seconds, in milliseconds
                    .setFastestInterval(1000); // 1 second, in milliseconds

            // Hidden on every camera change and shown again only when a driver answer has been
            // parsed.
            picker_layout=(RelativeLayout)view.findViewById(R.id.picker_layout);

            // Listeners are attached only once the map is ready. The map's own location layer is
            // switched off, so the position comes from the fused client and imgMyLocation instead.
            mMap.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mMap.getMap().setMyLocationEnabled(false);
                    mMap.getMap().setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                        @Override
                        public void onCameraChange(CameraPosition cameraPosition) {
                            // Hiding the picker first keeps it out of view until
                            // getAvailableDrivers reports on the new position.
                            picker_layout.setVisibility(View.INVISIBLE);
                            if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                                Log.v("Home", "############################You are  online!!!!");
                                Log.e("Status", "" + cameraPosition.target);
                                // The camera target becomes the pickup point; dragging the map so
                                // that its centre sits at 7.0, 80.0 sets these two fields to 7.0
                                // and 80.0.
                                pickUpLatitude=cameraPosition.target.latitude;
                                pickUpLongtitude=cameraPosition.target.longitude;
                                // Each camera change starts its own task. Every onPostExecute
                                // writes the same TextView, so the task that finishes last decides
                                // the text shown.
                                new GetAddress().execute(pickUpLatitude, pickUpLongtitude);

                                // drivers are only reloaded once per camera move
                                if(updated) {
                                    // The driver reload is gated by updated. Each parsed
                                    // getAvailableDrivers response sets it again, including the
                                    // one requested inside the geocoding path.
                                    getAvailableDrivers();
                                    // This call clears all markers before the new positions
                                    // arrive.
                                    getRandomAvailableDrivers();
                                    Log.e("Status Drivers", "Driver Once");
                                    updated = false;
                                }
                            } else {
                                // Offline, the pickup fields keep their last values, and the
                                // picker stays hidden because it was hidden above.
                                AppMsg.makeText(getActivity(), "No Internet Connection", AppMsg.STYLE_INFO).show();
                                PickUpAddress.setText("No Internet Connection");
                                Log.v("Home", "############################You are not online!!!!");
                            }
                        }
                    });
                }
            });

            imgMyLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getMyLocation();
                }
            });

            // This is the same view as btnMyLocation above, so these rules add to the params set
            // there. The new margins replace the 80/20 ones and leave a top margin of 180, a right
            // margin of 50 and a bottom margin of 50.
            View locationButton = ((View) mMap.getView().findViewById(1).getParent()).findViewById(2);

            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)locationButton.getLayoutParams();
// position on the right, vertically centered
            rlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

            rlp.setMargins(0, 180, 50, 50);
        }else {
            // Without Play Services the selector and pickup controls are hidden; the request
            // button keeps the disabled state set earlier.
            VehicleType.setVisibility(View.INVISIBLE);
            locationMarker.setVisibility(View.INVISIBLE);
            locationLyt.setVisibility(View.INVISIBLE);
            // Request code 1 is passed to the dialog; when no dialog comes back, only the log
            // entry is made.
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(status, getActivity(), 1);

            if (errorDialog != null)
            {
                errorDialog.show();
            }
            Log.e("Error", "Google Play Version Issue");
        }
        return view;
    }

    /**
     * Animates to the last fix at zoom 15. handleNewLocation jumps instantly at zoom 14 instead,
     * and both moves trigger the camera listener and so a new pickup lookup.
     */
    private void getMyLocation(){
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                new LatLng(currentLatitude, currentLongitude), 15f);
        mMap.getMap().animateCamera(cameraUpdate);
    }

    /**
     * Below Lollipop the map fragment is looked up in the activity's manager; from Lollipop on, in
     * this fragment's child manager. Either way it is found by R.id.mapView, and null comes back
     * if no fragment has that id.
     */
    private MapFragment getMapFragment() {
        FragmentManager fm = null;

        Log.d(TAG, "sdk: " + Build.VERSION.SDK_INT);
        Log.d(TAG, "release: " + Build.VERSION.RELEASE);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.d(TAG, "using getFragmentManager");
            fm = getFragmentManager();
        } else {
            Log.d(TAG, "using getChildFragmentManager");
            fm = getChildFragmentManager();
        }
        return (MapFragment) fm.findFragmentById(R.id.mapView);
    }

    /**
     * Runs on the GetAddress worker thread. The Geocoder asks for a single result and joins its
     * lines with a newline after each, so an address with max line index 1 gives "line0\nline1\n",
     * and an index of -1 gives "".
     */
    private String getCompleteAddressString(double LATITUDE, double LONGITUDE) {
        String strAdd ="";
        // Each geocode queues a driver lookup regardless of updated. It only queues the request;
        // the answer arrives later through the listener and sets updated back to true.
        getAvailableDrivers();
        Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);
            if (addresses != null) {
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder("");
                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
                }
                strAdd = strReturnedAddress.toString();
                Log.e("Status", "" + strReturnedAddress.toString());
            } else {
                // The fallback is used when the Geocoder returns null or throws. It yields an
                // empty string if the web geocoder gives no result.
                strAdd=getAddressJSON(LATITUDE, LONGITUDE);
                Log.e("Status", "No Address returned!");
            }
        } catch (Exception e) {
            strAdd=getAddressJSON(LATITUDE, LONGITUDE);
            e.printStackTrace();
            Log.e("Status", "Canont get Address!"+ e.getMessage());
        }
        return strAdd;
    }

    public String getAddressJSON(double lat, double lng) {
        // A one-element array lets the anonymous callback write the result, because the local
        // itself must stay effectively final.
        final String[] returnAddress = {""};
        AQuery aq = new AQuery(mContext);
        // Locale.ENGLISH fixes the decimal point in the coordinates whatever the device locale is,
        // so 6.5 and 79.9 format as "6.500000,79.900000". The language parameter still follows the
        // device's default language.
        String address = String
                .format(Locale.ENGLISH,
                        "http://maps.googleapis.com/maps/api/geocode/json?latlng=%1$f,%2$f&sensor=false&language="
                                + Locale.getDefault().getLanguage(), lat, lng);

        // The callback runs when the response arrives. The method below waits for it, on the
        // GetAddress worker thread, before it reads the array.
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json,
                                 AjaxStatus status) {
                try {
                    if (json != null) {
                        JSONArray results = json.getJSONArray("results");
                        // Only the first result is read. An empty results array throws inside the
                        // try, is logged, and leaves the slot as "".
                        returnAddress[0] = results.getJSONObject(0).getString(
                                "formatted_address");
                        Log.e("Result", ""+results);
                    } else {
                        Toast.makeText(aq.getContext(),
                                "Error:" + status.getCode(), Toast.LENGTH_LONG)
                                .show();
                    }
                } catch (Exception ee) {
                    Log.e("error ", "JSON Address Error " + ee.getMessage());
                }
            }
        };
        // ajax() only starts the request, so the block() that follows is what makes this method
        // return a filled value, and it keeps the calling thread waiting.
        aq.ajax(address, JSONObject.class, callback);
        callback.block();
        // Returns "" unless the callback filled the slot.
        return returnAddress[0];
    }

    /**
     * Stops the location updates and the API client that onCreateView started, then removes the
     * nested map fragment from the activity's manager so that a new onCreateView can look it up
     * again. Any failure, such as a null fragment, is ignored.
     */
    @Override
    public void onDestroyView() {
        try {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
            MapFragment f = (MapFragment) getFragmentManager()
                    .findFragmentById(R.id.mapView);
            FragmentTransaction ft = getActivity().getFragmentManager()
                    .beginTransaction();
            ft.remove(f);
            ft.commit();
        } catch (Exception e) {

        }

        super.onDestroyView();
    }


    @Override
    public void onConnected(Bundle bundle) {
        // Updates are requested only when there is no last location. After a cached fix, the
        // camera is placed once and this class gets no further fixes.
        Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if(mLastLocation==null){
            AppMsg.makeText(getActivity(), "Location Service Not Enabled", AppMsg.STYLE_INFO).show();
            // Once registered, updates keep arriving until onDestroyView removes them, and each
            // one re-centres the camera at zoom 14, which fires the camera listener and resets the
            // pickup point.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }else{
            handleNewLocation(mLastLocation);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onLocationChanged(Location location) {
        // Every update follows the same path as the first fix.
        handleNewLocation(location);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * moveCamera jumps without animation. The camera listener then treats the device position as
     * the new pickup point and starts an address lookup.
     */
    private void handleNewLocation(Location location) {
        Log.d(TAG, location.toString());
        currentLatitude = location.getLatitude();
        currentLongitude = location.getLongitude();
        LatLng latLng = new LatLng(currentLatitude, currentLongitude);
        mMap.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14f));
    }

    /**
     * The form fields are read from the fields when the queue builds the body, not when this
     * method runs. The answer is a JSON array whose first object decides everything; a driver_id
     * of "0" means no driver.
     */
    public void getAvailableDrivers() {
        Log.e("available driver","Driver Call");
        StringRequest jsonArrRequest = new StringRequest(Request.Method.POST, AppSettings.ServerURL + "Passenger/getAvailableDrivers", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try
                {
                    JSONArray serverResponse=new JSONArray(response);
                    Log.e("Available_Drivers",""+serverResponse);
                    if (serverResponse!=null) {
                        JSONObject avbDrivers = serverResponse.getJSONObject(0);
                        if (!avbDrivers.getString("driver_id").equals("0")) {
                            // The text is built with no space before the unit, so a "dis" of "1.4"
                            // shows as "Driver 1.4Km Away".
                            txtDriverAvailability.setText("Driver "+avbDrivers.getString("dis")+"Km Away");
                            // The mobile_driver_id and the device token are the values the request
                            // button passes on.
                            DriverID=avbDrivers.getString("mobile_driver_id");
                            DriverToken=avbDrivers.getString("dr_device_token");
                            btnRequestTaxi.setEnabled(true);
                            picker_layout.setVisibility(View.VISIBLE);
                        } else {
                            txtDriverAvailability.setText("No Available Drivers");
                            btnRequestTaxi.setEnabled(false);
                            picker_layout.setVisibility(View.VISIBLE);
                        }
                        // The answer has arrived, so the next camera move reloads the drivers.
                        updated = true;
                    }

                }catch (Exception e2){
                    Log.e("Available_Drivers Error", e2.getLocalizedMessage() );
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("volley", "Error: " + error.getMessage());
                error.printStackTrace();
            }
        }){
            @Override
            public String getBodyContentType() {
                // The parameters go out as a URL-encoded form body.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The same five fields describe the pickup that the request button hands on, so
                // the driver answer matches the pickup the user sees.
                HashMap<String, String> JSparam= new HashMap<String, String>();
                JSparam.put("client_id", passenger.get("PassengerID"));
                JSparam.put("pas_latitude", pickUpLatitude + "");
                JSparam.put("pas_longitude", pickUpLongtitude + "");
                JSparam.put("pas_address", PickUpAddress.getText().toString());
                JSparam.put("vehicle_type", VEHICLE_TYPE);

                return JSparam;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonArrRequest);
    }



    private void getDuration(String PickUpAddressE, String DestinationAddress){
        String URLDuration= "https://maps.googleapis.com/maps/api/distancematrix/json?";
        Log.e("URL", URLDuration);
        StringRequest jsonArrRequest = new StringRequest(Request.Method.GET, URLDuration, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("Maxtrix", response);
                try
                {
                    JSONArray serverResponse=new JSONArray(response);
                    Log.e("Driver Res", ""+serverResponse);
                }catch (Exception e1){
                    Log.e("Error", e1.getLocalizedMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("volley", "Error: " + error.getMessage());
                error.printStackTrace();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> JSparam= new HashMap<String, String>();
                JSparam.put("origins","Maharagama");
                JSparam.put("destinations","6.8505833,79.9846983");
                JSparam.put("mode","driving");
                JSparam.put("sensor","false");

                return JSparam;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonArrRequest);
    }

    /**
     * All markers are cleared as soon as this is called, not when the answer arrives. The request
     * sends only vehicle_type.
     */
    private void getRandomAvailableDrivers() {

        mMap.getMap().clear();
        StringRequest jsonArrRequest = new StringRequest(Request.Method.POST, AppSettings.ServerURL + "Passenger/getRandomAvailableDrivers", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try
                {
                    JSONArray serverResponse=new JSONArray(response);
                    if (serverResponse!=null) {

                        JSONObject randomAvbDriverList = serverResponse.getJSONObject(0);
                        // A first entry with mobile_driver_id "0" means there is no driver, so
                        // nothing is drawn; otherwise every entry becomes one marker, and three
                        // entries give three markers.
                        if (!randomAvbDriverList.getString("mobile_driver_id").equals("0")) {
                            for(int k=0; k<serverResponse.length(); k++){
                                JSONObject randomDrivers = serverResponse.getJSONObject(k);
                                double randLongtude = randomDrivers.getDouble("longitude");
                                double randLatitude = randomDrivers.getDouble("latitude");

                                // The icon follows VEHICLE_TYPE as it is when the answer arrives.
                                if(VEHICLE_TYPE.equalsIgnoreCase("1")){
                                    mMap.getMap().addMarker(new MarkerOptions().position(new LatLng(randLatitude,randLongtude)).icon(BitmapDescriptorFactory.fromResource(R.drawable.tuk)));
                                }else{
                                    mMap.getMap().addMarker(new MarkerOptions().position(new LatLng(randLatitude,randLongtude)).icon(BitmapDescriptorFactory.fromResource(R.drawable.nano)));
                                }
                            }
                        }
                    }


                }catch (Exception e){
                    // A bad entry stops the loop here, and the markers added before it stay on the
                    // map.
                    Log.e("Error", e.getLocalizedMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("volley", "Error: " + error.getMessage());
                error.printStackTrace();
            }
        }){
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> JSparam= new HashMap<String, String>();
                JSparam.put("vehicle_type", VEHICLE_TYPE);

                return JSparam;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonArrRequest);
    }

    /**
     * Shows a progress dialog, sends a push to the driver's device and posts the inquiry to the
     * server. Push and post are started independently, and the post goes out even when the push
     * cannot be built.
     */
    public void makeInquiry(String clientID, String DriverID, String Latitude, String Longtitude, String PasAddress, String DriverDeviceToken, String PassengerDeviceToken) {

        final SweetAlertDialog pDialog = new SweetAlertDialog(getActivity().getWindow().getContext(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#00B0FF"));
        pDialog.setTitleText("Requesting Hire");
        // The progress dialog cannot be cancelled. It is dismissed when the server answers, or
        // on an error.
        pDialog.setCancelable(false);
        pDialog.show();

        //PUSH Notification
        ParseQuery<ParseInstallation> q= ParseInstallation.getQuery();
        // The push targets installations whose "token" field equals the driver's device token.
        q.whereEqualTo("token", DriverDeviceToken);
        ParsePush push=new ParsePush();
        push.setQuery(q);

        try{
            JSONObject j = new JSONObject();
            j.put("pas_fname","Demo");
            j.put("pas_lname","U");
            j.put("pas_longitude",Longtitude);
            j.put("pas_latitude",Latitude);
            j.put("pas_address",PasAddress);
            j.put("client_id",clientID);
            j.put("mobile_driver_id",DriverID);
            // The push payload carries the passenger's device token, which the server post below
            // does not send.
            j.put("pas_device_token",PassengerDeviceToken);

            push.setData(j);

            // The send result is only logged on failure and does not affect the dialog or the
            // server post.
            push.sendInBackground(new SendCallback() {
                @Override
                public void done(ParseException e) {
                    if(e!=null){
                        Log.e("Parse","Sent"+e.getLocalizedMessage());
                    }
                }
            });

        }catch (Exception ex){}

        // The parameters come from this method's arguments, not from the fragment's fields.
        StringRequest jsonObjRequest = new StringRequest(Request.Method.POST, AppSettings.ServerURL+"Inquiries/makeInquiry",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.e("Web Inquire", response);
                        try
                        {
                            JSONObject serverResponse=new JSONObject(response);
                            Log.e("Error", "" + serverResponse.getString("result"));
                            // Both outcomes dismiss the dialog; a result other than "1" is only
                            // logged.
                            if(serverResponse.getString("result").equalsIgnoreCase("1")){
                                pDialog.dismiss();
                            }else{
                                pDialog.dismiss();
                                Log.e("Error", serverResponse.getString("result"));
                            }
                        }catch (Exception e2){
                            pDialog.dismiss();
                            Log.e("Error",e2.getLocalizedMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("volley", "Error: " + error.getMessage());
                error.printStackTrace();
                // Dismissing here as well keeps the non-cancellable dialog from staying on screen
                // after a network failure.
                pDialog.dismiss();
            }
        }){
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> JSparam= new HashMap<String, String>();
                JSparam.put("client_id",clientID);
                JSparam.put("mobile_driver_id",DriverID);
                JSparam.put("pas_latitude", Latitude);
                JSparam.put("pas_longitude",Longtitude);
                JSparam.put("pas_address",PasAddress);
                return JSparam;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjRequest);

    }

    /**
     * onPreExecute and onPostExecute run on the main thread and touch the TextView. doInBackground
     * does the blocking Geocoder and AQuery work off the main thread.
     */
    class GetAddress extends AsyncTask<Double, Void, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            PickUpAddress.setText("Loading Address");
        }

        @Override
        protected String doInBackground(Double... param)
        {
            // The parameter order is latitude then longitude, matching the execute call in the
            // camera listener.
            return getCompleteAddressString(param[0], param[1]);
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            // Writes "" when neither the Geocoder nor the web lookup produced an address.
            PickUpAddress.setText(result);
        }
    }

}
