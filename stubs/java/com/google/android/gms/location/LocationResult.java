// Stand-in for the Google Play services fused location API: the fixes carried by an intent that
// the fused client's PendingIntent delivers. Here that intent comes from Android's LocationManager,
// which puts the fix under LocationManager.KEY_LOCATION_CHANGED (or several under KEY_LOCATIONS).
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LocationResult {
    private final List<Location> locations;

    private LocationResult(List<Location> locations) {
        this.locations = Collections.unmodifiableList(locations);
    }

    public static boolean hasResult(Intent intent) {
        if (intent == null)
            return false;
        return intent.hasExtra(LocationManager.KEY_LOCATIONS) || intent.hasExtra(LocationManager.KEY_LOCATION_CHANGED);
    }

    /** Returns null when the intent carries no fix. */
    public static LocationResult extractResult(Intent intent) {
        if (!hasResult(intent))
            return null;
        List<Location> list = new ArrayList<Location>();
        Parcelable[] many = intent.getParcelableArrayExtra(LocationManager.KEY_LOCATIONS);
        if (many != null) {
            for (Parcelable p : many)
                if (p instanceof Location)
                    list.add((Location) p);
        }
        if (list.isEmpty()) {
            Parcelable one = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
            if (one instanceof Location)
                list.add((Location) one);
        }
        if (list.isEmpty())
            return null;
        return new LocationResult(list);
    }

    /** The newest fix: the last one in the list. */
    public Location getLastLocation() {
        return locations.get(locations.size() - 1);
    }
}
