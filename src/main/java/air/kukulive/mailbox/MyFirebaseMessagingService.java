/*
 * Handles push messages and token refreshes. onMessageReceived reads the msg, tag, mailid, count
 * and UID fields from the data payload, where a missing field becomes "". It drops the message
 * when both the payload UID and the stored "UID" preference are non-empty and differ. Otherwise it
 * posts a mail notification through showNotification or, for the tag "mailnow_clearall", cancels
 * notifications and sets the unread count. The static pref is reloaded in each callback, and
 * showNotification reads it, so it depends on onMessageReceived having loaded pref first. Both
 * message paths write the unread count to BadgeUpdater and MainActivity.newMailCount.
 */
package air.kukulive.mailbox;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import badge.BadgeUpdater;

// Firebaseプッシュ受信サービス
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    static SharedPreferences pref;

    String message = "";
    String title = "";
    Integer count = 0;

    // 文字列抜出
    private CharSequence getIntentChar(RemoteMessage remoteMessage, String n) {
        try {
            CharSequence ix = remoteMessage.getData().get(n);
            if (ix != null) {
                logDebug("GCM getIntentChar(): " + n + " = " + ix);
                return ix;
            }
        } catch (Exception e) {
            logDebug("GCM getIntentChar() Error: " + e);
        }

        logDebug("GCM getIntentChar(): " + n + " = null");

        return "";
    }

    // ログ表示
    private void logDebug(String message) {

        if (!MainActivity.debugMode)
            return;

        // ログ表示
        Log.d("MailNow", message);
    }

    // 受信処理
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // 設定取得
        pref = PreferenceManager.getDefaultSharedPreferences(this);

        // 内容確認用ログ
        try {
            logDebug("GCM onMessageReceived(): getData(): " + remoteMessage.getData());
        } catch (Exception e) {
            logDebug("GCM onMessageReceived(): getData(): Error: " + e);
        }

        // データ取得
        CharSequence _msg = getIntentChar(remoteMessage, "msg");
        CharSequence _tag = getIntentChar(remoteMessage, "tag");
        CharSequence _mailid = getIntentChar(remoteMessage, "mailid");
        CharSequence _count = getIntentChar(remoteMessage, "count");

        CharSequence _uid = getIntentChar(remoteMessage, "UID");

        // UIDが一致しない通知は受け取らない
        try {

            // UID取得
            pref = PreferenceManager.getDefaultSharedPreferences(this);
            String my_uid = pref.getString("UID", "");

            // The check runs only when both UIDs are non-empty. If either side is empty, the
            // message is accepted.
            if (!_uid.toString().isEmpty() && !my_uid.toString().isEmpty()) {
                if (!_uid.toString().equals(my_uid)) {
                    logDebug("GCM onMessage(): checkUID: NG (GCM: " + _uid.toString() + ", UID: " + my_uid + ")");
                    return;
                }
                logDebug("GCM onMessage(): checkUID: OK");
            }
        } catch (Exception e) {
            // エラー時は素通りで…
            logDebug("GCM onMessage(): UID: Error: " + e);
        }

        try {
            if (!_tag.equals("mailnow_clearall")) {
                // 通知セット
                showNotification(_msg.toString(), _tag.toString(), _count.toString(), _mailid.toString());

            } else {
                // notificationの一斉削除
                NotificationManager notiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                // With mailid "42", notifications 0, 1 and 42 are cancelled. A non-numeric mailid
                // throws after 0 and 1 are cancelled; the outer catch then logs it, and the count
                // below is not updated.
                if(_mailid != null && !_mailid.toString().isEmpty()){
                    // IDが取得された場合・0と1とmailidの通知をキャンセル
                    notiManager.cancel(0);
                    notiManager.cancel(1);
                    notiManager.cancel(Integer.parseInt(_mailid.toString()));
                }else{
                    // IDなし・全てキャンセル
                    notiManager.cancelAll();
                }

                // 未読カウント取得
                if(_count != null && !_count.toString().isEmpty()){
                    // バッジのカウントセット
                    BadgeUpdater.setCount(this, Integer.parseInt(_count.toString()));

                    // MainActivityの未読数も更新する
                    try{
                        MainActivity.newMailCount = Integer.parseInt(_count.toString());
                    }catch (Exception e) {
                    }
                }
                else
                {
                    try{
                        // 0セット
                        MainActivity.newMailCount = 0;
                    }catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
            logDebug("GCM onMessage() Error: 2: " + e);
        }
    }

    @Override
    // リフレッシュ時に呼び出し
    public void onNewToken(String refreshedToken) {
        logDebug("onNewToken(): " + refreshedToken);

        pref = PreferenceManager.getDefaultSharedPreferences(this);

        // sharedに保存
        SharedPreferences.Editor e = pref.edit();
        // Keeps the latest token and sets "flag_next_tokensend" to "1" so the token is marked as
        // still to be sent. commit() writes synchronously before the callback returns.
        e.putString("push_token", refreshedToken);

        // 送信待ちフラグセット
        e.putString("flag_next_tokensend", "1");
        e.commit();
    }

    // Notification表示
    void showNotification(String message, String tag, String count, String mailid) {
        // インテント作成
        Intent intent = new Intent(this, MainActivity.class);

        // フラグセット:シングルトップ+新規起動
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("Push", "Push");
        // The request code follows mailid, so each mail's notification keeps its own
        // PendingIntent with its own tag and mailid.
        intent.putExtra("tag", "" + tag); // 待受Tag
        // mailid is parsed as the notification ID at the end. An empty value (getIntentChar gives
        // "" when it is absent) or a non-integer value throws there, so nothing is posted, though
        // the badge is already set. A later message with the same mailid replaces the earlier
        // notification.
        intent.putExtra("mailid", "" + mailid);

        // ペンディングインテント作成
        PendingIntent pendingIntent = PendingIntent.getActivity(this, mailid.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT |
                        PendingIntent.FLAG_IMMUTABLE
        );

        // 通知をセット
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "NewMail");
        builder.setTicker("" + getResources().getString(R.string.gcm_getmail));
        builder.setContentTitle("" + getResources().getString(R.string.app_name));

        // Heads-up display is off unless the "pushconfig_headup" preference is true.
        if (pref.getBoolean("pushconfig_headup", false)) {
            // ヘッドアップ設定
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }

        builder.setContentText(message);
        builder.setContentInfo("info");
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(pendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);
        }

        // バッジのカウントセット
        try {

            // With count "3", the badge and newMailCount both become 3. An empty count sets
            // newMailCount to 1 and leaves the badge alone. A non-numeric count is only logged,
            // and newMailCount is unchanged.
            if(!count.isEmpty()){
                BadgeUpdater.setCount(this, Integer.parseInt(count));

                // MainActivityの未読数も更新する
                try{
                    MainActivity.newMailCount = Integer.parseInt(count);
                }catch (Exception e) {
                }
            }
            else
            {
                try{
                    // 1で更新
                    MainActivity.newMailCount = 1;
                }catch (Exception e) {
                }
            }

        } catch (Exception e) {
            logDebug("GCM ShortcutBadger: Error: " + e);
        }

        // API21以上(小アイコン)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.ic_push);
            builder.setCategory(NotificationCompat.CATEGORY_EMAIL);
            try {
                builder.setColor(0xFFFFD01F);
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
            } catch (Exception e) {
                logDebug("GCM generateNotification():android5 Error!");
            }
        } else {
            builder.setSmallIcon(R.drawable.ic_launcher);
        }

        builder.setAutoCancel(true);

        Notification notification = builder.build();

        // 通知マネージャ
        NotificationManager notiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // フラグセット
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        // 設定取得・標準設定
        Boolean pconfig_vive = pref.getBoolean("pushconfig_vive", true);
        Boolean pconfig_sound = pref.getBoolean("pushconfig_sound", true);
        Boolean pconfig_light = pref.getBoolean("pushconfig_light", true);
        String pconfig_sound_file = pref.getString("pushconfig_sound_file", "default"); //kukusama1/default/cat1/cat2/cat3
        String pconfig_vive_pattern = pref.getString("pushconfig_vive_pattern", "default"); //default/type1/type2/type3

        logDebug("GCM Config: vive=" + pconfig_vive + ", sound=" + pconfig_sound + ", sound=" + pconfig_light);

        // Each pattern starts with a delay and then alternates vibration and pause in
        // milliseconds. For example, {0, 500, 300, 500} vibrates 500 ms, pauses 300 ms, then
        // vibrates 500 ms. Any unknown name, including "default", uses the system default
        // vibration. On Android 8.0 and later, the notification channel's settings decide instead.
        if (pconfig_vive) {
            // type1=短、type2=短×2、type3=長、type4=長×2、default(1回)
            if (pconfig_vive_pattern.equals("type1")) {//0.5秒
                long[] vibrationPattern = {0, 500};
                notification.vibrate = vibrationPattern;
            } else if (pconfig_vive_pattern.equals("type2")) {//0.5秒
                long[] vibrationPattern = {0, 500, 300, 500};
                notification.vibrate = vibrationPattern;
            } else if (pconfig_vive_pattern.equals("type3")) {//1秒
                long[] vibrationPattern = {0, 1000};
                notification.vibrate = vibrationPattern;
            } else if (pconfig_vive_pattern.equals("type4")) {//1秒
                long[] vibrationPattern = {0, 1000, 300, 1000};
                notification.vibrate = vibrationPattern;
            } else if (pconfig_vive_pattern.equals("type5")) {//0.5秒
                long[] vibrationPattern = {0, 300, 100, 300};
                notification.vibrate = vibrationPattern;
            } else if (pconfig_vive_pattern.equals("type6")) {//0.5秒
                long[] vibrationPattern = {0, 300, 100, 300, 100, 300, 100, 300};
                notification.vibrate = vibrationPattern;
            } else if (pconfig_vive_pattern.equals("type7")) {//3秒
                long[] vibrationPattern = {0, 3000};
                notification.vibrate = vibrationPattern;
            } else {
                // デフォルトバイブレーションをセット
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }
        }

        // 音セット
        // rawファイルを利用する場合（/res/raw/filename）
        if (pconfig_sound) {
            if (pconfig_sound_file.equals("kukusama1")) {
                notification.sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.kukusama1);
            } else if (pconfig_sound_file.equals("cat1")) {
                notification.sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.cat1);
            } else if (pconfig_sound_file.equals("cat2")) {
                notification.sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.cat2);
            } else if (pconfig_sound_file.equals("cat3")) {
                notification.sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.cat3);
            } else if (pconfig_sound_file.equals("se1")) {
                notification.sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.se1);
            }
            // 端末の標準音
            else if (pconfig_sound_file.equals("ringtone")) {
                notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            } else if (pconfig_sound_file.equals("alerm")) {
                notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            } else {
                // デフォルト音セット
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
        }

        if (pconfig_light) {
            // The light is set to blink yellow, 200 ms on and 200 ms off.
            notification.ledARGB = Color.YELLOW;
            notification.ledOnMS = 200;
            notification.ledOffMS = 200;
            // The light flag is OR-ed onto FLAG_AUTO_CANCEL, which was assigned outright earlier, so
            // both stay set. Default lights are not set, so this colour and timing apply.
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        }

        // mailidを通知IDに使う
        notiManager.notify(Integer.parseInt(mailid), notification);

    }
}
