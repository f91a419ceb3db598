/*
 * Renders an array of values as a bar chart on a new ARGB bitmap. It draws the maximum as a
 * centred heading, "0'" and "90'" end labels, a light grey horizontal axis, and one bar per value.
 * Each bar's height is relative to the maximum, and its shade is picked by fixed thresholds.
 * Vertical offsets, bar spacing and axis thickness come from dimension resources. Text is white
 * when drawLabelsFlag is set and black otherwise.
 */
package hu.raldavo.meteora;

import android.content.Context;
import android.util.TypedValue;

import androidx.core.content.res.ResourcesCompat;

public class Histogrammer {

    static int GETMIN = 1;
    static int GETMAX;


    /**
     * Converts sp to px with the display metrics, so the label size follows the user's font scale.
     */
    private static float sp2px(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
    }

    Histogrammer()
    {
    }

    static android.graphics.Bitmap getBitmap ( Context ctx, float width, float height, int font_id, float data_tab[], boolean drawLabelsFlag )
    {
        android.graphics.Bitmap bg = android.graphics.Bitmap.createBitmap((int) width, (int) height, android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas mycanvas = new android.graphics.Canvas(bg);
        final android.graphics.Paint mypaint = new android.graphics.Paint();
        float   top;
        // max starts at 0, so negative values never raise it, and all non-positive input leaves it
        // at 0.
        float   max = 0.0f;

        // Find the max value.
        for (int i = 0; i < data_tab.length; i++) {
            if (data_tab[i] > max)
                max = data_tab[i];
        }

        // Set up font attibutes
        mypaint.setTextSize(sp2px(ctx, 10.8f));
        android.graphics.Typeface myfont = ResourcesCompat.getFont(ctx, font_id);
        mypaint.setAntiAlias(true);
        mypaint.setSubpixelText(true);
        mypaint.setTypeface(myfont);
        mypaint.setStyle(android.graphics.Paint.Style.FILL);
        if ( drawLabelsFlag )
            mypaint.setColor(android.graphics.Color.WHITE);
        else
            mypaint.setColor(android.graphics.Color.BLACK);

        // Height of one text line. It serves as the heading baseline and as the reference for the
        // bar area and the axis position.
        top = mypaint.descent()-mypaint.ascent();

        // draw max value
        mypaint.setTextAlign(android.graphics.Paint.Align.CENTER);
        String outstr;
        // The cast truncates, so 12.9 prints as "12 mm/h". Below 0.001 a fixed word replaces the
        // number.
        outstr = (int)max + " mm/h";
        if( max < 0.001 )
            outstr = "NINCS";
        mycanvas.drawText(outstr, width/2, top, mypaint);

        mypaint.setTextAlign(android.graphics.Paint.Align.LEFT);
        // Baseline of the end labels, raised from the bottom by a dimension resource.
        float newHeight = height - ctx.getResources().getDimension(R.dimen.pro_widget_1cell_histo_delta_y);
        mypaint.setTextAlign(android.graphics.Paint.Align.LEFT);
        mycanvas.drawText( "0'", 0, newHeight,  mypaint);
        mypaint.setTextAlign(android.graphics.Paint.Align.RIGHT);
        mycanvas.drawText( "90'", width, newHeight,  mypaint);

        // Draw horizontal axiss
        mypaint.setStyle(android.graphics.Paint.Style.FILL);
        mypaint.setColor(android.graphics.Color.LTGRAY);
        // The axis sits one line height plus a resource offset above the bottom, and its thickness
        // comes from another resource.
        float y_axis_pos = ( height - top - ctx.getResources().getDimension(R.dimen.pro_widget_1cell_histo_axis_delta_y) );
        float y_axis_end = y_axis_pos + ctx.getResources().getDimension(R.dimen.pro_widget_1cell_histo_axis_height);
        mycanvas.drawRect ( 0.0f, y_axis_pos, width,  y_axis_end, mypaint );

        // Draw data slots
        float slot_off_x = ctx.getResources().getDimension(R.dimen.pro_widget_1cell_histo_bar_space_x);
        // Width minus the gaps between bars, shared equally. Example: width 200, gap 2 and 10
        // values give (200 - 18) / 10 = 18.2 px per bar.
        float slot_wid = ((width - (slot_off_x * (data_tab.length - 1))) / (float)data_tab.length);
        int[] bar_color = {0xFFB0D2EC, 0xFF9AC3E3,  0xFF86B1D1, 0xFF6F96B4}; // RGB rain color scale

        float histo_top = top + 4;
        int  color;
        for ( int i=0 ; i<data_tab.length ; i++ ) {
            // Shade by value: above 75 the darkest, above 50 and above 25 the middle shades, above
            // 0 the lightest. Example: 60 selects bar_color[2].
            if( data_tab[i] > 75.0f )
                color = bar_color[3];
            else if( data_tab[i] > 50.0f )
                color = bar_color[2];
            else if( data_tab[i] > 25.0f )
                color = bar_color[1];
            else if( data_tab[i] > 0.0f )
                color = bar_color[0];
            else
                color = 0xFFFFFFFF;

            // Only positive values are drawn, and any positive value makes max positive, so the
            // division below never sees max 0.
            if (data_tab[i] > 0) {
                // Draw data
                mypaint.setColor(color);
                float slot_start_x = (slot_wid + slot_off_x)*i;
                float slot_end_x = slot_start_x+slot_wid;
                float slot_height = y_axis_pos - 1 - histo_top;
                // Bar height is proportional to value/max. A value equal to max reaches histo_top,
                // and half of max fills half the slot height above the axis.
                float slot_start_y = histo_top + slot_height - slot_height*data_tab[i]/max;
                float slot_end_y = y_axis_pos -1;
                mycanvas.drawRect (slot_start_x, slot_start_y, slot_end_x, slot_end_y, mypaint);
            }
        }

        return bg;
    }
}
