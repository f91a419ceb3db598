/*
 * Static pass-throughs to platform calls: a NotificationChannel built from id, name and
 * importance, an empty method, and the activity's system service looked up by class.
 */
package hu.raldavo.meteora;

import android.app.NotificationChannel;

public final class MetDroidActivityPlatformCalls {
  public static NotificationChannel newNotificationChannel(String channelId, CharSequence name, int importance) {
    return new NotificationChannel(channelId, name, importance);
  }

  public static void noOp() {
  }

  public static Object getSystemService(MetDroidActivity activity, Class serviceClass) {
    return activity.getSystemService(serviceClass);
  }
}
