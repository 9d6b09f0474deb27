/*
 * Its static fields are process-wide state that other classes read and write. onCreate fills
 * prefs, and the tests show the push handlers setting newMailCount to the pushed count. On Android
 * O and later the push handlers' notifications need the NewMail channel to exist, and creating it
 * again on a later launch does no harm.
 */
package air.kukulive.mailbox;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The launcher activity. It holds the state the other parts share, makes the notification channel
 * the push handlers post to, and opens the settings screen from its options menu.
 */
public class MainActivity extends Activity {
    public static boolean debugMode = false;
    public static int newMailCount = 0;
    public static SharedPreferences prefs;
    public static String domain = "";
    public static String darkModeState = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // prefs stays null until the first onCreate, so code that reads it must run after this
        // activity has been created once.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // 通知チャンネル作成
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("NewMail",
                    getString(R.string.gcm_getmail), NotificationManager.IMPORTANCE_DEFAULT);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.action_settings);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 設定画面
        startActivity(new Intent(this, Preferences.class));
        return true;
    }
}
