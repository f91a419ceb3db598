/*
 * A custom view over a padded image area that lets the user drag two corner handles to shape a
 * rectangle. It dims everything outside the rectangle and marks a stored position and a list of
 * saved places as circles. init reads those coordinates from the default shared preferences.
 * onDraw projects them to screen points once, through LocalTileProvider.getXYDataForLatLon, on the
 * first draw after layout. onTouchEvent picks the handle nearer the touch-down point, moves it
 * during the drag and, on lift, reports the ordered rectangle to the OnUpCallback. getSelection
 * rescales the same corners to LocalTileProvider image pixels.
 */
package hu.raldavo.meteora;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.preference.PreferenceManager;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import static java.lang.Math.abs;

public class DrawRectView extends View {

    /**
     * Paints built once in init and reused on every onDraw: the frame stroke, the translucent
     * dimming fill, the handle fill and outline, and a fill/outline pair each for the
     * current-position and saved-place markers.
     */
    private Paint mRectPaint;
    private Paint mClipPaint;
    private Paint mDragPaint;
    private Paint mDragStrokePaint;
    private Paint mCrossFillPaint;
    private Paint mCrossStrokePaint;
    private Paint mCrossMyPlacesFillPaint;
    private Paint mCrossMyPlacesStrokePaint;
    /**
     * Handle corners in view pixels. All four at 0 is read by onDraw as "not set yet" and replaced
     * by the default rectangle. Start and end are not kept ordered, so every consumer takes
     * min/max of each pair.
     */
    private int mStartX = 0;
    private int mStartY = 0;
    private int mEndX = 0;
    private int mEndY = 0;
    /**
     * Screen point of the stored position. It is assigned on the first onDraw, guarded by
     * currentpos_initialized, and is null before that.
     */
    private XYData    currentpos_xy;
    private boolean   currentpos_initialized = false;
    /**
     * Stored position from preferences; 0.0f when a key is absent.
     */
    float lat_in = 0.0f,
            lon_in = 0.0f;
    private TextPaint mTextPaint = null;
    /**
     * Which handle a drag moves. It is chosen at ACTION_DOWN and kept until the next down event.
     */
    private boolean movingStart = false;;
    private OnUpCallback mCallback = null;
    /**
     * Saved places parsed in init. An entry whose numbers fail to parse keeps LatLonData.INVALID,
     * never gets xydata, and so is never drawn.
     */
    private ArrayList<LatLonData> latLonDataArrayList = new ArrayList<LatLonData>();

    public DrawRectView(Context ctx) {
        super(ctx);
        init();
    }

