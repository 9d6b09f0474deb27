/*
 * Hosts the app's settings screen: the activity swaps in PrefsFragment, which inflates the
 * preference XML, fills in summaries for the list options and wires up click handlers. Each list
 * preference gets its summary from the stored value when the fragment is created, and again from
 * every new value through a change listener. Navigation items write their own key into the shared
 * "pref_next" string and then finish the activity, so the choice is handed back through shared
 * preferences rather than through an activity result. The static sharedPrefs field is set in the
 * fragment's onCreate and must be set before any of those click handlers run.
 */
package air.kukulive.mailbox;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.browser.customtabs.CustomTabsIntent;

public class Preferences extends Activity {

    /**
     * Holds the last menu passed to onCreateOptionsMenu; it is static, so it outlives a single
     * activity instance.
     */
    static Menu optionsMenu;
    /**
     * Default shared preferences, assigned in PrefsFragment.onCreate; finishWithPrefNext reads it,
     * so it stays null until a fragment has been created.
     */
    static SharedPreferences sharedPrefs;

    /**
     * Debug logging gate: writes under the MailNow tag only when MainActivity.debugMode is true,
     * and otherwise returns at once.
     */
    public static void trace(String s) {
        if (!MainActivity.debugMode) return;
        String TAG = "MailNow";
        Log.d(TAG, "trace(): " + s);
    }

    /**
     * Settings fragment shown by the activity; all setup happens in onCreate, where most blocks
     * sit in their own try, so one missing or mistyped preference does not stop the others from
     * being wired.
     */
    @TargetApi(14)
    public static class PrefsFragment extends PreferenceFragment {

        /**
         * Maps a first-open tab value to a localized summary: Address, Inbox, Outbox and New each
         * get their own string, and any other value, including an empty one, shows the default-tab
         * string. A null key throws on equals, and the try block in onCreate catches and logs
         * that.
         */
        private void updateTabSummary(String key, ListPreference pref) {
            trace(key);
            if (key.equals("Address")) {
                pref.setSummary(getActivity().getResources().getString(R.string.action_tab_address) + "");
            } else if (key.equals("Inbox")) {
                pref.setSummary(getActivity().getResources().getString(R.string.action_tab_inbox) + "");
            } else if (key.equals("Outbox")) {
                pref.setSummary(getActivity().getResources().getString(R.string.action_tab_outbox) + "");
            } else if (key.equals("New")) {
                pref.setSummary(getActivity().getResources().getString(R.string.action_tab_new) + "");
            } else {
                pref.setSummary(getActivity().getResources().getString(R.string.tab_default) + "");
            }
        }

        /**
         * Only the exact value BrowserApp shows the run-external-app summary; every other value
         * falls back to the in-app summary.
         */
        private void updateBrowserSummary(String key, ListPreference pref) {
            trace(key);
            if (key.equals("BrowserApp")) {
                pref.setSummary(getActivity().getResources().getString(R.string.browser_runapp) + "");
            } else {
                pref.setSummary(getActivity().getResources().getString(R.string.browser_inapp) + "");
            }
        }

        /**
         * Only the exact value "Only passcode" shows the passcode-only summary; any other value
         * shows the all-methods summary.
         */
        private void updateSecuritySummary(String key, ListPreference pref) {
            trace(key);
            if (key.equals("Only passcode")) {
                pref.setSummary(getActivity().getResources().getString(R.string.security_method_onlypasscode) + "");
            } else {
                pref.setSummary(getActivity().getResources().getString(R.string.security_method_all) + "");
            }
        }

        /**
         * Records which item was tapped by writing its key to the pref_next string, then closes
         * the hosting activity. Because commit writes synchronously, the value is saved before
         * finish runs. Any failure, such as sharedPrefs still being null, is logged and finish is
         * skipped, so the activity stays open.
         */
        private void finishWithPrefNext(Activity fragment, String pref_next) {
            try {
                SharedPreferences.Editor editor = sharedPrefs.edit();
                // The empty-string prefix turns a null key into the text "null" instead of storing
                // null.
                editor.putString("pref_next", "" + pref_next);
                editor.commit();
                fragment.finish();
            } catch (Exception e) {
                Log.d("MailNow", "finishSetPrefNext error:" + e);
            }
        }

        /**
         * Picks the intent by SDK level. Above O and at O it opens the app notification settings
         * with EXTRA_APP_PACKAGE. From Lollipop up to O it uses the same action with app_package
         * and app_uid extras. KitKat falls back to the app details page through a package: URI,
         * and anything older returns without launching. Launch failures are swallowed silently.
         */
        public void openNotificationSettings(Context context) {
            String pack = context.getPackageName();
            try {
                Intent intent = new Intent();
                int sdk = android.os.Build.VERSION.SDK_INT;
                if (sdk > android.os.Build.VERSION_CODES.O) { // android 8.1+
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, pack);
                    // Only the above-O branch adds NEW_TASK; the other branches start from the
                    // fragment's activity without it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else if (sdk == android.os.Build.VERSION_CODES.O) {  // android 8.0
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, pack);
                } else if (sdk >= android.os.Build.VERSION_CODES.LOLLIPOP) { // android5.0-7.1
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra("app_package", pack);
                    intent.putExtra("app_uid", context.getApplicationInfo().uid);
                } else if (sdk == android.os.Build.VERSION_CODES.KITKAT) {
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("package:" + pack));
                } else {
                    return;
                }

