/*
 * Reacts to the app's own package being replaced by setting flags in default shared preferences
 * for the widget providers' next onUpdate. A flag is set only when its provider has placed
 * widgets. MetAppWidgetProvider and its 4x2 and 4x4 variants clear their flag and rerun onEnabled
 * when they see it.
 */
package hu.raldavo.meteora;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MetAppReplaceReceiver extends BroadcastReceiver {

  public MetAppReplaceReceiver() {

  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // A null intent, context or action ends handling quietly; any action other than
    // ACTION_MY_PACKAGE_REPLACED is ignored.
    if (intent == null) {
      return;
    }
    if (context == null) {
      return;
    }
    String action = intent.getAction();
    if (action == null) return;
    if (action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
      AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
      final ComponentName provider = new ComponentName(context, MetAppWidgetProvider.class);
      final ComponentName provider4x2 = new ComponentName(context, MetAppWidgetProvider4x2.class);
      final ComponentName provider4x4 = new ComponentName(context, MetAppWidgetProvider4x4.class);

      int[] appwidgetids = appWidgetManager.getAppWidgetIds(provider);
      int[] appwidgetids4x2 = appWidgetManager.getAppWidgetIds(provider4x2);
      int[] appwidgetids4x4 = appWidgetManager.getAppWidgetIds(provider4x4);

      // Each of these three providers has its own flag, written only when getAppWidgetIds returns
      // at least one id for it.
      if (appwidgetids.length > 0) {
        SharedPreferences sharedprefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedprefs.edit();
        // Flags are only ever set to true here; clearing them is left to the providers.
        editor.putBoolean("package_replaced", true);
        editor.commit();
      }

      if (appwidgetids4x2.length > 0) {
        SharedPreferences sharedprefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedprefs.edit();
        editor.putBoolean("package_replaced_4x2", true);
        editor.commit();
      }

      if (appwidgetids4x4.length > 0) {
        SharedPreferences sharedprefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedprefs.edit();
        editor.putBoolean("package_replaced_4x4", true);
        editor.commit();
      }

      // The 1x1, pop, pro and resizable widgets share one flag.
      for (Class<?> c : new Class<?>[]{OneXOneWidgetProvider.class, PopWidgetProvider.class, ProFcastWidgetProvider.class, ProMeteogramWidgetProvider.class, ResizableImageProvider.class})
        if (appWidgetManager.getAppWidgetIds(new ComponentName(context, c)).length > 0)
          PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("package_replaced_resizable", true).commit();
    }
  }
}
