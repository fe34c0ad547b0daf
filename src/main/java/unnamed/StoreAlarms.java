/*
 * Schedules one store-opening alarm and keeps a set of pending messages, with all state held in
 * the "store_alarms" SharedPreferences file. applyStore validates the store data from a map and
 * saves it, then calls scheduleAlarms, which reads the hours and exceptions back from preferences
 * and arms a single exact alarm. Pending messages are a JSON object string under "pending";
 * addPending and removePending rewrite it and start or stop StoreAlarmService. acknowledgeDay
 * records the day, drops that day's "morning:" entry and reschedules. clearAll wipes the
 * preferences, cancels the alarm, stops the service and cancels the notification, and getStatus
 * reports the state as a map.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.galdavia.galdavia_ro.StoreAlarmReceiver;
import ro.galdavia.galdavia_ro.StoreAlarmService;

/**
 * Static helpers over the "store_alarms" preferences; the channel gets a "changed" call after
 * the pending set is written.
 */
public abstract class StoreAlarms {
    /**
     * Optional; when non-null it is told "changed" after addPending and removePending, and when
     * null those calls skip the notification.
     */
    public static MethodBridge channel;
    /**
     * Day keys, weekdays and opening times are all computed in this zone, whatever the device zone
     * is.
     */
    public static final TimeZone bucharestZone = TimeZone.getTimeZone("Europe/Bucharest");

    /**
     * False until applyStore writes enabled=true, and false again after clearAll clears the file.
     */
    public static boolean isEnabled(Context ctx) {
        return ctx.getSharedPreferences("store_alarms", Context.MODE_PRIVATE).getBoolean("enabled", false);
    }

    /**
     * Does nothing when alarms are disabled or, on API 33+, without notification permission.
     * Otherwise stores key to message, replacing any earlier value for that key, and starts the
     * service.
     */
    public static void addPending(Context ctx, String key, String message) {

        if (isEnabled(ctx)) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ctx.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {

                return;
            }

            JSONObject p;
            try {
                // getPending returns a fresh object parsed from preferences, so the put only lasts
                // once the commit below writes it back; a JSONException is rethrown unchecked.
                p = getPending(ctx).put(key, message);
            } catch (JSONException e) {
                throw sneakyThrow(e);
            }
            // commit writes synchronously, so the stored set is updated before the service is
            // started.
            ctx.getSharedPreferences("store_alarms", Context.MODE_PRIVATE).edit().putString("pending", p.toString()).commit();

            Intent intent = new Intent(ctx, StoreAlarmService.class);

            try {

                // On API 26 and later the service is started through
                // NotificationBuilders.startForeground; below that, a plain startService is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationBuilders.startForeground(ctx, intent);
                } else {
                    ctx.startService(intent);
                }

            } catch (IllegalStateException ex) {

                // If the platform refuses the start with IllegalStateException,
                // ServiceHelper.startService is used instead.
                ServiceHelper.startService(ctx);
            }

