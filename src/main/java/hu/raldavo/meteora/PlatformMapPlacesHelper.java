/*
 * Drives the main map's weather layers and the place-picking dialog through the activity passed in
 * at construction. For wind, showWindMarkers lays a screen-based grid of points over the visible
 * region. showWindLines uses the same grid but builds line segments instead. updateWindMarkers
 * then picks an arrow icon for each point from the last wind overlay, and updateWindMarkerPos
 * slides each arrow by shifting its anchor according to the time slider. For lightning,
 * showLightningMarkers clears old markers, prepares the last lightning provider's data for the
 * rounded zoom level and adds a marker for each point inside the view. The marker lists start null
 * and are created by removeAllWindMarkers and removeAllLightningMarkers, so those must run before
 * markers are added, while fontosAddMap is set asynchronously by fontosAddHMapHandler and then
 * used by autoCompleteHandler.
 */
package hu.raldavo.meteora;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class PlatformMapPlacesHelper {

    private static final String TAG = "PlatformMapPlacesHelper";

    private MetDroidActivity mda = null;

    List<MetDroidActivity.MarkerData> markerDataList = new ArrayList<MetDroidActivity.MarkerData>();
    List<Marker> markerList = new ArrayList<Marker>();
    Marker lastupdate_marker = null;

    /**
     * Null until removeAllWindMarkers first runs; each marker's tag is the time-to-offset map that
     * updateWindMarkerPosForMarker reads back.
     */
    ArrayList<Marker> windMarkers = null;

    // for dialog-map
    public GoogleMap fontosAddMap = null;


    /**
     * Refilled on each showWindLines call with one two-point black segment per grid point that
     * passes the value and direction checks.
     */
    ArrayList<PolylineOptions> windlineSegmentOptions = new ArrayList<PolylineOptions>();
    ArrayList<PolylineOptions> windlineOptiona = new ArrayList<PolylineOptions>();

    /**
     * Null until removeAllLightningMarkers first runs; each marker's tag is the
     * LightningMarkerData it was built from.
     */
    ArrayList<Marker> lightningMarkers = null;

    static int ENDS_ON_START_POINT = 0;
    static int ENDS_ON_MIDDLE_OR_END_POINT = 1;

    /**
     * Every other method reaches the map fragment, overlays, resources and preferences through
     * this activity, so it has to be non-null.
     */
    public PlatformMapPlacesHelper(MetDroidActivity mda) {
        this.mda = mda;
    }

    /**
     * The isInitialized guard makes repeated calls harmless; Places has to be initialized before
     * the intent from addFontosAutocompleteIntent is launched.
     */
    public void initialize() {
        if (!Places.isInitialized()) {
            Places.initialize(mda.getApplicationContext(), "YOUR_PLACES_API_KEY");
        }
    }

    /**
     * Builds an overlay-mode autocomplete intent limited to Hungary and to the rectangle spanned
     * by LocalTileProvider's corner constants; only coordinates and name are requested, which is
     * all autoCompleteHandler reads.
     */
    public final Intent addFontosAutocompleteIntent() {
        // return only name and lat+lng
        List<Place.Field> fields = Arrays.asList(Place.Field.LAT_LNG, Place.Field.NAME);

        Autocomplete.IntentBuilder autocompleteintentbuilder = new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, fields);
        autocompleteintentbuilder.setCountry("HU");
        // RectangularBounds takes the south-west corner first, here the se latitude with the nw
        // longitude, then the north-east corner from the nw latitude and se longitude;
        // menuHuHandler builds the same box.
        autocompleteintentbuilder.setLocationRestriction(RectangularBounds.newInstance(
                new LatLng(LocalTileProvider.se_lat_pc, LocalTileProvider.nw_lon_pc),
                new LatLng(LocalTileProvider.nw_lat_pc, LocalTileProvider.se_lon_pc)));


        return autocompleteintentbuilder.build(mda);
    }

    /**
     * Reads the chosen place from the result intent and acts only while the activity's fontos
     * dialog exists: the place name goes into the label, and the dialog map, if its async load has
     * already finished, is centred on the place at zoom 9.
     */
    public void autoCompleteHandler(int requestCode, Intent data, TextView locationTV, Button setposButton) {
        Place place = Autocomplete.getPlaceFromIntent(data);

        if (mda.fontos_alertDialog != null) {
            if (locationTV != null)
                locationTV.setText(place.getName());

            if (fontosAddMap != null) {
                fontosAddMap.moveCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(), 9));
            }
        }

    }

    /**
     * Zooms the main map to the same box used as the autocomplete restriction; nothing happens
     * while the map fragment is null, and the fragment has to be a MyMapFragment for the cast.
     */
    public void menuHuHandler() {

        if (mda.mFragment != null) {
            LatLngBounds bounds = new LatLngBounds(
                    new LatLng(LocalTileProvider.se_lat_pc, LocalTileProvider.nw_lon_pc),
                    new LatLng(LocalTileProvider.nw_lat_pc, LocalTileProvider.se_lon_pc));

            ((MyMapFragment) mda.mFragment).zoomToLatLngBounds(bounds);
        }

    }

    /**
     * Looks up the dialog's map fragment by R.id.mapFragment and removes it from the activity's
     * fragment manager in a committed transaction.
     */
    public void fontosDialogDismissed() {

        SupportMapFragment supportMapFragment = (SupportMapFragment) mda.getSupportFragmentManager()
                .findFragmentById(R.id.mapFragment);

        mda.getSupportFragmentManager().beginTransaction().remove(supportMapFragment).commit();
    }

    /**
     * The map arrives later in onMapReady; only then is fontosAddMap set, its map toolbar hidden
     * and the camera moved to the last stored position at zoom 9.
     */
    public void fontosAddHMapHandler() {

        SupportMapFragment supportMapFragment = (SupportMapFragment) mda.getSupportFragmentManager()
                .findFragmentById(R.id.mapFragment);
        supportMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {

                fontosAddMap = googleMap;

                fontosAddMap.getUiSettings().setMapToolbarEnabled(false);

                // last known position
                SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(mda);
                // Both coordinates default to 0 when nothing has been stored, which puts the
                // camera at latitude 0, longitude 0.
                float meteora_lat = sharedpreferences.getFloat("meteora_lat", 0);
                float meteora_lon = sharedpreferences.getFloat("meteora_lon", 0);

                fontosAddMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(meteora_lat, meteora_lon), 9));
            }
        });
    }

    /**
     * Takes every non-null marker in the provider's list off the map; the list keeps its entries,
     * and a null list means nothing to do.
     */
    public void removeMeteszMarkers(LocalTileProvider lt) {

        if (lt.meteszmarker_arraylist==null)
            return;

        for(int i=0; i<lt.meteszmarker_arraylist.size();i++) {
            Marker mrk = lt.meteszmarker_arraylist.get(i);
            if(mrk!=null)
                mrk.remove();
        }
    }

    /**
     * Uses the same grid as showWindMarkers but, instead of markers, collects a black segment of
     * width 5 for each inner-row point, reaching half a row or column toward the direction read
     * from the provider at the given index; an index of -1 or less does nothing.
     */
    public void showWindLines(int index) {

        LatLng tileseLatLon = new LatLng(0, 0);
        LatLng tilenwLatLon = new LatLng(0, 0);
        LatLng centerLatLon = new LatLng(0, 0);
        LatLng tilesenwLatLon = new LatLng(0, 0);
        LatLng tilenwseLatLon = new LatLng(0, 0);

        // The cast requires mda.mFragment to be a non-null MyMapFragment; the map is fetched
        // before the index check.
        GoogleMap mMap = ((MyMapFragment) mda.mFragment).getMFMap();
        if (index > -1) {
            removeAllWindMarkers();
            windlineSegmentOptions.clear();

            Projection proj = mMap.getProjection();
            VisibleRegion visibleRegion = proj.getVisibleRegion();

            DisplayMetrics displayMetrics = mda.getResources().getDisplayMetrics();
            // getMetrics refills this DisplayMetrics object with the default display's metrics.
            mda.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            // math for marker distance
            double width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;

            // corners
            LatLng tlLatLon = visibleRegion.farRight;
            // The variable names do not match the VisibleRegion fields: trLatLon holds farLeft,
            // brLatLon nearLeft and blLatLon nearRight, so on an untilted north-up map the grid
            // runs from the left edge to the right edge and from the bottom upward.
            LatLng trLatLon = visibleRegion.farLeft;
            LatLng blLatLon = visibleRegion.nearRight;
            LatLng brLatLon = visibleRegion.nearLeft;

            // A point on the equator at the left edge's longitude; its screen y minus the
            // bottom-left y gives baseY, the pixel value from which rows are stepped upward.
            LatLng centerBottomLatLon = new LatLng(0, trLatLon.longitude);
            Point trPoint = proj.toScreenLocation(trLatLon);
            Point tlPoint = proj.toScreenLocation(tlLatLon);
            Point brPoint = proj.toScreenLocation(brLatLon);
            Point blPoint = proj.toScreenLocation(blLatLon);
            Point centerBottomPoint = proj.toScreenLocation(centerBottomLatLon);

            // screen-correction
            double screen320 = width / 320;
            // Screen width in dp divided by 320; for example 1080 px at density 3 gives 1080 / 320
            // / 3 = 1.125, and larger values produce more columns and rows.
            double screenwcorrection = screen320 / displayMetrics.density;

            final int colCount = 10;

            // calculate marker distances
            final double deltaLon = (blLatLon.longitude - trLatLon.longitude) / colCount;
            // Dividing by the correction narrows the column step: a view 2.0 degrees wide gives
            // deltaLon 0.2 and, with correction 1.125, a step of about 0.178 degrees.
            final double deltaLonKorr = deltaLon / screenwcorrection;
            // Snaps the first column to the next multiple of the step past the left edge, so
            // columns stay on the same longitudes while panning; a left edge at 16.05 gives
            // floor(90.28 + 1) = 91 steps, about 16.18.
            double startLon = Math.floor(trLatLon.longitude / deltaLonKorr + 1) * deltaLonKorr;

            final double segHeight = brPoint.y - trPoint.y;
            final double segWidth = blPoint.x - brPoint.x;
            final double baseY = centerBottomPoint.y - brPoint.y;
            // Keeps rows about as far apart on screen as columns: with correction 1.125, a view
            // 1800 px tall and 1080 px wide gives (int) 18.75 = 18 rows, and deltaLat, despite its
            // name, is a pixel step of 1800 / 18 = 100.
            final int miLatCount = (int) (screenwcorrection * colCount * segHeight / segWidth);      // rows
            final double deltaLat = segHeight / (miLatCount);   // selected rows

            // latitudes of the rows
            ArrayList<Double> lats = new ArrayList<Double>();
            int j = 0, k = 0;
            // Steps upward from baseY and keeps only y values above the bottom edge, converting
            // each at the left edge's x back to a latitude; on a north-up map lats therefore runs
            // from south to north and ends with miLatCount entries.
            while (j < miLatCount) {

                int mypy = (int) (baseY - deltaLat * k);
                k++;
                if (mypy < brPoint.y) {
                    j++;
                    Point w = new Point(0, 0);
                    w.x = brPoint.x;
                    w.y = mypy;
                    LatLng ll = proj.fromScreenLocation(w);

                    double latKoord = ll.latitude;
                    lats.add(latKoord);
                }
            }

            // Direction and strength come from the first provider of the composite at this index,
            // not from the overlay list that updateWindMarkers searches.
            LocalTileProvider lt = mda.compositelocalTileProviders.get(index).get(0);

            // The extra step in the bound lets the last column fall up to one step past the right
            // edge.
            while (startLon < blLatLon.longitude + deltaLonKorr) {

                // The first and last rows are skipped because each segment end reads the
                // neighbouring rows at lac - 1 and lac + 1.
                for (int lac = 0 + 1; lac < miLatCount - 1; lac++) {  // rows, without the first and last
                    final double myLatbase = lats.get(lac);
                    final LatLng markerLatLon = new LatLng(myLatbase, startLon);

                    int myValue = lt.getDataValue(markerLatLon);
                    int myDirValue = lt.getColorCodedDirValue(markerLatLon);

                    // Points without a direction, or with a value below 14, get no segment; 14 is
                    // the same cut-off updateWindMarkers uses to hide arrows.
                    if (myDirValue == LocalTileProvider.DATA_VALUE_NONE)
                        continue;

                    if (myValue < 14)
                        continue;

                    // line ends halfway to the neighbouring row / column
                    double southLat = myLatbase - (myLatbase - lats.get(lac - 1)) / 2;
                    double northLat = myLatbase + (lats.get(lac + 1) - myLatbase) / 2;
                    double horizontalDiff = deltaLonKorr / 2;

                    if (myDirValue == MetDroidActivity.IC_NYIL_N) {
                        LatLng ncorner = new LatLng(northLat, startLon);
                        PolylineOptions pllinebase = new PolylineOptions().add(markerLatLon, ncorner).width(5).color(Color.BLACK);
                        windlineSegmentOptions.add(pllinebase);
                    } else if (myDirValue == MetDroidActivity.IC_NYIL_NE) {

                        LatLng ncorner = new LatLng(northLat, startLon + horizontalDiff);
                        PolylineOptions pllinebase = new PolylineOptions().add(markerLatLon, ncorner).width(5).color(Color.BLACK);
                        windlineSegmentOptions.add(pllinebase);
                    } else if (myDirValue == MetDroidActivity.IC_NYIL_E) {

                        LatLng ncorner = new LatLng(myLatbase, startLon + horizontalDiff);
                        PolylineOptions pllinebase = new PolylineOptions().add(markerLatLon, ncorner).width(5).color(Color.BLACK);
                        windlineSegmentOptions.add(pllinebase);
                    } else if (myDirValue == MetDroidActivity.IC_NYIL_SE) {
                        LatLng ncorner = new LatLng(southLat, startLon + horizontalDiff);
                        PolylineOptions pllinebase = new PolylineOptions().add(markerLatLon, ncorner).width(5).color(Color.BLACK);
                        windlineSegmentOptions.add(pllinebase);
                    } else if (myDirValue == MetDroidActivity.IC_NYIL_S) {
                        LatLng ncorner = new LatLng(southLat, startLon);
                        PolylineOptions pllinebase = new PolylineOptions().add(markerLatLon, ncorner).width(5).color(Color.BLACK);
                        windlineSegmentOptions.add(pllinebase);
                    } else if (myDirValue == MetDroidActivity.IC_NYIL_SW) {
                        LatLng ncorner = new LatLng(southLat, startLon - horizontalDiff);
                        PolylineOptions pllinebase = new PolylineOptions().add(markerLatLon, ncorner).width(5).color(Color.BLACK);
                        windlineSegmentOptions.add(pllinebase);
                    } else if (myDirValue == MetDroidActivity.IC_NYIL_W) {
                        LatLng ncorner = new LatLng(myLatbase, startLon - horizontalDiff);
                        PolylineOptions pllinebase = new PolylineOptions().add(markerLatLon, ncorner).width(5).color(Color.BLACK);
                        windlineSegmentOptions.add(pllinebase);
                    } else if (myDirValue == MetDroidActivity.IC_NYIL_NW) {

                        LatLng ncorner = new LatLng(northLat, startLon - horizontalDiff);
                        PolylineOptions pllinebase = new PolylineOptions().add(markerLatLon, ncorner).width(5).color(Color.BLACK);
                        windlineSegmentOptions.add(pllinebase);
                    } else {
                        // Any other direction code gives a zero-length segment at the point
                        // itself.
                        LatLng ncorner = new LatLng(myLatbase, startLon);
                        PolylineOptions pllinebase = new PolylineOptions().add(markerLatLon, ncorner).width(5).color(Color.BLACK);
                        windlineSegmentOptions.add(pllinebase);
                    }
                }

                startLon += deltaLonKorr;
            }


            for (int i = 0; i < windlineSegmentOptions.size(); i++) {
            }

            updateWindMarkers();
            updateWindMarkerPos();
        }

    }

    public int testIfOnLine(PolylineOptions pllineopts) {
        int retval = ENDS_ON_MIDDLE_OR_END_POINT;   // 1

        for (int i = 0; i < windlineSegmentOptions.size(); i++) {
        }

        return retval;
    }

    /**
     * Lays out the grid described in showWindLines using every row, and at each point adds a
     * hidden, flat, centred marker tagged with the activity's time-to-offset map for that spot;
     * the two update calls then choose icons and anchors. An index of -1 or less does nothing.
     */
    public void showWindMarkers(int index) {
        LatLng tilenwLatLon = new LatLng(0, 0);
        LatLng centerLatLon = new LatLng(0, 0);

        GoogleMap mMap = ((MyMapFragment) mda.mFragment).getMFMap();
        if (index > -1) {
            // Creates windMarkers on first use, which the adds below rely on.
            removeAllWindMarkers();

            Projection proj = mMap.getProjection();
            VisibleRegion visibleRegion = proj.getVisibleRegion();

            DisplayMetrics displayMetrics = mda.getResources().getDisplayMetrics();
            mda.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            // math for marker distance
            double width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;

            // corners
            LatLng tlLatLon = visibleRegion.farRight;
            LatLng trLatLon = visibleRegion.farLeft;
            LatLng blLatLon = visibleRegion.nearRight;
            LatLng brLatLon = visibleRegion.nearLeft;

            LatLng centerBottomLatLon = new LatLng(0, trLatLon.longitude);
            Point trPoint = proj.toScreenLocation(trLatLon);
            Point tlPoint = proj.toScreenLocation(tlLatLon);
            Point brPoint = proj.toScreenLocation(brLatLon);
            Point blPoint = proj.toScreenLocation(blLatLon);
            Point centerBottomPoint = proj.toScreenLocation(centerBottomLatLon);

            // screen-correction
            double screen320 = width / 320;
            double screenwcorrection = screen320 / displayMetrics.density;

            final int colCount = 10;

            // calculate marker distances
            final double deltaLon = (blLatLon.longitude - trLatLon.longitude) / colCount;
            final double deltaLonKorr = deltaLon / screenwcorrection;
            double startLon = Math.floor(trLatLon.longitude / deltaLonKorr + 1) * deltaLonKorr;

            final double segHeight = brPoint.y - trPoint.y;
            final double segWidth = blPoint.x - brPoint.x;
            final double baseY = centerBottomPoint.y - brPoint.y;
            final int miLatCount = (int) (screenwcorrection * colCount * segHeight / segWidth);      // rows
            final double deltaLat = segHeight / (miLatCount);   // selected rows

            // latitudes of the rows
            ArrayList<Double> lats = new ArrayList<Double>();
            int j = 0, k = 0;
            while (j < miLatCount) {

                int mypy = (int) (baseY - deltaLat * k);
                k++;
                if (mypy < brPoint.y) {
                    j++;
                    Point w = new Point(0, 0);
                    w.x = brPoint.x;
                    w.y = mypy;
                    LatLng ll = proj.fromScreenLocation(w);

                    double latKoord = ll.latitude;
                    lats.add(latKoord);
                }
            }

            while (startLon < blLatLon.longitude + deltaLonKorr) {

                for (int lac = 0; lac < miLatCount; lac++) {  // sor
                    double myLatbase = lats.get(lac);
                    LatLng markerLatLon = new LatLng(myLatbase, startLon);

                    // No icon and not visible yet, so nothing is drawn until updateWindMarkers
                    // assigns an icon.
                    MarkerOptions mrko = new MarkerOptions().position(markerLatLon).visible(false).draggable(false).snippet("").anchor(0.5F, 0.5F).flat(true).icon(null);

                    // event-es idok pozicioit beallitjuk
                    HashMap<Integer, WindMarkerPoint> atimeposmap = mda.getMarkerTimePosMap(index, markerLatLon.latitude, markerLatLon.longitude);

                    Marker m = mMap.addMarker(mrko);

                    // The tag must stay a HashMap<Integer, WindMarkerPoint>, because
                    // updateWindMarkerPosForMarker casts it back without a check.
                    m.setTag(atimeposmap);

                    windMarkers.add(m);
                }

                startLon += deltaLonKorr;
            }

            updateWindMarkers();
            updateWindMarkerPos();
        }
    }

    /**
     * Removes every wind marker from the map and empties the list, creating the list on the first
     * call.
     */
    void removeAllWindMarkers() {
        if (windMarkers == null)
            windMarkers = new ArrayList<Marker>();

        for (Marker wm : windMarkers)
            wm.remove();
        windMarkers.clear();
    }

    /**
     * Takes the last overlay in meteoraGroundOverlays whose provider is the wind layer, then hides
     * each marker or gives it an arrow icon from ic_nyil_array, where the direction code is used
     * directly as the first index and the size as the second.
     */
    void updateWindMarkers() {
        if (mda.meteoraGroundOverlays == null)
            return;

        // the last wind overlay is used
        LocalTileProvider lt = null;
        for (int i = 0; i < mda.meteoraGroundOverlays.size(); i++) {
            MeteoraGroundOverlay mgo = mda.meteoraGroundOverlays.get(i);
            if (mgo == null)
                continue;

            LocalTileProvider providerIt = mgo.provider;

            if (providerIt == null)
                continue;

            final int overlay_id = providerIt.overlay_id;

            if (overlay_id != MetDroidActivity.overlay_num_wind)
                continue;

            lt = providerIt;
        }

        if (lt == null)
            return;


        int myValue;
        int myDirValue;
        if (windMarkers == null)
            return;

        for (Marker wm : windMarkers) {
            LatLng ll = wm.getPosition();
            myValue = lt.getDataValue(ll);
            myDirValue = lt.getColorCodedDirValue(ll);

            if ((myDirValue == LocalTileProvider.DATA_VALUE_NONE) || (myValue < 14)) {
                wm.setVisible(false);
                continue;
            }


            // arrow size index by wind strength
            int mysize = -1;

            // Stronger wind gives a lower size index: 20 maps to 9, 45 to 6, 80 to 2, and anything
            // from 100 up maps to 0.
            if (myValue >= 14 && myValue < 25)
                mysize = 9;
            else if (myValue >= 25 && myValue < 32)
                mysize = 8;
            else if (myValue >= 32 && myValue < 40)
                mysize = 7;
            else if (myValue >= 40 && myValue < 50)
                mysize = 6;
            else if (myValue >= 50 && myValue < 57)
                mysize = 5;
            else if (myValue >= 57 && myValue < 64)
                mysize = 4;
            else if (myValue >= 64 && myValue < 75)
                mysize = 3;
            else if (myValue >= 75 && myValue < 90)
                mysize = 2;
            else if (myValue >= 90 && myValue < 100)
                mysize = 1;
            else if (myValue >= 100)
                mysize = 0;

            if (mysize > -1) {
                wm.setIcon(BitmapDescriptorFactory.fromResource(mda.ic_nyil_array[myDirValue][mysize]));
                wm.setVisible(true);
            } else {
                wm.setVisible(false);
            }
        }
    }

    void updateWindMarkerPos() {
        if (windMarkers == null)
            return;

        for (Marker wm : windMarkers) {
            updateWindMarkerPosForMarker(wm);
        }
    }

    /**
     * The slider's percent picks a time between from_unixtime and to_unixtime, e.g. from 1000 to
     * 4600 at 25 gives 1900. The loop finds the largest key at or below that time and the smallest
     * at or above it, and the anchor is set by linear interpolation between their points, so the
     * arrow slides within its marker while the marker stays put. With keys 1800 and 2400 the ratio
     * is 100 / 600, about 0.17, so an x going from 0.2 to 0.8 becomes 0.3.
     */
    void updateWindMarkerPosForMarker(Marker wm) {

        double diffsec = mda.to_unixtime - mda.from_unixtime;
        SeekBarWithThumb sliderView = mda.findViewById(R.id.markedSlider);

        double nowPercentSec = mda.from_unixtime + diffsec * sliderView.getProgress() / 100.0;

        HashMap<Integer, WindMarkerPoint> windPosMap = (HashMap<Integer, WindMarkerPoint>) wm.getTag();
        if (windPosMap == null)
            return;


        // mySecMin starts at 0, so only non-negative keys can become the lower bound.
        int mySecMax = Integer.MAX_VALUE;
        int mySecMin = 0;
        WindMarkerPoint myLastpoint = null;
        WindMarkerPoint mySamplePoint = null;

        int mynextSec = -1;
        int mymaxSec = -1;

        for (int secval : windPosMap.keySet()) {

            int intsec = secval;

            if ((intsec <= nowPercentSec) && (intsec >= mySecMin)) {
                mySecMin = intsec;
                mymaxSec = mySecMin;
            }

            if ((intsec >= nowPercentSec) && (intsec <= mySecMax)) {
                mySecMax = intsec;
                mynextSec = mySecMax;
            }
        }
        // If the time lies before the first key or after the last, the anchor is left as it was.
        if (mymaxSec == -1 || mynextSec == -1) {
            return; // nem tudjuk meg hova rakjuk
        } else {
            mySamplePoint = windPosMap.get(mynextSec);

            myLastpoint = windPosMap.get(mymaxSec);
        }


        double ratio;
        // When the time equals a key, both bounds are that key and the ratio is 0, giving that
        // point exactly.
        if (mySecMax != mySecMin)
            ratio = (nowPercentSec - mySecMin) / (mySecMax - mySecMin);
        else
            ratio = 0.0;

        double currentPointX = myLastpoint.x + (mySamplePoint.x - myLastpoint.x) * ratio;
        double currentPointY = myLastpoint.y + ratio * (mySamplePoint.y - myLastpoint.y);

        wm.setAnchor((float) currentPointX, (float) currentPointY);
    }

    // Villanyok:

    public void showLightningMarkers() {

        // Old markers are cleared before any early return, so a missing or unready lightning layer
        // leaves no lightning markers on the map.
        removeAllLightningMarkers();

        if (mda.meteoraGroundOverlays == null)
            return;

        // the last lightning overlay is used
        LocalTileProvider lt = null;
        // The last overlay whose provider is the lightning layer wins.
        for (int i = 0; i < mda.meteoraGroundOverlays.size(); i++) {
            MeteoraGroundOverlay mgo = mda.meteoraGroundOverlays.get(i);
            if (mgo == null)
                continue;

            LocalTileProvider providerIt = mgo.provider;

            if (providerIt == null)
                continue;

            final int overlay_id = providerIt.overlay_id;

            if (overlay_id != MetDroidActivity.overlay_num_lightning)
                continue;

            lt = providerIt;
        }


        if (lt == null)
            return;

        if (!lt.dataready)
            return;

        GoogleMap mMap = ((MyMapFragment) mda.mFragment).getMFMap();

        CameraPosition cameraPosition = mMap.getCameraPosition();
        Float zoomLevelFloat = cameraPosition.zoom;
        // Clustered data is keyed by whole zoom level, e.g. zoom 7.6 rounds to 8.
        Integer zoomLevelInt = Math.round(zoomLevelFloat);

        // Both types are prepared for this zoom before their clustered lists are read below.
        lt.prepareLightningData(zoomLevelInt, LocalTileProvider.LIGHTNING_TYPE_CC);
        lt.prepareLightningData(zoomLevelInt, LocalTileProvider.LIGHTNING_TYPE_CG);

        // 4 corners of view
        Projection proj = mMap.getProjection();
        VisibleRegion visibleRegion = proj.getVisibleRegion();

        LatLng tlLatLon = visibleRegion.farRight;
        LatLng trLatLon = visibleRegion.farLeft;
        LatLng blLatLon = visibleRegion.nearRight;
        LatLng brLatLon = visibleRegion.nearLeft;


        ArrayList<LightningMarkerData> lmd_arr;
        // May be null when there is no entry for this zoom; createLightningMarkers then adds
        // nothing.
        lmd_arr = lt.CCLightningZoomClusteredDataMap.get(zoomLevelInt);

        int vilmtype = LocalTileProvider.LIGHTNING_TYPE_CC;
        createLightningMarkers(lmd_arr, vilmtype, tlLatLon, trLatLon, blLatLon, brLatLon, mMap);

        // CG
        lmd_arr = lt.CGLightningZoomClusteredDataMap.get(zoomLevelInt);

        vilmtype = LocalTileProvider.LIGHTNING_TYPE_CG;
        createLightningMarkers(lmd_arr, vilmtype, tlLatLon, trLatLon, blLatLon, brLatLon, mMap);
    }

    /**
     * Keeps only points strictly inside the box bounded by nearLeft's latitude and longitude,
     * farLeft's latitude and nearRight's longitude. It then picks a drawable by name: values above
     * 1 are red and others yellow, with a _cc suffix for CC, so a CC point of value 3 uses
     * lightning_red_cc.
     */
    void createLightningMarkers(ArrayList<LightningMarkerData> lmd_arr, int vilmtype, LatLng tlLatLon, LatLng trLatLon, LatLng blLatLon, LatLng brLatLon, GoogleMap mMap) {
        if (lmd_arr == null)
            return;

        for (int i = 0; i < lmd_arr.size(); i++) {
            LightningMarkerData lmd = lmd_arr.get(i);
            if (!(
                    (
                            lmd.lat > brLatLon.latitude &&
                                    lmd.lat < trLatLon.latitude &&
                                    lmd.lon > brLatLon.longitude &&
                                    lmd.lon < blLatLon.longitude
                    )
            ))
                continue;

            String drawableName = lmd.value > 1 ? "lightning_red" : "lightning_yellow";
            if (vilmtype == LocalTileProvider.LIGHTNING_TYPE_CC)
                drawableName += "_cc";

            // The id is resolved at runtime from the name, so the drawables must exist under
            // exactly these names.
            final int id = mda.getResources().getIdentifier(drawableName, "drawable", mda.getPackageName());

            Marker lmrkm = mMap.addMarker(new MarkerOptions().position(new LatLng(lmd.lat, lmd.lon)).visible(true).draggable(false).snippet("").anchor(0.5F, 0.5F).flat(true).icon(BitmapDescriptorFactory.fromResource(id)));
            lmrkm.setTag(lmd);
            lightningMarkers.add(lmrkm);
        }
    }

    /**
     * Clears the activity's last clicked lightning data together with the markers, then removes
     * each marker from the map and empties the list, creating the list on the first call.
     */
    void removeAllLightningMarkers() {

        mda.last_clicked_villam_marker_data = null;

        if (lightningMarkers == null)
            lightningMarkers = new ArrayList<Marker>();

        for (Marker lm : lightningMarkers)
            lm.remove();

        lightningMarkers.clear();
    }

}
