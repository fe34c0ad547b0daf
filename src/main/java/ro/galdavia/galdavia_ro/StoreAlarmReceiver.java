/*
 * Handles store alarm broadcasts. A MORNING broadcast adds a pending morning alarm unless its day
 * equals the stored ackDay. Every other broadcast only reschedules.
 */
package ro.galdavia.galdavia_ro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import unnamed.Equality;
import unnamed.StoreAlarms;

/** Rings the morning alarm unless the day was already acknowledged, then schedules the next alarm. */
public final class StoreAlarmReceiver extends BroadcastReceiver {
  @Override public final void onReceive(Context context, Intent intent) {
    if ("MORNING".equals(intent.getAction())) {
      // A MORNING broadcast without a day returns early and skips rescheduling.
      String day = intent.getStringExtra("day"); if (day == null) return; SharedPreferences p = context.getSharedPreferences("store_alarms", Context.MODE_PRIVATE);
      if (!Equality.areEqual(p.getString("ackDay", ""), day)) StoreAlarms.addPending(context, "morning:" + day, "Deschide magazinul sau confirmă că este închis.");
    }
    StoreAlarms.scheduleAlarms(context);
  }
}
