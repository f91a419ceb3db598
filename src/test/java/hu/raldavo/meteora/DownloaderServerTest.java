package hu.raldavo.meteora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import hu.raldavo.meteora.stubserver.StubServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * One test per request kind of the server stand-in, each through the app's own Downloader methods,
 * against the stand-in running in-process on a free loopback port. Precondition of every test:
 * consent (meteora_gdpr) is given in the prefs.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloaderServerTest {
    Context ctx;
    SharedPreferences prefs;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(0);
    }

    @Before
    public void consentGiven() {
        ctx = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        prefs.edit().putBoolean("meteora_gdpr", true).putString("meteora_install_id", "test-install").commit();
    }

    @Test
    public void pointDataIsComputedForThePoint() throws Exception {
        JSONObject bp = new JSONObject(Downloader.readAlertJSONFeed(ctx, 47.4979f, 19.0402f, 1.6f, false, true));
        JSONObject sz = new JSONObject(Downloader.readAlertJSONFeed(ctx, 46.253f, 20.1414f, 1.6f, false, true));
        String[] keys = {"custom", "precip", "precmmph", "alert", "warning", "extrem", "uv", "fcast", "sixh", "oclim", "clim", "presw"};
        int[] sizes = {1, 48, 48, 48, 4, 4, 2, 9, 28, 1, 9, 1};
        for (int k = 0; k < keys.length; k++)
            assertEquals(keys[k], sizes[k], bp.getJSONArray(keys[k]).length());
        for (int i = 0; i < 48; i++)
            for (String level : new String[]{"r", "i", "b", "w", "t"})
                assertTrue(bp.getJSONArray("alert").getJSONObject(i).getInt(level) <= 3);
        for (int i = 0; i < 9; i++) {
            JSONObject f = bp.getJSONArray("fcast").getJSONObject(i);
            assertTrue(f.getInt("w") >= 1 && f.getInt("w") <= 18 && f.getInt("l") <= f.getInt("h"));
            assertEquals(LocalDate.parse(f.getString("ds")).getDayOfWeek().getValue() - 1, f.getInt("d"));
        }
        for (int i = 0; i < 28; i++) {
            JSONObject s = bp.getJSONArray("sixh").getJSONObject(i);
            assertTrue(s.getInt("wd") >= 0 && s.getInt("wd") <= 7 && s.getJSONArray("t2x6").length() == 6);
        }
        assertNotEquals(bp.getJSONArray("sixh").toString(), sz.getJSONArray("sixh").toString());
    }

    @Test
    public void savedLocationDownloadIsStoredInThePrefs() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        prefs.edit().putFloat("meteora_lat", 47.5f).putFloat("meteora_lon", 19.04f).commit();
        assertTrue(Downloader.downloadDataWithSavedLatlon(ctx));
        int precip = Integer.valueOf(prefs.getString("precip_0", "x"));
        assertTrue(precip >= 0 && precip <= 100);
        assertEquals(LocalDate.now(ZoneId.of("Europe/Budapest")).toString(), prefs.getString("fcast_0_ds", ""));
        assertTrue(Integer.valueOf(prefs.getString("sixh_27_wd", "x")) <= 7);
        assertTrue(prefs.getLong("update_timestamp", 0) > 0);
    }

    @Test
    public void namedPlaceAndCustomAlertAreAnswered() throws Exception {
        JSONObject on = new JSONObject(Downloader.readAlertJSONFeed(ctx, 46.07f, 18.23f, 1.6f, false, true, "T", "Pécs"));
        JSONObject off = new JSONObject(Downloader.readAlertJSONFeed(ctx, 46.07f, 18.23f, 1.6f, false, true, "F", "Pécs"));
        assertEquals("Pécs", on.getString("nfname"));
        assertEquals("Pécs", off.getString("nfstop"));
        assertFalse(off.has("nfname"));
        prefs.edit().putInt("use_custom", 1).putString("custom_alertstring", "T > -60 + 1").commit();
        assertEquals(1, new JSONObject(Downloader.readAlertJSONFeed(ctx, 46.07f, 18.23f, 1.6f, false, true)).getJSONArray("custom").getJSONObject(0).getInt("v"));
        prefs.edit().putString("custom_alertstring", "T < -60 + 1").commit();
        assertEquals(0, new JSONObject(Downloader.readAlertJSONFeed(ctx, 46.07f, 18.23f, 1.6f, false, true)).getJSONArray("custom").getJSONObject(0).getInt("v"));
    }

    @Test
    public void lakePointGetsItsStormWarningLevel() throws Exception {
        JSONObject lake = new JSONObject(Downloader.readAlertJSONFeed(ctx, 46.83256f, 17.6277f, 1f, false, true)).getJSONArray("lake").getJSONObject(0);
        int level = lake.getInt(lake.names().getString(0));
        assertTrue(level >= 0 && level <= 2);
        assertEquals(0, new JSONObject(Downloader.readAlertJSONFeed(ctx, 47.53f, 21.63f, 1f, false, true)).getJSONArray("lake").length());
    }

    @Test
    public void overlayTimesAreUnixSeconds() {
        ArrayList<String> times = new Downloader().readOverlayTimes(ctx, "T");
        assertFalse(times.isEmpty());
        assertTrue(Integer.valueOf(times.get(0)) <= System.currentTimeMillis() / 1000);
        assertTrue(new Downloader().readOverlayTimes(ctx, "X").isEmpty());
    }

    @Test
    public void overlayFrameIsReadByTheTileProvider() {
        Downloader d = new Downloader();
        int time = Integer.valueOf(d.readOverlayTimes(ctx, "W").get(0));
        LocalTileProvider wind = new LocalTileProvider(MetDroidActivity.overlay_num_wind);
        d.readOverlay(ctx, time, "W", "", wind);
        wind.dataready = true;
        assertTrue(wind.getDataValue(47.5, 19.04) >= 0 && wind.getDataValue(47.5, 19.04) < 150);
        assertTrue(wind.getColorCodedDirValue(47.5, 19.04) >= 0 && wind.getColorCodedDirValue(47.5, 19.04) <= 7);
        LocalTileProvider temp = new LocalTileProvider(MetDroidActivity.overlay_num_temp);
        d.readOverlay(ctx, time, "T", "", temp);
        temp.dataready = true;
        assertTrue(temp.getDataValue(47.5, 19.04) > -40 && temp.getDataValue(47.5, 19.04) < 45);
    }

    @Test
    public void arGridHasTwoBitsPerAltitudeLevel() {
        ARDataProvider ar = new ARDataProvider();
        new Downloader().readOverlay(ctx, 0, ARDataProvider.ar_layer, "", ar);
        ByteBuffer buf = ByteBuffer.wrap(ar.data);
        int echoes = 0;
        for (int i = 0; i < ARDataProvider.image_width * ARDataProvider.image_height; i++)
            echoes += buf.getInt(i * 4) != 0 && (buf.getInt(i * 4) & 3) > 0 ? 1 : 0; // lowest level set
        assertTrue(echoes > 0);
    }

    @Test
    public void observerReportsAreListed() throws Exception {
        JSONArray reports = new JSONObject(Downloader.readAlertJSONFeed_metesz(ctx)).getJSONArray("metesz");
        assertTrue(reports.length() >= 5);
        for (int i = 0; i < reports.length(); i++)
            assertTrue(reports.getJSONObject(i).has("lt") && reports.getJSONObject(i).has("ln") && reports.getJSONObject(i).has("t"));
    }

    @Test
    public void confirmationIsStoredAsObserverReport() throws Exception {
        assertEquals("OK", new Downloader().sendMegerosites(ctx, 47.61f, 19.11f, "&t=2_villam_1&r=1_eso_0"));
        assertEquals("t", report(47.61).getString("i"));
        assertFalse(new Downloader().sendMegerosites(ctx, 47.62f, 19.11f, "").endsWith("OK"));
    }

    @Test
    public void photoUploadStoresTheImage() throws Exception {
        prefs.edit().putFloat("meteora_lat", 46.91f).putFloat("meteora_lon", 17.89f).commit();
        File png = File.createTempFile("kep", ".png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        String reply = Downloader.uploadData(ctx, Downloader.methu_server_url, Downloader.methu_photo_servlet, Uri.fromFile(png), "kep.png");
        assertTrue(new JSONObject(reply).getString("upload").endsWith("OK"));
        assertNotNull(report(46.91).getString("img"));
        File txt = File.createTempFile("nemkep", ".txt");
        Files.write(txt.toPath(), "nem kép".getBytes(StandardCharsets.UTF_8));
        String refused = Downloader.uploadData(ctx, Downloader.methu_server_url, Downloader.methu_photo_servlet, Uri.fromFile(txt), "nemkep.txt");
        assertFalse(new JSONObject(refused).getString("upload").endsWith("OK"));
    }

    @Test
    public void withoutConsentNothingIsAsked() {
        prefs.edit().putBoolean("meteora_gdpr", false).commit();
        assertEquals("", Downloader.readAlertJSONFeed(ctx, 47.5f, 19.04f, 1.6f, false, true));
    }

    /** The observer report at the given latitude, from the app's own metesz request. */
    JSONObject report(double lat) throws Exception {
        JSONArray reports = new JSONObject(Downloader.readAlertJSONFeed_metesz(ctx)).getJSONArray("metesz");
        for (int i = 0; i < reports.length(); i++)
            if (Math.abs(reports.getJSONObject(i).getDouble("lt") - lat) < 1e-4)
                return reports.getJSONObject(i);
        throw new AssertionError("no report at " + lat);
    }
}
