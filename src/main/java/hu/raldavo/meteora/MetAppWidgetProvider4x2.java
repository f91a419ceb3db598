/*
 * Same update logic as MetAppWidgetProvider but keyed on its own flag, package_replaced_4x2, so
 * each widget size handles a package replacement separately. needs_widgetupdate is the same key
 * the other providers set.
 */
package hu.raldavo.meteora;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MetAppWidgetProvider4x2 extends AppWidgetProvider {

  public static final int LOCATION_INTERVAL_SECONDS = 60;
  public static final int MILLISECONDS_PER_SECOND = 1000;
  /**
   * 1000 times 60 gives 60000 milliseconds.
   */
  public static final int LOCATION_INTERVAL_MILLISECONDS = MILLISECONDS_PER_SECOND * LOCATION_INTERVAL_SECONDS;
  public static final float LOCATION_MINDISTANCE_METERS = 100f;

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    SharedPreferences sharedprefs = PreferenceManager.getDefaultSharedPreferences(context);
    boolean package_replaced = sharedprefs.getBoolean("package_replaced_4x2", false);
    SharedPreferences.Editor editor = sharedprefs.edit();

    // Only a set flag is cleared; needs_widgetupdate is written either way in the same commit.
    if (package_replaced) {
      editor.putBoolean("package_replaced_4x2", false);
    }
    editor.putBoolean("needs_widgetupdate", true);
    editor.commit();

    if (package_replaced) {
      // onEnabled requests location updates from MetApplication, then sends the same broadcast and
      // schedules the same alarm as the else branch.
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
