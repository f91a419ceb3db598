/*
 * Widget provider with the same package-replaced update logic as the other sizes, under
 * package_replaced_4x4, plus a custom SIX_ACTION broadcast. That action toggles a per-widget
 * six_action value stored in a preferences file named for the widget id. It then marks that a
 * widget update is needed and sends a broadcast to MetAppWidgetAlarmReceiver. Every other action
 * goes to AppWidgetProvider's normal dispatch, which calls onUpdate, onEnabled and onDisabled.
 */
package hu.raldavo.meteora;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MetAppWidgetProvider4x4 extends AppWidgetProvider {

  public static final int LOCATION_INTERVAL_SECONDS = 60;
  public static final int MILLISECONDS_PER_SECOND = 1000;
  public static final int LOCATION_INTERVAL_MILLISECONDS = MILLISECONDS_PER_SECOND * LOCATION_INTERVAL_SECONDS;
  public static final float LOCATION_MINDISTANCE_METERS = 100f;

  /**
   * Action and extra key for the six-item toggle; the extra carries the chosen item number, read
   * as -1 when absent.
   */
  public static final String SIX_ACTION = "hu.raldavo.meteora.metappwidgetprovider4x4.SIX_ACTION";
  public static final String SIX_ITEM = "hu.raldavo.meteora.metappwidgetprovider4x4.SIX_ITEM";


  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (action.equals(MetAppWidgetProvider4x4.SIX_ACTION)) {

      // the six-item toggle only applies where the top min/max layout has no height
      if (context.getResources().getDimension(R.dimen.widget_4x4_minmaxlayoutheighttop) > 0) {
        return;
      }

      // An intent without a widget id falls back to INVALID_APPWIDGET_ID, whose preferences file
      // is then used like any other.
      int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
      int sixitem = intent.getIntExtra(MetAppWidgetProvider4x4.SIX_ITEM, -1);

      // needs_widgetupdate goes to the shared default preferences, separate from the per-widget
      // file below.
      SharedPreferences mainprefs = PreferenceManager.getDefaultSharedPreferences(context);
      SharedPreferences.Editor maineditor = mainprefs.edit();
      maineditor.putBoolean("needs_widgetupdate", true);
      maineditor.commit();

      SharedPreferences prefs = context.getSharedPreferences(
          "MetDroidAppWidget_" + appWidgetId, Context.MODE_PRIVATE);

      SharedPreferences.Editor editor = prefs.edit();
      int actual_six_mode = prefs.getInt("six_action", -1);

      // Choosing the current item turns it off: stored 2 with item 2 gives -1, stored 2 with item
      // 3 gives 3. A missing SIX_ITEM extra reads as -1, so it always ends with -1 stored.
      if (sixitem == actual_six_mode) {
        // turn off
        editor.putInt("six_action", -1);
      } else {
        // put new six mode
        editor.putInt("six_action", sixitem);

      }

      editor.commit();

      // Unlike the update paths, this broadcast carries no reschedule extra.
      Intent widgetupdate2 = new Intent(context, MetAppWidgetAlarmReceiver.class);
      context.sendBroadcast(widgetupdate2);
    } else {
      super.onReceive(context, intent);
    }

  }


  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

      for (int appWidgetId : appWidgetIds) {
      }

    // Same flag handling as the other providers, keyed on this size's flag.
    SharedPreferences sharedprefs = PreferenceManager.getDefaultSharedPreferences(context);
    boolean package_replaced = sharedprefs.getBoolean("package_replaced_4x4", false);
    SharedPreferences.Editor editor = sharedprefs.edit();

    if (package_replaced) {
      editor.putBoolean("package_replaced_4x4", false);
    }
    editor.putBoolean("needs_widgetupdate", true);
    editor.commit();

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
