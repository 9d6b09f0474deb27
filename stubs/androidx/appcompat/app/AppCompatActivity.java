// Stand-in for androidx.appcompat's AppCompatActivity, which is served only as an AAR: a plain
// Activity, as AttachmentActivity calls nothing of its own on it.
package androidx.appcompat.app;

import android.app.Activity;

/**
 * Only a plain Activity, unlike the real FragmentActivity-based class with appcompat's action bar.
 */
public class AppCompatActivity extends Activity {
}
