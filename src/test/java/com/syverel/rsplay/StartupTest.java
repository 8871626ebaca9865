package com.syverel.rsplay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** Issue 9: the app starts through main and shows its first screen. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @After
    public void tearDown() {
        AppHarness.stop();
    }

    @Test
    public void firstStartWithoutAccountShowsSettings() throws Exception {
        AppHarness.launch();
        AppHarness.settle(3000, 30000);
        assertTrue(AppHarness.texts().toString(), AppHarness.showing("Device ID"));
        AppHarness.launch();
        AppHarness.settle(3000, 30000);
        assertTrue(AppHarness.texts().toString(), AppHarness.showing("Token"));
    }
}
