/*
 * Drives the ride screens against the running server and socket.io relay. It covers the splash
 * choice, the home map with its location fix, address, nearest driver and markers, a hire request,
 * and driver-side socket events through a hire's life. It also covers cancelling, resuming a hire
 * from preferences, and a hire push. Each test saves its own passenger id as the logged-in
 * passenger before opening screens. Tests that take drivers reject or finish those hires so later
 * tests find them free. Socket managers are cleared after each test so every test connects as its
 * own passenger.
 */
package com.syrilin.kjsam.com.fairtaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RideTest.ShadowHostGeocoder.class)
public class RideTest extends ScreenTestBase {

    /** The host's geocoder, which Robolectric leaves empty: it names the point it is given. */
    @Implements(Geocoder.class)
    public static class ShadowHostGeocoder {
        /**
         * maxResults is ignored and exactly one address is returned.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Only the first line is set: latitude 6.85 and longitude 79.92 give "Near
            // 6.85,79.92", which the address check matches with startsWith.
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, "Near " + latitude + "," + longitude);
            return Collections.singletonList(address);
        }
    }

    /**
     * Counting from 9000, each test instance takes the next id (9001, 9002 and so on) as its
     * client id.
     */
    private static final AtomicInteger passengers = new AtomicInteger(9000);
    private final String client = String.valueOf(passengers.incrementAndGet());
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests read this to see the OnHire flag and driver name the screens store, and write it
     * directly to put a hire on.
     */
    private final SharedPreferences status = app.getSharedPreferences(AppSettings.AppStatus, Context.MODE_PRIVATE);

    /**
     * Only ID and first name are set; the ID is what SplashScreen checks to skip login.
     */
    private void savedPassenger(String id) {
        Passenger passenger = new Passenger(app);
        passenger.setPassengerID(id);
        passenger.setfName("Test");
        passenger.setPassenger();
    }

