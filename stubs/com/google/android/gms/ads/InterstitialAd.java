/*
 * Stand-in for AdMob's interstitial ad, with only the members the app calls; no ad service is
 * reached and no ad is drawn. A load succeeds while the device has a connected network, and a
 * shown ad is opened and closed at once, as if the person closed it. A load before a listener
 * is set just loads.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InterstitialAd {

    private final Context context;
    private boolean loaded = false;
    private AdListener listener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    /**
     * The ID is ignored; real AdMob fails loadAd while no ID is set.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        loaded = network != null && network.isConnected();
        if (listener == null) { return; }
        if (loaded) { listener.onAdLoaded(); }
        else { listener.onAdFailedToLoad(2); } // 2: network error
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (! loaded) { return; }
        loaded = false;
        if (listener != null) {
            listener.onAdOpened();
            listener.onAdClosed();
        }
    }
}
