/*
 * Stand-in for the support library's notification builder under the short names of a shrunk
 * build (no registry serves them), with only the members BannerTask calls: m.d holds the
 * Notification being built (w), its content intent (d), title (b) and text (c); m.a().a(builder)
 * finishes it.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class m {

    public static class d {
        public Notification w = new Notification();
        public PendingIntent d;
        public CharSequence b;
        public CharSequence c;

        public d(Context context) {
        }
    }

    public static m a() {
        return new m();
    }

    public Notification a(d builder) {
        builder.w.contentIntent = builder.d;
        builder.w.extras.putCharSequence(Notification.EXTRA_TITLE, builder.b);
        builder.w.extras.putCharSequence(Notification.EXTRA_TEXT, builder.c);
        return builder.w;
    }
}
