/*
 * End-to-end Robolectric tests that drive the newsstand screens against a local NewsstandServer
 * serving sample data. setUp starts a server for every test and tearDown stops it. Tests that need
 * other data, or no server at all, stop it and start a new one. The helpers launch the app through
 * AppDriver, turn the tiles into strings, tap tile buttons and press dialog buttons. runForResult
 * takes the activity a parent started for a result, runs it until it finishes and hands its result
 * back to the parent. A download is a chain of a tile tap, OK on a dialog and then the unzip
 * activity.
 */
package com.quavomex.lacateespaiculturalfigueres;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavomex.lacateespaiculturalfigueres.activities.LanguageActivity;
import com.quavomex.lacateespaiculturalfigueres.activities.MainActivity;
import com.quavomex.lacateespaiculturalfigueres.activities.MenuActivity;
import com.quavomex.lacateespaiculturalfigueres.activities.OptimizeFolders;
import com.quavomex.lacateespaiculturalfigueres.activities.ParserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import newsstand.NewsstandServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The newsstand: catalogue, grid, update, delete, language filter, social links and start-up clean-up, each started the way a user starts it. */
@RunWith(RobolectricTestRunner.class)
public class NewsstandJobsTest {

    /**
     * The expected descriptions of the two sample tiles, Catalan then English, before either is
     * downloaded.
     */
    static final String CA = "Número 1 (free) [Preview] [Download]";
    static final String EN = "Issue 1 (free) [Preview] [Download]";

    /**
     * Set to null when a test stops the server without a replacement, so tearDown does not stop it
     * twice.
     */
    NewsstandServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer(AppDriver.SAMPLE);
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    // ---- helpers shared by the test classes of this part ----

    static NewsstandServer startServer(File data) throws Exception {
        // Registers the data directory with 100000 total, free and available blocks, so free-space
        // checks see room for downloads.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 100_000, 100_000);
        return AppDriver.startServer(data);
    }

