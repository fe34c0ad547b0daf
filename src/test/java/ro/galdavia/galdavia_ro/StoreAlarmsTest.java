/*
 * Drives the store-alarm feature through the "store_alarms" bridge channel, the alarm manager,
 * push broadcasts and the alarm service. Each test starts from a launched activity with
 * notifications granted and exact alarms allowed. It then configures a store whose weekly hours
 * open at 00:05 every day, so the expected morning alarm falls five minutes before that opening on
 * the next eligible day. The tests cover day skipping, refusal of bad or foreign ids, versioned
 * staff pushes that add and clear pending order alarms, and the service's sound, vibration and
 * wake lock. They also cover the notification shown when a foreground start is refused, the
 * page-opening calls, and disable.
 */
package ro.galdavia.galdavia_ro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import unnamed.StoreAlarms;

@RunWith(RobolectricTestRunner.class)
public class StoreAlarmsTest {
    private static final String STORE = "0123456789abcdef-0123456789abcdef-01";
    /**
     * ORDER has the same form as STORE but is a different value; it serves as the order id in
     * every push and, in one test, as a second store id that must be refused.
     */
    private static final String ORDER = "fedcba9876543210-fedcba9876543210-fe";
    /**
     * Every expected date string and opening time is computed in this zone.
     */
    private static final TimeZone BUCHAREST = TimeZone.getTimeZone("Europe/Bucharest");
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private Application app;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        app = activity.getApplication();
        // Granted after setup, so only calls made after this line see the permission; one test
        // denies it again.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Makes exact alarms count as allowed, so configure schedules without needing the
        // exact-alarm settings page.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    @Test
    public void configureSchedulesFiveMinutesBeforeTheNextOpening() {
        Map status = configure(STORE, "[]", null);
        assertEquals(true, status.get("enabled"));
        assertEquals(true, status.get("ready"));
        assertEquals(List.of(), status.get("pending"));
        ShadowAlarmManager.ScheduledAlarm alarm = nextAlarm();
        // opening(1, 5) is tomorrow at 00:05, and subtracting 300000 ms (five minutes) gives
        // tomorrow at 00:00; the test expects day 1, not today.
        assertEquals(opening(1, 5) - 300000, alarm.triggerAtTime);
        assertEquals(status.get("nextMorning"), alarm.triggerAtTime);
        // The alarm's intent carries the target day as a "day" string extra, which the morning
        // tests later replay.
        assertEquals(day(1), shadowOf(alarm.operation).getSavedIntent().getStringExtra("day"));
        // "state" must return exactly the status map that configure returned.
        assertEquals(status, Reply.send(activity, "store_alarms", "state", null).value);
    }

    @Test
    public void scheduleSkipsTheAcknowledgedDayAndClosedDays() {
        // Day 2 is closed and day 3 opens at 09:30, while ackDay acknowledges day 1. The first
        // alarm therefore lands on day 3 at 09:25, which is opening(3, 570) minus five minutes.
        String exceptions = "[{\"date\":\"" + day(2) + "\",\"isClosed\":true},{\"date\":\"" + day(3) + "\",\"opensAt\":\"09:30\"}]";
        configure(STORE, exceptions, day(1));
        assertEquals(opening(3, 9 * 60 + 30) - 300000, nextAlarm().triggerAtTime);
    }

    @Test
    public void configureRefusesBadIdsAndAnotherStoreWhileAlarmsPend() {
        configure(STORE, "[]", null);
        // A pending order alarm for STORE now exists and blocks switching to another store.
        push("staff_order_alarm", STORE, "1");
        assertEquals("STORE_ALARM_ERROR", Reply.send(activity, "store_alarms", "configure", Map.of("storeId", ORDER)).outcome);
        // The literal "STORE" is refused as a store id, even with no store switch involved.
        assertEquals("STORE_ALARM_ERROR", Reply.send(activity, "store_alarms", "configure", Map.of("storeId", "STORE")).outcome);
        // Reconfiguring the same store is accepted and keeps the pending order alarm.
        assertEquals(List.of("order:" + ORDER), configure(STORE, "[]", null).get("pending"));
    }

