package hu.raldavo.meteora;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Starts the minute refresh of the widgets: after a boot (alarms do not survive it) and whenever a
 * provider or configuration screen asks for it. The alarm is the one MetAppWidgetAlarmReceiver
 * re-arms at its end: same receiver, "reschedule" true, no data, request code 0. So both build the
 * same PendingIntent, and each set() replaces the pending alarm instead of starting a second chain.
 */
public class StartWidgetUpdateOnBoot extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
            scheduleWidgetUpdateAlarm(context, 50);
    }

    /**
     * Arms the first alarm of the chain delay_seconds from now; the receiver then keeps it going
     * once a minute while any widget exists.
     */
    public void scheduleWidgetUpdateAlarm(Context context, int delay_seconds) {
        Intent alarmIntent = new Intent(context, MetAppWidgetAlarmReceiver.class);
        alarmIntent.putExtra("reschedule", true);
        PendingIntent alarmPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            alarmPendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        else
            alarmPendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + delay_seconds * 1000L, alarmPendingIntent);
    }
}
