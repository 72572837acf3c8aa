package com.quavomex.lacateespaiculturalfigueres;

import android.view.ViewGroup;

import com.quavomex.lacateespaiculturalfigueres.activities.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import newsstand.NewsstandServer;

/**
 * The app's start here: `mvn -B test -Dtest=StartApp` runs the stand-in newsstand server, starts the
 * launcher activity under Robolectric and prints the newsstand's tiles. Left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        NewsstandServer server = AppDriver.startServer(AppDriver.SAMPLE);
        try {
            MenuActivity menu = AppDriver.launch();
            System.out.println("Newsstand:");
            for (ViewGroup tile : AppDriver.tiles(menu)) System.out.println("  " + AppDriver.describe(tile));
        } finally {
            server.stop();
        }
    }
}
