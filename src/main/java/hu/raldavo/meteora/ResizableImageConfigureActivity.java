package hu.raldavo.meteora;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import java.io.IOException;
import java.io.InputStream;

/**
 * Configuration screen of the resizable radar widget: the map layer and, with DrawRectView over
 * the country map, the part of the map to show. The choice is stored per widget id in pixels of
 * the 355x217 overlay frames; the widget's update then fetches the frames.
 */
public class ResizableImageConfigureActivity extends Activity {

    int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        final Intent resultValue = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Leaving without OK cancels, and the launcher drops the widget.
        setResult(RESULT_CANCELED, resultValue);

        // Without a valid widget id there is nothing to configure.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        setContentView(R.layout.widget_resizable_conf_layout);

        // The rectangle picker lies exactly over the map image (same size, its padding equal to
        // the image's margin), so its selection maps onto the map.
        ImageView mapView = findViewById(R.id.imageView_resizable_conf_map);
        InputStream istr = getResources().openRawResource(R.raw.bgmap);
        mapView.setImageBitmap(BitmapFactory.decodeStream(istr));
        try {
            istr.close();
        } catch (IOException e) {
        }

        final DrawRectView drawRectView = findViewById(R.id.drawRectView_resizable);
        final RadioGroup radioGroup = findViewById(R.id.radioGroup_resizable_overlay);

        findViewById(R.id.buttonConfOK_resizable).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Context context = ResizableImageConfigureActivity.this;

                int overlay_id;
                int checked = radioGroup.getCheckedRadioButtonId();
                if (checked == R.id.radioButton_resizable_temp)
                    overlay_id = MetDroidActivity.overlay_num_temp;
                else if (checked == R.id.radioButton_resizable_wind)
                    overlay_id = MetDroidActivity.overlay_num_wind;
                else if (checked == R.id.radioButton_resizable_alert)
                    overlay_id = MetDroidActivity.overlay_num_alert;
                else if (checked == R.id.radioButton_resizable_cloud)
                    overlay_id = MetDroidActivity.overlay_num_cloud;
                else if (checked == R.id.radioButton_resizable_vis)
                    overlay_id = MetDroidActivity.overlay_num_vis;
                else
                    overlay_id = MetDroidActivity.overlay_num_preci;

                // A selection without area (never drawn or collapsed) means the whole country.
                Rect selection = drawRectView.getSelection();
                if (selection.width() == 0 || selection.height() == 0)
                    selection = new Rect(0, 0, LocalTileProvider.image_width, LocalTileProvider.image_height);

                SharedPreferences widget_prefs = context.getSharedPreferences("MetDroidAppWidget_" + appWidgetId, Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = widget_prefs.edit();
                edit.putInt("ANIM_OVERLAY_ID", overlay_id);
                edit.putInt("ANIM_OVERLAY_LEFT", selection.left);
                edit.putInt("ANIM_OVERLAY_TOP", selection.top);
                edit.putInt("ANIM_OVERLAY_RIGHT", selection.right);
                edit.putInt("ANIM_OVERLAY_BOTTOM", selection.bottom);
                edit.commit();

                // The provider's update draws the widget, arms the minute refresh and fetches the
                // frames.
                Intent update = new Intent(context, ResizableImageProvider.class);
                update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
                context.sendBroadcast(update);

                setResult(RESULT_OK, resultValue);
                finish();
            }
        });
    }
}
