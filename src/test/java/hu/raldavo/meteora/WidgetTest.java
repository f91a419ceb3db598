/*
 * Places each home-screen widget kind through Robolectric's AppWidgetManager shadow after one real
 * download from the stub server for a stored Budapest position. For each widget, the test reads
 * back the inflated view, compares its texts and bitmaps with the forecast values Downloader
 * stored in the default preferences, and taps views to capture the intents they start. Per-widget
 * state lives in preference files named "MetDroidAppWidget_<id>", which the configure activities
 * and the day taps write and the tests read. The rule tests send the broadcasts (options changed,
 * boot, alarm, package replaced, update) by hand and idle the main looper so the providers and
 * receivers can react. picture saves PNGs only under native graphics; the NullOptionsRegionDecoder
 * shadow handles null options in the legacy decoder.
 */
package hu.raldavo.meteora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import hu.raldavo.meteora.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowBitmapRegionDecoder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNativeBitmapRegionDecoder;

/**
 * The home-screen widgets as a launcher hosts them (the AppWidgetManager shadow): after a download
 * from the server stand-in for a stored position, each widget kind is added for its provider, and
 * the RemoteViews that MetAppWidgetAlarmReceiver draws from the stored data are read back,
 * inflated, and tapped. Then the rules they rest on: the day taps that switch six-hour icons, the
 * 1x1 type mapping, the minute alarm, and the two mends (short forecast, app update flag).
 * Run with -Drobolectric.graphicsMode=NATIVE (x86_64) to also save a picture of each widget under
 * target/widgets/. Conscrypt is off because the in-process stand-in uses the JDK's TLS.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "xhdpi", shadows = WidgetTest.NullOptionsRegionDecoder.class)
public class WidgetTest {
    /**
     * Indexed by the stored "fcast_N_d" value, for example 3 gives "CS"; "SZ" appears at both
     * index 2 and index 5.
     */
    static final String[] DAYS = {"H", "K", "SZ", "CS", "P", "SZ", "V"};

    /**
     * The following four fields are set again by downloaded() before every test.
     */
    Application app;
    SharedPreferences prefs;
    AppWidgetManager awm;
    ShadowAppWidgetManager widgets;

    @BeforeClass
    public static void server() throws Exception {
        // Starts the stub server even when StubServerListener is not in the run.
        StubServer.start(0);
    }

    /** Budapest as the stored position, consent given, and one download of its data. */
    @Before
    public void downloaded() {
        app = RuntimeEnvironment.getApplication();
        // Fine location is granted before any widget is added, so providers that ask for location
        // updates can register them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putBoolean("meteora_gdpr", true).putFloat("meteora_lat", 47.4979f).putFloat("meteora_lon", 19.0402f).commit();
        // Every later read of presw_* and fcast_* values depends on this download having
        // succeeded.
        assertTrue(Downloader.downloadDataWithSavedLatlon(app));
        awm = AppWidgetManager.getInstance(app);
        // The shadow is what creates widgets, returns their inflated views and returns their
        // providers.
        widgets = shadowOf(awm);
    }

    // ------------------------------------------------------------------ one test per widget kind

    @Test
    public void clockWidgetShowsTheDialAndOpensTheApp() throws Exception {
        // add places the widget and idles the looper, so the provider's first draw has already
        // happened.
        int id = add(MetAppWidgetProvider.class, R.layout.widget_layout);
        View v = widgets.getViewFor(id);
        assertBitmap(v, R.id.widget_imageview);
        // The dial tap must open MetDroidActivity and pass back the widget's own id.
        Intent open = tap(v, R.id.widget_imageview);
        assertEquals(MetDroidActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(id, open.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // Sizes are in dp; without native graphics the call does nothing.
        picture(v, "clock", 160, 160);
    }

    @Test
    public void fourByTwoShowsCurrentWeatherAndOpensTheForecast() throws Exception {
        int id = add(MetAppWidgetProvider4x2.class, R.layout.widget_4x2_layout);
        View v = widgets.getViewFor(id);
        assertBitmap(v, R.id.widget_imageview);
        // The temperature text is the stored presw_t followed by a degree sign, and the wind text
        // is presw_s followed by " km/h".
        assertEquals(prefs.getString("presw_t", null) + "°", text(v, R.id.fokTextView));
        assertEquals(prefs.getString("presw_s", null) + " km/h", text(v, R.id.infoTextView1));
        // The clock image opens the app without the forecast flag, while the layout around it
        // opens the forecast.
        assertFalse(tap(v, R.id.widget_imageview).hasExtra(MetDroidActivity.fcastintent));
        assertTrue(tap(v, R.id.linlayout_4x2).getBooleanExtra(MetDroidActivity.fcastintent, false));
        picture(v, "4x2", 250, 110);
    }

    @Test
    public void fourByFourShowsFourDaysAndOpensTheForecast() throws Exception {
        int id = add(MetAppWidgetProvider4x4.class, R.layout.widget_4x4_layout);
        View v = widgets.getViewFor(id);
        assertBitmap(v, R.id.widget_imageview);
        assertBitmap(v, R.id.widget_imageview_grafikon);
        assertFourDays(v);
        assertEquals(prefs.getString("presw_t", null) + "°", text(v, R.id.fokTextView));
        assertTrue(tap(v, R.id.linlayout_4x4).getBooleanExtra(MetDroidActivity.fcastintent, false));
        picture(v, "4x4", 320, 320);
    }

    @Test
    public void popWidgetIsMarkedAndShowsClockTemperatureAndDays() throws Exception {
        int id = add(PopWidgetProvider.class, R.layout.widget_pop_layout);
        // The pop provider marks its widget type in the widget's own preference file when it is
        // added.
        assertEquals(MetDroidActivity.WIDGET_TYPE_POP, app.getSharedPreferences("MetDroidAppWidget_" + id, 0).getInt("widget_type", -1));
        View v = widgets.getViewFor(id);
        assertBitmap(v, R.id.widget_imageview);
        assertBitmap(v, R.id.widget_fok_view);
        assertBitmap(v, R.id.widget_imageview_grafikon);
        assertFourDays(v);
        Intent open = tap(v, R.id.pop_framelayout);
        assertEquals(MetDroidActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(id, open.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        picture(v, "pop", 320, 320);
    }

    @Test
    public void proForecastShowsFourDaysAndOpensTheForecast() throws Exception {
        int id = add(ProFcastWidgetProvider.class, R.layout.widget_profcast_layout);
        View v = widgets.getViewFor(id);
        assertBitmap(v, R.id.widget_imageview_grafikon);
        assertFourDays(v);
        assertTrue(tap(v, R.id.pro_fcast_framelayout).getBooleanExtra(MetDroidActivity.fcastintent, false));
        picture(v, "profcast", 320, 240);
    }

    @Test
    public void proMeteogramTakesItsColumnsFromTheWidth() throws Exception {
        // The three-column layout; the provider then picks the number of columns from the reported
        // width.
        int id = add(ProMeteogramWidgetProvider.class, R.layout.widget_prometeogram_layout_3);
        View v = widgets.getViewFor(id);
        assertMeteogramDays(v, 3);
        assertBitmap(v, R.id.tGraphImageView);
        assertBitmap(v, R.id.pGraphImageView);
        assertTrue(tap(v, R.id.pro_meteogram_framelayout).getBooleanExtra(MetDroidActivity.fcastintent, false));
        picture(v, "meteogram3", 320, 240);

        // the launcher reports a wider widget: the provider asks for a redraw with 5 columns
        Bundle wide = new Bundle();
        // The new width is stored through the manager, but the options-changed broadcast is
        // delivered to the provider by hand; idling then runs the redraw it asks for.
        wide.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 500);
        awm.updateAppWidgetOptions(id, wide);
        widgets.getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, wide));
        ShadowLooper.idleMainLooper();
        v = widgets.getViewFor(id);
        assertMeteogramDays(v, 5);
        // Five columns fill day_0 to day_4, so the layout has no sixth day label.
        assertNull(v.findViewById(R.id.day_5_textView));
        picture(v, "meteogram5", 500, 240);
    }

    @Test
    public void oneByOneIsConfiguredThenShowsItsPanel() throws Exception {
        // A freshly added 1x1 widget has no stored type, so the read falls back to -1.
        int id = add(OneXOneWidgetProvider.class, R.layout.widget_1x1_layout);
        // not yet configured
        assertEquals(-1, app.getSharedPreferences("MetDroidAppWidget_" + id, 0).getInt(OneXOneWidgetConfigureActivity.TYPE_1X1_KEY_, -1));

        OneXOneWidgetConfigureActivity conf = configure(OneXOneWidgetConfigureActivity.class, id).get();
        // The configure screen opens with the idokep button checked, and OK saves that choice and
        // finishes with RESULT_OK.
        assertEquals(R.id.radioButton_1x1_idokep, ((RadioGroup) conf.findViewById(R.id.radioGroup_overlay)).getCheckedRadioButtonId());
        conf.findViewById(R.id.buttonConfOK_1x1).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(conf.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(conf).getResultCode());

        View v = widgets.getViewFor(id);
        assertEquals(View.VISIBLE, v.findViewById(R.id.widget_pro_1x1_idokep_ll).getVisibility());
        // presw_w is stored as text and used as an index into presw_string.
        int w = Integer.parseInt(prefs.getString("presw_w", null));
        assertEquals(MetDroidActivity.presw_string[w], text(v, R.id.w_textview_id));
        // Tapping the idokep panel opens the map with the metesz overlay.
        assertEquals(MetDroidActivity.overlay_num_metesz, tap(v, R.id.pro_1x1_framelayout).getIntExtra(MetDroidActivity.PRO_MAP_OVERLAY_ID_KEY, -1));
        picture(v, "1x1-idokep", 80, 80);
    }

    @Test
    public void resizableRadarIsConfiguredThenShowsFourFramesOfItsArea() throws Exception {
        int id = add(ResizableImageProvider.class, R.layout.widget_resizable_radar_layout);
        ResizableImageConfigureActivity conf = configure(ResizableImageConfigureActivity.class, id).get();
        // The radar configure screen starts with the precipitation overlay checked.
        assertEquals(R.id.radioButton_resizable_preci, ((RadioGroup) conf.findViewById(R.id.radioGroup_resizable_overlay)).getCheckedRadioButtonId());
        // the user drags the top-right handle of the area picker towards the middle of the map
        DrawRectView rect = conf.findViewById(R.id.drawRectView_resizable);
        // The area picker is drawn once into an offscreen bitmap of its own size before the
        // touches are sent.
        rect.draw(new Canvas(Bitmap.createBitmap(rect.getWidth(), rect.getHeight(), Bitmap.Config.ARGB_8888)));
        // The touch starts at the top-right corner inside the padding and ends at the centre,
        // which pulls right and top towards the middle.
        drag(rect, rect.getWidth() - rect.getPaddingRight(), rect.getPaddingTop(), rect.getWidth() / 2, rect.getHeight() / 2);
        conf.findViewById(R.id.buttonConfOK_resizable).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_OK, shadowOf(conf).getResultCode());

        SharedPreferences wp = app.getSharedPreferences("MetDroidAppWidget_" + id, 0);
        assertEquals(MetDroidActivity.overlay_num_preci, wp.getInt("ANIM_OVERLAY_ID", -1));
        // The drag never moves the left edge or the bottom, so left stays 0 and bottom equals the
        // full image height; right and top are only bounded, because they depend on the view's
        // size.
        assertEquals(0, wp.getInt("ANIM_OVERLAY_LEFT", -1));
        int right = wp.getInt("ANIM_OVERLAY_RIGHT", -1), top = wp.getInt("ANIM_OVERLAY_TOP", -1);
        assertTrue("right " + right, right > 150 && right < 205);
        assertTrue("top " + top, top > 90 && top < 127);
        assertEquals(LocalTileProvider.image_height, wp.getInt("ANIM_OVERLAY_BOTTOM", -1));

        // the provider fetches the four latest frames in the background, then asks for a redraw;
        // their times are Budapest's, on a device in another zone too
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // Sets the JVM default zone to UTC while the frames are fetched and drawn, and restores
        // the previous zone in finally.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("UTC"));
        try {
            // Polls up to 400 times at 50 ms each, roughly 20 s, idling the main looper each time
            // so the background fetch can post its redraw.
            for (int i = 0; i < 400 && !framesDrawn(widgets.getViewFor(id)); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            // Checks that the code under test did not change the JVM default zone while it ran.
            assertEquals("UTC", java.util.TimeZone.getDefault().getID());
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
        View v = widgets.getViewFor(id);
        int[] images = {R.id.radarImageView1, R.id.radarImageView2, R.id.radarImageView3, R.id.radarImageView4};
        int[] titles = {R.id.radarTitle1, R.id.radarTitle2, R.id.radarTitle3, R.id.radarTitle4};
        for (int j = 0; j < 4; j++) {
            Bitmap frame = assertBitmap(v, images[j]);
            // Left is 0, so each cropped frame is exactly `right` pixels wide.
            assertEquals(right, frame.getWidth());
            // Each frame title is a time in HH:mm form, and each frame's time is stored as time_0
            // to time_3.
            assertTrue(text(v, titles[j]).matches("\\d\\d:\\d\\d"));
            assertTrue(wp.getInt("time_" + j, -1) > 0);
        }
        // time_0 is newer than time_3, so the frames are stored newest first.
        assertTrue(wp.getInt("time_0", 0) > wp.getInt("time_3", 0));
        assertBitmap(v, R.id.radarImageView_bg);
        assertEquals(MetDroidActivity.overlay_num_preci, tap(v, R.id.pro_resizable_framelayout).getIntExtra(MetDroidActivity.PRO_MAP_OVERLAY_ID_KEY, -1));
        picture(v, "resizable", 320, 200);
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void dayTapsToggleSixHourIcons() throws Exception {
        // the 4x4's day taps go to its own provider
        int id = add(MetAppWidgetProvider4x4.class, R.layout.widget_4x4_layout);
        // Before any tap, the widget shows highs and lows rather than the six-hour row.
        assertSixHourMode(widgets.getViewFor(id), false, R.id.widget_6oras_nap_0, R.id.max_es_min_linlayout_0);
        // Tapping day 1 stores six_action 1 for this widget and switches to six-hour mode, which
        // hides the graph.
        widgets.getViewFor(id).findViewById(R.id.widget_forecast_ikon_nap_1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, sixAction(id));
        View v = widgets.getViewFor(id);
        assertSixHourMode(v, true, R.id.widget_6oras_nap_0, R.id.max_es_min_linlayout_0);
        assertEquals(View.GONE, v.findViewById(R.id.widget_imageview_grafikon).getVisibility());
        assertNotNull(((ImageView) v.findViewById(R.id.widget_6oras_ora_2)).getDrawable());
        picture(v, "4x4-sixhour", 320, 320);
        // the same day again switches back to highs, lows and the graph
        v.findViewById(R.id.widget_forecast_ikon_nap_1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(-1, sixAction(id));
        assertSixHourMode(widgets.getViewFor(id), false, R.id.widget_6oras_nap_0, R.id.max_es_min_linlayout_0);

        // the pop and pro forecast day taps go to ProFcastWidgetProvider, each for its own widget
        int pop = add(PopWidgetProvider.class, R.layout.widget_pop_layout);
        int pro = add(ProFcastWidgetProvider.class, R.layout.widget_profcast_layout);
        widgets.getViewFor(pop).findViewById(R.id.widget_forecast_ikon_nap_2).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, sixAction(pop));
        assertEquals(-1, sixAction(pro));
        // The pop layout is checked with its own pair of views, a six-hour icon and a
        // high-temperature text.
        assertSixHourMode(widgets.getViewFor(pop), true, R.id.widget_6oras_ora_0, R.id.napfokTextView_max_0);
        picture(widgets.getViewFor(pop), "pop-sixhour", 320, 320);
        // Tapping day 0 and then day 3 leaves 3: a different day replaces the selection instead of
        // switching the mode off.
        widgets.getViewFor(pro).findViewById(R.id.widget_forecast_ikon_nap_0).performClick();
        ShadowLooper.idleMainLooper();
        widgets.getViewFor(pro).findViewById(R.id.widget_forecast_ikon_nap_3).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, sixAction(pro));
        assertSixHourMode(widgets.getViewFor(pro), true, R.id.widget_6oras_nap_0, R.id.max_es_min_linlayout_0);
        picture(widgets.getViewFor(pro), "profcast-sixhour", 320, 240);
        // Turning the pro widget's mode off leaves the pop widget's day 2 untouched.
        widgets.getViewFor(pro).findViewById(R.id.widget_forecast_ikon_nap_3).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(-1, sixAction(pro));
        assertEquals(2, sixAction(pop));
    }

    @Test
    public void oneByOneTypeFollowsTheCheckedButtonAndPicksPanelAndMapLayer() throws Exception {
        // Parallel arrays indexed by type 0 to 8: the radio button, the panel it shows, the map
        // layer a tap opens, and a name for messages and pictures.
        int[] buttons = {R.id.radioButton_1x1_idokep, R.id.radioButton_1x1_temp, R.id.radioButton_1x1_wind, R.id.radioButton_1x1_para,
                R.id.radioButton_1x1_legnyom, R.id.radioButton_1x1_latas, R.id.radioButton_1x1_alert, R.id.radioButton_1x1_warning,
                R.id.radioButton_1x1_preci};
        int[] panels = {R.id.widget_pro_1x1_idokep_ll, R.id.widget_pro_1x1_fok_ll, R.id.widget_pro_1x1_wind_ll, R.id.widget_pro_1x1_para_ll,
                R.id.widget_pro_1x1_legnyom_ll, R.id.widget_pro_1x1_latas_ll, R.id.widget_pro_1x1_alert_ll, R.id.widget_pro_1x1_warning_ll,
                R.id.widget_pro_1x1_preci_ll};
        int none = MetDroidActivity.overlay_num_none, alert = MetDroidActivity.overlay_num_alert;
        // para and legnyom open no overlay, and alert and warning both open the alert overlay.
        int[] layers = {MetDroidActivity.overlay_num_metesz, MetDroidActivity.overlay_num_temp, MetDroidActivity.overlay_num_wind, none, none,
                MetDroidActivity.overlay_num_vis, alert, alert, MetDroidActivity.overlay_num_preci};
        String[] names = {"idokep", "fok", "wind", "para", "legnyom", "latas", "alert", "warning", "preci"};
        int[] ids = new int[9];
        for (int type = 0; type < 9; type++) {
            // Each type gets a new widget that is configured with its button checked; the stored
            // type must equal the loop index.
            int id = ids[type] = add(OneXOneWidgetProvider.class, R.layout.widget_1x1_layout);
            OneXOneWidgetConfigureActivity conf = configure(OneXOneWidgetConfigureActivity.class, id).get();
            ((RadioGroup) conf.findViewById(R.id.radioGroup_overlay)).check(buttons[type]);
            conf.findViewById(R.id.buttonConfOK_1x1).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(type, app.getSharedPreferences("MetDroidAppWidget_" + id, 0).getInt(OneXOneWidgetConfigureActivity.TYPE_1X1_KEY_, -1));
            View v = widgets.getViewFor(id);
            for (int p = 0; p < 9; p++)
                assertEquals(names[type] + " panel " + names[p], p == type ? View.VISIBLE : View.INVISIBLE, v.findViewById(panels[p]).getVisibility());
            assertEquals(names[type], layers[type], tap(v, R.id.pro_1x1_framelayout).getIntExtra(MetDroidActivity.PRO_MAP_OVERLAY_ID_KEY, -1));
            picture(v, "1x1-" + names[type], 80, 80);
        }
        // the panels show the stored current weather
        View v = widgets.getViewFor(ids[1]);
        // The 1x1 panels use " °C" and " %" after the stored values, unlike the 4x2 widget's bare
        // degree sign.
        assertEquals(prefs.getString("presw_t", null) + " °C", text(v, R.id.widget_pro_1x1_fokTextView));
        v = widgets.getViewFor(ids[3]);
        assertEquals(prefs.getString("presw_u", null) + " %", text(v, R.id.widget_pro_1x1_paraTextView));
        v = widgets.getViewFor(ids[8]);
        assertBitmap(v, R.id.widget_pro_1x1_imageViewPreci);
    }

    @Test
    public void minuteAlarmIsArmedOnBootAndByProvidersAndReArmedWhileWidgetsExist() throws Exception {
        // The alarm shadow records what is scheduled and can fire an alarm on demand.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // after a boot the chain starts, 50 s later
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        ShadowAlarmManager.ScheduledAlarm boot = onlyAlarm(alarms);
        assertEquals(AlarmManager.RTC, boot.type);
        // An RTC alarm 50 000 ms after now, with a 1 s tolerance for the time the test itself
        // takes.
        assertEquals(System.currentTimeMillis() + 50000, boot.triggerAtTime, 1000);
        Intent fired = shadowOf(boot.operation).getSavedIntent();
        assertEquals(MetAppWidgetAlarmReceiver.class.getName(), fired.getComponent().getClassName());
        assertTrue(fired.getBooleanExtra("reschedule", false));
        // with no widget placed the receiver ends the chain
        alarms.fireAlarm(boot);
        ShadowLooper.idleMainLooper();
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // a placed widget arms it from its provider
        int id = add(MetAppWidgetProvider4x2.class, R.layout.widget_4x2_layout);
        ShadowAlarmManager.ScheduledAlarm first = onlyAlarm(alarms);
        // The provider arms the same PendingIntent as the boot path, so both set one alarm rather
        // than two.
        assertEquals(boot.operation, first.operation);
        // when it fires, the receiver redraws and arms the same alarm again for 2 s past the next minute
        ((TextView) widgets.getViewFor(id).findViewById(R.id.fokTextView)).setText("");
        long t0 = System.currentTimeMillis();
        alarms.fireAlarm(first);
        ShadowLooper.idleMainLooper();
        long t1 = System.currentTimeMillis();
        assertEquals(prefs.getString("presw_t", null) + "°", text(widgets.getViewFor(id), R.id.fokTextView));
        ShadowAlarmManager.ScheduledAlarm next = onlyAlarm(alarms);
        assertEquals(first.operation, next.operation);
        // The next minute plus 2 s is at most 62 s away; for example, if the run took 300 ms,
        // (trigger - 2000) mod 60000 must stay under 1300.
        long in = next.triggerAtTime - t1;
        assertTrue("in " + in, in > 0 && in <= 62000);
        // the delay is counted from the start of the run, added to the clock after drawing
        assertTrue((next.triggerAtTime - 2000) % 60000 < t1 - t0 + 1000);
    }

    @Test
    public void meteogramWithAShortForecastLeavesTheDayLabelsEmpty() throws Exception {
        // a reply with seven forecast days, stored as Downloader stores the missing ones
        SharedPreferences.Editor e = prefs.edit();
        // Forecast days 7 and 8 get the undefined markers for every field, as a reply with only
        // seven days leaves them.
        for (int fi = 7; fi < 9; fi++) {
            for (String k : new String[]{"l", "h", "w", "p", "d"})
                e.putString("fcast_" + fi + "_" + k, "" + FcastData.undefval);
            e.putString("fcast_" + fi + "_ds", "" + FcastData.undefstring);
        }
        e.commit();
        int id = add(ProMeteogramWidgetProvider.class, R.layout.widget_prometeogram_layout_3);
        View v = widgets.getViewFor(id);
        // The first column's day and date labels are empty strings, and the temperature graph is
        // still drawn.
        assertEquals("", text(v, R.id.day_0_textView));
        assertEquals("", text(v, R.id.date_day_0_textView));
        assertBitmap(v, R.id.tGraphImageView);
    }

    @Test
    public void afterAnAppUpdateTheOneByOneWidgetRequestsLocationAgain() throws Exception {
        // Adding a 1x1 widget registers location updates; the test removes them through the
        // application's PendingIntent to get an empty start.
        int id = add(OneXOneWidgetProvider.class, R.layout.widget_1x1_layout);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        assertFalse(locations.getLocationUpdatePendingIntents().isEmpty());
        ((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(MetApplication.mLocationPendingIntent);
        assertTrue(locations.getLocationUpdatePendingIntents().isEmpty());

        // The package-replaced broadcast sets package_replaced_resizable.
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        ShadowLooper.idleMainLooper();
        assertTrue(prefs.getBoolean("package_replaced_resizable", false));
        // the host's next update of the widget reruns onEnabled once
        widgets.getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        ShadowLooper.idleMainLooper();
        assertFalse(prefs.getBoolean("package_replaced_resizable", true));
        assertFalse(locations.getLocationUpdatePendingIntents().isEmpty());
    }

    // ------------------------------------------------------------------ helpers

    static boolean framesDrawn(View v) {
        // Only the fourth frame is checked, as a sign that the whole set has been drawn.
        Drawable last = ((ImageView) v.findViewById(R.id.radarImageView4)).getDrawable();
        return last instanceof BitmapDrawable && ((BitmapDrawable) last).getBitmap() != null;
    }

    int sixAction(int id) {
        // -1 when no day is selected.
        return app.getSharedPreferences("MetDroidAppWidget_" + id, 0).getInt("six_action", -1);
    }

    /** Six-hour mode shows the six-hour row and hides the highs and lows, and the other way round. */
    static void assertSixHourMode(View v, boolean on, int sixHourView, int minMaxView) {
        assertEquals(on ? View.VISIBLE : View.GONE, v.findViewById(sixHourView).getVisibility());
        assertEquals(on ? View.GONE : View.VISIBLE, v.findViewById(minMaxView).getVisibility());
    }

    /**
     * Fails unless exactly one alarm is scheduled, and returns that alarm.
     */
    static ShadowAlarmManager.ScheduledAlarm onlyAlarm(ShadowAlarmManager alarms) {
        List<ShadowAlarmManager.ScheduledAlarm> all = alarms.getScheduledAlarms();
        assertEquals(1, all.size());
        return all.get(0);
    }

    int add(Class<? extends AppWidgetProvider> provider, int layout) {
        // Creating the widget runs the provider; idling lets its posted work and the redraw finish
        // before the caller reads the view.
        int id = widgets.createWidget(provider, layout);
        ShadowLooper.idleMainLooper();
        return id;
    }

    <T extends Activity> ActivityController<T> configure(Class<T> activity, int id) {
        // The same intent a launcher sends when it asks for a widget's configuration; setup() runs
        // the activity up to resumed.
        Intent i = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        return Robolectric.buildActivity(activity, i).setup();
    }

    /** Taps a view of the inflated widget and returns the activity it started. */
    Intent tap(View root, int id) {
        // Fails when a tap starts no activity; each call consumes one started intent, so earlier
        // taps do not leak into later ones.
        root.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("tap opens an activity", started);
        return started;
    }

    static void drag(View v, float x0, float y0, float x1, float y1) {
        // DOWN, a MOVE at the midpoint, a MOVE at the end point and UP, spaced 100 ms apart on one
        // event timeline.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static Bitmap assertBitmap(View root, int id) {
        // Fails, naming the view, unless it shows a BitmapDrawable with a non-empty bitmap, and
        // returns that bitmap.
        ImageView iv = root.findViewById(id);
        assertTrue(root.getResources().getResourceEntryName(id) + " has a drawn bitmap", iv.getDrawable() instanceof BitmapDrawable);
        Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        assertTrue(b.getWidth() > 0 && b.getHeight() > 0);
        return b;
    }

    /** The four day columns show forecast days 1..4 as stored: day name, high and low. */
    void assertFourDays(View v) {
        int[] names = {R.id.napnameTextView_0, R.id.napnameTextView_1, R.id.napnameTextView_2, R.id.napnameTextView_3};
        int[] highs = {R.id.napfokTextView_max_0, R.id.napfokTextView_max_1, R.id.napfokTextView_max_2, R.id.napfokTextView_max_3};
        int[] lows = {R.id.napfokTextView_min_0, R.id.napfokTextView_min_1, R.id.napfokTextView_min_2, R.id.napfokTextView_min_3};
        for (int i = 0; i < 4; i++) {
            // Column i shows forecast day i + 1, so fcast_0 is never shown; highs and lows carry a
            // degree sign.
            String f = "fcast_" + (i + 1) + "_";
            assertEquals(DAYS[Integer.parseInt(prefs.getString(f + "d", null))], text(v, names[i]));
            assertEquals(prefs.getString(f + "h", null) + "°", text(v, highs[i]));
            assertEquals(prefs.getString(f + "l", null) + "°", text(v, lows[i]));
        }
    }

    /** Day names and dates of the meteogram columns, from forecast day 1 on. */
    void assertMeteogramDays(View v, int cols) {
        for (int i = 0; i < cols; i++) {
            String f = "fcast_" + (i + 1) + "_";
            // ds is read as yyyy-MM-dd: characters 5 to 6 are the month label and characters 8 to
            // 9 are the day label.
            String ds = prefs.getString(f + "ds", null);
            assertEquals(DAYS[Integer.parseInt(prefs.getString(f + "d", null))], text(v, id("day_" + i + "_textView")));
            assertEquals(ds.substring(5, 7), text(v, id("date_month_" + i + "_textView")));
            assertEquals(ds.substring(8, 10), text(v, id("date_day_" + i + "_textView")));
        }
    }

    int id(String name) {
        // getIdentifier returns 0 for an unknown name, so a missing column view makes findViewById
        // return null and the text read fails.
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** With native graphics: lays the inflated widget out at the given size and saves a PNG. */
    static void picture(View v, String name, int wdp, int hdp) throws Exception {
        // Does nothing unless Robolectric runs with native graphics.
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE)
            return;
        // Converts dp to pixels; at xhdpi the density is 2.0, so 320 dp becomes 640 px.
        float d = v.getResources().getDisplayMetrics().density;
        int w = (int) (wdp * d), h = (int) (hdp * d);
        // The view is measured and laid out at exactly this size before drawing, because otherwise
        // it would have no size.
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(0xff607d8b); // a home-screen grey behind the widget
        v.draw(c);
        // The path is relative to the working directory; mkdirs creates target/widgets when it is
        // missing.
        File f = new File("target/widgets/" + name + ".png");
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    /**
     * Robolectric's legacy (non-native) BitmapRegionDecoder shadow fails on null options, which
     * Android allows and the radar widget's frame crop passes; native graphics are left as they are.
     */
    @Implements(value = BitmapRegionDecoder.class, shadowPicker = NullOptionsRegionDecoder.Picker.class)
    public static class NullOptionsRegionDecoder extends ShadowBitmapRegionDecoder {
        @Implementation
        @Override
        protected Bitmap decodeRegion(Rect rect, BitmapFactory.Options options) {
            // A null options argument is replaced by default options before the legacy shadow
            // decodes the region.
            return super.decodeRegion(rect, options != null ? options : new BitmapFactory.Options());
        }

        /**
         * Uses this shadow under legacy graphics and Robolectric's native decoder shadow under
         * native graphics.
         */
        public static class Picker extends GraphicsShadowPicker<Object> {
            public Picker() {
                super(NullOptionsRegionDecoder.class, ShadowNativeBitmapRegionDecoder.class);
            }
        }
    }
}
