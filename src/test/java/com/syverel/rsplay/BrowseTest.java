package com.syverel.rsplay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.B4XViewWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import static com.syverel.rsplay.AppHarness.pump;
import static com.syverel.rsplay.AppHarness.showing;
import static com.syverel.rsplay.AppHarness.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Browse categories and stations, favourites, search. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseTest {
    /**
     * Holds the page of the current launch and is refreshed by every start().
     */
    private b4xmainpage pg;

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    /** Starts the app (a restart when it ran before) and waits for its first screen; no dialog left open. */
    private void start() throws Exception {
        // Waits until the screen has been unchanged for 2 s (at most 60 s), then confirms any open
        // dialog.
        AppHarness.launch();
        AppHarness.settle(2000, 60000);
        answer(DialogInterface.BUTTON_POSITIVE);
        pg = main._mainpage;
    }

    private void signIn() throws Exception {
        start();
        ((EditText) view(pg._didtextfield)).setText("RSP1001");
        ((EditText) view(pg._toktextfield)).setText("a7f3c9e2");
        // Passes only once the player view is current and the page is no longer busy.
        click(pg._authbutton);
        assertTrue(pump(() -> pg.currentView == pg._view_player && !pg.busy, 60000));
        AppHarness.settle(1000, 20000);
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    private static void answer(int button) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // With no open dialog nothing is clicked, but the app is still settled.
        if (d != null && d.isShowing()) d.getButton(button).performClick();
        AppHarness.settle(300, 5000);
    }

    private static void click(B4XViewWrapper w) {
        AppHarness.press(w);
        AppHarness.settle(300, 20000);
    }

    private B4XViewWrapper row(int index, int view) {
        // Returns a child of a list row by position: in these tests 0 is the image, 1 the name, 2
        // the star and 3 the play button.
        return pg._customlistview._getpanel(index).GetView(view);
    }

    private static String glyph(int code) {
        // Turns an icon-font code point into the one-character string the buttons show.
        return String.valueOf((char) code);
    }

    private static Bitmap shown(View imageView) {
        BitmapDrawable d = (BitmapDrawable) ((ImageView) imageView).getDrawable();
        // Returns null while no image has been set.
        return d == null ? null : d.getBitmap();
    }

    /** The view shows dir/file as the app loads images (a file, or an asset in File.DirAssets). */
    private static boolean shows(View imageView, String dir, String file) throws IOException {
        Bitmap b = shown(imageView);
        // Loads the same file at the shown size and compares the pixels, so a match means the view
        // shows that file.
        return B4XViewWrapper.XUI.LoadBitmapResize(dir, file, b.getWidth(), b.getHeight(), true).getObject().sameAs(b);
    }

    private long listCalls() {
        // Counts only requests to the stations path, which is how list downloads are counted.
        return AppHarness.server.requests().stream().filter(r -> r.contains("/str/stations/")).count();
    }

    @Test
    public void musicButtonShowsCategoriesRefreshedWhenStaleAndHeaderButtonUpdatesThem() throws Exception {
        signIn();
        // Takes the count after sign-in as the baseline; opening categories right after sign-in
        // must not raise it.
        long calls = listCalls();
        click(pg._musicbutton);
        assertTrue(AppHarness.texts().toString(), pump(() -> showing("Classical"), 20000));
        assertEquals("Categories", pg._headerlabel.getText());
        assertTrue(pump(() -> shown(view(row(2, 0))) != null, 20000));
        // The row shows the image fetched into the cache; data signed in just now is not fetched again.
        assertTrue(shows(view(row(2, 0)), pg.categoryImageDir, "cat3.png"));
        assertEquals(calls, listCalls());
        // Older than 6 hours: the music button fetches both lists again and stores the new time.
        click(pg._rightbutton);
        // Moving the stored time back 7 hours makes the data older than the 6-hour limit, so the
        // next music click must fetch again.
        long stale = pg.lastDownloadDateTime -= 7 * 3600000L;
        click(pg._musicbutton);
        // Two new requests mean both lists were fetched again.
        assertTrue(pump(() -> listCalls() == calls + 2 && showing("Classical"), 20000));
        // The stored time must be newer than the stale time plus 6 hours, which shows a fresh time
        // was saved.
        assertTrue(BA.ObjectToLongNumber(pg.keyValueStore._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvv4("LastDownloadDataDateTime")) > stale + 6 * 3600000L);
        // In the categories view the header's button updates the lists.
        click(pg._favoritesbutton);
        assertTrue(pump(() -> listCalls() == calls + 4 && showing("Classical"), 20000));
        assertEquals("Categories", pg._headerlabel.getText());
    }

    @Test
    @Config(qualifiers = "w320dp-h216dp")
    public void categoryRowOpensItsStationsAndBackKeepsScrollPositions() throws Exception {
        signIn();
        click(pg._musicbutton);
        assertTrue(pump(() -> showing("Classical"), 20000));
        pg._customlistview._sv.setScrollViewOffsetY(40);
        AppHarness.settle(300, 5000);
        click(row(1, 1));
        assertTrue(AppHarness.texts().toString(), pump(() -> showing("Jazz Cafe"), 20000));
        assertEquals("Jazz", pg._headerlabel.getText());
        assertFalse(view(pg._headerlabel).isEnabled());
        assertEquals(glyph(0xe317), pg._leftbutton.getText());
        assertEquals(2, pg._customlistview._getsize());
        assertEquals("Smooth Jazz", row(0, 1).getText());
        assertEquals(glyph(0xe87e), row(0, 2).getText());
        assertEquals(glyph(0xe037), row(0, 3).getText());
        assertTrue(pump(() -> shown(view(row(1, 0))) != null, 20000));
        pg._customlistview._sv.setScrollViewOffsetY(10);
        AppHarness.settle(300, 5000);
        // Back from the search: the category last shown, at its position.
        click(pg._searchbutton);
        // Going back from search returns to the last category at its saved offset of 10; going
        // back again returns to the categories at their offset of 40.
        click(pg._leftbutton);
        assertTrue(pump(() -> showing("Jazz Cafe"), 20000));
        assertEquals("Jazz", pg._headerlabel.getText());
        assertEquals(10, pg._customlistview._sv.getScrollViewOffsetY());
        click(pg._leftbutton);
        assertTrue(pump(() -> showing("Classical"), 20000));
        assertEquals(40, pg._customlistview._sv.getScrollViewOffsetY());
    }

    @Test
    public void favouritesAreKeptAcrossStartsListedAndDeleted() throws Exception {
        signIn();
        click(pg._musicbutton);
        assertTrue(pump(() -> showing("Classical"), 20000));
        click(row(1, 1));
        assertTrue(pump(() -> showing("Jazz Cafe"), 20000));
        // Stars both stations of the Jazz category; the second star's glyph then changes.
        click(row(0, 2));
        click(row(1, 2));
        assertEquals(glyph(0xe87d), row(1, 2).getText());
        // The restart keeps the stored favourites, so they must appear again after start().
        start();
        click(pg._favoritesbutton);
        assertTrue(AppHarness.texts().toString(), pump(() -> showing("Jazz Cafe") && showing("Smooth Jazz"), 20000));
        assertEquals("Favorite stations", pg._headerlabel.getText());
        assertEquals(glyph(0xe15d), row(0, 2).getText());
        // The star in the favourites list removes the row.
        click(row(0, 2));
        assertFalse(showing("Smooth Jazz"));
        click(pg._favoritesbutton);
        assertTrue(showing("Delete all favorite stations?"));
        answer(DialogInterface.BUTTON_POSITIVE);
        // Confirming "delete all" returns to the player and empties both the in-memory list and
        // the stored list.
        assertEquals(pg._view_player, pg.currentView);
        assertEquals(0, pg.favoriteIds.getSize());
        assertEquals(0, ((List<?>) pg.keyValueStore._vvvvvvvvvvvvvvvvvvvvvvvvvvvvvv4("FavoritesList")).size());
    }

    @Test
    public void searchListsMatchesOrSaysWhy() throws Exception {
        signIn();
        click(pg._searchbutton);
        assertEquals("Search stations", pg._headerlabel.getText());
        ((EditText) view(pg._startertextfield)).setText("po");
        click(pg._starterbutton);
        assertTrue(showing("Enter 3+ characters"));
        answer(DialogInterface.BUTTON_POSITIVE);
        ((EditText) view(pg._startertextfield)).setText("Jazz");
        click(pg._starterbutton);
        assertTrue(AppHarness.texts().toString(), pump(() -> showing("Jazz Cafe") && showing("Smooth Jazz"), 20000));
        assertEquals("Search result", pg._headerlabel.getText());
        assertEquals(2, pg._customlistview._getsize());
        click(pg._searchbutton);
        ((EditText) view(pg._startertextfield)).setText("xyz");
        click(pg._starterbutton);
        assertTrue(showing("Not found"));
    }

    /** A stand-in whose lists also hold a "New Stations" station; stray files in both image caches. */
    @Test
    public void listParsingSkipsTopAndNewStationsCleansImagesAndSearchMatchesTrimmedNames() throws Exception {
        File data = Files.createTempDirectory("rsplay-data").toFile();
        Path from = Paths.get("stubs/server/data");
        try (Stream<Path> all = Files.walk(from)) {
            for (Path p : (Iterable<Path>) all.skip(1)::iterator) Files.copy(p, data.toPath().resolve(from.relativize(p)));
        }
        // Adds a station under the "New Stations" category; the assertions below expect it to be
        // left out.
        Files.write(new File(data, "stations.txt").toPath(), "92|New Stations|Fresh Jazz|st21.png||2001\n".getBytes(),
                java.nio.file.StandardOpenOption.APPEND);
        AppHarness.startServer(data);
        start();
        // Stray files placed in both caches must be gone after the downloads.
        Files.write(new File(pg.categoryImageDir, "old.png").toPath(), new byte[]{1});
        Files.write(new File(pg.stationImageDir, "old.png").toPath(), new byte[]{1});
        // Runs both downloads to completion directly, without clicking through the UI.
        AppHarness.finish(pg.downloadCategories(), 20000);
        AppHarness.finish(pg.downloadStations(), 20000);
        assertEquals(3, pg.categories._getsize());
        b4xmainpage._categorydata jazz = (b4xmainpage._categorydata) pg.categories._get(2);
        assertEquals(Arrays.asList("Jazz", "JAZ", "21,22", "/media/images/cat2.png"),
                Arrays.asList(jazz.Name, jazz.ShortName, jazz.Stations, jazz.ImagePath));
        assertEquals("/media/images/st12.png", ((b4xmainpage._stationdata) pg.stations._get(12)).ImagePath);
        assertEquals(5, pg.stations._getsize());
        // Ids 91 and 92 must be missing from the parsed stations.
        assertEquals(null, pg.stations._get(91));
        assertEquals(null, pg.stations._get(92));
        assertFalse(new File(pg.categoryImageDir, "old.png").exists());
        assertFalse(new File(pg.stationImageDir, "old.png").exists());
        // Search: trimmed, any case, 3+ characters; the skipped "Fresh Jazz" is not found.
        pg.showSearch();
        ((EditText) view(pg._startertextfield)).setText(" JAZZ ");
        pg.searchStations();
        AppHarness.settle(300, 5000);
        assertEquals(Arrays.asList(21, 22), Arrays.asList(pg._customlistview._getvalue(0), pg._customlistview._getvalue(1)));
        pg.showSearch();
        ((EditText) view(pg._startertextfield)).setText(" ab ");
        pg.searchStations();
        assertTrue(showing("Enter 3+ characters"));
        // An image the server does not have: logo.jpg.
        ImageView iv = new ImageView(main.mostCurrent);
        // An image the server does not have falls back to the logo.jpg asset.
        pg._loadimage(B4XViewWrapper.wrap(iv), "/media/images/none.png", pg.categoryImageDir);
        assertTrue(pump(() -> shown(iv) != null, 20000));
        assertTrue(shows(iv, anywheresoftware.b4a.objects.streams.File.getDirAssets(), "logo.jpg"));
    }
}
