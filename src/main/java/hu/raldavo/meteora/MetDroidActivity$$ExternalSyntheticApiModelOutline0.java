package hu.raldavo.meteora;

import android.app.NotificationChannel;

/**
 * Static helpers that forward to platform calls for MetDroidActivity.
 */
public final class MetDroidActivity$$ExternalSyntheticApiModelOutline0 {
  public static NotificationChannel m(String str, CharSequence charSequence, int i) {
    return new NotificationChannel(str, charSequence, i);
  }

  /**
   * Intentionally empty; calling it has no effect.
   */
  public static void m() {
  }

  public static Object m(MetDroidActivity metDroidActivity, Class cls) {
    return metDroidActivity.getSystemService(cls);
  }
}
