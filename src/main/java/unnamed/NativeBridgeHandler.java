package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import ro.galdavia.galdavia_ro.MainActivity;

/**
 * One instance serves one channel; handlerType 0 to 5 picks its calls, and any other value falls
 * through to the order and promotion notification calls.
 */
public final class NativeBridgeHandler implements BridgeMethodHandler {
    // Selects which channel's calls this handler serves.
    public final int handlerType;

    public final MainActivity activity;

    public NativeBridgeHandler(MainActivity mainActivity, int i) {
        this.handlerType = i;
        this.activity = mainActivity;
    }

    @Override
    public final void onMethodCall(BridgeCall bridgeCall, BridgeResult result) {
        Uri uri;
        // Shared fallback for null arguments below: a missing day, orderId, storeId or imageUrl
        // becomes this empty string.
        String str = "";
        switch (this.handlerType) {
            case 0:
                if (!((String) bridgeCall.method).equals("choose")) {
                    result.notImplemented();
                } else if (this.activity.pendingPickResult != null) {
                    result.error("BUSY", "Alege mai întâi fotografia curentă.", null);
                } else {
                    // Parked before the picker starts, so the activity holds the result by the
                    // time the picker can return.
                    this.activity.pendingPickResult = result;
                    try {
                        Intent pickIntent = new Intent("android.intent.action.GET_CONTENT");
                        pickIntent.setType("image/*");
                        pickIntent.addCategory("android.intent.category.OPENABLE");
                        this.activity.startActivityForResult(pickIntent, 8421);
                    } catch (Exception unused) {
                        // Cleared on failure, otherwise every later choose would be refused as
                        // BUSY.
                        this.activity.pendingPickResult = null;
                        result.error("NO_PICKER", "Nu se poate deschide selectorul de fotografii.", null);
                    }
                }
                break;
            case 1:
                Object page = bridgeCall.argument("page");
                // Only these fixed keys resolve to a URL; an unknown or null page yields null and
                // ends in notImplemented.
                String str2 = (String) MapFactory.mapOf(new ValuePair("privacy", "https://portal.example/customer-test/staff/privacy.html"), new ValuePair("delete-account", "https://portal.example/customer-test/staff/delete-account.html"), new ValuePair("anpc", "https://eservicii.anpc.ro/Depune-Cerere?serviciufilter-Category=Reclamatii+Consumatori"), new ValuePair("sal", "https://reclamatiisal.anpc.ro/")).get(page);
                if (((String) bridgeCall.method).equals("open") && str2 != null) {
                    try {
                        uri = Uri.parse(str2);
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
                if (((String) bridgeCall.method).equals("dial")) {
                    String str3 = (String) bridgeCall.argument("number");
                    // The number must be one of the listed ones; null or anything else gets
                    // INVALID_PHONE. DIAL only opens the dialer prefilled and does not place the
                    // call.
                    if (str3 != null && SetFactory.setOf(new String[]{"+40700000001", "+40700000002", "+40700000003"}).contains(str3)) {
                        try {
                            uri = Uri.fromParts("tel", str3, null);
                            this.activity.startActivity(new Intent("android.intent.action.DIAL", uri));
                            result.success(null);
                        } catch (ActivityNotFoundException unused2) {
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
                if (((String) bridgeCall.method).equals("navigate")) {
                    String str4 = (String) bridgeCall.argument("coordinates");
                    String str5 = (String) bridgeCall.argument("provider");
                    // Both the coordinate string and the provider must be on their lists, so only
                    // known destinations reach the URLs below.
                    if (str4 != null && SetFactory.setOf(new String[]{"45.0000001,21.0000001", "45.0000002,21.0000002", "46.0000003,21.0000003"}).contains(str4) && SetFactory.setOf(new String[]{"google", "waze"}).contains(str5)) {
                        if (Equality.areEqual(str5, "waze")) {
                            uri = Uri.parse("https://www.waze.com/ul").buildUpon().appendQueryParameter("ll", str4).appendQueryParameter("navigate", "yes").build();
                        } else {
                            uri = Uri.parse("https://www.google.com/maps/dir/").buildUpon().appendQueryParameter("api", "1").appendQueryParameter("destination", str4).appendQueryParameter("travelmode", "driving").build();
                        }
                        String str6 = Equality.areEqual(str5, "waze") ? "com.waze" : "com.google.android.apps.maps";
                        try {
                            // Prefer the chosen app, fall back to any app that can handle the link.
                            try {
                                // setPackage limits the intent to the chosen app; if it is not
                                // installed this throws and the untargeted intent is tried.
                                this.activity.startActivity(new Intent("android.intent.action.VIEW", uri).setPackage(str6));
                            } catch (ActivityNotFoundException unused3) {
                                this.activity.startActivity(new Intent("android.intent.action.VIEW", uri));
                            }
                            result.success(null);
                        } catch (ActivityNotFoundException unused4) {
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
                // Every failure in this channel, including the pattern checks and a null arguments
                // map, is reported as STORE_ALARM_ERROR.
                try {
                    String str7 = (String) bridgeCall.method;
                    switch (str7) {
                        case "configure":
                            Object obj = bridgeCall.arguments;
                            Objects.requireNonNull(obj);
                            result.success(StoreAlarms.applyStore(this.activity, (Map) obj));
                            break;
                        case "finishMorning":
                            MainActivity mainActivity = this.activity;
                            String str8 = (String) bridgeCall.argument("day");
                            if (str8 != null) {
                                str = str8;
                            }
                            StoreAlarms.acknowledgeDay(mainActivity, str);
                            result.success(null);
                            break;
                        case "state":
                            result.success(StoreAlarms.getStatus(this.activity));
                            break;
                        case "exactSettings":
                            // This settings screen exists only from API 31; older devices get
                            // success with nothing opened.
                            if (Build.VERSION.SDK_INT >= 31) {
                                Uri uriParse = Uri.parse("package:" + this.activity.getPackageName());
                                this.activity.startActivity(new Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM", uriParse));
                            }
                            result.success(null);
                            break;
                        case "openReports":
                            Uri uriParse2 = Uri.parse("https://portal.example/launch/");
                            this.activity.startActivity(new Intent("android.intent.action.VIEW", uriParse2));
                            result.success(null);
                            break;
                        case "finishOrder":
                            String str9 = (String) bridgeCall.argument("orderId");
                            if (str9 != null) {
                                str = str9;
                            }
                            // Accepts exactly 36 characters of lowercase hex and hyphens; hyphen
                            // positions are not checked, and an empty id fails and is reported as
                            // STORE_ALARM_ERROR.
                            Pattern patternCompile = Pattern.compile("[0-9a-f-]{36}");
                            if (patternCompile.matcher(str).matches()) {
                                // commit writes synchronously, so the version stamp and cleared
                                // flag are stored before the alarm is cancelled and success is
                                // returned.
                                this.activity.getSharedPreferences("store_alarms", 0).edit()
                                        .putLong("version:".concat(str), System.currentTimeMillis())
                                        .putBoolean("cleared:".concat(str), true).commit();
                                // The alarm key is the order id with an order: prefix, e.g.
                                // order:<36-char id>.
                                StoreAlarms.removePending(this.activity, "order:".concat(str));
                                result.success(null);
                                break;
                            } else {
                                throw new IllegalArgumentException("Failed requirement.");
                            }
                        case "openPanel":
                            // A missing storeId reads as empty and fails the pattern check below.
                            String string = this.activity.getSharedPreferences("store_alarms", 0).getString("storeId", "");
                            if (string != null) {
                                str = string;
                            }
                            Pattern patternCompile2 = Pattern.compile("[0-9a-f-]{36}");
                            // Only an id of the allowed shape is appended to the panel URL.
                            if (patternCompile2.matcher(str).matches()) {
                                Uri uri2 = Uri.parse("https://portal.example/customer-test/staff?storeId=".concat(str));
                                this.activity.startActivity(new Intent("android.intent.action.VIEW", uri2));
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
                } catch (Exception unused5) {
                    result.error("STORE_ALARM_ERROR", "Verifică permisiunile și configurația telefonului.", null);
                }
                break;
            case 5:
                String str10 = (String) bridgeCall.method;
                if (str10.equals("pending")) {
                    // The extra is removed right after reading, so pending reports true only once
                    // per launch intent.
                    result.success(Boolean.valueOf(this.activity.getIntent().getBooleanExtra("galdavia_closing", false)));
                    this.activity.getIntent().removeExtra("galdavia_closing");
                } else if (str10.equals("show")) {
                    int sdkInt = Build.VERSION.SDK_INT;
                    // From API 33 notifications need the runtime permission; without it the call
                    // still succeeds but nothing is shown.
                    if (sdkInt < 33 || this.activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") == 0) {
                        String str11 = (String) bridgeCall.argument("tag");
                        if (str11 == null) {
                            str11 = "galdavia-closing";
                        }
                        // The tag hash serves as both request code and notification id, so showing
                        // the same tag again replaces the earlier notification.
                        int iHashCode = str11.hashCode();
                        Intent intent = new Intent(this.activity, (Class<?>) MainActivity.class);
                        intent.setFlags(603979776);
                        intent.putExtra("galdavia_closing", true);
                        PendingIntent activity = PendingIntent.getActivity(this.activity, iHashCode, intent, 201326592);
                        // From API 26 a notification needs a channel, so the builder comes from
                        // the helper there.
                        Notification.Builder builder = (sdkInt >= 26 ? NotificationBuilders.forClosing(this.activity) : new Notification.Builder(this.activity)).setSmallIcon(android.R.drawable.ic_dialog_info);
                        String title = (String) bridgeCall.argument("title");
                        Notification.Builder builder1 = builder.setContentTitle(title == null ? "EXEMPLU · Închidere de zi" : title);
                        String body = (String) bridgeCall.argument("body");
                        Notification.Builder builder2 = builder1.setContentText(body == null ? "O închidere nouă este disponibilă." : body);
                        String bigText = (String) bridgeCall.argument("body");
                        Notification notificationBuild = builder2.setStyle(new Notification.BigTextStyle().bigText(bigText != null ? bigText : str)).setVisibility(0).setAutoCancel(true).setContentIntent(activity).build();
                        this.activity.getSystemService(NotificationManager.class).notify(str11, iHashCode, notificationBuild);
                    }
                    result.success(null);
                } else {
                    result.notImplemented();
                }
                break;
            default:
                String str12 = (String) bridgeCall.method;
                switch (str12) {
                    case "show":
                        int sdkVersion = Build.VERSION.SDK_INT;
                        if (sdkVersion >= 33 && this.activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != 0) {
                            result.success(null);
                            break;
                        }
                        String str13 = (String) bridgeCall.argument("orderId");
                        if (str13 == null) {
                            str13 = "";
                        }
                        String str14 = (String) bridgeCall.argument("promotionId");
                        if (str14 == null) {
                            str14 = "";
                        }
                        boolean zEqual = Equality.areEqual(bridgeCall.argument("kind"), "promotion");
                        // Promotions are keyed by promotion id, other notifications by order id,
                        // so a later update for the same order replaces the earlier one; orders
                        // without an id all share one slot.
                        String strConcat = zEqual ? "promotion:".concat(str14) : str13;
                        int iHashCode3 = strConcat.hashCode();
                        Intent intent2 = new Intent(this.activity, (Class<?>) MainActivity.class);
                        intent2.setFlags(603979776);
                        if (zEqual) {
                            // These extras come back through pendingPromotion and hasPendingOrder
                            // when the notification is tapped.
                            intent2.putExtra("galdavia_promotion", str14);
                        } else {
                            intent2.putExtra("galdavia_open_orders", true);
                        }
                        PendingIntent activity2 = PendingIntent.getActivity(this.activity, iHashCode3, intent2, 201326592);
                        Notification.Builder builderCreate = sdkVersion >= 26 ? NotificationBuilders.forChannel(this.activity, zEqual ? "galdavia_promotions_v1" : "galdavia_orders_sound_v1") : new Notification.Builder(this.activity);
                        Notification.Builder builderWithIcon = builderCreate.setSmallIcon(android.R.drawable.ic_dialog_info);
                        String title2 = (String) bridgeCall.argument("title");
                        Notification.Builder builderWithTitle = builderWithIcon.setContentTitle(title2 == null ? "Exemplu" : title2);
                        String body2 = (String) bridgeCall.argument("body");
                        Notification notificationBuild2 = builderWithTitle.setContentText(body2 == null ? "Statusul comenzii s-a schimbat." : body2).setAutoCancel(true).setContentIntent(activity2).setDefaults(3).build();
                        // Posted without a tag, unlike the closing notification, which uses one.
                        this.activity.getSystemService(NotificationManager.class).notify(iHashCode3, notificationBuild2);
                        String str15 = (String) bridgeCall.argument("imageUrl");
                        if (str15 != null) {
                            str = str15;
                        }
                        // Only promotions with an image under this URL prefix start the task,
                        // which gets the same id and builder as the notification just posted.
                        if (zEqual && str.startsWith("https://portal.example/customer-test/api/v1/product-images/")) {
                            new Thread(new PromotionImageTask(str, this.activity, iHashCode3, builderCreate, 0)).start();
                        }
                        result.success(null);
                        break;
                    case "clear":
                        // Removes every notification this app has posted, including closing ones.
                        this.activity.getSystemService(NotificationManager.class).cancelAll();
                        result.success(null);
                        break;
                    case "pendingPromotion":
                        // Read-once: the extra is removed so a second call returns null.
                        result.success(this.activity.getIntent().getStringExtra("galdavia_promotion"));
                        this.activity.getIntent().removeExtra("galdavia_promotion");
                        break;
                    case "hasPendingOrder":
                        result.success(Boolean.valueOf(this.activity.getIntent().getBooleanExtra("galdavia_open_orders", false)));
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
