package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.VibrationEffect;

/**
 * The notification channels MainActivity builds, and the vibration effect of the alarm service;
 * only called from Android O on.
 */
public abstract class PlatformApi {
    /**
     * Android stores a channel's settings under its id. Once a channel exists its importance
     * cannot be changed, so changing it needs a new id.
     */
    public static final String ORDERS_CHANNEL = "galdavia_orders_sound_v1";
    public static final String URGENT_CHANNEL = "galdavia_store_alarms_v1";
    public static final String ANNOUNCEMENTS_CHANNEL = "galdavia_promotions_v1";

    /** Marks where a channel's setup starts; nothing has to happen first on the versions served. */
    public static void prepareChannel() {
    }

    public static NotificationChannel createOrdersChannel() {
        // HIGH importance lets these notifications make sound and appear as heads-up.
        return new NotificationChannel(ORDERS_CHANNEL, "Comenzi", NotificationManager.IMPORTANCE_HIGH);
    }

    public static void configureOrdersChannel(NotificationChannel channel) {
        channel.setDescription("Comenzi noi și schimbări de status.");
    }

    public static void configureSharedOptions(NotificationChannel channel) {
        // Like the other channel options, these count only when set before the channel is
        // registered. After that the user's choices win.
        channel.enableVibration(true);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
    }

    public static NotificationChannel createUrgentChannel() {
        return new NotificationChannel(URGENT_CHANNEL, "Alarme magazin", NotificationManager.IMPORTANCE_HIGH);
    }

    public static void configureUrgentChannel(NotificationChannel channel) {
        channel.setDescription("Deschiderea magazinului și comenzile nepreluate.");
    }

    /** The urgent channel rings through Do Not Disturb. */
    public static void finishUrgentChannel(NotificationChannel channel) {
        channel.setBypassDnd(true);
    }

    public static NotificationChannel createAnnouncementsChannel() {
        // DEFAULT importance makes sound but does not show heads-up.
        return new NotificationChannel(ANNOUNCEMENTS_CHANNEL, "Promoții", NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static void configureAnnouncementsChannel(NotificationChannel channel) {
        channel.setDescription("Anunțuri și promoții.");
    }

    /** Repeats the whole pattern from its start until cancelled. */
    public static VibrationEffect createWaveform(long[] timings) {
        // Repeat index 0 restarts the pattern at its first timing; -1 would play it only once.
        // Timings alternate off and on durations in milliseconds, starting with off.
        return VibrationEffect.createWaveform(timings, 0);
    }
}
