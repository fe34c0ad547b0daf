package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a promotion's image and posts the same notification again with it; when the fetch or
 * the decoding fails, the notification already posted stays as it is.
 */
public final class PromotionImageTask implements Runnable {
    public final String url;
    public final Context ctx;
    public final int notificationId;
    public final Notification.Builder builder;
    /** Which posting this is; the first and only one is 0. */
    public final int attempt;

    public PromotionImageTask(String url, Context ctx, int notificationId, Notification.Builder builder, int attempt) {
        this.url = url;
        this.ctx = ctx;
        this.notificationId = notificationId;
        this.builder = builder;
        this.attempt = attempt;
    }

    /**
     * This does network I/O, so it must run off the main thread; on the main thread Android throws
     * NetworkOnMainThreadException.
     */
    @Override
    public void run() {
        Bitmap image;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Ten seconds for the connection and ten for each read, so a stalled server ends the
            // attempt.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream input = connection.getInputStream()) {
                image = BitmapFactory.decodeStream(input);
            } finally {
                // The connection is released whether or not the decoding throws.
                connection.disconnect();
            }
        } catch (Exception error) {
            // On any failure the posted notification is left unchanged.
            return;
        }
        // decodeStream answers null for data it cannot decode.
        if (image == null) return;
        builder.setLargeIcon(image).setStyle(new Notification.BigPictureStyle().bigPicture(image));
        // Posting under the same id replaces the shown notification instead of adding one. The
        // reused builder keeps its title and text.
        ctx.getSystemService(NotificationManager.class).notify(notificationId, builder.build());
    }
}
