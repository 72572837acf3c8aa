/*
 * Each test builds magazine folders by hand under the app's files/magazine directory, or copies a
 * sample magazine. It then opens them in a reader through OverlayJobsTest.open, or parses one
 * Article.xml directly with ArticleParser, and checks pages, overlays or state. A local newsstand
 * server on the sample data runs for every test. The screen is 768x1024 dp at mdpi, so dp equal
 * pixels: 768x1024 pages match portrait and 1024x768 pages match landscape.
 */
package com.quavomex.lacateespaiculturalfigueres;

import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;

import com.quavomex.lacateespaiculturalfigueres.activities.InterpreterActivity;
import com.quavomex.lacateespaiculturalfigueres.activities.LandscapeInterpreterActivity;
import com.quavomex.lacateespaiculturalfigueres.activities.RotateInterpreterActivity;
import com.quavomex.lacateespaiculturalfigueres.classes.Article;
import com.quavomex.lacateespaiculturalfigueres.customviews.ArticleScrollView;
import com.quavomex.lacateespaiculturalfigueres.customviews.AudioView;
import com.quavomex.lacateespaiculturalfigueres.fragments.ArticleFragment;
import com.quavomex.lacateespaiculturalfigueres.overlays.GroupOverlay;
import com.quavomex.lacateespaiculturalfigueres.overlays.Overlay;
import com.quavomex.lacateespaiculturalfigueres.parser.ArticleParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import newsstand.NewsstandServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The Article.xml grammar as ArticleParser and MagazineParser read it: orientations, order, miniatures, groups, bins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w768dp-h1024dp-port-mdpi")
public class ArticleRulesTest {

    /**
     * Stays null if startServer throws, which is why tearDown checks it.
     */
    private NewsstandServer server;
    private File magazine;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer(AppDriver.SAMPLE);
        // Not created here; article() makes the folders it needs.
        magazine = new File(RuntimeEnvironment.getApplication().getFilesDir(), "magazine");
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    /** Writes <magazine>/<folder>/Article.xml with a page of the given size and the given overlays. */
    private File article(String folder, String title, int width, int height, int totalHeight, String overlays) throws Exception {
        // The folder may be nested, such as "1/P", for the per-orientation layout.
        File dir = new File(magazine, folder);
        dir.mkdirs();
        // totalWidth always equals the page width, so only the height can scroll. The overlays
        // string is inserted raw after the content element.
        Files.write(new File(dir, "Article.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<article><title>" + title
                + "</title><pluginVersion>2.3.0</pluginVersion><content pagingEnabled=\"NO\" pageWidth=\"" + width + "\" pageHeight=\""
                + height + "\" totalWidth=\"" + width + "\" totalHeight=\"" + totalHeight + "\"/>\n" + overlays + "</article>\n").getBytes("UTF-8"));
        // The path is returned so a test can parse or rewrite the file.
        return new File(dir, "Article.xml");
    }

    private static List<String> titles(InterpreterActivity reader) {
        List<String> titles = new ArrayList<>();
        // Reads the "article" argument of each fragment in pager order.
        for (ArticleFragment page : reader.articleFragments) titles.add(((Article) page.getArguments().getParcelable("article")).title);
        return titles;
    }

    @Test
    public void portraitAndLandscapeFoldersOpenTheRotatingReaderWhichSwitchesOnRotation() throws Exception {
        // Each of two articles gets both a P and an L folder, which leads to the rotating reader.
        for (String n : new String[]{"1", "2"}) {
            article(n + "/P", n + "P", 768, 1024, 1024, "");
            article(n + "/L", n + "L", 1024, 768, 768, "");
        }
        ActivityController<InterpreterActivity> controller = OverlayJobsTest.open(magazine);
        InterpreterActivity reader = controller.get();
        assertTrue(reader instanceof RotateInterpreterActivity);
        assertEquals(Arrays.asList("1P", "2P"), titles(reader));
        // The miniature folders are keyed by orientation, one per article in folder order, each
        // ending with a slash.
        assertEquals(Arrays.asList(magazine + "/1/P/miniatures/", magazine + "/2/P/miniatures/"), reader.miniatureDirs.get("P"));

        // Switching to landscape and calling configurationChange keeps the same activity instance,
        // so the same reader must swap to the L pages.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        AppDriver.idle(300);
        assertEquals(Arrays.asList("1L", "2L"), titles(reader));
    }

