/*
 * Robolectric tests that drive MetDroidActivity from a fresh start the way a user would, then call
 * Downloader directly without an activity. All tests share the app's default SharedPreferences,
 * its notification manager and one stub server, which is started once for the class. Each test
 * seeds preferences first, usually through consented(), and only then builds the activity, because
 * the activity reads them at start. The helpers idle the main looper after each action so posted
 * UI work runs, poll with waitFor for background downloads, and find dialogs, touch targets,
 * backdrop pages and opened browser intents. settle() drains AsyncTask's shared pool after each
 * test so no download carries over into the next one.
 */
package hu.raldavo.meteora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.android.gms.maps.model.Marker;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import hu.raldavo.meteora.stubserver.StubServer;

/**
 * Consent, the settings page, the observer login, the dialogs and the backdrop navigation, each
 * from the app's start as a user works them; then the consent gate in Downloader.
 * Conscrypt is off so that the JDK's TLS (the server stand-in's HTTPS) works inside the sandbox.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SettingsTest {

    /**
     * Reassigned in setUp before every test; prefs(), notification(), the shadow permission grants
     * and the broadcast checks all go through this application.
     */
    Application app;

    /**
     * Static and run once before any test method; the server keeps running for the whole class and
     * is shared by every test, and nothing here stops it.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start(0);
    }

    /**
     * Runs before each test, so every activity a test builds finds a test WorkManager already in
     * place.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // With SynchronousExecutor, work the app enqueues runs at once on the enqueuing thread
        // instead of a background pool, so no test has to wait for it.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    /** Lets this test's downloads finish here, so that none of them lands in the next test. */
    @After
    public void settle() {
        // AsyncTask's shared pool is cast to ThreadPoolExecutor only so that its active count and
        // its queue can be read; the activity's downloads are AsyncTasks (see runningdownload).
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        // Both checks are needed: a task can sit in the queue while no thread is active yet;
        // waitFor fails the test after 20 seconds.
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        // Finished tasks post their results to the main looper, so one more idle delivers them
        // here rather than in the next test.
        ShadowLooper.idleMainLooper();
    }

    // ---------------------------------------------------------------- jobs

    /** Nothing is fetched until the first-run dialog's "Igen"; after it the forecast loads. */
    @Test
    public void consentDialogGatesDataUntilYes() throws Exception {
        // location is already allowed, so consent alone stands between the start and the data
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // No meteora_gdpr is stored yet, so the consent dialog comes up during start.
        MetDroidActivity a = start();
        TextView temp = a.findViewById(R.id.ujmap_temp_textview);

        // shownDialog returns null when no showing dialog has this title, which the next assertion
        // turns into a failure.
        Dialog consent = shownDialog("Adatkezelési hozzájárulás");
        assertNotNull(consent);
        assertNotNull("consent notification", notification(Downloader.tag_gdpr));
        // the map is sent home before consent: its forecast task ends without a request
        shadowOf(a).clickMenuItem(R.id.menu_home);
        // runningdownload is null until a task starts, so it is checked before its status; waiting
        // for FINISHED shows the task ran to its end without producing data.
        waitFor(() -> a.runningdownload != null && a.runningdownload.getStatus() == android.os.AsyncTask.Status.FINISHED);
        assertEquals("", temp.getText().toString());
        // With no request made, no update timestamp is written.
        assertFalse(prefs().contains("update_timestamp"));

        consent.findViewById(R.id.igenButton).performClick();
        // Idling lets the dismissal and whatever the consent click posted run before the checks.
        ShadowLooper.idleMainLooper();
        assertFalse(consent.isShowing());
        assertTrue(prefs().getBoolean("meteora_gdpr", false));
        assertNull("consent notification cancelled", notification(Downloader.tag_gdpr));
        // The forecast arrives on a background thread, and waitFor keeps idling the main looper so
        // its UI update can land.
        waitFor(() -> temp.getText().toString().endsWith("°"));
    }

    /** Every settings control keeps its choice over a restart. */
    @Test
    public void settingsAreStoredAndReadBackOnNextStart() {
        consented();
        // The controller is kept so this activity can be torn down before the restart below.
        ActivityController<MetDroidActivity> c = Robolectric.buildActivity(MetDroidActivity.class).setup();
        MetDroidActivity a = c.get();
        ShadowLooper.idleMainLooper();
        openPage(a, R.id.backdrop_menu_beallitas);
        // not opened from a widget: the per-widget options are locked
        for (int id : new int[]{R.id.naptarCheckBox, R.id.warningCheckBox, R.id.oraCheckBox})
            assertFalse(a.findViewById(id).isEnabled());
        // Each id must be either a CheckBox or a radio button directly inside a RadioGroup,
        // because the readback loop below checks it one of those two ways.
        int[] choices = {R.id.bor2RadioButton, R.id.fontosRadioButton, R.id.AROMEModelRadioButton,
                R.id.forgalomCheckBox, R.id.fcastDisplayMeteogramRadioButton,
                R.id.winddirectionAndStrengthRadioButton, R.id.meteogramUTCRadioButton, R.id.POPIconOMSZRadioButton,
                R.id.PRODarkOnlyRadioButton, R.id.PROLogoEmbossRadioButton, R.id.PROIconOMSZRadioButton};
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // Budapest is one or two hours ahead of UTC, so UTC and local hour labels cannot coincide;
        // the old zone is restored in finally so other tests keep it.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Europe/Budapest"));
        try {
            for (int id : choices)
                a.findViewById(id).performClick();
            ShadowLooper.idleMainLooper();
            // acting at once: the meteogram replaces the day table, its hours are UTC (local would be 1 or 2)
            assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_meteogram_scrollview).getVisibility());
            assertEquals("0", ((TextView) a.findViewById(R.id.elorelayout).findViewById(R.id.time_textView_0)).getText().toString());
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
        // Choosing bor2 stores the skin type as the string "2", not as an int.
        assertEquals("2", prefs().getString("skin_type", ""));
        assertEquals(MetDroidActivity.page_nekemfontos, prefs().getInt(app.getString(R.string.start_page_key), 0));
        // The stored value keeps its leading dot, which is what the version string is later
        // checked to end with.
        assertEquals(".AROME", prefs().getString(app.getString(R.string.meteora_datasource_key), null));
        assertTrue(prefs().getBoolean("meteora_use_traffic_overlay", false));
        assertTrue(prefs().getBoolean("meteora_use_meteogram", false));
        // winddirectionAndStrength maps to bottom region 1.
        assertEquals(1, prefs().getInt("meteora_bottom_region", 0));
        assertFalse(prefs().getBoolean("meteora_meteogram_use_localtime", true));
        assertEquals(MetDroidActivity.POP_WIDGET_ICON_OMSZ, prefs().getInt("meteora_pop_widget_icon", -1));
        assertEquals(MetDroidActivity.PRO_WIDGET_LIGHT_DARKONLY, prefs().getInt("meteora_pro_widget_light_auto", -1));
        assertEquals(MetDroidActivity.PRO_WIDGET_LOGO_EMBOSS, prefs().getInt("meteora_pro_widget_logo", -1));
        assertEquals(MetDroidActivity.PRO_WIDGET_ICON_OMSZ, prefs().getInt("meteora_pro_widget_icon", -1));
        // A full teardown before the second start means activity b can only learn the choices from
        // what was stored.
        c.pause().stop().destroy();

        MetDroidActivity b = start();
        for (int id : choices) {
            View v = b.findViewById(id);
            // The resource entry name is the failure message, so a failing control is named.
            assertTrue(b.getResources().getResourceEntryName(id), v instanceof CheckBox
                    ? ((CheckBox) v).isChecked() : ((RadioGroup) v.getParent()).getCheckedRadioButtonId() == id);
        }
        // where the code makes them act at start: the start page, the request token, the map
        assertEquals(View.VISIBLE, b.findViewById(R.id.nekemfontos_content_layout).getVisibility());
        // The map page is made INVISIBLE, not GONE, when another start page is chosen.
        assertEquals(View.INVISIBLE, b.findViewById(R.id.terkep_content_layout).getVisibility());
        assertEquals(b.getString(R.string.backdrop_title_nekemfontos), toolbar(b).getTitle().toString());
        // The data source setting reaches requests through AppVersion's version string.
        assertTrue(AppVersion.getVersionString(b).endsWith(".AROME"));
        assertEquals(View.VISIBLE, b.findViewById(R.id.bottom_meteogram_scrollview).getVisibility());
        // With the meteogram shown, the day table include is removed from layout entirely.
        assertEquals(View.GONE, b.findViewById(R.id.bottom_clone_include).getVisibility());
    }

    /** Each widget styling choice is flagged and broadcast to the widget receiver for a redraw. */
    @Test
    public void widgetStylingChoicesBroadcastARedraw() {
        consented();
        MetDroidActivity a = start();
        int[] choices = {R.id.POPIconOMSZRadioButton, R.id.PROLightOnlyRadioButton, R.id.PROLogoLinesRadioButton,
                R.id.PROIconOMSZRadioButton, R.id.winddirectionAndStrengthRadioButton, R.id.meteogramUTCRadioButton};
        // Each choice is tested on its own: the flag is cleared and the broadcast log emptied
        // first, so both results belong to this click alone.
        for (int id : choices) {
            prefs().edit().putBoolean("needs_widgetupdate", false).commit();
            shadowOf(app).clearBroadcastIntents();
            a.findViewById(id).performClick();
            ShadowLooper.idleMainLooper();
            String name = a.getResources().getResourceEntryName(id);
            assertTrue(name, prefs().getBoolean("needs_widgetupdate", false));
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            // Exactly one broadcast per choice; a second send or none at all fails the check.
            assertEquals(name, 1, sent.size());
            assertEquals(MetAppWidgetAlarmReceiver.class.getName(), sent.get(0).getComponent().getClassName());
            // The default of true makes a missing extra fail, so the intent must carry
            // reschedule=false explicitly.
            assertFalse(sent.get(0).getBooleanExtra("reschedule", true));
        }
    }

    /** The skin type chooses the UV burn time that the map's data marker shows. */
    @Test
    public void skinTypeSetsUvBurnTimeInMapMarker() {
        consented();
        MetDroidActivity a = start();
        // Skin type 3 is chosen before the UV overlay is opened.
        a.findViewById(R.id.bor3RadioButton).performClick();
        a.findViewById(R.id.ujmap_overlay_button_uv).performClick();
        // Waits until the first overlay has a provider whose data is ready; every part is null- or
        // empty-checked, since each is filled in asynchronously.
        waitFor(() -> a.meteoraGroundOverlays != null && !a.meteoraGroundOverlays.isEmpty()
                && a.meteoraGroundOverlays.get(0).provider != null && a.meteoraGroundOverlays.get(0).provider.dataready);
        // the UV frame under the marker reads 7.5 (winter frames of the stand-in stay below 2)
        byte[] data = a.meteoraGroundOverlays.get(0).provider.data;
        // Writes indexes 3, 7, 11 and so on, one byte in every group of four, with 75 plus
        // DATA_VALUE_SHIFT; the byte cast keeps only the low eight bits of the sum.
        for (int i = 3; i < data.length; i += 4)
            data[i] = (byte) (75 + LocalTileProvider.DATA_VALUE_SHIFT);
        // The marker is recomputed from the overwritten bytes, not from the downloaded ones.
        a.updateMarker();
        // The snippet is the failure message; markerSnippet gives "(no marker)" when the fragment
        // has none.
        assertTrue(markerSnippet(a), markerSnippet(a).endsWith("(leégés 40-45 perc)"));

        // The same data with skin type 0 must give the shorter burn time.
        a.findViewById(R.id.bor0RadioButton).performClick();
        a.updateMarker();
        assertTrue(markerSnippet(a), markerSnippet(a).endsWith("(leégés 15-20 perc)"));
    }

    /** Motion mode shows its notification and tells the server at once. */
    @Test
    public void motionModeNotifiesAndSendsRequest() {
        consented();
        MetDroidActivity a = start();
        // Fine location is granted before the checkbox is clicked.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        CheckBox mozgas = a.findViewById(R.id.mozgasCheckBox);

        mozgas.performClick();
        assertTrue(prefs().getBoolean("use_motion", false));
        assertEquals("Mozgáskövetés aktív!", shadowOf(notification(Downloader.tag_motion)).getContentText().toString());
        // meteora_downloads counts the requests sent, so turning motion on adds one and turning it
        // off adds a second.
        waitFor(() -> prefs().getInt("meteora_downloads", 0) == 1);

        mozgas.performClick();
        assertFalse(prefs().getBoolean("use_motion", true));
        assertNull(notification(Downloader.tag_motion));
        waitFor(() -> prefs().getInt("meteora_downloads", 0) == 2);
    }

    /** Opened from a widget, its own options are stored for that widget and read back. */
    @Test
    public void widgetOptionsStoredPerWidget() {
        consented();
        // Widget id 42 makes the activity act as that widget's configuration screen.
        Intent fromWidget = new Intent(app, MetDroidActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 42);
        ActivityController<MetDroidActivity> c = Robolectric.buildActivity(MetDroidActivity.class, fromWidget).setup();
        MetDroidActivity a = c.get();
        int[] boxes = {R.id.naptarCheckBox, R.id.warningCheckBox, R.id.oraCheckBox};
        for (int id : boxes) {
            assertTrue(a.findViewById(id).isEnabled());
            a.findViewById(id).performClick();
        }
        // Per-widget options live in their own preferences file, named with the widget id as a
        // suffix; mode 0 is private mode.
        SharedPreferences w42 = app.getSharedPreferences("MetDroidAppWidget_42", 0);
        assertTrue(w42.getBoolean("calendar_checkbox", false));
        assertTrue(w42.getBoolean("show_warning", false));
        assertTrue(w42.getBoolean("hourdot_checkbox", false));
        c.pause().stop().destroy();

        // The same widget intent, on a fresh activity, must read the stored options back.
        MetDroidActivity b = Robolectric.buildActivity(MetDroidActivity.class, fromWidget).setup().get();
        for (int id : boxes)
            assertTrue(((CheckBox) b.findViewById(id)).isChecked());

        // a POP widget has no warning option
        app.getSharedPreferences("MetDroidAppWidget_7", 0).edit().putInt("widget_type", MetDroidActivity.WIDGET_TYPE_POP).commit();
        MetDroidActivity pop = Robolectric.buildActivity(MetDroidActivity.class,
                new Intent(app, MetDroidActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)).setup().get();
        assertEquals(View.GONE, pop.findViewById(R.id.widget_config_warning_tablerow).getVisibility());
    }

    /** The observer login is stored and locked by its checkbox, and the menu opens the observer site with it. */
    @Test
    public void observerLoginStoredAndMenuOpensSite() {
        consented();
        ActivityController<MetDroidActivity> c = Robolectric.buildActivity(MetDroidActivity.class).setup();
        MetDroidActivity a = c.get();
        ShadowLooper.idleMainLooper();
        // The observer menu item exists but stays hidden while no login is stored.
        assertFalse("no login, no menu item", menuItemVisible(a, R.id.menu_metesz));
        openPage(a, R.id.backdrop_menu_beallitas);
        EditText email = a.findViewById(R.id.emailEditText), jelszo = a.findViewById(R.id.jelszoEditText);
        email.setText("eszlelo@example.hu");
        jelszo.setText("titok");
        // Checking the box stores both fields and then locks them.
        a.findViewById(R.id.meteszCheckBox).performClick();
        assertEquals("eszlelo@example.hu", prefs().getString("metesz_email", ""));
        assertEquals("titok", prefs().getString("metesz_password", ""));
        assertFalse(email.isEnabled());
        assertFalse(jelszo.isEnabled());

        openPage(a, R.id.backdrop_menu_terkep);
        assertTrue(menuItemVisible(a, R.id.menu_metesz));
        shadowOf(a).clickMenuItem(R.id.menu_metesz);
        // nextView skips started activities that are not ACTION_VIEW, such as permission requests.
        Uri site = nextView(a).getData();
        // The stored login is sent in the query string, followed by the position.
        assertTrue(site.toString(), site.toString().contains("username=eszlelo@example.hu&password=titok&lat="));
        c.pause().stop().destroy();

        MetDroidActivity b = start();
        EditText email2 = b.findViewById(R.id.emailEditText);
        assertTrue(((CheckBox) b.findViewById(R.id.meteszCheckBox)).isChecked());
        assertEquals("eszlelo@example.hu", email2.getText().toString());
        assertFalse(email2.isEnabled());
        b.findViewById(R.id.meteszCheckBox).performClick();
        // The default "x" tells a missing key apart from an empty one: unchecking stores empty
        // strings rather than removing the keys.
        assertEquals("", prefs().getString("metesz_email", "x"));
        assertEquals("", prefs().getString("metesz_password", "x"));
        assertTrue(email2.isEnabled());
    }

    /** What's new once per version, the about dialog from the menu, the tutorial link from the help pages. */
    @Test
    public void whatsNewAboutAndTutorial() {
        // Only consent is stored, not a news version, so the news dialog appears on this start.
        prefs().edit().putBoolean("meteora_gdpr", true).commit();
        ActivityController<MetDroidActivity> c = Robolectric.buildActivity(MetDroidActivity.class).setup();
        MetDroidActivity a = c.get();
        Dialog whatsnew = shownDialog("Újdonságok");
        assertNotNull(whatsnew);
        whatsnew.findViewById(R.id.OKbutton).performClick();
        assertFalse(whatsnew.isShowing());
        // Closing the news dialog stores the current version code, which is what suppresses it on
        // the next start.
        assertEquals(a.getVersionCode(), prefs().getInt("meteora_whatsnew", -1));
        c.pause().stop().destroy();

        MetDroidActivity b = start();
        assertNull("shown once per version", shownDialog("Újdonságok"));
        shadowOf(b).clickMenuItem(R.id.menu_about);
        Dialog about = shownDialog("Névjegy");
        // The about dialog shows the build time in parentheses.
        assertEquals("(2024.09.13)", ((TextView) about.findViewById(R.id.buildTimeText)).getText().toString());
        about.findViewById(R.id.OKbutton).performClick();
        assertFalse(about.isShowing());

        // help pages without the forecast panel: page 0 on to page 7, which links the tutorial
        b.findViewById(R.id.buttonShowCompositeFcast).performClick();
        // The help pages open on page 0.
        shadowOf(b).clickMenuItem(R.id.menu_help);
        assertEquals(View.VISIBLE, b.findViewById(R.id.ho_0_layout).getVisibility());
        // Five forward taps, on pages 0 through 4 in turn, must end on page 7.
        for (int id : new int[]{R.id.ho_0_elore_imageView, R.id.ho_1_elore_imageView, R.id.ho_2_elore_imageView,
                R.id.ho_3_elore_imageView, R.id.ho_4_elore_imageView})
            b.findViewById(id).performClick();
        ViewGroup ho7 = b.findViewById(R.id.ho_7_layout);
        assertEquals(View.VISIBLE, ho7.getVisibility());
        ArrayList<View> found = new ArrayList<>();
        // Every view showing the tutorial label is found, but only those with a click listener are
        // clicked.
        ho7.findViewsWithText(found, b.getString(R.string.menu_tutorial), View.FIND_VIEWS_WITH_TEXT);
        for (View v : found)
            if (v.hasOnClickListeners())
                v.performClick();
        assertEquals(b.tutorialURL, nextView(b).getData().toString());
    }

    /** The toolbar's navigation icon opens the backdrop, whose menu switches pages and their toolbar menus. */
    @Test
    @Config(qualifiers = "w411dp-h820dp-xhdpi")
    public void backdropNavigationSwitchesPagesAndMenus() {
        consented();
        // One stored place named Pécs, so the page shows a single card with a delete button.
        prefs().edit().putString("fontos_places_key", "#46.0727;18.2323;Pécs;F").commit();
        MetDroidActivity a = start();
        Toolbar toolbar = toolbar(a);
        assertEquals(a.getString(R.string.backdrop_title_terkep), toolbar.getTitle().toString());
        assertNotNull(toolbar.getMenu().findItem(R.id.menu_home));

        // The navigation icon opens the backdrop: the title becomes the menu title and the toolbar
        // menu is emptied.
        navigationButton(toolbar).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(a.getString(R.string.backdrop_title_menu), toolbar.getTitle().toString());
        assertEquals(0, toolbar.getMenu().size());
        assertEquals(View.VISIBLE, a.findViewById(R.id.backdrop_navigation).getVisibility());
        // The front layout slides down by the reveal height; the float translation is compared
        // with the integer pixel size.
        waitFor(() -> a.findViewById(R.id.front_layout).getTranslationY()
                == a.getResources().getDimensionPixelSize(R.dimen.backdrop_reveal_height));

        // The backdrop is already open here, so the item is picked directly, without openPage.
        choose(a, R.id.backdrop_menu_beallitas);
        assertEquals(View.VISIBLE, a.findViewById(R.id.beallitas_content_layout).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.terkep_content_layout).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.nekemfontos_content_layout).getVisibility());
        assertEquals(a.getString(R.string.backdrop_title_beallitas), toolbar.getTitle().toString());
        // assertMenu checks both the number of items and their order.
        assertMenu(toolbar.getMenu(), R.id.menu_wwwmethu, R.id.menu_about);
        waitFor(() -> a.findViewById(R.id.front_layout).getTranslationY() == 0);

        openPage(a, R.id.backdrop_menu_nekemfontos);
        assertEquals(View.VISIBLE, a.findViewById(R.id.nekemfontos_content_layout).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.beallitas_content_layout).getVisibility());
        assertEquals(a.getString(R.string.backdrop_title_nekemfontos), toolbar.getTitle().toString());
        assertMenu(toolbar.getMenu(), R.id.fontos_add, R.id.menu_about);
        // the closed menu stays behind the page: touches reach the card and the checkbox under it
        waitFor(() -> a.findViewById(R.id.front_layout).getTranslationY() == 0);
        // A real tap through the window rather than performClick, so it reaches only the view
        // actually on top at that point.
        touch(a, ((ViewGroup) a.findViewById(R.id.nekemfontos_content)).getChildAt(0).findViewById(R.id.delImageButton));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull("delete question", ask);
        assertEquals("Biztosan törli a következő helyszínt: Pécs?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ((androidx.appcompat.app.AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming removes the place from the activity's list.
        assertEquals(0, a.myplaces_list.size());
        CheckBox custom = a.findViewById(R.id.use_custom_checkbox); // now at the top of the page
        // Tapped through the window as well, so an overlapping backdrop menu would take the touch
        // and leave the box unchecked.
        touch(a, custom);
        assertTrue(custom.isChecked());

        openPage(a, R.id.backdrop_menu_terkep);
        assertEquals(View.VISIBLE, a.findViewById(R.id.terkep_content_layout).getVisibility());
        assertNotNull(toolbar.getMenu().findItem(R.id.menu_eszlel));
        // The address comes from nextView, so permission requests started earlier are skipped.
        shadowOf(a).clickMenuItem(R.id.menu_wwwmethu);
        assertEquals("https://raldavo.hu/idojaras/aktualis_idojaras/", nextView(a).getData().toString());
    }

    // ---------------------------------------------------------------- rules and branches

    /** "Nem" on the consent dialog closes the app. */
    @Test
    public void consentRefusedClosesApp() {
        // Without a stored consent the dialog comes up on start.
        MetDroidActivity a = start();
        shownDialog("Adatkezelési hozzájárulás").findViewById(R.id.nemButton).performClick();
        assertTrue(a.isFinishing());
        assertFalse(prefs().getBoolean("meteora_gdpr", false));
    }

    /** Downloader's gate: without consent no connection is opened and the notification asks for it. */
    @Test
    public void downloaderSendsNothingWithoutConsent() {
        // Called with no activity and no meteora_gdpr stored, so the consent check is what
        // produces the empty result.
        String none = Downloader.readAlertJSONFeed(app, 47.5f, 19.0f, 1.6f, false, true, null, null);
        assertEquals("", none);
        // The expected log value is the one written before the connection step.
        assertEquals("failed before the connection step", "E", prefs().getString("metdroid_log", ""));
        assertNotNull(notification(Downloader.tag_gdpr));
    }

    // ---------------------------------------------------------------- helpers

    SharedPreferences prefs() {
        // Every preference check in this class goes through the default preferences file.
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** Consent given and this version's news seen earlier. */
    void consented() {
        prefs().edit().putBoolean("meteora_gdpr", true).putInt("meteora_whatsnew", 1).commit();
    }

    /**
     * Builds and sets up the activity, then idles the main looper so work posted during start,
     * such as dialogs, has run before the caller looks.
     */
    static MetDroidActivity start() {
        MetDroidActivity a = Robolectric.buildActivity(MetDroidActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /**
     * Polls every 50 ms with a 20-second limit; an already true condition returns without idling,
     * and each round idles the main looper so results from background threads can be posted.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the test as a failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Searches every dialog shown so far but accepts only one still showing; String.valueOf turns
     * a null title into "null", so a title-less dialog never matches.
     */
    static Dialog shownDialog(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
                return d;
        return null;
    }

    /**
     * Looks up the app's posted notification by tag with id 0, and returns null once it is
     * cancelled.
     */
    android.app.Notification notification(String tag) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(tag, 0);
    }

    static Toolbar toolbar(MetDroidActivity a) {
        return a.findViewById(R.id.toolbar);
    }

    /**
     * The first ImageButton child of the toolbar is taken as its navigation icon.
     */
    static ImageButton navigationButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                return (ImageButton) toolbar.getChildAt(i);
        throw new AssertionError("no navigation button");
    }

    /** A finger's tap at the middle of the view, dispatched to the window as the screen would. */
    static void touch(MetDroidActivity a, View v) {
        // Window coordinates of the view's center; the events then go through the decor view's
        // normal hit testing.
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        float x = xy[0] + v.getWidth() / 2f, y = xy[1] + v.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point 50 ms apart, which counts as a tap; the idle that follows
        // runs the click it posts.
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** A tap on a backdrop menu item. */
    static void choose(MetDroidActivity a, int item) {
        NavigationView nav = a.findViewById(R.id.backdrop_navigation);
        // Runs the item's action as a tap on the backdrop menu would, and idles so the page switch
        // completes.
        nav.getMenu().performIdentifierAction(item, 0);
        ShadowLooper.idleMainLooper();
    }

    /** Opens the backdrop with the toolbar's navigation icon and picks a page. */
    static void openPage(MetDroidActivity a, int item) {
        navigationButton(toolbar(a)).performClick();
        choose(a, item);
    }

    static boolean menuItemVisible(MetDroidActivity a, int id) {
        android.view.MenuItem item = toolbar(a).getMenu().findItem(id);
        // An item missing from the menu counts as not visible.
        return item != null && item.isVisible();
    }

    static void assertMenu(Menu menu, int... ids) {
        assertEquals(ids.length, menu.size());
        for (int i = 0; i < ids.length; i++)
            assertEquals(ids[i], menu.getItem(i).getItemId());
    }

    static String markerSnippet(MetDroidActivity a) {
        // marker is read through reflection from the activity's mFragment.
        Marker m = ReflectionHelpers.getField(a.mFragment, "marker");
        return m == null ? "(no marker)" : m.getSnippet();
    }

    /** The next browser page the app opened (permission requests are started activities too). */
    static Intent nextView(MetDroidActivity a) {
        Intent i;
        // Drains started activities in order; the non-VIEW ones it skips are consumed, so a later
        // call will not see them.
        while ((i = shadowOf(a).getNextStartedActivity()) != null)
            if (Intent.ACTION_VIEW.equals(i.getAction()))
                return i;
        throw new AssertionError("no page opened");
    }
}
