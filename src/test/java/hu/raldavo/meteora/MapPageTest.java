/*
 * Drives the real map page in Robolectric against an in-process weather server, test by test, from
 * start() (consent and permissions granted) to each feature's visible result. The app's downloads
 * run on AsyncTask threads while the tests run on the main looper. waitFor therefore advances the
 * looper's clock in 20 ms slices and sleeps as long, so those threads can post their results,
 * until a given condition holds. After each test, quiet() waits until the AsyncTask pool has been
 * empty for three rounds in a row, so that no late result reaches the next test. Layers are told
 * apart by their number in compositeids. That number also indexes compositelocalTileProviders and
 * meteoraGroundOverlays.
 */
package hu.raldavo.meteora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import hu.raldavo.meteora.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The map page (MetDroidActivity's first page), job by job, from the app's start through the map
 * stand-in and the weather-server stand-in: the local forecast, the weather layers, the time
 * slider, taps on the map, compass mode, and the help pages and forecast links.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h820dp-xhdpi")
public class MapPageTest {
    /**
     * Each row pairs a layer number with the button that toggles it. shown() requires every one of
     * these buttons to be enabled, and the toggle test clicks them in this order.
     */
    static final int[][] LAYER_BUTTONS = {
            {MetDroidActivity.overlay_num_alert, R.id.ujmap_overlay_button_alert},
            {MetDroidActivity.overlay_num_temp, R.id.ujmap_overlay_button_temp},
            {MetDroidActivity.overlay_num_preci, R.id.ujmap_overlay_button_preci},
            {MetDroidActivity.overlay_num_wind, R.id.ujmap_overlay_button_wind},
            {MetDroidActivity.overlay_num_cloud, R.id.ujmap_overlay_button_cloud},
            {MetDroidActivity.overlay_num_uv, R.id.ujmap_overlay_button_uv},
            {MetDroidActivity.overlay_num_vis, R.id.ujmap_overlay_button_fog},
            {MetDroidActivity.overlay_num_lake, R.id.ujmap_overlay_button_lake},
            {MetDroidActivity.overlay_num_metesz, R.id.ujmap_overlay_button_metesz},
            {MetDroidActivity.overlay_num_lightning, R.id.ujmap_overlay_button_lightning}};

    Application app;

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the class. All the tests in this class share this server.
        StubServer.start(0);
    }

    @Before
    public void init() {
        app = RuntimeEnvironment.getApplication();
        // A synchronous executor makes work that the app enqueues run at once on the calling
        // thread, so no test has to wait for it.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    /**
     * Lets the downloads a test started finish inside it, so that no late result of one test's
     * background task reaches the main looper of the next.
     */
    @After
    public void quiet() throws InterruptedException {
        // Assumes that AsyncTask's shared pool is a ThreadPoolExecutor, so its active count and
        // queue can be read.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Gives up silently after 60 s, so a stuck task does not fail the test that has already
        // passed.
        long end = System.currentTimeMillis() + 60000;
        int idleRounds = 0;
        while (idleRounds < 3 && System.currentTimeMillis() < end) {
            boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
            // A busy round resets the count. Three quiet rounds in a row are needed, because a
            // finished task may post to the main looper, which can then start another task.
            idleRounds = idle ? idleRounds + 1 : 0;
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** The app started by a user who gave consent and location access earlier. */
    MetDroidActivity start() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        prefs().edit().putBoolean("meteora_gdpr", true).commit();
        // setup() runs create, start and resume. The consent flag must already be saved, so no
        // consent dialog blocks the page.
        return Robolectric.buildActivity(MetDroidActivity.class).setup().get();
    }

    /** The user's earlier manual choice of layers, as the app stores it. */
    void chosenLayers(String key) {
        // The key lists layer numbers, each followed by an underscore ("2_3_8_"). Auto mode is
        // switched off so that the app uses this key.
        prefs().edit().putBoolean("meteora_compositeoverlay_auto", false)
                .putString("meteora_compositeoverlay_key", key).commit();
    }

    /** Lets the app run (main looper and its clock in step with the background threads) until c holds. */
    static void waitFor(String what, BooleanSupplier c) throws InterruptedException {
        // Fails the test after 90 s of real time.
        long end = System.currentTimeMillis() + 90000;
        while (!c.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Moves the main looper's clock forward 20 ms at a time, so timers the app posts also
            // fire while it waits.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    static int index(MetDroidActivity a, int layer) {
        // compositeids holds layer numbers as strings, so the number is converted first. The
        // result is -1 when the list is null or lacks the layer.
        return a.compositeids == null ? -1 : a.compositeids.indexOf(String.valueOf(layer));
    }

    /** The layers shown are exactly these, all their frames are in, and every button is usable again. */
    static boolean shown(MetDroidActivity a, int... layers) {
        // Exact match: the size must equal the number of requested layers, and each of those
        // layers must be present.
        if (a.compositeids == null || a.compositeids.size() != layers.length)
            return false;
        for (int layer : layers) {
            int i = index(a, layer);
            if (i < 0)
                return false;
            // A layer counts as shown only when every one of its frames has dataready set.
            for (LocalTileProvider p : a.compositelocalTileProviders.get(i))
                if (!p.dataready)
                    return false;
        }
        for (int[] b : LAYER_BUTTONS)
            if (!a.findViewById(b[1]).isEnabled())
                return false;
        return true;
    }

    static MeteoraGroundOverlay layer(MetDroidActivity a, int layer) {
        // The overlay list shares its indices with compositeids. For an absent layer the index is
        // -1, and get(-1) throws.
        return a.meteoraGroundOverlays.get(index(a, layer));
    }

    static GoogleMap map(MetDroidActivity a) {
        return ((MyMapFragment) a.mFragment).getMFMap();
    }

    static String text(MetDroidActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A tap of a finger at (x, y) of the view. */
    static void tap(View v, float x, float y) {
        // Down and up 50 ms apart at one point, then the looper runs, so that click handlers
        // posted by the tap have run before the caller checks.
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        ShadowLooper.idleMainLooper();
    }

    /** A finger drawn across the view by (dx, dy). */
    static void drag(View v, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        List<MotionEvent> events = new ArrayList<>();
        events.add(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves spaced evenly in place and time; dx = -200 gives x offsets -20, -40, up to
        // -200.
        for (int i = 1; i <= 10; i++)
            events.add(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        events.add(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        for (MotionEvent e : events) {
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    static void tapOnMap(MetDroidActivity a, LatLng where) {
        // The map's projection turns the coordinate into a pixel of the map view. That point is
        // then tapped.
        Point p = map(a).getProjection().toScreenLocation(where);
        tap(a.mFragment.getView(), p.x, p.y);
    }

    /** A tap on the info window shown over the map. */
    static void tapInfoWindow(MetDroidActivity a) {
        ViewGroup mapView = (ViewGroup) a.mFragment.getView();
        // Gives the window time to be added before it is looked up.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        // Takes the map view's last child to be the info window shown over it.
        View window = mapView.getChildAt(mapView.getChildCount() - 1);
        tap(mapView, window.getLeft() + window.getWidth() / 2f, window.getTop() + window.getHeight() / 2f);
    }

    static Intent startedActivity(MetDroidActivity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    // ------------------------------------------------------------------ 1. local forecast

    @Test
    public void localForecastOfTheMapCentreAfterConsent() throws Exception {
        // Built without start(), so consent is not saved and the consent dialog is shown; its yes
        // button is clicked below.
        MetDroidActivity a = Robolectric.buildActivity(MetDroidActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(R.id.igenButton) != null)
                d.findViewById(R.id.igenButton).performClick();
        waitFor("the current weather", () -> text(a, R.id.ujmap_temp_textview).matches("-?\\d+°"));
        // The header text can appear before the task is done, so the test also waits for the
        // download task to finish.
        waitFor("the download to finish", () -> a.runningdownload.getStatus() == AsyncTask.Status.FINISHED);

        // current weather
        assertTrue(text(a, R.id.windlabel).matches("\\d+ km/h"));
        assertTrue(text(a, R.id.winddirlabel).endsWith("-i szél"));
        assertNotNull(((ImageView) a.findViewById(R.id.ujmap_now_icon)).getDrawable());
        // the 4-day strip: tomorrow and the three days after it
        String[] dayLetters = {"H", "K", "SZ", "CS", "P", "SZ", "V"};
        // "Today" is taken in the Budapest time zone, and the strip's day letters are checked
        // against that date.
        LocalDate today = LocalDate.now(ZoneId.of("Europe/Budapest"));
        int[][] strip = {{R.id.napnameTextView_0, R.id.napfokTextView_max_0, R.id.napfokTextView_min_0},
                {R.id.napnameTextView_1, R.id.napfokTextView_max_1, R.id.napfokTextView_min_1},
                {R.id.napnameTextView_2, R.id.napfokTextView_max_2, R.id.napfokTextView_min_2},
                {R.id.napnameTextView_3, R.id.napfokTextView_max_3, R.id.napfokTextView_min_3}};
        for (int d = 0; d < 4; d++) {
            // getValue() runs from 1 for Monday to 7 for Sunday, hence the -1. Strip slot d shows
            // today + d + 1, so on a Wednesday slot 0 is Thursday, index 3.
            assertEquals(dayLetters[today.plusDays(d + 1).getDayOfWeek().getValue() - 1], text(a, strip[d][0]));
            int max = Integer.parseInt(text(a, strip[d][1]).replace("°", ""));
            int min = Integer.parseInt(text(a, strip[d][2]).replace("°", ""));
            assertTrue(min <= max);
        }
        // the temperature graph (pager page 0) and the climate numbers (pager page 1)
        assertNotNull(((ImageView) a.findViewById(R.id.widget_imageview_grafikon)).getDrawable());
        assertTrue(text(a, R.id.oclim_tmax_tv).matches("-?\\d+\\.\\d°"));
        assertTrue(text(a, R.id.oclim_tmin_tv).matches("-?\\d+\\.\\d°"));
        assertTrue(text(a, R.id.oclim_pmax_tv).matches("\\d+\\.\\d mm"));
        assertTrue(text(a, R.id.oclim_tmax_rmk_tv).matches("\\d{4}"));

        // moving the map: the header waits for the new centre's data, which comes once the camera settles
        LatLng before = map(a).getCameraPosition().target;
        // Moving the finger left and up pans the camera south-east, which the latitude and
        // longitude check below confirms.
        drag(a.mFragment.getView(), 400, 1000, -200, -300);
        // Right after the drag, the wind label already shows the loading text, before any new data
        // has arrived.
        assertEquals("Letöltés...", text(a, R.id.windlabel));
        LatLng centre = map(a).getCameraPosition().target;
        assertTrue(centre.latitude < before.latitude && centre.longitude > before.longitude);
        waitFor("the new centre's weather", () -> text(a, R.id.ujmap_temp_textview).matches("-?\\d+°")
                && a.runningdownload.getStatus() == AsyncTask.Status.FINISHED);
        // The forecast position is the new camera target itself.
        assertEquals(centre.latitude, a.lat_fcast, 1e-9);
        assertEquals(centre.longitude, a.lon_fcast, 1e-9);

        // the periodic refresh downloads the map centre's data again a minute later
        Object first = a.runningdownload;
        // 61 s on the looper's clock is past the minute of the periodic refresh. The new download
        // is told apart from `first` by object identity.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        waitFor("the refresh", () -> a.runningdownload != first && a.runningdownload.getStatus() == AsyncTask.Status.FINISHED);
        assertTrue(text(a, R.id.ujmap_temp_textview).matches("-?\\d+°"));
    }

    @Test
    public void meteogramReplacesTheStripWhenChosen() throws Exception {
        // With this preference set, the meteogram is shown and the 4-day strip, the pager and its
        // indicator are hidden.
        prefs().edit().putBoolean("meteora_use_meteogram", true).commit();
        MetDroidActivity a = start();
        waitFor("the current weather", () -> text(a, R.id.ujmap_temp_textview).matches("-?\\d+°"));

        assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_meteogram_scrollview).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.bottom_clone_include).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.pager).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.circle_indicator_layout).getVisibility());
        assertFalse(text(a, R.id.day_0_textView).isEmpty());
        assertNotNull(((ImageView) a.findViewById(R.id.pGraphImageView)).getDrawable());
    }

    @Test
    public void twoWarningIconsThatDoNotFitShareTheirRow() throws Exception {
        MetDroidActivity a = start();
        waitFor("the current weather", () -> text(a, R.id.ujmap_temp_textview).matches("-?\\d+°"));
        // The processor's parsed lists are changed in place, and showNowData redraws the warning
        // rows from them.
        LocalDataProcessor p = a.localDataProcessor;
        // tomorrow: a level 2 wind and a level 1 thunderstorm warning, nothing else
        AlertData w = p.currentWarningDataList.get(1);
        // Index 1 is tomorrow. Every other warning field is cleared, leaving only wind at level 2
        // and thunderstorm at level 1.
        w._r = w._i = w._b = 0;
        w._w = 2;
        w._t = 1;
        ExtremData e = p.currentExtremDataList.get(1);
        // Extremes and UV are cleared too, so exactly two icons fall into tomorrow's row; UV only
        // if the list reaches index 1.
        e._f = e._g = e._h = e._i = e._j = e._k = e._l = 0;
        if (p.currentUVDataList.size() > 1)
            p.currentUVDataList.get(1)._v = 0;
        ViewGroup row = a.findViewById(R.id.layout_warning_nap_1);
        int icon = a.getResources().getDimensionPixelSize(R.dimen.widget_4x2_feher_bottom_meret);
        // The row is forced to 1.5 icons wide, so two full icons cannot fit side by side.
        row.layout(row.getLeft(), row.getTop(), row.getLeft() + icon + icon / 2, row.getBottom());

        a.showNowData(p, p.lat, p.lon);

        assertEquals(2, row.getChildCount());
        assertEquals(0, row.getChildAt(0).getPaddingLeft());
        // The second icon gets a negative left padding of half an icon and overlaps the first; a
        // 60 px icon gives -30, within 1 px.
        assertEquals(-(icon / 2), row.getChildAt(1).getPaddingLeft(), 1);
    }

    // ------------------------------------------------------------------ 2. weather layers

    @Test
    public void eachLayerButtonTogglesItsLayer() throws Exception {
        // Starts with only the temperature layer, so each later click adds exactly one layer.
        chosenLayers("2_");
        MetDroidActivity a = start();
        waitFor("the saved layer", () -> shown(a, MetDroidActivity.overlay_num_temp));
        assertNotNull(layer(a, MetDroidActivity.overlay_num_temp).overlay);

        int[] on = {MetDroidActivity.overlay_num_temp};
        for (int[] b : LAYER_BUTTONS) {
            if (b[0] == MetDroidActivity.overlay_num_temp)
                continue;
            a.findViewById(b[1]).performClick();
            on = Arrays.copyOf(on, on.length + 1);
            on[on.length - 1] = b[0];
            // A final copy, because the lambda below cannot capture `on`, which is reassigned.
            final int[] now = on;
            waitFor("layer " + b[0], () -> shown(a, now));
            MeteoraGroundOverlay mgo = layer(a, b[0]);
            // A wind layer is checked by its visible arrow markers, a lake by its five polygons,
            // and the observer layer by at least five report markers. The lightning layer gets no
            // check here, and every other layer must have a ground overlay.
            if (b[0] == MetDroidActivity.overlay_num_wind) {
                int arrows = 0;
                for (Marker m : a.platformMapPlacesHelper.windMarkers)
                    arrows += m.isVisible() ? 1 : 0;
                assertTrue("wind arrows", arrows > 0);
            } else if (b[0] == MetDroidActivity.overlay_num_lake) {
                assertNotNull(mgo.polygon_balaton_w);
                assertNotNull(mgo.polygon_balaton_c);
                assertNotNull(mgo.polygon_balaton_e);
                assertNotNull(mgo.polygon_velence);
                assertNotNull(mgo.polygon_tisza);
            } else if (b[0] == MetDroidActivity.overlay_num_metesz) {
                List<Marker> reports = a.compositelocalTileProviders.get(index(a, b[0])).get(0).meteszmarker_arraylist;
                assertTrue(reports.size() >= 5);
                assertTrue(reports.get(0).getTag() instanceof MeteszDataClass);
            } else if (b[0] != MetDroidActivity.overlay_num_lightning) {
                assertNotNull("ground overlay of layer " + b[0], mgo.overlay);
            }
        }
        StringBuilder all = new StringBuilder();
        // Builds the key expected from the click order, each number followed by an underscore,
        // which is the format chosenLayers uses.
        for (int id : on)
            all.append(id).append('_');
        assertEquals(all.toString(), prefs().getString("meteora_compositeoverlay_key", ""));
        assertFalse(prefs().getBoolean("meteora_compositeoverlay_auto", true));

        // a second tap takes the layer off the map
        MeteoraGroundOverlay temp = layer(a, MetDroidActivity.overlay_num_temp);
        // Clicking an active layer's button again removes its overlay and its id, and drops it
        // from the saved key.
        a.findViewById(R.id.ujmap_overlay_button_temp).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(temp.overlay);
        assertEquals(-1, index(a, MetDroidActivity.overlay_num_temp));
        assertFalse(prefs().getString("meteora_compositeoverlay_key", "").startsWith("2_"));
    }

    @Test
    public void lightningLayerMarksTheStrikes() throws Exception {
        // a summer afternoon at the server, with thunderstorms in the data set
        System.setProperty("meteora.stub.now", String.valueOf(LocalDate.of(2026, 7, 15).atTime(14, 0).atZone(ZoneId.of("UTC")).toEpochSecond()));
        try {
            chosenLayers("10_");
            MetDroidActivity a = start();
            waitFor("the lightning layer", () -> shown(a, MetDroidActivity.overlay_num_lightning));
            // Strike markers come after the layer is shown, so this waits for them separately.
            waitFor("strike markers", () -> a.platformMapPlacesHelper.lightningMarkers != null
                    && !a.platformMapPlacesHelper.lightningMarkers.isEmpty());
            // a tap on a strike marker opens its info window with the count and the kind
            tapOnMap(a, a.platformMapPlacesHelper.lightningMarkers.get(0).getPosition());
            Marker strike = null;
            // The marker whose info window is open is the one that was tapped.
            for (Marker m : a.platformMapPlacesHelper.lightningMarkers)
                if (m.isInfoWindowShown())
                    strike = m;
            assertNotNull(strike);
            LightningMarkerData lmd = (LightningMarkerData) strike.getTag();
            assertTrue(lmd.value > 0);
            View window = a.mFragment.getView();
            assertEquals(String.valueOf(lmd.value), text(window, R.id.villamTextViewNum));
            // The kind label depends only on whether the marker's type is LIGHTNING_TYPE_CC.
            assertEquals(lmd.type == LocalTileProvider.LIGHTNING_TYPE_CC ? "felhő-felhő" : "lecsapó", text(window, R.id.villamTextViewType));
        } finally {
            System.clearProperty("meteora.stub.now");
        }
    }

    @Test
    public void autoModeAsksAndLoadsTheSuggestedLayers() throws Exception {
        // No layers are chosen, so the page stays in auto mode and loads the server's suggestion.
        MetDroidActivity a = start();
        waitFor("the server's suggestion", () -> prefs().contains("meteora_auto_compositeoverlay_key"));
        List<Integer> suggested = new ArrayList<>();
        // The suggestion is saved as comma-separated codes. Codes that getOverlayNum maps to -1
        // are skipped.
        for (String code : prefs().getString("meteora_auto_compositeoverlay_key", "").split(","))
            if (a.getOverlayNum(code) > -1)
                suggested.add(a.getOverlayNum(code));
        int[] ids = suggested.stream().mapToInt(Integer::intValue).toArray();
        assertTrue(ids.length > 0);
        waitFor("the suggested layers", () -> shown(a, ids));

        // taking every layer off switches back to auto mode and asks about the suggestion
        for (int id : ids)
            a.findViewById(a.getOverlayButtonId(id)).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(prefs().getBoolean("meteora_compositeoverlay_auto", false));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ujmap_auto_label).getVisibility());
        PopupWindow question = shadowOf(app).getLatestPopupWindow();
        assertTrue(question.isShowing());
        View popup = question.getContentView();
        assertEquals("Betöltsük az ajánlott rétegeket?", text(popup, R.id.qa_item_title));
        ((ViewGroup) popup.findViewById(R.id.qa_tracks)).getChildAt(0).performClick();
        waitFor("the suggested layers again", () -> shown(a, ids));
        assertFalse(question.isShowing());
    }

    // ------------------------------------------------------------------ 3. time slider

    @Test
    public void sliderShowsTheFrameOfItsTimeAndPlayAnimates() throws Exception {
        // Only the precipitation layer is used, so the overlay's frame times can be compared with
        // the slider.
        chosenLayers("3_");
        MetDroidActivity a = start();
        waitFor("the precipitation layer", () -> shown(a, MetDroidActivity.overlay_num_preci));
        MeteoraGroundOverlay preci = layer(a, MetDroidActivity.overlay_num_preci);
        SeekBarWithThumb slider = a.findViewById(R.id.markedSlider);
        // Formatted in the default time zone, the same way the thumb's text is expected to be.
        SimpleDateFormat hm = new SimpleDateFormat("H:mm");

        // dragged to the start: the first frame and its time on the thumb
        tap(slider, slider.getPaddingLeft(), slider.getHeight() / 2f);
        assertEquals(a.from_unixtime, a.current_unixtime);
        assertEquals(a.from_unixtime, preci.provider.unixtime);
        assertEquals(hm.format(new Date(a.from_unixtime * 1000L)), a.getSeekBarTextData().text);
        // dragged to the end: the last frame
        tap(slider, slider.getWidth() - slider.getPaddingRight(), slider.getHeight() / 2f);
        assertEquals(a.to_unixtime, a.current_unixtime);
        assertEquals(a.to_unixtime, preci.provider.unixtime);

        // play: from the end it starts over and steps 5 minutes every 100 ms; pause stops it
        a.findViewById(R.id.ujmap_playpausebutton).performClick();
        // Play from the end starts over: after 100 ms the time is back at from_unixtime.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(a.from_unixtime, a.current_unixtime);
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        // At one 300 s step per 100 ms, 700 ms gives at least six steps, and the overlay shows the
        // frame at start + 1800 s.
        assertTrue(a.current_unixtime >= a.from_unixtime + 6 * 300);
        assertEquals(a.from_unixtime + 1800, preci.provider.unixtime);
        assertTrue(slider.getProgress() > 0);
        a.findViewById(R.id.ujmap_playpausebutton).performClick();
        int paused = a.current_unixtime;
        // A full second passes after pause, and the time must not move.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(paused, a.current_unixtime);
    }

    // ------------------------------------------------------------------ 4. taps on the map

    @Test
    public void mapTapShowsTheValuesOfTheActiveLayers() throws Exception {
        // Temperature, precipitation and lake layers together, so the window has one line per
        // layer.
        chosenLayers("2_3_8_");
        MetDroidActivity a = start();
        waitFor("the layers", () -> shown(a, MetDroidActivity.overlay_num_temp, MetDroidActivity.overlay_num_preci,
                MetDroidActivity.overlay_num_lake));

        LatLng balaton = MeteoraGroundOverlay.getBalatonCCoordinate();
        tapOnMap(a, balaton);
        View window = a.mFragment.getView();
        assertEquals("Adatok", text(window, R.id.titleTextView));
        List<String> lines = Arrays.asList(text(window, R.id.snippetTextView).split("\n"));
        // There are exactly three lines; line() finds each one by its prefix, not by position.
        assertEquals(3, lines.size());
        String temp = line(lines, "Hőmérséklet: ");
        // A non-breaking space separates the number from its unit.
        assertTrue(temp, temp.matches("Hőmérséklet: -?\\d+\u00a0°C"));
        // The shown temperature must equal the provider's value at that exact point. Everything
        // but digits and the minus sign is stripped before parsing.
        assertEquals(layer(a, MetDroidActivity.overlay_num_temp).provider.getDataValue(balaton),
                Integer.parseInt(temp.replaceAll("[^-0-9]", "")));
        String preci = line(lines, "Csapadék: ");
        // Either a value with one decimal or the no-data text is accepted.
        assertTrue(preci, preci.matches("Csapadék: \\d+\\.\\d\u00a0mm/h|Csapadék: Nincs adat!"));
        // The lake level, 0 to 2, picks one of three level names.
        int level = layer(a, MetDroidActivity.overlay_num_lake).provider.lake_balaton_c;
        assertEquals("Tavi viharjelzés: " + new String[]{"Alapfok", "Elsőfok", "Másodfok"}[level], line(lines, "Tavi viharjelzés: "));
    }

    static String line(List<String> lines, String start) {
        // Returns the first line that starts with the prefix, and fails the test when none does.
        for (String l : lines)
            if (l.startsWith(start))
                return l;
        throw new AssertionError("no line " + start + " in " + lines);
    }

    @Test
    public void observerReportShowsItsWindowDetailsAndImage() throws Exception {
        // an observer sent a photo from Pécs earlier (the stand-in keeps it as a report)
        prefs().edit().putBoolean("meteora_gdpr", true).putFloat("meteora_lat", 46.07f).putFloat("meteora_lon", 18.23f).commit();
        // A small 32×32 single-colour PNG in the cache directory serves as the photo.
        File photo = new File(app.getCacheDir(), "meteora_photo.png");
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(32, 32, android.graphics.Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFF3366CC);
        try (FileOutputStream o = new FileOutputStream(photo)) {
            bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o);
        }
        // Uploaded straight to the stub server; a reply without "OK" fails the test at once.
        String reply = Downloader.uploadData(app, Downloader.methu_server_url, Downloader.methu_photo_servlet, Uri.fromFile(photo), photo.getName());
        assertTrue(reply, reply.contains("OK"));

        // Only the observer layer, so its frames are at index 0.
        chosenLayers("9_");
        MetDroidActivity a = start();
        waitFor("the observer reports", () -> shown(a, MetDroidActivity.overlay_num_metesz));
        Marker withPhoto = null;
        // Picks a report that has an image; if several do, the last one found is kept.
        for (Marker m : a.compositelocalTileProviders.get(0).get(0).meteszmarker_arraylist)
            if (((MeteszDataClass) m.getTag()).img != null)
                withPhoto = m;
        assertNotNull(withPhoto);
        MeteszDataClass report = (MeteszDataClass) withPhoto.getTag();

        tapOnMap(a, withPhoto.getPosition());
        assertTrue(withPhoto.isInfoWindowShown());
        View window = a.mFragment.getView();
        assertEquals(View.VISIBLE, window.findViewById(R.id.meteszLayout).getVisibility());
        assertTrue(text(window, R.id.tempTextView).endsWith(" °C"));

        // a tap on the window opens the report, and its button the picture
        tapInfoWindow(a);
        Dialog details = a.meteszMarkerDialog;
        assertTrue(details.isShowing());
        assertEquals(View.VISIBLE, details.findViewById(R.id.fenykepLinearLayout).getVisibility());
        details.findViewById(R.id.meteszImageButton).performClick();
        Intent view = startedActivity(a);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        String url = view.getDataString();
        assertTrue(url, url.startsWith(Downloader.methu_server_url + "img?p="));
        // The parameter is URL-decoded, then decoded as URL-safe Base64, then decrypted.
        byte[] id = android.util.Base64.decode(Uri.decode(url.substring(url.indexOf("p=") + 2)), android.util.Base64.URL_SAFE);
        // trim() drops characters at or below a space, such as zero bytes, from both ends before
        // the id is compared with "userid_staid_unixtime".
        assertEquals(report.userid + "_" + report.staid + "_" + report.unixtime, new String(XXTEA.decrypt(id, XXTEA.key)).trim());
    }

    @Test
    public void hungaryMenuItemZoomsToTheCountry() throws Exception {
        MetDroidActivity a = start();
        waitFor("the map", () -> a.mFragment != null && map(a) != null);
        // Zoomed in to level 11 first, so the menu item has to zoom out.
        map(a).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(47.5, 19.04), 11));

        assertTrue(a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_hu)));

        // Within 0.01°, the visible region must cover the whole raster box on all four sides.
        LatLngBounds seen = map(a).getProjection().getVisibleRegion().latLngBounds;
        assertTrue(seen.northeast.latitude >= LocalTileProvider.nw_lat_pc - 0.01);
        assertTrue(seen.southwest.latitude <= LocalTileProvider.se_lat_pc + 0.01);
        assertTrue(seen.southwest.longitude <= LocalTileProvider.nw_lon_pc + 0.01);
        assertTrue(seen.northeast.longitude >= LocalTileProvider.se_lon_pc - 0.01);
        assertTrue(map(a).getCameraPosition().zoom < 11);
    }

    // ------------------------------------------------------------------ 5. compass mode

    @Test
    public void compassModeTurnsTheMapWithTheSensors() throws Exception {
        // Both sensors are registered before the activity starts, so the compass button is visible
        // by the time the page is checked.
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);
        MetDroidActivity a = start();
        waitFor("the current weather", () -> text(a, R.id.ujmap_temp_textview).matches("-?\\d+°"));
        Button compass = a.findViewById(R.id.buttonCompassMode);
        assertEquals(View.VISIBLE, compass.getVisibility());

        compass.performClick();
        assertTrue(prefs().getBoolean("meteora_compass_mode", false));
        assertFalse(sensors.getListeners().isEmpty());
        // lying flat, the top of the phone pointing east
        float[] gravity = {0f, 0f, 9.81f};
        float[] field = {-30f, 0f, -40f};
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(gravity).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer).setValues(field).build());
        float[] r = new float[9];
        float[] orientation = new float[3];
        // The expected heading is computed with the same SensorManager maths from the same
        // readings, and only its size is checked, within 1°.
        SensorManager.getRotationMatrix(r, null, gravity, field);
        SensorManager.getOrientation(r, orientation);
        float bearing = (float) Math.toDegrees(orientation[0]);
        assertEquals(90f, Math.abs(bearing), 1f);
        // The map's bearing must follow the computed heading to within 0.01°.
        waitFor("the map to turn", () -> Math.abs(map(a).getCameraPosition().bearing - bearing) < 0.01);

        compass.performClick();
        assertFalse(prefs().getBoolean("meteora_compass_mode", true));
        // Turning the mode off unregisters every listener and turns the map back to north.
        assertTrue(sensors.getListeners().isEmpty());
        assertEquals(0f, map(a).getCameraPosition().bearing, 0.01);
    }

    // ------------------------------------------------------------------ 6. help pages and links

    @Test
    public void helpPagesStepThroughTheirButtons() throws Exception {
        // With this preference false, the help item opens the ho_ pages; the next test leaves it
        // unset and gets the ho_fcast_ pages.
        prefs().edit().putBoolean("meteora_show_composite_fcast", false).commit();
        MetDroidActivity a = start();
        ShadowLooper.idleMainLooper();
        // Six pages: each of five forward buttons leads from pages[i] to pages[i + 1], and back[i]
        // leads from pages[i + 1] to pages[i].
        int[] pages = {R.id.ho_0_layout, R.id.ho_1_layout, R.id.ho_2_layout, R.id.ho_3_layout, R.id.ho_4_layout, R.id.ho_7_layout};
        int[] forward = {R.id.ho_0_elore_imageView, R.id.ho_1_elore_imageView, R.id.ho_2_elore_imageView, R.id.ho_3_elore_imageView, R.id.ho_4_elore_imageView};
        int[] back = {R.id.ho_1_vissza_imageView, R.id.ho_2_vissza_imageView, R.id.ho_3_vissza_imageView, R.id.ho_4_vissza_imageView, R.id.ho_7_vissza_imageView};

        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_help));
        assertEquals(View.VISIBLE, a.findViewById(pages[0]).getVisibility());
        for (int i = 0; i < forward.length; i++) {
            a.findViewById(forward[i]).performClick();
            assertEquals(View.GONE, a.findViewById(pages[i]).getVisibility());
            assertEquals(View.VISIBLE, a.findViewById(pages[i + 1]).getVisibility());
        }
        // Steps back from the last page to the first, checking each page in turn.
        for (int i = back.length - 1; i >= 0; i--) {
            a.findViewById(back[i]).performClick();
            assertEquals(View.GONE, a.findViewById(pages[i + 1]).getVisibility());
            assertEquals(View.VISIBLE, a.findViewById(pages[i]).getVisibility());
        }
        // Cancel on the first page must leave every help page hidden.
        a.findViewById(R.id.ho_0_cancel_imageView).performClick();
        for (int page : pages)
            assertEquals(View.GONE, a.findViewById(page).getVisibility());

        // the last page's link opens the tutorial
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_help));
        // Five forward clicks reach the last page, where the tutorial link sits.
        for (int f : forward)
            a.findViewById(f).performClick();
        clickTextIn(a.findViewById(R.id.ho_7_layout), a.getString(R.string.menu_tutorial));
        assertEquals(a.tutorialURL, startedActivity(a).getDataString());
        a.findViewById(R.id.ho_7_cancel_imageView).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.ho_7_layout).getVisibility());
    }

    @Test
    public void forecastHelpPagesAndTheirLinks() throws Exception {
        MetDroidActivity a = start();
        ShadowLooper.idleMainLooper();
        int[] pages = {R.id.ho_fcast_0_layout, R.id.ho_fcast_1_layout, R.id.ho_fcast_2_layout, R.id.ho_fcast_3_layout, R.id.ho_fcast_4_layout, R.id.ho_fcast_7_layout};
        int[] forward = {R.id.ho_fcast_0_elore_imageView, R.id.ho_fcast_1_elore_imageView, R.id.ho_fcast_2_elore_imageView, R.id.ho_fcast_3_elore_imageView, R.id.ho_fcast_4_elore_imageView};
        int[] back = {R.id.ho_fcast_1_vissza_imageView, R.id.ho_fcast_2_vissza_imageView, R.id.ho_fcast_3_vissza_imageView, R.id.ho_fcast_4_vissza_imageView, R.id.ho_fcast_7_vissza_imageView};

        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_help));
        assertEquals(View.VISIBLE, a.findViewById(pages[0]).getVisibility());
        for (int i = 0; i < forward.length; i++) {
            a.findViewById(forward[i]).performClick();
            assertEquals(View.VISIBLE, a.findViewById(pages[i + 1]).getVisibility());
            // After the fourth forward click pages[4] is visible, and its two links are checked
            // while it is shown.
            if (i == 3) { // page 4 links to the warnings and the UV pages
                clickTextIn(a.findViewById(pages[4]), a.getString(R.string.warning_link));
                assertEquals("https://m.raldavo.hu/figyelmezteto", startedActivity(a).getDataString());
                clickTextIn(a.findViewById(pages[4]), a.getString(R.string.uv_link));
                assertEquals("https://m.raldavo.hu/uvsugarzas", startedActivity(a).getDataString());
            }
        }
        // The last page's tutorial link opens tutorialURL.
        clickTextIn(a.findViewById(pages[5]), a.getString(R.string.menu_tutorial));
        assertEquals(a.tutorialURL, startedActivity(a).getDataString());
        for (int i = back.length - 1; i >= 0; i--) {
            a.findViewById(back[i]).performClick();
            assertEquals(View.VISIBLE, a.findViewById(pages[i]).getVisibility());
        }
        a.findViewById(R.id.ho_fcast_0_cancel_imageView).performClick();
        for (int page : pages)
            assertEquals(View.GONE, a.findViewById(page).getVisibility());
    }

    @Test
    public void dayOfTheStripLinksToItsForecastPage() throws Exception {
        MetDroidActivity a = start();
        // Waits until day 1's maximum holds a temperature, which shows that the strip has been
        // filled.
        waitFor("the 4-day strip", () -> text(a, R.id.napfokTextView_max_1).matches("-?\\d+°"));
        // A tap on a day first reveals its 6-hour view; only a tap on that view opens the page.
        a.findViewById(R.id.widget_nap_1).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.widget_6oras_nap_1).getVisibility());
        a.findViewById(R.id.widget_6oras_nap_1).performClick();
        Intent page = startedActivity(a);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://m.raldavo.hu/elorejelzes/holnap", page.getDataString());
    }

    static void clickTextIn(View root, String label) {
        ArrayList<View> found = new ArrayList<>();
        // Collects every view under root whose text contains the label.
        root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // Views that only display the text are dropped; exactly one clickable match must be left.
        found.removeIf(v -> !v.hasOnClickListeners());
        assertEquals(label, 1, found.size());
        found.get(0).performClick();
    }
}
