/*
 * Checks, without any download, how a raster frame turns into point values and how the map page
 * derives its time span and wind-arrow paths. The helpers build frames by hand. pixel() writes
 * RGBA bytes straight into a provider's data array. latOf and lonOf give the centre of a pixel, so
 * a lookup lands inside it and not on a border. frame() marks a provider ready at a given time.
 * The activity tests build the activity without running its lifecycle and fill compositeids and
 * compositelocalTileProviders directly, so the methods under test see only those frames.
 */
package hu.raldavo.meteora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The rules the map page's layers rest on: how a frame's pixels become values at a point
 * (LocalTileProvider.getDataValue, getColorCodedDirValue), the time span the slider covers
 * (MetDroidActivity.recalculateFromTo) and the drift path of a wind arrow
 * (MetDroidActivity.getMarkerTimePosMap).
 */
@RunWith(RobolectricTestRunner.class)
public class LocalTileProviderTest {

    /**
     * Latitude of the middle of pixel row `row`, half a step past its edge; row 0 gives nw_lat_pc
     * + 0.5 * dlat.
     */
    static double latOf(int row) {
        return LocalTileProvider.nw_lat_pc + (row + 0.5) * LocalTileProvider.dlat;
    }

    /**
     * Longitude of the middle of pixel column `column`, worked out the same way as latOf.
     */
    static double lonOf(int column) {
        return LocalTileProvider.nw_lon_pc + (column + 0.5) * LocalTileProvider.dlon;
    }

    static void pixel(LocalTileProvider p, int column, int row, int r, int g, int b, int a) {
        // Rows are stored one after another, four bytes per pixel. Column 2 of row 1 starts at (2
        // + image_width) * 4.
        int o = (column + LocalTileProvider.image_width * row) * 4;
        // Values above 127 wrap to negative bytes here, so the tests can show that the reader
        // treats them as unsigned.
        p.data[o] = (byte) r;
        p.data[o + 1] = (byte) g;
        p.data[o + 2] = (byte) b;
        p.data[o + 3] = (byte) a;
    }

    static LocalTileProvider frame(int layer, int unixtime) {
        // Only the layer number is given; the pixel array comes from the constructor, and is null
        // for layers that have no raster.
        LocalTileProvider p = new LocalTileProvider(layer);
        p.unixtime = unixtime;
        // Set by hand, since no download ever runs here; until it is set the lookups return
        // DATA_VALUE_NONE.
        p.dataready = true;
        return p;
    }

    // ------------------------------------------------------------------ pixel decoding

    @Test
    public void dataValueIsTheAlphaOfThePointsPixelLess55() {
        // A point's value is its pixel's alpha minus 55. Alpha 76 reads 21, alpha 0 reads -55,
        // alpha 255 reads 200 and alpha 43 reads -12.
        LocalTileProvider p = new LocalTileProvider(MetDroidActivity.overlay_num_temp);
        pixel(p, 178, 108, 255, 128, 0, 55 + 21);
        pixel(p, 179, 108, 255, 128, 0, 0);
        pixel(p, 0, 0, 1, 1, 1, 255);
        pixel(p, 353, 215, 1, 1, 1, 55 - 12);
        // The pixel is already written, yet nothing is returned while dataready is false.
        assertEquals("frame not in yet", LocalTileProvider.DATA_VALUE_NONE, p.getDataValue(latOf(108), lonOf(178)));

        p.dataready = true;
        assertEquals(21, p.getDataValue(latOf(108), lonOf(178)));
        assertEquals("alpha 0: no data", -55, p.getDataValue(latOf(108), lonOf(179)));
        // The exact north-west corner falls in pixel (0, 0), whose alpha of 255 must read as 200
        // and not as a negative number.
        assertEquals("bytes are unsigned", 200, p.getDataValue(LocalTileProvider.nw_lat_pc, LocalTileProvider.nw_lon_pc));
        assertEquals(-12, p.getDataValue(latOf(215), lonOf(353)));
        // outside the country's box
        assertEquals(LocalTileProvider.DATA_VALUE_NONE, p.getDataValue(48.9, 19.0));
        // Each of these four points lies past one side of the box (north, south, west, east), and
        // each must give no value.
        assertEquals(LocalTileProvider.DATA_VALUE_NONE, p.getDataValue(45.6, 19.0));
        assertEquals(LocalTileProvider.DATA_VALUE_NONE, p.getDataValue(47.0, 15.6));
        assertEquals(LocalTileProvider.DATA_VALUE_NONE, p.getDataValue(47.0, 23.3));
    }

