package hu.raldavo.meteora;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The pro meteogram widget. MetAppWidgetAlarmReceiver picks its layout (3 to 7 day columns) from
 * the width the launcher reports in the widget options, so a resize asks for a redraw at once.
 */
public class ProMeteogramWidgetProvider extends OneXOneWidgetProvider {

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        Intent i = new Intent(context, MetAppWidgetAlarmReceiver.class);
        i.putExtra("reschedule", false);
        context.sendBroadcast(i);
    }
}
