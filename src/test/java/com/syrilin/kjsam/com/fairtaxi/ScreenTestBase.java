package com.syrilin.kjsam.com.fairtaxi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.parse.Parse;
import taxiserver.TaxiServer;

/** What the job tests share: the stand-in server, waiting for its answers, and moving between screens. */
public abstract class ScreenTestBase {

    @Before
    public void startServer() {
        // The ports come from the app's own URLs, so the app reaches this server. URI.getPort
        // gives -1 for a URL that names no port.
        TaxiServer.start(URI.create(AppSettings.ServerURL).getPort(), URI.create(AppSettings.SocketURL).getPort());
    }

    /** The app sets Parse up once a process, but Robolectric makes the application anew for every test. */
    @After
    public void resetParse() throws Exception {
        // its offline queue is left out: under Robolectric it never started its connectivity listener
        Field queue = Parse.class.getDeclaredField("eventuallyQueue");
        queue.setAccessible(true);
        queue.set(null, null);
        // Without this, the next test's fresh application would find Parse already set up from the
        // test before.
        Method destroy = Parse.class.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(null);
    }

    /** Runs the main looper until the condition holds; answers from the server arrive on other threads. */
    static void waitFor(BooleanSupplier condition) {
        // Gives up after ten seconds of wall-clock time, and the AssertionError fails the test.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // runFor(0) idles the looper once and sleeps 20 ms, so the condition is checked about
            // every 20 ms.
            runFor(0);
            if (condition.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("condition not met in time");
    }

    /** Runs the main looper for a while, at least once. */
    static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        // A do-while, so a zero or past deadline still idles the looper once.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The pause gives other threads time to post their answers before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Starts the screen that {@code from} asked for, after checking that it is the expected one. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // This takes the intent off the queue. It is null when nothing was started, and then the
        // next line throws NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup() takes the new screen through create, start and resume.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static <T extends Activity> T nextWhenStarted(Activity from, Class<T> screen) {
        // peek leaves the intent queued for next() to take.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, screen);
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Waits for the latest SweetAlertDialog to show the title. */
    static void waitForAlert(String title) {
        // A null title throws NullPointerException on the first alert that is shown.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && title.equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText()));
    }

    /** A request from outside the app (another passenger or the driver side) straight to the server. */
    static String post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppSettings.ServerURL + path).openConnection();
        // Writing a body turns the default GET into a POST.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        // "\\A" matches only at the start of input, so next() returns the whole body. An empty
        // body throws NoSuchElementException, and a 4xx or 5xx answer makes getInputStream throw.
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }
}