    /** A temp copy of the sample data, for tests that change it. */
    static File copyOfSample() throws Exception {
        // Files.walk lists each directory before its contents, so every folder is created before
        // its files are copied. The first path is the root itself, which relativizes to "" and
        // resolves to the temp directory that already exists. REPLACE_EXISTING lets that first
        // copy succeed.
        Path to = Files.createTempDirectory("newsstand");
        Path from = AppDriver.SAMPLE.toPath();
        try (Stream<Path> all = Files.walk(from)) {
            for (Path p : (Iterable<Path>) all::iterator)
                Files.copy(p, to.resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
        }
        return to.toFile();
    }

    static void deleteTree(File f) {
        // Children are deleted first, because File.delete cannot remove a folder that still has
        // contents.
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteTree(c);
        f.delete();
    }

    static List<String> describe(MenuActivity menu) {
        // Lays the activity out first, so the tiles exist before they are read.
        AppDriver.layout(menu);
        List<String> out = new ArrayList<>();
        for (ViewGroup tile : AppDriver.tiles(menu)) out.add(AppDriver.describe(tile));
        return out;
    }

    static void tap(MenuActivity menu, int tile, int button) {
        AppDriver.layout(menu);
        AppDriver.tiles(menu).get(tile).findViewById(button).performClick();
        AppDriver.idle(100);
    }

    /**
     * Zero is not one of the DialogInterface button constants, so it can safely mean "press
     * nothing".
     */
    static final int NONE = 0, OK = DialogInterface.BUTTON_POSITIVE;

    /** Starts the activity `parent` started for a result, waits until it finishes, hands its result back. */
    static Activity runForResult(Activity parent, int dialogButton) throws Exception {
        // Consumes the next intent started for a result, so repeated calls walk through the chain
        // of activities one at a time.
        ShadowActivity.IntentForResult next = shadowOf(parent).getNextStartedActivityForResult();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.intent.getComponent().getClassName());
        Activity child = Robolectric.buildActivity(type, next.intent).setup().get();
        // The dialog is pressed after setup, because the child shows it while starting.
        if (dialogButton != NONE) pressLatest(dialogButton);
        for (int i = 0; i < 150 && !child.isFinishing(); i++) AppDriver.idle(100);
        assertTrue(type.getSimpleName() + " finished", child.isFinishing());
        // receiveResult delivers the child's result to the parent's onActivityResult. The idle
        // that follows lets the parent act on it.
        shadowOf(parent).receiveResult(next.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        AppDriver.idle(200);
        return child;
    }

    static void pressLatest(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Fails if no AlertDialog has been shown since the shadow was last reset.
        assertNotNull("a dialog is shown", dialog);
        dialog.getButton(button).performClick();
        AppDriver.idle(100);
    }

    /** Download on the tile, OK on the mobile-data dialog, then the unzip. */
    static void download(MenuActivity menu, int tile) throws Exception {
        // On a tile that is not yet downloaded, the erase_id button starts the download. After a
        // download, the same button deletes the issue (see
        // deleteRemovesFilesAndStateAndOffersDownload). The first child is the download, whose
        // mobile-data dialog gets OK. The second child is the unzip.
        tap(menu, tile, R.id.erase_id);
        runForResult(menu, OK);
        runForResult(menu, NONE);
    }

    static File unzipped(Context context, String issueId) {
        // The same layout RemoteIssue uses: filesDir/<issue_id>/unzipped.
        return new File(context.getFilesDir(), issueId + "/unzipped");
    }

    @Test
    public void startUpPostsAndCachesTheCatalogue() throws Exception {
        MenuActivity menu = AppDriver.launch();
        assertEquals(Arrays.asList(CA, EN), describe(menu));
        // The catalogue answer is stored in the external cache, and the offline case reads it from
        // there.
        File cache = new File(menu.getExternalCacheDir(), "xml_file.txt");
        assertTrue(new String(Files.readAllBytes(cache.toPath()), "UTF-8").contains("<Issue name=\"sample1_ca.zip\""));
    }

    @Test
    public void offlineOrServerDownUsesTheCachedAnswer() throws Exception {
        AppDriver.launch();
        // The first launch fills the cache. Only after that is the server stopped, and then the
        // network removed.
        AppDriver.idle(300); // the cache is written on its own thread
        server.stop();
        server = null;
        assertEquals("request fails", Arrays.asList(CA, EN), describe(AppDriver.launch()));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("no network", Arrays.asList(CA, EN), describe(AppDriver.launch()));
    }

    @Test
    public void startUpGoesOnWhileTheServerIsSlow() throws Exception {
        server.stop();
        server = null;
        Activity main;
        try (ServerSocket silent = new ServerSocket()) { // takes the request and never answers
            silent.setReuseAddress(true);
            silent.bind(new InetSocketAddress("127.0.0.1", 18080));
            long start = System.currentTimeMillis();
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertTrue("started at once", System.currentTimeMillis() - start < 5000);
            assertNull(shadowOf(main).getNextStartedActivity());
        }
        // Once the try block closes the socket, the request fails and MainActivity goes on to
        // MenuActivity.
        for (int i = 0; i < 100 && shadowOf(main).peekNextStartedActivity() == null; i++) AppDriver.idle(50);
        assertEquals("once the request fails", MenuActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gridShowsTilesBannerAndToolbar() throws Exception {
        MenuActivity menu = AppDriver.launch();
        assertEquals(Arrays.asList(CA, EN), describe(menu));
        View banner = menu.findViewById(R.id.header_view);
        // The banner opens its link in a browser through an ACTION_VIEW intent.
        banner.performClick();
        Intent web = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.org/", web.getDataString());
        // The logo and the covers load after some idling, so the image views are read only after
        // it.
        AppDriver.idle(500);
        assertNotNull("logo", ((ImageView) menu.findViewById(R.id.logo_in_bar)).getDrawable());
        assertNotNull("cover", ((ImageView) AppDriver.tiles(menu).get(0).findViewById(R.id.image_id)).getDrawable());
        assertNotNull(menu.findViewById(R.id.nav_view));
    }


    @Test
    public void noIssuesShowsNoInternetToast() throws Exception {
        server.stop();
        // An empty data folder serves no issues, so the grid is empty and a toast is shown.
        File empty = Files.createTempDirectory("empty").toFile();
        server = startServer(empty);
        MenuActivity menu = AppDriver.launch();
        assertTrue(AppDriver.tiles(menu).isEmpty());
        assertEquals("There is no internet.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updatePromptNoOpensYesDownloadsAgain() throws Exception {
        server.stop();
        File data = copyOfSample();
        server = startServer(data);
        download(AppDriver.launch(), 0);
        // Raising the version in the served copy makes the catalogue report a newer vers than the
        // one saved at download.
        File props = new File(data, "sample/sample1_ca/issue.properties");
        Files.write(props.toPath(), new String(Files.readAllBytes(props.toPath()), "UTF-8")
                .replace("version=1", "version=2").getBytes("UTF-8"));

        MenuActivity menu = AppDriver.launch();
        tap(menu, 0, R.id.read_id);
        // Answering No opens the copy already on disk, in the unzipped folder of issue 1.
        pressLatest(DialogInterface.BUTTON_NEGATIVE);
        Intent open = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(ParserActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getStringExtra("url").endsWith("/1/unzipped/sample1_ca"));

        tap(menu, 0, R.id.read_id);
        // Answering Yes runs the download and unzip chain again.
        pressLatest(DialogInterface.BUTTON_POSITIVE);
        runForResult(menu, OK);
        runForResult(menu, NONE);
        assertTrue(new File(unzipped(menu, "1"), "sample1_ca/1/Article.xml").isFile());
        // Clearing the shadow makes the null check below prove that no new prompt appeared.
        ShadowAlertDialog.reset();
        tap(menu, 0, R.id.read_id);
        assertNull("no prompt after the update", ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(ParserActivity.class.getName(), shadowOf(menu).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void deleteRemovesFilesAndStateAndOffersDownload() throws Exception {
        MenuActivity menu = AppDriver.launch();
        download(menu, 0);
        // After the download, the same tile offers View and Delete.
        assertEquals("Número 1 (free) [View] [Delete]", describe(menu).get(0));
        tap(menu, 0, R.id.erase_id);
        pressLatest(DialogInterface.BUTTON_POSITIVE);
        AppDriver.idle(500);
        assertFalse(unzipped(menu, "1").exists());
        assertEquals(CA, describe(menu).get(0));
        // A fresh launch shows both tiles undownloaded, so the saved state was removed as well as
        // the files.
        assertEquals("state removed", Arrays.asList(CA, EN), describe(AppDriver.launch()));
    }

    /** Opens LanguageActivity from the toolbar icon, taps entry `pick` (1-based) or Close (0), returns its names. */
    static List<String> chooseLanguage(MenuActivity menu, int pick) {
        menu.findViewById(R.id.languages).performClick();
        ShadowActivity.IntentForResult next = shadowOf(menu).getNextStartedActivityForResult();
        LanguageActivity languages = Robolectric.buildActivity(LanguageActivity.class, next.intent).setup().get();
        // Child 0 of the list is not a language entry, so names are read from index 1. pick
        // indexes the children directly, so pick 1 is "All" and pick 3 is "English".
        LinearLayout list = (LinearLayout) ((ScrollView) languages.findViewById(R.id.language_list)).getChildAt(0);
        List<String> names = new ArrayList<>();
        for (int i = 1; i < list.getChildCount(); i++) names.add(((TextView) list.getChildAt(i)).getText().toString());
        (pick == 0 ? languages.findViewById(R.id.close_button) : list.getChildAt(pick)).performClick();
        shadowOf(menu).receiveResult(next.intent, shadowOf(languages).getResultCode(), shadowOf(languages).getResultIntent());
        return names;
    }

    @Test
    public void languageFilterShowsOneLanguageCloseKeepsItAllShowsAll() throws Exception {
        MenuActivity menu = AppDriver.launch();
        assertEquals(Arrays.asList("All", "Catalan", "English"), chooseLanguage(menu, 3));
        assertEquals(Arrays.asList(EN), describe(menu));
        // Closing without choosing keeps the filter already set.
        chooseLanguage(menu, 0);
        assertEquals(Arrays.asList(EN), describe(menu));
        chooseLanguage(menu, 1);
        assertEquals(Arrays.asList(CA, EN), describe(menu));
    }

    @Test
    public void socialItemsOpenWebLinkOrInstalledApp() throws Exception {
        MenuActivity menu = AppDriver.launch();
        Menu drawer = ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().getItem(0).getSubMenu();
        Menu toolbar = ((Toolbar) menu.findViewById(R.id.toolbar)).getMenu();
        for (Menu m : new Menu[]{drawer, toolbar}) {
            assertNotNull(m.findItem(R.id.action_facebook));
            assertNotNull(m.findItem(R.id.action_twitter));
            assertNotNull(m.findItem(R.id.action_instagram));
        }
        String[][] cases = {
                {"" + R.id.action_facebook, "com.facebook.katana", "https://www.facebook.com/example", "fb://page/example"},
                {"" + R.id.action_twitter, "com.twitter.android", "https://twitter.com/example", "twitter://user?user_id=12345"},
                {"" + R.id.action_instagram, "com.instagram.android", "https://www.instagram.com/example", "http://instagram.com/_u/example"}};
        for (String[] c : cases) {
            // The menu ids travel in the table as strings and are parsed back here.
            int id = Integer.parseInt(c[0]);
            // Without the app installed, the toolbar item opens the web link.
            menu.onOptionsItemSelected(toolbar.findItem(id));
            assertEquals(c[2], shadowOf(menu).getNextStartedActivity().getDataString());
            PackageInfo app = new PackageInfo();
            app.packageName = c[1];
            // Once the package is installed, the drawer item opens the app's own URI. Each case
            // installs only its own package, so earlier installs do not affect it.
            shadowOf(menu.getPackageManager()).installPackage(app);
            drawer.performIdentifierAction(id, 0);
            assertEquals(c[3], shadowOf(menu).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void issueOfAnotherResolutionIsDeletedOnStart() throws Exception {
        // Downloads at the default screen, which saves rt 0, then switches to a screen whose rt is
        // 1.
        download(AppDriver.launch(), 0);
        assertTrue(new File(unzipped(RuntimeEnvironment.getApplication(), "1"), "sample1_ca").isDirectory());
        RuntimeEnvironment.setQualifiers("w768dp-h1024dp-xhdpi"); // 1536 x 2048 px: rt 1 instead of 0

        MenuActivity menu = AppDriver.launch();
        // The next launch starts OptimizeFolders, and runForResult then runs it to completion.
        ShadowActivity.IntentForResult next = shadowOf(menu).peekNextStartedActivityForResult();
        assertEquals("OptimizeFolders started", OptimizeFolders.class.getName(), next.intent.getComponent().getClassName());
        assertNotNull("its progress shows", runForResult(menu, NONE).findViewById(R.id.optimize_progress));
        // The folder saved at the other resolution is gone, and the tile offers a download again.
        assertFalse(new File(unzipped(menu, "1"), "sample1_ca").exists());
        assertEquals(CA, describe(menu).get(0));
    }
}
