/*
 * Sends pushes to PushReceiver as broadcasts and checks the banner that BannerTask posts. A
 * "custom" push uses the parse_banner layout, with the icon, the title as button text and
 * backgrounds chosen from color and style. A "plain" push replaces it with a standard notification
 * under the same ID. The icon is taken from a URL, or else derived from the target. Opening the
 * banner starts MainActivity, which then logs no pageview and shows no ad.
 */
package com.dalrono.elthemes_light_icicles;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTest {

    /** The README's example push. */
    static final String EXAMPLE = "{\"a\":\"theme\",\"b\":\"custom\",\"c\":\"blue\",\"d\":\"light\","
            + "\"e\":\"parse_banner_icon_theme\",\"f\":\"Open\",\"g\":\"A new theme is ready\"}";
    /**
     * Centre-pixel colours the icon tests compare: GREEN for the example push's named drawable and
     * for a name target, ORANGE for a URL target whose icon fails to load, and LIGHT_BLUE for
     * icon.png.
     */
    static final int GREEN = 0xFF2E7D32, ORANGE = 0xFFFF8F00, LIGHT_BLUE = 0xFF80D8FF;

    ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Sends the push as a broadcast and waits for its banner. */
    Notification push(String data) {
        // BannerTask posts asynchronously, so the banner currently under ID 0 is kept to detect
        // the moment a new one replaces it.
        Notification before = notifications().getNotification(0);
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("com.parse.Data", data));
        // This is a reference comparison. Any newly posted notification, even one with the same
        // content, ends the wait.
        waitFor(() -> notifications().getNotification(0) != before);
        return notifications().getNotification(0);
    }

    Bitmap icon(String icon, String target) throws Exception {
        PushReceiver.icon = icon;
        PushReceiver.target = target;
        // This sets PushReceiver's static fields directly and runs BannerTask without a broadcast.
        // The task's result is the icon bitmap, awaited for at most 5 seconds.
        return (Bitmap) new BannerTask(app, new Intent().putExtra("com.parse.Data", "{}")).execute().get(5, SECONDS);
    }

    @Test
    public void examplePushPostsTheBanner() {
        Notification notification = push(EXAMPLE);
        assertEquals(1, notifications().size());
        // Inflates the banner's RemoteViews into a real view so its icon, button and backgrounds
        // can be read.
        View banner = notification.contentView.apply(app, new FrameLayout(app));
        Bitmap icon = ((BitmapDrawable) ((ImageView) banner.findViewById(R.id.parse_banner_icon)).getDrawable()).getBitmap();
        assertEquals(GREEN, icon.getPixel(24, 24));
        Button button = banner.findViewById(R.id.parse_banner_button);
        assertEquals("Open", button.getText().toString());
        // Color "blue" with style "light" gives the light-blue background, and "blue" alone picks
        // the blue button.
        assertEquals(R.drawable.parse_banner_bkg_light_blue, shadowOf(banner.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.parse_banner_button_blue, shadowOf(button.getBackground()).getCreatedFromResId());
    }

    @Test
    public void plainPushReplacesTheBanner() {
        push(EXAMPLE);
        // Only the mode and text change, so the plain banner reuses ID 0 and replaces the custom
        // one. The count stays at 1.
        Notification notification = push(EXAMPLE.replace("custom", "plain").replace("ready", "out"));
        assertEquals(1, notifications().size());
        // The plain banner uses a layout other than parse_banner, and its ticker and title both
        // take the "f" field.
        assertNotEquals(R.layout.parse_banner, notification.contentView.getLayoutId());
        assertEquals("Open", notification.tickerText.toString());
        assertEquals("Open", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("A new theme is out", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void iconFromUrlOrItsFallbacks() throws Exception {
        // A real PNG from the app's resources, loaded through a file: URL, gives its own
        // light-blue pixel.
        String png = "file://" + new File("src/main/res/drawable/icon.png").getAbsolutePath();
        assertEquals(LIGHT_BLUE, icon(png, "theme").getPixel(24, 24));
        // When the icon URL cannot be read and the target is a web URL, the orange fallback is
        // used.
        assertEquals(ORANGE, icon("file:///missing/icon.png", "https://example.com/theme").getPixel(24, 24));
        // A name target, here "Theme" with a capital, gives the same green icon as the example
        // push's named drawable.
        assertEquals(GREEN, icon("file:///missing/icon.png", "Theme").getPixel(24, 24));
    }

    @Test
    public void openedPushStartsTheAppWithNoAd() throws Exception {
        // Opening the banner sends the OPEN broadcast, and PushReceiver starts MainActivity with
        // the fromParse extra.
        push(EXAMPLE).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // Started with the intent the receiver built, the activity logs no pageview. Its back
        // press shows no facebook ad but still finishes.
        MainActivity activity = startWithAds("{}", started, () -> true).get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(0, logged("Analytics | Pageview"));
        assertEquals(0, logged("Analytics | Ad shown: facebook"));
    }
}
