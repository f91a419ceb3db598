/*
 * Static helpers that find minima and maxima in lists and render weather graphs into new ARGB_8888
 * bitmaps. Each get...Bitmap method builds its own Bitmap, Canvas and Paint. It scales its values
 * between a minimum and maximum from the min/max helpers and maps them onto the bitmap height,
 * with larger values drawn higher. The two temperature renderers paint with a vertical
 * LinearGradient whose colours come from the caller's array and whose stops are placed from
 * climate high and low values; when those are undefined they fall back to one resource colour.
 * sp2px turns sp sizes into pixels for strokes, text and offsets, and no drawing state is kept
 * between calls.
 */
package hu.raldavo.meteora;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds only static members, so callers use it without keeping an instance.
 */
public class Graphmapper {

    /**
     * Selector values for the min/max helpers; those that test for GETMIN treat any other value,
     * GETMAX included, as a request for the maximum.
     */
    static int GETMIN = 1;
    static int GETMAX = 0;

    Graphmapper() {}

    /**
     * Linear scan with a strict comparison. The seed is Integer.MAX_VALUE for a minimum or
     * Integer.MIN_VALUE for a maximum, so an empty list returns the seed; for example [3, 7, 5]
     * gives 3 as min and 7 as max.
     */
    static int getMinMaxInt(int minormax, List<Integer> data){
        int ops;
        if(minormax == GETMIN)
            ops = Integer.MAX_VALUE;
        else
            ops = Integer.MIN_VALUE;

        for(int i=0; i < data.size(); i++){
            if(minormax == GETMIN){
                if(data.get(i)<ops) ops = data.get(i);
            } else {
                if(data.get(i)>ops) ops = data.get(i);
            }
        }
        return ops;
    }

    /**
     * The max seed is -Float.MAX_VALUE, the most negative finite float, because Float.MIN_VALUE is
     * the smallest positive float. An empty list returns Float.MAX_VALUE for min and
     * -Float.MAX_VALUE for max.
     */
    static float getMinMax(int minormax, List<Float> data){
        float ops;
        if(minormax == GETMIN)
            ops = Float.MAX_VALUE;
        else
            ops = -Float.MAX_VALUE;

        for(int i=0; i < data.size(); i++){
            if(minormax == GETMIN){
                if(data.get(i)<ops) ops = data.get(i);
            } else {
                if(data.get(i)>ops) ops = data.get(i);
            }
        }
        return ops;
    }

    /**
     * Returns the value and its index. The default is max mode seeded with Float.MIN_VALUE, so in
     * max mode only elements above that tiny positive value replace it, and pos stays UNDEF if
     * none do. Strict comparison keeps the first of equal extremes: [4, 9, 9] gives val 9, pos 1.
     */
    static MinMaxValFloat getMinMaxWG(int minormax, List<Float> data){
        MinMaxValFloat  result = new MinMaxValFloat(MinMaxValFloat.TYPE_MAX,
                                                    MinMaxValFloat.UNDEF,
                                                    Float.MIN_VALUE
                                                   );

        // Min mode must reset both the type and the seed, otherwise no positive seed would ever be
        // undercut correctly.
        if(minormax == MinMaxValFloat.TYPE_MIN) {
            result.min_or_max=MinMaxValFloat.TYPE_MIN;
            result.val = Float.MAX_VALUE;
        }

        for(int i=0; i < data.size(); i++){
            if(minormax == MinMaxValFloat.TYPE_MIN){
                if(data.get(i)<result.val){
                    result.val = data.get(i);
                    result.pos = i;
                }
            } else {
                if(data.get(i)>result.val){
                    result.val = data.get(i);
                    result.pos = i;
                }
            }
        }
        return result;
    }

