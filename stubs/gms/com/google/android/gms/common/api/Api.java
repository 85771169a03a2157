// Stand-in for Google Play services (not served here): marker for an API.
package com.google.android.gms.common.api;

public class Api {
}
