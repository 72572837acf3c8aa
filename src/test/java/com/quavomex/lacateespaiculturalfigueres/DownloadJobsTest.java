/*
 * Robolectric tests that drive the newsstand menu through issue downloads. Each one taps a tile's
 * erase_id button, answers any prompt with a dialog button code, and runs the started activity to
 * its result. It then checks the tile's description and the files under the app's files directory.
 * setUp starts a local NewsstandServer on the sample data and tearDown stops it; both reset the
 * Statistics and analytics singletons, and tearDown also clears the static IabHelper.paid flag, so
 * no state carries from one test to the next. Helpers read the messages of shown dialogs, peek at
 * the next started activity and poll the analytics SDK's local SQLite event table.
 */
package com.quavomex.lacateespaiculturalfigueres;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.amplitude.api.Amplitude;
import com.quavomex.lacateespaiculturalfigueres.activities.DownloadActivity;
import com.quavomex.lacateespaiculturalfigueres.activities.MenuActivity;
import com.quavomex.lacateespaiculturalfigueres.billingutils.util.IabHelper;
import com.quavomex.lacateespaiculturalfigueres.utils.Statistics;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import newsstand.NewsstandServer;

import static com.quavomex.lacateespaiculturalfigueres.NewsstandJobsTest.CA;
import static com.quavomex.lacateespaiculturalfigueres.NewsstandJobsTest.NONE;
import static com.quavomex.lacateespaiculturalfigueres.NewsstandJobsTest.OK;
import static com.quavomex.lacateespaiculturalfigueres.NewsstandJobsTest.describe;
import static com.quavomex.lacateespaiculturalfigueres.NewsstandJobsTest.download;
import static com.quavomex.lacateespaiculturalfigueres.NewsstandJobsTest.runForResult;
import static com.quavomex.lacateespaiculturalfigueres.NewsstandJobsTest.tap;
import static com.quavomex.lacateespaiculturalfigueres.NewsstandJobsTest.unzipped;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Download and install, paid issues and statistics, and the download's error paths. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

    /**
     * The negative dialog button, handed to runForResult as the answer in the same way as the
     * imported OK and NONE.
     */
    static final int CANCEL = DialogInterface.BUTTON_NEGATIVE;

    /**
     * missingIssueOnServerRemovesPartialFiles replaces this server with one built on a copy of the
     * sample, so tearDown stops whichever server is current.
     */
    NewsstandServer server;

    @Before
    public void setUp() throws Exception {
        // Cleared before as well as after each test, so singletons left by any earlier test in the
        // same JVM are gone before the app launches.
        resetStatistics();
        server = NewsstandJobsTest.startServer(AppDriver.SAMPLE);
    }

    @After
    public void tearDown() throws Exception {
        // paid is static. If it were left true, a later billing test would start out as already
        // paid.
        IabHelper.paid = false;
        if (server != null) server.stop();
        resetStatistics();
    }

    /** Statistics and the analytics SDK are process singletons; each test starts a fresh process. */
    static void resetStatistics() throws Exception {
        // Setting the private static field to null drops the Statistics singleton that the class
        // holds.
        Field instance = Statistics.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Both SDK classes keep a static instances map. Clearing each map empties those caches so
        // the next test does not reuse objects from an earlier one. The call throws if a class or
        // field is missing.
        for (String cls : new String[]{"com.amplitude.api.Amplitude", "com.amplitude.api.DatabaseHelper"}) {
            Field map = Class.forName(cls).getDeclaredField("instances");
            map.setAccessible(true);
            ((Map<?, ?>) map.get(null)).clear();
        }
    }

    /**
     * Robolectric shadows this service, so the tests can set or remove the active network through
     * shadowOf.
     */
    static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Only peeks, so a later runForResult still finds the same started activity. It returns null
     * when nothing was started, otherwise the short class name, which begins with a dot when the
     * class is inside the app package.
     */
    static String nextStarted(Activity parent) {
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(parent).peekNextStartedActivityForResult();
        return next == null ? null : next.intent.getComponent().getShortClassName();
    }

    @Test
    public void downloadConfirmsMobileDataThenInstalls() throws Exception {
        MenuActivity menu = AppDriver.launch();
        // The active network at launch is not Wi-Fi, so the tap brings up the mobile-data prompt
        // before anything downloads.
        tap(menu, 0, R.id.erase_id);
        Activity download = runForResult(menu, OK); // OK on "not on Wi-Fi"
        assertTrue(download instanceof DownloadActivity);
        assertTrue(shownMessages().containsAll(Arrays.asList(
                menu.getString(R.string.no_wifi_message), menu.getString(R.string.downloading_file_message))));
        // The download activity must finish with RESULT_OK. The next runForResult then runs the
        // activity the menu starts on receiving that result.
        assertEquals(Activity.RESULT_OK, shadowOf(download).getResultCode());
        // NONE answers no prompt: this run only finishes the install, after which the tile offers
        // View and Delete.
        runForResult(menu, NONE);
        assertEquals("Número 1 (free) [View] [Delete]", describe(menu).get(0));
        assertTrue(new File(unzipped(menu, "1"), "sample1_ca/2/Article.xml").isFile());
        // Installing unzips into files/1 and deletes the downloaded zip.
        assertFalse("zip removed", new File(menu.getFilesDir(), "1/sample1_ca.zip").exists());
    }

    @Test
    public void networkStates_noInternetToast_cancelOnMobileData_noDialogOnWifi() throws Exception {
        MenuActivity menu = AppDriver.launch();
        // Keeps the launch network so it can be restored after the no-connection step.
        NetworkInfo mobile = connectivity().getActiveNetworkInfo();

        // With no active network the tap shows a toast instead of a prompt, so the run answers
        // nothing.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        tap(menu, 0, R.id.erase_id);
        runForResult(menu, NONE);
        assertEquals("There is no internet.", ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity()).setActiveNetworkInfo(mobile);
        // Back on mobile data, cancelling the prompt must leave no files/1 folder and must leave
        // the tile in its CA state.
        runForResult(tapped(menu, 0), CANCEL);
        // Gives background cleanup time to finish before the disk is checked.
        AppDriver.idle(300);
        assertFalse(new File(menu.getFilesDir(), "1").exists());
        assertEquals(CA, describe(menu).get(0));

        shadowOf(connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Forgets the dialogs recorded so far, so shownMessages sees only what the Wi-Fi tap
        // shows.
        ShadowDialog.reset();
        runForResult(tapped(menu, 0), NONE);
        assertFalse("no mobile-data dialog", shownMessages().contains(menu.getString(R.string.no_wifi_message)));
        runForResult(menu, NONE);
        assertEquals("Número 1 (free) [View] [Delete]", describe(menu).get(0));
    }

    /** Messages of the dialogs shown so far (framework and support-library dialogs). */
    static List<String> shownMessages() {
        List<String> messages = new ArrayList<>();
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            // Dialogs without a view under android.R.id.message are skipped, so a custom layout
            // adds nothing to the list.
            android.widget.TextView m = d.findViewById(android.R.id.message);
            if (m != null) messages.add(m.getText().toString());
        }
        return messages;
    }

    /**
     * Returns the same menu, so a tap can be nested directly inside runForResult.
     */
    static MenuActivity tapped(MenuActivity menu, int tile) {
        tap(menu, tile, R.id.erase_id);
        return menu;
    }

    @Test
    public void noSpaceShowsDialogAndRemovesPartialFiles() throws Exception {
        MenuActivity menu = AppDriver.launch();
        // Registers the data directory as 100 blocks with 0 free and 0 available, so the
        // free-space check fails.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 0, 0);
        // OK accepts the mobile-data prompt, and the download then stops for lack of space.
        runForResult(tapped(menu, 0), OK);
        AppDriver.idle(300);
        assertFalse("partial files removed", new File(menu.getFilesDir(), "1").exists());
        assertEquals(CA, describe(menu).get(0));
        assertTrue("no-space dialog", shownMessages().contains(menu.getString(R.string.download_cancelled)));
    }

    @Test
    public void missingIssueOnServerRemovesPartialFiles() throws Exception {
        // Serves a private copy of the sample, so its files can be deleted without touching the
        // shared sample.
        server.stop();
        File data = NewsstandJobsTest.copyOfSample();
        server = NewsstandJobsTest.startServer(data);
        MenuActivity menu = AppDriver.launch();
        // The content is deleted after launch, so tile 1 is still listed but its download fails.
        NewsstandJobsTest.deleteTree(new File(data, "sample/sample1_en/content"));
        Activity download = runForResult(tapped(menu, 1), OK);
        // A failed download ends with RESULT_CANCELED, and the partial files/2 folder must then
        // disappear.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(download).getResultCode());
        AppDriver.idle(300);
        assertFalse(new File(menu.getFilesDir(), "2").exists());
        assertEquals(NewsstandJobsTest.EN, describe(menu).get(1));
    }

    @Test
    @Config(qualifiers = "mcc996")
    public void billingUnpaidDownloadsNothingPaidDownloads() throws Exception {
        MenuActivity menu = AppDriver.launch();
        tap(menu, 0, R.id.erase_id);
        // A leading dot is stripped from the short name so it compares with the package-relative
        // class name.
        assertFalse("unpaid: no download", "activities.DownloadActivity".equals(nextStarted(menu).replaceFirst("^\\.", "")));
        assertEquals(CA, describe(menu).get(0));

        // With paid set, the same tap now downloads; download runs the whole flow.
        IabHelper.paid = true;
        download(menu, 0);
        assertEquals("Número 1 (free) [View] [Delete]", describe(menu).get(0));
        assertTrue(new File(unzipped(menu, "1"), "sample1_ca/1/Article.xml").isFile());
    }

    /** The analytics SDK's local event store (offline, nothing leaves the machine). */
    static List<String> events(int expected) throws Exception {
        // The loop reads up to 50 times, idling 100 ms between reads (about 5 s in all), until at
        // least expected events exist. After that it returns whatever it read, so the caller's
        // assertion shows the shortfall.
        File db = RuntimeEnvironment.getApplication().getDatabasePath("com.amplitude.api");
        List<String> events = new ArrayList<>();
        for (int i = 0; i < 50; i++) {
            events.clear();
            if (db.exists()) {
                SQLiteDatabase sql = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                // Rows in id order give the events in the order they were logged. Each row holds a
                // JSON object, and only its event_type is kept.
                try (Cursor c = sql.rawQuery("SELECT event FROM events ORDER BY id", null)) {
                    while (c.moveToNext()) {
                        events.add(new JSONObject(c.getString(0)).getString("event_type"));
                    }
                } catch (android.database.sqlite.SQLiteException noTableYet) {
                    // the SDK creates it on its own thread
                } finally {
                    sql.close();
                }
            }
            // Stops at expected or more. It does not wait for extra events beyond that count.
            if (events.size() >= expected) break;
            AppDriver.idle(100);
        }
        return events;
    }

    @Test
    @Config(qualifiers = "mcc995")
    public void statisticsWithKeyTheFiveEventsGoToTheAnalyticsSdk() throws Exception {
        // Offline, the SDK keeps events in its local store instead of uploading them, so events()
        // can read all of them.
        Amplitude.getInstance().setOffline(true);
        MenuActivity menu = AppDriver.launch();
        download(menu, 0);
        tap(menu, 0, R.id.read_id);
        // events(4) waits for the four events of the first launch, the download and the read.
        assertEquals(Arrays.asList("App Installed", "App Opened", "Issue Downloaded", "Issue Viewed"), events(4));

        // Changing the stored versionName makes the next launch read as an update of the installed
        // app.
        PackageInfo info = shadowOf(menu.getPackageManager()).getInternalMutablePackageInfo(menu.getPackageName());
        info.versionName = "2.0";
        AppDriver.launch();
        // Indexes 4 to 6 are the two events logged by the second launch.
        assertEquals(Arrays.asList("App Updated", "App Opened"), events(6).subList(4, 6));
    }

    @Test
    public void statisticsWithoutKeyNothingIsSent() throws Exception {
        MenuActivity menu = AppDriver.launch();
        download(menu, 0);
        tap(menu, 0, R.id.read_id);
        AppDriver.idle(300);
        // Under the default qualifiers the SDK never creates its database, so no event was stored.
        assertFalse(RuntimeEnvironment.getApplication().getDatabasePath("com.amplitude.api").exists());
    }
}
