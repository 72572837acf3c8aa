/*
 * Robolectric tests for the app's other modes, each run under the resource qualifiers given in
 * @Config. They cover the feed strip on the menu, a viewer mode that lists and installs issues
 * from a ButtonPreview folder in external storage, and a single-issue mode that downloads or
 * installs one issue into its own folder and opens it. setUp copies the sample catalogue and the
 * three feed files into a temporary folder and serves it with a NewsstandServer. tearDown stops
 * the server, clears IabHelper.paid and destroys the followed activities so their preview-folder
 * timers end. Helpers find activities started for a result, run them until they finish and hand
 * the result back, build issue zips from the sample content, and turn tiles and feed cards into
 * strings.
 */
package com.quavomex.lacateespaiculturalfigueres;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.quavomex.lacateespaiculturalfigueres.activities.DownloadActivity;
import com.quavomex.lacateespaiculturalfigueres.activities.InterpreterActivity;
import com.quavomex.lacateespaiculturalfigueres.activities.MenuActivity;
import com.quavomex.lacateespaiculturalfigueres.activities.ParserActivity;
import com.quavomex.lacateespaiculturalfigueres.activities.SplashScreen;
import com.quavomex.lacateespaiculturalfigueres.billingutils.util.IabHelper;
import com.quavomex.lacateespaiculturalfigueres.customviews.FeedView;
import com.quavomex.lacateespaiculturalfigueres.expansionfilesutils.ExpansionFilesUtils;
import com.quavomex.lacateespaiculturalfigueres.utils.AppUtilities;
import com.quavomex.lacateespaiculturalfigueres.utils.UnzipIssue;
import com.quavomex.lacateespaiculturalfigueres.views.RegularTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import newsstand.NewsstandServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feed header, viewer mode and single-issue mode, each in its mode. */
@RunWith(RobolectricTestRunner.class)
public class ModeJobsTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private NewsstandServer server;

    @Before
    public void startServer() throws Exception {
        // This static flag is reset so a value left by an earlier test does not carry over.
        AppUtilities.alreadyInstalling = false;
        File data = tmp.newFolder("data");
        // Serves a copy of the sample, so tests can add feed files next to it without touching the
        // shared sample.
        copyTree(AppDriver.SAMPLE.toPath(), data.toPath());
        File feeds = new File(data, "feeds");
        feeds.mkdirs();
        for (String name : new String[]{"rss.xml", "youtube.xml", "instagram.json"}) {
            try (InputStream in = getClass().getResourceAsStream("/feeds/" + name)) {
                Files.copy(in, new File(feeds, name).toPath());
            }
        }
        server = AppDriver.startServer(data);
    }

    @After
    public void stopServer() throws Exception {
        IabHelper.paid = false;
        if (server != null) server.stop();
        AppDriver.destroyFollowed(); // ends the preview-folder watches
    }

    /** The feeds were fetched once online; offline the strip shows the cached posts, newest first. */
    @Test
    @Config(qualifiers = "mcc999-hdpi")
    public void feedHeaderShowsCachedPostsNewestFirstAndPlaysVideos() throws Exception {
        // The strip later runs offline, so each feed's cache has to be filled first.
        cacheFeedsOnline();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Idles 1.1 s so the splash screen has started its next activity before follow looks for
        // it.
        AppDriver.idle(1100);
        Activity main = AppDriver.follow(splash);
        goOffline();
        AppDriver.idle(300);
        MenuActivity menu = AppDriver.follow(main);
        List<String> posts = null;
        // Up to 30 rounds of 100 ms, laying out again each time, until a strip is read with no
        // placeholder card.
        for (int i = 0; i < 30 && (posts == null || posts.contains("placeholder")); i++) {
            AppDriver.idle(100);
            AppDriver.layout(menu);
            posts = strip(findAll(menu.getWindow().getDecorView(), FeedView.class).get(0));
        }

        // Posts from the three feeds are interleaved into one list ordered newest first.
        assertEquals(Arrays.asList(
                "ig 12 likes", "video https://www.youtube.com/embed/vidNEW", "ig 7 likes",
                "rss Concert night", "video https://www.youtube.com/embed/vidOLD", "rss Open doors"), posts);
        assertEquals(1, findAll(menu.getWindow().getDecorView(), FeedView.class).size());
        TextView title = findAll(menu.getWindow().getDecorView(), RegularTextView.class).stream()
                .filter(t -> t.getText().toString().equals("Recent Posts \u2192")).findFirst().get();
        // The title's text size must equal the dimension resource, within 0.01.
        assertEquals("title size as dimensioned", menu.getResources().getDimension(R.dimen.feed_recent_posts_size), title.getTextSize(), 0.01f);

        RecyclerView list = findAll(menu.getWindow().getDecorView(), RecyclerView.class).get(0);
        // Builds a card of the video view type, binds position 1 and then binds the same holder to
        // position 4, as a recycled card would be. The card must still hold one WebView, now
        // showing the second video.
        RecyclerView.ViewHolder card = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(1));
        list.getAdapter().bindViewHolder(card, 1);
        list.getAdapter().bindViewHolder(card, 4); // the card recycled for another video
        List<WebView> players = findAll(card.itemView, WebView.class);
        assertEquals(1, players.size());
        assertEquals("https://www.youtube.com/embed/vidOLD", shadowOf(players.get(0)).getLastLoadedUrl());
    }

    /**
     * Permission asked; a zip in ButtonPreview installs and then opens, a folder opens,
     * Delete removes it; once granted, dropped previews are watched for.
     */
    @Test
    @Config(qualifiers = "mcc998")
    public void viewerModeInstallsOpensAndDeletesLocalIssues() throws Exception {
        // The zip and the folder are placed in ButtonPreview before launch, so the first listing
        // already includes them.
        File dir = previewFolder();
        zip(new File(dir, "Local.zip"), "Mag");
        copyTree(CONTENT.toPath(), new File(dir, "Folder").toPath());
        MenuActivity menu = AppDriver.launch();
        // Launching in this mode asks for the external-storage write permission.
        ShadowActivity.PermissionsRequest asked = shadowOf(menu).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked.requestedPermissions));
        // Granting the permission in the shadow application and then calling the callback acts
        // like the user accepting the prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        menu.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        AppDriver.layout(menu);
        // tiles sorts the descriptions, so only the set of tiles is compared, not their order on
        // screen.
        assertEquals(Arrays.asList("Folder (free) [View] [Delete]", "Issue 1 (free) [Preview] [Download]",
                "Local (free) [Install] [Delete]", "Número 1 (free) [Preview] [Download]"), tiles(menu));

        // On an uninstalled zip the read_id button says Install. runForResult runs the installer
        // it starts.
        tile(menu, "Local").findViewById(R.id.read_id).performClick();
        runForResult(menu);
        AppDriver.layout(menu);
        assertTrue(tiles(menu).contains("Local (free) [View] [Delete]"));
        // Installing replaces Local.zip with a Local folder.
        assertFalse(new File(dir, "Local.zip").exists());
        tile(menu, "Folder").findViewById(R.id.read_id).performClick();
        assertEquals(new File(dir, "Folder").getPath(), openedUrl(menu));
        tile(menu, "Local").findViewById(R.id.read_id).performClick();
        // An installed zip opens at its single top folder, while a plain folder opens at itself.
        assertEquals(new File(dir, "Local/Mag").getPath(), openedUrl(menu));

        tile(menu, "Folder").findViewById(R.id.erase_id).performClick();
        // Confirms the delete dialog. Deletion runs in the background, so the folder is polled for
        // up to 60 rounds of 50 ms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 60 && new File(dir, "Folder").exists(); i++) AppDriver.idle(50);
        assertFalse(new File(dir, "Folder").exists());
        assertEquals(3, tiles(menu).size());

        // Writing the zip first and then previewFile.txt makes the watch start UnzipIssue.
        zip(new File(dir, "tmpPreview.zip"), "Preview"); // from the grant on, a dropped preview is installed
        Files.write(new File(dir, "previewFile.txt").toPath(), "go".getBytes());
        assertEquals(UnzipIssue.class.getName(), startedForResult(menu).intent.getComponent().getClassName());
    }

    /** Viewer mode with billing on: a grant at the prompt also sets up the store; unpaid, Download starts nothing. */
    @Test
    @Config(qualifiers = "mcc994")
    public void viewerModeWithBillingBuysThroughTheStoreOnceGranted() throws Exception {
        MenuActivity menu = AppDriver.launch();
        ShadowActivity.PermissionsRequest asked = shadowOf(menu).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        menu.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        while (shadowOf(menu).getNextStartedActivityForResult() != null) ;
        tile(menu, "Número 1").findViewById(R.id.erase_id).performClick();
        AppDriver.idle(100);
        // Unpaid, the tap starts no activity for a result.
        assertNull("unpaid: nothing downloads", shadowOf(menu).getNextStartedActivityForResult());

        IabHelper.paid = true;
        tile(menu, "Número 1").findViewById(R.id.erase_id).performClick();
        assertEquals(DownloadActivity.class.getName(), startedForResult(menu).intent.getComponent().getClassName());
    }

    /** Pull to refresh lists an issue added since; the help icon shows the instructions. */
    @Test
    @Config(qualifiers = "mcc998")
    public void viewerModeRefreshFindsNewIssuesAndHelpShowsInstructions() throws Exception {
        // Granting before launch means no prompt is waiting.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MenuActivity menu = AppDriver.launch();
        // Only the catalogue's two issues are listed before the folder is added.
        assertEquals(2, tiles(menu).size());
        copyTree(CONTENT.toPath(), new File(previewFolder(), "Added").toPath());
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) menu.findViewById(R.id.swipe_refresh_layout);
        // Reads the private mListener field and calls it directly, as a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh(); // what a pull calls
        AppDriver.layout(menu);
        assertTrue(tiles(menu).contains("Added (free) [View] [Delete]"));
        // Refreshing is cleared once the new listing is done.
        assertFalse(swipe.isRefreshing());

        menu.findViewById(R.id.help_icon).performClick();
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(help.isShowing());
        assertEquals(menu.getString(R.string.preview_instructions_text), shadowOf(help).getMessage().toString());
    }

    /**
     * TmpPreview.zip then previewFile.txt installs and opens the preview at once; a new
     * previewFile.txt closes the open issue; on return the preview is deleted.
     */
    @Test
    @Config(qualifiers = "mcc998")
    public void viewerModeOpensDroppedPreviewAndClosesItForTheNext() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MenuActivity menu = AppDriver.launch();
        File dir = previewFolder();
        zip(new File(dir, "tmpPreview.zip"), "Preview");
        File signal = new File(dir, "previewFile.txt");
        Files.write(signal.toPath(), "go".getBytes());
        // Runs the installer that the watch started for the dropped preview.
        runForResult(menu);
        Intent open = startedForResult(menu).intent;
        // The issue opens at the installed preview's top folder.
        assertEquals(new File(dir, "tmpPreview/Preview").getPath(), open.getStringExtra("url"));
        // The app deletes the signal file once it has acted on it.
        for (int i = 0; i < 60 && signal.exists(); i++) AppDriver.idle(50);
        assertFalse(signal.exists());

        // ParserActivity runs on the same intent and finishes after starting the reader.
        Activity parser = Robolectric.buildActivity(ParserActivity.class, open).setup().get();
        for (int i = 0; i < 60 && !parser.isFinishing(); i++) AppDriver.idle(50); // it hands over to a reader
        Activity reader = AppDriver.follow(parser);
        assertTrue(reader instanceof InterpreterActivity);
        // Idles 1.2 s without a new signal to show the reader stays open.
        AppDriver.idle(1200);
        assertFalse(reader.isFinishing());
        // A new signal file while the issue is open makes the reader finish.
        Files.write(signal.toPath(), "next".getBytes());
        for (int i = 0; i < 60 && !reader.isFinishing(); i++) AppDriver.idle(50);
        assertTrue(reader.isFinishing());
        signal.delete();

        // The menu receives a cancelled result, which must lead to the tmpPreview folder being
        // deleted.
        shadowOf(menu).receiveResult(open, Activity.RESULT_CANCELED, null);
        for (int i = 0; i < 60 && new File(dir, "tmpPreview").exists(); i++) AppDriver.idle(50);
        assertFalse(new File(dir, "tmpPreview").exists());
    }

    /** The newsstand and an open issue watch the preview folder while they live, and stop when destroyed. */
    @Test
    @Config(qualifiers = "mcc998")
    public void viewerModeStopsWatchingOnceItsScreensAreGone() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MenuActivity menu = AppDriver.launch();
        ActivityController<InterpreterActivity> reader = OverlayJobsTest.open(OverlayJobsTest.copyMagazine());
        assertTrue(watches(MenuActivity.class, menu) && watches(InterpreterActivity.class, reader.get()));
        AppDriver.destroyFollowed();
        reader.pause().stop().destroy();
        assertFalse("the newsstand's watch ended", watches(MenuActivity.class, menu));
        assertFalse("the issue's watch ended", watches(InterpreterActivity.class, reader.get()));
    }

    /** Whether the preview-folder timer of the screen still runs: a cancelled Timer takes no task. */
    private static boolean watches(Class<? extends Activity> type, Activity screen) throws Exception {
        // Reads the private timer field that the given class declares.
        Field timer = type.getDeclaredField("timer");
        timer.setAccessible(true);
        try {
            ((Timer) timer.get(screen)).schedule(new TimerTask() { public void run() { } }, 60000);
            return true;
        } catch (IllegalStateException cancelled) {
            return false;
        }
    }

    /** Nothing in its folder, the first issue of the catalogue is downloaded there, installed and opened. */
    @Test
    @Config(qualifiers = "mcc997")
    public void singleIssueModeDownloadsInstallsAndOpensTheFirstIssue() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers 100000 total, free and available blocks, so the free-space check passes.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000); // free space
        // Preconditions: no expansion file is unzipped and there is no previous version folder.
        assertFalse(ExpansionFilesUtils.latestVersionOfExtensionFileIsUnzipped(RuntimeEnvironment.getApplication()));
        assertNull(ExpansionFilesUtils.getPreviousVersionFolder(RuntimeEnvironment.getApplication()));
        MenuActivity menu = AppDriver.launch();
        ShadowActivity.IntentForResult download = startedForResult(menu);
        assertEquals(DownloadActivity.class.getName(), download.intent.getComponent().getClassName());
        Activity downloading = Robolectric.buildActivity(DownloadActivity.class, download.intent).setup().get();
        // Accepts the dialog shown by the download activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the download activity that was built by hand, then runForResult(menu) runs the
        // installer the menu starts next.
        runForResult(menu, download, downloading);
        runForResult(menu);
        File folder = singleIssueFolder();
        assertEquals(new File(folder, "sample1_ca").getPath(), openedUrl(menu));
        assertTrue(new File(folder, "sample1_ca/1/Article.xml").isFile());
        assertFalse(new File(folder, "sample1_ca.zip").exists());
        // After opening the issue, the menu finishes.
        assertTrue(menu.isFinishing());
    }

    /** A zip found in its folder is installed there and opened. */
    @Test
    @Config(qualifiers = "mcc997")
    public void singleIssueModeInstallsAndOpensTheZipInItsFolder() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File folder = singleIssueFolder();
        folder.mkdirs();
        zip(new File(folder, "Mag.zip"), "Mag");
        MenuActivity menu = AppDriver.launch();
        runForResult(menu);
        assertEquals(new File(folder, "Mag").getPath(), openedUrl(menu));
        assertTrue(new File(folder, "Mag/2/Article.xml").isFile());
        // The zip is removed once its contents are installed.
        assertFalse(new File(folder, "Mag.zip").exists());
    }

    /** A damaged zip in its folder is removed, and the issue is downloaded again. */
    @Test
    @Config(qualifiers = "mcc997")
    public void singleIssueModeRemovesADamagedZipAndDownloadsTheIssue() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File folder = singleIssueFolder();
        folder.mkdirs();
        Files.write(new File(folder, "Mag.zip").toPath(), "not a zip".getBytes());
        MenuActivity menu = AppDriver.launch();
        // The started activity fails on the damaged file. The menu then deletes Mag.zip and starts
        // a download.
        runForResult(menu);
        assertEquals(DownloadActivity.class.getName(), startedForResult(menu).intent.getComponent().getClassName());
        assertFalse(new File(folder, "Mag.zip").exists());
    }

    /**
     * The English sample's content, used both as issue content and as the source of test zips.
     */
    private static final File CONTENT = new File(AppDriver.SAMPLE, "sample/sample1_en/content");

    private static File previewFolder() {
        // mkdirs means the folder exists even before the app is launched.
        File dir = new File(Environment.getExternalStorageDirectory(), "Documents/ButtonPreview");
        dir.mkdirs();
        return dir;
    }

    private static File singleIssueFolder() {
        // The folder name includes the package name, so it follows the app's id.
        return new File(Environment.getExternalStorageDirectory(),
                "ButtonSingleIssues/main.1." + RuntimeEnvironment.getApplication().getPackageName());
    }

    /** An issue zip as the newsstand makes them: one top folder holding the sample's article folders. */
    private static void zip(File zipFile, String top) throws Exception {
        // Directories are skipped and only files get entries, so each entry path is top/relative
        // path. Backslashes become / so entry names are the same on any OS.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
             Stream<Path> paths = Files.walk(CONTENT.toPath())) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                if (Files.isDirectory(p)) continue;
                out.putNextEntry(new ZipEntry(top + "/" + CONTENT.toPath().relativize(p).toString().replace('\\', '/')));
                Files.copy(p, out);
                out.closeEntry();
            }
        }
    }

    /** The latest activity that parent started for a result (plain starts and permission asks left out), waiting a while. */
    private static ShadowActivity.IntentForResult startedForResult(Activity parent) {
        // Polls for up to 4 s of wall time. Each call takes one entry: entries with a negative
        // request code or without a component are dropped, and the loop idles 50 ms only when
        // nothing was pending. It throws AssertionError when time runs out.
        for (long end = System.currentTimeMillis() + 4000; System.currentTimeMillis() < end; ) {
            ShadowActivity.IntentForResult next = shadowOf(parent).getNextStartedActivityForResult();
            if (next != null && next.requestCode >= 0 && next.intent.getComponent() != null) return next;
            if (next == null) AppDriver.idle(50);
        }
        throw new AssertionError("nothing started for a result");
    }

    /** Runs the activity that parent started for a result until it finishes, and hands the result back. */
    private static void runForResult(Activity parent) throws Exception {
        ShadowActivity.IntentForResult started = startedForResult(parent);
        // Loads the started component's class by name. asSubclass fails if that class is not an
        // Activity.
        Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        runForResult(parent, started, Robolectric.buildActivity(type, started.intent).setup().get());
    }

    private static void runForResult(Activity parent, ShadowActivity.IntentForResult started, Activity child) {
        // Up to 200 rounds of 50 ms (10 s of idle time) for the child to finish.
        for (int i = 0; i < 200 && !child.isFinishing(); i++) AppDriver.idle(50);
        assertTrue(child.isFinishing());
        // Hands the child's result code and intent to the parent, then idles so the parent can act
        // on them.
        shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        AppDriver.idle(100);
    }

    /** The folder the reader was started on (ParserActivity, for a result). */
    private static String openedUrl(Activity menu) {
        Intent open = startedForResult(menu).intent;
        // Only ParserActivity counts as an opened issue; any other started activity fails the
        // assertion.
        assertEquals(ParserActivity.class.getName(), open.getComponent().getClassName());
        return open.getStringExtra("url");
    }

    private static List<String> tiles(MenuActivity menu) {
        List<String> tiles = new ArrayList<>();
        for (ViewGroup tile : AppDriver.tileViews(menu)) tiles.add(AppDriver.describe(tile));
        // Sorted so the comparison does not depend on tile order.
        Collections.sort(tiles);
        return tiles;
    }

    private static ViewGroup tile(MenuActivity menu, String title) {
        for (ViewGroup tile : AppDriver.tileViews(menu))
            if (title.equals(((TextView) tile.findViewById(R.id.issue_title)).getText().toString())) return tile;
        throw new AssertionError("no tile " + title);
    }

    /** Runs each feed fetch the strip runs, against the stand-in server, so the app caches its answers. */
    private static void cacheFeedsOnline() {
        // The feed files are fetched from this local address.
        String base = "http://127.0.0.1:18080/feeds/";
        FeedRulesTest.fetch("rss", base + "rss.xml");
        FeedRulesTest.fetch("instagram", base + "instagram.json");
        FeedRulesTest.fetch("youtube", base + "youtube.xml");
        AppDriver.idle(300); // the caches are written on their own threads
    }

    private static void goOffline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Each post of a strip, in order, as the card shows it. */
    private static List<String> strip(FeedView feed) {
        RecyclerView list = findAll(feed, RecyclerView.class).get(0);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> posts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position gets a fresh holder of its own view type, so every card is bound as
            // the list would show it.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            View card = holder.itemView;
            List<WebView> web = findAll(card, WebView.class);
            if (!web.isEmpty()) {
                // A video card must have JavaScript enabled on its WebView. The card's kind is
                // read from its views: a WebView is video, articleLike is Instagram, articleDate
                // is RSS, and none of these is a placeholder.
                assertTrue(web.get(0).getSettings().getJavaScriptEnabled());
                posts.add("video " + shadowOf(web.get(0)).getLastLoadedUrl());
            } else if (card.findViewById(R.id.articleLike) != null) {
                posts.add("ig " + text(card, R.id.articleLike));
            } else if (card.findViewById(R.id.articleDate) != null) {
                posts.add("rss " + text(card, R.id.articleName));
            } else {
                posts.add("placeholder");
            }
        }
        return posts;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static <T extends View> List<T> findAll(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Depth-first, in pre-order, including the root itself.
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    private static void copyTree(Path from, Path to) throws Exception {
        // Files.walk lists each directory before its contents, so parent folders exist before
        // their files are copied.
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                // Resolving the relative path as a string lets the source and target be on
                // different file systems.
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(target);
                else Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
