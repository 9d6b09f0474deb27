/*
 * Receives Amazon Device Messaging pushes and turns them into mailbox notifications or
 * notification clears. onMessage reads its extras through getIntentChar, drops a push whose UID
 * differs from the stored "UID", then either clears notifications for the "mailnow_clearall" tag
 * or hands the values to generateNotification. generateNotification builds a notification that
 * opens MainActivity, applies the vibrate, sound and light preferences, updates the unread count,
 * and posts it under the numeric mailid. State is shared through the static MainActivity.prefs and
 * MainActivity.newMailCount, and onRegistered stores the registration ID under "push_token".
 */
package air.kukulive.mailbox;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.amazon.device.messaging.ADMMessageHandlerJobBase;

/**
 * <p>
 * This class handles messages from Amazon Device Messaging.
 * </p>
 */
public class SampleADMMessageHandlerJobBase extends ADMMessageHandlerJobBase {
    /**
     * Holds the registration ID last received by onRegistered, which copies it into the
     * "push_token" preference.
     */
    String pushToken = "";

    // メールボックス通知
    @SuppressLint("NewApi")
    private void generateNotification(Context context, String message, String count, String mailid) {
        trace("ADM generateNotification()");

        // Tapping the notification opens MainActivity with the extras "Push" and "mailid".
        // SINGLE_TOP reuses the activity if it is already on top, and NEW_TASK is required because
        // the start comes from a non-activity context.
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.putExtra("Push", "Push");
        notificationIntent.putExtra("mailid", mailid);

        // The request code follows mailid, so each notification keeps its own PendingIntent with
        // its own mailid.
        PendingIntent intent = PendingIntent.getActivity(context, mailid.hashCode(), notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // "NewMail" is the notification channel ID passed to the builder.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "NewMail");

        builder.setTicker("" + context.getResources().getString(R.string.gcm_getmail));
        builder.setContentTitle("" + context.getResources().getString(R.string.app_name)); // AppNameをタイトルに
        builder.setContentText(message); // メッセージ
        builder.setContentInfo("info");
        // The timestamp is the time the push arrived, not a time sent in the message.
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(intent);

        // android5対応 カラーアイコン
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, the small icon is ic_push and a large launcher icon is added;
            // older versions use the launcher icon as the small icon.
            builder.setSmallIcon(R.drawable.ic_push);

            builder.setCategory(Notification.CATEGORY_EMAIL);

            // If setting the color or decoding the large icon throws, the error is only traced and
            // the notification is still built without them.
            try {
                builder.setColor(0xFFFFD01F);

                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.ic_launcher)); // LargeIcon
            } catch (Exception e) {
                trace("ADM generateNotification():android5 Error!");
            }
        } else {
            builder.setSmallIcon(R.drawable.ic_launcher); // ページアイコン
        }

        builder.setAutoCancel(true);
        Notification notification = builder.build();

        NotificationManager nManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // This assigns rather than ORs, so flags already on the built notification are replaced by
        // auto-cancel before the light flag may be added below.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        // *****************
        // 設定
        // *****************
        MainActivity.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // 設定1：バイブ
        Boolean pushconfig_vive = MainActivity.prefs.getBoolean("pushconfig_vive", true);
        // 設定2：サウンド
        Boolean pushconfig_sound = MainActivity.prefs.getBoolean("pushconfig_sound", true);
        // 設定3：ライト
        Boolean pushconfig_light = MainActivity.prefs.getBoolean("pushconfig_light", true);
        // *****************
        // 設定4：サウンドファイル
        // *****************
        String pushconfig_sound_file = MainActivity.prefs.getString("pushconfig_sound_file",
                "default");

        // *****************
        trace("ADM Config: vive=" + pushconfig_vive + ", sound=" + pushconfig_sound
                + ", sound=" + pushconfig_light);
        // バッジ
        try {
            // count is never null here because getIntentChar returns "" for missing keys. Empty
            // gives a count of 1; a non-numeric value leaves newMailCount unchanged.
            boolean empty = count.isEmpty();
            // The outer catch only traces an error; a parse failure is swallowed by the inner
            // catch. Example: "5" sets newMailCount to 5, "" sets it to 1, "x" leaves it
            // unchanged.
            try {
                if (!empty) {
                    MainActivity.newMailCount = Integer
                            .parseInt(count);
                } else {
                    MainActivity.newMailCount = 1;
                }
            } catch (Exception e1) {
            }
        } catch (Exception e) {
            trace("ADM ShortcutBadger: Error: " + e);
        }
        // 設定1：バイブ
        if (pushconfig_vive) {
            // The vibrate, sound and light preferences each default to true when they have never
            // been set.
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        // 設定2：サウンド
        if (pushconfig_sound) {
            if (pushconfig_sound_file.equals("kukusama1")) {
                notification.sound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                        + context.getPackageName() + "/" + R.raw.kukusama1);
            } else if (pushconfig_sound_file.equals("cat1")) {
                notification.sound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                        + context.getPackageName() + "/" + R.raw.cat1);
            } else if (pushconfig_sound_file.equals("cat2")) {
                notification.sound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                        + context.getPackageName() + "/" + R.raw.cat2);
            } else if (pushconfig_sound_file.equals("cat3")) {
                notification.sound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                        + context.getPackageName() + "/" + R.raw.cat3);
            } else if (pushconfig_sound_file.equals("se1")) {
                notification.sound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                        + context.getPackageName() + "/" + R.raw.se1);
            } else {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
        }
        // 設定3：ライト
        if (pushconfig_light) {
            // The LED blinks yellow at 200 ms on and 200 ms off, but only because FLAG_SHOW_LIGHTS
            // is also set.
            notification.ledARGB = Color.YELLOW;
            notification.ledOnMS = 200;
            notification.ledOffMS = 200;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        }

        // The notification ID is the numeric mailid, so a later push with the same mailid replaces
        // this one. An empty or non-numeric mailid throws NumberFormatException here, and the
        // exception goes up to onMessage's catch, so nothing is posted.
        nManager.notify(Integer.parseInt(mailid), notification);
    }

    /**
     * インテントから指定されたキーの値を取得します。
     *
     * @param intent  intent
     * @param key     メッセージ内のキーの名前
     * @return キーの値。取得できない場合は空文字列。
     */
    private CharSequence getIntentChar(final Intent intent, final String key) {
        CharSequence value = null;
        try {
            // Both a missing key and an exception while reading the extra fall through to the ""
            // return, so callers can call toString() without a null check.
            value = intent.getCharSequenceExtra(key);
            if (value != null) {
                trace("ADM getIntentChar(): " + key + " = " + value);
                return value;
            }
        } catch (Exception e) {
            trace("ADM getIntentChar(): Error: " + e);
        }
        trace("ADM getIntentChar(): " + key + " = null");
        return "";
    }

    /**
     * トレースをリアルタイムで行います。
     *
     * @param message ログに書き出すメッセージ
     */
    public static void trace(final String message) {
        // Only when MainActivity.debugMode is true is anything written, to the Android log with
        // the tag "MailNow".
        if (!MainActivity.debugMode) {
            return;
        }
        Log.d("MailNow", "trace(): " + message);
    }

    /**
     * This will be called when a message is sent to your application by ADM.
     *
     * @param context The Context for this MessageHandler.
     * @param intent  The full intent sent for this message.
     */
    @Override
    protected void onMessage(final Context context, final Intent intent) {
        trace("SampleADMMessageHandlerJobBase:onMessage");
        try {
            trace("ADM onMessage(): getData(): " + intent.getData());
        } catch (Exception e) {
            trace("ADM onMessage(): getData(): Error: " + e);
        }
        // Each value is "" when the push lacks that key.
        final CharSequence msg = getIntentChar(intent, "msg");
        final CharSequence tag = getIntentChar(intent, "tag");
        final CharSequence mailid = getIntentChar(intent, "mailid");
        final CharSequence count = getIntentChar(intent, "count");
        final CharSequence uid = getIntentChar(intent, "UID");

        try {
            // This also refreshes the static MainActivity.prefs that generateNotification reads.
            SharedPreferences prefs = MainActivity.prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String myuid = prefs.getString("UID", "");

            // A push is dropped only when both UIDs are non-empty and differ. For example, a push
            // UID of "a1" with a stored UID of "b2" returns here, while an empty value on either
            // side lets the push through.
            if (!uid.toString().isEmpty()) {
                if (!myuid.toString().isEmpty()) {
                    if (!uid.toString().equals(myuid)) {
                        trace("ADM onMessage(): checkUID: NG (ADM: " + uid.toString()
                                + ", UID: " + myuid + ")");
                        return;
                    }
                    trace("ADM onMessage(): checkUID: OK");
                }
            }
        } catch (Exception e) {
            // After an error in the UID check, processing continues as if the check had passed.
            trace("ADM onMessage(): UID: Error: " + e);
        }

        // tagを確認
        try {
            // The tag is compared with the literal "mailnow_clearall"; any other tag, including an
            // empty one, produces a notification.
            if (tag.equals("mailnow_clearall")) {
                NotificationManager nManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // An empty mailid clears every notification of the app. Otherwise IDs 0 and 1 are
                // cancelled along with the mailid's own ID. A non-numeric mailid throws at the
                // parse, which skips the count update below.
                if ((mailid == null) || (mailid.toString().isEmpty())) {
                    nManager.cancelAll();
                } else {
                    // 単なる通知消去ではない場合
                    nManager.cancel(0);
                    nManager.cancel(1);
                    nManager.cancel(Integer.parseInt(mailid.toString()));
                }
                // A parsable count sets the unread count, an unparsable one leaves it as it was,
                // and a missing count resets it to 0.
                if ((count != null) && (!count.toString().isEmpty())) {
                    try {
                        MainActivity.newMailCount = Integer
                                .parseInt(count.toString());
                    } catch (Exception e2) {
                    }
                } else {
                    // 未読数を0にする
                    try {
                        MainActivity.newMailCount = 0;
                    } catch (Exception e) {
                    }
                }
            } else {
                // 通知
                generateNotification(context, msg.toString(), count.toString(), mailid.toString());
            }
        } catch (Exception e) {
            // This catches exceptions from the clear branch and from generateNotification alike,
            // so a failed push is only traced.
            trace("ADM onMessage() Error: 2: " + e);
        }

    }

    /**
     * This will be called when your application is first registered with Amazon Device
     * Messaging.
     *
     * @param context   The Context for this MessageHandler.
     * @param newRegId  Your newly registered identifier for use in sending messages to this device.
     */
    @Override
    protected void onRegistered(final Context context, final String newRegId) {
        trace("SampleADMMessageHandlerJobBase:onRegistered: " + newRegId);

        pushToken = newRegId;

        // This also refreshes the static MainActivity.prefs.
        SharedPreferences prefs = MainActivity.prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("push_token", pushToken);
        // commit writes the token to disk synchronously before onRegistered returns.
        editor.commit();
    }

    /**
     * This will be called when your application receives an error from Amazon Device Messaging.
     *
     * @param context The Context for this MessageHandler.
     * @param error The error reported by ADM.
     */
    @Override
    protected void onRegistrationError(final Context context, final String error) {
        // The error is only traced; no retry or state change happens here.
        trace("SampleADMMessageHandlerJobBase:onRegistrationError " + error);
    }

    /**
     * This will be called when your application is unregistered from Amazon Device Messaging.
     *
     * @param context The Context for this MessageHandler.
     * @param oldRegId The now unregistered identifier which is no longer valid.
     */
    @Override
    protected void onUnregistered(final Context context, final String oldRegId) {
        // The stored "push_token" is left as it is on unregistration.
        trace("SampleADMMessageHandlerJobBase:onUnregistered");
    }
}
