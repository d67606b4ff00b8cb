/*
 * Base activity for screens that show ads: it holds the AdManager, receives onAdsFinished when an
 * ad step ends, keeps the back-press mode that AdManager sets and reads, and pauses or resumes the
 * manager with the activity lifecycle.
 */
package com.dalrono.elthemes_light_icicles;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

abstract public class BaseAdActivity extends Activity
{

    /**
     * Reports whether a package is installed by trying to create its context; only
     * NameNotFoundException counts as absent.
     */
    public boolean isPackageInstalled(String packagename) {
        boolean found = true;
        try {
            createPackageContext(packagename, Context.CONTEXT_IGNORE_SECURITY);
        }
        catch (PackageManager.NameNotFoundException e) {
            found = false;
        }
        return found;
    }

    /**
     * Subclasses assign this; while it is null, the lifecycle hooks skip all ad work.
     */
    protected AdManager adManager = null;

    public final void setBackPressMode(int mode) {
        backPressMode = mode;
    }

    public final int getBackPressMode() {
        return this.backPressMode;
    }

    public abstract void onAdsFinished();

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected void onPause() {
        if (adManager != null) { adManager.pauseAds(); }
        super.onPause();
    }

    public void onResume() {
        if (adManager != null) {
            // The connectivity flag is refreshed on every resume, by a ping off the UI thread.
            AdManager.checkInternet();

            // Matches showAd's check, so launches flagged ".fromParse" are not counted as page
            // views.
            boolean displayAd = ! getIntent().getBooleanExtra(getPackageName() + ".fromParse", false);
            if (displayAd) {
                Analytics.trackPageview();
            }

            adManager.resumeAds();
        }
        super.onResume();
    }

    protected void onStop() {
        if (adManager != null) { adManager.pauseAds(); }
        super.onStop();
    }

    /**
     * 0 by default. AdManager sets -1 for "bp" placements, which stops tryFallback from using
     * AdMob.
     */
    protected int backPressMode = 0;

}
