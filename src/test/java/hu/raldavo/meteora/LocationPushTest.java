package hu.raldavo.meteora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.firebase.messaging.FirebaseMessaging;

import hu.raldavo.meteora.stubserver.StubServer;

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
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Location updates and push messages as the manifest joins them: fixes from Android's
 * LocationManager (its shadow) reach LocationIntentService through the fused-location stand-in's
 * PendingIntent, a token and a message reach MetMessagingService, the server's "fcm" order renews
 * the token, and the notifications these paths post. One test per job, then the branches.
 * Conscrypt is off because the in-process server stand-in uses the JDK's TLS. Every request URL the
 * app sends is recorded through a CookieHandler (the JDK's HTTP client asks it for each request).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LocationPushTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start(0);
    }

    Application app;
    LocationManager lm;
    ExecutorService bg;
    final AtomicInteger pending = new AtomicInteger();
    final List<String> requests = new CopyOnWriteArrayList<>();
    CookieHandler previousCookies;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true); // the device's network location is on
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // one process per test: the app's static PendingIntent would still carry an earlier test's context
        MetApplication.mLocationPendingIntent = null;
        bg = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            pending.incrementAndGet();
            bg.execute(() -> {
                try {
                    r.run();
                } finally {
                    pending.decrementAndGet();
                }
            });
        });
        previousCookies = CookieHandler.getDefault();
        CookieHandler.setDefault(new CookieHandler() {
            @Override
            public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) {
                requests.add(uri.toString());
                return Collections.emptyMap();
            }

            @Override
            public void put(URI uri, Map<String, List<String>> headers) throws IOException {
            }
        });
    }

    @After
    public void tearDown() throws InterruptedException {
        CookieHandler.setDefault(previousCookies);
        System.clearProperty("meteora.stub.now");
        bg.shutdown();
        assertTrue(bg.awaitTermination(60, TimeUnit.SECONDS));
    }

    // ------------------------------------------------------------------ jobs

    /** The start asks for updates; a fix from the LocationManager is stored and downloaded for. */
    @Test
    public void locationFixIsStoredAndDataDownloadedForIt() throws Exception {
        consented();
        grantLocation();
        start();
        PendingIntent pi = MetApplication.mLocationPendingIntent;
        assertNotNull(pi);
        assertTrue(shadowLm().getLocationUpdatePendingIntents(LocationManager.NETWORK_PROVIDER).contains(pi));
        assertFalse("balanced power leaves GPS out", shadowLm().getLocationUpdatePendingIntents(LocationManager.GPS_PROVIDER).contains(pi));
        assertFalse(prefs().getBoolean("using_accuracy", true));
        int downloads = prefs().getInt("meteora_downloads", 0);
        assertNotEquals("the start's download had no position", "Balaton-kelet", prefs().getString("lake_name", ""));
        requests.clear();

        long before = System.currentTimeMillis();
        shadowLm().simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 46.908, 18.05, 110)); // Siófok
        Intent delivered = startedService(LocationIntentService.class);
        Robolectric.buildIntentService(LocationIntentService.class, delivered).create().handleIntent();

        assertEquals(46.908f, prefs().getFloat("meteora_lat", 0), 0);
        assertEquals(18.05f, prefs().getFloat("meteora_lon", 0), 0);
        assertEquals(110f, prefs().getFloat("meteora_alt", 0), 0);
        assertTrue(prefs().getLong("meteora_latlontime", 0) >= before);
        assertEquals(downloads + 1, prefs().getInt("meteora_downloads", 0));
        int forFix = 0;
        for (String r : requests)
            forFix += r.contains("&lat=46.908&lon=18.05&") ? 1 : 0;
        assertEquals(requests.toString(), 1, forFix);
        assertEquals("the lake by the fix", "Balaton-kelet", prefs().getString("lake_name", ""));
        assertTrue(prefs().getLong("update_timestamp", 0) * 1000 >= before - 1000);
    }

    /** A token and a message reach MetMessagingService as the manifest declares it. */
    @Test
    public void pushTokenAndMessageStoreLastLocationAndRefreshPlaces() throws Exception {
        consented();
        grantLocation();
        prefs().edit().putString("fontos_places_key", "#47.4979;19.0402;Budapest;F")
                .putBoolean("fontos_velencei_key", true).commit();
        ActivityController<MetDroidActivity> c = start();
        MetDroidActivity a = c.get();
        assertEquals(2, a.myplaces_list.size());
        assertFalse("no token, no topic", topics().contains("hu.raldavo.meteora.fcm_event"));

        String token = newToken();
        assertEquals("android_" + token, prefs().getString("meteora_install_id", ""));
        assertTrue(prefs().getBoolean("meteora_install_id_istoken", false));

        // back to the app: the topic is subscribed and the download asks for push with its lake
        requests.clear();
        c.pause().stop().restart().start().resume();
        quiet();
        assertTrue(topics().contains("hu.raldavo.meteora.fcm_event"));
        boolean pushed = false;
        for (String r : requests)
            pushed |= r.contains("&fc=1&d=false&push=true&fixlake=4");
        assertTrue(requests.toString(), pushed);

        // the device has moved; the places' cards are blanked to see them refilled
        shadowLm().setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 46.253, 20.1414, 80));
        for (PreswAbstractDataProcessor p : a.myplaces_list)
            ((TextView) p.parentlayout.findViewById(R.id.fontos_card_time)).setText("");

        Intent message = messagingIntent().putExtra("from", "/topics/hu.raldavo.meteora.fcm_event");
        runMessagingService(message);
        idle();
        assertEquals(46.253f, prefs().getFloat("meteora_lat", 0), 0);
        assertEquals(20.1414f, prefs().getFloat("meteora_lon", 0), 0);
        quiet();
        for (PreswAbstractDataProcessor p : a.myplaces_list)
            assertTrue(((TextView) p.parentlayout.findViewById(R.id.fontos_card_time)).getText().toString().matches("\\d{1,2}:\\d\\d"));
    }

    /** The server's "fcm" order for a token it has known over 30 days gets a new token stored. */
    @Test
    public void serverFcmOrderRenewsTheToken() throws Exception {
        consented();
        grantLocation();
        String token = newToken();
        String id = "android_" + token;

        assertTrue(Downloader.downloadDataWithSavedLatlon(app));
        idle();
        assertEquals("a known token is kept", id, prefs().getString("meteora_install_id", ""));

        System.setProperty("meteora.stub.now", String.valueOf(System.currentTimeMillis() / 1000 + 31 * 86400L));
        assertTrue(Downloader.downloadDataWithSavedLatlon(app));
        idle();
        String renewed = prefs().getString("meteora_install_id", "");
        assertNotEquals(id, renewed);
        assertTrue(renewed, renewed.startsWith("android_") && renewed.length() > 100);
        assertTrue(prefs().getBoolean("meteora_install_id_istoken", false));
        // the messaging library also hands the new token to the app's service: the same one
        runMessagingService(startedService(MetMessagingService.class));
        assertEquals(renewed, prefs().getString("meteora_install_id", ""));

        assertTrue(Downloader.downloadDataWithSavedLatlon(app));
        idle();
        assertEquals("the new token is not ordered again", renewed, prefs().getString("meteora_install_id", ""));
    }

    /** The widget receiver's location permission notification, consent and motion mode. */
    @Test
    public void permissionConsentAndMotionNotifications() throws Exception {
        app.sendBroadcast(new Intent(app, MetAppWidgetAlarmReceiver.class));
        idle();
        Notification location = notification(Downloader.tag_location);
        assertNotNull(location);
        assertTrue(location.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Engedélyeznie kell a pontos helymeghatározást"));
        assertEquals(app.getString(R.string.meteora_channel_other_id), location.getChannelId());
        Intent details = shadowOf(location.contentIntent).getSavedIntent();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:hu.raldavo.meteora", details.getDataString());

        // permission given and motion mode on: the next widget run withdraws it and asks for GPS
        grantLocation();
        prefs().edit().putBoolean("use_motion", true).commit();
        app.sendBroadcast(new Intent(app, MetAppWidgetAlarmReceiver.class));
        idle();
        assertNull(notification(Downloader.tag_location));
        assertTrue(prefs().getBoolean("using_accuracy", false));
        assertTrue(shadowLm().getLocationUpdatePendingIntents(LocationManager.GPS_PROVIDER).contains(MetApplication.mLocationPendingIntent));

        // a GPS fix before consent: stored, nothing sent, the consent notification opens the app
        shadowLm().simulateLocation(fix(LocationManager.GPS_PROVIDER, 47.4979, 19.0402, 120));
        Robolectric.buildIntentService(LocationIntentService.class, startedService(LocationIntentService.class)).create().handleIntent();
        assertEquals(47.4979f, prefs().getFloat("meteora_lat", 0), 0);
        assertTrue(requests.isEmpty());
        Notification consent = notification(Downloader.tag_gdpr);
        assertNotNull(consent);
        assertEquals("Kérjük, nyissa meg a Meteorát!", consent.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MetDroidActivity.class.getName(), shadowOf(consent.contentIntent).getSavedIntent().getComponent().getClassName());

        // the app opened from it: motion mode is announced; consent by its dialog withdraws the other
        Robolectric.buildActivity(MetDroidActivity.class).setup();
        idle();
        Notification motion = notification(Downloader.tag_motion);
        assertNotNull(motion);
        assertEquals("Mozgáskövetés aktív!", motion.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MetDroidActivity.class.getName(), shadowOf(motion.contentIntent).getSavedIntent().getComponent().getClassName());
        for (android.app.Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(R.id.igenButton) != null)
                d.findViewById(R.id.igenButton).performClick();
        quiet();
        assertTrue(prefs().getBoolean("meteora_gdpr", false));
        assertNull(notification(Downloader.tag_gdpr));
    }

    // ------------------------------------------------------------------ branches

    /** Location off: from the app the settings screen is asked for (51) and updates follow an OK; a widget drops it. */
    @Test
    public void locationOffAsksForSettingsFromTheAppOnly() throws Exception {
        consented();
        grantLocation();
        shadowLm().setLocationEnabled(false);
        new MetAppWidgetProvider().onEnabled(app);
        idle();
        assertNull("no screen from a widget", shadowOf(app).getNextStartedActivity());

        ActivityController<MetDroidActivity> c = start();
        MetDroidActivity a = c.get();
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull(asked);
        assertEquals(MetDroidActivity.LOCATION_SETTING_RESOLUTION_REQUEST, asked.requestCode);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, asked.intent.getAction());
        assertTrue(shadowLm().getLocationUpdatePendingIntents().isEmpty());

        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("A kért helymeghatározási beállítások nélkül"));
        assertTrue(shadowLm().getLocationUpdatePendingIntents().isEmpty());

        c.pause().stop().restart().start().resume();
        idle();
        asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MetDroidActivity.LOCATION_SETTING_RESOLUTION_REQUEST, asked.requestCode);
        shadowLm().setLocationEnabled(true);
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, null);
        idle();
        assertTrue(shadowLm().getLocationUpdatePendingIntents(LocationManager.NETWORK_PROVIDER).contains(MetApplication.mLocationPendingIntent));
        quiet();
    }

    /** Without permission nothing is asked; a permission lost on the way and a push then store nothing. */
    @Test
    public void missingPermissionRequestsAndStoresNothing() throws Exception {
        consented();
        MetApplication metapp = (MetApplication) app;
        // a push before any location request (no client yet): nothing stored, the refresh still sent
        runMessagingService(messagingIntent());
        idle();
        assertFalse(prefs().contains("meteora_lat"));

        new MetAppWidgetProvider4x2().onEnabled(app);
        idle();
        assertTrue(shadowLm().getLocationUpdatePendingIntents().isEmpty());

        // granted at the check, gone before the request: the SecurityException is dropped
        grantLocation();
        metapp.locationUpdateRequest(app);
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        idle();
        assertTrue(shadowLm().getLocationUpdatePendingIntents().isEmpty());

        shadowLm().setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 46.253, 20.1414, 80));
        ShadowLog.clear();
        runMessagingService(messagingIntent());
        idle();
        assertFalse(prefs().contains("meteora_lat"));
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MetApplication"))
            logged |= item.msg.startsWith("upd on push, lost location permission.");
        assertTrue(logged);
    }

    // ------------------------------------------------------------------ helpers

    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    ShadowLocationManager shadowLm() {
        return shadowOf(lm);
    }

    /** Consent given and this version's news seen earlier. */
    void consented() {
        prefs().edit().putBoolean("meteora_gdpr", true).putInt("meteora_whatsnew", 1).commit();
    }

    void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    static Location fix(String provider, double lat, double lon, double alt) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAltitude(alt);
        l.setAccuracy(20);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    /** The next service start Robolectric recorded for the given class (others are skipped). */
    Intent startedService(Class<?> service) {
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null)
            if (i.getComponent() != null && i.getComponent().getClassName().equals(service.getName()))
                return i;
        fail("no start of " + service.getSimpleName());
        return null;
    }

    /** A message intent for the service the manifest declares for com.google.firebase.MESSAGING_EVENT. */
    Intent messagingIntent() {
        ResolveInfo ri = app.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        assertNotNull("messaging service declared", ri);
        return new Intent("com.google.firebase.MESSAGING_EVENT").setClassName(app, ri.serviceInfo.name);
    }

    /** Runs the messaging service the intent names, as the system would for startService. */
    void runMessagingService(Intent intent) {
        assertEquals(MetMessagingService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(MetMessagingService.class, intent).create().startCommand(0, 1);
    }

    /** The messaging library makes a token (as it does at the app's start) and hands it to the app's service. */
    String newToken() {
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        runMessagingService(startedService(MetMessagingService.class));
        return token;
    }

    Set<String> topics() {
        return app.getSharedPreferences("com.google.firebase.messaging", 0).getStringSet("topics", Collections.<String>emptySet());
    }

    Notification notification(String tag) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(tag, 0);
    }

    ActivityController<MetDroidActivity> start() throws InterruptedException {
        ActivityController<MetDroidActivity> c = Robolectric.buildActivity(MetDroidActivity.class).setup();
        quiet();
        return c;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until no background task is left (at most 60 s). */
    void quiet() throws InterruptedException {
        for (int i = 0; i < 1200; i++) {
            idle();
            if (pending.get() == 0) {
                idle();
                if (pending.get() == 0)
                    return;
            }
            Thread.sleep(50);
        }
        fail("background work did not end");
    }
}
