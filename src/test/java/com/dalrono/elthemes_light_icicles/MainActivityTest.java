/*
 * Covers MainActivity's start and lifecycle. The three providers load after start, and analytics
 * logs init and a pageview. No ad shows between pause and resume. The network counts as up only
 * with both a connection and a live ping. The author name needs two characters, and an installed
 * package is detected.
 */
package com.dalrono.elthemes_light_icicles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    @Test
    public void startCreatesProvidersAndBackPressFinishes() {
        MainActivity activity = launch("{}", System.currentTimeMillis(), null).get();
        // The providers are created within two seconds of the start, so idling this long lets all
        // three load while Robolectric reports a connected network.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AdManager ads = activity.adManager;
        assertTrue(ads.appnextAd.isAdLoaded() && ads.facebookAd.isAdLoaded() && ads.admobAd.isLoaded());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void analyticsRecordsStartAndPageview() {
        launch("{}", System.currentTimeMillis(), null);
        assertEquals(1, logged("Analytics | Init: " + app.getPackageName()));
        assertEquals(1, logged("Analytics | Pageview"));
    }

    @Test
    public void pauseAndStopHoldAdsUntilResume() {
        ActivityController<MainActivity> controller = startWithAds("{\"m\":{\"sa\":\"n\"}}");
        // While the activity is paused and stopped, "sa" shows nothing, even though the config
        // sets it to "n".
        controller.pause().stop();
        controller.get().adManager.showAd("sa");
        assertEquals(0, logged("Analytics | Ad shown: appnext"));
        // Resuming logs a second pageview and starts a new ping, which must end before
        // internetLive can be read.
        controller.restart().resume();
        waitForPings();
        assertFalse(AdManager.internetLive); // re-checked: offline here
        assertEquals(2, logged("Analytics | Pageview"));
        AdManager.internetLive = true;
        // Once internetLive is set again, the same call shows appnext, and only once.
        controller.get().adManager.showAd("sa");
        assertEquals(1, logged("Analytics | Ad shown: appnext"));
    }

    @Test
    public void networkNeedsConnectionAndLivePing() {
        AdManager ads = launch("{}", System.currentTimeMillis(), null).get().adManager;
        AdManager.internetLive = true;
        // True needs both an active connection and internetLive. The ping from checkInternet fails
        // in this environment and clears the flag. With the flag set but no active network, the
        // result is false again.
        assertTrue(ads.isNetworkAvailable());
        AdManager.checkInternet();
        waitForPings();
        assertFalse(ads.isNetworkAvailable());
        AdManager.internetLive = true;
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(ads.isNetworkAvailable());
    }

    @Test
    public void authorNameNeedsTwoCharacters() {
        // "Jo" is accepted at two characters. After it is set to the one-character "J",
        // getAuthorName falls back to the string resource.
        AdManager ads = launch("{\"p\":\"Jo\"}", System.currentTimeMillis(), null).get().adManager;
        waitFor(() -> ads.authorName.length() > 0);
        assertEquals("Jo", ads.getAuthorName());
        ads.authorName = "J";
        assertEquals(app.getString(R.string.authorName), ads.getAuthorName());
    }

    @Test
    public void packageCheck() {
        MainActivity activity = launch("{}", System.currentTimeMillis(), null).get();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.launcher";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // Registers the package with Robolectric's package manager so that isPackageInstalled can
        // find it by name.
        shadowOf(app.getPackageManager()).installPackage(info);
        assertTrue(activity.isPackageInstalled("com.example.launcher"));
        assertFalse(activity.isPackageInstalled("com.example.missing"));
    }
}
