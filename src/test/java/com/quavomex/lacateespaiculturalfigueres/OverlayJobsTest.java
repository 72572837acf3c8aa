/*
 * Runs the test magazine through ParserActivity into the interpreter activity under Robolectric.
 * It then drives the overlays on the first page by their numeric view ids, with clicks, touch
 * events and scrolls, and moves the main looper clock on so posted work and animations run. It
 * checks visibility, positions, media playback and loaded URLs. setUp starts a newsstand server
 * and copies the magazine into the app's files before each test. Every test calls openFirstPage
 * first: it sets reader and page, and view, tap, shown and scrollTo all search page. Waits go
 * through ReaderJobsTest.until, which polls and does not fail by itself.
 */
package com.quavomex.lacateespaiculturalfigueres;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ImageView;

import com.quavomex.lacateespaiculturalfigueres.activities.InterpreterActivity;
import com.quavomex.lacateespaiculturalfigueres.activities.ParserActivity;
import com.quavomex.lacateespaiculturalfigueres.customviews.ArticleScrollView;
import com.quavomex.lacateespaiculturalfigueres.customviews.AudioView;
import com.quavomex.lacateespaiculturalfigueres.customviews.MyVideoView;
import com.quavomex.lacateespaiculturalfigueres.customviews.SequenceFrameLayout;
import com.quavomex.lacateespaiculturalfigueres.customviews.SlideshowHorizontalView;
import com.quavomex.lacateespaiculturalfigueres.customviews.SlideshowView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import newsstand.NewsstandServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each overlay type of Article.xml shows and acts, on a page of a magazine opened as MenuActivity.openMag opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w768dp-h1024dp-port-mdpi")
public class OverlayJobsTest {