            if (channel != null) {
                channel.invokeMethod("changed", null, null);
            }
        }
    }

    /**
     * Only strings shaped as four digits, dash, two digits, dash, two digits are accepted, and
     * anything else (including empty) is ignored; the pattern checks digits only, so a month of 13
     * still passes.
     */
    public static void acknowledgeDay(Context ctx, String day) {

        if (!day.matches("\\d{4}-\\d{2}-\\d{2}")) {

            return;
        }

        // The stored ackDay makes scheduleAlarms skip that day. The day's morning entry is then
        // removed from pending, and the alarm moves to the next day that qualifies.
        ctx.getSharedPreferences("store_alarms", Context.MODE_PRIVATE).edit().putString("ackDay", day).commit();
        removePending(ctx, "morning:" + day);
        scheduleAlarms(ctx);

    }



    /**
     * Saves store data from a map and returns getStatus, or returns null after Requirements.fail
     * when storeId is malformed or a different store would replace one that still has pending
     * entries.
     */
    public static Map applyStore(Context ctx, Map map) throws JSONException {

        String storeId = "";
        Object _storeId = map.get("storeId");
        if (_storeId instanceof String) {
            storeId = (String) _storeId;
        }

        if (storeId == null) storeId = "";

        // storeId must be exactly 36 characters drawn from lowercase hex digits and dashes, with
        // dash positions unchecked; a missing or non-string storeId stays "" and fails here.
        if (!storeId.matches("[0-9a-f-]{36}")) {

            Requirements.fail("Failed requirement.");
            return null;
        }

        // Without notification permission or the ability to set exact alarms, nothing is saved,
        // and the current status is returned, with ready false.
        if (!canSchedule(ctx)) {

            return getStatus(ctx);
        }

        String savedId = ctx.getSharedPreferences("store_alarms", Context.MODE_PRIVATE).getString("storeId", "");

        // Changing to a different storeId is refused only while pending entries exist; the same
        // id, no saved id or an empty pending set all pass.
        if (savedId != null && savedId.length() != 0 && !savedId.equals(storeId) && getPending(ctx).length() != 0) {

            Requirements.fail("Failed requirement.");
            return null;
        }

        String name = null;
        Object _name = map.get("name");
        if (_name instanceof String) {
            name = (String) _name;
        }
        // Non-string or missing values fall back to defaults: name "Magazin", and "[]" for hours
        // and exceptions.
        if (name == null) name = "Magazin";

        String hours = null;
        Object _hours = map.get("hours");
        if (_hours instanceof String) {
            hours = (String) _hours;
        }
        if (hours == null) hours = "[]";

        String exceptions = null;
        Object _exceptions = map.get("exceptions");
        if (_exceptions instanceof String) {
            exceptions = (String) _exceptions;
        }
        if (exceptions == null) exceptions = "[]";

        String ackDay = "";
        Object _ackDay = map.get("ackDay");
        if (_ackDay instanceof String) {
            ackDay = (String) _ackDay;
        }

        // enabled must be written before acknowledgeDay and scheduleAlarms run, because
        // scheduleAlarms returns early while isEnabled is false.
        ctx.getSharedPreferences("store_alarms", Context.MODE_PRIVATE).edit()
                .putBoolean("enabled", true)
                .putString("storeId", storeId)
                .putString("storeName", name)
                .putString("hours", hours)
                .putString("exceptions", exceptions)
                .commit();

        // A non-empty ackDay is applied after the save, and that path already reschedules;
        // scheduleAlarms still runs again below in every case.
        if (ackDay != null && ackDay.length() != 0) {
            acknowledgeDay(ctx, ackDay);
        }

        scheduleAlarms(ctx);

        // If any entries are pending, the first key's entry is added again with its own message.
        // This leaves the set unchanged but goes through addPending's permission check, service
        // start and channel notification.
        boolean hasPending = getPending(ctx).length() > 0;
        String firstKey = null;
        String firstMessage = null;
        if (hasPending) {

            firstKey = getPending(ctx).keys().next();
            firstMessage = getPending(ctx).getString(firstKey);
            addPending(ctx, firstKey, firstMessage);
        }

        return getStatus(ctx);
    }

    /**
     * Clears every key, including enabled, so scheduleAlarms and addPending do nothing until
     * applyStore runs again.
     */
    public static void clearAll(Context ctx) {

        ctx.getSharedPreferences("store_alarms", Context.MODE_PRIVATE).edit().clear().commit();

        AlarmManager am = ctx.getSystemService(AlarmManager.class);

        int PI_FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        // Cancelling needs a PendingIntent that matches the scheduled one: the same request code
        // 501, receiver class and action. Intent extras are not part of that match, so the empty
        // day extra still matches whichever day was scheduled.
        PendingIntent broadcast = PendingIntent.getBroadcast(ctx, 501, new Intent(ctx, StoreAlarmReceiver.class).setAction("MORNING").putExtra("day", ""), PI_FLAGS);

        am.cancel(broadcast);

        ctx.stopService(new Intent(ctx, StoreAlarmService.class));

        ctx.getSystemService(android.app.NotificationManager.class).cancel(9501);
    }

    /**
     * Each call parses a new copy; a missing key reads as "{}", and stored text that cannot be
     * parsed falls back to an empty object instead of throwing.
     */
    public static JSONObject getPending(Context ctx) {

        try {

            return new JSONObject(Objects.requireNonNull(ctx.getSharedPreferences("store_alarms", Context.MODE_PRIVATE).getString("pending", "{}")));
        } catch (Exception ex) {

            return new JSONObject();
        }
    }

    public static boolean canSchedule(Context ctx) {

        // True only when notifications are allowed (checked on API 33+) and exact alarms can be
        // set (checked on API 31+); on lower API levels each check passes.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || ctx.checkSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED) && ((Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ctx.getSystemService(AlarmManager.class).canScheduleExactAlarms()));
    }

    public static void removePending(Context ctx, String key) {

        // Removing a key that is absent still rewrites the set and sends the notification.
        JSONObject p = getPending(ctx);
        p.remove(key);
        ctx.getSharedPreferences("store_alarms", Context.MODE_PRIVATE).edit().putString("pending", p.toString()).commit();

        // An empty set stops the service; otherwise the service is started again only if
        // StoreAlarmService.alarmRunning is set.
        if (p.length() == 0) {

            ctx.stopService(new Intent(ctx, StoreAlarmService.class));

        } else if (StoreAlarmService.alarmRunning) {

            ctx.startService(new Intent(ctx, StoreAlarmService.class));
        }

        if (channel != null) {
            channel.invokeMethod("changed", null, null);
        }
    }



    // Schedules one alarm five minutes before opening, on the first of the next nine days
    // that is neither acknowledged nor closed.
    public static void scheduleAlarms(Context ctx) {

        // This early return leaves any alarm already set and the stored nextMorning untouched.
        if (!isEnabled(ctx) || !canSchedule(ctx)) {

            return;
        }

        SharedPreferences prefs = ctx.getSharedPreferences("store_alarms", Context.MODE_PRIVATE);

        JSONArray hours;

        try {

            hours = new JSONArray(prefs.getString("hours", "[]"));

        } catch (Exception e) {

            // Stored hours or exceptions that cannot be parsed count as empty arrays, so no day
            // matches and no alarm is set.
            hours = new JSONArray();
        }

        JSONArray exceptions;

        try {

            exceptions = new JSONArray(prefs.getString("exceptions", "[]"));

        } catch (Exception e) {

            exceptions = new JSONArray();
        }

        long now = System.currentTimeMillis();

        try {
            // Checks today (d = 0) and the eight days after it, stopping at the first day that
            // qualifies.
            for (int d = 0; d < 9; d++) {

                // A new calendar is built each pass at the current instant plus d days in the
                // store's zone, so the day string and the weekday are both local to that zone.
                Calendar c = Calendar.getInstance(bucharestZone);

                c.add(Calendar.DATE, d);

                // Locale.US keeps the digits ASCII, so the day string can match ackDay and the
                // exception "date" values as text.
                DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                fmt.setTimeZone(bucharestZone);
                String day = fmt.format(c.getTime());

                // An acknowledged day is skipped even if its opening is still in the future.
                if (Strings.sameText(prefs.getString("ackDay", ""), day)) {

                    continue;
                }

                JSONObject hit = null;

                // Exceptions take precedence over weekly hours. The loop does not stop at a match,
                // so when several entries share a date, the last one wins; the same holds for the
                // weekday loop.
                for (int i = 0; i < exceptions.length(); i++) {

                    if (Strings.sameText(exceptions.getJSONObject(i).optString("date"), day)) {

                        hit = exceptions.getJSONObject(i);
                    }
                }

                if (hit == null) {

                    for (int i = 0; i < hours.length(); i++) {

                        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so weekday 0 here
                        // means Sunday and 6 means Saturday; an entry without weekday defaults to
                        // -1 and never matches.
                        if (hours.getJSONObject(i).optInt("weekday", -1) == (c.get(Calendar.DAY_OF_WEEK) - 1)) {

                            hit = hours.getJSONObject(i);
                        }
                    }
                }

                // A day with no entry, or one marked isClosed, is skipped.
                if (hit == null || hit.optBoolean("isClosed", false)) {

                    continue;
                }

                // opensAt must have exactly one colon: "08:30" gives hh 8 and mm 30, while
                // "8:30:00" gives three parts and a missing opensAt gives "" with one part, and
                // both are skipped.
                String[] parts = hit.optString("opensAt").split(":", -1);

                if (parts.length != 2) {

                    continue;
                }

                int hh;
                int mm;

                try {
                    hh = Integer.parseInt(parts[0]);
                    mm = Integer.parseInt(parts[1]);

                } catch (Exception e) {

                    continue;
                }

                // Out-of-range parts, such as "24:00" or "07:60", skip the day instead of rolling
                // the calendar over.
                if (hh < 0 || hh > 23 || mm < 0 || mm > 59) {

                    continue;
                }

                c.set(Calendar.HOUR_OF_DAY, hh);
                c.set(Calendar.MINUTE, mm);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);

                // Five minutes before opening: opensAt "08:30" gives an alarm at 08:25 in the
                // store's zone on that day.
                long at = c.getTimeInMillis() - 5 * 60 * 1000;

                // If that moment has already passed (today after 08:25, for instance), the next
                // day is tried.
                if (at <= now) {

                    continue;
                }

                AlarmManager am = ctx.getSystemService(AlarmManager.class);

                int PI_FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

                Intent intent = new Intent(ctx, StoreAlarmReceiver.class)
                        .setAction("MORNING")
                        .putExtra("day", day);
                // Request code 501 and the MORNING action are reused each time, so this replaces
                // any earlier alarm, and FLAG_UPDATE_CURRENT updates the day extra.
                PendingIntent pi = PendingIntent.getBroadcast(ctx, 501, intent, PI_FLAGS);

                // Fires at the exact time even while the device is idle; the exact-alarm
                // permission on API 31+ was checked through canSchedule.
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pi);

                // nextMorning holds the alarm's epoch milliseconds for getStatus, and apply writes
                // it in the background.
                prefs.edit().putLong("nextMorning", at).apply();

                return;
            }
            // No day qualifies: the earlier morning alarm is cancelled and nextMorning cleared.
            ctx.getSystemService(AlarmManager.class).cancel(PendingIntent.getBroadcast(ctx, 501, new Intent(ctx, StoreAlarmReceiver.class).setAction("MORNING"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            prefs.edit().remove("nextMorning").apply();
        } catch (JSONException e) {
            // A JSONException, raised when an array element is not an object, is rethrown
            // unchecked and ends scheduling for this call.
            throw sneakyThrow(e);
        }
    }

    /**
     * pending is reported as a list of keys only, and nextMorning reads 0 when no alarm has been
     * recorded.
     */
    public static Map getStatus(Context ctx) {

        return MapFactory.mapOf(
                new ValuePair[]{
                        new ValuePair("enabled",
                                isEnabled(ctx)),
                        new ValuePair("ready",
                                canSchedule(ctx)),
                        new ValuePair("pending",
                                Iterables.toList(Iterables.asIterable(getPending(ctx).keys()))),
                        new ValuePair("nextMorning",
                                ctx.getSharedPreferences("store_alarms", Context.MODE_PRIVATE).getLong("nextMorning", 0L))
                });
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
