/*
 * Drives the app's update flow under Robolectric, with each test launching the app through
 * AppHarness. The first test logs in and waits for the "Update Player" prompt. It then checks that
 * the package downloaded into the provider's shared folder matches the server's file byte for
 * byte, presses update, follows the install intent through the FileProvider, and relaunches as
 * version + 1 to see the package deleted. The other tests set ActualVersion and call _checkupdate
 * directly, checking the resulting updateState and the server's request log. setUp must run first,
 * because every expected file name and message is built from the versionCode it reads.
 */
package com.syverel.rsplay;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Build;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app update check, download and install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Request path of the update package: "GET " + APK in the server's request log tells whether a
     * download happened.
     */
    private static final String APK = "/str/app/rsplay.apk";
    private Application app;
    private int version;    // the manifest's versionCode; the stand-in offers version + 1

    @Before
    public void setUp() throws Exception {
        // The device lets this app install packages and draw over other apps.
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        ShadowSettings.setCanDrawOverlays(true);
        // getLongVersionCode is narrowed to int, so a versionCode above Integer.MAX_VALUE would
        // wrap and break every expected name.
        version = (int) app.getPackageManager().getPackageInfo(app.getPackageName(), 0).getLongVersionCode();
    }

    @After
    public void tearDown() {
        // JUnit runs this even after a failed assertion, so whatever the harness started never
        // carries into the next test.
        AppHarness.stop();
    }

    @Test
    public void newerVersionIsDownloadedInstalledAndConfirmed() throws Exception {
        AppHarness.startServer().setUpdateVersion(version + 1);
        AppHarness.launch();
        AppHarness.settle(2000, 30000);
        b4xmainpage p = main._mainpage;
        ((EditText) p._didtextfield.getObject()).setText("RSP1001");
        ((EditText) p._toktextfield.getObject()).setText("a7f3c9e2");
        AppHarness.press(p._authbutton);
        // On a timeout the failure message is AppHarness.texts(), so the report shows what was on
        // screen instead.
        assertTrue(AppHarness.texts().toString(), AppHarness.pump(() -> AppHarness.showing("Update Player"), 60000));
        assertFalse(p._messagelabel.getVisible());
        // A relative path resolves against the working directory, so the test must run from the
        // folder that holds stubs/server/data.
        byte[] bytes = Files.readAllBytes(new File("stubs/server/data/rsplay.apk").toPath());
        // Expected name is rsPlay plus the offered version, e.g. rsPlay43.apk when the manifest's
        // versionCode is 42.
        File apk = new File(starter._provider._sharedfolder, "rsPlay" + (version + 1) + ".apk");
        assertArrayEquals(bytes, Files.readAllBytes(apk.toPath()));

        AppHarness.press(p._updatebutton);
        // peek leaves the intent queued, so getNextStartedActivity below still takes it.
        assertTrue(AppHarness.pump(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("android.intent.action.INSTALL_PACKAGE", install.getAction());
        // Masking keeps only the read-grant bit, so other flags on the intent do not affect the
        // check.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The installer finds the package through the app's FileProvider.
        try (Cursor c = app.getContentResolver().query(install.getData(), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            // Name and size come back through the provider's query, proving the URI points at the
            // downloaded file itself.
            assertEquals(apk.getName(), c.getString(c.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(bytes.length, c.getLong(c.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }
        // Starting the installer must also finish the activity.
        assertTrue(AppHarness.controller.get().isFinishing());

        // The installer has put the new version in place; the app starts again.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        info.setLongVersionCode(version + 1);
        // Replacing the package entry makes getPackageInfo report version + 1 to the relaunched
        // app.
        shadowOf(app.getPackageManager()).installPackage(info);
        AppHarness.launch();
        assertTrue(AppHarness.pump(() -> AppHarness.showing("App version " + (version + 1) + " successfully installed"), 60000));
        assertFalse(apk.exists());
    }

    @Test
    public void onlyANewerVersionIsFetchedAndAPackageAtHandIsReused() throws Exception {
        AppHarness.launch();
        b4xmainpage p = main._mainpage;
        // An equal version must leave the state at _update_none.
        p.accountData.ActualVersion = version;
        p._checkupdate();
        AppHarness.pump(1000);
        assertEquals(p._update_none, p.updateState);

        p.accountData.ActualVersion = version + 1;
        // An empty file under the expected name is enough to count as downloaded, and the
        // assertion below proves no request for the package reached the server.
        new File(starter._provider._sharedfolder, "rsPlay" + (version + 1) + ".apk").createNewFile();
        p._checkupdate();
        AppHarness.pump(1000);
        assertEquals(p._update_downloaded, p.updateState);
        assertFalse(AppHarness.server.requests().contains("GET " + APK));
    }

    @Test
    public void olderDevicesReadNonMarketInstallsFromTheGlobalSettings() throws Exception {
        AppHarness.launch();
        Settings.Global.putString(app.getContentResolver(), "install_non_market_apps", "1");
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is written by reflection so only this check sees 19; the finally block restores
        // it for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        try {
            assertTrue(main._mainpage.isNonMarketInstallAllowed());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void incompleteDownloadIsDeletedWithItsMessage() throws Exception {
        AppHarness.startServer().truncateNextUpdate();
        AppHarness.launch();
        b4xmainpage p = main._mainpage;
        // With trace logging on, the incomplete-download warning is expected in traceLogList.
        p.accountData.IsTraceLog = true;
        p.accountData.ActualVersion = version + 1;
        p._checkupdate();
        // Polled until _update_error, since the download runs for an unknown time.
        assertTrue(AppHarness.pump(() -> p.updateState == p._update_error, 30000));
        assertTrue(AppHarness.server.requests().contains("GET " + APK));
        // The logged GET proves a download started; the missing file proves the partial one was
        // removed.
        assertFalse(new File(starter._provider._sharedfolder, "rsPlay" + (version + 1) + ".apk").exists());
        assertTrue(p.traceLogList.getObject().toString(), p.traceLogList.getObject().toString()
                .contains("The update file was not completely downloaded and will be deleted"));
    }
}
