/*
 * Runs the app's observation confirmation, camera photo, share target and upload screen the way a
 * user would, and checks each result against the stub weather server and the app's own
 * notification. Before each test, setUp gives WorkManager a synchronous executor and registers a
 * fresh MediaStandIn as the system's "media" provider. It also stores consent and a position in
 * the default preferences. A test drives activities until an upload is queued, then
 * runQueuedUpload meets the network constraint so ImageUploadWorker runs. Outcomes are read from
 * the upload notification's text, from the provider's rows and from the server's observer list
 * (report). The stop test swaps in a worker thread and uses MediaStandIn.onRead to hold the worker
 * part-way through its read.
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
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import hu.raldavo.meteora.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * Observation confirmation, camera photo, shared images and the upload screen, each from its start
 * as a user does it, against the weather-server stand-in; then the reply and delete rules the
 * uploads rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h820dp-xhdpi")
public class UploadTest {

    /**
     * Expected EXTRA_TEXT of the upload notification after a successful upload; the photo test and
     * the share test both compare against it.
     */
    static final String OK_TEXT = "Kép feltöltése sikerült!";

    /**
     * Starts the stub server before any test of this class, so it is up even in a run where
     * StubServerListener is not installed.
     */
    @BeforeClass public static void server() throws Exception { StubServer.start(0); }

    /**
     * The next three fields are set again in setUp for every test, so nothing in them carries over
     * from one test to the next.
     */
    Application app;
    SharedPreferences prefs;
    MediaStandIn media;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // With SynchronousExecutor, enqueued work runs on the calling thread as soon as its
        // constraints are met, so runQueuedUpload gets back a final state;
        // uploadScreenStopsTheRunningUpload replaces this setup with a real thread.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        media = Robolectric.setupContentProvider(MediaStandIn.class, "media");
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // meteora_gdpr true is the consent the senders check; the reply tests set it to false to
        // reach the path where nothing is sent; commit writes synchronously, so the app sees the
        // values at once.
        prefs.edit().putBoolean("meteora_gdpr", true).putFloat("meteora_lat", 47.4979f)
                .putFloat("meteora_lon", 19.0402f).commit();
    }

    // ------------------------------------------------------------------ jobs

    /** Menu "észlelés": waiting dialog, fresh local data, confirmation dialog, OK, toast, listed by the server. */
    @Test
    public void confirmationFromMenuReachesServer() throws Exception {
        // The stand-in's clock at 15:00 today: the next day's span (warning[0], fcast[1]'s day) then holds
        // the night's gale of its data set in the north, so the confirmation dialog has a wind-warning row.
        ZoneId bp = ZoneId.of("Europe/Budapest");
        // Epoch seconds of 15:00 today in Budapest, read by the stub server as its clock; the
        // finally block clears the property so other tests get the real clock.
        System.setProperty("meteora.stub.now", String.valueOf(LocalDate.now(bp).atTime(15, 0).atZone(bp).toEpochSecond()));
        try {
            // A northern position stamped with the current time replaces the Budapest default for
            // this test only.
            prefs.edit().putFloat("meteora_lat", 48.3f).putFloat("meteora_lon", 20.5f)
                    .putLong("meteora_latlontime", System.currentTimeMillis()).commit();
            // setup() runs the activity through create, start and resume; the loop that follows
            // waits until the map fragment has a map before the menu is used.
            MetDroidActivity a = Robolectric.buildActivity(MetDroidActivity.class).setup().get();
            waitFor(() -> ((MyMapFragment) a.mFragment).getMFMap() != null);

            // The waiting dialog must already be showing right after the click, while the local
            // data is still being fetched; waitFor then idles until the confirmation dialog
            // replaces it.
            shadowOf(a).clickMenuItem(R.id.menu_eszlel);
            assertTrue("waiting dialog", a.pre_eszlelesDialog.isShowing());
            waitFor(() -> a.eszlelesDialog != null && a.eszlelesDialog.isShowing());
            assertFalse(a.pre_eszlelesDialog.isShowing());

            // Scans every confirmation row and keeps the checkbox whose tag starts with "f_w_"; if
            // several match, the last one wins.
            CheckBox wind = null;
            ViewGroup rows = a.megerositesView.findViewById(R.id.rf_linlayout);
            for (int i = 0; i < rows.getChildCount(); i++) {
                CheckBox cb = rows.getChildAt(i).findViewById(R.id.meg_rf_checkbox);
                if (((String) cb.getTag()).startsWith("f_w_")) wind = cb;
            }
            assertNotNull("wind-warning row in the confirmation dialog", wind);
            assertEquals(View.VISIBLE, a.megerositesView.findViewById(R.id.jeloljeText).getVisibility());
            // Ticks the wind-warning row, then the positive button sends the confirmation; the
            // toast arrives later, so waitFor polls for it.
            wind.performClick();
            a.eszlelesDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("A megerősítés"));
            assertEquals("A megerősítés sikerült, köszönjük!", ShadowToast.getTextOfLatestToast());

            // Fetches the observer list from the server and looks up the report by its comment
            // text, which shows that the confirmation was stored server-side.
            JSONObject report = report(Downloader.readAlertJSONFeed_metesz(app), "Megerősítés: w");
            assertNotNull("listed among the observer reports", report);
            // The latitude was stored as the float 48.3f, which reads back as a double of about
            // 48.29999924, so the check allows a tolerance of 1e-4.
            assertEquals(48.3, report.getDouble("lt"), 1e-4);
            assertEquals("w", report.getString("i"));
        } finally {
            System.clearProperty("meteora.stub.now");
        }
    }

    /** Menu photo: warning, permissions, camera, picture saved through MediaStore, uploaded in the background. */
    @Test
    public void photoFromMainActivityIsSavedAndUploaded() throws Exception {
        // Registers a camera activity that matches ACTION_IMAGE_CAPTURE with the default category,
        // so the app finds a camera to start.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
        MetDroidActivity a = Robolectric.buildActivity(MetDroidActivity.class).setup().get();
        // Lets the work the activity posted during startup finish before the menu is used.
        ShadowLooper.idleMainLooper();

        shadowOf(a).clickMenuItem(R.id.menu_photo);
        // The warning dialog is found as the shown dialog that has an ok_button, and its title is
        // checked before it is confirmed.
        Dialog warning = shownDialogWith(R.id.ok_button);
        assertEquals("Figyelem!", shadowOf((AlertDialog) warning).getTitle().toString());
        warning.findViewById(R.id.ok_button).performClick();

        // Robolectric records the permission request without answering it, so the test grants the
        // permissions and delivers the result by hand with every grant result set to 0.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(MetDroidActivity.LOCFINE_EXTSTORAGE_CAMERA_PERMISSION_REQUEST, asked.requestCode);
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        a.onRequestPermissionsResult(MetDroidActivity.LOCFINE_EXTSTORAGE_CAMERA_PERMISSION_REQUEST, asked.requestedPermissions, granted(asked.requestedPermissions.length));

        // The next activity started for a result must be the capture intent; its EXTRA_OUTPUT is
        // the MediaStore row the app created for the photo.
        ShadowActivity.IntentForResult shot = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        String name = media.name(out);
        assertTrue(name, name.startsWith("meteorav2_") && name.endsWith("_photo.jpg"));
        byte[] jpeg = jpeg(0x3060C0);
        // Writes the JPEG through the resolver into the row's file, as the camera app would before
        // it returns.
        try (OutputStream os = app.getContentResolver().openOutputStream(out)) { os.write(jpeg); }   // the camera app
        // RESULT_OK with no data intent, as a camera that wrote straight to EXTRA_OUTPUT returns.
        shadowOf(a).receiveResult(shot.intent, Activity.RESULT_OK, null);

        // Meets the network constraint, so the queued upload runs to completion on this thread.
        WorkInfo work = runQueuedUpload();
        assertEquals(WorkInfo.State.SUCCEEDED, work.getState());
        assertEquals(OK_TEXT, uploadText());
        // name returns null once a row is deleted, so a non-null name shows the photo stayed in
        // the gallery after its upload.
        assertNotNull("the photo stays in the gallery", media.name(out));
        // The server lists the upload with a comment that includes the byte count, so the lookup
        // uses the length of the exact JPEG that was written.
        assertNotNull(report(Downloader.readAlertJSONFeed_metesz(app), "Feltöltött kép (" + jpeg.length + " bájt)"));
    }

    /** Another app shares two images: the share target shows the count, asks for the read permission, copies and uploads them. */
    @Test
    public void sharedImagesAreCopiedAndUploaded() throws Exception {
        // A second provider under another authority plays the sharing gallery app; its rows are
        // kept apart from the "media" provider's rows.
        MediaStandIn gallery = Robolectric.setupContentProvider(MediaStandIn.class, "com.example.gallery");
        byte[] j1 = jpeg(0xC03030), j2 = jpeg(0x30C030);
        ArrayList<Uri> shared = new ArrayList<>();
        shared.add(gallery.add("IMG_0001.jpg", j1));
        shared.add(gallery.add("IMG_0002.jpg", j2));
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, shared);
        // Resolving the share intent checks that the manifest declares IntentImageUploadActivity
        // as the only default target for multiple JPEGs.
        List<ResolveInfo> targets = app.getPackageManager().queryIntentActivities(send, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(1, targets.size());
        assertEquals(IntentImageUploadActivity.class.getName(), targets.get(0).activityInfo.name);

        IntentImageUploadActivity s = Robolectric.buildActivity(IntentImageUploadActivity.class,
                send.setClassName(app, targets.get(0).activityInfo.name)).setup().get();
        assertEquals("Feltölteni kívánt képek száma: 2", ((TextView) s.findViewById(R.id.textViewImgNum)).getText().toString());
        Button sendButton = s.findViewById(R.id.buttonSend);
        // The send button stays hidden until the read permission has been granted.
        assertFalse(sendButton.isShown());
        ShadowActivity.PermissionsRequest asked = shadowOf(s).getLastRequestedPermission();
        assertEquals(IntentImageUploadActivity.READ_STORAGE_PERMISSION_REQUEST, asked.requestCode);
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        s.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted(1));
        assertTrue(sendButton.isShown());
        sendButton.performClick();
        assertTrue(s.isFinishing());
        // Sending copies both shared images into the "media" provider before queuing the upload.
        assertEquals(2, media.rows.size());
        // rows is a LinkedHashMap, so its first value is the first copy inserted; its name carries
        // the prefix meteora_std_.
        assertEquals("meteora_std_IMG_0001.jpg", media.rows.values().iterator().next().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));

        assertEquals(WorkInfo.State.SUCCEEDED, runQueuedUpload().getState());
        assertEquals(OK_TEXT, uploadText());
        // After the upload, the copies in "media" are gone while the gallery's two originals
        // remain.
        assertTrue("the copies are deleted after the upload", media.rows.isEmpty());
        assertEquals(2, gallery.rows.size());
        String list = Downloader.readAlertJSONFeed_metesz(app);
        assertNotNull(report(list, "Feltöltött kép (" + j1.length + " bájt)"));
        assertNotNull(report(list, "Feltöltött kép (" + j2.length + " bájt)"));

        // cancel closes it and queues nothing
        IntentImageUploadActivity c = Robolectric.buildActivity(IntentImageUploadActivity.class,
                new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, shared.get(0))
                        .setClass(app, IntentImageUploadActivity.class)).setup().get();
        // A single shared image gives a count of 1.
        assertEquals("Feltölteni kívánt képek száma: 1", ((TextView) c.findViewById(R.id.textViewImgNum)).getText().toString());
        c.findViewById(R.id.buttonCancel).performClick();
        assertTrue(c.isFinishing());
        // getWorkInfosByTag also returns finished work, so the one entry is the share upload that
        // already ran, which shows that cancelling queued nothing new.
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosByTag(Downloader.work_tag_img_upload).get().size());
    }

    /** A tap on the upload notification opens UploadActivity; its stop button stops the running upload. */
    @Test
    public void uploadScreenStopsTheRunningUpload() throws Exception {
        // The work runs on its own thread here, as on a device, so the user can act while it runs.
        ExecutorService workerThread = Executors.newSingleThreadExecutor();
        // Re-initialising the test WorkManager with a single-thread executor makes the upload run
        // off the test thread, so the test can act while the upload is still running.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder().setExecutor(workerThread).build());
        MediaStandIn gallery = Robolectric.setupContentProvider(MediaStandIn.class, "com.example.gallery");
        Uri shared = gallery.add("IMG_0003.jpg", jpeg(0x808080));
        IntentImageUploadActivity s = Robolectric.buildActivity(IntentImageUploadActivity.class,
                new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, shared)
                        .setClass(app, IntentImageUploadActivity.class)).setup().get();
        // The READ_MEDIA_IMAGES grant and its result are delivered by hand, then Send queues the
        // upload.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        s.onRequestPermissionsResult(IntentImageUploadActivity.READ_STORAGE_PERMISSION_REQUEST,
                new String[]{Manifest.permission.READ_MEDIA_IMAGES}, granted(1));
        s.findViewById(R.id.buttonSend).performClick();

        // The upload is held while it reads the image (after the notification is up) until the user has acted.
        CountDownLatch uploading = new CountDownLatch(1), acted = new CountDownLatch(1);
        // Runs on the worker thread each time an image stream is opened; reads made before the
        // notification exists pass through, and the first read after it exists signals the test
        // and then blocks for up to 20 s until the test has acted.
        media.onRead = () -> {
            if (notification() == null) return;
            uploading.countDown();
            try {
                acted.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        };
        // With the thread executor, the info returned here may not be final; only its id is used
        // later.
        WorkInfo queued = runQueuedUpload();
        waitFor(() -> uploading.getCount() == 0);

        // Sending the notification's content intent starts an activity, which the application's
        // shadow records as the next started activity.
        PendingIntent tap = notification().contentIntent;
        tap.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(UploadActivity.class.getName(), opened.getComponent().getClassName());
        // The opened intent carries the id of the running work and a small bitmap, which
        // UploadActivity needs to build its screen.
        assertEquals(queued.getId(), opened.getSerializableExtra("workerid"));
        assertNotNull(opened.getParcelableExtra("smallbmp"));
        UploadActivity screen = Robolectric.buildActivity(UploadActivity.class, opened).setup().get();
        TextView state = screen.findViewById(R.id.textViewUploadState);
        // The state text is set asynchronously, so the test waits for the uploading text before it
        // looks at the stop button.
        waitFor(() -> "Kép feltöltése...".equals(state.getText().toString()));
        Button stop = screen.findViewById(R.id.buttonStopUpload);
        assertTrue(stop.isEnabled());
        // Clicks stop first and only then releases the held read; the executor is then shut down
        // and awaited, so the worker has finished before the state is checked.
        stop.performClick();
        acted.countDown();
        workerThread.shutdown();
        assertTrue(workerThread.awaitTermination(20, TimeUnit.SECONDS));

        // The cancelled state and the "stopped" notification text, which has a trailing space,
        // both come from the stop.
        assertEquals(WorkInfo.State.CANCELLED, WorkManager.getInstance(app).getWorkInfoById(queued.getId()).get().getState());
        assertEquals("Kép feltöltése leállítva. ", uploadText());
        waitFor(() -> "Kép feltöltése leállítva.".equals(state.getText().toString()));
        // After the stop, the screen shows the stopped text and disables its stop button.
        assertFalse(stop.isEnabled());
    }

    // ------------------------------------------------------------------ rules the uploads rest on

    /**
     * The worker's reading of the upload reply: a refusal text is shown after the failure text, no
     * reply (no consent: nothing is sent) gives the bare failure text. Copies with the share
     * prefix are deleted whatever the outcome; other images are kept.
     */
    @Test
    public void uploadReplyAndSafeToDeletePrefix() throws Exception {
        // A row whose bytes are not a picture and whose name starts with
        // SAFE_TO_DELETE_URI_PREFIX: the server refuses it, and the worker still deletes the copy.
        Uri broken = media.add(IntentImageUploadActivity.SAFE_TO_DELETE_URI_PREFIX + "x.jpg", "no picture".getBytes("UTF-8"));
        enqueueUpload(broken);
        runQueuedUpload();
        // The server's refusal text follows the failure text.
        assertEquals("Kép feltöltése nem sikerült! Hiányzó vagy hibás kép (kep).", uploadText());
        assertNull("copy deleted after a failed upload", media.name(broken));

        // Without consent nothing is sent, so there is no reply and the notification shows only
        // the failure text with its trailing space.
        prefs.edit().putBoolean("meteora_gdpr", false).commit();
        Uri own = media.add("meteorav2_20240101_120000_photo.jpg", jpeg(0xFFFFFF));
        enqueueUpload(own);
        runQueuedUpload();
        assertEquals("Kép feltöltése nem sikerült! ", uploadText());
        // A camera-style name without the share prefix is kept even though the upload failed.
        assertNotNull("an image without the prefix is kept", media.name(own));
    }

    /** Downloader.sendMegerosites: a refusal gives the server's text, no reply (no consent) gives "Hálózati hiba.". */
    @Test
    public void confirmationReplyParsing() {
        Downloader d = new Downloader();
        // An empty confirmation string draws the server's refusal, which sendMegerosites returns
        // as is.
        assertEquals("Hiányzó megerősítés.", d.sendMegerosites(app, 47.5f, 19.0f, ""));
        prefs.edit().putBoolean("meteora_gdpr", false).commit();
        // With consent turned off nothing is sent, and the missing reply maps to the network-error
        // text.
        assertEquals("Hálózati hiba.", d.sendMegerosites(app, 47.5f, 19.0f, "&t=1_r_1"));
    }

    // ------------------------------------------------------------------ helpers

    /** Queues the worker as its callers do (ARActivity, IntentImageUploadActivity, MetDroidActivity). */
    void enqueueUpload(Uri uri) {
        // The same request shape its callers build: a CONNECTED network constraint, the URI list
        // under "meteora_img_upload_key_array", and the upload tag that runQueuedUpload and the
        // cancel check look up.
        WorkManager.getInstance(app).enqueue(new OneTimeWorkRequest.Builder(ImageUploadWorker.class)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setInputData(new Data.Builder().putStringArray("meteora_img_upload_key_array", new String[]{uri.toString()}).build())
                .addTag(Downloader.work_tag_img_upload).build());
    }

    /** Meets the network constraint of the one queued upload, which then runs, and returns its final info. */
    WorkInfo runQueuedUpload() throws Exception {
        // Exactly one tagged work item may be ENQUEUED; finished ones from earlier in the same
        // test are skipped, and a second queued one fails the assertion.
        WorkInfo queued = null;
        for (WorkInfo w : WorkManager.getInstance(app).getWorkInfosByTag(Downloader.work_tag_img_upload).get())
            if (w.getState() == WorkInfo.State.ENQUEUED) {
                assertNull("one queued upload", queued);
                queued = w;
            }
        assertNotNull("upload queued", queued);
        // Meeting the constraints starts the work; with the synchronous executor it has finished
        // by the time the info is fetched on the next line.
        WorkManagerTestInitHelper.getTestDriver(app).setAllConstraintsMet(queued.getId());
        return WorkManager.getInstance(app).getWorkInfoById(queued.getId()).get();
    }

    /**
     * The upload notification posted under Downloader.tag_upload with id 0, or null if there is
     * none.
     */
    Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(Downloader.tag_upload, 0);
    }

    String uploadText() {
        return notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    static int[] granted(int n) {
        // One result per requested permission, all zero; for example granted(3) gives {0, 0, 0}.
        return new int[n]; // PERMISSION_GRANTED is 0
    }

    /**
     * Returns the first shown dialog that is still showing and contains the view id, and fails the
     * test otherwise.
     */
    static Dialog shownDialogWith(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(id) != null) return d;
        throw new AssertionError("no dialog with " + id);
    }

    /** The observer report whose comment is c, from the server's list, or null. */
    static JSONObject report(String json, String c) throws Exception {
        // optString gives "" for a report without "c", so such a report matches only an empty
        // comment.
        JSONArray list = new JSONObject(json).getJSONArray("metesz");
        for (int i = 0; i < list.length(); i++)
            if (c.equals(list.getJSONObject(i).optString("c"))) return list.getJSONObject(i);
        return null;
    }

    /** A real 200x150 JPEG of one colour, as a camera or gallery holds it. */
    static byte[] jpeg(int rgb) throws IOException {
        // Each colour gives a different JPEG length, which is why the tests build expected
        // comments from jpeg.length rather than from a fixed number.
        BufferedImage img = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 150; y++)
            for (int x = 0; x < 200; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    /** Idles the main looper (background tasks run on their own threads) until cond holds, at most 20 s. */
    static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // Each round idles the main looper for 100 ms and then sleeps 100 ms so other threads can
        // progress; after 200 rounds the final assert reports the failure.
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertTrue("condition not reached", cond.getAsBoolean());
    }

    /**
     * An image provider of one authority in memory, each row with a file: the system's MediaStore
     * (authority "media"), or a gallery app sharing its pictures.
     */
    public static class MediaStandIn extends ContentProvider {
        /**
         * Insertion order is kept, which the share test relies on when it reads the first copy.
         */
        final Map<Long, ContentValues> rows = new LinkedHashMap<>();
        final Map<Long, File> files = new HashMap<>();
        /**
         * Ids start at 1 and only go up, so a deleted row's id is never reused and name() for it
         * stays null.
         */
        long lastId = 0;
        /**
         * Set by a test to run just before each input stream of a row is opened.
         */
        Runnable onRead;

        @Override public boolean onCreate() { return true; }

        /**
         * Inserts the row, which also creates its temp file, then writes the bytes into that file;
         * authority must already be set by attachInfo.
         */
        Uri add(String name, byte[] bytes) throws IOException {
            ContentValues v = new ContentValues();
            v.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            v.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            Uri uri = insert(Uri.parse("content://" + authority + "/images/media"), v);
            Files.write(files.get(ContentUris.parseId(uri)).toPath(), bytes);
            return uri;
        }

        String authority;

        /**
         * Records the authority under which Robolectric registered the provider, so add can build
         * URIs for that authority.
         */
        @Override public void attachInfo(Context context, android.content.pm.ProviderInfo info) {
            authority = info.authority;
            super.attachInfo(context, info);
        }

        String name(Uri uri) {
            ContentValues v = rows.get(ContentUris.parseId(uri));
            return v == null ? null : v.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            // A temp file that cannot be created makes insert return null without adding a row.
            long id = ++lastId;
            try {
                files.put(id, File.createTempFile("media", ".bin"));
            } catch (IOException e) {
                return null;
            }
            // Stores a copy of values, so later edits to the caller's object do not change the
            // row.
            rows.put(id, new ContentValues(values));
            Uri row = ContentUris.withAppendedId(uri, id);
            // Streams of the row's file (the resolver's file-descriptor path is closed to this JVM).
            ShadowContentResolver r = shadowOf(getContext().getContentResolver());
            // Robolectric hands out these streams for the row URI; the input supplier runs onRead
            // first, then opens the row's current file.
            r.registerInputStreamSupplier(row, () -> {
                if (onRead != null) onRead.run();
                return stream(() -> new FileInputStream(file(row)));
            });
            r.registerOutputStreamSupplier(row, () -> stream(() -> new FileOutputStream(file(row))));
            return row;
        }

        /**
         * Throws FileNotFoundException once the row is deleted, which stream turns into an
         * UncheckedIOException.
         */
        File file(Uri uri) throws FileNotFoundException {
            File f = files.get(ContentUris.parseId(uri));
            if (f == null) throw new FileNotFoundException(uri.toString());
            return f;
        }

        interface Opener<T> { T open() throws IOException; }

        /**
         * The stream suppliers cannot throw checked exceptions, so IOException is wrapped in
         * UncheckedIOException.
         */
        static <T> T stream(Opener<T> o) {
            try {
                return o.open();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        /**
         * Ignores the projection and selection and always returns DISPLAY_NAME and SIZE for the
         * one row, or null for an unknown id; SIZE is the file's current length.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            long id = ContentUris.parseId(uri);
            if (!rows.containsKey(id)) return null;
            MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            c.addRow(new Object[]{name(uri), files.get(id).length()});
            return c;
        }

        @Override public String getType(Uri uri) {
            ContentValues v = rows.get(ContentUris.parseId(uri));
            return v == null ? null : v.getAsString(MediaStore.MediaColumns.MIME_TYPE);
        }

        /**
         * Merges the new values into the stored row; returns 0 for an unknown id and 1 otherwise.
         */
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            ContentValues v = rows.get(ContentUris.parseId(uri));
            if (v == null) return 0;
            v.putAll(values);
            return 1;
        }

        /**
         * Removes both the row and its temp file; an id missing from rows returns 0 and leaves
         * files alone, because rows and files are always added together.
         */
        @Override public int delete(Uri uri, String selection, String[] args) {
            long id = ContentUris.parseId(uri);
            if (rows.remove(id) == null) return 0;
            files.remove(id).delete();
            return 1;
        }
    }
}
