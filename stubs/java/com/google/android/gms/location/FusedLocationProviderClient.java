// Stand-in for the Google Play services fused location client: hands on to Android's own
// LocationManager. getLastLocation gives the newest last known fix of its providers;
// requestLocationUpdates registers the PendingIntent with the LocationManager, so each fix arrives
// as an intent carrying LocationManager.KEY_LOCATION_CHANGED (read by LocationResult). High
// accuracy listens to every provider but the passive one; balanced power leaves GPS out unless no
// other provider is enabled.
package com.google.android.gms.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;

public class FusedLocationProviderClient {
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext();
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private void checkPermission() {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            throw new SecurityException("Client must have ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION permission to perform any location operations.");
    }

    public Task<Location> getLastLocation() {
        checkPermission();
        LocationManager lm = locationManager();
        Location best = null;
        for (String provider : lm.getAllProviders()) {
            Location l = lm.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime()))
                best = l;
        }
        TaskCompletionSource<Location> source = new TaskCompletionSource<Location>();
        source.setResult(best);
        return source.getTask();
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, PendingIntent callbackIntent) {
        checkPermission();
        LocationManager lm = locationManager();
        List<String> providers = new ArrayList<String>();
        for (String provider : lm.getAllProviders()) {
            if (LocationManager.PASSIVE_PROVIDER.equals(provider))
                continue;
            if (request.priority != LocationRequest.PRIORITY_HIGH_ACCURACY && LocationManager.GPS_PROVIDER.equals(provider))
                continue;
            if (lm.isProviderEnabled(provider))
                providers.add(provider);
        }
        if (providers.isEmpty() && lm.getAllProviders().contains(LocationManager.GPS_PROVIDER))
            providers.add(LocationManager.GPS_PROVIDER);
        for (String provider : providers)
            lm.requestLocationUpdates(provider, request.interval, request.smallestDisplacement, callbackIntent);
        TaskCompletionSource<Void> source = new TaskCompletionSource<Void>();
        source.setResult(null);
        return source.getTask();
    }
}
