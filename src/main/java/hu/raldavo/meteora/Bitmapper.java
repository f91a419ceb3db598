/*
 * Renders round clock-face bitmaps and small wind and text bitmaps by painting on Android
 * canvases. getBitmap builds one square bitmap in WIDGET, RINGONLY or ANIMATION mode by painting
 * layers back to front: base disc, 48 quarter-hour alert slices, precipitation wedges, calendar
 * markers, the lake_alert marker, the warning ring, ticks, hands and logo. Later layers cover
 * earlier ones, so moving a block changes the picture. getPopClock paints a differently styled
 * face, with a dark variant, from the same SharedPreferences keys. In both, time-based data is
 * drawn only while tsLast is within a timeout of ts, and alert levels are used as indexes into the
 * shared colour array.
 */
package hu.raldavo.meteora;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.CalendarContract;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Holds only static drawing helpers; each call makes its own Bitmap, Canvas and Paint, so calls
 * share no drawing state apart from the public static colour arrays and mode constants.
 */
public class Bitmapper {
    // both names refer to the same array
    public static int[] alertcolors =  {0xFF6AA43E, 0xFFF9E20E, 0xFFF7A200, 0xFFFF4E14, 0xFFBBBBBB},
                        pop_alertcolors = alertcolors;
    /**
     * Mode selectors compared against the mode argument of getBitmap: WIDGET draws the full face,
     * RINGONLY draws only the rings with one highlighted slice, ANIMATION draws the rings and
     * either a loading arc or a decorated face. They are not final, so any code can reassign them.
     */
    static int    WIDGET = 0, RINGONLY = 1, ANIMATION = 2;
    /**
     * Equals 4, the index of the fifth and last (grey) entry of alertcolors. Alert, warning and
     * extreme levels are used directly as indexes into that five-entry array, so valid levels run
     * from 0 to 4.
     */
    public static int ALERT_NONE = 4;

    /**
     * Package-private and empty. Every method is static, so an instance is never needed to draw.
     */
    Bitmapper() {
    }

    /**
     * WIDGET-mode shortcut. It passes null for all four lists and null for the subtitle, and
     * defaults the slice index and warning level to 0. This is only valid because WIDGET mode
     * reads alerts, warnings, extremes and UV from SharedPreferences and never touches the lists.
     */
    static Bitmap getBitmap(Context c, long ts, long tsLast, SharedPreferences pref,
                            boolean drawTicks, boolean calendar, boolean drawMoving,
                            boolean lo_rapid) {
        return getBitmap(c, ts, tsLast, pref, drawTicks, calendar, drawMoving, lo_rapid,
                WIDGET, 0, null, null, null, null, 0, null);
    }

    /**
     * Same as the full overload with blurring fixed to true, so RINGONLY mode always draws the
     * highlighted slice when data is fresh.
     */
    static Bitmap getBitmap(Context c, long ts, long tsLast, SharedPreferences pref,
                            boolean drawTicks, boolean calendar, boolean drawMoving,
                            boolean lo_rapid, int mode, int ringSliceIndex,
                            List<AlertData> alertsList, List<AlertData> warningsList,
                            List<ExtremData> extremList, List<UVData> uvList,
                            int ringSliceWarningLevel, String animationSubtitle) {
        return getBitmap(c, ts, tsLast, pref, drawTicks, calendar, drawMoving, lo_rapid,
                mode, ringSliceIndex, alertsList, warningsList, extremList, uvList,
                ringSliceWarningLevel, animationSubtitle, true);
    }

    /**
     * Paints the face in a fixed order, and every block tests mode and dataFresh itself. In
     * RINGONLY mode alertsList, warningsList, extremList and uvList must be non-null because their
     * size() is called. ringSliceIndex selects the highlighted slice in RINGONLY mode but is used
     * as a rotation in degrees for the ANIMATION loading arc. The Paint is reused throughout, so
     * each block must clear the mask filter and shader it sets or the next block inherits them.
     */
    static Bitmap getBitmap(Context c, long ts, long tsLast, SharedPreferences pref,
                            boolean drawTicks, boolean calendar, boolean drawMoving,
                            boolean lo_rapid, int mode, int ringSliceIndex,
                            List<AlertData> alertsList, List<AlertData> warningsList,
                            List<ExtremData> extremList, List<UVData> uvList,
                            int ringSliceWarningLevel, String animationSubtitle,
                            boolean blurring) {
        // One soft-edge width shared by most strokes and fills below. It is always used with
        // Blur.SOLID, which keeps the shape opaque and only feathers its outer edge.
        final float simiteBlurWidth = c.getResources().getDimension(R.dimen.widget_10_simito_blurwidth);
        // tsLast is in seconds (it is multiplied by 1000 below), so ts must be in seconds too.
        // When the gap exceeds the timeout, every data-driven layer is skipped and only the static
        // rings, ticks, hands and the no-connection logo remain.
        boolean dataFresh = ts - tsLast <= Downloader.SEC_ALERT_WARNING_RAIN_SHOW_TIMEOUT;
        float w = c.getResources().getDimension(R.dimen.widget_width_height);
        // In RINGONLY and ANIMATION modes an odd pixel size is bumped to the next even one, e.g.
        // 301 to 302, so the centre at half the height lands on a whole pixel (151).
        if ( (mode == RINGONLY || mode == ANIMATION) && ((int)w) % 2 == 1)
            ++w;
        Bitmap bm = Bitmap.createBitmap((int)w, (int)w, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // now drives the hands and the lake_alert marker; last, set from tsLast, anchors the alert
        // and precipitation slices to the time of the last data. min and hour are reassigned from
        // one or the other before each block that uses them.
        GregorianCalendar now = new GregorianCalendar();
        GregorianCalendar last = new GregorianCalendar();
        last.setTimeInMillis(tsLast*1000);
        float min = now.get(GregorianCalendar.MINUTE );
        float hour = now.get(GregorianCalendar.HOUR_OF_DAY);

        // Light grey base disc at the full-face radius; the later rings and the white disc are
        // painted over it.
        if (mode == WIDGET) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.LTGRAY);
            canvas.drawCircle(bm.getHeight() / 2f,bm.getHeight() / 2f, c.getResources().getDimension(R.dimen.widget_10_feheregesz_radius), paint);
            paint.setShader(null);
        }
        // Draws a six-point polygon from dimension resources, but only for a positive warning
        // level in fresh RINGONLY mode. Level 1 fills it with alertcolors[1]; any higher level
        // uses alertcolors[3].
        if (mode == RINGONLY && dataFresh) {
            if (ringSliceWarningLevel > 0) {
                float x1 = c.getResources().getDimension(R.dimen.activity_tavi_point_1_x);
                float y1 = c.getResources().getDimension(R.dimen.activity_tavi_point_1_y);
                float x2 = c.getResources().getDimension(R.dimen.activity_tavi_point_2_x);
                float y2 = c.getResources().getDimension(R.dimen.activity_tavi_point_2_y);
                float x3 = c.getResources().getDimension(R.dimen.activity_tavi_point_3_x);
                float y3 = c.getResources().getDimension(R.dimen.activity_tavi_point_3_y);
                float x4 = c.getResources().getDimension(R.dimen.activity_tavi_point_4_x);
                float y4 = c.getResources().getDimension(R.dimen.activity_tavi_point_4_y);
                float x5 = c.getResources().getDimension(R.dimen.activity_tavi_point_5_x);
                float y5 = c.getResources().getDimension(R.dimen.activity_tavi_point_5_y);
                float x6 = c.getResources().getDimension(R.dimen.activity_tavi_point_6_x);
                float y6 = c.getResources().getDimension(R.dimen.activity_tavi_point_6_y);
                Path path = new Path();
                // lineTo back to the first point closes the outline explicitly, so the blurred
                // shadow and the fill trace the same closed polygon.
                path.setLastPoint(x1, y1);
                path.lineTo(x2, y2);
                path.lineTo(x3, y3);
                path.lineTo(x4, y4);
                path.lineTo(x5, y5);
                path.lineTo(x6, y6);
                path.lineTo(x1, y1);
                paint.setStyle(Paint.Style.FILL);
                final float activityTaviBlurWidth = c.getResources().getDimension(R.dimen.activity_tavi_blur_radius);
                // Blur.OUTER paints only the blurred halo outside the shape, leaving the interior
                // for the translucent fill drawn next.
                paint.setMaskFilter(new BlurMaskFilter(activityTaviBlurWidth, BlurMaskFilter.Blur.OUTER));
                paint.setColor(Color.BLACK);
                canvas.drawPath(path,paint);
                paint.setMaskFilter(null);
                if (ringSliceWarningLevel == 1) {
                    paint.setColor(alertcolors[1]);
                }
                else {
                    paint.setColor(alertcolors[3]);
                }
                paint.setStyle(Paint.Style.FILL);
                // setColor also replaces alpha, so the alpha has to be set after the colour; 0xB3
                // gives the fill about 70% opacity.
                paint.setAlpha(0xB3);
                canvas.drawPath(path,paint);
            }
        }

        // alert counts slices whose _m value is 0 and decides the grey continuation arc below.
        // highlightColor keeps the colour of the slice at ringSliceIndex; it stays 0, which is
        // fully transparent, when that slice has no data.
        int alert = 0;
        int highlightColor = 0;
        // Enter when fresh data exists in RINGONLY or WIDGET mode, or always in ANIMATION mode,
        // which has no data of its own.
        if (   (    (mode == RINGONLY || mode == WIDGET)
                    && dataFresh)
                || mode == ANIMATION) {

            // widget nyilak ---------------------------------------------------------------------------------------------------------------------------------------------------
            float nyilradius_default = c.getResources().getDimension(R.dimen.widget_10_ringonlyarnyek_radius);
            float nyilstroke_default = c.getResources().getDimension(R.dimen.widget_10_ringonlyarnyek_strokewidth);
            float riasztasradius = c.getResources().getDimension(R.dimen.widget_10_riasztas_radius);
            float riasztasstroke = c.getResources().getDimension(R.dimen.widget_10_riasztas_strokewidth);
            // Background track for the ring: a dark blurred shadow circle and then a light grey
            // circle at the alert radius. The individual slices are painted on top of it.
            if (mode == RINGONLY || mode == ANIMATION) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(nyilstroke_default);
                float arnyekwidth = c.getResources().getDimension(R.dimen.widget_10_figyelmeztetesarnyek_blurwidth);
                paint.setMaskFilter(new BlurMaskFilter(arnyekwidth, BlurMaskFilter.Blur.SOLID));
                paint.setColor(0x99000000);
                // Starting at -90.2 and sweeping 361 degrees closes the circle at 12 o'clock with
                // a small overlap, so no seam shows where the stroke starts and ends.
                canvas.drawArc(new RectF(bm.getHeight() / 2f - nyilradius_default,bm.getHeight() / 2f - nyilradius_default,bm.getHeight() / 2f + nyilradius_default,bm.getHeight() / 2f + nyilradius_default),-90.2f,361f,false,paint);
                paint.setMaskFilter(null);
                paint.setStrokeWidth(riasztasstroke);
                paint.setColor(Color.LTGRAY);
                paint.setMaskFilter(new BlurMaskFilter(simiteBlurWidth, BlurMaskFilter.Blur.SOLID));
                canvas.drawArc(new RectF(bm.getHeight()/2f-riasztasradius,bm.getHeight()/2f-riasztasradius,bm.getHeight()/2f+riasztasradius,bm.getHeight()/2f+riasztasradius),-90.2f,361f,false,paint);
                paint.setMaskFilter(null);
            }