    /** The home screen of a saved passenger who allows location, before any fix. */
    private ActivityController<MainActivity> homeScreen() {
        savedPassenger(client);
        // Permissions are granted before setup so the screen can register for location updates
        // when it is created.
        shadowOf(app).grantPermissions(permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        runFor(0);
        return main;
    }

    /** The home screen of a saved passenger, with a location fix near the drivers. */
    private MainActivity home() {
        MainActivity main = homeScreen().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(6.85);
        fix.setLongitude(79.92);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to the listeners the home screen registered.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        runFor(0);
        return main;
    }

    private static GoogleMap map(MainActivity main) {
        // The map sits two levels down: the MapsActivity fragment in MainActivity, then the
        // MapFragment in that fragment's child fragment manager.
        MapsActivity maps = (MapsActivity) main.getFragmentManager().findFragmentById(R.id.mapsFragment);
        return ((MapFragment) maps.getChildFragmentManager().findFragmentById(R.id.mapView)).getMap();
    }

    private static JSONArray freeDrivers(String type) throws Exception {
        JSONArray drivers = new JSONArray(post("Passenger/getRandomAvailableDrivers", "vehicle_type=" + type));
        // When no driver of that type is free, the server answers with a single entry whose
        // mobile_driver_id is "0". That becomes an empty array, so length() gives 0 expected
        // markers.
        return drivers.getJSONObject(0).getString("mobile_driver_id").equals("0") ? new JSONArray() : drivers;
    }

    private static void waitForMarkers(GoogleMap map, int count, int icon) {
        waitFor(() -> {
            List<Marker> markers = map.getMarkers();
            // Both the count and every icon must match, so markers left from another vehicle type
            // keep the wait going.
            return markers.size() == count && markers.stream().allMatch(m -> m.getIcon().resourceId == icon);
        });
    }

    /** Requests a hire from the home screen and waits for the driver to be shown. */
    private RequestTaxi requestTaxi() {
        MainActivity main = home();
        waitFor(() -> main.findViewById(R.id.btnRequestTaxi).isEnabled());
        main.findViewById(R.id.btnRequestTaxi).performClick();
        RequestTaxi taxi = next(main, RequestTaxi.class);
        waitFor(() -> taxi.InquiryID != null);
        return taxi;
    }

    /** socket.io keeps one connection a server, made with the first passenger's userId; each test has its own passenger. */
    @After
    public void forgetSocketConnections() throws Exception {
        // managers is a private static map in IO, reached by reflection. Emptying it makes the
        // next IO.socket call open a new connection.
        Field managers = IO.class.getDeclaredField("managers");
        managers.setAccessible(true);
        ((Map<?, ?>) managers.get(null)).clear();
    }

    /** The driver app: a connection of its own, on websocket from the start (sends during an upgrade can stall). */
    private Socket driverSide() throws Exception {
        IO.Options options = new IO.Options();
        // forceNew keeps this socket off the passenger's shared connection, and the userId query
        // names it as the driver of this test's client.
        options.forceNew = true;
        options.transports = new String[] {"websocket"};
        options.query = "userId=driver" + client;
        return IO.socket(AppSettings.SocketURL, options).connect();
    }

    /** The passenger's socket may still be joining: the driver side repeats the event until the screen shows it. */
    private static void emitUntil(Socket driver, String event, JSONObject data, BooleanSupplier shown) {
        waitFor(() -> {
            // Emitting on every poll means an event lost before the passenger joined is simply
            // sent again.
            driver.emit(event, data);
            return shown.getAsBoolean();
        });
    }

    @Test
    public void startOpensLoginOrTheMapOfASavedPassenger() {
        SplashScreen first = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // With no passenger saved yet, the splash goes to login.
        next(first, LoginActivity.class);
        savedPassenger(client);
        SplashScreen again = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Once a passenger is saved, a new splash opens the map screen.
        assertNotNull(next(again, MainActivity.class).findViewById(R.id.mapView));
    }

    @Test
    public void aFixSetsThePickupPointItsAddressTheNearestDriverAndMarkers() throws Exception {
        MainActivity main = home();
        GoogleMap map = map(main);
        // The camera centres on the fix.
        assertEquals(6.85, map.getCameraPosition().target.latitude, 1e-9);
        // The status shows the nearest driver's distance, such as "Driver 1.2Km Away".
        waitFor(() -> text(main, R.id.txtTaxiStatus).matches("Driver [0-9.]+Km Away"));
        waitFor(() -> text(main, R.id.adressText).startsWith("Near 6.85,79.92"));
        assertTrue(main.findViewById(R.id.btnRequestTaxi).isEnabled());
        // Type "1" is what the home screen loads first, drawn with the tuk icon, one marker per
        // free driver.
        waitForMarkers(map, freeDrivers("1").length(), R.drawable.tuk);
    }

    @Test
    public void choosingNanoReloadsDriversAndMarkers() throws Exception {
        MainActivity main = home();
        waitForMarkers(map(main), freeDrivers("1").length(), R.drawable.tuk);
        // Choosing nano switches to type "0" drivers with the nano icon, and the distance status
        // is filled in again.
        main.findViewById(R.id.radioNano).performClick();
        waitForMarkers(map(main), freeDrivers("0").length(), R.drawable.nano);
        waitFor(() -> text(main, R.id.txtTaxiStatus).endsWith("Km Away"));
    }

    @Test
    public void noFreeDriverOfATypeDisablesTheRequest() throws Exception {
        JSONArray nanos = freeDrivers("0");
        String[] inquiries = new String[nanos.length()];
        for (int i = 0; i < nanos.length(); i++) {
            // Each free nano driver is taken by an inquiry as client 1, so no type "0" driver is
            // left.
            String taken = post("Inquiries/makeInquiry", "client_id=1&mobile_driver_id=" + nanos.getJSONObject(i).getString("mobile_driver_id"));
            inquiries[i] = new JSONArray(taken).getJSONObject(0).getString("inquiry_id");
        }
        MainActivity main = home();
        waitForMarkers(map(main), freeDrivers("1").length(), R.drawable.tuk);
        main.findViewById(R.id.radioNano).performClick();
        waitFor(() -> text(main, R.id.txtTaxiStatus).equals("No Available Drivers"));
        assertFalse(main.findViewById(R.id.btnRequestTaxi).isEnabled());
        // With none free, the request button is disabled and no markers remain.
        assertTrue(map(main).getMarkers().isEmpty());
        for (String inquiry : inquiries) {
            // The taken drivers are released again for later tests.
            post("Hire/hireReject", "inquiry_id=" + inquiry);
        }
    }

    @Test
    public void leavingTheHomeScreenStopsItsLocationUpdates() {
        ActivityController<MainActivity> main = homeScreen();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Creating the screen registered location listeners, and destroying it must remove them
        // all.
        assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        main.destroy();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void offlineShowsNoInternetConnection() {
        MainActivity main = home();
        // A null active network makes AppStatus.isOnline report offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // the passenger drags the map to another pickup point
        map(main).moveCamera(CameraUpdateFactory.newLatLng(new LatLng(6.86, 79.93)));
        // After the camera move, the address text shows the offline message instead of a looked-up
        // address.
        assertEquals("No Internet Connection", text(main, R.id.adressText));
    }

    @Test
    public void requestSavesTheHireAndShowsTheDriver() throws Exception {
        RequestTaxi taxi = requestTaxi();
        // The hire saved in the Hire preferences names this test's client and vehicle type "1".
        assertEquals(client, new Hire(app).getHire().get("PassengerID"));
        assertEquals("1", new Hire(app).getHire().get("VehicaleType"));
        assertFalse(text(taxi, R.id.txtDriverName).trim().isEmpty());
        assertFalse(text(taxi, R.id.txtDriverContactNo).isEmpty());
        // Ion loads the photo once the view is drawn: the server's 48 px photo replaces the 64 px placeholder
        ImageView photo = (ImageView) taxi.findViewById(R.id.imgDriverImage);
        waitFor(() -> {
            // Each poll draws the view again into a throwaway bitmap until the loaded photo has
            // replaced the placeholder.
            photo.draw(new Canvas(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)));
            return photo.getDrawable().getIntrinsicWidth() == 48;
        });
        // Rejecting the inquiry frees the driver, and the server answers {"result":"1"} for a live
        // inquiry.
        assertEquals("{\"result\":\"1\"}", post("Hire/hireReject", "inquiry_id=" + taxi.InquiryID));
    }

    @Test
    public void anInquiryForADriverTakenMeanwhileShowsNoDriver() throws Exception {
        MainActivity main = home();
        waitFor(() -> main.findViewById(R.id.btnRequestTaxi).isEnabled());
        MapsActivity maps = (MapsActivity) main.getFragmentManager().findFragmentById(R.id.mapsFragment);
        // The driver MapsActivity picked is taken by client 1 before the button is pressed, so the
        // request's inquiry can't get that driver.
        String taken = post("Inquiries/makeInquiry", "client_id=1&mobile_driver_id=" + maps.DriverID);
        main.findViewById(R.id.btnRequestTaxi).performClick();
        RequestTaxi taxi = next(main, RequestTaxi.class);
        runFor(1500);
        // After 1.5 s the screen still shows no driver name, and its progress dialog is gone.
        assertEquals("", text(taxi, R.id.txtDriverName));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // That inquiry is rejected to free the driver again.
        post("Hire/hireReject", "inquiry_id=" + new JSONArray(taken).getJSONObject(0).getString("inquiry_id"));
    }

    @Test
    public void theDriverSideAcceptsStartsMovesAndFinishesTheHire() throws Exception {
        RequestTaxi taxi = requestTaxi();
        String driverName = text(taxi, R.id.txtDriverName);
        Socket driver = driverSide();
        JSONObject accepted = new JSONObject().put("client_id", client).put("hire_status", 1).put("message", "Driver is coming");
        // hire_status 1 is acceptance: the message shows, OnHire becomes 1 and the driver's name
        // is stored.
        emitUntil(driver, "passengerUpdate", accepted, () -> text(taxi, R.id.txtLabel).equals("Driver is coming"));
        assertEquals(1, status.getInt("OnHire", 0));
        assertEquals(driverName, status.getString("DriverName", ""));

        JSONObject moved = new JSONObject().put("client_id", client).put("latitude", 6.86).put("longitude", 79.93);
        GoogleMap driverMap = taxi.driverMap.getMap();
        // A location update moves the driver's marker and the camera to 6.86, 79.93 and gives the
        // marker the hired tuk icon.
        emitUntil(driver, "locationUpdateRequest", moved, () -> driverMap.getMarkers().get(0).getPosition().latitude == 6.86);
        assertEquals(79.93, driverMap.getCameraPosition().target.longitude, 1e-9);
        assertEquals(R.drawable.tuk_hire, driverMap.getMarkers().get(0).getIcon().resourceId);

        taxi.findViewById(R.id.driver_details).performClick();
        // The details dialog carries the accepted driver's name and the latest message.
        DriverDialogActivity details = next(taxi, DriverDialogActivity.class);
        assertEquals(driverName, text(details, R.id.txtDialogDriverName));
        assertEquals("Driver is coming", text(details, R.id.txtDialogMessage));

        driver.emit("passengerUpdate", new JSONObject().put("client_id", client).put("hire_status", 2).put("message", "On the way"));
        // Status 2 starts the ride, after which cancelling is no longer offered.
        waitFor(() -> taxi.findViewById(R.id.btnCancelHire).getVisibility() == View.GONE);
        driver.emit("passengerUpdate", new JSONObject().put("client_id", client).put("hire_status", 3).put("message", "Finished"));
        // Status 3 finishes the hire: Start Over appears and OnHire returns to 0.
        waitFor(() -> taxi.findViewById(R.id.btnStartOver).getVisibility() == View.VISIBLE);
        assertEquals(0, status.getInt("OnHire", 1));
        driver.disconnect();

        taxi.findViewById(R.id.btnStartOver).performClick();
        // Start Over goes back through the splash screen.
        next(taxi, SplashScreen.class);
        // the finished hire freed its driver
        assertTrue(freeDrivers("1").toString().contains(new Hire(app).getHire().get("DriverID")));
    }

    @Test
    public void cancelAsksFirstThenRejectsTheHire() {
        RequestTaxi taxi = requestTaxi();
        // OnHire is set to 1 so that reading 0 afterwards shows the cancel cleared it.
        status.edit().putInt("OnHire", 1).commit();
        taxi.findViewById(R.id.btnCancelHire).performClick();
        // Declining the confirmation leaves both the hire and the screen alone.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(taxi.isFinishing());

        taxi.findViewById(R.id.btnCancelHire).performClick();
        // Confirming rejects the hire and closes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(taxi::isFinishing);
        assertEquals(0, status.getInt("OnHire", 1));
    }

    @Test
    public void aFailedCancelKeepsTheHire() throws Exception {
        RequestTaxi taxi = requestTaxi();
        // The inquiry is rejected outside the app first, so the app's own reject request fails.
        post("Hire/hireReject", "inquiry_id=" + taxi.InquiryID);
        status.edit().putInt("OnHire", 1).commit();
        taxi.findViewById(R.id.btnCancelHire).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runFor(1500);
        assertFalse(taxi.isFinishing());
        // After that failure the screen stays open and OnHire is still 1.
        assertEquals(1, status.getInt("OnHire", 0));
    }

    @Test
    public void aHireOnGoingIsResumedFromThePreferences() throws Exception {
        Hire hire = new Hire(app);
        hire.setPassengerID(client);
        hire.setPickupAddress("Maharagama");
        hire.setVehicaleType("1");
        // Only passenger, address and vehicle type are set, so setHire clears the other hire keys.
        hire.setHire();
        status.edit().putInt("OnHire", 1).putString("DriverName", "Sunil Silva").putString("DriverContact", "0711234567").commit();

        // The screen is built with no intent extras, so everything it shows comes from the
        // preferences.
        ActivityController<RequestTaxi> screen = Robolectric.buildActivity(RequestTaxi.class).setup();
        RequestTaxi taxi = screen.get();
        assertEquals("Sunil Silva", text(taxi, R.id.txtDriverName));
        assertEquals("0711234567", text(taxi, R.id.txtDriverContactNo));
        assertEquals("Maharagama", text(taxi, R.id.txtAddress));

        // the resumed hire has no inquiry to cancel: the request fails and its progress dialog goes
        taxi.findViewById(R.id.btnCancelHire).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog closing is the sign that the failed cancel was handled.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(taxi.isFinishing());

        // the driver side reaches the screen while it lives, and not once it is destroyed
        Socket driver = driverSide();
        JSONObject started = new JSONObject().put("client_id", client).put("hire_status", 2).put("message", "On the way");
        emitUntil(driver, "passengerUpdate", started, () -> text(taxi, R.id.txtLabel).equals("On the way"));
        screen.destroy();
        JSONObject accepted = new JSONObject().put("client_id", client).put("hire_status", 1).put("message", "Driver is coming");
        // Status 1 would set OnHire to 1 on a live screen. So 25 emits, 40 ms apart (about one
        // second), ending with OnHire still 0 show that nothing handled them.
        for (int i = 0; i < 25; i++) {
            driver.emit("passengerUpdate", accepted);
            runFor(40);
        }
        assertEquals(0, status.getInt("OnHire", 1));
        driver.disconnect();
    }

    @Test
    public void aHirePushOpensHireStart() {
        // The push is a Parse receive broadcast whose com.parse.Data JSON holds the driver's first
        // name, last name and address.
        Intent push = new Intent("com.parse.push.intent.RECEIVE")
                .putExtra("com.parse.Data", "{\"driver_fname\":\"Sunil\",\"driver_lname\":\"Silva\",\"driver_address\":\"High Level Road\"}");
        app.sendBroadcast(push);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Receiving the push sets OnHire to 1 before HireStart is opened.
        assertEquals(1, status.getInt("OnHire", 0));
        Intent started = shadowOf(app).getNextStartedActivity();
        // The started intent is replayed into a real HireStart, which joins first and last name
        // into "Sunil Silva".
        HireStart hireStart = Robolectric.buildActivity(HireStart.class, started).setup().get();
        assertEquals("Sunil Silva", text(hireStart, R.id.txtDriverName));
        assertEquals("High Level Road", text(hireStart, R.id.txtDriverLocationName));
        hireStart.findViewById(R.id.btnCloseHire).performClick();
        // Closing clears OnHire and finishes the screen.
        assertEquals(0, status.getInt("OnHire", 1));
        assertTrue(hireStart.isFinishing());

        // a push without the driver's address still lets the passenger close the screen
        status.edit().putInt("OnHire", 1).commit();
        // Here the data comes in a PasData extra and has no driver_address.
        HireStart partial = Robolectric.buildActivity(HireStart.class,
                new Intent().putExtra("PasData", "{\"driver_fname\":\"Sunil\",\"driver_lname\":\"Silva\"}")).setup().get();
        partial.findViewById(R.id.btnCloseHire).performClick();
        assertEquals(0, status.getInt("OnHire", 1));
        assertTrue(partial.isFinishing());
    }
}
