package hu.raldavo.meteora;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * The pro meteogram widget. MetAppWidgetAlarmReceiver picks its layout (3 to 7 day columns) from
 * the width the launcher reports in the widget options, so a resize asks for a redraw at once.
 */
public class ProMeteogramWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Shares the one-shot flag with the other pro widgets (see PopWidgetProvider).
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
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        Intent i = new Intent(context, MetAppWidgetAlarmReceiver.class);
        i.putExtra("reschedule", false);
        context.sendBroadcast(i);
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
