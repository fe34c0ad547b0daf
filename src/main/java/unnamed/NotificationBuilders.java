package unnamed;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

/** Builders on the channels MainActivity creates, and the foreground start; Android O on. */
public abstract class NotificationBuilders {
    public static void startForeground(Context ctx, Intent intent) {
        // startForegroundService exists only from Android O. The started service then has to call
        // startForeground soon, or the system stops it.
        ctx.startForegroundService(intent);
    }

    /** Closing reports arrive on the orders channel. */
    public static Notification.Builder forClosing(Context ctx) {
        return forChannel(ctx, PlatformApi.ORDERS_CHANNEL);
    }

    public static Notification.Builder forChannel(Context ctx, String channelId) {
        // The id must name a channel that has already been created, or the notification is not
        // shown.
        return new Notification.Builder(ctx, channelId);
    }
}
