package hu.raldavo.meteora;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Base64;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The resizable radar widget. ResizableImageConfigureActivity stores its map layer and crop
 * rectangle; each update here fetches the layer's latest four frames with the app's own overlay
 * download and rendering, and stores them for MetAppWidgetAlarmReceiver, which draws the widget.
 * The frames are fetched again at every update period of the provider (see its appwidget XML).
 */
public class ResizableImageProvider extends OneXOneWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        // The lifecycle of the 1x1 widget, which shares the one-shot flag package_replaced_resizable.
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // The download runs off the main thread; the widget is drawn again once frames arrived.
        final Context appContext = context.getApplicationContext();
        final PendingResult pendingResult = goAsync();
        new Thread(new Runnable() {
            public void run() {
                boolean stored = false;
                for (int appWidgetId : appWidgetIds) {
                    if (downloadFrames(appContext, appWidgetId))
                        stored = true;
                }
                if (stored) {
                    Intent i = new Intent(appContext, MetAppWidgetAlarmReceiver.class);
                    i.putExtra("reschedule", false);
                    appContext.sendBroadcast(i);
                }
                if (pendingResult != null)
                    pendingResult.finish();
            }
        }).start();
    }

    /**
     * Fetches the frame the map would start with (the latest one not in the future, as
     * MetDroidActivity.setOverlayWithTimes picks it) and the three before it, and stores them
     * newest first as time_0..3 (seconds) and base64_image_0..3 (PNG, 355x217 like the map
     * overlay). Missing frames get time -1 and no image. Returns false, keeping what was stored,
     * when the widget has no layer or the server lists no frame.
     */
    static boolean downloadFrames(Context context, int appWidgetId) {
        SharedPreferences widget_prefs = context.getSharedPreferences("MetDroidAppWidget_" + appWidgetId, Context.MODE_PRIVATE);
        int overlay_id = widget_prefs.getInt("ANIM_OVERLAY_ID", MetDroidActivity.overlay_num_none);
        if (overlay_id == MetDroidActivity.overlay_num_none)
            return false;

        String overlay_code = context.getResources().getStringArray(R.array.overlayValue)[overlay_id];
        Downloader downloader = new Downloader();
        ArrayList<String> times_str = downloader.readOverlayTimes(context, overlay_code);
        if (times_str.size() == 0)
            return false;

        List<Integer> times = new ArrayList<Integer>();
        for (String t : times_str)
            times.add(Integer.valueOf(t));
        Collections.sort(times);

        int currentunix = (int) (System.currentTimeMillis() / 1000);
        int maxindex = 0;
        for (int i = 0; i < times.size(); i++) {
            if (currentunix - times.get(i) > 0)
                maxindex = i;
        }

        SharedPreferences.Editor editor = widget_prefs.edit();
        for (int j = 0; j < 4; j++) {
            int index = maxindex - j;
            if (index < 0) {
                editor.putInt("time_" + j, -1);
                editor.remove("base64_image_" + j);
                continue;
            }
            int unixtime = times.get(index);
            LocalTileProvider provider = new LocalTileProvider(overlay_id);
            provider.unixtime = unixtime;
            downloader.readOverlay(context, unixtime, overlay_code, "", provider);
            Bitmap frame = provider.prerenderOverlay();
            byte[] png = provider.convertBitmapToPNGByteArray(frame);
            editor.putInt("time_" + j, unixtime);
            editor.putString("base64_image_" + j, Base64.encodeToString(png, Base64.DEFAULT));
        }
        editor.commit();
        return true;
    }
}
