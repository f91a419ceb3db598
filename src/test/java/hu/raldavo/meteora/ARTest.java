/*
 * Tests for the AR radar view: they drive ARActivity, its renderer and the main activity's AR menu
 * entry against a local StubServer started once for the class. setUp gives every test the same
 * preferences (consent, help already seen, a fixed place and altitude), camera permission, two
 * sensors and a back camera with legacy view angles. Most tests open the view through openAr,
 * which waits for the grid download. They then run surfaceUp before any onDrawFrame, feed
 * orientations built by pose and poll asynchronous results with waitFor. MediaStoreStandIn takes
 * the saved photos, and ShadowFrameImage gives the fiducial test its camera frame.
 */
package hu.raldavo.meteora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.media.ImageReader;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Size;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import hu.raldavo.meteora.stubserver.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * The AR radar view (ARActivity) under Robolectric: the camera through ShadowCameraManager (and the
 * legacy Camera shadow for the view angles), the orientation through the sensor shadows. GLSurfaceView's
 * GL thread gets no surface here, so each test plays the GL thread itself: it calls the renderer's
 * onSurfaceCreated / onSurfaceChanged / onDrawFrame, whose GL calls are no-ops on the host.
 */
@RunWith(RobolectricTestRunner.class)
public class ARTest {

    /** Cell (270, 200) of the 604x389 radar grid: 15.6875 + 270.5 * 0.0125 E, 48.804 - 200.5 * 0.008 N. */
    static final float LAT = 47.2f, LON = 19.06875f;

    /**
     * Runs once before all tests, because every openAr waits for a grid download from this server.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start(0);
    }

    /**
     * These are set afresh in setUp, since JUnit builds a new test instance for each test method.
     */
    Application app;
    SharedPreferences prefs;
    SensorManager sensorManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // With a SynchronousExecutor, enqueued work runs on the calling thread. The upload test
        // relies on this when it reads SUCCEEDED right after setAllConstraintsMet.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // meteora_ar_help 1 keeps the help dialog closed; helpDialogOnFirstRunUntilItsOkButton
        // removes the key to see it. The altitude 120 matches the one declination() uses.
        prefs.edit().putBoolean("meteora_gdpr", true).putInt("meteora_ar_help", 1)
                .putFloat("meteora_lat", LAT).putFloat("meteora_lon", LON).putFloat("meteora_alt", 120f).commit();
        // The camera is granted by default; the first test denies it to go through the permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);

        sensorManager = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
        // The rotation vector drives the heading and the renderer's rotation; the magnetic field
        // sensor is the one whose accuracy gates the photo button.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));

