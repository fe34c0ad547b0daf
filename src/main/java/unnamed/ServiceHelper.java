package unnamed;

import android.app.NotificationManager;
import android.content.Context;

/** Used when Android refuses to start the alarm service from the background. */
public abstract class ServiceHelper {
    /** Posts the alarm's notification without the service, so it still reaches the user. */
    public static void startService(Context ctx) {
        // This reuses the service's notification id 9501, so it replaces that notification instead
        // of showing a second one.
        ctx.getSystemService(NotificationManager.class).notify(9501, AlarmNotifications.buildForeground(ctx));
    }
}
