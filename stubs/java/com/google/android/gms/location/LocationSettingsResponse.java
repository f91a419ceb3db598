// Stand-in for the Google Play services location settings API: the successful answer of
// SettingsClient.checkLocationSettings (the settings satisfy the request).
package com.google.android.gms.location;

public class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