    public DrawRectView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        init();
    }

    public DrawRectView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        init();
    }

    /**
     * Called from every constructor, so views built in code and inflated from XML start with the
     * same paints and loaded places.
     */
    private void init() {
        mRectPaint = new Paint();
        mRectPaint.setColor(getContext().getResources().getColor(android.R.color.black));
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setStrokeWidth(5);

        mClipPaint = new Paint();
        // Alpha 100 of 255 gives a partial black veil over the area outside the selection.
        mClipPaint.setColor(Color.argb(100, 0, 0, 0));
        mClipPaint.setStyle(Paint.Style.FILL);

        mDragPaint = new Paint();
        mDragPaint.setColor(Color.WHITE);
        mDragPaint.setStyle(Paint.Style.FILL);

        mDragStrokePaint = new Paint();
        mDragStrokePaint.setColor(Color.BLACK);
        mDragStrokePaint.setStyle(Paint.Style.STROKE);
        mDragStrokePaint.setStrokeWidth(5);

        mTextPaint = new TextPaint();
        mTextPaint.setColor(getContext().getResources().getColor(android.R.color.black));
        mTextPaint.setTextSize(30);

        // Current position
        mCrossFillPaint = new Paint();
        mCrossFillPaint.setColor(Color.argb(255, 66, 133, 244));
        mCrossFillPaint.setStyle(Paint.Style.FILL);
        mCrossStrokePaint = new Paint();
        mCrossStrokePaint.setColor(Color.WHITE);
        mCrossStrokePaint.setStrokeWidth(5);
        mCrossStrokePaint.setStyle(Paint.Style.STROKE);

        // MyPlaces
        mCrossMyPlacesFillPaint = new Paint();
        mCrossMyPlacesFillPaint.setColor(Color.argb(255, 255, 0, 0));
        mCrossMyPlacesFillPaint.setStyle(Paint.Style.FILL);
        mCrossMyPlacesStrokePaint = new Paint();
        mCrossMyPlacesStrokePaint.setColor(Color.WHITE);
        mCrossMyPlacesStrokePaint.setStrokeWidth(5);
        mCrossMyPlacesStrokePaint.setStyle(Paint.Style.STROKE);

        // Stored position
        SharedPreferences sharedPrefs =
                PreferenceManager.getDefaultSharedPreferences(getContext());
        lat_in = sharedPrefs.getFloat("meteora_lat",0.0f);
        lon_in = sharedPrefs.getFloat("meteora_lon",0.0f);

        // Important places, stored as a separated list of lat/lon pairs
        String fontos_helyek_latLonStr = sharedPrefs.getString(getContext().getString(R.string.fontos_places_key), "");

        // Splitting an empty string yields one empty element, so the length check below skips
        // parsing entirely when no places are stored.
        String[] fontos_helyes_lista = fontos_helyek_latLonStr.split( getContext().getString(R.string.fontos_item_sep) );
        if(fontos_helyek_latLonStr.length() > 0)
        {
            for(int i = 0; i < fontos_helyes_lista.length; i++)
            {
                String latLon_item = fontos_helyes_lista[i];
                // The first two parts are taken as lat and lon, and any further parts are ignored.
                String parts_latLon[] = latLon_item.split( getContext().getString(R.string.fontos_param_sep) );
                // Items of two characters or fewer, or without a lon part, are ignored.
                if(latLon_item.length() > 2 && parts_latLon.length > 1) {
                    String lat_item_str = parts_latLon[0];
                    String lon_item_str = parts_latLon[1];
                    float lat_item_f = LatLonData.INVALID;
                    float lon_item_f = LatLonData.INVALID;
                    // If lat parses but lon fails, lat keeps its parsed value and lon stays
                    // INVALID. The item is still added, but onDraw skips it because one coordinate
                    // is INVALID.
                    try {
                        lat_item_f = Float.parseFloat(lat_item_str);
                        lon_item_f = Float.parseFloat(lon_item_str);
                    } catch (NumberFormatException e) {
                    }
                    latLonDataArrayList.add(new LatLonData(lat_item_f, lon_item_f));
                }
            }
        }
    }

    /**
     * Returning true for every action keeps this view receiving the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // start
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Squared distances compare without a square root. Example: a touch at (100,100),
                // start at (0,300) and end at (400,0) gives 50000 vs 100000, so the start handle
                // moves. On a tie the end handle moves.
                int distStartSq = abs(x - mStartX) * abs(x - mStartX)
                        + abs(y - mStartY) * abs(y - mStartY);
                int distEndSq = abs(x - mEndX) * abs(x - mEndX)
                        + abs(y - mEndY) * abs(y - mEndY);
                if (distStartSq < distEndSq) {
                    // start is closer
                    movingStart = true;
                } else {
                    movingStart = false;
                }
                // A down event does not move the handle to the finger; it only clamps and redraws.
                confineToPadding();
                invalidate();

                return true;

            case MotionEvent.ACTION_MOVE:
                x = (int) event.getX();
                y = (int) event.getY();
                if (movingStart) {
                    // Moves of 5 px or less on both axes are ignored. With the handle at x=100, a
                    // finger at 104 leaves it in place, while a finger at 106 jumps it to 106.
                    if(abs(x - mStartX) > 5 || abs(y - mStartY) > 5) {
                        mStartX = x;
                        mStartY = y;
                        confineToPadding();
                        invalidate();
                    }
                } else {
                    if(abs(x - mEndX) > 5 || abs(y - mEndY) > 5) {
                        mEndX = x;
                        mEndY = y;
                        confineToPadding();
                        invalidate();
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                // The reported Rect is in view pixels with left<=right and top<=bottom;
                // getSelection gives the image-pixel version.
                if (mCallback != null)
                    mCallback.onRectFinished(new Rect(Math.min(mStartX, mEndX), Math.min(mStartY, mEndY),
                            Math.max(mEndX, mStartX), Math.max(mEndY, mStartY)));
                invalidate();

                break;
        }
        return true;
    }

    /**
     * Confine the points to the padding
     */
    void confineToPadding() {
        // Lower limits are the left and top padding; upper limits are width minus left padding and
        // height minus top padding. Example: width 500 with left padding 20 keeps x in [20, 480].
        if (mStartX < getPaddingLeft())
            mStartX = getPaddingLeft();
        if (mStartX > getWidth() - getPaddingLeft())
            mStartX = getWidth() - getPaddingLeft();
        if (mEndX < getPaddingLeft())
            mEndX = getPaddingLeft();
        if (mEndX > getWidth() - getPaddingLeft())
            mEndX = getWidth() - getPaddingLeft();
        if (mStartY < getPaddingTop())
            mStartY = getPaddingTop();
        if (mStartY > getHeight() - getPaddingTop())
            mStartY = getHeight() - getPaddingTop();
        if (mEndY < getPaddingTop())
            mEndY = getPaddingTop();
        if (mEndY > getHeight() - getPaddingTop())
            mEndY = getHeight() - getPaddingTop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Radius shared by the current-position and saved-place markers.
        int cic_radius = 14;

        // The default start is the bottom-left and the end the top-right of the padded area. This
        // is set here rather than in init because the view size is only known after layout.
        if (mStartX == 0 && mStartY == 0 && mEndX == 0 && mEndY == 0) {
            mStartX = getPaddingLeft();
            mStartY = getHeight() - getPaddingTop();
            mEndX = getWidth() - getPaddingLeft();
            mEndY = getPaddingTop();
        }

        // Selection frame
        canvas.drawRect(Math.min(mStartX, mEndX), Math.min(mStartY, mEndY), Math.max(mEndX, mStartX),
                Math.max(mEndY, mStartY), mRectPaint);

        // Clipping with DIFFERENCE limits the dimming fill to outside the selection. restore()
        // lifts the clip so the handles and markers drawn afterwards are not cut.
        canvas.save();
        canvas.clipRect(Math.min(mStartX, mEndX), Math.min(mStartY, mEndY), Math.max(mEndX,
                mStartX), Math.max(mEndY, mStartY), Region.Op.DIFFERENCE);
        canvas.drawRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingLeft(),
                getHeight() - getPaddingTop(), mClipPaint);
        canvas.restore() ;

        canvas.drawCircle(mStartX, mStartY, 30, mDragPaint);
        canvas.drawCircle(mStartX, mStartY, 30, mDragStrokePaint);
        canvas.drawCircle(mEndX, mEndY, 30, mDragPaint);
        canvas.drawCircle(mEndX, mEndY, 30, mDragStrokePaint);

        // The projection runs once, on the first draw, when getWidth/getHeight are non-zero. Later
        // size changes do not recompute the marker points.
        if( currentpos_initialized == false ) {
            currentpos_initialized = true;

            // Arguments: content width and height, negated padding as offsets, full view size, the
            // coordinate, then the corner bounds held by LocalTileProvider.
            currentpos_xy=LocalTileProvider.getXYDataForLatLon(getWidth() - getPaddingLeft() - getPaddingRight(),
                    getHeight() - getPaddingTop() - getPaddingBottom(),
                    getPaddingLeft() * -1,
                    getPaddingTop() * -1,
                    getWidth(),
                    getHeight(),
                    lat_in,
                    lon_in,
                    LocalTileProvider.nw_lat_pc,
                    LocalTileProvider.nw_lon_pc,
                    LocalTileProvider.se_lat_pc,
                    LocalTileProvider.se_lon_pc);

            for(int i = 0; i < latLonDataArrayList.size(); i++)
            {
                LatLonData latLonData = latLonDataArrayList.get(i);

                if( (latLonData.lat_f != LatLonData.INVALID) &&
                        (latLonData.lon_f != LatLonData.INVALID) )
                {
                    latLonData.xydata =
                            LocalTileProvider.getXYDataForLatLon(getWidth() - getPaddingLeft() - getPaddingRight(),
                                    getHeight() - getPaddingTop() - getPaddingBottom(),
                                    getPaddingLeft() * -1,
                                    getPaddingTop() * -1,
                                    getWidth(),
                                    getHeight(),
                                    latLonData.lat_f,
                                    latLonData.lon_f,
                                    LocalTileProvider.nw_lat_pc,
                                    LocalTileProvider.nw_lon_pc,
                                    LocalTileProvider.se_lat_pc,
                                    LocalTileProvider.se_lon_pc);
                }
            }
        }

        // Only places projected on the first draw have xydata, so INVALID entries are skipped
        // here.
        for(int i = 0; i < latLonDataArrayList.size(); i++) {
            LatLonData latLonData = latLonDataArrayList.get(i);
            if(latLonData.xydata != null) {
                canvas.drawCircle(latLonData.xydata.x, latLonData.xydata.y, cic_radius, mCrossMyPlacesFillPaint);
                canvas.drawCircle(latLonData.xydata.x, latLonData.xydata.y, cic_radius, mCrossMyPlacesStrokePaint);
            }
        }

        // The marker is drawn only when the projection returned defined coordinates on both axes.
        if (currentpos_xy.x != XYData.UNDEF && currentpos_xy.y != XYData.UNDEF) {
            canvas.drawCircle(currentpos_xy.x, currentpos_xy.y, cic_radius, mCrossFillPaint);
            canvas.drawCircle(currentpos_xy.x, currentpos_xy.y, cic_radius, mCrossStrokePaint);
        }

    }

    /**
     * Get the selected Rect after user interaction, scaled to the image size.
     *
     * @return The Rect that the user selected
     */
    public Rect getSelection() {
        // Each corner is mapped as a fraction of the padded content size times the image
        // dimension, truncated toward zero. Example: content width 400, left padding 20, min x 120
        // and image_width 1000 give (100/400)*1000 = 250.
        int ImgOrigoX = (int)((float)(Math.min(mStartX, mEndX) - getPaddingLeft()) / (getWidth() - getPaddingLeft() - getPaddingRight()) * LocalTileProvider.image_width);
        int ImgOrigoY = (int)((float)(Math.min(mStartY, mEndY) - getPaddingTop()) / (getHeight() - getPaddingTop() - getPaddingBottom()) * LocalTileProvider.image_height);
        int ImgPixelX = (int)((float)(Math.max(mEndX, mStartX) - getPaddingLeft()) / (getWidth() - getPaddingLeft() - getPaddingRight()) * LocalTileProvider.image_width);
        int ImgPixelY = (int)((float)(Math.max(mEndY, mStartY) - getPaddingTop()) / (getHeight() - getPaddingTop() - getPaddingBottom()) * LocalTileProvider.image_height);
        // Each coordinate is clamped to [0, image size] independently, so the resulting Rect
        // always stays within the image bounds.
        if( ImgOrigoX < 0 )
            ImgOrigoX = 0;
        else if( ImgOrigoX > LocalTileProvider.image_width )
            ImgOrigoX = LocalTileProvider.image_width;
        if( ImgPixelX < 0 )
            ImgPixelX = 0;
        else if( ImgPixelX > LocalTileProvider.image_width )
            ImgPixelX = LocalTileProvider.image_width;
        if( ImgOrigoY < 0 )
            ImgOrigoY = 0;
        else if( ImgOrigoY > LocalTileProvider.image_height )
            ImgOrigoY = LocalTileProvider.image_height;
        if( ImgPixelY < 0 )
            ImgPixelY = 0;
        else if( ImgPixelY > LocalTileProvider.image_height )
            ImgPixelY = LocalTileProvider.image_height;
        Rect ImageSelection = new Rect( ImgOrigoX, ImgOrigoY, ImgPixelX, ImgPixelY );

        return ImageSelection;
    }

    /**
     * Sets the callback that will be notified when the user removes his touch from the screen.
     *
     * @param newCallback The callback to notify
     */
    public void setOnUpCallback(OnUpCallback newCallback) {
        mCallback = newCallback;
    }

    /**
     * The callback interface for notifying classes of a user removing his touch from the screen
     * after dragging to make a rect
     */
    public interface OnUpCallback {
        /**
         * Called when the user lifts his finger from the screen
         *
         * @param r The Rect that was selected
         */
        void onRectFinished(Rect r);
    }

}