    /**
     * Searches the window [offset, offset+len), skipping UNDEF samples, and records the index of
     * the first extreme. In max mode the seed is MinMaxVal.UNDEF itself. Example: offset 18, len
     * 12 scans indices 18 to 29.
     */
    static MinMaxVal getMinMaxT2x6(int minormax, ArrayList<Integer> data, int offset, int len){
        MinMaxVal  result = new MinMaxVal(MinMaxVal.TYPE_MAX,
                                          MinMaxVal.UNDEF,
                                          MinMaxVal.UNDEF
                                         );
        int actual;

        // Min mode is chosen with the Graphmapper GETMIN selector, not a MinMaxVal type, so
        // callers pass GETMIN/GETMAX here.
        if(minormax == GETMIN) {
            result.min_or_max=MinMaxVal.TYPE_MIN;
            result.val = Integer.MAX_VALUE;
        }

        if(offset > -1 && offset < data.size()) {
            // A window that runs past the end is rejected whole, not shortened, and the result is
            // returned unchanged; callers therefore clamp their window ends.
            if(len>0 && (len+offset)<=data.size()) {
                for (int i = offset; i < len + offset; i++) {
                    actual = data.get(i);
                    if(actual != MinMaxVal.UNDEF) {
                        if (minormax == GETMIN) {
                            if (actual < result.val) {
                                result.val = actual;
                                result.pos = i;
                            }
                        } else {
                            if (actual > result.val) {
                                result.val = actual;
                                result.pos = i;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Newly created ARGB_8888 bitmaps start with every pixel zero, so this returns a fully
     * transparent bitmap.
     */
    static Bitmap getEmptyBitmap(Context context, int width, int height){

        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        return bitmap;
    }

    /**
     * Fills the band between six low and six high points. The outer points are averages of the
     * first two and last two inputs, so th0, tl0, th5 and tl5 only enter through those averages.
     * The vertical scale runs from the lowest low at the bottom to the highest high at the top.
     */
    static Bitmap getClimTBitmap(Context context, int width, int height,
                                 double th, double tl, float th0, float tl0, float th1, float tl1, float th2, float tl2, float th3, float tl3, float th4, float tl4, float th5, float tl5, int bgColor,
                                 int a[]){
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        final Paint paint = new Paint();

        // general settings
        paint.setAntiAlias(true);
        // With bgColor 0 no background rectangle is drawn and the bitmap stays transparent; the
        // paint is set to white instead.
        paint.setColor(bgColor);
        if(bgColor == 0)
            paint.setColor(Color.WHITE) ;

        paint.setStyle(Paint.Style.FILL);

        // Set the background
        if(bgColor != 0)
            canvas.drawRect(0, 0, width, height, paint);

        // Low-line samples, left to right.
        List<Float> temp = new ArrayList<Float>();
        temp.add((tl0 + tl1) / 2);
        temp.add(tl1);
        temp.add(tl2);
        temp.add(tl3);
        temp.add(tl4);
        temp.add((tl4 + tl5) / 2);

        // High-line samples, in the same order as the lows.
        List<Float> thlist = new ArrayList<Float>();
        thlist.add((th0 + th1) / 2);
        thlist.add(th1);
        thlist.add(th2);
        thlist.add(th3);
        thlist.add(th4);
        thlist.add((th4 + th5) / 2);

        // Taking the maximum from the highs and the minimum from the lows makes both lines fit.
        // Example: highs peak at 25 and lows bottom at 5, so grafdiff is 20 and a value of 15 maps
        // to height - 0.5*height, the vertical middle.
        float maxval = getMinMax(Graphmapper.GETMAX, thlist);
        float minval = getMinMax(Graphmapper.GETMIN, temp);

        float grafdiff = maxval - minval;

        // Each y is height minus the value's fraction of the range times height. The first and
        // last values are used twice so the band runs flat past both edges.
        float tl_ofy_0 = height - ((temp.get(0)-minval)/grafdiff) * height;
        float tl_ofy_1 = height - ((temp.get(0)-minval)/grafdiff) * height;
        // Interior points sit at 1/8, 3/8, 5/8 and 7/8 of the width, the centres of four equal
        // columns; with width 800 they are 100, 300, 500 and 700.
        float tl_ofx_1 = ((float) width/8) * 1;
        float tl_ofy_2 = height - ((temp.get(1)-minval)/grafdiff) * height;
        float tl_ofx_2 = ((float) width/8) * 3;
        float tl_ofy_3 = height - ((temp.get(2)-minval)/grafdiff) * height;
        float tl_ofx_3 = ((float) width/8) * 5;
        float tl_ofy_4 = height - ((temp.get(3)-minval)/grafdiff) * height;
        float tl_ofx_4 = ((float) width/8) * 7;
        float tl_ofy_5 = height - ((temp.get(4)-minval)/grafdiff) * height;
        float tl_ofy_6 = height - ((temp.get(5)-minval)/grafdiff) * height;
        float tl_ofy_7 = height - ((temp.get(5)-minval)/grafdiff) * height;

        // High y values are listed from last to first because the path walks back right to left
        // along the highs to close the polygon.
        float th_ofy_0 = (height - ((thlist.get(5)-minval)/grafdiff) * height);
        float th_ofy_1 = (height - ((thlist.get(5)-minval)/grafdiff) * height);
        float th_ofy_2 = (height - ((thlist.get(4)-minval)/grafdiff) * height);
        float th_ofy_3 = (height - ((thlist.get(3)-minval)/grafdiff) * height);
        float th_ofy_4 = (height - ((thlist.get(2)-minval)/grafdiff) * height);
        float th_ofy_5 = (height - ((thlist.get(1)-minval)/grafdiff) * height);
        float th_ofy_6 = (height - ((thlist.get(0)-minval)/grafdiff) * height);
        float th_ofy_7 = (height - ((thlist.get(0)-minval)/grafdiff) * height);

        // band between the low and high temperature lines
        int h = height;
        int w = width;
        // The polygon is extended 100 px past both edges at the end values, so the corners that
        // the path effect rounds at the turns lie outside the bitmap.
        int edgec = -100;
        int topedgec = 100;

        Path clipPath = new Path();
        // On an empty path setLastPoint sets the starting point; the following lineTo to the same
        // point adds a zero-length segment.
        clipPath.setLastPoint(edgec, tl_ofy_0);
        clipPath.lineTo(edgec, tl_ofy_0);
        clipPath.lineTo(0, tl_ofy_1);
        clipPath.lineTo(tl_ofx_1, tl_ofy_2);
        clipPath.lineTo(tl_ofx_2, tl_ofy_3);
        clipPath.lineTo(tl_ofx_3, tl_ofy_4);
        clipPath.lineTo(tl_ofx_4, tl_ofy_5);
        clipPath.lineTo(w, tl_ofy_6);
        clipPath.lineTo(w + topedgec, tl_ofy_7);
        clipPath.lineTo(w + topedgec, th_ofy_0);
        clipPath.lineTo(w, th_ofy_1);
        clipPath.lineTo(tl_ofx_4, th_ofy_2);
        clipPath.lineTo(tl_ofx_3, th_ofy_3);
        clipPath.lineTo(tl_ofx_2, th_ofy_4);
        clipPath.lineTo(tl_ofx_1, th_ofy_5);
        clipPath.lineTo(0, th_ofy_6);
        clipPath.lineTo(edgec, th_ofy_7);
        clipPath.lineTo(edgec, tl_ofy_0);

        // degree of smoothing (rounding)
        int xspac = 50;
        // Rounds every vertex of the band with a 50 px radius, turning the polyline into a smooth
        // outline.
        CornerPathEffect cornerPathEffect = new CornerPathEffect(xspac);
        paint.setPathEffect(cornerPathEffect);

        // calculate the shader y-axis data
        // gradient start: low temperature - 5 degrees
        int ytop = (int)((h)-((tl - 5)-minval)*h/grafdiff);
        // gradient end: high temperature + 5 degrees
        int ybot = (int)((h)-((th + 5)-minval)*h/grafdiff);

        // gradient stops derived from the climate values
        if(th != ClimData.th_undefval && tl != ClimData.tl_undefval){
            // ((tl-1)-(tl-5)) is always 4, so div0 is 4/(th-tl+10). Example th 20, tl 10: div0
            // 0.2, div1 0.8, middiff 0.06, stops {0, 0.2, 0.44, 0.56, 0.8, 1}.
            double div0 = ((tl - 1) - (tl - 5)) / ((th + 5) - (tl - 5));
            double div1 = 1 - div0;
            float middiff = (float) (div1 - div0) / 10;

            // LinearGradient needs as many colours as stops, so the array a must hold six colours.
            float position[] = new float[] {0f, (float) div0, 0.5f - middiff, middiff + 0.5f, (float) div1, 1f};

            // Screen y grows downward, so ybot (high+5) lies above ytop (low-5) and the first
            // colour sits at the low end; CLAMP repeats the end colours beyond both points.
            final LinearGradient linTemp = new LinearGradient(0, ytop, 0, ybot, a, position, Shader.TileMode.CLAMP);
            paint.setShader(linTemp);
        }else{
            // Without climate values both colours are the same resource colour, so the band is
            // filled in one flat colour.
            final LinearGradient linTemp = new LinearGradient(0, 0, 0, 0, context.getResources().getColor(R.color.climgraph_temp_noclim),
                    context.getResources().getColor(R.color.climgraph_temp_noclim), Shader.TileMode.CLAMP);
            paint.setShader(linTemp);
        }

        paint.setStyle(Paint.Style.FILL);
        // The band is filled once with the gradient shader, which replaces the paint's plain
        // colour.
        canvas.drawPath(clipPath, paint);

        return bitmap;
    }

    /**
     * Draws one bar per entry for _p, with its value printed above the bar.
     */
    static Bitmap getClimPBitmap(Context context, int fg_color, int rain_color, int width, int height, List<SixhData> data) {
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        final Paint paint = new Paint();

        // general settings
        paint.setAntiAlias(true);

        // The scale maximum is taken from every _p, without first filtering undefined values.
        List<Float> pvalues = new ArrayList<>();

        for (int i = 0; i < data.size(); i++) {
            pvalues.add(data.get(i)._p);
        }

        // A floor of 10 keeps small amounts from filling the whole height; an empty list gives
        // -Float.MAX_VALUE, which is also raised to 10.
        double maxVal = getMinMax(GETMAX, pvalues);
        if(maxVal<10)
            maxVal = 10;

        // Each entry owns a column width/size wide, and its bar is 40% of that, centred. Example:
        // width 400 with 8 entries gives 50 px columns and a first bar from 15 to 35.
        double barWidth = (double) width / data.size();
        double barOfs = barWidth * 0.4;
        double barHeight;
        double actX;
        boolean hasRain;

        for (int i = 0; i < data.size(); i++) {
            SixhData sd = data.get(i);

            // Only defined amounts above zero are drawn; zero leaves the column empty.
            if ((sd._p != FcastData.undefval) && sd._p > 0) {
                actX = barWidth * (i + 0.5);
                double barLeft = actX - barOfs / 2;

                barHeight = sd._p;
                if (barHeight > maxVal)
                    barHeight = maxVal;

                // The label height is kept free at the top so the text above the tallest bar stays
                // inside. Example: height 200, label 30 px, maxVal 10 gives 17 px per unit, so 4
                // becomes 68 px.
                float textValHeight = sp2px(context, (float) 10.38);
                double actQuota = ((float) height - textValHeight) / maxVal;
                barHeight = barHeight * actQuota;

                // A _w of 10 or 18 selects rain_color; every other value uses fg_color.
                hasRain = sd._w == 10 || sd._w == 18;

                if (hasRain)
                    paint.setColor(rain_color);
                else
                    paint.setColor(fg_color);


                // setColor also sets alpha from the colour, so the alpha of 200 must come after
                // it; it is restored to 255 so the label is opaque.
                paint.setAlpha(200);
                // draw the bar
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect((float) barLeft, (float) (height - barHeight), (float) (barLeft + barOfs), (float) height, paint);
                paint.setAlpha(255);
                // draw the corresponding value above the bar
                String text = "" + sd._p;

                paint.setTextSize(textValHeight);
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                // The label is centred on the column by half its measured width, with its baseline
                // 2.3 sp above the bar top.
                canvas.drawText(text, (float) (actX - (paint.measureText(text) / 2)), (float) (height - barHeight - (sp2px(context, (float) 2.3))), paint);
            }
        }

        return bitmap;
    }

    /**
     * Draws a smoothed line through the six-value samples of each hd entry, grid lines every 5
     * degrees, and circled daily low/high labels from the forecast list. Everything shares one
     * vertical mapping built from minval, maxval and the reserved margins.
     */
    static Bitmap getSixhTBitmap(Context context, int width, int height, List<FcastData> data, int a[], List<ClimData> climd, List<SixhData> hd, int sw_alpha, int valbg_alpha) {
        // totalbottom is a margin split half above and half below the plot, and valkmag is the
        // plot height. Example: fontsize 20 px and height 300 give a margin of 48 and valkmag 252,
        // so values span y 24 to 276.
        float fontsize = sp2px(context, 8);
        float totalbottom = fontsize * 2.4f;
        float valkmag = height - totalbottom;
        double tmid_mean_valh = 0;
        double tmid_mean_valc = 0;
        double tmid_mean_vall = 0;
        double tmid_mean_valt = 0;

        // Averages the climate highs and lows separately, each skipping its own undefined entries.
        for (int i = 0; i < climd.size(); i++) {
            if (climd.get(i)._th != ClimData.th_undefval){
                tmid_mean_valh += climd.get(i)._th;
                tmid_mean_valc++;
            }

            if (climd.get(i)._tl != ClimData.tl_undefval){
                tmid_mean_vall += climd.get(i)._tl;
                tmid_mean_valt++;
            }
        }

        // Both means are kept only if each had at least one defined entry; otherwise both become
        // undefined, which later selects the one-colour gradient.
        if(tmid_mean_valc > 0 && tmid_mean_valt > 0){
            tmid_mean_valh = tmid_mean_valh / tmid_mean_valc;
            tmid_mean_vall = tmid_mean_vall / tmid_mean_valt;
        }else{
            tmid_mean_valh = ClimData.th_undefval;
            tmid_mean_vall = ClimData.tl_undefval;
        }


        // tmid flattens all entries' arrays into one list of samples, in order.
        ArrayList<Integer> tmid = new ArrayList<Integer>();
        int tArr[] = null;

        for (int i = 0; i < hd.size(); i++) {
            tArr = hd.get(i)._t2x6;
            if (tArr != null) {
                // Entries whose array is missing or has another length contribute six UNDEF values
                // in its place, and T2_INVALID samples become UNDEF so the search and the path
                // skip them.
                if (tArr.length == Downloader.NUM_T2X6_DATA) {
                    for (int j = 0; j < tArr.length; j++) {
                        if (tArr[j] == MinMaxVal.T2_INVALID)
                            tmid.add(MinMaxVal.UNDEF);
                        else
                            tmid.add(tArr[j]);
                    }
                } else {
                    tmid.addAll(Arrays.asList(MinMaxVal.UNDEF, MinMaxVal.UNDEF, MinMaxVal.UNDEF, MinMaxVal.UNDEF, MinMaxVal.UNDEF, MinMaxVal.UNDEF));
                }
            } else {
                tmid.addAll(Arrays.asList(MinMaxVal.UNDEF, MinMaxVal.UNDEF, MinMaxVal.UNDEF, MinMaxVal.UNDEF, MinMaxVal.UNDEF, MinMaxVal.UNDEF));
            }
        }


        // Range over every defined sample; an all-UNDEF list leaves val as UNDEF, and
        // Float.MIN_VALUE is then kept as the default.
        MinMaxVal tmax = Graphmapper.getMinMaxT2x6(Graphmapper.GETMAX, tmid, 0, tmid.size());
        MinMaxVal tmin = Graphmapper.getMinMaxT2x6(Graphmapper.GETMIN, tmid, 0, tmid.size());

        float maxval = Float.MIN_VALUE;
        float minval = Float.MIN_VALUE;

        if(tmax != null && tmax.val != MinMaxVal.UNDEF)
            maxval = tmax.val;
        if(tmin != null && tmin.val != MinMaxVal.UNDEF)
            minval = tmin.val;

        // Widens the range with forecast highs from entries 1 to size-2 and lows from entries 2 to
        // size-2, so the first and last forecasts are ignored and entry 1 adds only its high.
        for (int i = 1; i < data.size()-1; i++) {
            FcastData f = data.get(i);

            if(f._h>maxval)
                maxval = f._h;
            // The next if, without braces, is the body of this one.
            if(i>1)
            if(f._l<minval)
                minval = f._l;
        }

        float grafdiff = maxval - minval;



        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        // general settings
        paint.setAntiAlias(true);

        // barWidth * hd.size() equals width, the full length used for the grid lines.
        double barWidth = (double) width / hd.size();

        Path path = new Path();

        Boolean first = true;

        float xpos, ypos;

        // Sample i sits at width/tmid.size()*i; UNDEF samples are skipped and the line joins
        // straight across the gap. Example: width 600 with 24 samples gives 25 px steps.
        for (int i = 0; i < tmid.size(); i++) {
            int tid = tmid.get(i);

            if(tid != MinMaxVal.UNDEF) {
                xpos = (float) width / tmid.size() * i;
                // minval maps to the bottom of the plot (totalbottom/2 + valkmag) and maxval to
                // its top (totalbottom/2).
                ypos = totalbottom / 2 + valkmag - (tid - minval) * valkmag / grafdiff;

                if (first) {
                    first = false;
                    path.moveTo(xpos, ypos);
                } else {
                    path.lineTo(xpos, ypos);
                }
            }
        }

        // the line should be smoothed
        int xspac = 10;
        // A 10 px corner radius rounds the joints of the temperature line.
        CornerPathEffect cornerPathEffect = new CornerPathEffect(xspac);
        paint.setPathEffect(cornerPathEffect);

        // the gradient data based on the climate data
        int ytop = (int)((valkmag + totalbottom/2) - ((tmid_mean_vall-5)-minval)*valkmag/grafdiff);
        // Using the same mapping, ytop is the y of the mean low minus 5 and ybot the y of the mean
        // high plus 5.
        int ybot = (int)((valkmag + totalbottom/2) - valkmag*((tmid_mean_valh+5)-minval)/grafdiff);

        LinearGradient linTemp_new = null;

        // gradient stops derived from the climate values
        if(tmid_mean_valh != ClimData.th_undefval && tmid_mean_vall != ClimData.tl_undefval){
            // Same stop scheme as the climate band: a mean high of 20 and a mean low of 10 give
            // stops {0, 0.2, 0.44, 0.56, 0.8, 1}.
            double div0_new = ((tmid_mean_vall - 1) - (tmid_mean_vall - 5)) / ((tmid_mean_valh + 5) - (tmid_mean_vall - 5));
            double div1_new = 1 - div0_new;
            float middiff_new = (float) (div1_new - div0_new) / 10;

            float position_new[] = new float[] {0f, (float) div0_new, 0.5f - middiff_new, middiff_new + 0.5f, (float) div1_new, 1f};

            linTemp_new = new LinearGradient(0, ytop, 0, ybot, a, position_new, Shader.TileMode.CLAMP);
        }else{
            linTemp_new = new LinearGradient(0, 0, 0, 0, context.getResources().getColor(R.color.climgraph_temp_noclim),
                    context.getResources().getColor(R.color.climgraph_temp_noclim), Shader.TileMode.CLAMP);
        }

        // The line is stroked 3.5 sp wide with the gradient; afterwards the effect, style and
        // shader are reset so the grid draws in one plain colour.
        paint.setShader(linTemp_new);

        paint.setStrokeWidth(sp2px(context, (float) 3.5));
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(null);

        /// general grid
        paint.setColor(context.getResources().getColor(R.color.meteogram_default_graph));

        float sizeleft = sp2px(context, (float) 0.3);
        float sizestrong = sp2px(context, (float) 1.75);
        float actsize = sizeleft;

        // Walks the integers from (int)minval up to but not including (int)maxval and draws only
        // multiples of 5, thicker at multiples of 10. Example: minval 3.2 and maxval 27 give lines
        // at 5, 10, 15, 20 and 25, thick at 10 and 20.
        for(int i=(int)minval;i<(int)maxval;i++) {

            if(i%5 == 0) {

                if(i%10 == 0) {
                    actsize = sizestrong;
                }else{
                    actsize = sizeleft;
                }

                float hlinepos = (valkmag + totalbottom / 2) - (((float) i - minval) / grafdiff) * valkmag;
                float hlineup = hlinepos + actsize / 2;

                // A line is drawn only if its full thickness lies strictly between the top and
                // bottom margins.
                if(hlineup < (valkmag + totalbottom / 2)) {
                    float hlinedown = hlinepos - actsize / 2;

                    if (hlinedown > (totalbottom / 2))
                        canvas.drawRect(0, hlinedown, (float) barWidth * (float) hd.size(), hlineup, paint);
                }
            }
        }
        ///

        paint.setAlpha(255);
        paint.setShader(linTemp_new);
        paint.setStyle(Paint.Style.FILL);


        /// display the min or max values | every 24 hours

        List<MinMaxVal> tmlist = new ArrayList<MinMaxVal>();

        MinMaxVal tm1, tm2;
        FcastData fd;
        int xoffset, yofs;
        // Handles one day per four hd entries, that is 24 samples. Day i looks for its max in
        // samples i*24+6 to i*24+17 and its min in i*24-6 to i*24+5. Example: day 1 searches 30 to
        // 41 for the max and 18 to 29 for the min.
        for(int i=0;i<hd.size()/4;i++) {

            tm1 = new MinMaxVal(MinMaxVal.TYPE_MIN, MinMaxVal.UNDEF, MinMaxVal.UNDEF);
            tm2 = new MinMaxVal(MinMaxVal.TYPE_MAX, MinMaxVal.UNDEF, MinMaxVal.UNDEF);

            // Window ends are clamped to the last index so getMinMaxT2x6 does not reject a window
            // near the end of tmid.
            xoffset = (i-1)*24+24-6;
            yofs = xoffset+12;

            if(yofs >= tmid.size())
                yofs = tmid.size()-1;

            int xoffsetmax = i*24 + 6;
            int yofsmax = i*24 + (24-6);
            if(yofsmax >= tmid.size())
                yofsmax = tmid.size()-1;

            // The search supplies only the marker position (pos); the printed value is then
            // replaced by the forecast low/high of entry i+1.
            if((i+1)<data.size()) {
                fd = data.get(i+1);

                // Day 0 gets no low marker, so tm1 keeps its initial values and is not added.
                if(i != 0)
                    tm1 = getMinMaxT2x6(GETMIN, tmid, xoffset, yofs-xoffset);

                tm2 = getMinMaxT2x6(GETMAX, tmid, xoffsetmax, yofsmax-xoffsetmax);

                // On day 0 nothing is added when the forecast high and the sampled maximum differ
                // by 2 or more.
                if(i == 0 && (Math.abs(fd._h - tm2.val)>= 2)) {

                }else {
                    if(i != 0) {
                        tm1.val = fd._l;
                        tmlist.add(tm1);
                    }

                    tm2.val = fd._h;
                    tmlist.add(tm2);
                }
            }
        }

        // Each marker is an outer gradient disc of radius totalbottom/2, an inner white disc at
        // 80% with valbg_alpha, and the value truncated to int, centred, with its baseline lowered
        // by fontsize/1.9.
        for(int i=0;i<tmlist.size();i++) {
            float xactx = tmlist.get(i).val;
            // Uses the same x spacing as the line so the marker sits on its sample.
            float actxpos =  (float) width / tmid.size() * tmlist.get(i).pos;
            float actypos = totalbottom / 2 + valkmag - (xactx - minval) * valkmag / grafdiff;

            paint.setShader(linTemp_new);
            canvas.drawCircle(actxpos, actypos, totalbottom/2, paint);
            paint.setShader(null);
            // The shader is cleared first; otherwise it would override this plain colour.
            paint.setColor(Color.argb(valbg_alpha,255,255,255)) ;
            canvas.drawCircle(actxpos, actypos, totalbottom/2*0.80f, paint);


            paint.setColor(Color.BLACK);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            String text = ""+ (int) xactx;
            paint.setTextSize(fontsize*1.2f);
            canvas.drawText(text, actxpos- paint.measureText(text) / 2, actypos+(fontsize/1.9f), paint);
        }
        ///

        return bitmap;
    }

    /**
     * Returns true if any element equals checkval; it scans the whole array with no early exit.
     */
    private static Boolean listHasPos(int[] ar, int checkval){
        Boolean result = false;
        for(int i=0; i<ar.length;i++) {
            if (ar[i] == checkval)
                result = true;
        }
        return result;
    }

    /**
     * Converts with the display's scaled density, which includes the user's font scale. Example:
     * scaled density 2 turns 10 sp into 20 px.
     */
    private static float sp2px(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * Draws a line of _pr values that breaks at entries whose _w is undefined or 0. It adds a
     * grid, and it labels the maximum and minimum at the last column.
     */
    static Bitmap getSixhPrBitmap(Context context, int width, int height, boolean isDarkOrNot, boolean rounded, List<SixhData> data){

        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        final Paint paint = new Paint();

        // general settings
        paint.setAntiAlias(true);

        double barWidth = (double) width/ data.size();
        float h;

        List<Float> pvalues = new ArrayList<Float>();
        List<Integer> pInts = new ArrayList<Integer>();

        // Only entries with a defined, non-zero _w count toward the range.
        for (int i = 0; i < data.size(); i++) {
            SixhData sd = data.get(i);
            int pval = sd._pr;

            if ((sd._w != SixhData.undefval) && (sd._w != 0)){
                pInts.add(pval);
                pvalues.add((float)pval);
            }
        }
        float maxVal = getMinMax(GETMAX, pvalues);
        float minVal = getMinMax(GETMIN, pvalues);
        // gpa is both the stroke width and a half-stroke margin at the top and bottom, so the line
        // is not cut off at the extremes.
        float gpa = sp2px(context, 2);
        float valdiff = maxVal-minVal;
        Path p = new Path();
        float h_ofs = context.getResources().getDimension(R.dimen.meteogram_pr_graph_bottom_margin);
        float kulso = 2;
        float actval;
        float x, y;
        boolean isLow;

        // round the line at the bottom
        if(rounded) {
            Path path2 = new Path();
            final float round = context.getResources().getDimension(R.dimen.meteogram_pr_graph_rounding);
            // The clip rectangle extends 2*round above the top and 2*round past the right edge, so
            // only its bottom-left corner is rounded inside the bitmap; everything below
            // height-h_ofs is clipped.
            RectF rect = new RectF(0+0, -kulso*round, width+round*2, (int)(height - h_ofs)+0);
            path2.addRoundRect(rect, round, round, Path.Direction.CW);
            canvas.clipPath(path2);
        }

        paint.setColor(Color.rgb(254,80,254));

        Boolean first = true;
        for (int i = 0; i < data.size(); i++) {
            SixhData sd = data.get(i);
            actval = sd._pr;
            x = (float) width / data.size() * i;
            // Example: height 200, h_ofs 20 and gpa 4 give a plot height of 176, so minVal maps to
            // y 178 and maxVal to y 2.
            y = gpa/2f + (height-h_ofs-gpa) - (height-h_ofs-gpa) * (actval-minVal) / valdiff;
            isLow = sd._w == SixhData.undefval || sd._w == 0;

            // An excluded entry only moves the pen and re-arms first, so the next valid point also
            // starts a new subpath and no segment crosses the gap.
            if(isLow){
                p.moveTo(x, y);
                first = true;
            }else if (first) {
                first = false;
                p.moveTo(x, y);
            } else {
                p.lineTo(x, y);
            }
        }

        paint.setStrokeWidth(gpa);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(p, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(Typeface.DEFAULT_BOLD);

        // short bar at the top of the last column
        canvas.drawRect((float)barWidth*(data.size()-1), 0f, (float)barWidth*data.size(), gpa, paint);

        // general grid
        String surc = "";
        float pgrid, strongnessize;
        // Grid colour is grey at alpha 180.
        paint.setColor(Color.argb (180, Color.red(Color.GRAY), Color.green(Color.GRAY), Color.blue(Color.GRAY)));

        // Thin lines at every integer, thick at multiples of 5, and only where the full thickness
        // stays between 0 and height-h_ofs.
        for (int i = (int)minVal; i < (int)maxVal; i++) {
            h = height - h_ofs - gpa;
            pgrid = gpa/(float)2 + h - (i-minVal)/(valdiff)*h;
            strongnessize = sp2px(context, (float) 0.3);
            if(i%5 == 0)
                strongnessize = sp2px(context, (float) 1.75);

            if(pgrid+strongnessize/2 < (height-h_ofs) && pgrid-strongnessize/2 > 0)
                canvas.drawRect(0, pgrid-strongnessize/2, (float) barWidth* data.size(), pgrid+strongnessize/2, paint);
        }

        // draw max value at the top
        paint.setColor(Color.GRAY);

        // isDarkOrNot switches the labels to light grey.
        if(isDarkOrNot)
            paint.setColor(Color.LTGRAY);

        surc = ""+(int)maxVal;
        paint.setTextSize(sp2px(context, (float) 7.7));
        float xw = paint.measureText(surc);
        // The max label is centred on the last column with its baseline 15.38 sp from the top.
        canvas.drawText(surc, (float) ((barWidth * ((data.size() - 1) + 0.5) - (xw / 2))), sp2px(context, (float)15.38), paint);

        // draw min value at the bottom
        surc = ""+(int)minVal;
        paint.setTextSize(sp2px(context, (float) 7.7));
        float xw2 = paint.measureText(surc);
        // The min label is centred on the same column, with its baseline 7.7 sp above the plot
        // bottom.
        canvas.drawText(surc, (float) ((barWidth * ((data.size() - 1) + 0.5) - (xw2 / 2))), height-h_ofs-sp2px(context, (float)7.7), paint);

        return bitmap;
    }

    /**
     * Draws per-entry bars for _wg in m_color with _ws bars in h_color on top, both scaled to the
     * largest _wg, and prints MAX and that value above it.
     */
    static Bitmap getSixhWsBitmap(Context context, int width, int height, boolean isStrong, int h_color, int m_color, boolean rounded, List<SixhData> data) {
        // Gusts count toward the scale only for entries with a defined, non-zero _w.
        List<Float> windgusz = new ArrayList<Float>();
        for (int i = 0; i < data.size(); i++) {
            SixhData wd = data.get(i);
            int wgsk = wd._wg;
            if ((wd._w != SixhData.undefval) && (wd._w != 0))
                windgusz.add((float)wgsk);
        }

        // maxv.pos is the index of the first largest value in windgusz, and it places the labels.
        MinMaxValFloat maxv = Graphmapper.getMinMaxWG(MinMaxValFloat.TYPE_MAX, windgusz);
        Graphmapper.getMinMaxWG(MinMaxValFloat.TYPE_MIN, windgusz);

        float maxGust = maxv.val;

        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float h_ofs = context.getResources().getDimension(R.dimen.meteogram_pr_graph_bottom_margin);
        float kulso = 2;
        // General Settings
        final Paint paint = new Paint();
        paint.setAntiAlias(true);

        // Each column holds a bar 80% of its width, inset by 10% on the left; with barWidth 50 the
        // bar is 40 px wide and inset 5 px.
        double barWidth = (double) width/ data.size();
        sp2px(context, 2);

        double width_ujra = barWidth * 0.8;
        double bar_etav = (barWidth *0.5) - width_ujra/2;
        // szam is the baseline y, height minus the bottom margin, from which the bars grow upward.
        float szam = height - h_ofs;

        // round each bar at the bottom
        if(rounded) {
            Path path = new Path();
            final float round = context.getResources().getDimension(R.dimen.meteogram_pr_graph_rounding);
            // The clip starts at bar_etav with its top and right edges outside the bitmap, so the
            // first bar's bottom-left corner is the visible rounded one.
            RectF rect = new RectF((float) bar_etav, -kulso*round, width + round * 2, (int) szam);
            path.addRoundRect(rect, round, round, Path.Direction.CW);
            canvas.clipPath(path);
        }

        for (int i = 0; i < data.size(); i++) {
            SixhData dx = data.get(i);
            double actX = 0;

            // An entry is drawn only when both speed and gust are defined.
            if ((dx._ws != FcastData.undefval) && (dx._wg != FcastData.undefval)) {

                actX = ((double) i + 0.5) * barWidth - (width_ujra / 2);

                // display wind gusts
                double gustHX = (double) dx._wg;
                double windh = (double) dx._ws;

                // Only the speed is clamped to the maximum gust; both are scaled by szam/maxv.val
                // so the largest gust reaches y 0. Example: szam 180 and max 60 turn a gust of 30
                // into 90 px and a speed of 20 into 60 px.
                if (windh > maxv.val)
                    windh = maxv.val;

                double windhoss = windh * (szam / maxv.val);
                gustHX = gustHX * (szam / maxv.val);

                // The gust bar is drawn first so the speed bar covers its lower part.
                if(dx._wg>0) {
                    paint.setColor(m_color);

                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawRect((float) actX, (float) (szam -gustHX), (float) (actX + width_ujra), szam, paint);
                }

                // display wind speeds
                if(dx._ws>0) {
                    // The speed bar shares the gust bar's x range and baseline.
                    paint.setColor(h_color);

                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawRect((float) actX, (float) (szam - windhoss), (float) (actX + width_ujra), szam, paint);
                }
            }
        }

        // display the max wind gust
        String max = "";
        float xw;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTypeface(Typeface.DEFAULT_BOLD);

        paint.setShader(null);
        paint.setTextSize(sp2px(context, (float) 9));
        max = "MAX";

        xw = paint.measureText(max);
        // MAX has its baseline at 10.38 sp and the value at 20.38 sp, both centred on column
        // maxv.pos.
        float tm0val = sp2px(context, (float)10.38);
        canvas.drawText(max, (float) (((barWidth * (maxv.pos + 0.5) - (xw / 2)))), tm0val, paint);

        // The maximum gust is printed truncated to an int.
        max = ""+(int)(maxv.val);
        paint.setTextSize(sp2px(context, (float) 12));
        xw = paint.measureText(max);
        tm0val = sp2px(context, (float)20.38);
        canvas.drawText(max, (float) (((barWidth * (maxv.pos + 0.5) - (xw / 2)))), tm0val, paint);

        return bitmap;
    }
}
