/*
 * Filters staff pushes: the kind must start with staff_, alarms must be enabled, and storeId must
 * equal the stored one. A morning-clear push acknowledges its day. An order push needs a
 * 36-character id of hex digits and dashes plus a numeric version. Per-order version and cleared
 * entries in store_alarms decide whether the order is added to or removed from the StoreAlarms
 * pending list.
 */
package ro.galdavia.galdavia_ro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.regex.Pattern;

import unnamed.Numbers;
import unnamed.StoreAlarms;

/** Applies staff pushes for this store only when their version is not older than the stored one. */
public final class StorePushReceiver extends BroadcastReceiver {
  private static final Pattern ORDER_ID_PATTERN = Pattern.compile("[0-9a-f-]{36}");
  @Override public final void onReceive(Context context, Intent intent) {
    String kind = intent.getStringExtra("kind");
    if (kind == null || !kind.startsWith("staff_") || !StoreAlarms.isEnabled(context)) return;
    String pushStore = intent.getStringExtra("storeId");
    // A missing stored storeId reads as an empty string.
    if (pushStore == null || !pushStore.equals(context.getSharedPreferences("store_alarms", Context.MODE_PRIVATE).getString("storeId", ""))) return;
    if (kind.equals("staff_morning_clear")) { String day = intent.getStringExtra("day"); if (day != null) StoreAlarms.acknowledgeDay(context, day); return; }
    String id = intent.getStringExtra("orderId");
    if (id == null || !ORDER_ID_PATTERN.matcher(id).matches()) return;
    String versionRaw = intent.getStringExtra("version");
    if (versionRaw == null) return;
    Long parsedVersion = Numbers.toLongOrNull(versionRaw);
    if (parsedVersion == null) return; long version = parsedVersion;
    // With no stored version the value reads as 0, so the first push with version 0 or higher
    // passes.
    SharedPreferences p = context.getSharedPreferences("store_alarms", Context.MODE_PRIVATE); long previous = p.getLong("version:" + id, 0);
    boolean acknowledgedClear = p.getBoolean("cleared:" + id, false);
    // Older versions are dropped. An equal version may apply again, except an alarm for an order
    // cleared at that version. For example, with version 3 stored as cleared, alarm 3 is ignored
    // and alarm 4 is applied.
    if (version < previous || version == previous && kind.equals("staff_order_alarm") && acknowledgedClear) return;
    // commit writes synchronously before the pending list changes. Only staff_order_clear sets
    // cleared to true.
    p.edit().putLong("version:" + id, version).putBoolean("cleared:" + id, kind.equals("staff_order_clear")).commit();
    if (kind.equals("staff_order_alarm")) StoreAlarms.addPending(context, "order:" + id, "Comandă nouă. Preia sau anulează comanda.");
    if (kind.equals("staff_order_clear")) StoreAlarms.removePending(context, "order:" + id);
  }
}
