// Stand-in for the Google Maps API: a camera change made by CameraUpdateFactory; the new camera
// position is worked out from the map's current camera and size when the change is applied.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Target {
        CameraPosition from(GoogleMap map);
    }

    final Target target;

    CameraUpdate(Target target) {
        this.target = target;
    }
}
