/*
 * Receives ADM push events: registration stores the token under push_token, and each message
 * either posts a new-mail notification or clears notifications. onMessage reads its extras through
 * getIntentText, which turns a missing extra into an empty string. It drops the message when its
 * UID differs from the stored one, then branches on the tag extra. generateNotification builds the
 * alert, updates the shared MainActivity.newMailCount and applies vibration, sound and LED from
 * the user's push settings. Each entry point that needs preferences reassigns MainActivity.prefs
 * from the default shared preferences first.
 */
package air.kukulive.mailbox;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.amazon.device.messaging.ADMMessageHandlerBase;

import java.util.Locale;

public class SampleADMMessageHandler extends ADMMessageHandlerBase {

    /**
     * Set in onRegistered and written to preferences as push_token.
     */
    String pushToken = "";

    public SampleADMMessageHandler() {
        super(SampleADMMessageHandler.class.getName());
    }

    //debug
    public static void trace(String s) {
        // Debug logging gate: logs only when MainActivity.debugMode is true.
        if (!MainActivity.debugMode) return;
        String TAG = "MailNow";
        Log.d(TAG, "trace(): " + s);
    }

    /**
     * This method would be called when a new ADM message is received
     *
     * @param intent The intent object containing the message details
     */
    @Override
    protected void onMessage(final Intent intent) {
        trace("ADM onMessage!");
        // All five extras come back non-null and are empty when absent, so the toString and equals
        // calls below never see null from here.
        final CharSequence msg = getIntentText(intent, "msg");
        final CharSequence key = getIntentText(intent, "tag");
        final CharSequence mailId = getIntentText(intent, "mailid");
        final CharSequence m_count = getIntentText(intent, "count");
        final CharSequence uid = getIntentText(intent, "UID");

        // check UID
        try {
            MainActivity.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String UID = MainActivity.prefs.getString("UID", "");
            // The check applies only when both the message UID and the stored UID are non-empty.
            // For example, stored A1 with message B2 is dropped, while a message with no UID
            // passes.
            if (!uid.toString().isEmpty() && !UID.toString().isEmpty()) {
                if (!uid.toString().equals(UID)) {
                    trace("ADM onMessage(): checkUID: NG (ADM: " + uid.toString() + ", UID: " + UID + ")");
                    return;
                }
                trace("ADM onMessage(): checkUID: OK");
            }
        } catch (Exception e) {
            trace("ADM onMessage(): UID: Error: " + e);
        }

        // run noti building
        try {
            // The tag mailnow_clearall means clear; any other tag, including none, posts a
            // notification.
            if (!key.equals("mailnow_clearall")) {
                generateNotification(msg.toString(), m_count.toString(), mailId.toString());
            } else {
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // With a mailid, IDs 0 and 1 are cancelled along with the ID parsed from mailid. A
                // non-numeric mailid throws at the parse, which skips the count update and is only
                // traced. Without a mailid, all of this app's notifications are cancelled.
                if (mailId != null && !mailId.toString().isEmpty()) {
                    notificationManager.cancel(0);
                    notificationManager.cancel(1);
                    notificationManager.cancel(Integer.parseInt(mailId.toString()));
                } else {
                    notificationManager.cancelAll();
                }
                // A count extra replaces newMailCount, and the old value is kept if the count does
                // not parse; with no count, the value resets to 0.
                if (m_count != null && !m_count.toString().isEmpty()) {
                    try {
                        MainActivity.newMailCount = Integer.parseInt(m_count.toString());
                    } catch (Exception e) {
                    }
                } else {
                    MainActivity.newMailCount = 0;
                }
            }
        } catch (Exception e) {
            trace("ADM onMessage() Error: 2: " + e);
        }
    }

    /**
     * This method would be called when the app is registered with ADM, and it is
     * passed a registration ID which can be used to send ADM messages to this specific
     * application instance.
     */
    @Override
    protected void onRegistered(String newRegistrationId) {
        trace("ADMMessageHandler:onRegistered(): " + newRegistrationId);
        trace("lang: " + Locale.getDefault());
        pushToken = newRegistrationId;
        // The registration ID is persisted through a synchronous commit as soon as it arrives.
        MainActivity.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = MainActivity.prefs.edit();
        editor.putString("push_token", pushToken); // set userconfig
        editor.commit(); //保存処理
    }

