/*
 * Tests sign-in, sign-out, the header connection check, back navigation and the reset and
 * clear-cache dialogs against the AppHarness server. They drive the page through real clicks,
 * editor actions and AlertDialog buttons. The static helpers are package-visible for reuse by
 * StartupTest, and each settles the looper after acting so the next assertion sees the result.
 * Tests open with launchGranted, which grants permissions before launch. The last tests check the
 * rules directly: which DeviceID/Token pairs count as signed in, and how 427 sub-codes tell a
 * server outage from a refusal.
 */
package com.syverel.rsplay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import anywheresoftware.b4a.objects.B4XViewWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;

import static com.syverel.rsplay.AppHarness.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign in and out, the connection check, reset settings and clear cache. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @After
    public void tearDown() {
        // Stops the harness after every test, passed or failed.
        AppHarness.stop();
    }

    // ---- small helpers, also used by StartupTest ----

    static void click(B4XViewWrapper w) {
        AppHarness.press(w);
        AppHarness.settle(500, 30000);
    }

    /** Answers the dialog on top (a DialogInterface.BUTTON_* value) and lets the app go on. */
    static void answer(int which) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Fails when no dialog is up, rather than clicking a stale one.
        assertTrue("a dialog shows", d != null && d.isShowing());
        d.getButton(which).performClick();
        AppHarness.settle(500, 30000);
    }

    /** Clicks the first clickable view of row i of the list. */
    static void row(int i) {
        ViewGroup row = (ViewGroup) main._mainpage._customlistview._getpanel(i).getObject();
        for (int k = 0; k < row.getChildCount(); k++) {
            // Rows contain views without click listeners, so this picks the first child that has
            // one. If no child has one, it throws.
            if (row.getChildAt(k).hasOnClickListeners()) {
                row.getChildAt(k).performClick();
                AppHarness.settle(500, 30000);
                return;
            }
        }
        throw new AssertionError("row " + i + " has no clickable view");
    }

    /** A device on which the install and overlay permissions are granted: no permission messages. */
    static b4xmainpage launchGranted() throws Exception {
        // Both grants are set before launch so that startup already sees them.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        ShadowSettings.setCanDrawOverlays(true);
        AppHarness.launch();
        AppHarness.settle(1500, 30000);
        return main._mainpage;
    }

    /** Types the pair into the settings screen's fields and presses Enter in the token field. */
    static void signIn(String did, String tok) {
        b4xmainpage pg = main._mainpage;
        ((EditText) view(pg._didtextfield)).setText(did);
        ((EditText) view(pg._toktextfield)).setText(tok);
        ((EditText) view(pg._toktextfield)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // busy goes false when the sign-in ends, whether it succeeded or not.
        assertTrue("the sign-in ends", AppHarness.pump(() -> !pg.busy, 30000));
        AppHarness.settle(500, 30000);
    }

    static String glyph(B4XViewWrapper w) {
        // Compares a button's icon by the hex code of its first character.
        return Integer.toHexString(((TextView) view(w)).getText().charAt(0));
    }

    // ---- the jobs ----

    @Test
    public void signInFromSettings() throws Exception {
        b4xmainpage pg = launchGranted();
        int before = AppHarness.server.requests().size();
        // With both fields empty, pressing the button focuses the device ID field; with the token
        // still empty, the next press focuses the token field.
        click(pg._authbutton);
        assertTrue(view(pg._didtextfield).isFocused());
        ((EditText) view(pg._didtextfield)).setText("RSP1001");
        click(pg._authbutton);
        assertTrue(view(pg._toktextfield).isFocused());
        // The request count is unchanged, so neither press reached the server.
        assertEquals("empty fields send nothing", before, AppHarness.server.requests().size());

        ((EditText) view(pg._toktextfield)).setText("0000");
        click(pg._authbutton);
        assertTrue(AppHarness.texts().toString(), AppHarness.showing("Invalid device ID or token"));
        assertEquals("", pg.accountData.Token);
        // These two presses bring the settings screen back for the real sign-in.
        click(pg._starterbutton);
        click(pg._rightbutton);
        assertTrue(AppHarness.showing("Device ID"));
        signIn("RSP1001", "a7f3c9e2");
        assertEquals(pg._view_player, pg.currentView);
        assertTrue(view(pg._playbutton).isShown());
        // The account is persisted under the key "Account" with both values.
        b4xmainpage._accountdata stored = (b4xmainpage._accountdata) pg.keyValueStore._get("Account");
        assertEquals("RSP1001", stored.DeviceID);
        assertEquals("a7f3c9e2", stored.Token);
        // Sign-in fetches the account, the category list and the station list, each with did and
        // tok in the path.
        assertTrue(AppHarness.server.requests().toString(), AppHarness.server.requests().containsAll(java.util.List.of(
                "GET /str/rsPlay.cfm/did.RSP1001/tok.a7f3c9e2",
                "GET /str/stations/categoryList.cfm/did.RSP1001/tok.a7f3c9e2",
                "GET /str/stations/stationList.cfm/did.RSP1001/tok.a7f3c9e2")));
        assertTrue(pg.categories._getsize() > 0 && pg.stations._getsize() > 0);
        assertTrue(pg.keyValueStore._containskey("LastDownloadDataDateTime"));
    }

    @Test
    public void signOutAsksFirst() throws Exception {
        b4xmainpage pg = launchGranted();
        signIn("RSP1002", "b8e4d0f3");
        click(pg._rightbutton);
        // The settings screen shows the signed-in account's token.
        assertTrue(AppHarness.showing("b8e4d0f3"));
        click(pg._authbutton);
        assertTrue(AppHarness.showing("Sign out of the player account?"));
        // Declining keeps the account. Accepting signs out, returns to settings, empties and
        // re-enables the token field, and stores an empty token.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(pg._issignedin());
        click(pg._authbutton);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(pg._issignedin());
        assertEquals(pg._view_settings, pg.currentView);
        assertEquals("", ((EditText) view(pg._toktextfield)).getText().toString());
        assertTrue(view(pg._toktextfield).isEnabled());
        assertEquals("", ((b4xmainpage._accountdata) pg.keyValueStore._get("Account")).Token);
    }

    @Test
    public void connectionCheckFromHeader() throws Exception {
        b4xmainpage pg = launchGranted();
        click(pg._leftbutton);
        // A reachable server gives this message and one icon; setAvailable(false) gives the other
        // message and icon, after a probe request.
        assertTrue(AppHarness.showing("Server Is available!"));
        assertEquals("e2c2", glyph(pg._leftbutton));
        answer(DialogInterface.BUTTON_POSITIVE);

        AppHarness.server.setAvailable(false);
        click(pg._leftbutton);
        assertTrue(AppHarness.showing("Service temporarily unavailable"));
        assertEquals("e2c1", glyph(pg._leftbutton));
        assertTrue(AppHarness.server.requests().contains("GET /probe/"));
        answer(DialogInterface.BUTTON_POSITIVE);

        // With the server stopped entirely, the check reports "No connection".
        AppHarness.server.stop();
        click(pg._leftbutton);
        assertTrue(AppHarness.showing("No connection"));
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void headerLeftButtonGoesBackFromStationsAndSearch() throws Exception {
        b4xmainpage pg = launchGranted();
        signIn("RSP1001", "a7f3c9e2");
        click(pg._searchbutton);
        assertEquals(pg._view_search, pg.currentView);
        click(pg._leftbutton);
        assertEquals(pg._view_player, pg.currentView);
        click(pg._musicbutton);
        row(0);
        assertEquals(pg._view_stations, pg.currentView);
        // Going back from stations to categories must send no request.
        int requests = AppHarness.server.requests().size();
        click(pg._leftbutton);
        assertEquals(pg._view_categories, pg.currentView);
        assertEquals("no connection check", requests, AppHarness.server.requests().size());
    }

    @Test
    public void resetSettingsAndClearCache() throws Exception {
        b4xmainpage pg = launchGranted();
        signIn("RSP1001", "a7f3c9e2");
        // CurrentStationID is written so that the reset can be seen removing it, and one file is
        // created in each cache directory.
        pg.keyValueStore._put("CurrentStationID", 3);
        File track = new File(pg.cacheDir, "1001");
        File image = new File(pg.categoryImageDir, "pop.png");
        assertTrue(track.createNewFile() && image.createNewFile());
        click(pg._rightbutton);
        click(pg._favoritesbutton);
        assertTrue(AppHarness.showing("Reset settings?"));
        // The reset keeps the account and then asks about the cache; declining that leaves the
        // files in place.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(pg.keyValueStore._containskey("CurrentStationID"));
        assertEquals("RSP1001", ((b4xmainpage._accountdata) pg.keyValueStore._get("Account")).DeviceID);
        assertTrue(AppHarness.showing("Clear cache?"));
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(track.exists());
        // On the second round the reset is declined and the clear is accepted. The files go, but
        // both directories remain.
        click(pg._favoritesbutton);
        answer(DialogInterface.BUTTON_NEGATIVE);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(track.exists() || image.exists());
        assertTrue(new File(pg.cacheDir).isDirectory() && new File(pg.categoryImageDir).isDirectory());
    }

    // ---- the rules ----

    @Test
    public void isSignedInNeedsBothValues() throws Exception {
        b4xmainpage pg = launchGranted();
        // Expected result: the device ID must be non-empty and the token must be non-blank after
        // trimming, so "  " does not count.
        String[][] cases = {{"RSP1001", ""}, {"", "a7f3c9e2"}, {"RSP1001", "  "}, {"RSP1001", "a7f3c9e2"}};
        for (String[] c : cases) {
            pg.accountData.DeviceID = c[0];
            pg.accountData.Token = c[1];
            assertEquals(c[0] + "/" + c[1], c[0].length() > 0 && c[1].trim().length() > 0, pg._issignedin());
        }
    }

    @Test
    public void status427SubcodesTellServerDownFromRefusal() throws Exception {
        b4xmainpage pg = launchGranted();
        // Sub-code 502 marks the server as down: the message shows and IsAvailable is false.
        AppHarness.server.refuse("Down for maintenance", 502);
        signIn("RSP1001", "a7f3c9e2");
        assertTrue(AppHarness.showing("Down for maintenance"));
        assertFalse(pg.serverData.IsAvailable);
        // Returns to settings so that the second sign-in can be typed.
        pg.showSettings();
        // Sub-code −1 is a refusal: the server stays available but the account is not signed in.
        AppHarness.server.refuse("Account locked", -1);
        signIn("RSP1001", "a7f3c9e2");
        assertTrue(AppHarness.showing("Account locked"));
        assertTrue(pg.serverData.IsAvailable);
        assertFalse(pg._issignedin());
        // The subscription check's subcodes: StatusHistoryTraceTest.subscriptionCheckFailures.
    }
}
