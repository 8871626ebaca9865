/*
 * Runs the app once under Robolectric on a 360 by 640 dp screen with native graphics, so that the
 * window can be drawn to a PNG. AppHarness starts the server, launches main and waits for the
 * screen to settle. The visible texts are then printed and the window is saved. The finally block
 * always calls AppHarness.stop, so the server is shut down even when launch or settle throws.
 */
package com.syverel.rsplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command's launcher (not a test: its name does not end in Test):
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * It starts the stand-in server, points the app at it, launches main as Android would, lets the first screen
 * come up, prints the texts on the screen and writes the window to target/screen.png. The host's part, no more.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        try {
            AppHarness.startServer();
            System.out.println("Stand-in server: " + AppHarness.server.baseUrl());
            AppHarness.launch();
            AppHarness.settle(3000, 30000);
            System.out.println("On the screen:");
            for (String text : AppHarness.texts()) System.out.println("  " + printable(text));
            File png = AppHarness.screenshot(new File("target/screen.png"));
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            AppHarness.stop();
        }
    }

    /** Icon-font glyphs (private use area) are printed as \\uXXXX. */
    private static String printable(String text) {
        StringBuilder b = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c >= 0xE000 && c <= 0xF8FF) b.append(String.format("\\u%04X", (int) c));
            else b.append(c);
        }
        return b.toString();
    }
}
