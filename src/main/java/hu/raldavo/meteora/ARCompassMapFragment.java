package hu.raldavo.meteora;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Small north-up map in the AR view's corner, fitted to the area the renderer builds cubes in
 * (arguments bounds_sw_lat, bounds_sw_lon, bounds_ne_lat, bounds_ne_lon). The renderer's bitmap of
 * the strongest echo per cell, kept as Base64 PNG in the pref ARActivity.AR_base64_image_key (none
 * in fiducial mode), lies over that area as a ground overlay. maploaded turns true when the map
 * has drawn.
 */
public class ARCompassMapFragment extends MapFragment implements OnMapReadyCallback {

    public boolean maploaded = false;

    private GoogleMap mMap = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setCompassEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setScrollGesturesEnabled(false);
        mMap.getUiSettings().setRotateGesturesEnabled(false);
        mMap.getUiSettings().setTiltGesturesEnabled(false);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);

        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        final double sw_lat = args.getDouble("bounds_sw_lat");
        final double sw_lon = args.getDouble("bounds_sw_lon");
        final double ne_lat = args.getDouble("bounds_ne_lat");
        final double ne_lon = args.getDouble("bounds_ne_lon");

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        String encoded = sharedPref.getString(ARActivity.AR_base64_image_key, null);
        if (encoded != null) {
            byte[] png = Base64.decode(encoded, Base64.DEFAULT);
            Bitmap bmp = BitmapFactory.decodeByteArray(png, 0, png.length);
            if (bmp != null) {
                new MeteoraGroundOverlay(sw_lat, sw_lon, ne_lat, ne_lon, 1).addOverlayToMap(mMap, BitmapDescriptorFactory.fromBitmap(bmp));
            }
        }

        // newLatLngBounds needs the map's size, which is known once the map has loaded
        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
                        new LatLngBounds(new LatLng(sw_lat, sw_lon), new LatLng(ne_lat, ne_lon)), 0));
                maploaded = true;
            }
        });
    }
}
