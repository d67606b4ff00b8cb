package com.dalrono.elthemes_light_icicles;

import android.os.Bundle;

/**
 * The launcher activity: creates the AdManager, which starts the config fetch and the ad
 * providers, and shows the back-press placement before it closes.
 */
public class MainActivity extends BaseAdActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adManager = new AdManager(this);
    }

    @Override
    public void onBackPressed() {
        // No super call: the activity closes only when onAdsFinished sees back-press mode -1.
        adManager.showAd("bpi");
    }

    @Override
    public void onAdsFinished() {
        // Any other mode leaves the activity open here.
        if (getBackPressMode() == -1) { finish(); }
    }
}