                startActivity(intent);
            } catch (Exception e) {
            }
        }



        /**
         * Opens the URL in a Custom Tab that shows the page title, using the fragment's activity
         * as the launching context.
         */
        void openUrl(String url) {
            new CustomTabsIntent.Builder().setShowTitle(true).build().launchUrl(getActivity(), Uri.parse(url));
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The XML must be inflated first, because every findPreference call below depends on
            // it.
            addPreferencesFromResource(R.xml.preferences);
            // Assigns the shared static field that finishWithPrefNext relies on.
            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

            try {
                ActionBar actionBar = getActivity().getActionBar();
                // config_bgcolor is stored without a leading hash, so ff8800 becomes #ff8800. An
                // unparsable value or a missing action bar throws and is only logged, and the
                // default bar colour stays.
                String bgcolor = sharedPrefs.getString("config_bgcolor", "");
                if (!bgcolor.isEmpty()) {
                    actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#" + bgcolor)));
                    actionBar.setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#" + bgcolor)));
                }
            } catch (Exception e) {
                Log.d("MailNow", "PrefsFragment:actionbar_design error:" + e);
            }

            // The summary reflects only whether a passcode string is stored: any non-empty value
            // shows ON, and an empty one shows OFF.
            String lockstate = sharedPrefs.getString("passcode", "");
            if (!lockstate.isEmpty()) {
                findPreference("pref_configpasscodelock").setSummary("ON");
            } else {
                findPreference("pref_configpasscodelock").setSummary("OFF");
            }

            // Get version info
            try {
                PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                // For example, versionName 1.2 with versionCode 12 is shown as "Version: 1.2
                // (12)".
                findPreference("pref_versioninfo").setSummary("Version: " + packageInfo.versionName + " (" + packageInfo.versionCode + ")");
            } catch (Exception e) {
                Log.d("MailNow", "PrefsFragment:getAppVersion error:" + e);
            }

            // list status
            try {
                ListPreference firstopentab_Pref = (ListPreference) findPreference("config_firstopentab");
                // Sets the summary once from the stored value, then keeps it in sync through the
                // listener; returning true lets the new value be saved.
                updateTabSummary(firstopentab_Pref.getValue(), firstopentab_Pref);
                firstopentab_Pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object value) {
                        String stringVal = value.toString();
                        ListPreference pref = (ListPreference) preference;
                        updateTabSummary(stringVal, pref);
                        return true;
                    }
                });
            } catch (Exception e) {
                Log.d("MailNow", "PrefsFragment:config_firstopentab error:" + e);
            }

            // list status
            try {
                ListPreference browser_Pref = (ListPreference) findPreference("config_browser");
                // Same pattern as the tab list: the initial summary comes from the stored value,
                // and later ones come from the listener.
                updateBrowserSummary(browser_Pref.getValue(), browser_Pref);
                browser_Pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object value) {
                        String stringVal = value.toString();
                        ListPreference pref = (ListPreference) preference;
                        updateBrowserSummary(stringVal, pref);
                        return true;
                    }
                });
            } catch (Exception e) {
                Log.d("MailNow", "PrefsFragment:config_browser error:" + e);
            }
            try {
                ListPreference security_Pref = (ListPreference) findPreference("config_securitymethod2");
                // Same pattern for the security method list; its enabled state is decided further
                // down by SDK level.
                updateSecuritySummary(security_Pref.getValue(), security_Pref);
                security_Pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object value) {
                        String stringVal = value.toString();
                        ListPreference pref = (ListPreference) preference;
                        updateSecuritySummary(stringVal, pref);
                        return true;
                    }
                });
            } catch (Exception e) {
                Log.d("MailNow", "PrefsFragment:config_securitymethod2 error:" + e);
            }
            try {
                ListPreference pushsound_Pref = (ListPreference) findPreference("pushconfig_sound_file");
                // The summary shows the raw stored value; because of the empty-string prefix, a
                // null value becomes the text "null".
                pushsound_Pref.setSummary("" + pushsound_Pref.getValue());
                pushsound_Pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object value) {
                        String stringVal = value.toString();
                        // Looks the preference up again by key instead of using the listener's
                        // argument, so it always targets pushconfig_sound_file.
                        findPreference("pushconfig_sound_file").setSummary("" + stringVal);
                        return true;
                    }
                });
            } catch (Exception e) {
                Log.d("MailNow", "PrefsFragment:pushsound error:" + e);
            }

            // list status
            try {
                ListPreference vive_Pref = (ListPreference) findPreference("pushconfig_vive_pattern");
                // Same raw-value summary scheme as the sound list, here for the vibration pattern.
                vive_Pref.setSummary("" + vive_Pref.getValue());
                vive_Pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object value) {
                        String stringVal = value.toString();
                        findPreference("pushconfig_vive_pattern").setSummary("" + stringVal);
                        return true;
                    }
                });
            } catch (Exception e) {
                Log.d("MailNow", "PrefsFragment:vive_pattern error:" + e);
            }

            try {
                int sdk = android.os.Build.VERSION.SDK_INT;
                PreferenceScreen preferenceScreen = getPreferenceScreen();
                PreferenceCategory targetPreferenceCategory = (PreferenceCategory) findPreference("popupmenu_configpushalert");
                // The push-alert category is removed on every SDK level, which leaves the separate
                // item that opens the system notification settings.
                preferenceScreen.removePreference(targetPreferenceCategory);
                // Tapping this item hands off to openNotificationSettings, which chooses the
                // settings screen by SDK level.
                findPreference("pref_configpushalert_androido").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference arg0) {
                        openNotificationSettings(getActivity());
                        return true;
                    }
                });
                // Below Lollipop the security method list is disabled; the logs record which
                // branch was taken.
                if (sdk >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    Log.d("MailNow", "PrefsFragment:config_securitymethod2 is ON");
                } else {
                    Log.d("MailNow", "PrefsFragment:config_securitymethod2 is OFF");
                    ((ListPreference) findPreference("config_securitymethod2")).setEnabled(false);
                }
            } catch (Exception e) {
                Log.d("MailNow", "PrefsFragment: error:" + e);
            }

            // Each navigation item from here on passes its own key to finishWithPrefNext, so the
            // XML key doubles as the command value stored in pref_next.
            findPreference("pref_addrsort").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    finishWithPrefNext(getActivity(), arg0.getKey());
                    return true;
                }
            });

            findPreference("pref_addrdelete").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    finishWithPrefNext(getActivity(), arg0.getKey());
                    return true;
                }
            });

            findPreference("pref_addrreserve").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    finishWithPrefNext(getActivity(), arg0.getKey());
                    return true;
                }
            });

            findPreference("pref_maildeny").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    finishWithPrefNext(getActivity(), arg0.getKey());
                    return true;
                }
            });

            findPreference("pref_aliaslist").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    finishWithPrefNext(getActivity(), arg0.getKey());
                    return true;
                }
            });

            findPreference("pref_mailform").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    finishWithPrefNext(getActivity(), arg0.getKey());
                    return true;
                }
            });

            findPreference("pref_transaddr").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    finishWithPrefNext(getActivity(), arg0.getKey());
                    return true;
                }
            });

            findPreference("pref_detailconf").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    finishWithPrefNext(getActivity(), arg0.getKey());
                    return true;
                }
            });

            findPreference("pref_configpasscodelock").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    finishWithPrefNext(getActivity(), arg0.getKey());
                    return true;
                }
            });

            // The cancel item uses the same path and stores pref_cancel before closing.
            findPreference("pref_cancel").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    finishWithPrefNext(getActivity(), arg0.getKey());
                    return true;
                }
            });

            findPreference("pref_helpandsupport").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    // The help address is built by appending MainActivity.domain to a fixed base.
                    openUrl("https://vu.fr/" + MainActivity.domain);
                    return true;
                }
            });

            findPreference("pref_systemstatus").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    // The status, rules and version items open fixed addresses in a Custom Tab
                    // instead of closing the screen.
                    openUrl("https://receive-sms-online.info/android");
                    return true;
                }
            });

            findPreference("pref_rule").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    openUrl("https://telegra.ph/Service-Rules-01-03");
                    return true;
                }
            });

            findPreference("pref_versioninfo").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    openUrl("https://www.socialcreator.com/example-mailbox");
                    return true;
                }
            });

        }
    }

    /**
     * Places the fragment in the content area. An explicit theme is chosen only on SDK O and
     * below: dark when darkModeState is exactly "on", light otherwise.
     */
    @TargetApi(14)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction().replace(android.R.id.content, new PrefsFragment()).commit();
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.O) {
            if ("on".equals(MainActivity.darkModeState)) {
                setTheme(R.style.PreferenceTheme_Dark);
            } else {
                setTheme(R.style.PreferenceTheme_Light);
            }
        }
    }

    /**
     * Keeps a static reference to the menu before inflating the prefmenu items into it; returning
     * true makes the menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.prefmenu, menu);
        return true;
    }

    /**
     * Handles no items itself, so every selection goes to the default Activity handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