    @Test
    public void withoutPermissionConfigureSavesNothing() {
        // Denies the permission that launch granted, so configure runs without it.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Map status = configure(STORE, "[]", null);
        assertEquals(false, status.get("enabled"));
        assertEquals(false, status.get("ready"));
        assertTrue(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
    }

    @Test
    public void morningAlarmRingsUnlessTheDayIsAcknowledged() throws Exception {
        configure(STORE, "[]", null);
        // Firing the scheduled pending intent queues the broadcast, and idling the main looper
        // lets the receiver handle it before the asserts.
        nextAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("morning:" + day(1)), state().get("pending"));
        // Receiving the morning alarm notifies the Dart-side channel with "changed".
        assertEquals("changed", StoreAlarms.channel.invoked.get(0).method);

        Reply.send(activity, "store_alarms", "finishMorning", Map.of("day", day(1)));
        assertEquals(List.of(), state().get("pending"));
        // Replaying a morning broadcast for the acknowledged day must not add the pending entry
        // again.
        app.sendBroadcast(new Intent(app, StoreAlarmReceiver.class).setAction("MORNING").putExtra("day", day(1)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), state().get("pending"));
        // After acknowledgement the next alarm moves to day 2 at 00:04.
        assertEquals(opening(2, 5) - 300000, nextAlarm().triggerAtTime);
    }

    @Test
    public void staffPushesFollowTheVersionRules() {
        // Versions decide order pushes. A push for another store id is ignored, an alarm with
        // version 5 adds the order, a clear with older version 4 is ignored, and a clear with
        // version 6 removes it. A later alarm that also carries version 6 is not re-added.
        configure(STORE, "[]", null);
        push("staff_order_alarm", "fedcba9876543210-fedcba9876543210-00", "9");
        assertEquals(List.of(), state().get("pending"));
        push("staff_order_alarm", STORE, "5");
        assertEquals(List.of("order:" + ORDER), state().get("pending"));
        // The version-5 alarm push starts the alarm service.
        assertEquals(StoreAlarmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        push("staff_order_clear", STORE, "4");
        assertEquals(List.of("order:" + ORDER), state().get("pending"));
        push("staff_order_clear", STORE, "6");
        assertEquals(List.of(), state().get("pending"));
        push("staff_order_alarm", STORE, "6");
        assertEquals(List.of(), state().get("pending"));

        // A morning clear push for day 1 acknowledges that day, so the next alarm moves to day 2.
        Intent morningClear = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("kind", "staff_morning_clear").putExtra("storeId", STORE).putExtra("day", day(1));
        app.sendBroadcast(morningClear);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(opening(2, 5) - 300000, nextAlarm().triggerAtTime);
    }

    @Test
    public void alarmServiceSoundsUntilDestroyed() {
        // Started with a null intent and no pending alarm, the service returns START_NOT_STICKY
        // and stops itself.
        ServiceController<StoreAlarmService> idle = Robolectric.buildService(StoreAlarmService.class).create();
        assertEquals(Service.START_NOT_STICKY, idle.get().onStartCommand(null, 0, 1));
        assertTrue(shadowOf(idle.get()).isStoppedBySelf());

        configure(STORE, "[]", null);
        push("staff_order_alarm", STORE, "1");
        // Registers the default alarm sound with the shadow media player, 1000 ms long, so the
        // service's player can load and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_ALARM_ALERT_URI), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ServiceController<StoreAlarmService> running = Robolectric.buildService(StoreAlarmService.class).create().startCommand(0, 1);
        StoreAlarmService service = running.get();
        // The ringing service runs in the foreground under notification id 9501; the refused-start
        // test finds a notification under the same id.
        assertEquals(9501, shadowOf(service).getLastForegroundNotificationId());
        MediaPlayer player = service.player;
        assertTrue(player.isPlaying() && player.isLooping());
        assertTrue(shadowOf(service.vibrator).isVibrating());
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());

        // Tapping the foreground notification brings the activity forward, and the activity then
        // reports "changed" on the store-alarm channel.
        controller.newIntent(shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent());
        assertEquals("changed", StoreAlarms.channel.invoked.get(StoreAlarms.channel.invoked.size() - 1).method);

        // Destroying the service must release the player, drop the wake lock and clear the static
        // alarmRunning flag.
        running.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertFalse(wakeLock.isHeld());
        assertFalse(StoreAlarmService.alarmRunning);
    }

