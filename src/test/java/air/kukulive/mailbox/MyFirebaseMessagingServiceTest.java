/*
 * Robolectric tests of the Firebase push handler. Each test starts the service with a pushed
 * message and reads back what it did through the shadow notification manager, the badge broadcasts
 * and MainActivity.newMailCount. Stored preferences choose sound, vibration and priority, and a
 * stored UID filters messages. The mailnow_clearall tag removes notifications instead of posting
 * one.
 */
package air.kukulive.mailbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

    /** Starts the service with a pushed message, as the host does. */
    private MyFirebaseMessagingService push(String... keysAndValues) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        return Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1).get();
    }

    /**
     * Reads the latest broadcast and checks that it is the badge update naming this package and
     * MainActivity. Returns its count, or -1 when the extra is missing.
     */
    private int lastBadgeCount() {
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent badge = broadcasts.get(broadcasts.size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(MainActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
        assertEquals(app.getPackageName(), badge.getStringExtra("badge_count_package_name"));
        return badge.getIntExtra("badge_count", -1);
    }

    @Test
    public void messagePostsNotificationAndSetsCounts() {
        // The mailid 42 becomes the notification id, and the count 3 goes both to the badge and to
        // newMailCount.
        push("msg", "3 new mails", "tag", "t", "mailid", "42", "count", "3");

        Notification n = notifications.getNotification(42);
        assertEquals(app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("3 new mails", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getString(R.string.gcm_getmail), n.tickerText);
        assertEquals("NewMail", n.getChannelId());
        assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags & Notification.FLAG_AUTO_CANCEL);
        int all = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
        // Masking with all three defaults shows that, with no stored preferences, sound and
        // vibration are on and lights are off.
        assertEquals(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND, n.defaults & all);
        assertEquals(3, lastBadgeCount());
        assertEquals(3, MainActivity.newMailCount);
    }

    @Test
    public void olderNotificationOpensItsOwnMail() {
        push("msg", "a", "tag", "t", "mailid", "41", "count", "1");
        push("msg", "b", "tag", "t", "mailid", "42", "count", "2");
        // After a second push, the first notification's tap intent must still carry its own
        // mailid, 41, not the later 42.
        Intent tapped = shadowOf(notifications.getNotification(41).contentIntent).getSavedIntent();
        assertEquals("41", tapped.getStringExtra("mailid"));
    }

    @Test
    public void storedSoundVibrationAndHeadsUpApply() {
        prefs.edit().putString("pushconfig_sound_file", "cat2").putString("pushconfig_vive_pattern", "type2")
                .putBoolean("pushconfig_headup", true).commit();
        push("msg", "m", "mailid", "5", "count", "1");

        Notification n = notifications.getNotification(5);
        assertEquals("android.resource://air.kukulive.mailbox/" + R.raw.cat2, n.sound.toString());
        // type2 gives the pattern 0, 500, 300, 500: no delay, vibrate 500 ms, pause 300 ms,
        // vibrate 500 ms.
        assertArrayEquals(new long[] {0, 500, 300, 500}, n.vibrate);
        // pushconfig_headup set to true raises the priority to PRIORITY_HIGH.
        assertEquals(Notification.PRIORITY_HIGH, n.priority);
    }

    @Test
    public void clearAllRemovesNotifications() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification posted = new Notification.Builder(app, "NewMail").setSmallIcon(R.drawable.ic_push).build();
        for (int id : new int[] {0, 1, 7, 42}) {
            manager.notify(id, posted);
        }

        // A clearall with mailid 42 removes ids 0, 1 and 42 but leaves 7, and still sets the badge
        // and newMailCount from count.
        push("tag", "mailnow_clearall", "mailid", "42", "count", "5");
        assertNull(notifications.getNotification(0));
        assertNull(notifications.getNotification(1));
        assertNull(notifications.getNotification(42));
        assertNotNull(notifications.getNotification(7));
        assertEquals(5, lastBadgeCount());
        assertEquals(5, MainActivity.newMailCount);

        // Without a mailid or count, clearall removes every notification, including 7, and
        // newMailCount falls to 0.
        push("tag", "mailnow_clearall");
        assertEquals(0, notifications.size());
        assertEquals(0, MainActivity.newMailCount);
    }

    @Test
    public void messageForAnotherUidIsDropped() {
        prefs.edit().putString("UID", "me").commit();
        // The stored UID is me, so a message for another UID posts nothing.
        push("msg", "m", "mailid", "9", "count", "1", "UID", "someone-else");
        assertEquals(0, notifications.size());
    }

    @Test
    public void newTokenIsStoredForSending() {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("tok");
        assertEquals("tok", prefs.getString("push_token", null));
        // flag_next_tokensend is stored as the string "1" to mark the new token for sending.
        assertEquals("1", prefs.getString("flag_next_tokensend", null));
    }
}
