package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Iterator;

import org.json.JSONObject;

import ro.galdavia.galdavia_ro.MainActivity;

/** The store alarm's notification 9501, shown by the alarm service or in its place. */
public abstract class AlarmNotifications {
    /** Lists the pending alarms' messages; a tap reopens MainActivity with the store_alarm extra. */
    public static Notification buildForeground(Context ctx) {
        Intent intent = new Intent(ctx, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings a running MainActivity back rather than stacking a new
        // one on top of it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("store_alarm", true);
        // Request code 9501 matches the notification id. UPDATE_CURRENT swaps in this intent's
        // extras when a pending intent with the same code already exists.
        PendingIntent open = PendingIntent.getActivity(ctx, 9501, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        JSONObject pending = StoreAlarms.getPending(ctx);
        StringBuilder text = new StringBuilder();
        // Messages are joined one per line, in the JSON object's key order. With no pending alarms
        // the text is empty.
        for (Iterator<String> keys = pending.keys(); keys.hasNext(); ) {
            text.append(text.length() == 0 ? "" : "\n").append(pending.optString(keys.next()));
        }
        // Notification channels exist only from Android O, so older versions get a builder without
        // a channel.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? NotificationBuilders.forChannel(ctx, PlatformApi.URGENT_CHANNEL) : new Notification.Builder(ctx);
        return builder.setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                .setContentTitle(ctx.getSharedPreferences("store_alarms", Context.MODE_PRIVATE).getString("storeName", "Magazin"))
                .setContentText(text)
                .setStyle(new Notification.BigTextStyle().bigText(text))
                .setCategory(Notification.CATEGORY_ALARM)
                .setOngoing(true)
                .setContentIntent(open)
                .build();
    }

    /**
     * Ends an alarm service that cannot sound; its notification stays as a plain one, and
     * onDestroy frees what was taken.
     */
    public static void stopAlarm(Service service) {
        // DETACH keeps the notification posted after the service leaves the foreground.
        service.stopForeground(Service.STOP_FOREGROUND_DETACH);
        service.stopSelf();
    }
}
