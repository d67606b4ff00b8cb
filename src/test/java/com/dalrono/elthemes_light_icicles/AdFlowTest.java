/*
 * Calls showAd with placement names and counts the analytics lines in the log to see which
 * provider showed. It covers config overrides, the one-time skip after a push, the interstitial
 * that shows only once, and back-press finishing. It also covers an offline start and the fallback
 * list that is used when a provider has no ID.
 */
package com.dalrono.elthemes_light_icicles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdFlowTest extends AppTest {

    @Test
    public void configOverridesProviderOnlyWithKnownLetter() {
        // Only "a" is a known letter, so "sa" shows admob. "sr", set to "x", keeps its usual
        // provider, which shows facebook.
        AdManager ads = startWithAds("{\"m\":{\"sa\":\"a\",\"sr\":\"x\"}}").get().adManager;
        ads.showAd("sa");
        ads.showAd("sr");
        assertEquals(1, logged("Analytics | Ad shown: admob"));
        assertEquals(1, logged("Analytics | Ad shown: facebook"));
    }

    @Test
    public void openedFromPushShowsNothingOnce() {
        Intent fromPush = new Intent(app, MainActivity.class).putExtra(app.getPackageName() + ".fromParse", true);
        // The push flag suppresses only the first showAd. The second call with the same placement
        // shows facebook, so the flag is used up once.
        MainActivity activity = startWithAds("{}", fromPush, () -> true).get();
        activity.adManager.showAd("sa");
        assertEquals(0, logged("Analytics | Ad shown: facebook"));
        activity.adManager.showAd("sa");
        assertEquals(1, logged("Analytics | Ad shown: facebook"));
    }

    @Test
    public void interstitialOnlyOnce() {
        AdManager ads = startWithAds("{}").get().adManager;
        ads.showAd("ei");
        // After the first "ei" the admob ad has been loaded again, yet the second call shows
        // nothing, so the count of 1 comes from "ei" itself and not from a missing ad.
        assertTrue(ads.admobAd.isLoaded());
        ads.showAd("ei");
        assertEquals(1, logged("Analytics | Ad shown: admob"));
    }

    @Test
    public void backPressPlacementWithNoProviderFinishes() {
        MainActivity activity = startWithAds("{}").get();
        // "bpm" has no provider, so the back-press mode becomes -1 and onAdsFinished closes the
        // activity.
        activity.adManager.showAd("bpm");
        assertEquals(-1, activity.getBackPressMode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shownAdIsTrackedReloadedAndContinues() {
        MainActivity activity = startWithAds("{}").get();
        // Back press shows "bpi" through facebook. The ad is then loaded again for the next show,
        // and because the back-press mode is -1 the activity finishes.
        activity.onBackPressed();
        assertEquals(1, logged("Analytics | Ad shown: facebook"));
        assertTrue(activity.adManager.facebookAd.isAdLoaded());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noNetworkLeavesProvidersUnloaded() {
        MainActivity activity = launch("{}", System.currentTimeMillis(), null).get();
        // The network is dropped after launch but before this two-second idle, during which the
        // providers are created. Every provider's load therefore fails.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AdManager ads = activity.adManager;
        assertFalse(ads.appnextAd.isAdLoaded() || ads.facebookAd.isAdLoaded() || ads.admobAd.isLoaded());
    }

    @Test
    public void fallbackSkipsUnknownAndSameProviders() {
        // An empty ID under "a"/"m" leaves facebookAd null. The fallback list for "m" skips "x"
        // (unknown) and "m" (the same provider), so appnext shows and admob is never reached.
        AdManager ads = startWithAds("{\"a\":{\"m\":\"\"},\"f\":{\"m\":[\"x\",\"m\",\"n\",\"a\"]}}", null,
                () -> AdManager.facebookPlacementId.isEmpty()).get().adManager;
        assertNull(ads.facebookAd);
        ads.showAd("sa");
        assertEquals(1, logged("Analytics | Ad shown: appnext"));
        assertEquals(0, logged("Analytics | Ad shown: admob"));
    }

    @Test
    public void fallbackSkipsAdmobOnBackPressAndFinishesAtEnd() {
        // With no fallback list, "sa" falls back to admob. Back press skips admob and, with no
        // other provider left, finishes.
        MainActivity activity = startWithAds("{\"a\":{\"m\":\"\"}}", null, () -> AdManager.facebookPlacementId.isEmpty()).get();
        activity.adManager.showAd("sa");
        assertEquals(1, logged("Analytics | Ad shown: admob"));
        activity.onBackPressed();
        assertEquals(1, logged("Analytics | Ad shown: admob"));
        assertTrue(activity.isFinishing());
    }
}