    @Test
    public void landscapePagesOpenTheLandscapeReaderInNumberOrderSkippingOtherFolders() throws Exception {
        // The folders are written as 10, 2, 1, and the expected order 1, 2, 10 is numeric; a text
        // sort would put "10" before "2".
        for (String n : new String[]{"10", "2", "1"}) article(n, "article " + n, 1024, 768, 768, "");
        // A non-numeric folder with no Article.xml; it must not become a page.
        new File(magazine, "web").mkdirs();
        InterpreterActivity reader = OverlayJobsTest.open(magazine).get();
        assertTrue(reader instanceof LandscapeInterpreterActivity);
        assertEquals(Arrays.asList("article 1", "article 2", "article 10"), titles(reader));
        // articleTag is the 1-based page position (3), not the folder number (10).
        assertEquals(3, ((Article) reader.articleFragments.get(2).getArguments().getParcelable("article")).articleTag);
        assertEquals(magazine + "/10/miniatures/", reader.miniatureDirs.get("default").get(2));
    }

    @Test
    public void groupsComeBeforeTheirChildrenAndKeepTheirFrameFromVersion230() throws Exception {
        // Overlays are listed child first: image 1 inside group 2, inside group 3, at the top
        // level (parentId 0).
        String nested = "<overlay type=\"image\" id=\"1\" parentId=\"2\"><rectangle x=\"100\" y=\"100\" width=\"50\" height=\"50\"/><url>a.png</url></overlay>\n"
                + "<overlay type=\"group\" id=\"2\" parentId=\"3\"><rectangle x=\"50\" y=\"50\" width=\"200\" height=\"200\"/></overlay>\n"
                + "<overlay type=\"group\" id=\"3\" parentId=\"0\"><rectangle x=\"0\" y=\"0\" width=\"400\" height=\"400\"/></overlay>\n";
        File xml = article("1", "groups", 768, 1024, 1024, nested);
        Article article = ArticleParser.parse(RuntimeEnvironment.getApplication(), xml.getPath(), true);
        // The parser reorders them so parents come first: 3, 2, 1.
        assertEquals(Arrays.asList(3, 2, 1), new ArrayList<>(article.overlayHashMap.keySet()));
        // children holds only direct children, so group 3 lists 2 but not 1.
        assertEquals(Arrays.asList(2), ((GroupOverlay) article.overlayHashMap.get(3)).children);
        assertEquals(400f, article.overlayHashMap.get(3).w, 0f);

        // The version "2.10.0" checks that parts compare as numbers; as text it would sort below
        // "2.3.0".
        for (String version : new String[]{"2.2.0", "2.10.0"}) {
            // The pluginVersion element is rewritten in place in the same file before each parse.
            Files.write(xml.toPath(), new String(Files.readAllBytes(xml.toPath()), "UTF-8")
                    .replaceAll("<pluginVersion>[^<]*<", "<pluginVersion>" + version + "<").getBytes("UTF-8"));
            Overlay outer = ArticleParser.parse(RuntimeEnvironment.getApplication(), xml.getPath(), true).overlayHashMap.get(3);
            // Before 2.3.0 the outer group takes its frame from the image it contains (x 100,
            // width 50). From 2.3.0 on it keeps its own written frame (x 0, width 400).
            assertEquals(version, version.equals("2.2.0") ? 100f : 0f, outer.x, 0f);
            assertEquals(version, version.equals("2.2.0") ? 50f : 400f, outer.w, 0f);
        }
    }

