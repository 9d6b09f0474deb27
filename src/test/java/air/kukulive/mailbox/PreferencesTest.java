/*
 * Robolectric tests of the settings screen. open() creates the Preferences activity, and the
 * helpers find preferences in the fragment placed in android.R.id.content and call their click and
 * change listeners directly. The tests check default summaries and summaries after a change. They
 * also check that list items store their key in pref_next and close the screen, and which pages
 * and menu the screen opens.
 */
package air.kukulive.mailbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Preferences open() {
        return Robolectric.buildActivity(Preferences.class).setup().get();
    }

    private static Preference find(Preferences activity, String key) {
        // The helpers expect the screen's PreferenceFragment to be the activity's content; if it
        // is not, fragment is null here.
        PreferenceFragment fragment =
                (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        return fragment.findPreference(key);
    }

    private static String summary(Preferences activity, String key) {
        return find(activity, key).getSummary().toString();
    }

    private static void click(Preferences activity, String key) {
        Preference pref = find(activity, key);
        pref.getOnPreferenceClickListener().onPreferenceClick(pref);
    }

    /**
     * Calling the change listener directly does not save the value, so tests see only what the
     * listener itself does, such as updating the summary.
     */
    private static void change(Preferences activity, String key, String value) {
        Preference pref = find(activity, key);
        pref.getOnPreferenceChangeListener().onPreferenceChange(pref, value);
    }

    @Test
    public void opensWithDefaultsPasscodeStateAndVersion() {
        Preferences activity = open();
        assertEquals(app.getString(R.string.tab_default), summary(activity, "config_firstopentab"));
        assertEquals(app.getString(R.string.browser_inapp), summary(activity, "config_browser"));
        assertEquals(app.getString(R.string.security_method_all), summary(activity, "config_securitymethod2"));
        assertEquals("default", summary(activity, "pushconfig_sound_file"));
        assertEquals("default", summary(activity, "pushconfig_vive_pattern"));
        // With no stored passcode the lock entry reads OFF.
        assertEquals("OFF", summary(activity, "pref_configpasscodelock"));
        assertEquals("Version: 1.0 (1)", summary(activity, "pref_versioninfo"));
        // findPreference gives null here: the screen holds no preference with this key.
        assertNull(find(activity, "popupmenu_configpushalert"));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("passcode", "1234").commit();
        // The ON/OFF summary is set when the screen opens, so a fresh activity is needed to see
        // the stored passcode.
        assertEquals("ON", summary(open(), "pref_configpasscodelock"));
    }

    @Test
    public void listSummariesFollowTheirValues() {
        Preferences activity = open();
        // The first three lists show the string resource for the chosen value. Sound and vibration
        // show the value itself, as with cat1 and type3.
        change(activity, "config_firstopentab", "Inbox");
        assertEquals(app.getString(R.string.action_tab_inbox), summary(activity, "config_firstopentab"));
        change(activity, "config_browser", "BrowserApp");
        assertEquals(app.getString(R.string.browser_runapp), summary(activity, "config_browser"));
        change(activity, "config_securitymethod2", "Only passcode");
        assertEquals(app.getString(R.string.security_method_onlypasscode), summary(activity, "config_securitymethod2"));
        change(activity, "pushconfig_sound_file", "cat1");
        assertEquals("cat1", summary(activity, "pushconfig_sound_file"));
        change(activity, "pushconfig_vive_pattern", "type3");
        assertEquals("type3", summary(activity, "pushconfig_vive_pattern"));
    }

    @Test
    public void listItemsCloseWithPrefNext() {
        for (String key : new String[] {"pref_addrsort", "pref_addrdelete", "pref_addrreserve", "pref_maildeny",
                "pref_aliaslist", "pref_mailform", "pref_transaddr", "pref_detailconf", "pref_configpasscodelock",
                "pref_cancel"}) {
            // A new activity is opened for each key, since each click finishes the previous one.
            Preferences activity = open();
            click(activity, key);
            // pref_next holds the clicked item's key.
            assertEquals(key, PreferenceManager.getDefaultSharedPreferences(app).getString("pref_next", null));
            assertTrue(key, activity.isFinishing());
        }
    }

    @Test
    public void pagesNotificationSettingsAndMenu() {
        Preferences activity = open();
        click(activity, "pref_rule");
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The rules entry opens its page through an ACTION_VIEW intent.
        assertEquals("https://telegra.ph/Service-Rules-01-03", page.getDataString());

        click(activity, "pref_configpushalert_androido");
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        // The notification entry opens the system notification settings for this package, naming
        // it in EXTRA_APP_PACKAGE.
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        RoboMenu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        // onCreateOptionsMenu keeps the menu in the static optionsMenu.
        assertSame(menu, Preferences.optionsMenu);
    }
}
