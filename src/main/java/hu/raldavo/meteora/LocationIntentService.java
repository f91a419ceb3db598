/*
 * Handles location results delivered by intent. It logs the extras, takes the last location from
 * the LocationResult, saves it with a timestamp to default shared preferences and starts a data
 * download. An intent without a location result changes nothing.
 */
package hu.raldavo.meteora;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.location.LocationResult;

public class LocationIntentService extends IntentService {

  public LocationIntentService() {
    super("LocationIntentService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    Location location = null;

    if (intent != null) {
      final Bundle bundle = intent.getExtras();
      if (bundle != null) {

          // Logging only; the catch covers extras with a null value, where toString would throw,
          // so one bad extra does not stop the loop.
          for (String key : bundle.keySet()) {
            try {
              Log.d("LocationIntentService", "bundle object: "+key+" = " + bundle.get(key).toString());
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }

      LocationResult result = LocationResult.extractResult(intent);
      if (result != null) {
        location = result.getLastLocation();
      }

    }
    if (location != null) {
      double locLat = location.getLatitude();
      double locLon = location.getLongitude();
      double locAlt = location.getAltitude();
      SharedPreferences sharedprefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
      SharedPreferences.Editor editor = sharedprefs.edit();
      // Coordinates are narrowed to float, and commit() writes synchronously, so they are stored
      // before the download call below.
      editor.putFloat("meteora_lat", (float) locLat);
      editor.putFloat("meteora_lon", (float) locLon);
      editor.putFloat("meteora_alt", (float) locAlt);
      editor.putLong("meteora_latlontime", System.currentTimeMillis());
      editor.commit();
      Downloader.downloadDataWithSavedLatlon(getApplicationContext());
    }
  }

}
