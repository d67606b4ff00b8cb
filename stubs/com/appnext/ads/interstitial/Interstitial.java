/*
 * Stand-in for AppNext's interstitial ad, with only the members the app calls; no ad service is
 * reached and no ad is drawn. A load succeeds while the device has a connected network, and a
 * shown ad is closed at once, as if the person closed it.
 */
package com.appnext.ads.interstitial;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;

public class Interstitial {

    private final Context context;
    private boolean loaded = false;
    private OnAdClosed onAdClosed;
    private OnAdLoaded onAdLoaded;
    private OnAdError onAdError;

    /**
     * Ignores the placement ID that AppNext loads its ads for.
     */
    public Interstitial(Context context, String placementId) {
        this.context = context;
    }

    public void setBackButtonCanClose(boolean canClose) {
    }

    public void setOnAdClosedCallback(OnAdClosed callback) {
        onAdClosed = callback;
    }

    public void setOnAdLoadedCallback(OnAdLoaded callback) {
        onAdLoaded = callback;
    }

    public void setOnAdErrorCallback(OnAdError callback) {
        onAdError = callback;
    }

    public void loadAd() {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        loaded = network != null && network.isConnected();
        if (loaded && onAdLoaded != null) { onAdLoaded.adLoaded(); }
        if (! loaded && onAdError != null) { onAdError.adError("No network"); }
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void showAd() {
        if (! loaded) { return; }
        loaded = false;
        if (onAdClosed != null) { onAdClosed.onAdClosed(); }
    }
}
