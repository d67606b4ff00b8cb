/*
 * Checks how AdManager uses its cached config. A cache less than a day old is parsed as it is. An
 * older one is fetched again from the host and stored. A failed fetch keeps the old cache but
 * leaves the config's maps empty and the author name at its default. Each test first points the
 * host at a local folder and writes the host's file there, so the fetch reads from disk.
 */
package com.dalrono.elthemes_light_icicles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.SharedPreferences;
import android.util.Base64;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdConfigTest extends AppTest {

    /**
     * Author "Ann", a fallback list under "f" for "m", placement "sa" set to "a" under "m", and an
     * ID under "a"/"n". The first test checks that each of these comes through.
     */
    static final String CONFIG = "{\"p\":\"Ann\",\"f\":{\"m\":[\"n\",\"a\"]},\"m\":{\"sa\":\"a\"},\"a\":{\"n\":\"appnext-id\"}}";

    /** A config folder of this machine, as a file: URL with no digits, which the app strips. */
    static File pointHostAtLocalFolder() {
        File folder = new File(System.getProperty("java.io.tmpdir"), "adconfig");
        folder.mkdirs();
        // The host is kept Base64-encoded with no line breaks, so the folder's URL is encoded the
        // same way before it is set.
        AdManager.configHost = Base64.encodeToString(("file://" + folder.getAbsolutePath() + "/").getBytes(), Base64.NO_WRAP);
        return folder;
    }

    @Test
    public void freshCacheIsReadAndNotFetched() throws Exception {
        // The host's file holds a different author. Reading "Ann" therefore shows that a cache
        // stamped just now is used and not fetched again.
        Files.writeString(new File(pointHostAtLocalFolder(), AdManager.configFileName).toPath(), "{\"p\":\"Fetched\"}");
        AdManager ads = launch(CONFIG, System.currentTimeMillis(), null).get().adManager;
        // The IDs are set only once the config is parsed, so the test waits for the ID read from
        // "a"/"n" before it checks the rest.
        waitFor(() -> "appnext-id".equals(AdManager.appnextPlacementId));
        assertEquals("Ann", ads.getAuthorName());
        assertEquals(Arrays.asList("n", "a"), ads.fallbackProviders.get("m"));
        assertEquals("a", ads.config.getJSONObject("m").getString("sa"));
        assertEquals(CONFIG, ads.preferences.getString("jsonContents", ""));
    }

    @Test
    public void staleCacheIsFetchedAndStored() throws Exception {
        // The stored value must equal CONFIG with no trailing newline, so the newline written here
        // must not reach the cache.
        Files.writeString(new File(pointHostAtLocalFolder(), AdManager.configFileName).toPath(), CONFIG + "\n");
        long start = System.currentTimeMillis();
        // 86400000 ms is 24 hours, so a cache stamped that long before the start counts as stale
        // and is fetched.
        AdManager ads = launch("{}", start - 86400000L, null).get().adManager;
        waitFor(() -> ads.authorName.equals("Ann"));
        assertEquals(CONFIG, ads.preferences.getString("jsonContents", ""));
        // The new jsonDate must be no earlier than the test's start, so it was stamped at the
        // fetch and not copied from the old cache.
        assertFalse(ads.preferences.getLong("jsonDate", 0) < start);
    }

    @Test
    public void failedFetchKeepsTheCacheAndEmptiesTheConfig() throws Exception {
        File folder = pointHostAtLocalFolder();
        new File(folder, AdManager.configFileName).delete();
        // A cache two days old forces a fetch, and with no file at the host that fetch fails.
        long fetchedAt = System.currentTimeMillis() - 2 * 86400000L;
        AdManager ads = launch(CONFIG, fetchedAt, null).get().adManager;
        SharedPreferences preferences = ads.preferences;
        assertEquals(CONFIG, preferences.getString("jsonContents", ""));
        assertEquals(fetchedAt, preferences.getLong("jsonDate", 0));
        // CONFIG has one entry under "m", but after the failed fetch that map is empty.
        assertEquals(0, ads.config.getJSONObject("m").length());
        assertEquals(app.getString(R.string.authorName), ads.getAuthorName());
        // An empty file must be handled like a missing one: the cache is kept and the map stays
        // empty.
        Files.writeString(new File(folder, AdManager.configFileName).toPath(), "");
        ads = launch(CONFIG, fetchedAt, null).get().adManager; // an empty file fails the same way
        assertEquals(CONFIG, ads.preferences.getString("jsonContents", ""));
        assertEquals(0, ads.config.getJSONObject("m").length());
    }
}