    @Test
    public void refusedForegroundStartStillShowsTheAlarm() {
        configure(STORE, "[]", null);
        // Throwing IllegalStateException from startForegroundService mimics a platform that
        // refuses the start. The receiver is called directly with this context, and the alarm
        // notification must still appear.
        Context refusing = new ContextWrapper(app) {
            @Override public ComponentName startForegroundService(Intent service) { throw new IllegalStateException(); }
        };
        new StorePushReceiver().onReceive(refusing, pushIntent("staff_order_alarm", STORE, "1"));
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(9501));
    }

    @Test
    public void storeCallsOpenTheirPagesAndDisableClearsAll() {
        // "openPanel" fails before any store is configured.
        assertEquals("STORE_ALARM_ERROR", Reply.send(activity, "store_alarms", "openPanel", null).outcome);
        configure(STORE, "[]", null);
        push("staff_order_alarm", STORE, "1");
        Reply.send(activity, "store_alarms", "finishOrder", Map.of("orderId", ORDER));
        assertEquals(List.of(), state().get("pending"));
        // "7" is refused as an order id, as "STORE" is refused as a store id.
        assertEquals("STORE_ALARM_ERROR", Reply.send(activity, "store_alarms", "finishOrder", Map.of("orderId", "7")).outcome);

        Reply.send(activity, "store_alarms", "openPanel", null);
        assertEquals("https://portal.example/customer-test/staff?storeId=" + STORE, shadowOf(activity).getNextStartedActivity().getDataString());
        Reply.send(activity, "store_alarms", "openReports", null);
        assertEquals("https://portal.example/launch/", shadowOf(activity).getNextStartedActivity().getDataString());
        Reply.send(activity, "store_alarms", "exactSettings", null);
        assertEquals("android.settings.REQUEST_SCHEDULE_EXACT_ALARM", shadowOf(activity).getNextStartedActivity().getAction());
        // A method the channel does not handle answers notImplemented rather than an error.
        assertEquals("notImplemented", Reply.send(activity, "store_alarms", "snooze", null).outcome);

        // "disable" must clear the enabled flag, cancel every scheduled alarm and stop the alarm
        // service.
        assertEquals("success", Reply.send(activity, "store_alarms", "disable", null).outcome);
        assertEquals(false, state().get("enabled"));
        assertTrue(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
        assertEquals(StoreAlarmService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /** Weekly hours open every day at 00:05. */
    private Map configure(String storeId, String exceptions, String ackDay) {
        StringBuilder hours = new StringBuilder("[");
        // Builds a JSON array of weekdays 0 to 6, each with opensAt 00:05, putting a comma before
        // every entry except the first.
        for (int weekday = 0; weekday < 7; weekday++) hours.append(weekday == 0 ? "" : ",").append("{\"weekday\":").append(weekday).append(",\"opensAt\":\"00:05\"}");
        Map<String, Object> arguments = new HashMap<>(Map.of("storeId", storeId, "name", "Centru", "hours", hours + "]", "exceptions", exceptions));
        // ackDay is added separately because Map.of rejects null values.
        if (ackDay != null) arguments.put("ackDay", ackDay);
        // Returns the status map, or null if configure answered with an error, because Reply sets
        // value only on success.
        return (Map) Reply.send(activity, "store_alarms", "configure", arguments).value;
    }

    private Map state() {
        return (Map) Reply.send(activity, "store_alarms", "state", null).value;
    }

    private ShadowAlarmManager.ScheduledAlarm nextAlarm() {
        return shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
    }

    private Intent pushIntent(String kind, String storeId, String version) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("kind", kind).putExtra("storeId", storeId).putExtra("orderId", ORDER).putExtra("version", version);
    }

    private void push(String kind, String storeId, String version) {
        // The broadcast is only queued here; idling the main looper delivers it to the receivers
        // before the caller asserts.
        app.sendBroadcast(pushIntent(kind, storeId, version));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Calendar daysAhead(int days) {
        // Counts from the current moment in Bucharest, so day(1) is tomorrow's date in that zone.
        Calendar calendar = Calendar.getInstance(BUCHAREST);
        calendar.add(Calendar.DATE, days);
        return calendar;
    }

    private static String day(int days) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(BUCHAREST);
        return format.format(daysAhead(days).getTime());
    }

    /** Opening time in Bucharest, days ahead, at minutes past midnight. */
    private static long opening(int days, int minutes) {
        Calendar calendar = daysAhead(days);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        // Calendar is lenient by default, so minutes past 59 roll into hours; for example, 570
        // minutes becomes 09:30.
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