            if (mode == RINGONLY || mode == WIDGET) {
                // The slices are positioned from the time of the last data, not the current time,
                // so slice 0 sits at the quarter hour when the data was produced.
                hour = last.get(GregorianCalendar.HOUR_OF_DAY);
                min = last.get(GregorianCalendar.MINUTE);
                int alert_r = 0, alert_i = 0, alert_b = 0, alert_w = 0, alert_t = 0, alert_m = 0;
                // Walks the 48 quarter-hour slots from 47 down to 0, so lower slices are painted
                // last and cover the small overlap each slice leaves on the next one.
                for (int i=47; i>-1; --i) {
                    if (mode == RINGONLY) {
                        // List entries past the end count as "no data" (-1 for every field), so a
                        // short list leaves the rest of the ring as the grey track.
                        if (alertsList.size() > i) {
                            alert_r = alertsList.get(i)._r;
                            alert_i = alertsList.get(i)._i;
                            alert_b = alertsList.get(i)._b;
                            alert_w = alertsList.get(i)._w;
                            alert_t = alertsList.get(i)._t;
                            alert_m = alertsList.get(i)._m;
                        }
                        else {
                            alert_t = alert_w = alert_b = alert_i = alert_r = alert_m = -1;
                        }
                    }
                    else {
                        // WIDGET mode reads the same six fields from string preferences keyed like
                        // alert_5_r. A missing key gives -1; a stored value that is not an integer
                        // makes Integer.valueOf throw NumberFormatException.
                        alert_r = Integer.valueOf(pref.getString("alert_" +
                                String.valueOf(i) + "_r", "-1"));
                        alert_i = Integer.valueOf(pref.getString("alert_" +
                                String.valueOf(i) + "_i", "-1"));
                        alert_b = Integer.valueOf(pref.getString("alert_" +
                                String.valueOf(i) + "_b", "-1"));
                        alert_w = Integer.valueOf(pref.getString("alert_" +
                                String.valueOf(i) + "_w", "-1"));
                        alert_t = Integer.valueOf(pref.getString("alert_" +
                                String.valueOf(i) + "_t", "-1"));
                        alert_m = Integer.valueOf(pref.getString("alert_" +
                                String.valueOf(i) + "_m", "-1"));
                    }
                    // The slice colour is the highest of the five category levels, kept in
                    // alert_r. For example r=0, i=2, b=1, w=-1, t=0 gives 2.
                    if(alert_i>alert_r)
                        alert_r=alert_i;
                    if(alert_b>alert_r)
                        alert_r=alert_b;
                    if(alert_w>alert_r)
                        alert_r=alert_w;
                    if(alert_t>alert_r)
                        alert_r=alert_t;
                    // This counts every slot whose _m is 0, whether or not that slot is drawn.
                    // Missing list entries have _m = -1 and are never counted.
                    if (alert_m == 0)
                        ++alert;
                    boolean ansiMode = pref.getBoolean("use_motion", false);
                    // Only slots with at least one level of 0 or more are drawn. Each is a
                    // 7.5-degree share of a 12-hour dial (48 × 7.5 = 360).
                    if (alert_r > -1) {
                        // The last-data hour plus quarter hours, converted to degrees on a 12-hour
                        // dial. For last data at 14:37 and i=0: 37/15 = 2, so (14 + 2·0.25)/12·360
                        // = 435, which is the same as 75 degrees. Each further i adds 7.5 degrees.
                        float appxDegree = (hour + (((int) min / 15) + i) * 0.25f) / 12 * 360;
                        // Every slice sweeps 7.8 degrees, 0.3 more than its 7.5-degree share, so
                        // neighbours overlap without gaps. Slot 47 sweeps exactly 7.5, ending
                        // precisely where slot 0 begins.
                        float beszelunkO = i == 47 ? 7.5f : 7.8f;
                        // Saves the colour of the slot the caller highlights so the highlight
                        // block below can repaint that slot larger.
                        if (mode == RINGONLY && i == ringSliceIndex)
                            highlightColor = alertcolors[alert_r];
                        // The rotation is undone after each slice so every slice rotates from the
                        // same unrotated canvas.
                        canvas.save();
                        canvas.rotate(appxDegree, bm.getHeight() / 2f, bm.getHeight() / 2f);
                        paint.setColor(alertcolors[alert_r]);
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(riasztasstroke);
                        paint.setMaskFilter(new BlurMaskFilter(simiteBlurWidth,
                                BlurMaskFilter.Blur.SOLID));
                        canvas.drawArc(new RectF(bm.getHeight() / 2f - riasztasradius,
                                bm.getHeight() / 2f - riasztasradius,
                                bm.getHeight() / 2f + riasztasradius,
                                bm.getHeight() / 2f + riasztasradius), -90.2f,
                                       beszelunkO, false, paint);
                        paint.setMaskFilter(null);
                        canvas.restore();
                    }
                }
            }
        }

        // When more than four slots have _m equal to 0 and data is fresh, a grey fading arc is
        // drawn on the ring, offset past the first four slots.
        if ((mode == RINGONLY || mode == WIDGET) && alert > 4 && dataFresh) {
            float strokeWidth = c.getResources().getDimension(R.dimen.widget_10_riasztas_strokewidth);
            float r = c.getResources().getDimension(R.dimen.widget_10_riasztas_radius);
            min = last.get(GregorianCalendar.MINUTE );
            hour = last.get(GregorianCalendar.HOUR_OF_DAY);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            // Same quarter-hour angle as slot 0. The 90 is taken off because drawArc and
            // SweepGradient count 0 degrees at 3 o'clock. Each counted slot beyond four adds
            // 360/48 = 7.5 degrees; for example alert = 6 moves the arc 15 degrees further on.
            float fap = (hour + ((int) min / 15) * 0.25f) / 12 * 360;
            fap -= 90;
            fap += (alert - 4.f) * 360.f / 48;
            int[] colorsArr = {0x00CCCCCC, 0xFFCCCCCC, 0x00CCCCCC};
            // The gradient runs from transparent at 0 to solid at 0.08 of a turn (28.8 degrees)
            // and back to transparent at 0.92. Over the 33-degree arc it fades in and stays nearly
            // opaque to the end, and it rotates with the canvas.
            paint.setShader(new SweepGradient(bm.getHeight() / 2f, bm.getHeight() / 2f, colorsArr, new float[]{0, 0.08f, 0.92f}));
            canvas.save();
            canvas.rotate(fap, bm.getHeight() / 2f, bm.getHeight() / 2f);
            canvas.drawArc(new RectF(bm.getHeight() / 2f - r, bm.getHeight() / 2f - r, bm.getHeight() / 2f + r, bm.getHeight() / 2f + r), 0, 33, false, paint);
            canvas.restore();
            paint.setShader(null);
        }

        // Repaints the slot at ringSliceIndex on a larger radius: first a black blurred shadow,
        // then the saved slot colour. It uses the same angle formula and the same 7.5/7.8 sweep
        // rule as the slot loop.
        if (mode == RINGONLY && dataFresh && blurring) {
            float beszelunkO = ringSliceIndex == 47 ? 7.5f : 7.8f;
            // hour and min still hold the last-data time set inside the slot block, which always
            // ran because RINGONLY with fresh data enters it.
            float appxDegree = (hour + (((int) min / 15) + ringSliceIndex) * 0.25f)/ 12 * 360;
            float kiemeltstroke = c.getResources().getDimension(R.dimen.widget_10_kiemelt_strokewidth);
            float kiemeltradius = c.getResources().getDimension(R.dimen.widget_10_kiemelt_radius);
            float kiemeltarnyekwidth = c.getResources().getDimension(R.dimen.widget_10_kiemeltarnyek_blurwidth);
            canvas.save();
            canvas.rotate(appxDegree, bm.getHeight() / 2f, bm.getHeight() / 2f);
            paint.setColor(Color.BLACK);
            paint.setMaskFilter(new BlurMaskFilter(kiemeltarnyekwidth,
                                                   BlurMaskFilter.Blur.SOLID));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(kiemeltstroke);
            canvas.drawArc(new RectF(bm.getHeight()/2f-kiemeltradius,
                                     bm.getHeight()/2f-kiemeltradius,
                                     bm.getHeight()/2f+kiemeltradius,
                                     bm.getHeight()/2f+kiemeltradius),
                                     -90.2f, beszelunkO, false, paint);
            paint.setMaskFilter(null);
            // The second pass has to follow the shadow pass so the coloured arc sits on top of its
            // own halo.
            paint.setColor(highlightColor);
            paint.setMaskFilter(new BlurMaskFilter(simiteBlurWidth,
                                                   BlurMaskFilter.Blur.SOLID));
            canvas.drawArc(new RectF(bm.getHeight()/2f-kiemeltradius,
                                     bm.getHeight()/2f-kiemeltradius,
                                     bm.getHeight()/2f+kiemeltradius,
                                     bm.getHeight()/2f+kiemeltradius),
                                     -90.2f, beszelunkO, false, paint);
            paint.setMaskFilter(null);
            canvas.restore();
        }

        // White disc with a blurred shadow, drawn in WIDGET mode and in decorated ANIMATION
        // frames. It covers the middle of everything drawn so far, leaving only the outer rings
        // visible.
        if (mode == WIDGET || (mode == ANIMATION && animationSubtitle != null)) {
            float arnyekwidth = c.getResources().getDimension(R.dimen.widget_10_feherkorongarnyek_blurwidth);
            paint.setStyle(Paint.Style.FILL);
            paint.setMaskFilter(new BlurMaskFilter(arnyekwidth, BlurMaskFilter.Blur.SOLID));
            paint.setColor(0x44000000);
            canvas.drawCircle(bm.getHeight() / 2f, bm.getHeight() / 2f, c.getResources().getDimension(R.dimen.widget_10_feherkorongarnyek_radius), paint);
            paint.setMaskFilter(null);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFF8F8F8);
            paint.setMaskFilter(new BlurMaskFilter(simiteBlurWidth, BlurMaskFilter.Blur.SOLID));
            canvas.drawCircle(bm.getHeight() / 2f, bm.getHeight() / 2f, c.getResources().getDimension(R.dimen.widget_10_feherkorong_radius), paint);
            paint.setMaskFilter(null);
        }

        // Precipitation histogram: one pie wedge per data slot, each 7.5 degrees wide and anchored
        // to the last-data quarter hour like the alert slots.
        if (mode == WIDGET && dataFresh) {
            //widget csapada,tolkatakaro
            float histoMinRadius = c.getResources().getDimension(R.dimen.widget_10_histo_minradius);
            float histoMaxRadius = c.getResources().getDimension(R.dimen.widget_10_histo_radius);
            int startColor = 0x222D8696;
            int  endColor = 0x552D8696;
            RadialGradient cap = new RadialGradient(bm.getHeight() / 2f, bm.getHeight() / 2f,
                    c.getResources().getDimension(R.dimen.widget_10_feheregesz_radius),startColor,endColor, Shader.TileMode.CLAMP);
            int precipColor = 0x772D8696;
            RadialGradient precip = new RadialGradient(bm.getHeight() / 2f, bm.getHeight() / 2f,
                    c.getResources().getDimension(R.dimen.widget_10_feheregesz_radius),precipColor,0xFF2D8696, Shader.TileMode.CLAMP);
            // The slot count comes from Downloader.NUM_ALERT_DATA, and each slot reads the string
            // preference precip_<i>.
            for (int i = 0; i < Downloader.NUM_ALERT_DATA; ++i) {
                canvas.save();
                // The same quarter-hour angle as the alert slots. The assignment inside the
                // expression stores last's minute in the hour variable; later blocks reassign hour
                // before they read it.
                float appxDegree = (last.get(GregorianCalendar.HOUR_OF_DAY) +
                        (((int) (hour = last.get(GregorianCalendar.MINUTE)) / 15) + i) * 0.25f)/ 12 * 360;
                canvas.rotate(appxDegree, bm.getHeight() / 2f, bm.getHeight() / 2f);
                paint.setStyle(Paint.Style.FILL);
                int precip_value = Integer.valueOf(pref.getString("precip_" +
                        String.valueOf(i), "-1"));
                // Slots with a value of 0 or less, or with no preference (-1), draw nothing.
                if (precip_value > 0) {
                    // The value is treated as a percentage between the minimum and maximum radii.
                    // For example, with min 20 px, max 80 px and value 50: 60/100·50 + 20 = 50 px.
                    float radius = (float) ((histoMaxRadius - histoMinRadius) / 100.0 * precip_value) + histoMinRadius;
                    paint.setShader(cap);
                    int capDarkness = 0x99;

                    paint.setColor((capDarkness << 24) | 0x5BABBF);
                    // A pale background wedge at full radius is drawn first, with useCenter true
                    // so it is a filled pie slice from 12 o'clock spanning 7.5 degrees.
                    canvas.drawArc(new RectF(bm.getHeight() / 2f - histoMaxRadius, bm.getHeight() / 2f - histoMaxRadius, bm.getHeight() / 2f + histoMaxRadius, bm.getHeight() / 2f + histoMaxRadius), -90, 7.5f, true, paint);
                    paint.setShader(precip);
                    paint.setColor(0x992D8696);
                    // The value wedge is drawn over the background at the computed radius. Its
                    // radial gradient gets stronger towards the rim.
                    canvas.drawArc(new RectF(bm.getHeight() / 2f - radius, bm.getHeight() / 2f - radius, bm.getHeight() / 2f + radius, bm.getHeight() / 2f + radius), -90, 7.5f, true, paint);
                    paint.setShader(null);
                }
                canvas.restore();
            }
        }
        //exceptional - calendar + gyorslepkedo ----------------------------------------------------------------------------------------------------------
        if((mode == WIDGET && calendar)
                && ContextCompat.checkSelfPermission(c,
                    Manifest.permission.READ_CALENDAR)
                    == PackageManager.PERMISSION_GRANTED) {
            // Calendar markers are drawn only in WIDGET mode when the caller asks for them and
            // READ_CALENDAR is granted; otherwise the provider is never queried.
            String[] calendar_projection = {CalendarContract.Calendars._ID,
                                                CalendarContract.Calendars.NAME};
            // Fetches the id and name of every visible calendar. A null cursor skips the block and
            // an empty one is skipped by moveToFirst.
            Cursor cursor = c.getContentResolver().query(
                    CalendarContract.Calendars.CONTENT_URI, calendar_projection,
                    CalendarContract.Calendars.VISIBLE + "=1", null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int name_i = cursor.getColumnIndex(CalendarContract.Calendars.NAME);
                    int id_i = cursor.getColumnIndex(CalendarContract.Calendars._ID);
                    do {
                        String name = cursor.getString(name_i);
                        String id = cursor.getString(id_i);
                        Uri date_uri = Uri.parse("content://com.android.calendar/events");
                        String[] projection = {CalendarContract.Events.ALL_DAY,
                                CalendarContract.Events.DTEND,
                                CalendarContract.Events.DTSTART,
                                CalendarContract.Events.TITLE};
                        // Selects timed (not all-day) events of this calendar that start after now
                        // and within the next 12 hours. 12·3600·1000 = 43,200,000 fits in an int
                        // before it is added to the long millisecond time.
                        String selection = CalendarContract.Events.CALENDAR_ID + "=" + id
                                + " AND " + CalendarContract.Events.ALL_DAY + "=0"
                                + " AND " + CalendarContract.Events.DTSTART +
                                ">" + now.getTimeInMillis()
                                + " AND " + CalendarContract.Events.DTSTART + "<" +
                                (now.getTimeInMillis() + 12 * 3600 * 1000);
                        Cursor cursor_events = null;
                        int tries = 0;
                        // Tries the query at most twice while it returns null, then gives up on
                        // this calendar.
                        while (tries < 2 && cursor_events == null) {
                            cursor_events = c.getContentResolver().query(
                                    date_uri, projection, selection, null,
                                        CalendarContract.Events.DTSTART + " DESC, " +
                                                CalendarContract.Events.DTEND + " DESC");
                            ++tries;
                        }
                        if (cursor_events != null) {
                            if (cursor_events.moveToFirst()) {
                                long dtstart_n = -1;
                                do {
                                    List<String> log = new ArrayList<String>();
                                    int all_day_n = cursor_events.getColumnIndex(projection[0]);
                                    if (all_day_n > -1)
                                        log.add(String.valueOf(cursor_events.getInt(all_day_n)));
                                    int dtend_n = cursor_events.getColumnIndex(projection[1]);
                                    if (dtend_n > -1)
                                        log.add(((Long) cursor_events.getLong(dtend_n)).
                                                toString());
                                    int dtstart_col = cursor_events.getColumnIndex(projection[2]);
                                    if (dtstart_col > -1) {
                                        dtstart_n = cursor_events.getLong(dtstart_col);
                                        log.add(((Long) dtstart_n).toString());
                                    }
                                    int title_n = cursor_events.getColumnIndex(projection[3]);
                                    if (title_n > -1)
                                        log.add(String.valueOf(cursor_events.getString(title_n)));
                                    // The event start goes onto the 12-hour dial: 15:30 gives
                                    // 15.5/12·360 = 465 degrees, the same as 105, the 3:30
                                    // position. dtstart_n keeps the previous row's value if the
                                    // column is missing.
                                    GregorianCalendar date = new GregorianCalendar();
                                    date.setTimeInMillis(dtstart_n);
                                    float ev_hour = date.get(Calendar.MINUTE);
                                    ev_hour = date.get(Calendar.HOUR_OF_DAY) + ev_hour
                                              / 60.0f;
                                    canvas.save();
                                    canvas.rotate(ev_hour / 12 * 360, bm.getHeight() / 2f,
                                                  bm.getHeight() / 2f);
                                    paint.setColor(0xFFFB5046);
                                    paint.setStyle(Paint.Style.FILL);
                                    final float clip_clipwidth =
                                            c.getResources().getDimension(
                                                    R.dimen.widget_10_naptarclip_radius);
                                    final float clip_csucskivon =
                                            c.getResources().getDimension(
                                                    R.dimen.widget_10_naptarclip_csucs_minus);
                                    // A red marker: an arc spanning 10 degrees around 12 o'clock
                                    // (-95 to -85) on the marker radius, then a line to a tip on
                                    // the vertical axis clip_csucskivon inside that radius. The
                                    // fill closes the shape into a pointed cap, and the canvas
                                    // rotation moves it to the event's time.
                                    Path csucs = new Path();
                                    csucs.setLastPoint(bm.getHeight() / 2f,
                                            bm.getHeight() / 2f - clip_clipwidth + clip_csucskivon);
                                    csucs.addArc(new RectF(bm.getHeight() / 2f - clip_clipwidth,
                                            bm.getHeight() / 2f - clip_clipwidth,
                                            bm.getHeight() / 2f + clip_clipwidth,
                                            bm.getHeight() / 2f + clip_clipwidth), -95, 10);
                                    csucs.lineTo(bm.getHeight() / 2f,
                                            bm.getHeight() / 2f - clip_clipwidth + clip_csucskivon);
                                    paint.setMaskFilter(new BlurMaskFilter(simiteBlurWidth,
                                            BlurMaskFilter.Blur.SOLID));
                                    canvas.drawPath(csucs, paint);
                                    paint.setMaskFilter(null);
                                    canvas.restore();
                                } while (cursor_events.moveToNext());
                            }
                            // Each events cursor is closed once its rows are drawn, before moving
                            // to the next calendar.
                            cursor_events.close();
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }

        //exceptional - animation rotating loading segment --------------------------------------------------------------------------------------------------
        if (mode == ANIMATION && animationSubtitle == null) {
            // Loading frame of ANIMATION mode when there is no subtitle: a single translucent
            // 30-degree arc on the alert ring.
            canvas.save();
            float riasztasr = c.getResources().getDimension(R.dimen.widget_10_riasztas_radius);
            float riasztasstroke = c.getResources().getDimension(R.dimen.widget_10_riasztas_strokewidth);
            paint.setColor(0x66F8F8F8);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(riasztasstroke);
            // The start angle simplifies to -ringSliceIndex - 30, so the index acts as degrees: 0
            // draws from -30 to 0 (ending at 3 o'clock), and 90 draws from -120 to -90. Larger
            // values move the arc counter-clockwise.
            canvas.drawArc(new RectF(bm.getHeight() / 2f - riasztasr,
                    bm.getHeight() / 2f - riasztasr, bm.getHeight() / 2f + riasztasr,
                    bm.getHeight() / 2f + riasztasr),
                    -ringSliceIndex + 30 - 60, 30, false, paint);
            canvas.restore();
        }

        // Lake_alert marker: a curved band just behind the hour hand, on the current time rather
        // than the last-data time.
        if (mode == WIDGET && dataFresh) {
            // tejut
            min = now.get(GregorianCalendar.MINUTE );
            hour = now.get(GregorianCalendar.HOUR_OF_DAY);
            // Fractional hour of now, e.g. 9:45 gives 9.75.
            float time = hour + min/60;
            // 0 or less, or a missing preference, draws nothing; 1 selects yellow and any higher
            // value orange-red.
            int tejuton = Integer.valueOf(pref.getString("lake_alert", "-1"));
            if (tejuton > 0) {
                paint.setStyle(Paint.Style.FILL);
                canvas.save();
                final float tejut_radius = c.getResources().getDimension(R.dimen.widget_lake_zvissza);
                final float tejut_zviszza = c.getResources().getDimension(R.dimen.widget_lake_zvissza_minus);
                final float tejut_fokhossz = 25;
                Path tejutcs = new Path();
                // The band's leading edge is at time/12·360 - 3 - 90: 3 degrees behind the hour
                // hand, shifted by -90 into arc coordinates where 0 is 3 o'clock. At 3:00 that
                // gives -3 degrees, just above 3 o'clock. This starting point lies on the outer
                // radius h/2 - tejut_radius + tejut_zviszza.
                tejutcs.setLastPoint(bm.getHeight() / 2f
                                   + (float) Math.cos (Math.toRadians(
                                        (time / 12 * 360) - 3 - 90
                                   )) * (bm.getHeight() / 2f - tejut_radius + tejut_zviszza),
                                     bm.getHeight() / 2f
                                   + (float) Math.sin (Math.toRadians(
                                        (time / 12 * 360) - 3 - 90
                                   )) * (bm.getHeight() / 2f - tejut_radius + tejut_zviszza));

                // The outer edge runs 25 degrees counter-clockwise (negative sweep) from the
                // leading edge. The RectF inset of tejut_radius - tejut_zviszza gives exactly the
                // outer radius used for the start point.
                tejutcs.addArc(new RectF(tejut_radius - tejut_zviszza,
                                         tejut_radius - tejut_zviszza,
                                         bm.getHeight() - tejut_radius + tejut_zviszza,
                                         bm.getHeight() - tejut_radius + tejut_zviszza),
                             (time / 12 * 360) - 3 - 90,
                    -tejut_fokhossz);
                // The middle vertex sits 17.5 degrees (0.7 × 25) behind the leading edge on the
                // centre radius h/2 - tejut_radius.
                tejutcs.lineTo(bm.getHeight() / 2f
                        + (float) Math.cos (Math.toRadians(
                        (time / 12 * 360) - 3 - 90 -
                                                   tejut_fokhossz * 0.7
                )) * (bm.getHeight() / 2f - tejut_radius),
                        bm.getHeight() / 2f
                                + (float) Math.sin (Math.toRadians(
                                (time / 12 * 360) - 3 - 90 -
                                                     tejut_fokhossz * 0.7
                        )) * (bm.getHeight() / 2f - tejut_radius));
                // The trailing vertex is the full 25 degrees back on the inner radius h/2 -
                // tejut_radius - tejut_zviszza.
                tejutcs.lineTo(bm.getHeight() / 2f
                             + (float) Math.cos (Math.toRadians(
                                (time / 12 * 360) - 3 - 90 -
                                                    tejut_fokhossz)) * (bm.getHeight() / 2f - tejut_zviszza - tejut_radius),
                               bm.getHeight() / 2f
                             + (float) Math.sin (Math.toRadians(
                                (time / 12 * 360) - 3 - 90 -
                                                    tejut_fokhossz)) * (bm.getHeight() / 2f - tejut_zviszza - tejut_radius));
                // The inner edge runs clockwise from the trailing angle back to the leading angle
                // on the inner radius, whose inset tejut_radius + tejut_zviszza matches that
                // radius.
                tejutcs.addArc(new RectF(tejut_radius + tejut_zviszza,
                                         tejut_radius + tejut_zviszza,
                                         bm.getHeight() - tejut_radius - tejut_zviszza,
                                         bm.getHeight() - tejut_radius - tejut_zviszza),
                                        (time / 12 * 360) - 3 - 90 - tejut_fokhossz,
                               tejut_fokhossz);
                // Returning to the starting point on the outer radius closes the band at its
                // leading edge.
                tejutcs.lineTo(bm.getHeight() / 2f
                             + (float) Math.cos (Math.toRadians(
                                (time / 12 * 360) - 3 - 90
                              )) * (bm.getHeight() / 2f - tejut_radius + tejut_zviszza),
                               bm.getHeight() / 2f
                             + (float) Math.sin (Math.toRadians(
                                (time / 12 * 360) - 3 - 90
                              )) * (bm.getHeight() / 2f - tejut_radius + tejut_zviszza));
                // These two colours are the same values as alertcolors[1] and alertcolors[3].
                if (tejuton == 1)
                    paint.setColor(0xFFF9E20E);
                else
                    paint.setColor(0xFFFF4E14);
                canvas.drawPath(tejutcs, paint);
                // After the fill, the same path is stroked in translucent black to outline the
                // band.
                final int tejutbarna = 0xAA000000;
                paint.setColor(tejutbarna);
                final float tejut_strokewidth = c.getResources().getDimension(R.dimen.widget_lake_keret_stroke_width);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(tejut_strokewidth);
                canvas.drawPath(tejutcs, paint);
            }

        }


        //warning ring ----------------------------------------------------------------------------------------------------------------------------------
        int szam_r=-1;
        // Warning, extreme and UV levels all start at -1, meaning "none". ANIMATION mode loads
        // none of them, so its ring always ends up near-white.
        int szam_i=-1;
        int szam_b=-1;
        int szam_w=-1;
        int szam_t=-1;
        int szam_1=-1;
        int szam_2=-1;
        int szam_3=-1;
        int szam_4=-1;
        int szam_5=-1;
        int szam_6=-1;
        int szam_7=-1;
        int szam_8=-1;

        // Dark blurred shadow under the warning ring, drawn in every mode before the ring itself.
        if (   mode == RINGONLY || mode == WIDGET
            || mode == ANIMATION) {
            // riasztas korok
            float figyelmeztetesarnyekradius = c.getResources().getDimension(R.dimen.widget_10_figyelmeztetesarnyek_radius);
            float figyelmeztetesarnyekstroke = c.getResources().getDimension(R.dimen.widget_10_figyelmeztetesarnyek_stroke);
            float figyelmeztetesarnyekwidth = c.getResources().getDimension(R.dimen.widget_10_figyelmeztetesarnyek_blurwidth);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(figyelmeztetesarnyekstroke);
            paint.setMaskFilter(new BlurMaskFilter(figyelmeztetesarnyekwidth, BlurMaskFilter.Blur.SOLID));
            paint.setColor(0x85000000);
            canvas.drawCircle(bm.getHeight() / 2f, bm.getHeight() / 2f, c.getResources().getDimension(R.dimen.widget_10_figyelmeztetesarnyek_radius), paint);
            paint.setMaskFilter(null);
        }

        if (mode == RINGONLY || mode == WIDGET
            || mode == ANIMATION) {
            // RINGONLY reads only the first element of each list; empty lists leave every level at
            // -1.
            if (mode == RINGONLY) {
                if (warningsList.size() > 0) {
                    szam_r = warningsList.get(0)._r;
                    szam_i = warningsList.get(0)._i;
                    szam_b = warningsList.get(0)._b;
                    szam_w = warningsList.get(0)._w;
                    szam_t = warningsList.get(0)._t;
                } else
                    szam_r = szam_i = szam_b = szam_w = szam_t = -1;
                if (extremList.size() > 0) {
                    szam_1 = extremList.get(0)._f;
                    szam_2 = extremList.get(0)._g;
                    szam_3 = extremList.get(0)._h;
                    szam_4 = extremList.get(0)._i;
                    szam_5 = extremList.get(0)._j;
                    szam_6 = extremList.get(0)._k;
                    szam_7 = extremList.get(0)._l;
                } else
                    szam_1 = szam_2 = szam_3 = szam_4 = szam_5 = szam_6 = szam_7 = -1;
                if (uvList.size() > 0)
                    szam_8 = uvList.get(0)._v;
                else
                    szam_8 = -1;
            } else if (mode == WIDGET) {
                // WIDGET mode reads the first warning, extreme and UV entries from string
                // preferences. A missing key gives -1, and a non-numeric value makes
                // Integer.valueOf throw.
                szam_r = Integer.valueOf(pref.getString("warning_0_r", "-1"));
                szam_i = Integer.valueOf(pref.getString("warning_0_i", "-1"));
                szam_b = Integer.valueOf(pref.getString("warning_0_b", "-1"));
                szam_w = Integer.valueOf(pref.getString("warning_0_w", "-1"));
                szam_t = Integer.valueOf(pref.getString("warning_0_t", "-1"));
                szam_1 = Integer.valueOf(pref.getString("extrem_0_f", "-1"));
                szam_2 = Integer.valueOf(pref.getString("extrem_0_g", "-1"));
                szam_3 = Integer.valueOf(pref.getString("extrem_0_h", "-1"));
                szam_4 = Integer.valueOf(pref.getString("extrem_0_i", "-1"));
                szam_5 = Integer.valueOf(pref.getString("extrem_0_j", "-1"));
                szam_6 = Integer.valueOf(pref.getString("extrem_0_k", "-1"));
                szam_7 = Integer.valueOf(pref.getString("extrem_0_l", "-1"));
                szam_8 = Integer.valueOf(pref.getString("uv_0", "-1"));
            }
            // Warning categories are reduced to their maximum in szam_r, which is then merged into
            // szam_t.
            if (szam_i > szam_r) szam_r = szam_i;
            if (szam_b > szam_r) szam_r = szam_b;
            if (szam_w > szam_r) szam_r = szam_w;
            if (szam_r > szam_t) szam_t = szam_r;

            // szam_t ends as the highest of all warning, extreme and UV levels. For example
            // warning r=1, extreme g=2 and uv=0 give 2, so the ring takes alertcolors[2].
            if (szam_1 > szam_t) szam_t = szam_1;
            if (szam_2 > szam_t) szam_t = szam_2;
            if (szam_3 > szam_t) szam_t = szam_3;
            if (szam_4 > szam_t) szam_t = szam_4;
            if (szam_5 > szam_t) szam_t = szam_5;
            if (szam_6 > szam_t) szam_t = szam_6;
            if (szam_7 > szam_t) szam_t = szam_7;
            if (szam_8 > szam_t) szam_t = szam_8;
            int warningcolor = 0xFFF8F8F8;
            // The coloured ring also needs drawMoving and fresh data; otherwise it stays
            // near-white 0xFFF8F8F8 even when levels exist.
            if (szam_t > -1 && drawMoving && dataFresh) {
                warningcolor = alertcolors[szam_t];
            }
            float radius = c.getResources().getDimension(R.dimen.widget_10_figyelmeztetes_radius);
            float strokewidth = c.getResources().getDimension(R.dimen.widget_10_figyelmeztetes_stroke);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokewidth);
            paint.setColor(warningcolor);
            paint.setMaskFilter(new BlurMaskFilter(simiteBlurWidth, BlurMaskFilter.Blur.SOLID));
            // Full circle stroke, with the shared soft edge, at the warning radius.
            canvas.drawCircle(bm.getHeight() / 2f, bm.getHeight() / 2f, radius, paint);
            paint.setMaskFilter(null);

        }

        // Sixty ticks, 6 degrees apart, each drawn as a rectangle near 12 o'clock and turned into
        // place by rotating the canvas.
        if ((mode == WIDGET
             || (mode == ANIMATION && animationSubtitle != null))
                 && drawTicks) {
            for (int i = 0; i < 60; ++i) {
                canvas.save();
                canvas.rotate(i * 6, bm.getHeight() / 2f, bm.getHeight() / 2f);
                paint.setStyle(Paint.Style.FILL);
                // Every fifth tick is an hour mark, with its own dimensions and a darker grey than
                // the minute marks.
                if (i % 5 == 0) {
                    paint.setColor(0xFF666666);
                    canvas.drawRect(bm.getHeight() / 2f - c.getResources().getDimension(R.dimen.widget_ora_left_minus),
                            c.getResources().getDimension(R.dimen.widget_ora_top),
                            bm.getHeight() / 2f + c.getResources().getDimension(R.dimen.widget_ora_right_minus),
                            c.getResources().getDimension(R.dimen.widget_ora_bottom), paint);
                } else {
                    paint.setColor(0xFF999999);
                    canvas.drawRect(bm.getHeight() / 2f - c.getResources().getDimension(R.dimen.widget_perc_left_minus),
                            c.getResources().getDimension(R.dimen.widget_perc_top),
                            bm.getHeight() / 2f + c.getResources().getDimension(R.dimen.widget_perc_right_minus),
                            c.getResources().getDimension(R.dimen.widget_perc_bottom), paint);
                }
                paint.setMaskFilter(null);
                canvas.restore();
            }
        }

        //widget numbers pointer ring ----------------------------------------------------------------------------------------------------------------------------------
        if (mode == WIDGET) {
            // The hands show the current time, not the last-data time.
            min = now.get(GregorianCalendar.MINUTE );
            hour = now.get(GregorianCalendar.HOUR_OF_DAY);
            float min_rad_0_1 = min / 60.f;
            canvas.save();
            // Hour-hand angle on a 12-hour dial. At 14:30 it is (14 + 0.5)/12·360 = 435, the same
            // as 75 degrees.
            canvas.rotate((hour + min_rad_0_1)/12*360, bm.getHeight()/2f,bm.getHeight()/2f);
            final int custom_alert = Integer.valueOf(pref.getString("custom_alert", "-1"));
            final int use_custom = pref.getInt("use_custom", 0);
            paint.setStyle(Paint.Style.FILL);
            float orawidth = c.getResources().getDimension(R.dimen.widget_10_oramutato_width);
            float oralength = c.getResources().getDimension(R.dimen.widget_10_oramutato_length);
            paint.setColor(0xFF081668);
            // The hour hand switches to alertcolors[2] only when custom_alert is positive,
            // use_custom is positive and data is fresh.
            if (custom_alert > 0 && dataFresh && use_custom > 0) {
                paint.setColor(alertcolors[2]);
            }
            canvas.drawRect(bm.getHeight() / 2f - orawidth/2,bm.getHeight() / 2f - oralength, bm.getHeight() / 2f + orawidth/2,bm.getHeight() / 2f,paint);
            paint.setMaskFilter(null);
            canvas.restore();
            canvas.save();
            // The minute hand turns min/60·360 degrees (30 minutes gives 180). The paint colour is
            // not reset, so it always matches the hour hand, including the custom alert colour.
            canvas.rotate(min_rad_0_1*360, bm.getHeight()/2f,bm.getHeight()/2f);
            paint.setStyle(Paint.Style.FILL);
            float percwidth = c.getResources().getDimension(R.dimen.widget_10_percmutato_width);
            float perclength = c.getResources().getDimension(R.dimen.widget_10_percmutato_length);
            canvas.drawRect(bm.getHeight() / 2f - percwidth/2,bm.getHeight() / 2f - perclength, bm.getHeight() / 2f + percwidth/2,bm.getHeight() / 2f,paint);
            paint.setMaskFilter(null);
            canvas.restore();
        }

        // The logo is drawn last, centred, in WIDGET mode and decorated ANIMATION frames.
        if (mode == WIDGET
            || (mode == ANIMATION && animationSubtitle != null) ) {
            //logo ----------------------------------------------------------------------------------------------------------------------------------
            float logowidth = c.getResources().getDimension(R.dimen.widget_omszlogo_width);
            float logoheight = c.getResources().getDimension(R.dimen.widget_omszlogo_height);

            // The top-left corner is chosen so the scaled logo's centre meets the bitmap centre.
            float l = bm.getWidth()/2f - logowidth/2 - 0;
            float t = bm.getHeight()/2f - logoheight/2 - 0;
            // Fresh data shows the regular dark logo; stale data shows the noconnect drawable.
            // Both are decoded and scaled again on every call.
            if (dataFresh) {
                Bitmap bitmap;
                Bitmap source = BitmapFactory.decodeResource(c.getResources(),
                        R.drawable.omsz_sotet_logo);
                bitmap = Bitmap.createScaledBitmap(source, (int) logowidth,
                        (int) logoheight, true);
                canvas.drawBitmap(bitmap, l, t, paint);
            }
            else {
                //dark mode offline
                Bitmap bitmap;
                Bitmap source = BitmapFactory.decodeResource(c.getResources(),
                                                             R.drawable.omsz_sotet_noconnect);
                bitmap = Bitmap.createScaledBitmap(source, (int) logowidth,
                        (int) logoheight, true);
                canvas.drawBitmap(bitmap,l, t, paint);
            }
        }

        // The caller receives a new bitmap each call.
        return bm;
    }

    /**
     * Draws an 84×84 wind barb rotated by iranyszog around its centre, white when viharfalvaila is
     * true and black otherwise. It returns the bitmap together with a flag that is true only when
     * the speed was too low for a staff and a circle was drawn instead.
     */
    public static WindBarb getWindBarb(float iranyszog, float sebesseg_hatto, boolean viharfalvaila) {
        int h = 42*2;
        Bitmap bm = Bitmap.createBitmap(h,h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3.5f);
        if (viharfalvaila)
            paint.setColor(Color.WHITE);
        else
            paint.setColor(Color.BLACK);
        boolean szel = true;
        canvas.rotate(iranyszog,42,42);
        // Speeds below 9.3 draw a circle with radius 29.4 instead of a barb.
        if (sebesseg_hatto/9.3f < 1) {
            canvas.drawCircle(42,42,42*0.7f, paint);
        }
        else {
            // The speed is broken into pityer units of 93, fel_pityer units of 18.6 from the
            // remainder, and negyed_pityer units of 9.3 from what is left. For 130: 1 of 93,
            // remainder 37, 1 of 18.6, remainder 18.4, 1 of 9.3.
            double pityer = Math.floor(sebesseg_hatto/93f);
            double sesebsseg_koray = sebesseg_hatto - 93f*pityer;
            double fel_pityer = Math.floor(sesebsseg_koray/18.6f);
            double negyed_pityer = Math.floor((sesebsseg_koray - 18.6f*fel_pityer)/9.3f);
            // The staff runs from the bottom edge (y 84) up to y 23.8, where the first mark is
            // attached.
            canvas.drawLine(42,2*42,42,23.8f, paint);
            szel = false;
            // Each pityer unit is a filled triangle reaching out to x 67.2. The canvas then moves
            // 8.4 px down the staff so the next mark starts lower.
            for (int i=0; i<(int)pityer;++i) {
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                Path cs = new Path();
                cs.moveTo(42, 23.8f);
                cs.lineTo(67.2f, 15.4f);
                cs.lineTo(42, 7f);
                cs.lineTo(42, 23.8f);
                canvas.drawPath(cs, paint);
                paint.setStyle(Paint.Style.STROKE);
                canvas.translate(0, 8.4f);
            }
            // Each fel_pityer unit is a long line out to x 70.7, spaced 8.4 px like the triangles.
            for (int i=0;i<(int)fel_pityer;++i) {
                canvas.drawLine(42,23.8f,70.7f,15.4f,paint);
                canvas.translate(0,8.4f);
            }
            // A lone short mark is moved one step down from the staff tip so it is not taken for a
            // long one.
            if (pityer == 0 && fel_pityer == 0)
                canvas.translate(0,8.4f);
            // Each negyed_pityer unit is a shorter line ending at x 58.1.
            for (int i=0; i<(int)negyed_pityer; ++i) {
                canvas.drawLine(42,23.8f,58.1f,19.599998f,paint);
                canvas.translate(0,8.4f);
            }
        }
        WindBarb windBarb = new WindBarb(szel, bm);
        return windBarb;
    }

    /**
     * Draws an 84×84 arrow rotated by iranyszog + 180, so it points the opposite way to the barb
     * for the same angle. It is white when viharfalvaila is true and black otherwise.
     */
    public static Bitmap getWindArrow(float iranyszog, float sebesseg_hatto, boolean viharfalvaila) {
        int h = 42*2;
        Bitmap bm = Bitmap.createBitmap(h,h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(7f);
        canvas.rotate(iranyszog+180,42,42);
        if (viharfalvaila)
            paint.setColor(Color.WHITE);
        else
            paint.setColor(Color.BLACK);
        // As with the barb, speeds below 9.3 give a circle of radius 29.4 instead of an arrow.
        if (sebesseg_hatto/9.3f < 1) {
            canvas.drawCircle(42,42,42*0.7f, paint);
        }
        else {
            // A 7-px shaft runs from y 75.6 to the tip at y 8.4.
            canvas.drawLine(42,75.6f,42,8.4f, paint);
            paint.setStrokeWidth(3.5f);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            // The arrowhead is a filled triangle with its tip on the shaft end and a base 25.2 px
            // wide at y 25.2.
            Path cs = new Path();
            cs.moveTo(42,8.4f);
            cs.lineTo(54.6f,25.199999f);
            cs.lineTo(29.400002f,25.199999f);
            cs.lineTo(42,8.4f);
            canvas.drawPath(cs,paint);

            paint.setStyle(Paint.Style.STROKE);
        }
        return bm;
    }

    /**
     * Draws one line of text into a new w×h bitmap using the font resource fontid. x is the
     * horizontal centre of the text, because the alignment is CENTER, and y raises the text from
     * vertical centre.
     */
    public static Bitmap getTextBitmap (float x, int y, int w, int h,
                                        float textSize, int fontid, int color, String label,
                                        Context context) {
        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Paint paint = new Paint();
        Typeface fontstyle = ResourcesCompat.getFont(context, fontid);
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        paint.setTypeface(fontstyle);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        int shadowcolor = Color.argb(100,0,0,0);
        // A soft black shadow, 20 px blur, offset 10 px downward, under the text.
        paint.setShadowLayer(20, 0, 10, shadowcolor);
        // The baseline is chosen so the glyph box is centred vertically. Ascent is negative, so
        // for height 100, ascent -30 and descent 8: (8 - 30)/2 = -11, and the baseline is 50 + 11
        // - y = 61 - y. canvas.getHeight()/2 is integer division.
        int yPos = (int) (canvas.getHeight()/2 - ((paint.descent() + paint.ascent()) / 2)) - y;
        canvas.drawText(label, x, yPos, paint);
        return bm;
    }

    /**
     * Paints the alternative face from the widget size resource. It reads the same preference keys
     * as WIDGET mode of getBitmap, but only the first alert slot, and adds a dark variant. Layers
     * go back to front: outer disc, alert arc, inner circle, precipitation, calendar markers,
     * lake_alert band, ticks, hands, innermost disc and logo.
     */
    public static Bitmap getPopClock(Context c, long ts, long tsLast,
                                     SharedPreferences pref, boolean calendar, boolean drawMoving,
                                     boolean drawTicks, boolean darkMode) {
        final float simiteBlurWidth = c.getResources().getDimension(R.dimen.widget_10_simito_blurwidth);
        // Same freshness rule as getBitmap: both timestamps are in seconds.
        boolean dataFresh = ts - tsLast <= Downloader.SEC_ALERT_WARNING_RAIN_SHOW_TIMEOUT;
        float w = c.getResources().getDimension(R.dimen.widget_width_height);
            Bitmap bm = Bitmap.createBitmap((int)w, (int)w, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        GregorianCalendar now = new GregorianCalendar();
        GregorianCalendar last = new GregorianCalendar();
        last.setTimeInMillis(tsLast*1000);
        float min = now.get(GregorianCalendar.MINUTE );
        float hour = now.get(GregorianCalendar.HOUR_OF_DAY);

        // A blurred, offset copy of the outer disc is painted first as a drop shadow. It uses
        // NORMAL blur, so it is soft inside and out.
        canvas.save();
        paint.setStyle(Paint.Style.FILL);
        paint.setMaskFilter(new BlurMaskFilter(
                c.getResources().getDimension(R.dimen.widget_pop_arnyek_blurwidth),
                BlurMaskFilter.Blur.NORMAL));
        paint.setColor(0x35000000);
        canvas.drawCircle(bm.getHeight() / 2f -
                          c.getResources().getDimension(R.dimen.widget_pop_arnyek_blur_shift_minus_x),
                          bm.getHeight() / 2f +
                          c.getResources().getDimension(R.dimen.widget_pop_arnyek_blur_shift_y),
                          c.getResources().getDimension(R.dimen.widget_pop_feheregesz_radius), paint);
        paint.setMaskFilter(null);
        paint.setStyle(Paint.Style.FILL);
        // The outer disc is translucent white, or opaque dark navy in dark mode.
        paint.setColor(0x80FFFFFF);
        if (darkMode)
            paint.setColor(0xFF001D4C);
        canvas.drawCircle(bm.getHeight() / 2f, bm.getHeight() / 2f,
                c.getResources().getDimension(R.dimen.widget_pop_feheregesz_radius), paint);
        paint.setShader(null);
        canvas.restore();

        if (dataFresh) {

            // widget alert ring ---------------------------------------------------------------------------------------------------------------------------------------------------
            min = last.get(GregorianCalendar.MINUTE);
            hour = last.get(GregorianCalendar.HOUR_OF_DAY);
            // Only the first alert slot is read here; its colour is the highest of its five
            // category levels.
            int alert_r = Integer.valueOf(pref.getString("alert_0_r", "-1"));
            int alert_i = Integer.valueOf(pref.getString("alert_0_i", "-1"));
            int alert_b = Integer.valueOf(pref.getString("alert_0_b", "-1"));
            int alert_w = Integer.valueOf(pref.getString("alert_0_w", "-1"));
            int alert_t = Integer.valueOf(pref.getString("alert_0_t", "-1"));
            int alert_m = Integer.valueOf(pref.getString("alert_0_m", "-1"));
            if (alert_i > alert_r) alert_r = alert_i;
            if (alert_b > alert_r) alert_r = alert_b;
            if (alert_w > alert_r) alert_r = alert_w;
            if (alert_t > alert_r) alert_r = alert_t;
            // Nothing is drawn when every category is -1 or missing.
            if (alert_r > -1) {
                float appxDegree = (hour + ((int) min / 15) * 0.25f) / 12 * 360; // 1/12 * 360 / 4 is a quarter of an hour
                appxDegree -= 90;
                canvas.save();
                canvas.rotate(appxDegree, bm.getHeight() / 2f, bm.getHeight() / 2f);
                // The gradient and its colours rotate with the canvas. Solid colour runs from 0 to
                // 0.1 of a turn (36 degrees), fades to transparent by 0.25 (90 degrees), and stays
                // transparent for the rest.
                int[] colorsArr = {pop_alertcolors[alert_r],
                                   pop_alertcolors[alert_r],
                                   0x00FFFFFF, 0x00FFFFFF};
                Paint paintOfGradient = new Paint();
                paintOfGradient.setShader(new SweepGradient(bm.getHeight() / 2f, bm.getHeight() / 2f,
                        colorsArr, new float[]{0, 0.1f, 0.25f,1f}));
                float outerRadius =
                        c.getResources().getDimension(R.dimen.widget_pop_feheregesz_radius);
                float innerRadius =
                        c.getResources().getDimension(R.dimen.widget_pop_inner_circle_radius);
                // The stroke fills the band between the inner circle and the outer disc. With
                // outer 100 and inner 80 the stroke is 20 wide, centred on radius 90.
                float strokeWidth = outerRadius - innerRadius;
                float actualRadius = innerRadius + strokeWidth / 2f + 0f;
                float startAngle = 0.0f;
                float sweepAngle = 90.0f;
                boolean useCenter = false;
                paintOfGradient.setAntiAlias(true);
                paintOfGradient.setStrokeWidth(strokeWidth);
                paintOfGradient.setStyle(Paint.Style.STROKE);
                Path arcPath = new Path();
                // The path starts at angle 0 on the stroke radius, so arcTo continues without a
                // connecting line. The band runs from the quarter hour of the last data a quarter
                // turn (three hours) clockwise.
                arcPath.moveTo(bm.getHeight() / 2f + actualRadius,
                               bm.getHeight() / 2f);
                arcPath.arcTo(bm.getHeight() / 2f - actualRadius,
                              bm.getHeight() / 2f - actualRadius,
                              bm.getHeight() / 2f + actualRadius,
                              bm.getHeight() / 2f + actualRadius,
                              startAngle, sweepAngle, useCenter);
                canvas.drawPath(arcPath, paintOfGradient);
                paintOfGradient.setShader(null);
                canvas.restore();
            }
        }

        // inner shadow

        canvas.save();
        // Inner shadow: the clip removes the inner circle, so the blurred, offset copy of it only
        // shows as a soft rim around its outside.
        Path path = new Path();
        path.addCircle(
                bm.getHeight() / 2f,
                bm.getHeight() / 2f,
                c.getResources().getDimension(R.dimen.widget_pop_inner_circle_radius),
                Path.Direction.CCW);
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        paint.setStyle(Paint.Style.FILL);
        paint.setMaskFilter(new BlurMaskFilter(
                c.getResources().getDimension(R.dimen.widget_pop_arnyek_blurwidth),
                BlurMaskFilter.Blur.NORMAL));
        paint.setColor(0x35000000);
        canvas.drawCircle(bm.getHeight() / 2f -
                          c.getResources().getDimension(R.dimen.widget_pop_arnyek_blur_shift_minus_x),
                          bm.getHeight() / 2f +
                          c.getResources().getDimension(R.dimen.widget_pop_arnyek_blur_shift_y),
                          c.getResources().getDimension(R.dimen.widget_pop_inner_circle_radius), paint);
        paint.setMaskFilter(null);
        canvas.restore();

        //widget inner circle
        canvas.save();
        // Inner circle: translucent white, or in dark mode a top-to-bottom gradient spanning
        // exactly its diameter.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x80FFFFFF);
        final int needFirstColor = 0xFF112358;
        final int bgGradient = 0xFF164984;
        if (darkMode) {
            paint.setColor(0xFFFFFFFF);
            paint.setShader(new LinearGradient(0,
                    bm.getHeight() / 2f -
                    c.getResources().getDimension(R.dimen.widget_pop_inner_circle_radius),
                    0,
                    bm.getHeight() / 2f +
                    c.getResources().getDimension(R.dimen.widget_pop_inner_circle_radius),
                    needFirstColor,
                    bgGradient,
                    Shader.TileMode.CLAMP));
        }
        canvas.drawCircle(bm.getHeight() / 2f, bm.getHeight() / 2f,
                c.getResources().getDimension(R.dimen.widget_pop_inner_circle_radius), paint);
        paint.setShader(null);
        canvas.restore();

        //widget csapada,tolkatakaro
        if (dataFresh) {
            float histoMinRadius = c.getResources().getDimension(R.dimen.widget_pop_histo_minradius);
            // Wedges are scaled up to the inner circle radius, so values up to 100 stay inside it.
            // The gradients still use the full-face radius resource.
            float histoMaxRadius =
                    c.getResources().getDimension(R.dimen.widget_pop_inner_circle_radius);
            int startColor = 0x222D8696;
            int  endColor = 0x552D8696;
            RadialGradient cap = new RadialGradient(bm.getHeight() / 2f, bm.getHeight() / 2f,
                    c.getResources().getDimension(R.dimen.widget_10_feheregesz_radius),startColor,endColor, Shader.TileMode.CLAMP);
            int precipColor = 0x772D8696;
            // Dark mode uses a stronger precipitation tint and, below, an opaque wedge colour so
            // the wedges show against the dark circle.
            if (darkMode)
                precipColor = 0xA02D8696;
            RadialGradient precip = new RadialGradient(bm.getHeight() / 2f, bm.getHeight() / 2f,
                    c.getResources().getDimension(R.dimen.widget_10_feheregesz_radius),precipColor,0xFF2D8696, Shader.TileMode.CLAMP);
            // Same slot loop and angle formula as in getBitmap. The assignment inside the
            // expression stores last's minute in min.
            for (int i = 0; i < Downloader.NUM_ALERT_DATA; ++i) {
                canvas.save();
                float modifyDegree =
                        (last.get(GregorianCalendar.HOUR_OF_DAY) +
                         (((int) (min = last.get(GregorianCalendar.MINUTE)) / 15) + i) * 0.25f) /
                                                  12 * 360;
                canvas.rotate(modifyDegree, bm.getHeight() / 2f, bm.getHeight() / 2f);
                paint.setStyle(Paint.Style.FILL);
                int precip_value = Integer.valueOf(pref.getString("precip_" +
                        String.valueOf(i), "-1"));
                // Values of 0 or less, or a missing preference, draw nothing. The radius is
                // interpolated as min + (max - min)·value/100.
                if (precip_value > 0) {
                    float radius = (float) ((histoMaxRadius - histoMinRadius) / 100.0 * precip_value) + histoMinRadius;
                    paint.setShader(cap);
                    int capDarkness = 0x99;
                    paint.setColor((capDarkness << 24) | 0x5BABBF);
                    canvas.drawArc(new RectF(
                                   bm.getHeight()/2f - histoMaxRadius,
                                   bm.getHeight()/2f - histoMaxRadius,
                                   bm.getHeight()/2f + histoMaxRadius,
                                   bm.getHeight()/2f + histoMaxRadius), -90, 7.5f, true, paint);
                    paint.setShader(precip);
                    // kek
                    paint.setColor(0x992D8696);
                    if (darkMode)
                        paint.setColor(0xFF2D8696);
                    canvas.drawArc(new RectF(
                                   bm.getHeight()/2f - radius, bm.getHeight()/2f - radius,
                                   bm.getHeight()/2f + radius, bm.getHeight()/2f + radius),
                                   -90, 7.5f, true, paint);
                    paint.setShader(null);
                }
                canvas.restore();
            }
        }

        //exceptional - calendar + gyorslepkedo ----------------------------------------------------------------------------------------------------------
        if((calendar)
           && ContextCompat.checkSelfPermission(c,
                              Manifest.permission.READ_CALENDAR)
               == PackageManager.PERMISSION_GRANTED) {
            // Same calendar lookup as getBitmap: visible calendars, timed events starting within
            // the next 12 hours, at most two query attempts. It runs whenever calendar is true and
            // the permission is granted, whatever the face state.
            String[] calendar_projection = {CalendarContract.Calendars._ID,
                                                CalendarContract.Calendars.NAME};
            Cursor cursor = c.getContentResolver().query(
                    CalendarContract.Calendars.CONTENT_URI, calendar_projection,
                    CalendarContract.Calendars.VISIBLE + "=1", null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int name_i = cursor.getColumnIndex(CalendarContract.Calendars.NAME);
                    int id_i = cursor.getColumnIndex(CalendarContract.Calendars._ID);
                    do {
                        String name = cursor.getString(name_i);
                        String id = cursor.getString(id_i);
                        Uri date_uri = Uri.parse("content://com.android.calendar/events");
                        String[] projection = {CalendarContract.Events.ALL_DAY, CalendarContract.Events.DTEND, CalendarContract.Events.DTSTART, CalendarContract.Events.TITLE};
                        // 12·3600·1000 = 43,200,000 fits in an int before being added to the long
                        // millisecond time.
                        String selection = CalendarContract.Events.CALENDAR_ID + "=" + id
                                + " AND " + CalendarContract.Events.ALL_DAY + "=0"
                                + " AND " + CalendarContract.Events.DTSTART +
                                ">" + now.getTimeInMillis()
                                + " AND " + CalendarContract.Events.DTSTART + "<" +
                                (now.getTimeInMillis() + 12 * 3600 * 1000);
                        Cursor cursor_events = null;
                        int tries = 0;
                        while (tries < 2 && cursor_events == null) {
                            cursor_events = c.getContentResolver().query(
                                    date_uri, projection, selection, null,
                                    CalendarContract.Events.DTSTART + " DESC, " +
                                            CalendarContract.Events.DTEND + " DESC");
                            ++tries;
                        }
                        if (cursor_events != null) {
                            if (cursor_events.moveToFirst()) {
                                long dtstart_n = -1;
                                do {
                                    List<String> log = new ArrayList<String>();
                                    int all_day_n = cursor_events.getColumnIndex(projection[0]);
                                    if (all_day_n > -1)
                                        log.add(String.valueOf(cursor_events.getInt(all_day_n)));
                                    int dtend_n = cursor_events.getColumnIndex(projection[1]);
                                    if (dtend_n > -1)
                                        log.add(((Long) cursor_events.getLong(dtend_n)).
                                                toString());
                                    int dtstart_col = cursor_events.getColumnIndex(projection[2]);
                                    if (dtstart_col > -1) {
                                        dtstart_n = cursor_events.getLong(dtstart_col);
                                        log.add(((Long) dtstart_n).toString());
                                    }
                                    int title_n = cursor_events.getColumnIndex(projection[3]);
                                    if (title_n > -1)
                                        log.add(String.valueOf(cursor_events.getString(title_n)));
                                    // Event start to dial angle; 9:15 gives 9.25/12·360 = 277.5
                                    // degrees, the 9:15 position.
                                    GregorianCalendar date = new GregorianCalendar();
                                    date.setTimeInMillis(dtstart_n);
                                    float ev_hour = date.get(Calendar.MINUTE);
                                    ev_hour = date.get(Calendar.HOUR_OF_DAY) + ev_hour
                                              / 60.0f;
                                    canvas.save();
                                    canvas.rotate(ev_hour / 12 * 360, bm.getHeight() / 2f,
                                            bm.getHeight() / 2f);
                                    paint.setColor(0xFFFB5046);
                                    paint.setStyle(Paint.Style.FILL);
                                    final float clip_clipwidth = c.getResources().getDimension(
                                                        R.dimen.widget_pop_naptarclip_radius);
                                    final float clip_csucskivon = c.getResources().getDimension(
                                                        R.dimen.widget_pop_naptarclip_csucs_minus);
                                    // The marker shape is the same as in getBitmap, sized from the
                                    // pop-face marker dimensions.
                                    Path csucs = new Path();
                                    csucs.setLastPoint(bm.getHeight() / 2f,
                                            bm.getHeight() / 2f - clip_clipwidth + clip_csucskivon);
                                    csucs.addArc(new RectF(bm.getHeight() / 2f - clip_clipwidth,
                                            bm.getHeight() / 2f - clip_clipwidth,
                                            bm.getHeight() / 2f + clip_clipwidth,
                                            bm.getHeight() / 2f + clip_clipwidth), -95, 10);
                                    csucs.lineTo(bm.getHeight() / 2f,
                                            bm.getHeight() / 2f - clip_clipwidth + clip_csucskivon);
                                    paint.setMaskFilter(new BlurMaskFilter(simiteBlurWidth,
                                                        BlurMaskFilter.Blur.SOLID));
                                    canvas.drawPath(csucs, paint);
                                    paint.setMaskFilter(null);
                                    canvas.restore();
                                } while (cursor_events.moveToNext());
                            }
                            cursor_events.close();
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }

        // Same band geometry as the WIDGET lake_alert marker, with the pop radius resource. Level
        // 1 uses a deeper yellow than in getBitmap, and a shadow replaces the outline.
        if (dataFresh) {
            // tejut
            min = now.get(GregorianCalendar.MINUTE );
            hour = now.get(GregorianCalendar.HOUR_OF_DAY);
            // Fractional hour of now; min is a float, so 20 minutes adds 0.333.
            float time = hour + min/60;
            int tejuton = Integer.valueOf(pref.getString("lake_alert", "-1"));
            if (tejuton > 0) {
                paint.setStyle(Paint.Style.FILL);
                canvas.save();
                final float tejut_radius = c.getResources().getDimension(R.dimen.widget_pop_lake_zvissza);
                final float tejut_zviszza = c.getResources().getDimension(R.dimen.widget_lake_zvissza_minus);
                final float tejut_fokhossz = 25;
                Path tejutcs = new Path();
                tejutcs.setLastPoint(bm.getHeight() / 2f
                                   + (float) Math.cos (Math.toRadians(
                                        (time / 12 * 360) - 3 - 90
                                   )) * (bm.getHeight() / 2f - tejut_radius + tejut_zviszza),
                                     bm.getHeight() / 2f
                                   + (float) Math.sin (Math.toRadians(
                                        (time / 12 * 360) - 3 - 90
                                   )) * (bm.getHeight() / 2f - tejut_radius + tejut_zviszza));

                tejutcs.addArc(new RectF(tejut_radius - tejut_zviszza,
                                         tejut_radius - tejut_zviszza,
                                         bm.getHeight() - tejut_radius + tejut_zviszza,
                                         bm.getHeight() - tejut_radius + tejut_zviszza),
                             (time / 12 * 360) - 3 - 90,
                    -tejut_fokhossz);
                tejutcs.lineTo(bm.getHeight() / 2f
                        + (float) Math.cos (Math.toRadians(
                        (time / 12 * 360) - 3 - 90 -
                                                   tejut_fokhossz * 0.7
                )) * (bm.getHeight() / 2f - tejut_radius),
                        bm.getHeight() / 2f
                                + (float) Math.sin (Math.toRadians(
                                (time / 12 * 360) - 3 - 90 -
                                                     tejut_fokhossz * 0.7
                        )) * (bm.getHeight() / 2f - tejut_radius));
                tejutcs.lineTo(bm.getHeight() / 2f
                             + (float) Math.cos (Math.toRadians(
                                (time / 12 * 360) - 3 - 90 -
                                                    tejut_fokhossz)) * (bm.getHeight() / 2f - tejut_zviszza - tejut_radius),
                               bm.getHeight() / 2f
                             + (float) Math.sin (Math.toRadians(
                                (time / 12 * 360) - 3 - 90 -
                                                    tejut_fokhossz)) * (bm.getHeight() / 2f - tejut_zviszza - tejut_radius));
                tejutcs.addArc(new RectF(tejut_radius + tejut_zviszza,
                                         tejut_radius + tejut_zviszza,
                                         bm.getHeight() - tejut_radius - tejut_zviszza,
                                         bm.getHeight() - tejut_radius - tejut_zviszza),
                                        (time / 12 * 360) - 3 - 90 - tejut_fokhossz,
                               tejut_fokhossz);
                tejutcs.lineTo(bm.getHeight() / 2f
                             + (float) Math.cos (Math.toRadians(
                                (time / 12 * 360) - 3 - 90
                              )) * (bm.getHeight() / 2f - tejut_radius + tejut_zviszza),
                               bm.getHeight() / 2f
                             + (float) Math.sin (Math.toRadians(
                                (time / 12 * 360) - 3 - 90
                              )) * (bm.getHeight() / 2f - tejut_radius + tejut_zviszza));
                if (tejuton == 1)
                    paint.setColor(0xFFECBB11);
                else
                    paint.setColor(0xFFFF4E14);
                int tejutRajzHossz = 3;
                // The shadow is cleared right after the fill so later shapes drawn with the same
                // paint get no shadow.
                paint.setShadowLayer(tejutRajzHossz, 0, 0, Color.argb(100,0,0,0));
                canvas.drawPath(tejutcs, paint);
                paint.clearShadowLayer();

                canvas.restore();
            }
        }

        // Sixty ticks every 6 degrees. Both branches use the same grey and differ only in which
        // dimension resources size the rectangle.
        if (drawTicks) {
            for (int i = 0; i < 60; ++i) {
                canvas.save();
                canvas.rotate(i * 6, bm.getHeight() / 2f, bm.getHeight() / 2f);
                paint.setStyle(Paint.Style.FILL);
                if (i % 5 == 0) {
                    paint.setColor(0xFF999999);
                    canvas.drawRect(
                            bm.getHeight()/2f -
                            c.getResources().getDimension(R.dimen.widget_pop_ora_left_minus),
                            c.getResources().getDimension(R.dimen.widget_pop_ora_top),
                            bm.getHeight()/2f +
                            c.getResources().getDimension(R.dimen.widget_pop_ora_right_minus),
                            c.getResources().getDimension(R.dimen.widget_pop_ora_bottom),
                            paint);
                } else {
                    paint.setColor(0xFF999999);
                    canvas.drawRect(
                            bm.getHeight()/2f -
                            c.getResources().getDimension(R.dimen.widget_pop_perc_left_minus),
                            c.getResources().getDimension(R.dimen.widget_pop_perc_top),
                            bm.getHeight()/2f +
                            c.getResources().getDimension(R.dimen.widget_pop_perc_right_minus),
                            c.getResources().getDimension(R.dimen.widget_pop_perc_bottom),
                            paint);
                }
                paint.setMaskFilter(null);
                canvas.restore();
            }
        }

        //widget numbers pointer ring ----------------------------------------------------------------------------------------------------------------------------------
        min = now.get(GregorianCalendar.MINUTE);
        // The hands show the current time, whatever the state of the data.
        hour = now.get(GregorianCalendar.HOUR_OF_DAY);
        float min_rad_0_1 = min / 60.f;
        canvas.save();
        // Hour angle on a 12-hour dial; 7:30 gives 7.5/12·360 = 225 degrees.
        canvas.rotate((hour + min_rad_0_1) / 12 * 360, bm.getHeight() / 2f, bm.getHeight() / 2f);
        final int custom_alert = Integer.valueOf(pref.getString("custom_alert", "-1"));
        final int use_custom = pref.getInt("use_custom", 0);
        paint.setStyle(Paint.Style.FILL);
        float orawidth = c.getResources().getDimension(R.dimen.widget_pop_oramutato_width);
        float oralength = c.getResources().getDimension(R.dimen.widget_pop_oramutato_length);
        paint.setColor(0xFF4875B8);
        if (darkMode)
            paint.setColor(0xFFFFFFFF);
        // The custom alert colour overrides both the light and the dark hand colour, but only with
        // fresh data and both preferences positive.
        if (custom_alert > 0 && dataFresh && use_custom > 0) {
            paint.setColor(alertcolors[2]);
        }
        float percr = c.getResources().getDimension(R.dimen.widget_pop_perc_r);
        float orar = c.getResources().getDimension(R.dimen.widget_pop_ora_r);
        int handShadowSize = 6;
        // Hands are rounded rectangles with a 6-px shadow. The shadow is cleared before restore
        // and set again for the minute hand.
        paint.setShadowLayer(handShadowSize, 0, 0, Color.argb(100,0,0,0));
        canvas.drawRoundRect(bm.getHeight()/2f - orawidth/2,
                             bm.getHeight()/2f - oralength,
                             bm.getHeight()/2f + orawidth/2,
                             bm.getHeight()/2f,orar, orar, paint);
        paint.clearShadowLayer(); paint.setMaskFilter(null); canvas.restore(); canvas.save();
        // The minute hand reuses the hour hand's paint colour, so the two always match.
        canvas.rotate(min_rad_0_1 * 360, bm.getHeight() / 2f, bm.getHeight() / 2f);
        paint.setStyle(Paint.Style.FILL);
        float percwidth = c.getResources().getDimension(R.dimen.widget_pop_percmutato_width);
        float perclength = c.getResources().getDimension(R.dimen.widget_pop_percmutato_length);
        paint.setShadowLayer(handShadowSize, 0, 0, Color.argb(100,0,0,0));
        canvas.drawRoundRect(bm.getHeight()/2f - percwidth/2,
                             bm.getHeight()/2f - perclength,
                             bm.getHeight()/2f + percwidth/2,
                             bm.getHeight()/2f, percr, percr, paint);
        paint.clearShadowLayer(); paint.setMaskFilter(null); canvas.restore(); canvas.save();
        //the finalest finale inner circle numere uno con ditzsejn sescsuol
        paint.setStyle(Paint.Style.FILL);
        // Innermost disc with an offset blurred shadow. It is painted after the hands, so it
        // covers their base at the centre.
        paint.setMaskFilter(new BlurMaskFilter(
                c.getResources().getDimension(R.dimen.widget_pop_innermost_arnyek_blurwidth),
                BlurMaskFilter.Blur.NORMAL));
        paint.setColor(0x6A245E92);
        canvas.drawCircle(bm.getHeight() / 2f -
                          c.getResources().getDimension(R.dimen.widget_pop_innermost_arnyek_blur_shift_minus_x),
                          bm.getHeight() / 2f +
                          c.getResources().getDimension(R.dimen.widget_pop_innermost_arnyek_blur_shift_y),
                          c.getResources().getDimension(R.dimen.widget_pop_innermost_circle_radius), paint);
        paint.setMaskFilter(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFFFFFF);
        // In dark mode the innermost disc gets a top-to-bottom blue gradient across its own
        // diameter; otherwise it is plain white.
        if (darkMode) {
            paint.setColor(0xFFFFFFFF);
            paint.setShader(new LinearGradient(0,
                    bm.getHeight() / 2f -
                    c.getResources().getDimension(R.dimen.widget_pop_innermost_circle_radius),
                    0,
                    bm.getHeight() / 2f +
                    c.getResources().getDimension(R.dimen.widget_pop_innermost_circle_radius),
                    0xFF284482,
                    0xFF4F6699,
                    Shader.TileMode.CLAMP));
        }
        canvas.drawCircle(bm.getHeight()/2f, bm.getHeight()/2f,
                          c.getResources().getDimension(R.dimen.widget_pop_innermost_circle_radius), paint);
        paint.setShader(null); canvas.restore();

        //logo ----------------------------------------------------------------------------------------------------------------------------------
        float logowidth = c.getResources().getDimension(R.dimen.widget_omszlogo_width);
        float logoheight = c.getResources().getDimension(R.dimen.widget_omszlogo_height);
        // The logo's top-left corner is chosen so it is centred on the face.
        float l = bm.getWidth()/2f - logowidth/2 - 0;
        float t = bm.getHeight()/2f - logoheight/2 - 0;
            canvas.save();
        // Fresh data picks the white or the normal centred logo according to darkMode.
        if (dataFresh) {
            Bitmap bitmap;
            if (darkMode) {
                bitmap = BitmapFactory.decodeResource(c.getResources(),
                                                      R.drawable.omsz_logo_centered_white);
                bitmap = Bitmap.createScaledBitmap(bitmap,
                                                  (int) logowidth,
                                                  (int) logoheight, true);
                canvas.drawBitmap(bitmap, l, t, paint);

            }
            else {
                bitmap = BitmapFactory.decodeResource(c.getResources(),
                                                      R.drawable.omsz_logo_centered);
                bitmap = Bitmap.createScaledBitmap(bitmap,
                                                   (int) logowidth,
                                                   (int) logoheight, true);
                canvas.drawBitmap(bitmap, l, t, paint);
            }
        }
        else {
            // Stale data always shows the noconnect drawable, whatever darkMode is.
            Bitmap bitmap = BitmapFactory.decodeResource(c.getResources(),
                                                         R.drawable.omsz_sotet_noconnect);
            bitmap = Bitmap.createScaledBitmap(bitmap,
                                               (int) logowidth,
                                               (int) logoheight, true);
            canvas.drawBitmap(bitmap,l, t, paint);
        }
        canvas.restore();

        // A new bitmap is returned on every call.
        return bm;
    }
}
