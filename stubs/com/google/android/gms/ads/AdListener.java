/* Stand-in for AdMob's AdListener, with only the callbacks the app overrides. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {}
    public void onAdFailedToLoad(int errorCode) {}
    public void onAdLoaded() {}
    public void onAdOpened() {}
}
