/*
 * Drives the app from MenuActivity's newsstand grid through preview, download and its follow-up
 * activity, the parser and the interpreter, against a server started for each test. Robolectric
 * only records the activities an activity starts, so child builds the next one and keeps its
 * intent in lastRequest. returnResult then hands the finished child's result back to the parent
 * with that intent, so each returnResult must follow its own child call. The static helpers
 * download, view, doubleTap and until let a test set up a downloaded issue, open it and reach the
 * top bar; OverlayJobsTest uses until for its waits.
 */
package com.quavomex.lacateespaiculturalfigueres;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quavomex.lacateespaiculturalfigueres.activities.DownloadActivity;
import com.quavomex.lacateespaiculturalfigueres.activities.InterpreterActivity;
import com.quavomex.lacateespaiculturalfigueres.activities.PortraitInterpreterActivity;
import com.quavomex.lacateespaiculturalfigueres.fragments.ArticleFragment;
import com.quavomex.lacateespaiculturalfigueres.activities.MenuActivity;
import com.quavomex.lacateespaiculturalfigueres.activities.PreviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import newsstand.NewsstandServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Preview, view, the top bar and the in-app web page, started from the newsstand grid as a user does. */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {

    private NewsstandServer server;

    @Before
    public void startServer() throws Exception {
        server = AppDriver.startServer(AppDriver.SAMPLE);
    }

    @After
    public void stopServer() {
        // topBarIndexResetOverviewAndClose replaces the server with a new one, and this stops
        // whichever one the field holds last.
        if (server != null) server.stop();
    }

    /** Starts the activity `parent` started for a result. */
    static Activity child(Activity parent) throws Exception {
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call
        // returns the next one or null.
        Intent next = shadowOf(parent).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        // Kept so that returnResult can match the result to this request.
        lastRequest = next;
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * Static and overwritten by each child call, so only one pending request is tracked at a time.
     */
    private static Intent lastRequest;

    /** Hands the finished child's result back to the parent. */
    static void returnResult(Activity parent, Activity child) {
        // A child that never called finish fails here, before any result is passed on.
        assertTrue(child.getClass().getSimpleName() + " finished", child.isFinishing());
        // receiveResult finds the request code that startActivityForResult used for this intent
        // and delivers the result through the parent's onActivityResult.
        shadowOf(parent).receiveResult(lastRequest, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        AppDriver.idle(100);
    }

    /** Lets the app run (main looper and background work) until the condition holds, at most 20 s. */
    static void until(BooleanSupplier condition) {
        // Wall-clock limit of 20000 ms. The loop ends silently on timeout, and the caller's next
        // assertion reports the failure.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) AppDriver.idle(50);
    }

    @Test
    public void previewPagesThroughTheIssueThenCloseOrDownload() throws Exception {
        MenuActivity menu = AppDriver.launch();
        ViewGroup tile = AppDriver.tiles(menu).get(0);

        // On a tile that has not been downloaded, read_id opens the preview; after download the
        // same button opens the parser (see view).
        tile.findViewById(R.id.read_id).performClick();
        PreviewActivity preview = (PreviewActivity) child(menu);
        ViewPager pager = (ViewPager) preview.findViewById(R.id.pager);
        TabLayout dots = (TabLayout) preview.findViewById(R.id.tabDots);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, dots.getTabCount());
        AppDriver.layout(preview);
        ViewGroup firstPage = (ViewGroup) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
        // The preview image is added and loaded after layout, so the test waits until the first
        // child is an ImageView with a drawable.
        until(() -> firstPage.getChildAt(0) instanceof ImageView && ((ImageView) firstPage.getChildAt(0)).getDrawable() != null);
        assertNotNull("preview image shown", ((ImageView) firstPage.getChildAt(0)).getDrawable());
        pager.setCurrentItem(1);
        assertEquals(1, dots.getSelectedTabPosition());
        preview.findViewById(R.id.close_button).performClick();
        returnResult(menu, preview);
        // Close only returns a result; the menu starts nothing after it.
        assertNull(shadowOf(menu).getNextStartedActivity());

        AppDriver.tiles(menu).get(0).findViewById(R.id.read_id).performClick();
        preview = (PreviewActivity) child(menu);
        preview.findViewById(R.id.download_button).performClick();
        returnResult(menu, preview);
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Tile 0's Download, the mobile-data OK, the download and the unzip; the grid is laid out again. */
    static void download(MenuActivity menu) throws Exception {
        // Registers 1 << 20 = 1048576 blocks, all free and available, so the download sees room on
        // the data directory.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 20, 1 << 20);
        // Before download, the tile's erase_id button is the one that starts DownloadActivity.
        AppDriver.tiles(menu).get(0).findViewById(R.id.erase_id).performClick();
        Activity download = child(menu);
        // The latest dialog is the mobile-data confirmation; its positive button lets the download
        // go on.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(download::isFinishing);
        returnResult(menu, download);
        // After the download result, the menu starts a second activity, the unzip, which runs
        // until it finishes.
        Activity unzip = child(menu);
        until(unzip::isFinishing);
        returnResult(menu, unzip);
        // The grid is laid out again so the tiles show their state after the download.
        AppDriver.layout(menu);
    }

    /** Tile 0's View, then ParserActivity; returns the interpreter activity it starts. */
    static ActivityController<InterpreterActivity> view(MenuActivity menu) throws Exception {
        AppDriver.tiles(menu).get(0).findViewById(R.id.read_id).performClick();
        Activity parser = child(menu);
        // The parser starts the interpreter asynchronously, so the test waits for its start
        // request.
        until(() -> shadowOf(parser).peekNextStartedActivity() != null);
        Intent next = shadowOf(parser).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<InterpreterActivity> type = (Class<InterpreterActivity>) Class.forName(next.getComponent().getClassName());
        ActivityController<InterpreterActivity> reader = Robolectric.buildActivity(type, next).setup();
        until(() -> reader.get().mPager != null);
        AppDriver.layout(reader.get());
        AppDriver.idle(300);
        return reader;
    }

    @Test
    public void viewOpensTheIssueAsPagesAndRemembersThePageLeft() throws Exception {
        MenuActivity menu = AppDriver.launch();
        download(menu);
        assertEquals("Número 1 (free) [View] [Delete]", AppDriver.describe(AppDriver.tiles(menu).get(0)));

        ActivityController<InterpreterActivity> controller = view(menu);
        InterpreterActivity reader = controller.get();
        assertTrue(reader instanceof PortraitInterpreterActivity);
        assertEquals(2, reader.mPager.getAdapter().getCount());
        assertEquals(0, reader.mPager.getCurrentItem());
        assertNotNull("page image", OverlayJobsTest.drawable((ImageView) reader.articleFragments.get(0).getView().findViewById(1)));

        // Leaves the reader on item 1, closes it with back, runs its lifecycle to destroy and
        // hands back its result. The last line checks that the next view reopens at item 1.
        reader.mPager.setCurrentItem(1, false);
        AppDriver.idle(300);
        reader.onBackPressed();
        controller.pause().stop().destroy();
        returnResult(menu, reader);
        assertEquals("the tile keeps its title", "Número 1 (free) [View] [Delete]", AppDriver.describe(AppDriver.tileViews(menu).get(0)));

        assertEquals(1, view(menu).get().mPager.getCurrentItem());
    }

    /** Two taps on the shown page's scroll view, then the double-tap window passes. */
    static View doubleTap(InterpreterActivity reader) {
        ArticleFragment page = reader.articleFragments.get(reader.mPager.getCurrentItem());
        View scroll = page.getArticleScrollView();
        for (int i = 0; i < 2; i++) {
            // Both down-up pairs carry event time 0, so they fall inside the double-tap window.
            // The 400 ms after them lets that window pass.
            scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        }
        AppDriver.idle(400);
        ViewGroup frame = (ViewGroup) ((ViewGroup) page.getView()).getChildAt(0);
        // The top bar is the last child of the fragment root's first child.
        View bar = frame.getChildAt(frame.getChildCount() - 1);
        assertEquals("top bar shown", R.id.topBar_id, bar.getId());
        assertEquals(View.VISIBLE, bar.getVisibility());
        return bar;
    }

    static void moveTo(InterpreterActivity reader, int item) {
        reader.mPager.setCurrentItem(item, false);
        AppDriver.idle(300);
    }

    @Test
    public void topBarIndexResetOverviewAndClose() throws Exception {
        // Restarts the server on a temporary copy of the sample whose issue.properties says
        // summary_page=2. If that text has no "summary_page=1", the file is unchanged and the
        // first assertion fails.
        server.stop();
        File data = Files.createTempDirectory("newsstand").toFile();
        OverlayJobsTest.copyTree(AppDriver.SAMPLE.toPath(), data.toPath());
        Path properties = data.toPath().resolve("sample/sample1_ca/issue.properties");
        Files.write(properties, new String(Files.readAllBytes(properties), "UTF-8").replace("summary_page=1", "summary_page=2").getBytes("UTF-8"));
        server = AppDriver.startServer(data);

        MenuActivity menu = AppDriver.launch();
        download(menu);
        ActivityController<InterpreterActivity> controller = view(menu);
        InterpreterActivity reader = controller.get();
        // Pager items count from 0, so summary page 2 is item 1.
        assertEquals("an issue not read yet opens at its summary page", 1, reader.mPager.getCurrentItem());

        moveTo(reader, 0);
        doubleTap(reader).findViewById(R.id.top_bar_index).performClick();
        AppDriver.idle(300);
        assertEquals("index goes to the summary page (2)", 1, reader.mPager.getCurrentItem());

        doubleTap(reader).findViewById(R.id.top_bar_reset).performClick();
        AppDriver.idle(300);
        assertEquals("reset goes to the first page", 0, reader.mPager.getCurrentItem());

        doubleTap(reader).findViewById(R.id.top_bar_overview).performClick();
        // The overview is started by the reader, so child and returnResult pair with the reader
        // here and not with the menu.
        Activity overview = child(reader);
        RecyclerView strip = (RecyclerView) overview.findViewById(R.id.pager);
        AppDriver.layout(overview);
        assertEquals("one thumbnail per article", 2, strip.getAdapter().getItemCount());
        View second = strip.findViewHolderForAdapterPosition(1).itemView;
        assertNotNull(OverlayJobsTest.drawable((ImageView) second.findViewById(R.id.overview_miniature)));
        // The thumbnail click finishes the overview with a result; returnResult passes it back,
        // and the reader moves to item 1.
        second.performClick();
        returnResult(reader, overview);
        AppDriver.idle(300);
        assertEquals(1, reader.mPager.getCurrentItem());

        doubleTap(reader).findViewById(R.id.top_bar_close).performClick();
        assertTrue("close goes back to the grid", reader.isFinishing());
    }

    @Test
    public void webLinkButtonOpensTheInAppWebPage() throws Exception {
        MenuActivity menu = AppDriver.launch();
        download(menu);
        InterpreterActivity reader = view(menu).get();
        ViewGroup page = (ViewGroup) reader.articleFragments.get(0).getView();

        page.findViewById(6).performClick();
        AppDriver.idle(400);
        // The same holder as in OverlayJobsTest: the fragment root's second child. Close empties
        // it again.
        FrameLayout holder = (FrameLayout) page.getChildAt(1);
        ViewGroup web = (ViewGroup) holder.getChildAt(0);
        assertNotNull("web page shown", web);
        // The WebView is the first child of the web page view's last child.
        WebView webView = (WebView) ((ViewGroup) web.getChildAt(web.getChildCount() - 1)).getChildAt(0);
        assertEquals("https://example.org/", webView.getUrl());

        // Calling the client directly stands in for a tapped link; the next assertion checks the
        // client loads the new URL into the same view.
        webView.getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.org/next");
        assertEquals("https://example.org/next", webView.getUrl());
        // the engine's history of the two pages (Robolectric's web view keeps none by itself)
        shadowOf(webView).pushEntryToHistory("https://example.org/");
        shadowOf(webView).pushEntryToHistory("https://example.org/next");
        // Back and Forward move through the two history entries pushed above.
        button(web, "Back").performClick();
        assertEquals("https://example.org/", webView.getUrl());
        button(web, "Forward").performClick();
        assertEquals("https://example.org/next", webView.getUrl());
        button(web, "Open in browser").performClick();
        Intent browser = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/next", browser.getDataString());
        button(web, "Close").performClick();
        assertEquals(0, holder.getChildCount());
    }

    static View button(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the given text, ignoring case.
        // Requiring exactly one match makes an ambiguous label fail the test.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(text, 1, found.size());
        return found.get(0);
    }
}
