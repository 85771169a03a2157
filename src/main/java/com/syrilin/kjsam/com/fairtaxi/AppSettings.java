package com.syrilin.kjsam.com.fairtaxi;

/**
 * Constants shared by every screen. ServerURL ends in a slash, so paths are appended without a
 * leading one.
 */
public class AppSettings {
    // preferences that hold OnHire and the driver of the current hire
    public static final String AppStatus = "AppStatus";
    // the app's server and its socket.io relay; both run on this machine (the stand-in server)
    public static final String ServerURL = "http://127.0.0.1:8088/";
    public static final String SocketURL = "http://127.0.0.1:3088";
}
