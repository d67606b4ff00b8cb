/* Stand-in for AdMob's AdRequest; the app builds it with no settings. */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
