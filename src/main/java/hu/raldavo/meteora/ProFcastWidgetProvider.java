package hu.raldavo.meteora;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The pro forecast widget. Besides the usual lifecycle it takes the day taps of both the pro
 * forecast and the pop widget (MetAppWidgetAlarmReceiver sends both here) and toggles that
 * widget's six-hour view, as MetAppWidgetProvider4x4 does for the 4x4.
 */
public class ProFcastWidgetProvider extends OneXOneWidgetProvider {

    public static final String SIX_ACTION = "hu.raldavo.meteora.profcastwidgetprovider.SIX_ACTION";
    public static final String SIX_ITEM = "hu.raldavo.meteora.profcastwidgetprovider.SIX_ITEM";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SIX_ACTION.equals(intent.getAction())) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            int sixitem = intent.getIntExtra(SIX_ITEM, -1);

            SharedPreferences mainprefs = PreferenceManager.getDefaultSharedPreferences(context);
            mainprefs.edit().putBoolean("needs_widgetupdate", true).commit();

            // The same day again switches the six-hour view off (-1); another day selects it.
            SharedPreferences prefs = context.getSharedPreferences("MetDroidAppWidget_" + appWidgetId, Context.MODE_PRIVATE);
            int actual_six_mode = prefs.getInt("six_action", -1);
            if (sixitem == actual_six_mode)
                prefs.edit().putInt("six_action", -1).commit();
            else
                prefs.edit().putInt("six_action", sixitem).commit();

            context.sendBroadcast(new Intent(context, MetAppWidgetAlarmReceiver.class));
        } else {
            super.onReceive(context, intent);
        }
    }
}