    @Test
    public void windDirectionIsTheLowestBitOfRedGreenAndBlue() {
        // The 3-bit direction code sits in the lowest bit of red (bit 2), green (bit 1) and blue
        // (bit 0). 0xC8, 0x64 and 0x32 all have that bit clear, so code 5 (binary 101) becomes red
        // 0xC9, green 0x64 and blue 0x33.
        LocalTileProvider p = new LocalTileProvider(MetDroidActivity.overlay_num_wind);
        for (int code = 0; code < 8; code++)
            pixel(p, 100 + code, 50, 0xC8 | (code >> 2 & 1), 0x64 | (code >> 1 & 1), 0x32 | (code & 1), 55 + 30 + code);
        assertEquals(LocalTileProvider.DATA_VALUE_NONE, p.getColorCodedDirValue(latOf(50), lonOf(100)));

        p.dataready = true;
        for (int code = 0; code < 8; code++) {
            // The speed in the alpha (30 + code) is checked on the same pixels, to show that the
            // direction bits do not change it.
            assertEquals(code, p.getColorCodedDirValue(latOf(50), lonOf(100 + code)));
            assertEquals(30 + code, p.getDataValue(latOf(50), lonOf(100 + code)));
        }
        // Longitude 24.0 is east of the box, so the direction lookup also gives no value there.
        assertEquals(LocalTileProvider.DATA_VALUE_NONE, p.getColorCodedDirValue(47.0, 24.0));
    }

    @Test
    public void lakeAndObserverLayersHaveNoRaster() {
        // frame() marks these ready, but their data stays null. Their values do not come from
        // pixels.
        LocalTileProvider lake = frame(MetDroidActivity.overlay_num_lake, 0);
        LocalTileProvider metesz = frame(MetDroidActivity.overlay_num_metesz, 0);
        assertNull(lake.data);
        assertNull(metesz.data);
        // a lake's value comes from its polygons: none drawn, no level
        assertEquals(-1, lake.getDataValue(46.85, 17.75));
        assertEquals(LocalTileProvider.DATA_VALUE_NONE, metesz.getDataValue(46.85, 17.75));
    }

    @Test
    public void lightningCountsAreInBlueAndAlpha() {
        // The cloud-to-cloud count is blue minus 55 (58 - 55 = 3). The ground-strike count is what
        // alpha has beyond blue (63 - 58 = 5).
        LocalTileProvider p = frame(MetDroidActivity.overlay_num_lightning, 0);
        pixel(p, 10, 20, 255, 200, 55 + 3, 55 + 3 + 5);
        assertEquals(3, p.getDataValueForXY(10, 20, LocalTileProvider.LIGHTNING_TYPE_CC));
        assertEquals(5, p.getDataValueForXY(10, 20, LocalTileProvider.LIGHTNING_TYPE_CG));
        // Column 355 must give no value, while column 353 in the first test still held data.
        assertEquals(LocalTileProvider.DATA_VALUE_NONE, p.getDataValueForXY(355, 20, LocalTileProvider.LIGHTNING_TYPE_CC));
    }

    // ------------------------------------------------------------------ the slider's time span

    static MetDroidActivity withLayers(String[] ids, int[]... times) {
        // get() without setup() returns the activity without running its lifecycle, so only the
        // fields filled in below decide the result.
        MetDroidActivity a = Robolectric.buildActivity(MetDroidActivity.class).get();
        a.compositeids = new ArrayList<>(Arrays.asList(ids));
        a.compositelocalTileProviders = new ArrayList<>();
        // times[i] holds the frame times of layer ids[i], so there must be at least as many arrays
        // as ids. Each id is parsed as the layer number.
        for (int i = 0; i < ids.length; i++) {
            ArrayList<LocalTileProvider> frames = new ArrayList<>();
            for (int t : times[i])
                frames.add(frame(Integer.parseInt(ids[i]), t));
            a.compositelocalTileProviders.add(frames);
        }
        return a;
    }

    @Test
    public void timeSpanIsWhereAllLayersHaveFrames() {
        // Frames are given out of order. The span runs from the latest first frame (2000, layer
        // "3") to the earliest last frame (4000, layer "2").
        MetDroidActivity a = withLayers(new String[]{"2", "3"}, new int[]{3000, 1000, 4000}, new int[]{2000, 5000});
        // A null entry in a layer's list must be skipped and must not change the span.
        a.compositelocalTileProviders.get(1).add(null);
        a.recalculateFromTo();
        assertEquals(2000, a.from_unixtime);
        assertEquals(4000, a.to_unixtime);

        // UV alone reaches 11 hours past its last frame, but not with one frame or beside another layer
        a = withLayers(new String[]{"6"}, new int[]{1000, 4600});
        a.recalculateFromTo();
        assertEquals(1000, a.from_unixtime);
        // 4600 + 11 * 3600 = 44200.
        assertEquals(4600 + 11 * 3600, a.to_unixtime);
        a = withLayers(new String[]{"6"}, new int[]{1000});
        a.recalculateFromTo();
        assertEquals(1000, a.to_unixtime);
        a = withLayers(new String[]{"6", "2"}, new int[]{1000, 4600}, new int[]{1000, 4600});
        a.recalculateFromTo();
        // Beside layer "2" the extra 11 hours are not added, and the end stays at the shared last
        // frame.
        assertEquals(4600, a.to_unixtime);

        // no frames: an empty span
        a = withLayers(new String[]{});
        a.recalculateFromTo();
        // With no layers, from is greater than to, so the span is empty.
        assertEquals(Integer.MAX_VALUE, a.from_unixtime);
        assertEquals(Integer.MIN_VALUE, a.to_unixtime);
    }

