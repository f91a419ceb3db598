/*
 * Reacts to home-screen widget lifecycle events. Each update marks needs_widgetupdate. After a
 * package replacement, marked by package_replaced_resizable, it clears that flag and runs the full
 * onEnabled setup, which also requests a location update. Otherwise it only broadcasts to
 * MetAppWidgetAlarmReceiver and schedules the update alarm.
 */
package hu.raldavo.meteora;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class OneXOneWidgetProvider extends AppWidgetProvider {
    private static final String TAG = "1x1.provider";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences all_prefs = PreferenceManager.getDefaultSharedPreferences(context);

        boolean package_replaced_resizable = all_prefs.getBoolean("package_replaced_resizable", false);
        SharedPreferences.Editor ed = all_prefs.edit();
        // The flag is cleared in the same commit as needs_widgetupdate, so the extra onEnabled
        // path runs once per replacement.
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
            StartWidgetUpdateOnBoot sut = new StartWidgetUpdateOnBoot();
            sut.scheduleWidgetUpdateAlarm(context, 50);
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Called when the first widget instance is added
        MetApplication application = (MetApplication)context.getApplicationContext();
        application.locationUpdateRequest(context);

        Intent i = new Intent(context, MetAppWidgetAlarmReceiver.class);
        i.putExtra("reschedule", false);
        context.sendBroadcast(i);
        StartWidgetUpdateOnBoot sut = new StartWidgetUpdateOnBoot();
        sut.scheduleWidgetUpdateAlarm(context, 50);

    }

    @Override
    public void onDisabled(Context context) {
        // Called when the last widget went away from launcher
    }


}