    /**
     * The event handler executed when the app unregisters from ADM.
     */
    @Override
    protected void onUnregistered(String registrationId) {
        trace("ADMMessageHandler:onRegistered(): " + registrationId);
    }

    /**
     * The event handler executed when a registration error occurs.
     */
    @Override
    protected void onRegistrationError(String errorId) {
        trace("ADMMessageHandler:onRegistrationError " + errorId);
    }

    @SuppressLint("NewApi")
    private void generateNotification(String m_title, String m_count, String m_id) {
        trace("ADM generateNotification()");

        Context context = getApplicationContext();
        String appName = context.getString(R.string.app_name);

        String title = appName;

        // Tapping opens MainActivity with a Push marker and the mail id; SINGLE_TOP lets an
        // existing top instance receive the intent.
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        notificationIntent.putExtra("Push", "Push");
        notificationIntent.putExtra("mailid", m_id);
        // Request code 0 with UPDATE_CURRENT means each new notification overwrites the extras of
        // the earlier pending intent, so the latest mailid wins.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setTicker("" + getResources().getString(R.string.gcm_getmail));
        builder.setContentTitle("" + title);
        builder.setContentText(m_title);
        builder.setContentInfo("info");
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(pendingIntent);

        // update notification-view for Android5.0+
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.ic_push);
            builder.setCategory("email");
            try {
                builder.setColor(0xffffd01f);
                Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
                builder.setLargeIcon(image);
            } catch (Exception e) {
                trace("ADM generateNotification():android5 Error!");
            }
        } else {
            // for old-version
            builder.setSmallIcon(R.drawable.ic_launcher);
        }

        // update new-mail count
        try {
            // An empty count means one new mail; an unparsable count leaves newMailCount
            // unchanged.
            if (!m_count.isEmpty()) {
                try {
                    MainActivity.newMailCount = Integer.parseInt(m_count);
                } catch (Exception e) {
                }
            } else {
                MainActivity.newMailCount = 1;
            }
        } catch (Exception e) {
            trace("ADM ShortcutBadger: Error: " + e);
        }

        builder.setAutoCancel(true);
        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Plain assignment replaces any flags set by build, leaving only auto-cancel before the
        // LED flag is OR-ed in below.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        // full config
        Boolean vive = true;
        Boolean sound = true;
        Boolean light = true;
        String soundstr = "default";
        // When a key is absent, vibration, sound and light all default to on, and the sound file
        // defaults to "default".
        MainActivity.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        vive = MainActivity.prefs.getBoolean("pushconfig_vive", true);
        sound = MainActivity.prefs.getBoolean("pushconfig_sound", true);
        light = MainActivity.prefs.getBoolean("pushconfig_light", true);
        soundstr = MainActivity.prefs.getString("pushconfig_sound_file", "default");
        trace("ADM Config: vive=" + vive + ", sound=" + sound + ", sound=" + light);
        // vive
        if (vive) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        // sound
        if (sound) {
            // custom
            if (soundstr.equals("kukusama1")) {
                notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.kukusama1);
            } else if (soundstr.equals("cat1")) {
                notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.cat1);
            } else if (soundstr.equals("cat2")) {
                notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.cat2);
            } else if (soundstr.equals("cat3")) {
                notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.cat3);
            } else if (soundstr.equals("se1")) {
                notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.se1);
            } else {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
        }
        // led
        if (light) {
            // When enabled, the LED blinks 200 ms on and 200 ms off.
            notification.ledARGB = Color.YELLOW;
            notification.ledOnMS = 200;
            notification.ledOffMS = 200;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        }
        // notice
        notificationManager.notify(1, notification);
    }

    /**
     * Returns the extra as a CharSequence, or an empty string when the extra is missing or reading
     * it fails, so callers never get null.
     */
    private CharSequence getIntentText(Intent intent, String key) {
        try {
            CharSequence charstr = intent.getCharSequenceExtra(key);
            if (!(charstr == null)) {
                trace("ADM getIntentChar(): " + key + " = " + charstr);
                return charstr;
            }
        } catch (Exception e) {
            trace("ADM getIntentChar(): Error: " + e);
        }
        trace("ADM getIntentChar(): " + key + " = null");
        return "";
    }

}
