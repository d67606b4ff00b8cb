package com.dalrono.elthemes_light_icicles;

import android.content.Context;
import android.util.Log;

/**
 * Records the app's analytics hits. The app has no analytics service: each hit is written to the
 * log under the tag the other classes use.
 */
public final class Analytics {

    /**
     * Tests count these exact messages under ThemeTag, so rewording any of them breaks their
     * assertions.
     */
    public static void init(Context context) {
        Log.i("ThemeTag", "Analytics | Init: " + context.getPackageName());
    }

    public static void trackPageview() {
        Log.i("ThemeTag", "Analytics | Pageview");
    }

    public static void trackAdShown(String provider) {
        Log.i("ThemeTag", "Analytics | Ad shown: " + provider);
    }
}
