/*
 * Plays the store alarm from a foreground service. Each start first checks that alarms are enabled
 * and that something is pending, and otherwise stops the service. The first start that passes
 * creates a looping MediaPlayer, a partial wake lock and a repeating vibration. Later starts only
 * refresh the foreground notification, because player is already set. onDestroy releases all three
 * and clears the static alarmRunning flag.
 */
package ro.galdavia.galdavia_ro;

import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.os.VibratorManager;

import unnamed.AlarmNotifications;
import unnamed.PlatformApi;
import unnamed.StoreAlarms;

/** Foreground service that plays the looping alarm sound and vibration while alarms are active. */
public final class StoreAlarmService extends Service {
  public static boolean alarmRunning;
  public MediaPlayer player; public PowerManager.WakeLock wakeLock; public Vibrator vibrator;
  @Override public final IBinder onBind(Intent intent) { return null; }
  @SuppressWarnings("deprecation")
  @Override public final int onStartCommand(Intent intent, int flags, int startId) {
    // START_NOT_STICKY stops the system from restarting a service that has nothing to ring.
    if (!StoreAlarms.isEnabled(this) || StoreAlarms.getPending(this).length() == 0) { stopSelf(); return START_NOT_STICKY; }
    // startForeground runs on every start, before the early return, so each start is matched by
    // the foreground notification.
    startForeground(9501, AlarmNotifications.buildForeground(this));
    alarmRunning = true;
    if (player != null) return START_STICKY;
    try {
      Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
      // If no default alarm sound is set, the default notification sound is used.
      if (uri == null) uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
      player = new MediaPlayer();
      player.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
      player.setDataSource(this, uri); player.setLooping(true); player.prepare(); player.start();
      // The wake lock has no timeout; it is held until onDestroy releases it.
      wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "GALDAVIA:StoreAlarm"); wakeLock.acquire();
      vibrator = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? ((VibratorManager) getSystemService(VIBRATOR_MANAGER_SERVICE)).getDefaultVibrator() : (Vibrator) getSystemService(VIBRATOR_SERVICE);
      // The pattern {0,600,700} starts at once, vibrates for 600 ms and pauses for 700 ms. On
      // older versions, repeat index 0 loops the pattern from its start.
      if (vibrator != null) { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) vibrator.vibrate(PlatformApi.createWaveform(new long[]{0,600,700})); else vibrator.vibrate(new long[]{0,600,700}, 0); }
    } catch (Exception error) { if (player != null) player.release(); player = null; AlarmNotifications.stopAlarm(this); }
    // START_STICKY is returned even when setup failed and stopAlarm was called.
    return START_STICKY;
  }
  @Override public final void onDestroy() {
    if (player != null) player.release(); player = null;
    if (vibrator != null) vibrator.cancel(); vibrator = null;
    if (wakeLock != null && wakeLock.isHeld()) wakeLock.release(); wakeLock = null;
    alarmRunning = false; stopForeground(STOP_FOREGROUND_REMOVE); super.onDestroy();
  }
}
