/*
 * Names the icon by this package and its launch activity's class, so the launcher can match the
 * broadcast to the right icon.
 */
package badge;

import android.content.Context;
import android.content.Intent;

/**
 * Sets the unread count on the launcher icon with the badge broadcast that launchers listen for.
 */
public class BadgeUpdater {
    public static void setCount(Context context, int count) {
        String packageName = context.getPackageName();
        // Requires a launcher activity, because getLaunchIntentForPackage gives null when the
        // package has none.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);

        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", packageName);
        intent.putExtra("badge_count_class_name", launchIntent.getComponent().getClassName());
        context.sendBroadcast(intent);
    }
}
