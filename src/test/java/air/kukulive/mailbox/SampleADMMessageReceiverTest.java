/*
 * Robolectric tests of the Amazon Device Messaging path: the receiver, the older IntentService
 * handler and the job-based handler's registration. The receiver follows the Firebase handler's
 * rules, posting under the mailid and clearing by id. The older handler always posts under id 1,
 * and its clearall removes everything. All of them set MainActivity.newMailCount and share the
 * push_token key in the default preferences.
 */
package air.kukulive.mailbox;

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

@RunWith(RobolectricTestRunner.class)
public class SampleADMMessageReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);
    private final ShadowNotificationManager notifications = shadowOf(manager);

    /**
     * Builds an ADM receive intent from key, value pairs put as string extras.
     */
    private static Intent message(String... keysAndValues) {
        Intent intent = new Intent("com.amazon.device.messaging.intent.RECEIVE");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        return intent;
    }

    /** Delivers a push to the manifest's receiver, as the device does. */
    private void deliver(Intent intent) {
        new SampleADMMessageReceiver().onReceive(app, intent);
    }

    /**
     * Posts the same notification under each id, so a later clearall shows which ids it removed.
     */
    private void postExisting(int... ids) {
        Notification posted = new Notification.Builder(app, "NewMail").setSmallIcon(R.drawable.ic_push).build();
        for (int id : ids) {
            manager.notify(id, posted);
        }
    }

    @Test
    public void pushPostsNotificationUnderMailId() {
        prefs.edit().putString("pushconfig_sound_file", "se1").commit();
        deliver(message("msg", "2 new mails", "mailid", "7", "count", "2"));

        Notification n = notifications.getNotification(7);
        assertEquals(app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("2 new mails", n.extras.getString(Notification.EXTRA_TEXT));
        // The stored sound se1 maps to the raw resource of the same name.
        assertEquals("android.resource://air.kukulive.mailbox/" + R.raw.se1, n.sound.toString());
        assertEquals(2, MainActivity.newMailCount);
    }

    @Test
    public void olderNotificationOpensItsOwnMail() {
        deliver(message("msg", "a", "mailid", "7", "count", "1"));
        deliver(message("msg", "b", "mailid", "8", "count", "2"));
        // The first notification's tap intent keeps mailid 7 after a second push.
        Intent tapped = shadowOf(notifications.getNotification(7).contentIntent).getSavedIntent();
        assertEquals("7", tapped.getStringExtra("mailid"));
    }

    @Test
    public void clearAllAndOtherUid() {
        postExisting(0, 1, 7, 8);
        // clearall with mailid 7 removes ids 0, 1 and 7 but leaves 8, and takes newMailCount from
        // count.
        deliver(message("tag", "mailnow_clearall", "mailid", "7", "count", "4"));
        assertNull(notifications.getNotification(0));
        assertNull(notifications.getNotification(1));
        assertNull(notifications.getNotification(7));
        assertNotNull(notifications.getNotification(8));
        assertEquals(4, MainActivity.newMailCount);

        prefs.edit().putString("UID", "me").commit();
        deliver(message("msg", "m", "mailid", "9", "UID", "someone-else"));
        // The stored UID differs from the message's, so nothing is posted under 9.
        assertNull(notifications.getNotification(9));
    }

    @Test
    public void legacyHandlerPostsUnderIdOneAndClears() {
        Robolectric.buildIntentService(SampleADMMessageHandler.class,
                message("msg", "2 new mails", "mailid", "7", "count", "2")).create().handleIntent();
        Notification n = notifications.getNotification(1);
        assertEquals("2 new mails", n.extras.getString(Notification.EXTRA_TEXT));
        // The older handler does not use mailid as the id: the notification goes under 1 and
        // nothing goes under 7.
        assertNull(notifications.getNotification(7));
        assertEquals(2, MainActivity.newMailCount);

        postExisting(5);
        Robolectric.buildIntentService(SampleADMMessageHandler.class,
                message("tag", "mailnow_clearall")).create().handleIntent();
        // Its clearall removes every notification, including 5, and sets newMailCount to 0.
        assertEquals(0, notifications.size());
        assertEquals(0, MainActivity.newMailCount);
    }

    @Test
    public void registrationStoresPushToken() {
        new SampleADMMessageHandlerJobBase().onRegistered(app, "adm-job");
        assertEquals("adm-job", prefs.getString("push_token", null));

        // Both handlers write the same push_token key, so the later registration overwrites the
        // earlier one.
        Robolectric.buildIntentService(SampleADMMessageHandler.class).create().get().onRegistered("adm-legacy");
        assertEquals("adm-legacy", prefs.getString("push_token", null));
    }
}
