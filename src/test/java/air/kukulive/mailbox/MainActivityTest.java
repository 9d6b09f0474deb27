/*
 * Checks in one pass that the manifest makes MainActivity the launcher entry, that creating it
 * registers the NewMail channel and fills the static prefs, and that its menu item opens
 * Preferences.
 */
package air.kukulive.mailbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launcherStartsMainActivityWithChannelAndSettingsMenu() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("NewMail"));
        // prefs is static, so this checks the value set during setup's onCreate.
        assertNotNull(MainActivity.prefs);

        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // getItem(0) is the single item onCreateOptionsMenu adds, the settings entry.
        activity.onOptionsItemSelected(menu.getItem(0));
        assertEquals(Preferences.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
