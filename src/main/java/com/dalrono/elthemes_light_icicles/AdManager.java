/*
 * Shows full-screen interstitial ads from AppNext, Facebook and AdMob for placement keys requested
 * by a BaseAdActivity, and reports back through the activity's onAdsFinished once an ad closes or
 * none can be shown. The constructor fills a placement-to-provider map and default fallback lists.
 * A background thread then loads a JSON config, cached in SharedPreferences for a day, that can
 * override the author name, fallback order and provider IDs. Two seconds later the three
 * interstitials are created and start loading. showAd picks a provider, and each show method
 * either plays a loaded ad or asks tryFallback for the next provider; network state combines the
 * system connectivity check with a static ping flag.
 */
package com.dalrono.elthemes_light_icicles;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.Log;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdManager {

    /**
     * Provider codes used as values in placementTypes, as keys in fallbackProviders and in the
     * remote config. showAd and tryFallback accept a code only if it equals one of these field
     * values, found by reflection, so a new provider needs a constant here.
     */
    public class AdType {
        public static final String NONE = "0";
        public static final String FACEBOOK = "m";
        public static final String APPNEXT = "n";
        public static final String ADMOB = "a";
    }
    /**
     * The provider IDs are static, so the config thread's overrides are visible to the delayed ad
     * setup without any hand-off.
     */
    protected static String appnextPlacementId = "YOUR_APPNEXT_PLACEMENT_ID";
    /**
     * Stored in scrambled form; deriveFacebookPlacementId replaces it with the usable ID at
     * construction, and only a value starting with an underscore is processed.
     */
    protected static String facebookPlacementId = "_MT51748ZJHJSRF1704DXMNXNCHRJCO6WU8S029X215630R8U4Z8G9Q53_41B7W4A1X7Q0K2I41252Y7U5E1C5P3R5P";
    /**
     * Stored in scrambled form; deriveAdmobIds turns it into a full ad unit ID with the publisher
     * prefix when it is longer than 40 characters.
     */
    protected static String admobAdUnitId = "8QC417C03MSSKK037W8BLSABB57MJ0TQ8TO2GWT9639I4V9G6B5G0V2J/79O1M0V3R1J6P1U247L1A";
    protected static String admobSecondaryId = "";
    /**
     * Base64 text that the config thread decodes, then deletes every digit from, to get the base
     * URL; configFileName is appended to that.
     */
    protected static String configHost = "aDk4dDU2MHQ0NDdwMzY6Ly9zMzQ4dDUzN2U5MjRwOTgzaDY2NWk4Nm44NTdvNTM3LmUxOTV1MjYxL2Y2NTFpNTVsMTM2ZTg0NS8=";
    protected static String configFileName = "elegantthemes.json";
    /**
     * Result of the last checkInternet ping. It starts true, so isNetworkAvailable relies on the
     * system check alone until the first ping finishes.
     */
    protected static boolean internetLive = true;
    /**
     * Limits the "ei" placement to one showing per AdManager.
     */
    boolean interstitialShownOnce = false;
    protected BaseAdActivity activity;
    /**
     * Maps a placement key to a provider code. showAd reads it, and the config's "m" object may
     * override an entry per call.
     */
    protected Map<String, String> placementTypes = new HashMap<>();
    protected com.google.android.gms.ads.InterstitialAd admobAd = null;
    protected InterstitialAd facebookAd = null;
    protected Interstitial appnextAd = null;
    public SharedPreferences preferences;
    public JSONObject config = null;
    /**
     * Maps a provider code to the ordered providers that tryFallback tries when that provider has
     * no loaded ad; the config's "f" object replaces these lists.
     */
    HashMap<String, ArrayList<String>> fallbackProviders = new HashMap<>();
    protected String authorName = "";
    /**
     * Set while the activity is paused or stopped; only showAppnextAd checks it.
     */
    protected boolean paused = false;
    private Boolean adsDisabled = false;

    public AdManager(BaseAdActivity activity) {
        this.activity = activity;
        // Both derivations must run before the two-second ad setup reads the IDs.
        this.deriveFacebookPlacementId();
        this.deriveAdmobIds();
        Analytics.init(activity);
        this.placementTypes.put("ewm", AdType.FACEBOOK);
        this.placementTypes.put("ewc", AdType.NONE);
        this.placementTypes.put("bpwm", AdType.FACEBOOK);
        this.placementTypes.put("bpwc", AdType.NONE);
        this.placementTypes.put("swci", AdType.FACEBOOK);
        this.placementTypes.put("swcm", AdType.NONE);
        this.placementTypes.put("sa", AdType.FACEBOOK);
        this.placementTypes.put("sr", AdType.FACEBOOK);
        this.placementTypes.put("sm", AdType.FACEBOOK);
        this.placementTypes.put("bpi", AdType.FACEBOOK);
        this.placementTypes.put("ei", AdType.ADMOB);
        this.placementTypes.put("em", AdType.NONE);
        this.placementTypes.put("bpm", AdType.NONE);
        // Default chains: Facebook and AppNext fall back to AdMob, and AdMob falls back to none,
        // which makes tryFallback return false so the caller finishes.
        ArrayList<String> fallback = new ArrayList<>();
        fallback.add(AdType.ADMOB);
        this.fallbackProviders.put(AdType.FACEBOOK, fallback);
        fallback = new ArrayList<>();
        fallback.add(AdType.ADMOB);
        this.fallbackProviders.put(AdType.APPNEXT, fallback);
        fallback = new ArrayList<>();
        fallback.add(AdType.NONE);
        this.fallbackProviders.put(AdType.ADMOB, fallback);
        AdManager.checkInternet();
        (new Thread (new Runnable() { public void run() {
            // preferences is assigned on this thread, so it stays null until the thread has run
            // this line.
            preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
            long lastPrefJsonDate = preferences.getLong("jsonDate", 0);
            String prefJsonContents = preferences.getString("jsonContents", "");
            String jsonContents = prefJsonContents;
            // Fetch when no timestamp is stored, the stored copy is at least a day old, or the
            // cached text is empty; otherwise the cached JSON is parsed without network access.
            boolean fetchJsonFile = 0L == lastPrefJsonDate || (new Date().getTime() - lastPrefJsonDate) >= DateUtils.DAY_IN_MILLIS || "".equals(prefJsonContents);
            if (fetchJsonFile) {
                byte[] hostData = Base64.decode(configHost, Base64.DEFAULT);
                String host = "";
                try {
                    host = new String(hostData, "UTF-8");
                } catch (Exception e) {}
                // The decoded text becomes the base URL only once every run of digits is removed.
                host = host.replaceAll("[0-9]+", "");
                String urlStr = host + configFileName;
                if (host.length() > 0) {
                    // Preset to an empty config, so if the download or read fails this session
                    // parses no overrides, rather than the older cached copy.
                    jsonContents = "{\"s\":[],\"m\":{},\"a\":{}}";
                    try {
                        URL json = new URL(urlStr);
                        String firstLine;
                        // Only the first line is read, so the whole config must arrive as a single
                        // line of JSON.
                        try (BufferedReader in = new BufferedReader(new InputStreamReader(json.openStream()))) {
                            firstLine = in.readLine();
                        }
                        // An empty file has no first line: a failed read, so the empty config stays.
                        if (firstLine == null) throw new java.io.EOFException("Empty config file");
                        jsonContents = firstLine;
                        SharedPreferences.Editor prefEditor = preferences.edit();
                        // The timestamp is written only after a successful read, so a failed fetch
                        // is retried on the next construction.
                        prefEditor.putLong("jsonDate", new Date().getTime());
                        prefEditor.putString("jsonContents", jsonContents);
                        prefEditor.commit();
                    } catch (Exception e) {
                        Log.e("ThemeTag", "Ads | " + (e.getMessage() == null ? "get error" : e.getMessage()));
                    }
                } else {
                    Log.e("ThemeTag", "Ads | Invalid Themes URL");
                    jsonContents = "{\"s\":[],\"m\":{},\"a\":{}}";
                }
            }
            try {
                // A malformed document throws JSONException here, and every built-in setting stays
                // in effect.
                config = new JSONObject(jsonContents);
                try {
                    // Each lookup below has its own try because the org.json getters throw when a
                    // key is missing, so each absent key just keeps its default.
                    authorName = config.getString("p");
                } catch (Exception e) {}
                try {
                    // Each of the arrays "m", "n" and "a" replaces the fallback list for that
                    // provider code, in the array's order. For example, {"f":{"m":["n","a"]}}
                    // makes Facebook fall back to AppNext, then AdMob.
                    JSONObject fallbackConfig = config.getJSONObject("f");
                    if (fallbackConfig != null) {
                        try {
                            JSONArray providerOrder = fallbackConfig.getJSONArray("m");
                            if (providerOrder != null) {
                                ArrayList<String> fallbackOrder = new ArrayList<>();
                                for (int p = 0; p < providerOrder.length(); p++) {
                                    fallbackOrder.add(providerOrder.get(p).toString());
                                }
                                fallbackProviders.put("m", fallbackOrder);
                            }
                        } catch (Exception e) {}
                        try {
                            JSONArray providerOrder = fallbackConfig.getJSONArray("n");
                            if (providerOrder != null) {
                                ArrayList<String> fallbackOrder = new ArrayList<>();
                                for (int p = 0; p < providerOrder.length(); p++) {
                                    fallbackOrder.add(providerOrder.get(p).toString());
                                }
                                fallbackProviders.put("n", fallbackOrder);
                            }
                        } catch (Exception e) {}
                        try {
                            JSONArray providerOrder = fallbackConfig.getJSONArray("a");
                            if (providerOrder != null) {
                                ArrayList<String> fallbackOrder = new ArrayList<>();
                                for (int p = 0; p < providerOrder.length(); p++) {
                                    fallbackOrder.add(providerOrder.get(p).toString());
                                }
                                fallbackProviders.put("a", fallbackOrder);
                            }    
                        } catch (Exception e) {}
                    }
                } catch (Exception e) {}
                try {
                    // Per-provider IDs from the config replace the derived ones, but only if this
                    // thread finishes before the two-second setup below reads them.
                    JSONObject ids = config.getJSONObject("a");
                    try {
                        if (ids == null) return;
                    } catch (Exception e) { return; }
                    try {
                        if (ids.getString("m") != null) {
                            facebookPlacementId = ids.getString("m");
                        }
                    } catch (Exception e) {}
                    try {
                        if (ids.getString("n") != null) {
                            appnextPlacementId = ids.getString("n");
                        }
                    } catch (Exception e) {}
                    try {
                        if (ids.getString("a") != null) {
                            admobAdUnitId = ids.getString("a");
                        }
                    } catch (Exception e) {}
                } catch (Exception e) {}
            } catch (JSONException e) { }
        } } )).start();
        Handler handler = new Handler();
        // After two seconds the interstitials are built from whatever IDs the static fields hold
        // then. An empty ID or disabled ads skips a provider and leaves its field null, which the
        // show methods treat as not loaded.
        handler.postDelayed(new Runnable(){ public void run(){
            if (appnextPlacementId.length() > 0 && ! adsDisabled) {
                appnextAd = new Interstitial(activity, appnextPlacementId);
                appnextAd.setBackButtonCanClose(true);
                // Closing an AppNext ad hands control back to the activity through
                // continueAfterAd.
                appnextAd.setOnAdClosedCallback(new OnAdClosed() { public void onAdClosed() {
                    continueAfterAd();
                } });
                appnextAd.setOnAdLoadedCallback(new OnAdLoaded() { public void adLoaded() {
                } });
                // A load error retries at once whenever the network is up.
                appnextAd.setOnAdErrorCallback(new OnAdError() { public void adError(String error) {
                    if (isNetworkAvailable()) { appnextAd.loadAd(); }
                } });
                appnextAd.loadAd();
            }
            if (facebookPlacementId.length() > 0 && ! adsDisabled) {
                facebookAd = new InterstitialAd(activity, facebookPlacementId);
                facebookAd.setAdListener(new InterstitialAdListener() {
                    @Override public void onAdClicked(Ad ad) {
                    }
                    @Override public void onAdLoaded(Ad ad) {
                    }
                    @Override public void onError(Ad ad, AdError adError) {
                    }
                    // A dismissed ad is reloaded first so the next showFacebookAd has one ready,
                    // then the activity continues.
                    @Override public void onInterstitialDismissed(Ad ad) {
                        if (isNetworkAvailable()) { facebookAd.loadAd(); }
                        continueAfterAd();
                    }
                    @Override public void onInterstitialDisplayed(Ad ad) {
                    }
                });
                facebookAd.loadAd();
            }
            if (admobAdUnitId.length() > 0 && ! adsDisabled) {
                admobAd = new com.google.android.gms.ads.InterstitialAd(activity);
                admobAd.setAdUnitId(admobAdUnitId);
                AdRequest adRequest = new AdRequest.Builder().build();
                admobAd.loadAd(adRequest);
                admobAd.setAdListener(new AdListener() {
                    @Override public void onAdClosed() {
                        admobAd.loadAd(new AdRequest.Builder().build());
                        continueAfterAd();
                    }
                    // A failed load both retries and calls continueAfterAd, so onAdsFinished also
                    // fires when a background load fails, not only when a shown ad closes.
                    @Override public void onAdFailedToLoad(int i) {
                        if (isNetworkAvailable()) { admobAd.loadAd(new AdRequest.Builder().build()); }
                        continueAfterAd();
                    }
                    @Override public void onAdLoaded() {
                    }
                    @Override public void onAdOpened() {
                    }
                });
            }
        }}, 2000);
    }
    /**
     * Shows the AppNext interstitial or ends the ad step. Each guard that fails calls
     * onAdsFinished at once, without trying a fallback.
     */
    private void showAppnextAd(final String customAdType) {
        if (! isNetworkAvailable()) { activity.onAdsFinished(); }
        else if (adsDisabled) { activity.onAdsFinished(); }
        else if (appnextPlacementId.length() == 0) {
            activity.onAdsFinished();
        }
        else if (paused) { activity.onAdsFinished(); }
        else {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // Below Lollipop the AppNext ad is never shown, and the fallback chain is
                    // tried directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        try {
                            if (appnextAd != null && appnextAd.isAdLoaded()) {
                                Analytics.trackAdShown("appnext");
                                appnextAd.showAd();
                                // Returning here leaves the finish to the closed callback set up
                                // in the constructor.
                                return;
                            }
                        }
                        catch (Exception e) {
                            Log.e("ThemeTag", "Ads:AppNext | Exception: " + e);
                        }
                    }
                    // tryFallback returns true only when it started another provider's show;
                    // otherwise the activity is told to continue here.
                    if (! tryFallback(customAdType, AdType.APPNEXT)) {
                        continueAfterAd();
                    }
                }
            });
        }
    }

    /**
     * Same flow as showAppnextAd, without the empty-ID, paused and API-level checks; a null or
     * unloaded ad goes straight to the fallback chain.
     */
    private void showFacebookAd(final String customAdType) {
        if (! isNetworkAvailable()) { activity.onAdsFinished(); }
        else if (adsDisabled) { activity.onAdsFinished(); }
        else {
            activity.runOnUiThread(new Runnable() {
                public void run(){
                    try {
                        if (facebookAd != null && facebookAd.isAdLoaded()) {
                            Analytics.trackAdShown("facebook");
                            facebookAd.show();
                            return;
                        }
                    }
                    catch (Exception e) {
                        Log.e("ThemeTag", "Ads:Facebook | Exception: " + e.getMessage());
                    }
                    if (! tryFallback(customAdType, AdType.FACEBOOK)) {
                        continueAfterAd();
                    }
                }
            });
        }
    }

    /**
     * Same flow for AdMob. Its default fallback is none, so with the built-in lists an unloaded
     * AdMob ad just ends the ad step.
     */
    private void showAdmobAd(final String customAdType) {
        if (! isNetworkAvailable()) { activity.onAdsFinished(); }
        else if (adsDisabled) { activity.onAdsFinished(); }
        else {
            activity.runOnUiThread(new Runnable() {
                public void run(){ 
                    try {
                        if (admobAd != null && admobAd.isLoaded()) {
                            Analytics.trackAdShown("admob");
                            admobAd.show();
                            return;
                        }
                    }
                    catch (Exception e) {
                        Log.e("ThemeTag", "Ads:AdMob | " + e.getMessage());
                    }
                    if (! tryFallback(customAdType, AdType.ADMOB)) {
                        continueAfterAd();
                    }
                }
            });
        }
    }


    /**
     * The ping blocks for up to about two seconds, so it runs on a thread of its own rather than
     * on the calling thread, which includes the constructor and onResume. Any failure to run ping
     * counts as offline.
     */
    public static void checkInternet() {
        new Thread(new Runnable() { public void run() {
            try {
                // Sends one echo request with a two-second wait. ping exits with status 0 only
                // when a reply arrives, and that becomes the shared static flag.
                Process ping = Runtime.getRuntime().exec("ping -c 1 -W 2 www.google.com");
                int returnVal = ping.waitFor();
                ping.destroy();
                internetLive = (returnVal == 0);
            }
            catch (Exception e) { internetLive = false; }
        } }, "checkInternet").start();
    }


    // Unscrambles the stored placement ID using the segment lengths of the package name
    private void deriveFacebookPlacementId() {
        // ids and the loop shape allow several stored IDs, but only the Facebook one is processed.
        String packageName = activity.getPackageName(), newId, ids[] = { facebookPlacementId };
        for (int i = 0, n = 1; i < n; i++) {
            String storedId = ids[i];
            newId = "";
            if (storedId.length() > 0) {
                int len = packageName.length(), origLen = storedId.length(), ordMode = 0, len2 = 0, ordLen = 0;
                // A value without the leading underscore ends the loop before the switch, leaving
                // facebookPlacementId as it was.
                if (! storedId.matches("_.*")) {
                    break;
                }
                storedId = storedId.replaceFirst("_", "");
                origLen --;
                String tmp = "";
                // At each dot, len2 becomes the total length of the package-name segments seen so
                // far, and three stored characters are taken at len2 plus three per earlier
                // segment. For package "a.bc", the dot gives storedId[1..4) and the last segment,
                // after the loop, gives storedId[6..9).
                for (int j = 0; j < len; j++) {
                    String c = String.valueOf(packageName.charAt(j));
                    if (c.matches("\\.")) {
                        ordMode ++;
                        len2 += (j - ordLen);
                        ordLen = j + 1;
                        tmp += storedId.substring(len2 + (ordMode - 1) * 3, len2 + (ordMode - 1) * 3 + 3);
                    }
                }
                ordMode ++;
                len2 += (len - ordLen);
                ordLen = 3;
                tmp += storedId.substring(len2 + (ordMode - 1) * 3, len2 + (ordMode - 1) * 3 + 3);
                // After the chunks, every other character from the next position to the end is
                // appended; in the "a.bc" example that is stored indexes 9, 11, 13 and so on. The
                // stored value must be long enough for every offset, or substring throws.
                for (int j = len2 + (ordMode - 1) * 3 + ordLen; j < origLen; j += 2) {
                    tmp += storedId.substring(j, j + 1);
                }
                newId = tmp;
            }
            switch (i)
            {
                case 0: facebookPlacementId = newId;
             break;
            }
        }
    }


    // Unscrambles the stored ad unit IDs using the segment lengths of the package name
    private void deriveAdmobIds() {
        // Runs the same chunk-and-skip extraction as deriveFacebookPlacementId for the primary and
        // secondary AdMob IDs, without the underscore marker.
        String packageName = activity.getPackageName(), newId, ids[] = { admobAdUnitId, admobSecondaryId };
        for (int i = 0, n = 2; i < n; i++) {
            String storedId = ids[i];
            newId = "";
            if (storedId.length() > 0) {
                int len = packageName.length(), origLen = storedId.length(), ordMode = 0, len2 = 0, ordLen = 0;
                // A value of 40 characters or fewer ends the loop, keeping that field unchanged
                // and skipping any later ID; an empty secondary ID is set to "" instead.
                if (! (origLen > 40)) { break; }
                String tmp = "";
                for (int j = 0; j < len; j++) {
                    String c = String.valueOf(packageName.charAt(j));
                    if (c.matches("\\.")) {
                        ordMode ++;
                        len2 += (j - ordLen);
                        ordLen = j + 1;
                        tmp += storedId.substring(len2 + (ordMode - 1) * 3, len2 + (ordMode - 1) * 3 + 3);
                    }
                }
                ordMode ++;
                len2 += (len - ordLen);
                ordLen = 3;
                tmp += storedId.substring(len2 + (ordMode - 1) * 3, len2 + (ordMode - 1) * 3 + 3);
                for (int j = len2 + (ordMode - 1) * 3 + ordLen; j < origLen; j += 2) {
                    tmp += storedId.substring(j, j + 1);
                }
                // The extracted text gets the AdMob publisher prefix.
                newId = "ca-app-pub-" + tmp;
            }
            switch (i)
            {
                case 0: admobAdUnitId = newId;
                break;
                case 1: admobSecondaryId =  newId;
                break;
            }
        }
    }


    /**
     * Only showAppnextAd reads the paused flag.
     */
    public final void pauseAds() {
        paused = true;
    }


    /**
     * Maps a placement key to a provider and starts that provider's show method, which ends with
     * onAdsFinished either at once or after an ad closes.
     */
    public final void showAd(String customAdType) {
        // Placement keys starting with "bp" mark a back-press ad; mode -1 keeps tryFallback from
        // switching to AdMob.
        if (customAdType.matches("^bp.*")) { activity.setBackPressMode(-1); }
        boolean displayAd = true;
        if (activity.getIntent() != null) {
            // A launch flagged with the package-name ".fromParse" extra skips one ad. The extra is
            // then reset, so the next request shows normally.
            displayAd = ! activity.getIntent().getBooleanExtra(activity.getPackageName() + ".fromParse", false);
            if (! displayAd) {
                activity.getIntent().putExtra(activity.getPackageName() + ".fromParse", false);
            }
        }
        // The "ei" placement is shown at most once per AdManager; later requests return without
        // calling onAdsFinished.
        if ("ei" == customAdType) {
            if (interstitialShownOnce) {
                return;
            }
            interstitialShownOnce = true;
        }
        // Find which ad type should show
        String adType = placementTypes.get(customAdType);
        // The config's "m" object can override the provider per placement; for example,
        // {"m":{"ei":"m"}} sends "ei" to Facebook, and a value that matches no AdType constant is
        // ignored. Before the config thread finishes, config is null, the exception is swallowed
        // and the built-in mapping is used.
        try {
            JSONObject overrides = config.getJSONObject("m");
            if (overrides != null) {
                String newType = overrides.getString(customAdType);
                if (newType != null) {
                    Field[] fields = AdType.class.getDeclaredFields();
                    for (Field f : fields) {
                        try {
                            if(newType.equals(String.valueOf(f.get(AdType.class)))) {
                                adType = newType;
                                break;
                            }
                        } catch (Exception e) { }
                    }
                }
            }
        } catch (Exception e) {}
        if (adType == null) { adType = AdType.NONE; }
        if (displayAd == false) {
            adType = AdType.NONE;
        }
        // The provider code itself is passed as customAdType, so tryFallback looks up the fallback
        // list of the chosen provider.
        if (adType.equals(AdType.APPNEXT)) showAppnextAd(AdType.APPNEXT);
        if (adType.equals(AdType.FACEBOOK)) showFacebookAd(AdType.FACEBOOK);
        if (adType.equals(AdType.ADMOB)) showAdmobAd(AdType.ADMOB);
        if (adType.equals(AdType.NONE)) activity.onAdsFinished();
    }


    /**
     * Walks the fallback list for custom from after current's position and starts the first usable
     * provider, returning true only if a show began. Example with default lists and back-press
     * mode 0: an unloaded Facebook ad calls showAdmobAd("m"). If AdMob is also unloaded,
     * tryFallback("m","a") finds "a" at index 0, reads index 1, hits the end and returns false.
     */
    protected final boolean tryFallback(String custom, String current) {
        ArrayList<String> fallbacks = fallbackProviders.get(custom);
        if (fallbacks != null) {
            int limit = fallbacks.size(), index = -1;
            if (limit == 0) { return false; }
            // When custom equals current the search starts at the first entry; otherwise it starts
            // after current's position, or at the first entry if current is not listed.
            if (! custom.equals(current)) {
                for (int i = 1; i <= limit; i++) {
                    if (fallbacks.get(i - 1).equals(current)) {
                        index = i - 1; // have index position currently shown
                        break;
                    }
                }
            }
            index ++; // move to next provider
            while (true) {
                String option;
                try {
                    option = fallbacks.get(index);
                }
                catch (Exception e) { Log.e("ThemeTag", "Ad Fallback | End of list"); break; }

                // In back-press mode an AdMob entry is skipped, and the walk moves on.
                if (! (activity.getBackPressMode() == -1 && option.equals(AdType.ADMOB))) {
                    // check if ad provider is a valid option
                    boolean isAvailable = false;
                    try {
                        Field[] fields = AdType.class.getDeclaredFields();
                        for (Field f : fields) {
                            String temp = String.valueOf(f.get(new AdType()));
                            if (temp.equals(option)) { isAvailable = true; break; }
                        }
                        if (! isAvailable) {
                            Log.e("ThemeTag", "Ad Fallback | Fallback option '" + option + "' not available");
                        }
                    }
                    catch (Exception e) {
                        Log.e("ThemeTag", "Ad Fallback | Fallback option error " + e);
                    }
                    if (isAvailable) {
                        // An entry equal to the current or the original provider is skipped to
                        // avoid looping, and the none code stops the walk with false.
                        if (! option.equals(current) && ! option.equals(custom)) {
                            // show new ad
                            if (option.equals(AdType.NONE)) {
                                // no further provider, so the caller finishes
                                return false;
                            }
                            else {
                                if (option.equals(AdType.APPNEXT)) {
                                    showAppnextAd(custom);
                                    return true;
                                }
                                if (option.equals(AdType.FACEBOOK)) {
                                    showFacebookAd(custom);
                                    return true;
                                }
                                if (option.equals(AdType.ADMOB)) {
                                    showAdmobAd(custom);
                                    return true;
                                }
                            }
                        }
                        else {
                            Log.e("ThemeTag", "Ad Fallback | Cannot revert to same provider - infinite loop");
                        }
                    }
                }
                else {
                    Log.e("ThemeTag", "Ad Fallback | AdMob not allowed on backpress");
                }
                // move to next provider
                index ++;
                // Reaching the end of the list without starting a show falls through to return
                // false.
                if (index >= limit) {
                    // reached end of list
                    Log.e("ThemeTag", "Ad Fallback | No viable options provided");
                    break;
                }
            }
        }
        else {
            // no fallback list for this ad type
            Log.e("ThemeTag", "Ad Fallback | No alternatives defined");
        }
        return false;
    }


    public final void resumeAds() {
        paused = false;
    }


    /**
     * A config author name is used only if it has at least two characters; otherwise the app's
     * string resource is returned.
     */
    public final String getAuthorName() {
        return (authorName != null && authorName.length() > 1) ? authorName : activity.getString(R.string.authorName);
    }


    protected final void continueAfterAd() {
        activity.onAdsFinished();
    }


    public final boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Requires a connected active network and a successful last ping; getActiveNetworkInfo
        // returns null when there is no network, which the first check covers.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected() && internetLive;
    }

}
