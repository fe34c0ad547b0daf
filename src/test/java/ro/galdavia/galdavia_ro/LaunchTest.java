/*
 * Launches the main activity under Robolectric and checks what its setup leaves behind: the
 * notification channels, the engine's handler count and the names of two bridge channels. It also
 * checks that the store-alarm channel answers a "state" call with a disabled status before
 * anything has been configured.
 */
package ro.galdavia.galdavia_ro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.NotificationManager;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.StoreAlarms;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchCreatesChannelsAndAnswersOnItsBridge() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        // Three channels must exist, although only two of them are looked up by id below.
        assertEquals(3, manager.getNotificationChannels().size());
        assertNotNull(manager.getNotificationChannel("galdavia_orders_sound_v1"));
        assertNotNull(manager.getNotificationChannel("galdavia_promotions_v1"));
        // Setup is expected to register seven handlers on the engine, so adding or removing one
        // changes this count.
        assertEquals(7, activity.engine.handlers.size());
        assertEquals(activity.reportsBridge.name, "galdavia/closing");
        assertEquals(StoreAlarms.channel.name, "galdavia/store_alarms");

        Reply reply = Reply.send(activity, "store_alarms", "state", null);
        assertEquals("success", reply.outcome);
        assertEquals(false, ((Map) reply.value).get("enabled"));
    }
}
