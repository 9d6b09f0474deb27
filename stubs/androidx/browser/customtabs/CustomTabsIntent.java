// Stand-in for androidx.browser's CustomTabsIntent, which is served only as an AAR. It keeps the
// short builder names of the shrunk copy the app calls and opens the page with ACTION_VIEW.
package androidx.browser.customtabs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class CustomTabsIntent {
    private final Intent intent;

    CustomTabsIntent(Intent intent) {
        this.intent = intent;
    }

    public void launchUrl(Context context, Uri url) {
        intent.setData(url);
        context.startActivity(intent);
    }

    public static final class Builder {
        private final Intent intent = new Intent(Intent.ACTION_VIEW);

        /** Shows the page title in the tab's toolbar, or hides it. */
        public Builder e(boolean showTitle) {
            intent.putExtra("android.support.customtabs.extra.TITLE_VISIBLE", showTitle ? 1 : 0);
            return this;
        }

        /** Builds the intent. */
        public CustomTabsIntent a() {
            return new CustomTabsIntent(intent);
        }
    }
}
