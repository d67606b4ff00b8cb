package com.dalrono.elthemes_light_icicles;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts MainActivity as the launcher does, with the config cache seeded first, so that no test
 * reaches the config host. AdManager's IDs and host are static: each test gets them back as they
 * were.
 */
public abstract class AppTest {

    final Application app = RuntimeEnvironment.getApplication();
    private String[] saved;

    @Before
    public void saveStatics() {
        // Configs and tests overwrite these statics, and the next test would start with their
        // values.
        saved = new String[] { AdManager.appnextPlacementId, AdManager.facebookPlacementId, AdManager.admobAdUnitId, AdManager.configHost };
    }

    @After
    public void restoreStatics() {
        AdManager.appnextPlacementId = saved[0];
        AdManager.facebookPlacementId = saved[1];
        AdManager.admobAdUnitId = saved[2];
        AdManager.configHost = saved[3];
    }

    /** Caches the config as fetched at the given time, then starts the activity with the intent. */
    ActivityController<MainActivity> launch(String config, long fetchedAt, Intent intent) {
        // commit, not apply, so the cache is written before the activity reads it.
        app.getSharedPreferences(app.getPackageName(), 0).edit()
                .putString("jsonContents", config).putLong("jsonDate", fetchedAt).commit();
        // setup runs create, start and resume, as the launcher does.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // The config is read off the main thread.
        waitFor(() -> controller.get().adManager.config != null);
        // A ping still running could reset internetLive after a test sets it.
        waitForPings();
        return controller;
    }

    ActivityController<MainActivity> startWithAds(String config) {
        return startWithAds(config, null, () -> true);
    }

    /**
     * Starts with a fresh cached config and the intent and, once the config is read, lets the
     * providers be created, then plays a live internet.
     */
    ActivityController<MainActivity> startWithAds(String config, Intent intent, BooleanSupplier configRead) {
        ActivityController<MainActivity> controller = launch(config, System.currentTimeMillis(), intent);
        waitFor(configRead);
        // Moves the main looper's clock on 2 s so the delayed provider creation runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Set only after the pings have ended: the ping fails here and would clear it.
        AdManager.internetLive = true;
        return controller;
    }

    static void waitFor(BooleanSupplier condition) {
        // A condition still false after 5 s fails the test.
        long end = System.currentTimeMillis() + 5000;
        while (! condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) { fail("timed out"); }
            // Runs the work that background tasks post to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** checkInternet pings on a thread of its own: waits until every such ping has ended. */
    static void waitForPings() {
        // Matches the thread by its name, "checkInternet".
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> thread.getName().equals("checkInternet")));
    }

    static long logged(String message) {
        // Counts exact matches only, not messages that merely contain the text.
        return ShadowLog.getLogsForTag("ThemeTag").stream().filter(log -> log.msg.equals(message)).count();
    }
}
