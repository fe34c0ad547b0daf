/*
 * Serves method calls arriving from a bridge channel, with the behaviour chosen once at
 * construction by handlerType. Type 0 picks a photo, 1 opens one of four fixed web pages, 2 opens
 * the dialer for one of three fixed numbers, 3 starts navigation to one of three fixed
 * destinations, 4 drives store alarms, 5 posts and reads closing notifications, and any other
 * value handles order and promotion notifications. Apart from a photo pick, whose result is stored
 * on the activity instead, each branch that completes normally answers the BridgeResult with
 * success, error or notImplemented. Launch-intent extras set by notification taps are read back
 * and then removed, so each is reported only once.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import ro.galdavia.galdavia_ro.MainActivity;

public final class NativeBridgeHandler implements BridgeMethodHandler {
    // Selects which channel's calls this handler serves.
    public final int handlerType;

    /**
     * Used to launch intents, check permissions, read shared preferences, reach the notification
     * manager and read or strip extras from its launch intent.
     */
    public final MainActivity activity;

    public NativeBridgeHandler(MainActivity activity, int handlerType) {
        this.handlerType = handlerType;
        this.activity = activity;
    }

    @Override
    public final void onMethodCall(BridgeCall bridgeCall, BridgeResult result) {
        Uri uri;
        // value starts empty on every call and is the fallback when an optional string argument is
        // missing, so an absent day, order id or image URL becomes the empty string rather than
        // null.
        String value = "";
        // Values outside 0 to 5, including negative ones, all fall through to the default branch.
        switch (this.handlerType) {
            case 0:
                if (!bridgeCall.method.equals("choose")) {
                    result.notImplemented();
                } else if (this.activity.pendingPickResult != null) {
                    result.error("BUSY", "Alege mai întâi fotografia curentă.", null);
                } else {
                    // Stored before launching the picker with request code 8421; on this path no
                    // reply is sent from this method.
                    this.activity.pendingPickResult = result;
                    try {
                        // GET_CONTENT with an image MIME type and the OPENABLE category asks for
                        // an image that can be opened as a stream.
                        Intent pickIntent = new Intent("android.intent.action.GET_CONTENT");
                        pickIntent.setType("image/*");
                        pickIntent.addCategory("android.intent.category.OPENABLE");
                        this.activity.startActivityForResult(pickIntent, 8421);
                    } catch (Exception unused) {
                        // Clearing the slot on failure keeps one failed launch from leaving every
                        // later choose stuck on BUSY.
                        this.activity.pendingPickResult = null;
                        result.error("NO_PICKER", "Nu se poate deschide selectorul de fotografii.", null);
                    }
                }
                break;
            case 1:
                // The page argument is looked up in a fixed table of four keys; a missing, unknown
                // or non-string key yields null, and the call is then answered notImplemented, so
                // this branch opens only those four addresses.
                Object page = bridgeCall.argument("page");
                String url = (String) MapFactory.mapOf(new ValuePair("privacy", "https://portal.example/customer-test/staff/privacy.html"), new ValuePair("delete-account", "https://portal.example/customer-test/staff/delete-account.html"), new ValuePair("anpc", "https://eservicii.anpc.ro/Depune-Cerere?serviciufilter-Category=Reclamatii+Consumatori"), new ValuePair("sal", "https://reclamatiisal.anpc.ro/")).get(page);
                if (bridgeCall.method.equals("open") && url != null) {
                    // startActivity throws ActivityNotFoundException when no app handles the VIEW
                    // intent, which is reported as NO_BROWSER.
                    try {
                        uri = Uri.parse(url);
                        this.activity.startActivity(new Intent("android.intent.action.VIEW", uri));
                        result.success(null);
                    } catch (ActivityNotFoundException unused) {
                        result.error("NO_BROWSER", "Nu există o aplicație care să deschidă pagina.", null);
                    }
                } else {
                    result.notImplemented();
                }
                break;
            case 2:
                if (bridgeCall.method.equals("dial")) {
                    String number = (String) bridgeCall.argument("number");
                    // The number must be one of three fixed numbers; a missing or unlisted one
                    // gets INVALID_PHONE.
                    if (number != null && SetFactory.setOf(new String[]{"+40700000001", "+40700000002", "+40700000003"}).contains(number)) {
                        try {
                            // fromParts builds the tel URI without parsing the number, and DIAL
                            // only fills in the dialer without placing the call.
                            uri = Uri.fromParts("tel", number, null);
                            this.activity.startActivity(new Intent("android.intent.action.DIAL", uri));
                            result.success(null);
                        } catch (ActivityNotFoundException unused) {
                            result.error("NO_DIALER", "Nu există o aplicație de telefon pe acest dispozitiv.", null);
                        }
                    } else {
                        result.error("INVALID_PHONE", "Numărul locației nu este valid.", null);
                    }
                } else {
                    result.notImplemented();
                }
                break;
            case 3:
                if (bridgeCall.method.equals("navigate")) {
                    String coordinates = (String) bridgeCall.argument("coordinates");
                    String provider = (String) bridgeCall.argument("provider");
                    // Both arguments must match fixed lists, the coordinates one of three fixed
                    // strings and the provider exactly google or waze; anything else gets
                    // INVALID_DESTINATION.
                    if (coordinates != null && SetFactory.setOf(new String[]{"45.0000001,21.0000001", "45.0000002,21.0000002", "46.0000003,21.0000003"}).contains(coordinates) && SetFactory.setOf(new String[]{"google", "waze"}).contains(provider)) {
                        if (Equality.areEqual(provider, "waze")) {
                            // appendQueryParameter encodes the comma, so for 45.0000001,21.0000001
                            // the query becomes ll=45.0000001%2C21.0000001&navigate=yes.
                            uri = Uri.parse("https://www.waze.com/ul").buildUpon().appendQueryParameter("ll", coordinates).appendQueryParameter("navigate", "yes").build();
                        } else {
                            // Directions link with api=1, the coordinates as destination and
                            // driving as travel mode.
                            uri = Uri.parse("https://www.google.com/maps/dir/").buildUpon().appendQueryParameter("api", "1").appendQueryParameter("destination", coordinates).appendQueryParameter("travelmode", "driving").build();
                        }
                        // Package used to aim the first launch at the matching navigation app.
                        String packageName = Equality.areEqual(provider, "waze") ? "com.waze" : "com.google.android.apps.maps";
                        try {
                            // Prefer the chosen app, fall back to any app that can handle the link.
                            try {
                                this.activity.startActivity(new Intent("android.intent.action.VIEW", uri).setPackage(packageName));
                            } catch (ActivityNotFoundException unused) {
                                this.activity.startActivity(new Intent("android.intent.action.VIEW", uri));
                            }
                            // Success is reported whichever of the two launches worked; only when
                            // the unrestricted retry also finds no app does the outer catch answer
                            // NO_NAVIGATION.
                            result.success(null);
                        } catch (ActivityNotFoundException unused) {
                            result.error("NO_NAVIGATION", "Nu există o aplicație care să deschidă navigarea.", null);
                        }
                    } else {
                        result.error("INVALID_DESTINATION", "Destinația nu este validă.", null);
                    }
                } else {
                    result.notImplemented();
                }
                break;
            case 4:
                try {
                    switch (bridgeCall.method) {
                        case "configure":
                            // The whole arguments map goes to StoreAlarms.applyStore and its
                            // return value is the reply; null arguments make requireNonNull throw,
                            // which the catch below turns into STORE_ALARM_ERROR.
                            result.success(StoreAlarms.applyStore(this.activity, (Map) Objects.requireNonNull(bridgeCall.arguments)));
                            break;
                        case "finishMorning":
                            // A missing day is passed on as the empty string rather than null.
                            String day = (String) bridgeCall.argument("day");
                            if (day != null) {
                                value = day;
                            }
                            StoreAlarms.acknowledgeDay(this.activity, value);
                            result.success(null);
                            break;
                        case "state":
                            result.success(StoreAlarms.getStatus(this.activity));
                            break;
                        case "exactSettings":
                            // The exact-alarm settings screen exists only from API 31 (S); on
                            // older versions nothing opens, but the call still succeeds.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                this.activity.startActivity(new Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM", Uri.parse("package:" + this.activity.getPackageName())));
                            }
                            result.success(null);
                            break;
                        case "openReports":
                            this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://portal.example/launch/")));
                            result.success(null);
                            break;
                        case "finishOrder":
                            // The order id must be exactly 36 characters of lowercase hex digits
                            // and hyphens, the length of a canonical UUID; anything else, a
                            // missing id included, throws and is answered STORE_ALARM_ERROR.
                            String orderId = (String) bridgeCall.argument("orderId");
                            if (orderId != null) {
                                value = orderId;
                            }
                            if (Pattern.compile("[0-9a-f-]{36}").matcher(value).matches()) {
                                // For a valid id the current time is stored under version:<id> and
                                // cleared:<id> is set true; commit writes synchronously before the
                                // pending order:<id> entry is removed.
                                this.activity.getSharedPreferences("store_alarms", Context.MODE_PRIVATE).edit()
                                        .putLong("version:".concat(value), System.currentTimeMillis())
                                        .putBoolean("cleared:".concat(value), true).commit();
                                StoreAlarms.removePending(this.activity, "order:".concat(value));
                                result.success(null);
                                break;
                            } else {
                                throw new IllegalArgumentException("Failed requirement.");
                            }
                        case "openPanel":
                            // The store id comes from the same preferences and defaults to the
                            // empty string, which fails the pattern check and ends in
                            // STORE_ALARM_ERROR, so the panel opens only for a stored id of the
                            // required form.
                            String storeId = this.activity.getSharedPreferences("store_alarms", Context.MODE_PRIVATE).getString("storeId", "");
                            if (storeId != null) {
                                value = storeId;
                            }
                            if (Pattern.compile("[0-9a-f-]{36}").matcher(value).matches()) {
                                this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://portal.example/customer-test/staff?storeId=".concat(value))));
                                result.success(null);
                                break;
                            } else {
                                throw new IllegalArgumentException("Failed requirement.");
                            }
                        case "disable":
                            StoreAlarms.clearAll(this.activity);
                            result.success(null);
                            break;
                        default:
                            result.notImplemented();
                            break;
                    }
                } catch (Exception unused) {
                    result.error("STORE_ALARM_ERROR", "Verifică permisiunile și configurația telefonului.", null);
                }
                break;
            case 5:
                if (bridgeCall.method.equals("pending")) {
                    // The flag is read and then removed from the activity's intent, so the same
                    // flag is not reported twice.
                    result.success(this.activity.getIntent().getBooleanExtra("galdavia_closing", false));
                    this.activity.getIntent().removeExtra("galdavia_closing");
                } else if (bridgeCall.method.equals("show")) {
                    // Without POST_NOTIFICATIONS on API 33 (Tiramisu) and later nothing is posted,
                    // yet the call still answers success.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || this.activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED) {
                        String tag = (String) bridgeCall.argument("tag");
                        if (tag == null) {
                            tag = "galdavia-closing";
                        }
                        // The tag's hash serves as both the notification id and the PendingIntent
                        // request code, so repeating a tag replaces its earlier notification;
                        // calls without a tag all share the default tag's slot.
                        int id = tag.hashCode();
                        Intent intent = new Intent(this.activity, MainActivity.class);
                        // CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity instead
                        // of stacking a new one, and the extra marks the launch as coming from
                        // this notification.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("galdavia_closing", true);
                        // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent
                        // with the same request code, and FLAG_IMMUTABLE keeps the receiving side
                        // from altering it.
                        PendingIntent contentIntent = PendingIntent.getActivity(this.activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        // From API 26 (O) the builder comes from NotificationBuilders.forClosing;
                        // older versions use the plain builder, which has no channel.
                        Notification.Builder builder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? NotificationBuilders.forClosing(this.activity) : new Notification.Builder(this.activity)).setSmallIcon(android.R.drawable.ic_dialog_info);
                        String title = (String) bridgeCall.argument("title");
                        builder.setContentTitle(title == null ? "EXEMPLU · Închidere de zi" : title);
                        String body = (String) bridgeCall.argument("body");
                        builder.setContentText(body == null ? "O închidere nouă este disponibilă." : body);
                        // VISIBILITY_PRIVATE hides the text on a secure lock screen, and
                        // auto-cancel removes the notification once it is tapped.
                        Notification notification = builder.setStyle(new Notification.BigTextStyle().bigText(body != null ? body : value)).setVisibility(Notification.VISIBILITY_PRIVATE).setAutoCancel(true).setContentIntent(contentIntent).build();
                        // Posted with both tag and id, so it is the pair that identifies this
                        // notification.
                        this.activity.getSystemService(NotificationManager.class).notify(tag, id, notification);
                    }
                    result.success(null);
                } else {
                    result.notImplemented();
                }
                break;
            default:
                switch (bridgeCall.method) {
                    case "show":
                        // Same permission rule as the closing notification: on API 33 and later
                        // without the permission the call succeeds without posting anything.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && this.activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                            result.success(null);
                            break;
                        }
                        String orderId = (String) bridgeCall.argument("orderId");
                        if (orderId == null) {
                            orderId = "";
                        }
                        String promotionId = (String) bridgeCall.argument("promotionId");
                        if (promotionId == null) {
                            promotionId = "";
                        }
                        boolean isPromotion = Equality.areEqual(bridgeCall.argument("kind"), "promotion");
                        // Promotions are keyed by "promotion:" plus the promotion id and orders by
                        // the order id alone, so two updates for the same order share one id and
                        // the later one replaces the earlier.
                        String key = isPromotion ? "promotion:".concat(promotionId) : orderId;
                        int id = key.hashCode();
                        Intent intent = new Intent(this.activity, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // Promotions carry their id in the extra and orders only a flag; both are
                        // read back later by pendingPromotion and hasPendingOrder.
                        if (isPromotion) {
                            intent.putExtra("galdavia_promotion", promotionId);
                        } else {
                            intent.putExtra("galdavia_open_orders", true);
                        }
                        PendingIntent contentIntent = PendingIntent.getActivity(this.activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        // On API 26 and later the channel is chosen by kind; the setDefaults call
                        // below only takes effect on older versions, where channels do not govern
                        // sound and vibration.
                        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? NotificationBuilders.forChannel(this.activity, isPromotion ? "galdavia_promotions_v1" : "galdavia_orders_sound_v1") : new Notification.Builder(this.activity);
                        builder.setSmallIcon(android.R.drawable.ic_dialog_info);
                        String title = (String) bridgeCall.argument("title");
                        builder.setContentTitle(title == null ? "Exemplu" : title);
                        String body = (String) bridgeCall.argument("body");
                        Notification notification = builder.setContentText(body == null ? "Statusul comenzii s-a schimbat." : body).setAutoCancel(true).setContentIntent(contentIntent).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE).build();
                        // Posted without a tag, so promotion and order keys share one id space;
                        // the same id and builder are also handed to the image task below.
                        this.activity.getSystemService(NotificationManager.class).notify(id, notification);
                        String imageUrl = (String) bridgeCall.argument("imageUrl");
                        if (imageUrl != null) {
                            value = imageUrl;
                        }
                        // Images are fetched only for promotions and only from the fixed
                        // product-images prefix, on a separate thread, so the reply below is sent
                        // before the download finishes.
                        if (isPromotion && value.startsWith("https://portal.example/customer-test/api/v1/product-images/")) {
                            new Thread(new PromotionImageTask(value, this.activity, id, builder, 0)).start();
                        }
                        result.success(null);
                        break;
                    case "clear":
                        // cancelAll removes every notification this app has posted, closing
                        // notifications included.
                        this.activity.getSystemService(NotificationManager.class).cancelAll();
                        result.success(null);
                        break;
                    case "pendingPromotion":
                        // getStringExtra gives null when no promotion tap is pending; the extra is
                        // then removed so it is reported only once.
                        result.success(this.activity.getIntent().getStringExtra("galdavia_promotion"));
                        this.activity.getIntent().removeExtra("galdavia_promotion");
                        break;
                    case "hasPendingOrder":
                        result.success(this.activity.getIntent().getBooleanExtra("galdavia_open_orders", false));
                        this.activity.getIntent().removeExtra("galdavia_open_orders");
                        break;
                    default:
                        result.notImplemented();
                        break;
                }
                break;
        }
    }
}
