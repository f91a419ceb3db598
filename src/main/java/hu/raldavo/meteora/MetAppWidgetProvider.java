/*
 * Widget provider whose update marks that a widget update is needed, sends an immediate update
 * broadcast to MetAppWidgetAlarmReceiver and schedules the periodic alarm. After a package
 * replacement it runs onEnabled instead, which also requests location updates.
 */
package hu.raldavo.meteora;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MetAppWidgetProvider extends AppWidgetProvider {

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    SharedPreferences sharedprefs = PreferenceManager.getDefaultSharedPreferences(context);
    boolean package_replaced = sharedprefs.getBoolean("package_replaced", false);
    SharedPreferences.Editor editor = sharedprefs.edit();

    // Clearing the flag and setting needs_widgetupdate share one commit, so the replacement path
    // runs only on the first update after the flag was set.
    if (package_replaced) {
      editor.putBoolean("package_replaced", false);
    }
    editor.putBoolean("needs_widgetupdate", true);
    editor.commit();

    // Both branches send the same broadcast and schedule the same alarm; they differ only in the
    // location request.
    if (package_replaced) {
      onEnabled(context);
    } else {

      final Intent widgetupdate = new Intent(context, MetAppWidgetAlarmReceiver.class);
      widgetupdate.putExtra("reschedule", false);
      context.sendBroadcast(widgetupdate);

      new StartWidgetUpdateOnBoot().scheduleWidgetUpdateAlarm(context, 50);
    }

  }


  @Override
  public void onEnabled(Context context) {
    MetApplication myAppContext = (MetApplication) context.getApplicationContext();
    myAppContext.locationUpdateRequest(context);

    final Intent widgetupdate = new Intent(context, MetAppWidgetAlarmReceiver.class);
    widgetupdate.putExtra("reschedule", false);
    context.sendBroadcast(widgetupdate);

    new StartWidgetUpdateOnBoot().scheduleWidgetUpdateAlarm(context, 50);
  }


  @Override
  public void onDisabled(Context context) {
  }

}
