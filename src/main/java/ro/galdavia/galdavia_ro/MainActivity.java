/*
 * Creates notification channels on startup, connects seven named method channels to
 * NativeBridgeHandler instances, passes intent flags to the web side, and returns a picked photo
 * as a cached file URI. configureBridge keeps three of the bridges, in webBridge, reportsBridge
 * and StoreAlarms.channel. onNewIntent later calls these bridges, checking each for null first.
 * onActivityResult answers pendingPickResult at most once, and only for request code 8421.
 */
package ro.galdavia.galdavia_ro;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import unnamed.BridgeActivity;
import unnamed.BridgeEngine;
import unnamed.BridgeResult;
import unnamed.Equality;
import unnamed.MethodBridge;
import unnamed.NativeBridgeHandler;
import unnamed.PlatformApi;
import unnamed.SetFactory;
import unnamed.StoreAlarms;

public final class MainActivity extends BridgeActivity {
  public static final int DEFAULT_VALUE = 0;
  public MethodBridge webBridge;
  public MethodBridge reportsBridge;
  public BridgeResult pendingPickResult;
  @Override public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Notification channels only exist from Android O, so older versions create none here.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      PlatformApi.prepareChannel();
      NotificationChannel channel = PlatformApi.createOrdersChannel();
      PlatformApi.configureOrdersChannel(channel);
      PlatformApi.configureSharedOptions(channel);
      // The orders channel uses the default notification sound, tagged as a notification
      // sonification.
      channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
      NotificationManager manager = getSystemService(NotificationManager.class);
      PlatformApi.prepareChannel();
      NotificationChannel urgent = PlatformApi.createUrgentChannel();
      PlatformApi.configureUrgentChannel(urgent);
      PlatformApi.configureSharedOptions(urgent);
      urgent.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
      PlatformApi.finishUrgentChannel(urgent);
      // The urgent channel is registered before the orders channel, even though the orders channel
      // was built first.
      manager.createNotificationChannel(urgent);
      getSystemService(NotificationManager.class).createNotificationChannel(channel);
      NotificationManager announcementsManager = getSystemService(NotificationManager.class);
      PlatformApi.prepareChannel();
      NotificationChannel announcements = PlatformApi.createAnnouncementsChannel();
      PlatformApi.configureAnnouncementsChannel(announcements);
      announcementsManager.createNotificationChannel(announcements);
    }
  }

  /** One channel per NativeBridgeHandler type, the default (order and promotion) one first. */
  @Override public final void configureBridge(BridgeEngine engine) {
    // The array index is type + 1, so type -1 selects notifications and type 5 selects closing.
    // The array must keep seven entries to match the loop range of -1 to 5.
    String[] names = {"galdavia/notifications", "galdavia/photo", "galdavia/legal", "galdavia/phone", "galdavia/navigation", "galdavia/store_alarms", "galdavia/closing"};
    for (int type = -1; type <= 5; type++) {
      MethodBridge bridge = new MethodBridge(engine, names[type + 1]);
      bridge.setMethodCallHandler(new NativeBridgeHandler(this, type));
      // Type -1 (notifications) becomes webBridge, type 4 (store_alarms) becomes
      // StoreAlarms.channel, and type 5 (closing) becomes reportsBridge.
      if (type == -1) webBridge = bridge; else if (type == 4) StoreAlarms.channel = bridge; else if (type == 5) reportsBridge = bridge;
    }
  }

  @Override public final void onNewIntent(Intent intent) {
    // setIntent makes later getIntent calls return this intent instead of the launch intent.
    super.onNewIntent(intent); setIntent(intent);
    // The extra is removed after dispatch so that reading the intent again does not repeat the
    // call. It is removed even when reportsBridge is still null, which drops that request.
    if (intent.getBooleanExtra("galdavia_closing", false)) { if (reportsBridge != null) reportsBridge.invokeMethod("openReports", null, null); intent.removeExtra("galdavia_closing"); }
    // Unlike the other flags, store_alarm is left on the intent.
    if (intent.getBooleanExtra("store_alarm", false) && StoreAlarms.channel != null) StoreAlarms.channel.invokeMethod("changed", null, null);
    if (intent.getBooleanExtra("galdavia_open_orders", false)) { if (webBridge != null) webBridge.invokeMethod("openOrders", null, null); intent.removeExtra("galdavia_open_orders"); }
    String promotion = intent.getStringExtra("galdavia_promotion"); if (promotion != null) { if (webBridge != null) webBridge.invokeMethod("openPromotion", promotion, null); intent.removeExtra("galdavia_promotion"); }
  }

  @Override public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The field is cleared before any work, so each callback gets exactly one reply.
    BridgeResult callback = requestCode == 8421 ? pendingPickResult : null; if (callback == null) return; pendingPickResult = null;
    // Any exception in this block, including I/O failures, ends in the single IMAGE_ERROR reply.
    try {
      Uri uri = data == null ? null : data.getData();
      // A cancelled pick or an empty result is answered with success(null), not an error.
      if (resultCode != RESULT_OK || uri == null) { callback.success(null); return; }
      String type = getContentResolver().getType(uri);
      // A null MIME type, or any type outside the three allowed, throws and is reported as
      // IMAGE_ERROR.
      if (!SetFactory.setOf(new String[]{"image/jpeg", "image/png", "image/webp"}).contains(type)) throw new IllegalArgumentException();
      byte[] bytes;
      // The copy stops before the total passes 10,000,000 bytes. For example, with 9,995,000 bytes
      // buffered, an 8,192-byte read throws before it is written.
      try (InputStream input = getContentResolver().openInputStream(uri)) { if (input == null) throw new IllegalArgumentException(); ByteArrayOutputStream output = new ByteArrayOutputStream(); byte[] buffer = new byte[8192]; int read; while ((read = input.read(buffer)) != -1) { if (output.size() + read > 10000000) throw new IllegalArgumentException(); output.write(buffer, 0, read); } bytes = output.toByteArray(); }
      if (bytes.length > 10000000) throw new IllegalArgumentException();
      // image/jpeg, and any other type that got this far, gets the jpg extension.
      String extension = Equality.areEqual(type, "image/png") ? "png" : Equality.areEqual(type, "image/webp") ? "webp" : "jpg";
      // The file name is fixed in the cache directory, so each pick overwrites the last photo
      // saved with the same extension.
      File file = new File(getCacheDir(), "admin-photo." + extension);
      try (FileOutputStream output = new FileOutputStream(file)) { output.write(bytes); }
      callback.success(Uri.fromFile(file).toString());
    } catch (Exception error) { callback.error("IMAGE_ERROR", "Alege o fotografie JPG, PNG sau WebP sub 10 MB.", null); }
  }

}
