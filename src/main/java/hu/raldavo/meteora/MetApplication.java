/*
 * Keeps the application object reachable through a static getter and drives the fused location
 * provider. locationUpdateRequest must run first. It builds a request from the "use_motion"
 * preference, creates the shared provider client and the static PendingIntent, and checks the
 * device location settings. Only after that check passes does it register updates, which are
 * delivered to LocationIntentService. updateWithLastlocation reuses the same client to copy the
 * last known fix into default SharedPreferences, so it does nothing before the first request.
 */
package hu.raldavo.meteora;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class MetApplication extends Application {
    /**
     * Set in onCreate, so getInstance returns null if it is called before the framework has
     * created the application.
     */
    private static MetApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public static final int  MILLISECONDS_PER_SECOND = 1000;
    public static final int LOCATION_INTERVAL_SECONDS = 60;
    /**
     * 1000 times 60 gives 60000 ms, used for both the normal and the fastest update interval.
     */
    public static final int  LOCATION_INTERVAL_MILLISECONDS =
            MILLISECONDS_PER_SECOND * LOCATION_INTERVAL_SECONDS;
    public static final float LOCATION_MINDISTANCE_METERS = 100;


    /**
     * Created lazily in locationUpdateRequest and shared with updateWithLastlocation; it stays
     * null until the first request.
     */
    FusedLocationProviderClient mFusedLocationProviderClient =null;

    /**
     * Asynchronous: it returns at once, and the preferences are written later on the success
     * callback, only when a non-null last location exists; a failed task is ignored.
     */
    public void updateWithLastlocation(){
        try {
            if (mFusedLocationProviderClient != null) {
                mFusedLocationProviderClient.getLastLocation()
                        .addOnSuccessListener(new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                // Got last known location. In some rare situations this can be null.
                                if (location != null) {
                                    double location_lat = location.getLatitude();
                                    double location_lon = location.getLongitude();
                                    double location_alt = location.getAltitude();

                                    {
                                        // Coordinates are narrowed from double to float because
                                        // they are stored with putFloat, so readers must use
                                        // getFloat with the same keys.
                                        SharedPreferences.Editor edp = PreferenceManager.
                                                getDefaultSharedPreferences(getApplicationContext()).edit();
                                        edp.putFloat("meteora_lat", (float) location_lat);
                                        edp.putFloat("meteora_lon", (float) location_lon);
                                        edp.putFloat("meteora_alt", (float) location_alt);

                                        // Wall-clock time of the write, not of the fix, in
                                        // milliseconds since the epoch.
                                        edp.putLong("meteora_latlontime", System.currentTimeMillis());

                                        // commit writes synchronously on the callback thread, so
                                        // the values are stored before the callback returns.
                                        edp.commit();
                                    }

                                }
                            }
                        });
            }
        }
        catch(SecurityException se) {
            // A revoked location permission makes getLastLocation throw, and the error is only
            // logged.
            Log.e("MetApplication","upd on push, lost location permission." + se);
        }
    }


    /**
     * Calling again with the same cached PendingIntent makes the fused provider replace the
     * earlier request rather than add a second one.
     */
    public void locationUpdateRequest(final Context mycontext) {
        Intent intent = new Intent(mycontext, LocationIntentService.class);
        // The PendingIntent is built once and kept in a static field, so later calls reuse it even
        // with another context; the mutable flag lets the location service put its result into the
        // intent.
        if (mLocationPendingIntent == null)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                mLocationPendingIntent = PendingIntent.getService(mycontext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE );
            else
                mLocationPendingIntent = PendingIntent.getService(mycontext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT );

        // Set the parameters for the location request
        SharedPreferences sharedPref = PreferenceManager.
                getDefaultSharedPreferences(mycontext);
        // Chooses between high accuracy and balanced power, and mirrors the choice into the
        // using_accuracy preference.
        boolean forcepublic = sharedPref.getBoolean("use_motion", false);

        final LocationRequest request = LocationRequest.create();
        if(forcepublic) {
            request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            SharedPreferences.Editor edp = sharedPref.edit();
            edp.putBoolean("using_accuracy", true);
            edp.commit();
        }
        else {
            request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

            SharedPreferences.Editor edp = sharedPref.edit();
            edp.putBoolean("using_accuracy", false);
            edp.commit();
        }

        request.setInterval(MetApplication.LOCATION_INTERVAL_MILLISECONDS); //Gets the user's location at regular intervals, 1 minute
        request.setFastestInterval(MetApplication.LOCATION_INTERVAL_MILLISECONDS); // Gets the user's location at the fastest interval, 1 minute
        request.setSmallestDisplacement(MetApplication.LOCATION_MINDISTANCE_METERS); // only after moving at least 100 meters
        if(mFusedLocationProviderClient == null)
            mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(mycontext);

        // Without ACCESS_FINE_LOCATION nothing is requested and no error is reported, though the
        // PendingIntent and client above are still created.
        if (ContextCompat.checkSelfPermission(mycontext, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            final SettingsClient settingsClient = LocationServices.getSettingsClient(mycontext);

            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            builder.addLocationRequest(request);
            // The device settings are checked against this request before registering, so updates
            // are requested only when the settings already satisfy it.
            settingsClient.checkLocationSettings(builder.build())
                    .addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                        @Override
                        public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                            try {
                                mFusedLocationProviderClient.requestLocationUpdates(request, mLocationPendingIntent)
                                        .addOnCompleteListener(new OnCompleteListener() {
                                            @Override
                                            public void onComplete(@NonNull Task task) {
                                                // Logs either the result or the exception of the
                                                // registration; a failure is not retried.
                                                Log.d("MetApplication", "Result: " + (task.isSuccessful() ? task.getResult() : task.getException()));
                                            }
                                        });
                            } catch (SecurityException se) {
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // RESOLUTION_REQUIRED means the user can change a setting through a
                            // system dialog; every other status code falls through the switch and
                            // is ignored.
                            int st = ((ApiException) e).getStatusCode();
                            switch (st) {
                                case CommonStatusCodes.RESOLUTION_REQUIRED:
                                    // The dialog needs an activity, so a service or application
                                    // context skips it; the outcome returns to that activity's
                                    // onActivityResult with LOCATION_SETTING_RESOLUTION_REQUEST as
                                    // the request code.
                                    if (mycontext instanceof MetDroidActivity) { //just to check
                                        try {
                                            ResolvableApiException rae = null;
                                            try {
                                                rae = (ResolvableApiException) e;
                                            } catch (ClassCastException cce) {
                                            }
                                            if (rae != null)
                                                rae.startResolutionForResult((MetDroidActivity) mycontext, MetDroidActivity.LOCATION_SETTING_RESOLUTION_REQUEST);
                                        } catch (IntentSender.SendIntentException sendex) {
                                            // Ignore the error.
                                        }
                                    }
                                    break;
                            }
                        }
                    });
        }
    }


    /**
     * Static so the same PendingIntent survives across calls; request code 0 and
     * FLAG_UPDATE_CURRENT identify it.
     */
    public static PendingIntent mLocationPendingIntent = null;



    public static MetApplication getInstance(){
        return sInstance;
    }


}
