/*
 * Checks how MetDroidActivity asks for location, notification and background-location permissions,
 * and how it reacts to each answer. request() picks the next permission request that Robolectric
 * recorded and checks its code; answer() sets the shadow grant state and rationale flag and then
 * dispatches the result. dialog() finds a showing AlertDialog by its message, so tests can assert
 * on explanations or on their absence. settle() waits for the AsyncTask pool after each test, and
 * a restart is simulated with pause().stop().start().resume() on the same activity.
 */
package hu.raldavo.meteora;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import hu.raldavo.meteora.stubserver.StubServer;

/**
 * The runtime permission flows from the start (consent given): location (53), notifications (55)
 * and background location (54). Robolectric's permission shadows hold the user's answers; each
 * answer goes back to the activity the way the system hands it over (the framework clears its
 * pending request and calls onRequestPermissionsResult).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PermissionsTest {

    /**
     * These are the four permission names the tests ask for and compare against.
     */
    static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION, COARSE = Manifest.permission.ACCESS_COARSE_LOCATION,
            NOTIF = Manifest.permission.POST_NOTIFICATIONS, BACKGROUND = Manifest.permission.ACCESS_BACKGROUND_LOCATION;

    Application app;

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start(0);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // The consent flag and meteora_whatsnew are preset before any activity reads them at
        // startup.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("meteora_gdpr", true).putInt("meteora_whatsnew", 1).commit();
    }

    /** Lets this test's downloads finish here, so that none of them lands in the next test. */
    @After
    public void settle() {
        // The platform's AsyncTask pool is read as a ThreadPoolExecutor, so its active count and
        // queue can be polled.
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        // Results that finished tasks posted to the main looper run here, inside this test.
        ShadowLooper.idleMainLooper();
    }

    /** Allowing location starts location updates and the forecast, then background location is asked. */
    @Test
    public void locationGrantGoesOnToLocationServices() {
        shadowOf(app).grantPermissions(NOTIF);
        MetDroidActivity a = start();
        // The first request at start carries coarse and then fine location, under the LOCFINE
        // code.
        assertArrayEquals(new String[]{COARSE, FINE}, request(a, MetDroidActivity.LOCFINE_PERMISSION_REQUEST));

        answer(a, MetDroidActivity.LOCFINE_PERMISSION_REQUEST, true, false);
        // Granting location creates the fused location client on the application.
        assertNotNull("location updates", ((MetApplication) app).mFusedLocationProviderClient);
        LocationManager lm = app.getSystemService(LocationManager.class);
        boolean requested = false;
        for (String p : lm.getAllProviders())
            requested |= !shadowOf(lm).getLocationRequests(p).isEmpty();
        assertTrue(requested);
        TextView temp = a.findViewById(R.id.ujmap_temp_textview);
        // A temperature ending in "°" shows that the forecast arrived after location was allowed.
        waitFor(() -> temp.getText().toString().endsWith("°"));
        assertArrayEquals(new String[]{BACKGROUND}, request(a, MetDroidActivity.B_L_PERMISSION_REQUEST));
    }

    /** onRequestPermissionsResult, location: a denial that may be asked again explains and asks again; a final one only warns. */
    @Test
    public void locationDenialExplainsOrWarns() {
        ActivityController<MetDroidActivity> c = Robolectric.buildActivity(MetDroidActivity.class).setup();
        MetDroidActivity a = c.get();
        request(a, MetDroidActivity.LOCFINE_PERMISSION_REQUEST);
        // A denial that may be asked again must bring up the explanation dialog; its positive
        // button repeats the request.
        answer(a, MetDroidActivity.LOCFINE_PERMISSION_REQUEST, false, true);
        AlertDialog why = dialog("A pontos helymeghatározásra szükség van az észleléshez és a riasztásokhoz is, bekapcsolja mégis?");
        why.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertArrayEquals(new String[]{COARSE, FINE}, request(a, MetDroidActivity.LOCFINE_PERMISSION_REQUEST));

        // A final denial only warns: there is no dialog, and no location client is created.
        answer(a, MetDroidActivity.LOCFINE_PERMISSION_REQUEST, false, false);
        assertTrue(ShadowToast.showedToast("Pontos helymeghatározás nélkül a program nem működik megfelelően!"));
        assertNull("no further dialog", dialog("A pontos helymeghatározásra szükség van az észleléshez és a riasztásokhoz is, bekapcsolja mégis?"));
        assertNull(((MetApplication) app).mFusedLocationProviderClient);

        // the next start asks again; "Nem" in the explanation only warns
        c.pause().stop().start().resume();
        request(a, MetDroidActivity.LOCFINE_PERMISSION_REQUEST);
        answer(a, MetDroidActivity.LOCFINE_PERMISSION_REQUEST, false, true);
        ShadowToast.reset();
        dialog("A pontos helymeghatározásra szükség van az észleléshez és a riasztásokhoz is, bekapcsolja mégis?")
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The warning toast is raised by a posted step, so the looper is run before checking.
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.showedToast("Pontos helymeghatározás nélkül a program nem működik megfelelően!"));
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    /** checkNotifPermission and its result: asked at start, a denial explains ("Nem" warns), a final denial is not asked again. */
    @Test
    public void notificationPermissionAskedAndDenialExplained() {
        // Location is already granted, so the only request at start is for notifications.
        shadowOf(app).grantPermissions(FINE, COARSE);
        ActivityController<MetDroidActivity> c = Robolectric.buildActivity(MetDroidActivity.class).setup();
        MetDroidActivity a = c.get();
        assertArrayEquals(new String[]{NOTIF}, request(a, MetDroidActivity.NOTIF_PERMISSION_REQUEST));

        String text = "A riasztások és figyelmeztetések megjelenítéséhez szükség van az értesítések engedélyezésére, bekapcsolja mégis?";
        answer(a, MetDroidActivity.NOTIF_PERMISSION_REQUEST, false, true);
        dialog(text).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.showedToast("Az értesítések engedélyezése nélkül a riasztások és a figyelmeztetések nem jelennek meg a készüléken!"));
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        // the next start explains first; "Igen" asks again
        c.pause().stop().start().resume();
        dialog(text).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertArrayEquals(new String[]{NOTIF}, request(a, MetDroidActivity.NOTIF_PERMISSION_REQUEST));
        // a final denial: the system would refuse any new request at once, so none is made
        answer(a, MetDroidActivity.NOTIF_PERMISSION_REQUEST, false, false);
        assertNull(dialog(text));
        assertNull("not asked again", shadowOf(a).getNextStartedActivityForResult());
    }

    /** checkBackgroundLocationPermission: when the system wants an explanation, the app's dialog asks for it. */
    @Test
    public void backgroundLocationExplainedByDialog() {
        shadowOf(app).grantPermissions(NOTIF);
        // The background rationale flag is set before start, so the activity must use its own
        // dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(BACKGROUND, true);
        MetDroidActivity a = start();
        request(a, MetDroidActivity.LOCFINE_PERMISSION_REQUEST);
        answer(a, MetDroidActivity.LOCFINE_PERMISSION_REQUEST, true, false);

        Dialog d = null;
        // If several dialogs match the title, the last one in the shown list wins.
        for (Dialog s : ShadowDialog.getShownDialogs())
            if (s.isShowing() && s instanceof AlertDialog && "Beállítás szükséges".equals(String.valueOf(shadowOf((AlertDialog) s).getTitle())))
                d = s;
        assertNotNull(d);
        assertNull("not asked before OK", shadowOf(a).getNextStartedActivityForResult());
        // The request goes out only after the dialog's OK button, which also closes the dialog.
        d.findViewById(R.id.b_l_d_OKbutton).performClick();
        assertFalse(d.isShowing());
        assertArrayEquals(new String[]{BACKGROUND}, request(a, MetDroidActivity.B_L_PERMISSION_REQUEST));
    }

    // ---------------------------------------------------------------- helpers

    static MetDroidActivity start() {
        MetDroidActivity a = Robolectric.buildActivity(MetDroidActivity.class).setup().get();
        // Work the activity posted during setup runs before the caller inspects requests.
        ShadowLooper.idleMainLooper();
        return a;
    }

    /** The permission request that reached the system next; it must carry the given code. */
    static String[] request(MetDroidActivity a, int code) {
        // Posted requests are run first, so they are recorded before the search.
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult r;
        // Other activities started for a result are skipped until a permission request turns up.
        while ((r = shadowOf(a).getNextStartedActivityForResult()) != null) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(r.intent.getAction())) {
                assertEquals(code, r.requestCode);
                // The recorded request and the shadow's last requested permission must both carry
                // the code.
                assertEquals(code, shadowOf(a).getLastRequestedPermission().requestCode);
                return r.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            }
        }
        // If no permission request is found, the test fails.
        throw new AssertionError("nothing asked");
    }

    /**
     * The user's answer to the last request: every permission in it granted or denied, and, for a
     * denial, whether the system would still let the app ask again (the rationale flag).
     */
    void answer(MetDroidActivity a, int code, boolean grant, boolean mayAskAgain) {
        // The answer covers exactly the permissions of the last request, in the same order.
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            if (grant)
                shadowOf(app).grantPermissions(asked[i]);
            else
                shadowOf(app).denyPermissions(asked[i]);
            // The rationale is true only for a denial that may be asked again; a grant always
            // clears it.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(asked[i], !grant && mayAskAgain);
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // The extras use the names and results keys that the framework reads for a permission
        // result.
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // the framework's own hand-over: clears the pending request, then onRequestPermissionsResult
        shadowOf(a).internalCallDispatchActivityResult("@android:requestPermissions:", code, Activity.RESULT_OK, data);
        ShadowLooper.idleMainLooper();
    }

    /**
     * null means no showing dialog has that message, which the tests use to assert absence.
     */
    static AlertDialog dialog(String message) {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d instanceof AlertDialog
                    && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
                return (AlertDialog) d;
        return null;
    }

    static void waitFor(BooleanSupplier condition) {
        // The condition gets 20 s, checked every 50 ms, with the main looper run between checks.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interruption becomes a test failure rather than being swallowed.
                throw new AssertionError(e);
            }
        }
    }
}