    /**
     * A new server is started for each test and stopped in tearDown.
     */
    private NewsstandServer server;
    private File magazine;
    private InterpreterActivity reader;
    private ArticleScrollView page;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer(AppDriver.SAMPLE);
        magazine = copyMagazine();
    }

    @After
    public void tearDown() {
        // JUnit makes a new instance per test, so the field is still null if startServer threw in
        // setUp.
        if (server != null) server.stop();
    }

    /** The test magazine (test resources magazine/) in the app's files. */
    static File copyMagazine() throws Exception {
        // The copy's path is what open passes as the "url" extra, and every file URL asserted
        // below is built from it.
        File magazine = new File(RuntimeEnvironment.getApplication().getFilesDir(), "magazine");
        copyTree(new File(OverlayJobsTest.class.getResource("/magazine").toURI()).toPath(), magazine.toPath());
        // ShadowMediaPlayer only plays data sources registered with it; this gives the audio
        // overlay's sound.mp3 a duration of 10000 ms and a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(magazine + "/1/sound.mp3"), new ShadowMediaPlayer.MediaInfo(10000, 0));
        return magazine;
    }

    /**
     * Copies the tree from one directory to another, overwriting files that are already there.
     */
    static void copyTree(Path from, Path to) throws Exception {
        // Files.walk returns each directory before its contents, so createDirectories runs before
        // any copy into that directory. The walk also returns the root itself, whose relative path
        // is empty, so the target root is created too. try-with-resources closes the walk's
        // directory handles.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // The relative path is resolved as a String, so the target's file system parses it
                // even when the source path comes from another provider.
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) Files.createDirectories(target);
                else Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Opens the magazine through ParserActivity with the extras MenuActivity.openMag puts. */
    static ActivityController<InterpreterActivity> open(File magazine) throws Exception {
        return open(magazine, 1);
    }

    /**
     * summaryPage is passed as the "SummaryPage" extra; ReaderJobsTest shows an unread issue
     * opening at its summary page.
     */
    static ActivityController<InterpreterActivity> open(File magazine, int summaryPage) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParserActivity.class);
        intent.putExtra("url", magazine.getPath());
        intent.putExtra("magName", "magazine");
        // The cast picks the putExtra(String, String) overload; a bare null would be ambiguous
        // between overloads.
        intent.putExtra("magSummary", (String) null);
        intent.putExtra("latestIndex", 0);
        intent.putExtra("issueId", "test");
        intent.putExtra("issueTitle", "magazine");
        intent.putExtra("SummaryPage", summaryPage);
        // Robolectric records the activities an activity starts but does not launch them. So the
        // test waits until the parser has started one, then builds that one itself.
        Activity parser = Robolectric.buildActivity(ParserActivity.class, intent).setup().get();
        ReaderJobsTest.until(() -> shadowOf(parser).peekNextStartedActivity() != null);
        Intent next = shadowOf(parser).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<InterpreterActivity> type = (Class<InterpreterActivity>) Class.forName(next.getComponent().getClassName());
        ActivityController<InterpreterActivity> controller = Robolectric.buildActivity(type, next).setup();
        ReaderJobsTest.until(() -> controller.get().mPager != null);
        layout(controller.get());
        AppDriver.idle(500);
        return controller;
    }

    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(768, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1024, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 768, 1024);
        // Runs the work the layout posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void openFirstPage() throws Exception {
        reader = open(magazine).get();
        // Article 0's scroll view: the helpers below look only inside it.
        page = reader.articleFragments.get(0).getArticleScrollView();
    }

    private View view(int id) {
        View view = page.findViewById(id);
        // A missing overlay fails here with its id in the message, instead of as a
        // NullPointerException later.
        assertNotNull("view of overlay " + id, view);
        return view;
    }

    /** The image's drawable once its (background) load is done. */
    static Drawable drawable(ImageView image) {
        // If the load never ends, until gives up after 20 s and this returns null, which the
        // callers' assertNotNull reports.
        ReaderJobsTest.until(() -> image.getDrawable() != null);
        return image.getDrawable();
    }

    /** A tap, then the double-tap window of the page's buttons passes. */
    private void tap(int id) {
        view(id).performClick();
        run(300);
    }

    /** Runs the main looper's clock on by the given time (animations, posted work). */
    private static void run(long millis) {
        // Moves the paused main looper's clock on by millis and runs every task that falls due in
        // that time.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** The frames of a smooth scroll: Robolectric draws none, so each frame's scroll step is taken here. */
    private static void scrollFrames(View view) {
        // 60 steps of 16 ms is 960 ms, about one second at 60 frames a second.
        for (int i = 0; i < 60; i++) {
            run(16);
            // computeScroll takes the scroller's next step and applies it to the view's scroll
            // position.
            view.computeScroll();
        }
    }

    @Test
    public void imagesShowInsideTheirGroups() throws Exception {
        openFirstPage();
        assertEquals(View.VISIBLE, view(1).getVisibility());
        assertNotNull(drawable((ImageView) view(1)));
        View inGroup = view(70);
        // Image 70 is laid out inside its group's view (id 72), not directly on the page.
        assertEquals(72, ((View) inGroup.getParent()).getId());
        assertNotNull(drawable((ImageView) view(70)));
    }

    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    /**
     * The 100 ms lets the work posted by the scroll run before the test checks anything.
     */
    private void scrollTo(int y) {
        page.scrollTo(0, y);
        run(100);
    }

    @Test
    public void linkButtonsOpenWebMailPageAndArticle() throws Exception {
        openFirstPage();
        // The fragment root's second child holds the in-app web page; ReaderJobsTest's web test
        // uses the same holder.
        ViewGroup holder = (ViewGroup) ((ViewGroup) reader.articleFragments.get(0).getView()).getChildAt(1);
        tap(2);
        assertEquals("in-app web page", 1, holder.getChildCount());

        tap(3);
        // The mail button starts a chooser, and the ACTION_SEND intent is carried in its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(reader).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"someone@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        tap(5);
        run(1000);
        // 1024 is one screen height, where anchor 1 sits on this page.
        assertEquals("anchor 1 of this page", 1024, page.getScrollY());

        tap(4);
        run(500);
        // Pager items count from 0, so item 1 is article 2.
        assertEquals("article 2", 1, reader.mPager.getCurrentItem());
    }

    @Test
    public void toggleRadioAndFlipButtonsSwitchTheirTargets() throws Exception {
        openFirstPage();
        // Toggle 161 shows and hides 160. Radio buttons 172 and 174 show one of 170 and 171 at a
        // time, 175 turns 171 off and 176 turns both off. Flip 182 swaps 180 and 181. The 1000 ms
        // after each tap lets any show or hide transition finish before visibility is read.
        assertFalse(shown(160));
        tap(161);
        run(1000);
        assertTrue("toggle on", shown(160));
        tap(161);
        run(1000);
        assertFalse("toggle off", shown(160));

        tap(172);
        run(1000);
        assertTrue(shown(170));
        assertFalse(shown(171));
        tap(174);
        run(1000);
        assertFalse(shown(170));
        assertTrue(shown(171));
        tap(175);
        run(1000);
        assertFalse("radio off", shown(171));
        tap(172);
        run(1000);
        tap(176);
        run(1000);
        assertFalse("all off", shown(170));
        assertFalse("all off", shown(171));

        assertTrue(shown(180));
        assertFalse(shown(181));
        tap(182);
        run(1000);
        assertFalse("flipped", shown(180));
        assertTrue("flipped", shown(181));
    }

    @Test
    public void videoAndAudioButtonsPlayPauseAndStop() throws Exception {
        openFirstPage();
        // The video overlay, with its poster view (100041) shown before it plays.
        MyVideoView video = (MyVideoView) view(100040);
        assertTrue("poster", shown(100041));
        // A plain click followed by 1200 ms, longer than tap's 300 ms, so that playback has begun
        // before isPlaying is read.
        view(42).performClick();
        run(1200);
        assertTrue(video.videoView.isPlaying());
        assertFalse("poster hidden while playing", shown(100041));
        tap(43);
        assertFalse("paused", video.videoView.isPlaying());
        view(42).performClick();
        run(300);
        tap(44);
        assertFalse("stopped", video.videoView.isPlaying());

        AudioView audio = (AudioView) view(60);
        // The audio checks follow the clicks with no looper time in between.
        view(61).performClick();
        assertTrue(audio.mediaPlayer.isPlaying());
        view(62).performClick();
        assertFalse(audio.mediaPlayer.isPlaying());
        view(61).performClick();
        view(63).performClick();
        assertFalse(audio.mediaPlayer.isPlaying());
        // Stop rewinds the player to position 0, while pause only halts it.
        assertEquals(0, audio.mediaPlayer.getCurrentPosition());

        view(61).performClick();
        view(42).performClick();
        // Leaving the page without a smooth scroll has to stop both players and bring the video
        // poster back.
        reader.mPager.setCurrentItem(1, false);
        run(300);
        assertFalse("leaving the page stops the audio", audio.mediaPlayer.isPlaying());
        assertFalse("and the video", video.videoView.isPlaying());
        assertTrue("poster back", view(100041).getVisibility() == View.VISIBLE);
    }

    @Test
    public void animationsRunOnShowAndFollowTheScroll() throws Exception {
        openFirstPage();
        // One second lets the animations that start when the page shows run to their last key
        // frames.
        run(1000);
        View init = view(70);
        assertEquals("last key frame", 200f, init.getTranslationX(), 0.5f);
        assertEquals(80f, init.getTranslationY(), 0.5f);
        assertEquals(2f, init.getScaleX(), 0.01f);
        assertEquals("final animation ends at its last key frame", 50f, view(75).getTranslationX(), 0.5f);

        View scrolled = view(80);
        // X follows the scroll in a straight line: 0 at scroll 0, 125 at 512 and 250 at 1024,
        // which is 125 px for every 512 px scrolled.
        assertEquals("placed on show", 0f, scrolled.getX(), 1f);
        scrollTo(512);
        layout(reader);
        assertEquals("first scroll", 125f, scrolled.getX(), 1f);
        scrollTo(1024);
        assertEquals(250f, scrolled.getX(), 1f);
        assertEquals(100f, scrolled.getY(), 1f);
    }

    @Test
    public void slideshowsPageAndSequencePlaysOnTap() throws Exception {
        openFirstPage();
        SlideshowHorizontalView slideshow = (SlideshowHorizontalView) view(110);
        // Slides sit 300 px apart, so one swipe to the next slide scrolls the slideshow by 300.
        assertEquals(0, ((View) view(100)).getLeft());
        assertEquals(300, ((View) view(101)).getLeft());
        swipeLeft(slideshow);
        assertEquals("next slide", 300, slideshow.getScrollX());

        SlideshowView text = (SlideshowView) view(125);
        assertEquals(300, view(121).getTop());
        text.scrollTo(0, 300);
        assertEquals("second text", 300, text.getScrollY());

        // Sequence frames are told apart by intrinsic width, as the assertions read them: 2 for
        // the first frame and 3 for the second.
        assertNull("sequence images are dropped", page.findViewById(90));
        SequenceFrameLayout sequence = (SequenceFrameLayout) view(93);
        assertEquals(2, sequence.sequenceView.getDrawable().getIntrinsicWidth());
        SequenceFrameLayout playing = (SequenceFrameLayout) view(97);
        sequence.sequenceView.performClick();
        ReaderJobsTest.until(() -> sequence.sequenceView.getDrawable().getIntrinsicWidth() == 3);
        assertEquals("second frame", 3, sequence.sequenceView.getDrawable().getIntrinsicWidth());
        // The enhanced-for variable is effectively final on each pass, so the lambda can capture
        // width. Seeing 2 and then 3 shows the sequence kept cycling.
        for (int width : new int[]{2, 3}) {
            ReaderJobsTest.until(() -> playing.sequenceView.getDrawable().getIntrinsicWidth() == width);
            assertEquals("the auto-playing sequence plays on", width, playing.sequenceView.getDrawable().getIntrinsicWidth());
        }

        SequenceFrameLayout reversed = (SequenceFrameLayout) view(98);
        Drawable poster = reversed.sequenceView.getDrawable();
        assertEquals("reversed, the last frame shows", 3, poster.getIntrinsicWidth());
        reversed.sequenceView.performClick();
        // Compared by identity because the first frame played has width 3, the same as the poster,
        // so the width alone cannot show that playback began.
        ReaderJobsTest.until(() -> reversed.sequenceView.getDrawable() != poster);
        assertEquals("and plays first", 3, reversed.sequenceView.getDrawable().getIntrinsicWidth());
        ReaderJobsTest.until(() -> reversed.sequenceView.getDrawable().getIntrinsicWidth() == 2);
        assertEquals("then the one before", 2, reversed.sequenceView.getDrawable().getIntrinsicWidth());
        SequenceFrameLayout quick = (SequenceFrameLayout) view(99);
        quick.sequenceView.performClick(); // 0.001 s over two frames: under 1 ms a frame
        run(100);
        assertEquals("played to its end", 2, quick.sequenceView.getDrawable().getIntrinsicWidth());
    }

    /**
     * Sends a down at x=250, then ten moves from 230 to 50 in steps of 20, 10 ms apart, then an up
     * at 50 at 110 ms: a 200 px leftward drag. scrollFrames then lets the resulting scroll settle.
     */
    private static void swipeLeft(View view) {
        long t = 0;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 50, 0));
        for (int x = 230; x >= 50; x -= 20) {
            t += 10;
            view.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_MOVE, x, 50, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, t + 10, MotionEvent.ACTION_UP, 50, 50, 0));
        scrollFrames(view);
    }

    @Test
    public void zoomShowsItsTilesAndWebAndMapLoadWhenScrolledTo() throws Exception {
        openFirstPage();
        ViewGroup tiles = (ViewGroup) ((ViewGroup) view(130)).getChildAt(0);
        // Zoom tiles are added as they load, so the test waits for the first one.
        ReaderJobsTest.until(() -> tiles.getChildCount() > 0);
        assertTrue("a tile shown", tiles.getChildCount() > 0);
        assertNotNull(((ImageView) tiles.getChildAt(0)).getDrawable());

        // The web overlay holds no WebView until it is scrolled into view; scrolling to 1024 makes
        // it and the map load.
        assertEquals(0, ((ViewGroup) view(140)).getChildCount());
        scrollTo(1024);
        WebView web = (WebView) ((ViewGroup) view(140)).getChildAt(0);
        assertEquals("file://" + magazine + "/1/web/page.html", shadowOf(web).getLastLoadedUrl());
        WebView map = (WebView) ((ViewGroup) view(150)).getChildAt(0);
        assertTrue(shadowOf(map).getLastLoadedUrl().contains("42.2667,2.9617"));
    }
}
