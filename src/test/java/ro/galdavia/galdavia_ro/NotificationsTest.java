/*
 * Exercises the activity's notification paths through its bridge channels. "closing" and
 * "notifications" calls post notifications, and each notification's tap intent is then replayed
 * into the same running activity to see which bridge method it triggers. The tests also check that
 * launch extras are consumed on their first read and that nothing is posted without the
 * notification permission. The promotion image task is run against a local HTTP server to show
 * that a picture is attached only when the download succeeds.
 */
package ro.galdavia.galdavia_ro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.NotificationBuilders;
import unnamed.PromotionImageTask;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private NotificationManager manager;

    private void launch(Intent intent, boolean allowed) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        manager = activity.getSystemService(NotificationManager.class);
        // The permission is granted only after setup, and with allowed false it is never granted,
        // which the no-permission test relies on.
        if (allowed) shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @Test
    public void closingNotificationOpensReportsWhenTapped() {
        launch(new Intent(), true);
        assertEquals("success", Reply.send(activity, "closing", "show", Map.of("tag", "day-1")).outcome);
        // The lookup uses tag "day-1" together with "day-1".hashCode() as the id, so the closing
        // handler is expected to derive the notification id from the tag.
        Notification shown = shadowOf(manager).getNotification("day-1", "day-1".hashCode());
        assertEquals("EXEMPLU · Închidere de zi", shown.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(manager.getNotificationChannel(shown.getChannelId()));

        // Delivering the pending intent's saved intent through newIntent stands in for a tap that
        // brings the running activity to the front.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        controller.newIntent(tap);
        assertEquals("openReports", activity.reportsBridge.invoked.get(0).method);
        // The extra must be removed after it is handled, or a later read of the activity's intent
        // would open reports again.
        assertFalse(activity.getIntent().hasExtra("galdavia_closing"));
    }

    @Test
    public void launchExtrasAreReadOnce() {
        // All three launch extras are set at once. In each pair of calls below, the first read
        // returns the value and the second shows it has been cleared.
        launch(new Intent().putExtra("galdavia_closing", true).putExtra("galdavia_promotion", "p7").putExtra("galdavia_open_orders", true), true);
        assertEquals(true, Reply.send(activity, "closing", "pending", null).value);
        assertEquals(false, Reply.send(activity, "closing", "pending", null).value);
        assertEquals("p7", Reply.send(activity, "notifications", "pendingPromotion", null).value);
        assertNull(Reply.send(activity, "notifications", "pendingPromotion", null).value);
        assertEquals(true, Reply.send(activity, "notifications", "hasPendingOrder", null).value);
        assertEquals(false, Reply.send(activity, "notifications", "hasPendingOrder", null).value);
    }

    @Test
    public void ordersAndPromotionsRouteTheirTaps() {
        launch(new Intent(), true);
        // Both order shows use "o1", so the second replaces the first under id "o1".hashCode().
        // The promotion is keyed "promotion:p7" and does not collide with the order even though it
        // also carries orderId o1, which leaves two notifications.
        Reply.send(activity, "notifications", "show", Map.of("orderId", "o1", "title", "Comanda 1"));
        Reply.send(activity, "notifications", "show", Map.of("orderId", "o1", "title", "Comanda 1 gata"));
        Reply.send(activity, "notifications", "show", Map.of("kind", "promotion", "promotionId", "p7", "orderId", "o1"));
        assertEquals(2, shadowOf(manager).size());

        // Order notifications are found by id alone, with no tag, unlike the closing notification.
        Notification order = shadowOf(manager).getNotification("o1".hashCode());
        assertEquals("Comanda 1 gata", order.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("galdavia_orders_sound_v1", order.getChannelId());
        Notification promotion = shadowOf(manager).getNotification("promotion:p7".hashCode());
        assertEquals("galdavia_promotions_v1", promotion.getChannelId());

        // Taps are replayed order first, so the order maps to invoked index 0 and the promotion to
        // index 1, with the promotion id passed as the argument.
        controller.newIntent(shadowOf(order.contentIntent).getSavedIntent());
        controller.newIntent(shadowOf(promotion.contentIntent).getSavedIntent());
        assertEquals("openOrders", activity.webBridge.invoked.get(0).method);
        assertEquals("openPromotion", activity.webBridge.invoked.get(1).method);
        assertEquals("p7", activity.webBridge.invoked.get(1).arguments);
        assertNull(activity.getIntent().getStringExtra("galdavia_promotion"));

        // "clear" must remove every posted notification, the promotion included.
        assertEquals("success", Reply.send(activity, "notifications", "clear", null).outcome);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void withoutPermissionNothingIsShown() {
        launch(new Intent(), false);
        // Both calls still reply success without the permission, so the caller sees no error even
        // though nothing is posted.
        assertEquals("success", Reply.send(activity, "closing", "show", null).outcome);
        assertEquals("success", Reply.send(activity, "notifications", "show", Map.of("orderId", "o1")).outcome);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void promotionImageIsAddedOnlyWhenFetched() throws Exception {
        launch(new Intent(), true);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An in-memory 4 by 4 PNG serves as the downloadable image body.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system pick a free port, which is read back when the base URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/image.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // The builder is posted here under id 7 so the test controls the id; the task gets the
            // same builder and id so it can post again with a picture.
            Notification.Builder builder = NotificationBuilders.forChannel(activity, "galdavia_promotions_v1").setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle("Promoție");
            manager.notify(7, builder.build());
            // No context is registered for this path, so the server answers 404 and the
            // notification must stay without a picture.
            new PromotionImageTask(base + "/missing.png", activity, 7, builder, 0).run();
            assertNull(shadowOf(manager).getNotification(7).extras.get(Notification.EXTRA_PICTURE));
            new PromotionImageTask(base + "/image.png", activity, 7, builder, 0).run();
            assertNotNull(shadowOf(manager).getNotification(7).extras.get(Notification.EXTRA_PICTURE));
        } finally {
            // Stopped in finally with no delay, so a failed assertion does not leave the port
            // bound.
            server.stop(0);
        }
    }
}
