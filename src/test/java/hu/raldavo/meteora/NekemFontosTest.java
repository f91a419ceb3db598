/*
 * Drives the personal-places page of MetDroidActivity from start to finish under Robolectric,
 * against StubServer, which is started once for the whole class. Each test seeds the default
 * SharedPreferences, then builds the activity through start() and acts on its views. It lets
 * background work drain through quiet() before it asserts on the cards, on myplaces_list and on
 * the saved preference strings. setUp, quiet and tearDown share the AsyncTask executor override
 * and the pending counter, so quiet can tell when downloads and their main-thread callbacks have
 * settled. A restart is pause().stop().destroy() followed by a fresh start() over the same
 * preferences.
 */
package hu.raldavo.meteora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.material.navigation.NavigationView;

import hu.raldavo.meteora.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The "Nekem fontos" page from the app's start, with the weather server stand-in: one test per job
 * of the page, then the rules they rest on. Conscrypt is off because the in-process server stand-in
 * uses the JDK's TLS, which breaks when Conscrypt is the first security provider.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class NekemFontosTest {

    @BeforeClass
    public static void server() throws Exception {
        // Static and run once, so every test in the class talks to the same server.
        StubServer.start(0);
    }

    SharedPreferences prefs;
    ExecutorService bg;
    /** Background tasks (AsyncTask) handed out and not yet finished. */
    final AtomicInteger pending = new AtomicInteger();

    @Before
    public void setUp() {
        // Any WorkManager work that the activity enqueues runs inline on the calling thread, so a
        // test never waits on a worker thread it cannot see.
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication(),
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // These are set before any activity is built, because start() reads the preferences during
        // setup; commit() writes synchronously, so the values are already there.
        prefs.edit().putBoolean("meteora_gdpr", true).putFloat("meteora_lat", 47.5f).putFloat("meteora_lon", 19.04f).commit();
        // AsyncTasks run one after another, as on a device, on a thread the test can wait for
        bg = Executors.newSingleThreadExecutor();
        // Every AsyncTask goes through this executor, which is what lets quiet() know when all of
        // them have finished.
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            // The counter rises before the task is queued, so quiet() never sees zero while a task
            // is waiting but has not started yet.
            pending.incrementAndGet();
            bg.execute(() -> {
                try {
                    r.run();
                } finally {
                    // This is in finally so that a task which throws still counts as done;
                    // otherwise quiet() would spin to its timeout.
                    pending.decrementAndGet();
                }
            });
        });
    }

    @After
    public void tearDown() throws InterruptedException {
        // shutdown() still runs the tasks already queued; no new ones are accepted.
        bg.shutdown();
        // The test fails if queued tasks outlive it by 60 s, so no download of one test can land
        // in the next one's setup.
        assertTrue(bg.awaitTermination(60, TimeUnit.SECONDS));
    }

    // ------------------------------------------------------------------ helpers

    /** Starts the app as its launcher does and opens the page from the backdrop menu. */
    ActivityController<MetDroidActivity> start() throws InterruptedException {
        // setup() takes the activity through create, start, resume and visible; idle() then runs
        // whatever the activity posted during those steps.
        ActivityController<MetDroidActivity> c = Robolectric.buildActivity(MetDroidActivity.class).setup();
        idle();
        NavigationView nav = c.get().findViewById(R.id.backdrop_navigation);
        // This acts as a tap on the page's menu item with flags 0; quiet() then waits for the
        // loads the page starts.
        nav.getMenu().performIdentifierAction(R.id.backdrop_menu_nekemfontos, 0);
        quiet();
        return c;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until no background task is left (at most 60 s). */
    void quiet() throws InterruptedException {
        // 1200 rounds of 50 ms give the 60 s cap.
        for (int i = 0; i < 1200; i++) {
            idle();
            if (pending.get() == 0) {
                // The zero is checked a second time because a finished task posts its result to
                // the main looper before it decrements. For example, a download ends and pending
                // drops to 0, but its result callback, still queued, starts another AsyncTask;
                // this idle runs that callback, pending goes back to 1, and the loop continues.
                idle();
                if (pending.get() == 0)
                    return;
            }
            Thread.sleep(50);
        }
        fail("background work did not end");
    }

    static Dialog latestDialog() {
        // If an earlier dialog has already been dismissed, isShowing fails here. If no dialog
        // exists at all, d is null and the call throws.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    static void answer(Dialog d, int which) {
        ((androidx.appcompat.app.AlertDialog) d).getButton(which).performClick();
        idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static int background(View root, int id) {
        // The view's background must be a ColorDrawable, otherwise the cast throws.
        return ((ColorDrawable) root.findViewById(id).getBackground()).getColor();
    }

    static MyplaceDataProcessor place(MetDroidActivity a, String name) {
        // This is a linear scan that skips lake processors and returns the first exact name match,
        // or null when no place has that name.
        for (PreswAbstractDataProcessor p : a.myplaces_list)
            if (p instanceof MyplaceDataProcessor && ((MyplaceDataProcessor) p).name.equals(name))
                return (MyplaceDataProcessor) p;
        return null;
    }

    String placesPref(MetDroidActivity a) {
        // The empty default makes "" mean either nothing was stored or the list was cleared.
        return prefs.getString(a.getString(R.string.fontos_places_key), "");
    }

    /** Opens the add dialog from the menu and picks one of its radio buttons. */
    static Dialog addDialog(MetDroidActivity a, int radio) {
        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(a).clickMenuItem(R.id.fontos_add));
        idle();
        Dialog add = latestDialog();
        add.findViewById(radio).performClick();
        return add;
    }

    static PopupWindow popup() {
        // This is the latest popup of the whole application, not of one activity.
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(w);
        assertTrue(w.isShowing());
        return w;
    }

    static void clickChild(ExpandableListView list, int group, int child) {
        // A child of a collapsed group has no flat position, so the group is expanded first.
        list.expandGroup(group);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // The click goes through with a null view and id 0; it returns true only when a click
        // listener handled it.
        assertTrue(list.performItemClick(null, flat, 0));
    }

    static String header(ExpandableListView list, int group) {
        // The group object of the adapter is read as a ListElement, whose text is the header shown
        // for that group.
        return ((MetDroidActivity.ListElement) list.getExpandableListAdapter().getGroup(group)).getmText();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void addPlaceShowsItsForecastAndComesBackOnNextStart() throws Exception {
        ActivityController<MetDroidActivity> c = start();
        MetDroidActivity a = c.get();
        Dialog add = addDialog(a, R.id.fontosRadio);
        idle(); // the small map of the dialog gets ready
        // the search button opens the Places autocomplete screen for request 4422
        add.findViewById(R.id.floatingActionButton).performClick();
        // The search button must have started an activity for a result, with the activity's
        // autocomplete request code.
        ShadowActivity.IntentForResult search = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MetDroidActivity.AUTOCOMPLETE_REQUEST_CODE, search.requestCode);
        // The screen is built from the very intent the activity sent. The first child of its
        // content view is used as the form, a text field followed by a button.
        AutocompleteActivity ac = Robolectric.buildActivity(AutocompleteActivity.class, search.intent).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) ac.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("Szeged");
        form.getChildAt(1).performClick();
        // The search screen's result code and intent go back to the page, as onActivityResult
        // would receive them.
        shadowOf(a).receiveResult(search.intent, shadowOf(ac).getResultCode(), shadowOf(ac).getResultIntent());
        idle();
        assertEquals("Szeged", text(add.getWindow().getDecorView(), R.id.nameText));

        add.findViewById(R.id.button).performClick();
        quiet();
        assertFalse(add.isShowing());
        MyplaceDataProcessor p = place(a, "Szeged");
        assertNotNull(p);
        // the new place is the centre of the dialog's map, which the search moved to the town
        assertEquals(46.253f, p.lat, 0.001f);
        assertEquals(20.1414f, p.lon, 0.001f);
        // The card is a direct child of the page's content layout.
        assertSame(a.findViewById(R.id.nekemfontos_content), p.parentlayout.getParent());
        assertEquals("Szeged", text(p.parentlayout, R.id.fontos_card_title));
        // A time such as "9:05" or "14:30" passes.
        assertTrue(text(p.parentlayout, R.id.fontos_card_time).matches("\\d{1,2}:\\d\\d"));
        // A temperature such as "-3°" or "21°" passes.
        assertTrue(text(p.parentlayout, R.id.ujmap_temp_textview).matches("-?\\d+°"));
        for (int id : new int[]{R.id.napnameTextView_0, R.id.napnameTextView_3})
            assertFalse(text(p.parentlayout, id).isEmpty());
        assertTrue(text(p.parentlayout, R.id.napfokTextView_max_0).matches("-?\\d+°"));
        // Each place is stored as "#lat;lon;name;flag", and the flag F marks the alert as off.
        assertEquals("#46.253;20.1414;Szeged;F", placesPref(a));

        c.pause().stop().destroy();
        MetDroidActivity b = start().get();
        MyplaceDataProcessor q = place(b, "Szeged");
        assertNotNull(q);
        // There is exactly one place after the restart, so reloading the preferences does not add
        // a duplicate.
        assertEquals(1, b.myplaces_list.size());
        // A delta of 0 is used: the floats that were saved must parse back unchanged.
        assertEquals(p.lat, q.lat, 0f);
        assertEquals(p.lon, q.lon, 0f);
        assertTrue(text(q.parentlayout, R.id.ujmap_temp_textview).matches("-?\\d+°"));
    }

    @Test
    public void alertSwitchIsConfirmedAndDeleteStopsItFirst() throws Exception {
        // Both places start with their alert flag F.
        prefs.edit().putString("fontos_places_key", "#47.4979;19.0402;Budapest;F#46.0727;18.2323;Pécs;F").commit();
        ActivityController<MetDroidActivity> c = start();
        MetDroidActivity a = c.get();
        MyplaceDataProcessor p = place(a, "Budapest");
        Switch sw = p.parentlayout.findViewById(R.id.regSwitch);
        assertFalse(sw.isChecked());
        assertEquals("F", p.reply_alert); // the server confirmed nfstop

        sw.performClick();
        // This is checked before quiet(), so the preference is rewritten at the tap itself, ahead
        // of the server's answer.
        assertEquals("#47.4979;19.0402;Budapest;T#46.0727;18.2323;Pécs;F", placesPref(a));
        quiet();
        assertEquals("T", p.reply_alert); // the server confirmed nfname
        assertFalse(ShadowToast.showedToast("Értesítés beállítása Budapest helyre nem sikerült!"));

        // a place without the alert goes at once after the question
        MyplaceDataProcessor pecs = place(a, "Pécs");
        pecs.parentlayout.findViewById(R.id.delImageButton).performClick();
        idle();
        Dialog ask = latestDialog();
        assertEquals("Biztosan törli a következő helyszínt: Pécs?", text(ask.getWindow().getDecorView(), android.R.id.message));
        // The negative answer leaves the place in the list.
        answer(ask, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(a.myplaces_list.contains(pecs));
        pecs.parentlayout.findViewById(R.id.delImageButton).performClick();
        idle();
        // Pécs has no alert, so it goes as soon as the question is answered yes.
        answer(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(a.myplaces_list.contains(pecs));
        assertNull(pecs.parentlayout.getParent());
        assertEquals("#47.4979;19.0402;Budapest;T", placesPref(a));

        // on the next start the place comes with its alert on; deleting it stops the alert first
        c.pause().stop().destroy();
        a = start().get();
        p = place(a, "Budapest");
        assertTrue(((Switch) p.parentlayout.findViewById(R.id.regSwitch)).isChecked());
        assertEquals("T", p.reply_alert);
        p.parentlayout.findViewById(R.id.delImageButton).performClick();
        idle();
        answer(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue("kept until the server confirms the stop", a.myplaces_list.contains(p));
        // get_alert holds the requested state; F asks the server to stop the alert.
        assertEquals("F", p.get_alert);
        quiet();
        assertEquals("F", p.reply_alert);
        // The place leaves the list only after quiet(), once the reply has confirmed the stop.
        assertFalse(a.myplaces_list.contains(p));
        assertNull(p.parentlayout.getParent());
        assertEquals("", placesPref(a));
    }

    @Test
    public void lakeCardsShowTheServersLevelAndCanBeDeleted() throws Exception {
        MetDroidActivity a = start().get();
        // Each lake radio button adds its card, and the dialog closes on the button alone, with no
        // background wait.
        for (int radio : new int[]{R.id.balatonRadio, R.id.velenceiRadio, R.id.tiszaRadio}) {
            Dialog add = addDialog(a, radio);
            add.findViewById(R.id.button).performClick();
            idle();
            assertFalse(add.isShowing());
        }
        quiet();
        // The count is 5 because Balaton brings three processors (W, C and E) onto one card, plus
        // one each for Velencei and Tisza.
        assertEquals(5, a.myplaces_list.size());
        assertTrue(prefs.getBoolean(a.getString(R.string.fontos_balaton_key), false));
        assertTrue(prefs.getBoolean(a.getString(R.string.fontos_velencei_key), false));
        assertTrue(prefs.getBoolean(a.getString(R.string.fontos_tisza_key), false));

        View balaton = a.balatonWDataProcessor.parentlayout;
        assertLevel(a, a.balatonWDataProcessor, balaton, R.id.taviTV, R.id.taviSzintTV);
        assertLevel(a, a.balatonCDataProcessor, balaton, R.id.kozepsoTV, R.id.kozepsoSzintTV);
        assertLevel(a, a.balatonEDataProcessor, balaton, R.id.keletiTV, R.id.keletiSzintTV);
        assertLevel(a, a.velenceiDataProcessor, a.velenceiDataProcessor.parentlayout, R.id.taviTV, R.id.taviSzintTV);
        assertLevel(a, a.tiszaDataProcessor, a.tiszaDataProcessor.parentlayout, R.id.taviTV, R.id.taviSzintTV);
        assertEquals("Tisza-tó", text(a.tiszaDataProcessor.parentlayout, R.id.fontos_card_title));

        // The card's forecast button opens a web page through ACTION_VIEW.
        a.velenceiDataProcessor.parentlayout.findViewById(R.id.buttonTaviElore).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://m.raldavo.hu/velencei-to", web.getDataString());

        ViewGroup content = a.findViewById(R.id.nekemfontos_content);
        // Deleting the single Balaton card takes all three of its processors, so the list ends at
        // 0.
        for (View card : new View[]{balaton, a.velenceiDataProcessor.parentlayout, a.tiszaDataProcessor.parentlayout}) {
            card.findViewById(R.id.delImageButton).performClick();
            idle();
            answer(latestDialog(), DialogInterface.BUTTON_POSITIVE);
            assertNull(card.getParent());
        }
        quiet();
        assertEquals(0, content.getChildCount());
        assertEquals(0, a.myplaces_list.size());
        assertNull(a.balatonCDataProcessor);
        // A default of true is used, so false proves the key was written as false.
        assertFalse(prefs.getBoolean(a.getString(R.string.fontos_balaton_key), true));
        assertFalse(prefs.getBoolean(a.getString(R.string.fontos_velencei_key), true));
        assertFalse(prefs.getBoolean(a.getString(R.string.fontos_tisza_key), true));
    }

    /** The level row shows the level the server gives for the card's point, in text and colour. */
    static void assertLevel(MetDroidActivity a, PreswAbstractDataProcessor p, View card, int labelId, int levelId) throws Exception {
        // The same feed is fetched here directly and blocking, on the test thread, for the
        // processor's own lat, lon and rad.
        String reply = Downloader.readAlertJSONFeed(a, p.lat, p.lon, p.rad, false, true);
        JSONObject lake = new JSONObject(reply).getJSONArray("lake").getJSONObject(0);
        // The level is the int under the first key of the first lake object, and it indexes the
        // arrays below. A value outside 0 to 2 throws.
        int level = lake.getInt(lake.names().getString(0));
        int[] texts = {R.string.balaton_card_alap_string, R.string.balaton_card_elsofok_string, R.string.balaton_card_masodfokfok_string};
        int[] colours = {R.color.balaton_card_alap, R.color.balaton_card_elsofok, R.color.balaton_card_masodfok};
        assertEquals(a.getString(texts[level]), text(card, levelId));
        int colour = a.getResources().getColor(colours[level], null);
        // The level cell and the label cell must share the same colour.
        assertEquals(colour, background(card, levelId));
        assertEquals(colour, background(card, labelId));
    }

    @Test
    public void dayTapsShowSixHoursOrWarningsAndMeteogramSlotShowsItsValues() throws Exception {
        prefs.edit().putString("fontos_places_key", "#46.0727;18.2323;Pécs;F").commit();
        MetDroidActivity a = start().get();
        MyplaceDataProcessor p = place(a, "Pécs");
        View strip = p.parentlayout.findViewById(R.id.bottom_clone_include);

        // A tap on day 2 sets six_action to 2, shows that day's six-hour row and hides its max/min
        // row; the second tap below reverts all three.
        strip.findViewById(R.id.widget_nap_2).performClick();
        assertEquals(2, p.six_action);
        assertEquals(View.VISIBLE, strip.findViewById(R.id.widget_6oras_nap_2).getVisibility());
        assertEquals(View.GONE, strip.findViewById(R.id.max_es_min_linlayout_2).getVisibility());
        assertNotNull(((ImageView) strip.findViewById(R.id.widget_6oras_ora_0)).getDrawable());
        strip.findViewById(R.id.widget_nap_2).performClick();
        assertEquals(-1, p.six_action);
        assertEquals(View.VISIBLE, strip.findViewById(R.id.max_es_min_linlayout_2).getVisibility());

        // a day with a warning opens its warnings, a day without one its six-hour icons
        int[] names = {R.id.napname_layout_0, R.id.napname_layout_1, R.id.napname_layout_2, R.id.napname_layout_3};
        int[] buttons = {R.id.warning_button_0, R.id.warning_button_1, R.id.warning_button_2, R.id.warning_button_3};
        // Each of the four days is tapped; a visible warning button decides which branch the tap
        // must take.
        for (int day = 0; day < 4; day++) {
            // The popup is captured before the tap, so the test can prove the tap opened a new
            // one.
            PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            strip.findViewById(names[day]).performClick();
            if (strip.findViewById(buttons[day]).getVisibility() == View.VISIBLE) {
                PopupWindow w = popup();
                assertNotSame(before, w);
                View v = w.getContentView();
                assertEquals("Figyelmeztetés", text(v, R.id.qa_title));
                assertEquals(p.warning_list_fourday_names.get(day), text(v, R.id.qa_subtitle));
                ViewGroup rows = v.findViewById(R.id.qa_tracks);
                ArrayList<AlertWarningInfo> warnings = p.warning_list_fourdays.get(day);
                // There is one row per warning plus a final row that points to more information.
                assertEquals(warnings.size() + 1, rows.getChildCount());
                // The first row carries the title of the list's last warning.
                assertEquals(warnings.get(warnings.size() - 1).infoTitle, text(rows.getChildAt(0), R.id.qa_item_title));
                assertEquals("További információk: met.hu", text(rows.getChildAt(rows.getChildCount() - 1), R.id.qa_item_text));
                assertEquals(-1, p.six_action);
                w.dismiss();
            } else {
                // A day without a warning toggles its six-hour view, just as day 2 did above.
                assertEquals(day, p.six_action);
                strip.findViewById(names[day]).performClick();
                assertEquals(-1, p.six_action);
            }
        }

        // the meteogram is chosen on the settings page; a tap on a six-hour slot shows its values
        NavigationView nav = a.findViewById(R.id.backdrop_navigation);
        // The display choice is made on the settings page; the page is then opened again so its
        // cards redraw.
        nav.getMenu().performIdentifierAction(R.id.backdrop_menu_beallitas, 0);
        ((RadioButton) a.findViewById(R.id.fcastDisplayMeteogramRadioButton)).performClick();
        nav.getMenu().performIdentifierAction(R.id.backdrop_menu_nekemfontos, 0);
        quiet();
        assertEquals(View.VISIBLE, p.parentlayout.findViewById(R.id.bottom_meteogram_scrollview).getVisibility());
        // This is the data behind six-hour slot 5, read before the tap for comparison.
        SixhData slot = p.sixactionSixhDataList.get(5);
        p.parentlayout.findViewById(R.id.click_layout_5).performClick();
        ViewGroup rows = popup().getContentView().findViewById(R.id.ca_tracks);
        // Rows 0, 2 and 4 are checked: the weather text from presw_string indexed by _w, the
        // precipitation with " mm", and the pressure with " hPa".
        assertEquals(5, rows.getChildCount());
        assertEquals(MetDroidActivity.presw_string[slot._w], text(rows.getChildAt(0), R.id.ca_item_value));
        assertEquals(slot._p + " mm", text(rows.getChildAt(2), R.id.ca_item_value));
        assertEquals(slot._pr + " hPa", text(rows.getChildAt(4), R.id.ca_item_value));
    }

    @Test
    public void customAlertEditorStoresTheRuleAndRequestsCarryIt() throws Exception {
        // Fine location is granted before the activity starts, so its permission check at start
        // finds it allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MetDroidActivity a = start().get();
        ExpandableListView list = a.findViewById(R.id.sajat_explistview);
        CheckBox on = a.findViewById(R.id.use_custom_checkbox);
        assertFalse(on.isChecked());
        assertTrue(list.isEnabled());

        clickChild(list, 0, 1); // Hőmérséklet
        clickChild(list, 1, 1); // nagyobb, mint
        // Choosing subject 1, relation 1 and value 9 builds the stored rule "T > 25 + 1".
        clickChild(list, 2, 9); // 25 °C
        assertEquals("Hőmérséklet", header(list, 0));
        assertEquals("nagyobb, mint", header(list, 1));
        assertEquals("25 °C", header(list, 2));
        assertEquals("T > 25 + 1", prefs.getString("custom_alertstring", ""));
        // The rule is only chosen, not yet in use, so no 0 or 1 answer is stored.
        assertFalse(prefs.getString("custom_alert", "-1").matches("[01]"));

        on.performClick();
        assertEquals(1, prefs.getInt("use_custom", 0));
        // While the rule is in use the list is locked, so it cannot be edited.
        assertFalse(list.isEnabled());
        quiet();
        // the server answers the rule only when the request carried it (&c=...)
        assertTrue(prefs.getString("custom_alert", "-1").matches("[01]"));

        on.performClick();
        assertEquals(0, prefs.getInt("use_custom", 1));
        assertTrue(list.isEnabled());
        quiet();
        // Turning the rule off resets the stored answer to "-1".
        assertEquals("-1", prefs.getString("custom_alert", ""));
    }

    @Test
    public void refreshBroadcastReloadsEveryPlace() throws Exception {
        // One place plus the Velencei lake card gives 2 processors.
        prefs.edit().putString("fontos_places_key", "#47.4979;19.0402;Budapest;F")
                .putBoolean("fontos_velencei_key", true).commit();
        MetDroidActivity a = start().get();
        assertEquals(2, a.myplaces_list.size());
        for (PreswAbstractDataProcessor p : a.myplaces_list)
            ((TextView) p.parentlayout.findViewById(R.id.fontos_card_time)).setText("");
        // The cleared times are still empty after quiet(), so nothing reloads them on its own.
        quiet();
        for (PreswAbstractDataProcessor p : a.myplaces_list)
            assertEquals("", text(p.parentlayout, R.id.fontos_card_time));

        // The refresh goes through LocalBroadcastManager, as the broadcast the activity listens
        // for.
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent(MetDroidActivity.ACTION_REFRESHMYPLACES));
        quiet();
        for (PreswAbstractDataProcessor p : a.myplaces_list)
            assertTrue(text(p.parentlayout, R.id.fontos_card_time).matches("\\d{1,2}:\\d\\d"));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void placeListSurvivesSaveAndLoadWithItsSeparatorsAndUniqueNames() throws Exception {
        // The seed holds four entries: a Pécs with T, a second Pécs without a flag, "bad;1" with
        // only two fields, and Szeged.
        prefs.edit().putString("fontos_places_key", "#47.5;19.04;Pécs;T#46.07;18.23;Pécs#bad;1#46.25;20.14;Szeged;F")
                .putBoolean("fontos_tisza_key", true).commit();
        ActivityController<MetDroidActivity> c = start();
        MetDroidActivity a = c.get();
        // a second name gets a number, a missing alert flag is "F", an entry with < 3 fields is skipped
        String saved = "#47.5;19.04;Pécs;T#46.07;18.23;Pécs1;F#46.25;20.14;Szeged;F";
        assertEquals(saved, placesPref(a));
        // The count is 4: the three kept places plus the Tisza card.
        assertEquals(4, a.myplaces_list.size());
        assertTrue(((Switch) place(a, "Pécs").parentlayout.findViewById(R.id.regSwitch)).isChecked());
        assertFalse(((Switch) place(a, "Pécs1").parentlayout.findViewById(R.id.regSwitch)).isChecked());
        assertTrue(prefs.getBoolean("fontos_tisza_key", false));
        // A default of true is used, so loading wrote false for the lake that is not shown.
        assertFalse(prefs.getBoolean("fontos_velencei_key", true));

        // what was saved loads back to the same list
        c.pause().stop().destroy();
        MetDroidActivity b = start().get();
        assertEquals(4, b.myplaces_list.size());
        // Saving the reloaded list again must give the same string.
        b.saveMyPlacesToPrefs();
        assertEquals(saved, placesPref(b));
        assertEquals(46.07f, place(b, "Pécs1").lat, 0f);
        assertNotNull(b.tiszaDataProcessor);
    }

    @Test
    public void addDialogNamesAnEmptyPlaceAndRefusesATakenName() throws Exception {
        prefs.edit().putString("fontos_places_key", "#47.4979;19.0402;Budapest;F").commit();
        MetDroidActivity a = start().get();
        Dialog add = addDialog(a, R.id.fontosRadio);
        idle();
        ((EditText) add.findViewById(R.id.nameText)).setText("Budapest");
        add.findViewById(R.id.button).performClick();
        // The taken name is refused with a toast, and the dialog stays open with the list
        // unchanged.
        assertEquals("Ez a név már szerepel, válasszon másikat!", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isShowing());
        assertEquals(1, a.myplaces_list.size());

        ((EditText) add.findViewById(R.id.nameText)).setText("");
        add.findViewById(R.id.button).performClick();
        quiet();
        assertFalse(add.isShowing());
        // A place with an empty name is stored under the name "?".
        assertNotNull(place(a, "?"));
        assertTrue(placesPref(a).endsWith(";?;F"));
    }

    /** A minimal reply with the arrays a place's parser requires, plus the given keys. */
    static String reply(String extra) {
        // Callers add their keys with a leading comma, for example
        // reply(",\"nfname\":\"Budapest\"").
        return "{\"presw\":[{\"w\":1,\"s\":5,\"d\":0,\"t\":3}],\"precip\":[],\"lake\":[],\"alert\":[],\"warning\":[],"
                + "\"extrem\":[],\"uv\":[]" + extra + "}";
    }

    @Test
    public void placeReplyMustConfirmTheAlertRequest() throws Exception {
        prefs.edit().putString("fontos_places_key", "#47.4979;19.0402;Budapest;T").commit();
        MetDroidActivity a = start().get();
        MyplaceDataProcessor p = place(a, "Budapest");
        assertEquals("T", p.reply_alert);
        // Old toasts are cleared, so the checks below see only the ones raised from here on.
        ShadowToast.reset();

        // a required array missing: not processed
        assertFalse(p.process("{\"presw\":[]}"));
        // an empty lake object: no lake value, the rest is read
        assertTrue(p.process(reply("").replace("\"lake\":[]", "\"lake\":[{}]")));
        // nfname requested, the reply confirms nothing: the last confirmed state stays, no error
        assertTrue(p.process(reply("")));
        p.postprocess(p.lat, p.lon);
        assertFalse(ShadowToast.showedToast("Értesítés beállítása Budapest helyre nem sikerült!"));

        p.get_alert = "F";
        p.isDeleting = true; // a deletion waiting for the stop
        // A stop was requested, but the reply carries only nfname, so the stop is unconfirmed.
        // postprocess raises the stop-failure toast, keeps the place and clears isDeleting.
        assertTrue(p.process(reply(",\"nfname\":\"Budapest\"")));
        p.postprocess(p.lat, p.lon);
        assertEquals("Értesítés leállítása Budapest helyre nem sikerült!", ShadowToast.getTextOfLatestToast());
        assertTrue(a.myplaces_list.contains(p));
        assertFalse("the place can be deleted again", p.isDeleting);

        p.get_alert = "T";
        // A set was requested, but the reply carries nfstop as well, and reply_alert ends up F;
        // postprocess then reports the set as failed.
        assertTrue(p.process(reply(",\"nfname\":\"Budapest\",\"nfstop\":\"Budapest\"")));
        assertEquals("F", p.reply_alert);
        p.postprocess(p.lat, p.lon);
        assertEquals("Értesítés beállítása Budapest helyre nem sikerült!", ShadowToast.getTextOfLatestToast());

        // a deletion waiting for the stop ends when the reply confirms it
        p.isDeleting = true;
        p.get_alert = "F";
        // reply_alert is still F from the reply above and matches the requested F, so the waiting
        // deletion goes through.
        p.postprocess(p.lat, p.lon);
        assertFalse(a.myplaces_list.contains(p));
        assertEquals("", placesPref(a));
    }

    @Test
    public void customAlertStringFollowsTheChoiceAndComesBackOnStart() throws Exception {
        ActivityController<MetDroidActivity> c = start();
        MetDroidActivity a = c.get();
        ExpandableListView list = a.findViewById(R.id.sajat_explistview);
        // a new subject resets relation and value to their first entries
        clickChild(list, 0, 2);
        assertEquals("P > 11.8 + 1", prefs.getString("custom_alertstring", ""));
        clickChild(list, 2, 2);
        assertEquals("P > 27 + 1", prefs.getString("custom_alertstring", ""));
        clickChild(list, 0, 0);
        clickChild(list, 2, 1);
        // Subject 0 with value 1 builds "I = F + 1" together with its readable text.
        assertEquals("I = F + 1", prefs.getString("custom_alertstring", ""));
        assertEquals("Időjárási jelenség előfordulása, köd", prefs.getString("custom_alerthumanstring", ""));
        ((CheckBox) a.findViewById(R.id.use_custom_checkbox)).performClick();
        quiet();

        c.pause().stop().destroy();
        MetDroidActivity b = start().get();
        ExpandableListView list2 = b.findViewById(R.id.sajat_explistview);
        // After the restart the headers, the checkbox and the locked list all come back from the
        // stored rule.
        assertEquals("Időjárási jelenség", header(list2, 0));
        assertEquals("előfordulása,", header(list2, 1));
        assertEquals("köd", header(list2, 2));
        assertTrue(((CheckBox) b.findViewById(R.id.use_custom_checkbox)).isChecked());
        assertFalse(list2.isEnabled());
    }
}
