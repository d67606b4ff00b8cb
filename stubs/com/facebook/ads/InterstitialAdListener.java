/* Stand-in for Audience Network's interstitial listener, with only the members the app implements. */
package com.facebook.ads;

public interface InterstitialAdListener {
    void onAdClicked(Ad ad);
    void onAdLoaded(Ad ad);
    void onError(Ad ad, AdError adError);
    void onInterstitialDismissed(Ad ad);
    void onInterstitialDisplayed(Ad ad);
}
