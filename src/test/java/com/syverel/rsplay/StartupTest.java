/*
 * Drives the whole app under Robolectric to check start-up and the activity lifecycle: first and
 * second launches, the permission dialogs on foreground, helper service starts and stops around
 * pause and resume, back-key navigation, and migration of stored data across version codes and key
 * layouts. Each test launches through AppHarness and the SignInTest helpers, then reads the live
 * b4xmainpage from main._mainpage. A relaunch builds a new page that reads the same key-value
 * store, and that store is how state is carried from one launch to the next.
 */
package com.syverel.rsplay;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.syverel.rsplay.SignInTest.answer;
import static com.syverel.rsplay.SignInTest.click;
import static com.syverel.rsplay.SignInTest.launchGranted;
import static com.syverel.rsplay.SignInTest.row;
import static com.syverel.rsplay.SignInTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start-up, the first screen, foreground, background, the back key and the permissions. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @After
    public void tearDown() {
        // Stopping after every test, even a failed one, keeps server and controller state from
        // leaking into the next test.
        AppHarness.stop();
    }

    /** Whether the service was started (started) or stopped since the last look; the records are emptied. */
    private static boolean seen(ShadowApplication app, boolean started) {
        boolean seen = false;
        // Drains the whole started- or stopped-service queue, so a later call only sees intents
        // recorded after this one. The result is true if any drained intent targeted helper,
        // however many other intents came with it.
        for (Intent i = next(app, started); i != null; i = next(app, started)) {
            seen |= i.getComponent().getClassName().equals(helper.class.getName());
        }
        return seen;
    }

    private static Intent next(ShadowApplication app, boolean started) {
        return started ? app.getNextStartedService() : app.getNextStoppedService();
    }

    @Test
    public void firstStartShowsSettingsSecondStartFindsTheAccount() throws Exception {
        // A first launch with nothing stored is expected to open the settings screen, which holds
        // the Device ID field.
        b4xmainpage pg = launchGranted();
        assertTrue(AppHarness.texts().toString(), AppHarness.showing("Device ID"));
        for (String dir : new String[] {pg.cacheRootDir, pg.cacheDir, pg.adsDir, pg.categoryImageDir, pg.stationImageDir}) {
            assertTrue(dir, new File(dir).isDirectory());
        }
        assertTrue(pg.statusTimer.getEnabled() && pg.traceLogTimer.getEnabled() && pg.downloadTimer.getEnabled());
        // What a signed-in session leaves in the store.
        pg.accountData.DeviceID = "RSP1001";
        pg.accountData.Token = "a7f3c9e2";
        pg.saveSubscriptionData();
        pg.keyValueStore._put("FavoritesList", java.util.List.of(2, 3));

        // Relaunching creates a new page, as assertNotSame checks, so everything asserted
        // afterwards must have come from the store and not from the old page.
        AppHarness.launch();
        AppHarness.settle(1500, 30000);
        b4xmainpage second = main._mainpage;
        assertNotSame(pg, second);
        assertTrue(second._issignedin());
        assertEquals(java.util.List.of(2, 3), second.favoriteIds.getObject());
        assertEquals(second._view_player, second.currentView);
        assertTrue(AppHarness.view(second._playbutton).isShown());
        // The stored device ID and token go into the category list request as path segments, here
        // did.RSP1001/tok.a7f3c9e2.
        assertTrue(AppHarness.server.requests().contains("GET /str/stations/categoryList.cfm/did.RSP1001/tok.a7f3c9e2"));
        assertTrue(second.categories._getsize() > 0 && second.stations._getsize() > 0);
        assertTrue(second.keyValueStore._containskey("LastDownloadDataDateTime"));
    }

    @Test
    public void foregroundChecksServerAndAsksForPermissions() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Both the install and the overlay permission start denied, so the app must ask for each
        // in turn: install first, then overlay.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
        ShadowSettings.setCanDrawOverlays(false);
        main m = AppHarness.launch();
        AppHarness.settle(1500, 30000);
        assertTrue(AppHarness.server.requests().contains("GET /str/statusCheck.cfm"));
        // Coming to the foreground is expected to stop the helper service.
        assertTrue(seen(app, false));
        assertTrue(AppHarness.showing("Please allow the installation of new versions"));
        answer(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity activity = shadowOf(m);
        Intent settings = activity.getNextStartedActivityForResult().intent;
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", settings.getAction());
        // The permission is granted before the result is delivered, so the app's recheck on the
        // result finds it allowed and moves on to the overlay question.
        shadowOf(m.getPackageManager()).setCanRequestPackageInstalls(true);
        activity.receiveResult(settings, 0, null);
        AppHarness.settle(500, 30000);
        assertTrue(AppHarness.showing("Please allow RS-PLAY to display notifications on top of other apps"));
        answer(DialogInterface.BUTTON_POSITIVE);
        settings = activity.getNextStartedActivityForResult().intent;
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", settings.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        activity.receiveResult(settings, 0, null);
        AppHarness.settle(500, 30000);
        assertTrue(main._mainpage.hasPermissions);
        assertFalse(AppHarness.showing("Please allow"));
    }

    @Test
    public void deniedNotificationsStopTheForegroundChecks() throws Exception {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // With notifications disabled, the launch is expected to request POST_NOTIFICATIONS before
        // anything else.
        shadowOf(nm).setNotificationsEnabled(false);
        main m = AppHarness.launch();
        AppHarness.pump(500);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(m).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is delivered by hand with request code 8412. It must end in a toast, with no
        // install or overlay prompt and no stop of the helper.
        m.onRequestPermissionsResult(8412, new String[] {Manifest.permission.POST_NOTIFICATIONS},
                new int[] {PackageManager.PERMISSION_DENIED});
        AppHarness.settle(500, 30000);
        assertEquals("no permission", ShadowToast.getTextOfLatestToast());
        assertFalse(AppHarness.showing("Please allow"));
        assertFalse(seen(shadowOf(RuntimeEnvironment.getApplication()), false));
    }

    @Test
    public void backgroundStartsTheHelperOnlyWhilePlaying() throws Exception {
        // The L suffix keeps the product in long: 30 x 24 x 3600 x 1000 = 2,592,000,000 ms, which
        // is beyond Integer.MAX_VALUE.
        AppHarness.startServer().setSubscriptionEndDate(System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        b4xmainpage pg = launchGranted();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        signIn("RSP1001", "a7f3c9e2");
        // Pausing while nothing plays must not start the helper.
        AppHarness.controller.pause();
        assertFalse(seen(app, true));
        AppHarness.controller.resume();
        click(pg._musicbutton);
        // From the categories list, the first row(0) opens a station list, as
        // backKeyGoesBackButNeverCloses confirms. The second is expected to start playback, which
        // the pump below waits for.
        row(0);
        row(0);
        assertTrue(AppHarness.pump(() -> pg.playerState == pg._player_state_playing, 30000));
        AppHarness.controller.pause();
        assertTrue(seen(app, true));
        // Empties the stop records left by the earlier resume, so the check after the next resume
        // counts only the new stop.
        seen(app, false);
        AppHarness.controller.resume();
        AppHarness.pump(500);
        assertTrue(seen(app, false));
    }

    @Test
    public void backKeyGoesBackButNeverCloses() throws Exception {
        b4xmainpage pg = launchGranted();
        main m = AppHarness.controller.get();
        signIn("RSP1001", "a7f3c9e2");
        click(pg._musicbutton);
        row(0);
        assertEquals(pg._view_stations, pg.currentView);
        // Back steps from stations to categories to the player. On the player it stays put and
        // never finishes the activity.
        m.onBackPressed();
        AppHarness.settle(500, 30000);
        assertEquals(pg._view_categories, pg.currentView);
        m.onBackPressed();
        AppHarness.settle(500, 30000);
        assertEquals(pg._view_player, pg.currentView);
        m.onBackPressed();
        AppHarness.settle(500, 30000);
        assertEquals(pg._view_player, pg.currentView);
        assertFalse(m.isFinishing());
    }

    // ---- the rules ----

    /** A restart with the given version code stored; a cached track and a stored station to see what survives. */
    private static b4xmainpage restartFrom(b4xmainpage pg, int storedVersion, File track) throws Exception {
        // A stored version code below currentVersion makes the next launch migrate. The stored
        // station 3 and the cache file show which resets ran.
        pg.keyValueStore._put("VersionCode", storedVersion);
        pg.keyValueStore._put("CurrentStationID", 3);
        assertTrue(track.exists() || track.createNewFile());
        AppHarness.launch();
        AppHarness.settle(1000, 30000);
        b4xmainpage next = main._mainpage;
        // After any launch the stored VersionCode must equal currentVersion. The stored value is
        // read as a Number and compared as a double.
        assertEquals(next.currentVersion, ((Number) next.keyValueStore._get("VersionCode")).doubleValue(), 0);
        return next;
    }

    @Test
    public void versionMigration() throws Exception {
        b4xmainpage pg = launchGranted();
        File track = new File(pg.cacheDir, "1001");
        // Below 393: the device ID of the old key "DeviceId", a reset and an empty cache.
        pg.keyValueStore._put("DeviceId", "RSP1001");
        pg = restartFrom(pg, 300, track);
        assertEquals("RSP1001", pg.accountData.DeviceID);
        assertTrue(AppHarness.showing("RSP1001"));
        assertFalse(track.exists());
        assertFalse(pg.keyValueStore._containskey("CurrentStationID"));
        // Below 407: a reset, the cache kept.
        pg = restartFrom(pg, 400, track);
        assertTrue(track.exists());
        assertFalse(pg.keyValueStore._containskey("CurrentStationID"));
        // From 407 on (here 500): neither; the stored station is restored.
        pg = restartFrom(pg, 500, track);
        assertEquals(3, pg.currentStationId);
        assertTrue(pg.keyValueStore._containskey("CurrentStationID"));
    }

    @Test
    public void accountMigration() throws Exception {
        b4xmainpage pg = launchGranted();
        pg.keyValueStore._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv6("Account");
        // Stores the account as separate keys; the launch must fold them into one Account record
        // and delete the separate keys.
        pg.keyValueStore._put("DeviceID", "RSP1001");
        pg.keyValueStore._put("PlayDisabled", true);
        pg.keyValueStore._put("TraceLog", true);
        pg.keyValueStore._put("SubscriptionEndDate", 1234567890000L);
        pg.keyValueStore._put("VolumeAds", 7);
        AppHarness.launch();
        AppHarness.settle(1000, 30000);
        pg = main._mainpage;
        assertTrue(AppHarness.showing("RSP1001"));
        b4xmainpage._accountdata a = (b4xmainpage._accountdata) pg.keyValueStore._get("Account");
        assertEquals("RSP1001", a.DeviceID);
        // No Token key was stored, so the folded record's Token is expected to be empty.
        assertEquals("", a.Token);
        assertTrue(a.IsPlayDisabled && a.IsTraceLog);
        assertEquals(1234567890000L, a.SubscriptionEndDate);
        assertEquals(7, a.VolumeAds);
        for (String key : new String[] {"DeviceID", "Token", "PlayDisabled", "TraceLog", "SubscriptionEndDate", "VolumeAds"}) {
            assertFalse(key, pg.keyValueStore._containskey(key));
        }
        // With an "Account" record, older keys are not read.
        pg.keyValueStore._put("DeviceID", "RSP1002");
        AppHarness.launch();
        AppHarness.settle(1000, 30000);
        assertEquals("RSP1001", main._mainpage.accountData.DeviceID);
    }
}
