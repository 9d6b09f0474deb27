// Stand-in for androidx.core's NotificationCompat, which is served only as an AAR. It keeps the
// short member names of the shrunk copy the app calls and hands the work to
// android.app.Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class NotificationCompat {
    public static final int PRIORITY_HIGH = Notification.PRIORITY_HIGH;
    public static final String CATEGORY_EMAIL = Notification.CATEGORY_EMAIL;

    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        public Builder(Context context) {
            builder = new Notification.Builder(context);
        }

        /** Ticker text. */
        public Builder z(CharSequence ticker) {
            builder.setTicker(ticker);
            return this;
        }

        /** Title. */
        public Builder m(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** Text. */
        public Builder l(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** Content info. */
        public Builder j(CharSequence info) {
            builder.setContentInfo(info);
            return this;
        }

        /** When. */
        public Builder C(long when) {
            builder.setWhen(when);
            return this;
        }

        /** Content intent. */
        public Builder k(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** Priority. */
        public Builder u(int priority) {
            builder.setPriority(priority);
            return this;
        }

        /** Badge icon type. */
        public Builder t(int iconType) {
            builder.setBadgeIconType(iconType);
            return this;
        }

        /** Small icon. */
        public Builder w(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** Category. */
        public Builder g(String category) {
            builder.setCategory(category);
            return this;
        }

        /** Colour. */
        public Builder i(int argb) {
            builder.setColor(argb);
            return this;
        }

        /** Large icon. */
        public Builder q(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        /** Auto-cancel. */
        public Builder f(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** Builds the notification. */
        public Notification b() {
            return builder.build();
        }
    }
}
