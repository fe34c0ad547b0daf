/*
 * Drives MainActivity's bridge calls under Robolectric through Reply.send, checking each call's
 * outcome text and the intent it starts. Each test first shows the success path. It then turns on
 * the shadow application's activity check, so a start that nothing resolves fails, and checks the
 * refusal code the activity answers. The photo tests also feed pick results back through the
 * shadow activity, using content URIs whose MIME type and bytes are set up by picked.
 */
package ro.galdavia.galdavia_ro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class BridgeCallsTest {
    private MainActivity activity;

    /**
     * Each test gets a fresh activity taken through setup to resumed, so no pending pick carries
     * over between tests.
     */
    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void photoPickAnswersTheCachedCopyOnce() throws Exception {
        // The reply is kept because its value arrives only when the pick result is delivered
        // below.
        Reply reply = Reply.send(activity, "photo", "choose", null);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(8421, pick.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // While the first pick waits, a second request is refused with BUSY instead of starting
        // another picker.
        assertEquals("BUSY", Reply.send(activity, "photo", "choose", null).outcome);

        byte[] bytes = {1, 2, 3};
        // A PNG result is copied into the cache as admin-photo.png, and the reply's value becomes
        // that file's URI.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked("image/png", bytes)));
        File copy = new File(activity.getCacheDir(), "admin-photo.png");
        assertEquals(Uri.fromFile(copy).toString(), reply.value);
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
        // Delivering the same result again must not answer the reply a second time, so answers
        // stays at one.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked("image/png", bytes)));
        assertEquals(1, reply.answers);
    }

    @Test
    public void photoPickRefusals() {
        // A cancelled pick answers with no value. A GIF, or a JPEG of over ten million bytes,
        // answers IMAGE_ERROR.
        assertEquals(null, pickAndAnswer(Activity.RESULT_CANCELED, null).value);
        assertEquals("IMAGE_ERROR", pickAndAnswer(Activity.RESULT_OK, picked("image/gif", new byte[1])).outcome);
        assertEquals("IMAGE_ERROR", pickAndAnswer(Activity.RESULT_OK, picked("image/jpeg", new byte[10000001])).outcome);

        // From here on, starting an activity that nothing resolves throws, which stands for a
        // device with no picker app.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals("NO_PICKER", Reply.send(activity, "photo", "choose", null).outcome);
        // The failed start leaves no pending pick result behind.
        assertNull(activity.pendingPickResult);
    }

    @Test
    public void legalPagesOpenListedPagesOnly() {
        // Only listed pages open: privacy opens in a view intent, while terms answers
        // notImplemented.
        assertEquals("success", Reply.send(activity, "legal", "open", Map.of("page", "privacy")).outcome);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://portal.example/customer-test/staff/privacy.html", view.getDataString());
        assertEquals("notImplemented", Reply.send(activity, "legal", "open", Map.of("page", "terms")).outcome);

        // With no browser, a listed page (sal) answers NO_BROWSER instead of throwing.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals("NO_BROWSER", Reply.send(activity, "legal", "open", Map.of("page", "sal")).outcome);
    }

    @Test
    public void phoneDialsListedNumbersOnly() {
        // A listed number opens the dial screen with the number as the data URI's scheme-specific
        // part, without placing the call. An unlisted number answers INVALID_PHONE.
        assertEquals("success", Reply.send(activity, "phone", "dial", Map.of("number", "+40700000002")).outcome);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("+40700000002", dial.getData().getSchemeSpecificPart());
        assertEquals("INVALID_PHONE", Reply.send(activity, "phone", "dial", Map.of("number", "+40700000009")).outcome);

        // With no dialer app, even a listed number answers NO_DIALER.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals("NO_DIALER", Reply.send(activity, "phone", "dial", Map.of("number", "+40700000001")).outcome);
    }

    @Test
    public void navigationOpensTheChosenAppThenAnyApp() {
        // The google provider targets its app's package with a directions URL whose coordinate
        // comma is encoded as %2C.
        Map<String, String> google = Map.of("coordinates", "45.0000001,21.0000001", "provider", "google");
        assertEquals("success", Reply.send(activity, "navigation", "navigate", google).outcome);
        Intent targeted = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", targeted.getPackage());
        assertEquals("https://www.google.com/maps/dir/?api=1&destination=45.0000001%2C21.0000001&travelmode=driving", targeted.getDataString());

        // With resolution checked and nothing registered, the waze provider fails both for its own
        // app and for any app, answering NO_NAVIGATION.
        shadowOf(activity.getApplication()).checkActivities(true);
        Map<String, String> waze = Map.of("coordinates", "46.0000003,21.0000003", "provider", "waze");
        assertEquals("NO_NAVIGATION", Reply.send(activity, "navigation", "navigate", waze).outcome);
        // Registering a browser for the untargeted view intent lets the same call succeed through
        // it, with no package set on the started intent.
        Intent anyApp = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.waze.com/ul?ll=46.0000003%2C21.0000003&navigate=yes"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(anyApp, browser);
        assertEquals("success", Reply.send(activity, "navigation", "navigate", waze).outcome);
        assertNull(shadowOf(activity).getNextStartedActivity().getPackage());

        // A provider outside the known ones answers INVALID_DESTINATION before any intent is
        // involved.
        assertEquals("INVALID_DESTINATION", Reply.send(activity, "navigation", "navigate", Map.of("coordinates", "45.0000001,21.0000001", "provider", "here")).outcome);
    }

    /**
     * Starts a pick, then delivers the given result code to that pick's request; a null uri
     * delivers no data intent, as a cancel does.
     */
    private Reply pickAndAnswer(int resultCode, Uri uri) {
        Reply reply = Reply.send(activity, "photo", "choose", null);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, resultCode, uri == null ? null : new Intent().setData(uri));
        return reply;
    }

    /** A content URI of the given type whose stream holds the bytes. */
    private Uri picked(String type, byte[] bytes) {
        Uri uri = Uri.parse("content://photos/" + type.replace('/', '.'));
        ShadowContentResolver.registerProviderInternal("photos", new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public String getType(Uri asked) { return asked.getLastPathSegment().replace('.', '/'); }
            @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            @Override public Uri insert(Uri u, ContentValues v) { return null; }
            @Override public int delete(Uri u, String s, String[] a) { return 0; }
            @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        // The registered stream hands out the given bytes when the activity opens this URI.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        return uri;
    }
}