    // ------------------------------------------------------------------ wind arrow drift

    static final int ROW = 100, COLUMN = 200;

    /** A wind frame whose pixel at the test point has this speed and direction code. */
    static LocalTileProvider wind(int unixtime, int speed, int code) {
        // The low bits carry the code as in the pixel tests, but on 0x80 in each channel; alpha
        // carries the speed.
        LocalTileProvider p = frame(MetDroidActivity.overlay_num_wind, unixtime);
        pixel(p, COLUMN, ROW, 0x80 | (code >> 2 & 1), 0x80 | (code >> 1 & 1), 0x80 | (code & 1), 55 + speed);
        return p;
    }

    static HashMap<Integer, WindMarkerPoint> path(LocalTileProvider... frames) {
        // The frames are passed in as given, as layer index 0; getMarkerTimePosMap returns the
        // arrow's position for each frame's unixtime.
        MetDroidActivity a = Robolectric.buildActivity(MetDroidActivity.class).get();
        a.compositelocalTileProviders = new ArrayList<>();
        a.compositelocalTileProviders.add(new ArrayList<>(Arrays.asList(frames)));
        return a.getMarkerTimePosMap(0, latOf(ROW), lonOf(COLUMN));
    }

    @Test
    public void windArrowStepsWithThePreviousFramesWindAroundTheCentre() {
        // out of time order; 30 km/h east, then 20 km/h south; each step is the speed's share / 3 frames
        HashMap<Integer, WindMarkerPoint> m = path(wind(1200, 5, 3), wind(0, 30, 0), wind(600, 20, 1));
        // 30 km/h falls in the 0.40 speed band and 20 km/h in the 0.20 band. Each share is divided
        // by the 3 frames. The 1200 frame's own wind moves nothing, because it is the last.
        double x1 = 0.40 / 3, y2 = 0.20 / 3;
        // Raw positions are x = 0, x1, x1 and y = 0, 0, y2. Their means (2·x1/3 and y2/3) are
        // taken off, which centres the path on 0.5.
        double mx = 2 * x1 / 3, my = y2 / 3;
        assertEquals(0.5 - mx, m.get(0).x, 1e-9);
        assertEquals(0.5 - my, m.get(0).y, 1e-9);
        assertEquals(0.5 + x1 - mx, m.get(600).x, 1e-9);
        assertEquals(0.5 - my, m.get(600).y, 1e-9);
        assertEquals(0.5 + x1 - mx, m.get(1200).x, 1e-9);
        assertEquals(0.5 + y2 - my, m.get(1200).y, 1e-9);
    }

    @Test
    public void windArrowDirectionsAndSpeedBands() {
        // sin of about π/4, roughly 0.7071, gives the components of the four diagonal codes 4 to
        // 7.
        double c = Math.sin(0.78539815);
        double[][] unit = {{1, 0}, {0, 1}, {-1, 0}, {0, -1}, {c, c}, {-c, c}, {-c, -c}, {c, -c}};
        for (int code = 0; code < 8; code++) {
            HashMap<Integer, WindMarkerPoint> m = path(wind(0, 50, code), wind(600, 0, 0));
            // 50 km/h is in the 0.90 band, divided between the 2 frames.
            double step = 0.90 / 2;
            assertEquals("code " + code, unit[code][0] * step, m.get(600).x - m.get(0).x, 1e-6);
            assertEquals("code " + code, unit[code][1] * step, m.get(600).y - m.get(0).y, 1e-6);
            // Two points centred on 0.5 always sum to 1 on x.
            assertEquals(1.0, m.get(600).x + m.get(0).x, 1e-9);
        }
        // Each pair is a speed in km/h and the share asserted for it in hundredths; 57 km/h, for
        // example, must step 0.92 / 2 = 0.46.
        int[][] bands = {{10, 100}, {14, 20}, {24, 20}, {25, 40}, {32, 70}, {40, 80}, {50, 90}, {57, 92}, {64, 94}, {75, 96}, {90, 98}, {100, 100}};
        for (int[] band : bands) {
            HashMap<Integer, WindMarkerPoint> m = path(wind(0, band[0], 0), wind(600, 0, 0));
            assertEquals(band[0] + " km/h", band[1] / 100.0 / 2, m.get(600).x - m.get(0).x, 1e-9);
        }
    }
}