        // a back camera mounted at 270 with 16:9 and 4:3 preview sizes
        CameraCharacteristics cc = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics scc = Shadow.extract(cc);
        scc.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        // The renderer reports this value back as sensor_orientation, which the grid test checks.
        scc.set(CameraCharacteristics.SENSOR_ORIENTATION, 270);
        // 1280x720 and 640x360 are 16:9 and 640x480 is 4:3. The 16:9 sizes match both screens that
        // surfaceUp uses, so weirdAspect stays false.
        scc.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(new Size(1280, 720)).addOutputSize(new Size(640, 480)).addOutputSize(new Size(640, 360)).build());
        shadowOf((CameraManager) app.getSystemService(Application.CAMERA_SERVICE)).addCamera("0", cc);
        // the legacy camera that onSurfaceCreated reads the zoom and the view angles from
        Camera c = Camera.open();
        Camera.Parameters p = c.getParameters();
        // Zoom ratios are given in hundredths, so zoom index 0 selects ratio 100, which is no
        // zoom.
        p.set("zoom-ratios", "100,150,200");
        p.set("zoom", "0");
        p.set("horizontal-view-angle", "60");
        // tan(46.83/2) / tan(60/2) = 0.433 / 0.577 = 0.75, which is the 480/640 ratio of a 4:3
        // frame.
        p.set("vertical-view-angle", "46.83"); // square pixels on a 4:3 frame
        c.setParameters(p);
        c.release();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void menuItemStartsArInSavedModeAlsoAfterPermissionGrant() {
        // Fiducial mode is saved beforehand, so every start path must carry the fiducial extra
        // taken from the preferences.
        prefs.edit().putBoolean(ARActivity.fiducial_key, true).commit();
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        MetDroidActivity main = Robolectric.buildActivity(MetDroidActivity.class).setup().get();
        ShadowActivity sm = shadowOf(main);

        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_ar));
        // With the camera denied, the menu item only asks for the permission, under the request
        // code that the grant callback below is matched on.
        assertEquals(MetDroidActivity.CAMERA_EXTSTORAGE_PERMISSION_REQUEST, sm.getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.CAMERA, sm.getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", sm.getNextStartedActivity().getAction()); // not ARActivity

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // This plays the user's grant; the activity then starts the AR view itself, without a
        // second tap.
        main.onRequestPermissionsResult(MetDroidActivity.CAMERA_EXTSTORAGE_PERMISSION_REQUEST, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent afterGrant = sm.getNextStartedActivity();
        assertEquals(ARActivity.class.getName(), afterGrant.getComponent().getClassName());
        assertTrue(afterGrant.getBooleanExtra(ARActivity.fiducial_key, false));

        // Now that the permission is held, the menu item starts the AR view directly.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_ar));
        Intent fromMenu = sm.getNextStartedActivity();
        assertEquals(ARActivity.class.getName(), fromMenu.getComponent().getClassName());
        assertTrue(fromMenu.getBooleanExtra(ARActivity.fiducial_key, false));

        ARActivity ar = Robolectric.buildActivity(ARActivity.class, fromMenu).setup().get();
        assertTrue(ar.started_with_fiducial);
        // useFiducial is a static field of the renderer class, so it is checked alongside the
        // activity's own started_with_fiducial.
        assertTrue(ARAbstractRenderer.useFiducial);
        // In fiducial mode the terrain button shows the nemterep drawable, the first/max button is
        // hidden and the heading text is transparent.
        assertEquals(R.drawable.meteora_ar_nemterep, shadowOf(ar.findViewById(R.id.ar_terep_button).getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, ar.findViewById(R.id.ar_fm_button_off).getVisibility());
        assertEquals(Color.TRANSPARENT, ar.iranyTextView.getCurrentTextColor());
    }

    @Test
    public void gridFromServerReachesProviderRendererAndCompassMap() {
        ARActivity a = openAr(false);
        assertEquals("Adatok letöltése...", shadowOf(a.progressDialog).getMessage().toString());
        // The provider is private, so it is read by reflection; the renderer must hold the very
        // same instance.
        ARDataProvider dp = ReflectionHelpers.getField(a, "ardtp");
        ARAbstractRenderer r = renderer(a);
        assertSame(dp, ReflectionHelpers.getField(r, "mARDataProvider"));
        // 111.174 is the km per degree of latitude; in normal mode the scaled step equals dlat
        // times that, with no extra factor.
        assertEquals(ARDataProvider.dlat * 111.174, ARDataProvider.get_dlat_km_scaled(), 1e-6); // normal mode: 1:1
        int echoes = 0;
        // Each grid cell is one 4-byte int at byte offset 4*i, and a nonzero int means an echo at
        // some level.
        ByteBuffer buf = ByteBuffer.wrap(dp.data);
        for (int i = 0; i < ARDataProvider.image_width * ARDataProvider.image_height; i++)
            if (buf.getInt(4 * i) != 0) echoes++;
        assertTrue("the stand-in's rain is in the grid", echoes > 0);
        assertTrue("dry cells stay empty (RGBA, not RGB)", echoes < ARDataProvider.image_width * ARDataProvider.image_height);

        // the GL thread's start: the back camera opens through camera2 into a preview session
        surfaceUp(r);
        // camera2 opens the camera asynchronously, so the test polls until the capture session
        // exists.
        waitFor(() -> ReflectionHelpers.getField(r, "mCaptureSession") != null);
        assertEquals(270, r.sensor_orientation);
        assertFalse(r.weirdAspect);

        // the first frame builds the cubes and the compass map over +-50 cells
        r.onDrawFrame(null);
        // The frame posts the compass map work to the main thread, and idling the looper runs it.
        ShadowLooper.idleMainLooper();
        ARCompassMapFragment map = a.mARCompassMapFragment;
        assertTrue(map.isAdded());
        Bundle b = map.getArguments();
        // 50 cells of 0.008 degrees is 0.4, so the south-west latitude is 46.8. The longitude span
        // is 50 x 0.0125 = 0.625, giving 18.44375; the north-east corner is 47.6, 19.69375.
        assertEquals(LAT - 50 * 0.008, b.getDouble("bounds_sw_lat"), 1e-4);
        assertEquals(LON - 50 * 0.0125, b.getDouble("bounds_sw_lon"), 1e-4);
        assertEquals(LAT + 50 * 0.008, b.getDouble("bounds_ne_lat"), 1e-4);
        assertEquals(LON + 50 * 0.0125, b.getDouble("bounds_ne_lon"), 1e-4);
        // The compass map image is stored in the preferences as base64 PNG; its decoded width is
        // pinned at 606.
        byte[] png = Base64.decode(prefs.getString(ARActivity.AR_base64_image_key, null), Base64.DEFAULT);
        assertEquals(606, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
        assertTrue(map.maploaded);
    }

    @Test
    public void sensorReadingsSetHeadingAndAccuracyGatesPhoto() {
        ARActivity a = openAr(false);
        // pose takes the azimuth from magnetic north while the heading text shows true north, so
        // the declination is subtracted from the true bearing wanted.
        float decl = declination();
        Sensor rv = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);

        // the camera looks due east (true), a little above the horizon
        send(rv, pose(90.5 - decl, 10));
        // The text shows whole degrees, so 90.5 appears as 90 and 200.5 as 200.
        assertEquals("90°", a.iranyTextView.getText().toString());
        assertNotNull(renderer(a).getRotationMatrix());
        send(rv, pose(200.5 - decl, 0));
        assertEquals("200°", a.iranyTextView.getText().toString());

        Sensor mag = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        View photo = a.findViewById(R.id.ar_photo_button);
        // Low magnetic accuracy disables the photo button, shows the calibration layout and dims
        // the info layout to 0.4. High accuracy restores all three.
        a.onAccuracyChanged(mag, SensorManager.SENSOR_STATUS_ACCURACY_LOW);
        assertFalse(photo.isEnabled());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ar_calib_layout).getVisibility());
        assertEquals(0.4f, a.findViewById(R.id.ar_info_layout).getAlpha(), 1e-6);
        a.onAccuracyChanged(mag, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        assertTrue(photo.isEnabled());
        assertEquals(View.GONE, a.findViewById(R.id.ar_calib_layout).getVisibility());
        assertEquals(1f, a.findViewById(R.id.ar_info_layout).getAlpha(), 1e-6);
    }

    @Test
    public void modeButtonSavesAndStartsTheOtherMode() {
        // The view runs in normal mode, so the button must save fiducial true and restart the view
        // in that mode.
        ARActivity a = openAr(false);
        a.findViewById(R.id.ar_terep_button).performClick();
        assertTrue(prefs.getBoolean(ARActivity.fiducial_key, false));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ARActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(ARActivity.fiducial_key, false));
    }

    /**
     * The grid is made here: seen from cell (270, 200) towards true north 11.6 degrees up, the view
     * line climbs 0.205 levels a cell. A yellow echo 2 km up at 10 cells, a red one 9 km up at 45
     * cells, a red one off the line (1 km up at 25 cells). Level m of a cell sits in bits 2m, 2m+1 of
     * its big-endian RGBA int: level 2 in A, level 9 in G.
     */
    @Test
    public void firstMaxButtonShowsEchoesDecodedFromGrid() {
        ARActivity a = openAr(false);
        ARAbstractRenderer r = renderer(a);
        surfaceUp(r);
        // A fresh provider has an all-zero grid, and the loop fills it by hand.
        ARDataProvider dp = new ARDataProvider();
        ByteBuffer buf = ByteBuffer.wrap(dp.data);
        for (int x = 268; x <= 274; x++) {
            // The index is row * 604 + column, times 4 bytes. Each level holds a 2-bit colour
            // value: 2 << 2 puts value 2 in bits 2-3, 3 puts value 3 in bits 0-1, and 3 << 16 puts
            // 3 in bits 16-17.
            buf.putInt(4 * (191 * 604 + x), 2 << 2);   // row 201-10: yellow, level 2
            buf.putInt(4 * (176 * 604 + x), 3);        // row 201-25: red, level 1 (below the line)
            buf.putInt(4 * (156 * 604 + x), 3 << 16);  // row 201-45: red, level 9
        }
        // The provider is replaced after surfaceUp, so the next frame builds its cubes from this
        // grid.
        a.setARDataProvider(dp);
        // atan(0.205) is 11.58 degrees. At 10 cells the line is at 2.05 levels, at 45 cells at
        // 9.2, and at 25 cells at 5.1, well above the level-1 echo there.
        send(sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), pose(-declination(), Math.toDegrees(Math.atan(0.205))));

        // The off button turns the first/max mode on and swaps itself for the on button.
        a.findViewById(R.id.ar_fm_button_off).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.fm_spot_view).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ar_fm_button_on).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ar_fm_button_off).getVisibility());

        r.onDrawFrame(null);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, a.findViewById(R.id.fm_first_text_view).getVisibility());
        // The first hit is the yellow echo at 10 cells and level 2. The maximum is the red one at
        // 45 cells and level 9.
        assertEquals("T: 10 km - M: 2 km", ((TextView) a.findViewById(R.id.fm_firstvalue_text_view)).getText().toString());
        assertEquals(R.drawable.ar_fm_cube_y, cubeOf(a, R.id.fm_first_cube_view));
        assertEquals(View.VISIBLE, a.findViewById(R.id.fm_max_text_view).getVisibility());
        assertEquals("T: 45 km - M: 9 km", ((TextView) a.findViewById(R.id.fm_maxvalue_text_view)).getText().toString());
        assertEquals(R.drawable.ar_fm_cube_r, cubeOf(a, R.id.fm_max_cube_view));

        // new data replaces the old cubes: an empty grid leaves nothing to point at
        a.setARDataProvider(new ARDataProvider());
        // This frame runs with the empty grid, so there is no hit and both value texts are hidden.
        r.onDrawFrame(null);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, a.findViewById(R.id.fm_firstvalue_text_view).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.fm_maxvalue_text_view).getVisibility());

        // Turning the mode off hides all eight first/max views, whatever their state was.
        a.findViewById(R.id.ar_fm_button_on).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ar_fm_button_off).getVisibility());
        for (int id : new int[]{R.id.fm_spot_view, R.id.ar_fm_button_on, R.id.fm_first_text_view, R.id.fm_firstvalue_text_view,
                R.id.fm_first_cube_view, R.id.fm_max_text_view, R.id.fm_maxvalue_text_view, R.id.fm_max_cube_view})
            assertEquals(View.GONE, a.findViewById(id).getVisibility());
    }

    @Test
    public void helpDialogOnFirstRunUntilItsOkButton() {
        // With the key absent, the view treats the start as a first run and shows the help.
        prefs.edit().remove("meteora_ar_help").commit();
        ARActivity a = openAr(false);
        assertTrue(a.arHelpDialog.isShowing());
        assertEquals("Segítség a meteora AR nézet használatához", shadowOf(a.arHelpDialog).getTitle().toString());
        // Back cancels without writing the preference, so the help button can open the dialog
        // again.
        a.arHelpDialog.cancel(); // back
        a.findViewById(R.id.ar_help_button).performClick();
        assertTrue(a.arHelpDialog.isShowing());
        a.arHelpDialog.findViewById(R.id.ar_help_okbutton).performClick();
        assertFalse(a.arHelpDialog.isShowing());
        // The first OK stores -1; on the next start the dialog shows once more and its OK stores
        // 1. With 1 stored, the third start creates no dialog at all.
        assertEquals(-1, prefs.getInt("meteora_ar_help", -1));

        ARActivity second = openAr(false);
        assertTrue(second.arHelpDialog.isShowing());
        second.arHelpDialog.findViewById(R.id.ar_help_okbutton).performClick();
        assertFalse(second.arHelpDialog.isShowing());
        assertEquals(1, prefs.getInt("meteora_ar_help", -1));

        assertNull(openAr(false).arHelpDialog);
    }

    @Test
    public void photoIsSavedShownAndUploaded() throws Exception {
        // Images saved through the media store authority now land in MediaStoreStandIn.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        ARActivity a = openAr(false);
        ARAbstractRenderer r = renderer(a);
        // A small screen: the send dialog reads each saved JPEG twice through a mark/reset of its
        // length; the host's BitmapFactory reads to the end of the stream where a device reads the
        // header only, and a BufferedInputStream keeps the mark past its end only below 8 KB.
        surfaceUp(r, 640, 360);

        // A tap only starts the photo; the images come from the next frame.
        a.findViewById(R.id.ar_photo_button).performClick();
        assertEquals("Fénykép készül...", ShadowToast.getTextOfLatestToast());
        r.onDrawFrame(null); // the frame grabs the camera image (VIS) and the finished AR image
        // The AR image is saved after the camera image, so waiting for it covers both.
        waitFor(() -> a.arSendDialog != null && ((ImageView) a.arSendDialog.findViewById(R.id.imageViewAR)).getDrawable() != null);
        assertTrue(a.arSendDialog.isShowing());
        assertNotNull(((ImageView) a.arSendDialog.findViewById(R.id.imageViewVIS)).getDrawable());

        List<Uri> uris = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // This queries every row on the primary external volume, in the order the images were
        // saved.
        try (Cursor c = app.getContentResolver().query(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), null, null, null, null)) {
            while (c.moveToNext()) {
                uris.add(ContentUris.withAppendedId(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), c.getLong(c.getColumnIndex("_id"))));
                names.add(c.getString(c.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)));
                assertEquals("Pictures/meteora", c.getString(c.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH)));
                // IS_PENDING 0 means the saver cleared the pending flag after writing; this change
                // reaches the row through MediaStoreStandIn.update.
                assertEquals(0, c.getInt(c.getColumnIndex(MediaStore.MediaColumns.IS_PENDING)));
            }
        }
        // There are two rows with the same stem: the camera image (_VIS) first, then the AR image
        // (_AR).
        assertEquals(2, names.size());
        assertTrue(names.get(0), names.get(0).matches("meteorav2_\\d{8}_\\d{6}_VIS\\.jpg"));
        assertEquals(names.get(0).replace("_VIS", "_AR"), names.get(1));
        for (Uri u : uris) {
            try (InputStream in = app.getContentResolver().openInputStream(u)) {
                // The host's ImageIO decodes the real JPEG bytes, and both images have the 640x360
                // size of the surface.
                java.awt.image.BufferedImage jpeg = ImageIO.read(in);
                assertEquals(640, jpeg.getWidth());
                assertEquals(360, jpeg.getHeight());
            }
            // Every saved image must have been announced to the media scanner by its own URI.
            boolean scanned = false;
            for (Intent i : shadowOf(app).getBroadcastIntents())
                scanned |= Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && u.equals(i.getData());
            assertTrue(scanned);
        }

        a.arSendDialog.findViewById(R.id.buttonSend).performClick();
        assertFalse(a.arSendDialog.isShowing());
        List<WorkInfo> works = WorkManager.getInstance(app).getWorkInfosByTag(Downloader.work_tag_img_upload).get();
        assertEquals(1, works.size());
        assertEquals(WorkInfo.State.ENQUEUED, works.get(0).getState()); // waits for a network
        // Once the network constraint is met, the synchronous executor runs the upload at once, so
        // its final state is readable on the next line.
        WorkManagerTestInitHelper.getTestDriver(app).setAllConstraintsMet(works.get(0).getId());
        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(app).getWorkInfoById(works.get(0).getId()).get().getState());
        // The result notification is posted under tag Downloader.tag_upload with id 0.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(Downloader.tag_upload, 0);
        assertEquals("Kép feltöltése sikerült!", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void sendBeforeTheArImageIsSavedUploadsTheCameraImage() throws Exception {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        ARActivity a = openAr(false);
        // the camera image of a photo is saved and shown, its AR image is still on its way
        new ARSaveImageAsyncTask(app, a, "20261218_120000", "VIS", "", "", "").execute(Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        waitFor(() -> a.arSendDialog != null && ((ImageView) a.arSendDialog.findViewById(R.id.imageViewVIS)).getDrawable() != null);
        a.arSendDialog.findViewById(R.id.buttonSend).performClick();
        assertFalse(a.arSendDialog.isShowing());
        // Send still enqueues exactly one upload, using the camera image.
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosByTag(Downloader.work_tag_img_upload).get().size());
    }

    @Test
    public void screenIsKeptOnOnlyWhileTheViewIsShown() {
        // The activity is built directly because this test needs its controller for pause and
        // resume, and no download wait.
        ActivityController<ARActivity> c = Robolectric.buildActivity(ARActivity.class, new Intent(app, ARActivity.class)).setup();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // The wake lock is held while the view is resumed, released on pause and taken again on
        // resume.
        assertTrue(lock.isHeld());
        c.pause();
        assertFalse(lock.isHeld());
        c.resume();
        assertTrue(lock.isHeld());
    }

    /**
     * A frame made here, of the size of the renderer's YUV reader (320x240): a 120 px wide square
     * binary marker in the middle, facing the camera. With the 60 degree view angle (fx = 160 /
     * tan 30 = 277 px) the 0.1 wide marker is 0.1 * 277 / 120 = 0.231 away.
     */
    @Test
    @Config(shadows = ShadowFrameImage.class)
    public void fiducialDetectorPosesRendererFromCameraFrame() {
        ARActivity a = openAr(true);
        ARAbstractRenderer r = renderer(a);
        surfaceUp(r);
        waitFor(() -> ReflectionHelpers.getField(r, "mCaptureSession") != null);
        // The reader is private and is read by reflection; 320 wide is the size the frame below is
        // built for.
        ImageReader reader = ReflectionHelpers.getField(r, "mImageReader");
        assertEquals(320, reader.getWidth());

        byte[] y = new byte[320 * 240];
        for (int row = 0; row < 240; row++)
            for (int col = 0; col < 320; col++) {
                // The border is a 30-pixel black ring: the outer square spans columns 100-219 and
                // rows 60-179, the inner white square columns 130-189 and rows 90-149.
                boolean border = col >= 100 && col < 220 && row >= 60 && row < 180 && !(col >= 130 && col < 190 && row >= 90 && row < 150);
                // A 15x15 black block sits in the top-left corner of the inner square.
                boolean cornerBit = col >= 130 && col < 145 && row >= 90 && row < 105;
                y[row * 320 + col] = (byte) (border || cornerBit ? 0 : 255);
            }
        // This is set before the frame is posted, so the image's getPlanes returns this luma.
        ShadowFrameImage.luma = y;
        Surface s = reader.getSurface();
        // Locking and posting a canvas on the reader's surface makes the reader deliver one image
        // to the renderer's listener.
        s.unlockCanvasAndPost(s.lockCanvas(null)); // the camera delivers a frame

        // Detection runs off the test thread, so the test polls until the renderer has a rotation.
        waitFor(() -> r.getRotationMatrix() != null);
        float[] rot = r.getRotationMatrix();
        // Index 10 is the z-z element of the column-major 4x4 matrix, and a magnitude of 1 puts
        // the marker's normal along the camera axis.
        assertEquals(1f, Math.abs(rot[10]), 0.02f); // the marker faces the camera
        float[] t = ReflectionHelpers.getField(r, "mTranslationMatrix");
        // Indices 12, 13 and 14 are the translation column: the marker is centred in the frame and
        // 0.231 in front of the camera, along -z.
        assertEquals(0f, t[12], 0.01f);
        assertEquals(0f, t[13], 0.01f);
        assertEquals(-0.231f, t[14], 0.002f);
    }

    // ------------------------------------------------------------------ helpers

    /** ARActivity as the menu item starts it (see the first test), once its grid download ended. */
    ARActivity openAr(boolean fiducial) {
        ARActivity a = Robolectric.buildActivity(ARActivity.class,
                new Intent(app, ARActivity.class).putExtra(ARActivity.fiducial_key, fiducial)).setup().get();
        // openAr waits both for the dialog to exist and for it to close, which happens once the
        // grid download has ended.
        waitFor(() -> a.progressDialog != null && !a.progressDialog.isShowing());
        return a;
    }

    static ARAbstractRenderer renderer(ARActivity a) {
        // This relies on the layout order: child 1 of mRelView is the ARSurfaceView.
        return ((ARSurfaceView) a.mRelView.getChildAt(1)).mRenderer;
    }

    /** What the GL thread does when the surface comes: a 1280x720 landscape screen. */
    static void surfaceUp(ARAbstractRenderer r) {
        surfaceUp(r, 1280, 720);
    }

    static void surfaceUp(ARAbstractRenderer r, int width, int height) {
        // The order is the GL thread's: surface creation first, then the size.
        r.onSurfaceCreated(null, null);
        r.onSurfaceChanged(null, width, height);
    }

    static void waitFor(BooleanSupplier condition) {
        // There are at most 500 rounds of idling the main looper and sleeping 20 ms, which is 10
        // s, before the final assert.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("condition met within 10 s", condition.getAsBoolean());
    }

    static int cubeOf(ARActivity a, int viewId) {
        // The cube's bitmap is identified by the resource id it was decoded from.
        return shadowOf(((BitmapDrawable) ((ImageView) a.findViewById(viewId)).getDrawable()).getBitmap()).getCreatedFromResId();
    }

    float declination() {
        // The declination is in degrees, positive east, for the place and altitude of setUp at the
        // current time.
        return new GeomagneticField(LAT, LON, 120f, System.currentTimeMillis()).getDeclination();
    }

    void send(Sensor sensor, float[] values) {
        // Every listener registered on the shadow sensor manager gets this one event.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(values).setTimestamp(System.nanoTime()).build());
    }

    /**
     * Rotation vector (x, y, z, w) of a phone held in landscape whose back camera looks at azimuth
     * azi (degrees from magnetic north) and elevation elev: device -Z along the view, device X up.
     */
    static float[] pose(double azi, double elev) {
        double a = Math.toRadians(azi), e = Math.toRadians(elev);
        // In the world frame (x east, y north, z up) the view -Z points to (sin a cos e, cos a cos
        // e, sin e), so device Z is its negation.
        double[] z = {-Math.sin(a) * Math.cos(e), -Math.cos(a) * Math.cos(e), -Math.sin(e)};
        // X is perpendicular to the view and tilted by the elevation; its dot product with z is 0.
        double[] x = {-Math.sin(a) * Math.sin(e), -Math.cos(a) * Math.sin(e), Math.cos(e)};
        // y = z x x completes a right-handed frame, so x x y = z.
        double[] y = {z[1] * x[2] - z[2] * x[1], z[2] * x[0] - z[0] * x[2], z[0] * x[1] - z[1] * x[0]};
        double[][] m = {{x[0], y[0], z[0]}, {x[1], y[1], z[1]}, {x[2], y[2], z[2]}}; // columns: the device axes
        // The standard matrix-to-quaternion conversion picks the branch with the largest trace or
        // diagonal term, which keeps s away from zero. For azi 0 and elev 0, m is
        // [[0,-1,0],[0,0,-1],[1,0,0]]. Its trace is 0, the last branch gives s = 2, and the result
        // is (0.5, -0.5, 0.5, 0.5).
        double t = m[0][0] + m[1][1] + m[2][2], s, w, qx, qy, qz;
        if (t > 0) {
            s = Math.sqrt(t + 1) * 2; w = s / 4; qx = (m[2][1] - m[1][2]) / s; qy = (m[0][2] - m[2][0]) / s; qz = (m[1][0] - m[0][1]) / s;
        } else if (m[0][0] > m[1][1] && m[0][0] > m[2][2]) {
            s = Math.sqrt(1 + m[0][0] - m[1][1] - m[2][2]) * 2; w = (m[2][1] - m[1][2]) / s; qx = s / 4; qy = (m[0][1] + m[1][0]) / s; qz = (m[0][2] + m[2][0]) / s;
        } else if (m[1][1] > m[2][2]) {
            s = Math.sqrt(1 + m[1][1] - m[0][0] - m[2][2]) * 2; w = (m[0][2] - m[2][0]) / s; qx = (m[0][1] + m[1][0]) / s; qy = s / 4; qz = (m[1][2] + m[2][1]) / s;
        } else {
            s = Math.sqrt(1 + m[2][2] - m[0][0] - m[1][1]) * 2; w = (m[1][0] - m[0][1]) / s; qx = (m[0][2] + m[2][0]) / s; qy = (m[1][2] + m[2][1]) / s; qz = s / 4;
        }
        // The order is x, y, z, w, the order of a rotation vector event's values.
        return new float[]{(float) qx, (float) qy, (float) qz, (float) w};
    }

    /**
     * Stand-in for the device's media store (MediaStore.AUTHORITY): rows of the given values, the
     * bytes in a file per row.
     */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * A LinkedHashMap keeps insertion order, so a query lists rows in save order; the photo
         * test's indices rely on this.
         */
        final Map<Long, ContentValues> rows = new LinkedHashMap<>();
        /**
         * Ids start at 1 and grow by one for each insert; deleted ids are not reused.
         */
        long nextId = 1;

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Each row's bytes live in cache/media under the row id. The folder is created on every
         * call in case it is missing.
         */
        File file(Uri uri) {
            File dir = new File(getContext().getCacheDir(), "media");
            dir.mkdirs();
            return new File(dir, String.valueOf(ContentUris.parseId(uri)));
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = nextId++;
            // The row keeps its own copy of the values, and update merges into it later.
            rows.put(id, new ContentValues(values));
            Uri row = ContentUris.withAppendedId(uri, id);
            // reads get a plain file stream: closing a descriptor's stream needs java.io opened to the host
            shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(row, () -> {
                try {
                    return new FileInputStream(file(row));
                } catch (FileNotFoundException e) {
                    throw new UncheckedIOException(e);
                }
            });
            return row;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // An unknown id changes nothing and reports 0 rows.
            ContentValues row = rows.get(ContentUris.parseId(uri));
            if (row == null) return 0;
            row.putAll(values);
            return 1;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            String[] cols = {"_id", MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE,
                    MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.IS_PENDING};
            MatrixCursor c = new MatrixCursor(cols);
            // A URI ending in digits addresses one row; any other URI lists every row.
            boolean one = uri.getLastPathSegment().matches("\\d+");
            for (Map.Entry<Long, ContentValues> e : rows.entrySet()) {
                // getKey is a Long, and comparing it with a long unboxes it, so this is a numeric
                // comparison.
                if (one && e.getKey() != ContentUris.parseId(uri)) continue;
                ContentValues v = e.getValue();
                // The values go in the order of cols; a value never put comes out as null.
                c.addRow(new Object[]{e.getKey(), v.get(cols[1]), v.get(cols[2]), v.get(cols[3]), v.get(cols[4])});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            ContentValues row = rows.get(ContentUris.parseId(uri));
            // The MIME type is the one stored with the row; an unknown id gives null.
            return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            file(uri).delete();
            // The file is deleted before the row; the return value counts only whether the row
            // existed.
            return rows.remove(ContentUris.parseId(uri)) == null ? 0 : 1;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // MODE_CREATE is added so a writer's first open creates the file.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode) | ParcelFileDescriptor.MODE_CREATE);
        }
    }

    /** Camera frames carry the luma set here (the host's ImageReader images have no planes). */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class ShadowFrameImage extends ShadowImageReader.ShadowSurfaceImage {
        /**
         * volatile makes a value set on the test thread visible to whichever thread reads the
         * image.
         */
        static volatile byte[] luma;

        @Implementation
        protected Image.Plane[] getPlanes() {
            // The Y plane is a fresh copy of luma with stride 320. Two zeroed chroma planes of
            // 160x120, half of 320x240 each way, follow.
            return new Image.Plane[]{plane(luma.clone(), 320), plane(new byte[160 * 120], 160), plane(new byte[160 * 120], 160)};
        }

        static Image.Plane plane(byte[] data, int stride) {
            // Each plane has pixel stride 1, and its buffer wraps the given array without copying.
            return new Image.Plane() {
                @Override public int getRowStride() { return stride; }
                @Override public int getPixelStride() { return 1; }
                @Override public ByteBuffer getBuffer() { return ByteBuffer.wrap(data); }
            };
        }
    }
}