    @Test
    public void overlaysFarDownLoadAndStartOnlyWhenScrolledNear() throws Exception {
        // The page is 8192 px tall and both overlays sit at y 7000, far below the first screen.
        article("1", "long", 768, 1024, 8192, "<overlay type=\"image\" id=\"1\" parentId=\"0\"><rectangle x=\"0\" y=\"7000\" width=\"100\" height=\"100\"/><url>a.png</url></overlay>\n"
                + "<overlay type=\"audio\" id=\"2\" parentId=\"0\"><rectangle x=\"0\" y=\"7000\" width=\"10\" height=\"10\"/><audioUrl>s.mp3</audioUrl><autoStart>true</autoStart><playInLoop>false</playInLoop></overlay>\n");
        Files.copy(new File(getClass().getResource("/magazine/1/a.png").toURI()).toPath(), new File(magazine, "1/a.png").toPath());
        // Registers a 10 s duration for the audio path so the shadow player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(magazine + "/1/s.mp3"), new ShadowMediaPlayer.MediaInfo(10000, 0));
        InterpreterActivity reader = OverlayJobsTest.open(magazine).get();
        ArticleScrollView page = reader.articleFragments.get(0).getArticleScrollView();
        // Each overlay's view is found by its overlay id used as the view id.
        ImageView image = (ImageView) page.findViewById(1);
        AudioView audio = (AudioView) page.findViewById(2);
        assertNull(image.getDrawable());
        assertFalse(audio.mediaPlayer.isPlaying());

        // After this scroll the visible window spans 6656 to 7680, which contains y 7000.
        page.scrollTo(0, 6656);
        AppDriver.idle(300);
        assertNotNull("loaded near", OverlayJobsTest.drawable(image));
        assertTrue("started near", audio.mediaPlayer.isPlaying());

        page.scrollTo(0, 0);
        AppDriver.idle(300);
        // Scrolling back to the top unloads the image and hides it, and stops the audio.
        assertNull("unloaded away", image.getDrawable());
        assertEquals(View.INVISIBLE, image.getVisibility());
        assertFalse("stopped away", audio.mediaPlayer.isPlaying());
    }

    /** A page's article through a Parcel, as saved state takes it: overlays with fields of their own keep their place. */
    @Test
    public void parcelledArticleKeepsItsOverlaysPlaces() throws Exception {
        // The ids checked below come from this sample magazine's first article.
        File xml = new File(OverlayJobsTest.copyMagazine(), "1/Article.xml");
        Article article = ArticleParser.parse(RuntimeEnvironment.getApplication(), xml.getPath(), false);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(article, 0);
        // The parcel is rewound so reading starts at the written article.
        parcel.setDataPosition(0);
        Article back = parcel.readParcelable(Article.class.getClassLoader());
        for (int id : new int[]{100040, 42, 71, 130}) { // video, button, animation, zoom
            Overlay before = article.overlayHashMap.get(id), after = back.overlayHashMap.get(id);
            assertEquals(before.getClass(), after.getClass());
            // Id, parent and frame are compared as one list, so a failure shows every field at
            // once.
            assertEquals(Arrays.asList(id, before.parent_id, before.x, before.y, before.w, before.h),
                    Arrays.asList(after.id, after.parent_id, after.x, after.y, after.w, after.h));
        }
    }

    /** saveFragment on (values-mcc990): a page whose view was dropped reopens where it was left. */
    @Test
    @Config(qualifiers = "+mcc990")
    public void withSaveFragmentAPageReopensWhereItWasLeft() throws Exception {
        // Three pages, each three screens tall.
        for (String n : new String[]{"1", "2", "3"}) article(n, n, 768, 1024, 3072, "");
        InterpreterActivity reader = OverlayJobsTest.open(magazine).get();
        reader.articleFragments.get(0).getArticleScrollView().scrollTo(0, 1024);
        // Moves to pages 1 and 2 and back, without animation, so the first page's view can be
        // dropped before it is shown again.
        for (int item : new int[]{1, 2, 1, 0}) {
            reader.mPager.setCurrentItem(item, false);
            AppDriver.idle(200);
        }
        // The first page's scroll of 1024 px must be restored.
        assertEquals(1024, reader.articleFragments.get(0).getArticleScrollView().getScrollY());
    }
}
