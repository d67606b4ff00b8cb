/*
 * Stand-in for Audience Network's interstitial ad, with only the members the app calls; no ad
 * service is reached and no ad is drawn. A load succeeds while the device has a connected
 * network, and a shown ad is displayed and dismissed at once, as if the person closed it.
 */
package com.facebook.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InterstitialAd implements Ad {

    private final Context context;
    private boolean loaded = false;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Calls back before returning; Audience Network reports a load later.
     */
    public void loadAd() {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        loaded = network != null && network.isConnected();
        if (listener == null) { return; }
        if (loaded) { listener.onAdLoaded(this); }
        else { listener.onError(this, new AdError("No network")); }
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (! loaded) { return false; }
        loaded = false;
        if (listener != null) {
            listener.onInterstitialDisplayed(this);
            listener.onInterstitialDismissed(this);
        }
        return true;
    }
}
