package hu.raldavo.meteora;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The pop widget. MetAppWidgetAlarmReceiver draws it; its day taps go to ProFcastWidgetProvider.
 * Each new widget is marked WIDGET_TYPE_POP in its own preferences, so the settings screen opened
 * from it hides the warning option.
 */
public class PopWidgetProvider extends OneXOneWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            SharedPreferences widget_prefs = context.getSharedPreferences("MetDroidAppWidget_" + appWidgetId, Context.MODE_PRIVATE);
            widget_prefs.edit().putInt("widget_type", MetDroidActivity.WIDGET_TYPE_POP).commit();
        }

        // The lifecycle of the 1x1 widget, which shares the one-shot flag package_replaced_resizable.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
