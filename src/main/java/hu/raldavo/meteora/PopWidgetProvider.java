package hu.raldavo.meteora;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The pop widget. MetAppWidgetAlarmReceiver draws it; its day taps go to ProFcastWidgetProvider.
 * Each new widget is marked WIDGET_TYPE_POP in its own preferences, so the settings screen opened
 * from it hides the warning option.
 */
public class PopWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            SharedPreferences widget_prefs = context.getSharedPreferences("MetDroidAppWidget_" + appWidgetId, Context.MODE_PRIVATE);
            widget_prefs.edit().putInt("widget_type", MetDroidActivity.WIDGET_TYPE_POP).commit();
        }

        // The pro and pop widgets share the one-shot flag with OneXOneWidgetProvider; whichever
        // runs first after an app update requests location updates again.
        SharedPreferences all_prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean package_replaced_resizable = all_prefs.getBoolean("package_replaced_resizable", false);
        SharedPreferences.Editor ed = all_prefs.edit();
        if (package_replaced_resizable) {
            ed.putBoolean("package_replaced_resizable", false);
        }
        ed.putBoolean("needs_widgetupdate", true);
        ed.commit();
        if (package_replaced_resizable) {
            this.onEnabled(context);
        } else {
            Intent i = new Intent(context, MetAppWidgetAlarmReceiver.class);
            i.putExtra("reschedule", false);
            context.sendBroadcast(i);
            new StartWidgetUpdateOnBoot().scheduleWidgetUpdateAlarm(context, 50);
        }
    }

    @Override
    public void onEnabled(Context context) {
        MetApplication application = (MetApplication) context.getApplicationContext();
        application.locationUpdateRequest(context);

        Intent i = new Intent(context, MetAppWidgetAlarmReceiver.class);
        i.putExtra("reschedule", false);
        context.sendBroadcast(i);
        new StartWidgetUpdateOnBoot().scheduleWidgetUpdateAlarm(context, 50);
    }
}
