/*
 * Robolectric tests for the RSS, YouTube and Instagram feed parsers and for FileUtils' path and
 * URL helpers. The parsers are checked directly on sample feeds read from /feeds/ on the
 * classpath. fetch runs a feed task through its listener, which lets online and offline runs be
 * compared. A run against the local server fills the task's cache; then, with no active network,
 * each task returns its cache, or an empty list if nothing was cached. Before each test the three
 * sample feeds are copied into a temporary data folder served by a NewsstandServer, which is
 * stopped afterwards.
 */
package com.quavomex.lacateespaiculturalfigueres;

import android.content.Context;
import android.net.ConnectivityManager;

import com.quavomex.lacateespaiculturalfigueres.classes.FeedInput;
import com.quavomex.lacateespaiculturalfigueres.classes.FeedInstagramInput;
import com.quavomex.lacateespaiculturalfigueres.classes.FeedRSSInput;
import com.quavomex.lacateespaiculturalfigueres.classes.FeedYoutubeInput;
import com.quavomex.lacateespaiculturalfigueres.utils.FeedXmlParser;
import com.quavomex.lacateespaiculturalfigueres.utils.FileUtils;
import com.quavomex.lacateespaiculturalfigueres.utils.InstagramFeedJSONParserAsyncTask;
import com.quavomex.lacateespaiculturalfigueres.utils.JSONParser;
import com.quavomex.lacateespaiculturalfigueres.utils.YoutubeFeedXmlParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import newsstand.NewsstandServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feed parsers (RSS, YouTube, Instagram) and their offline caches; FileUtils' path helpers. */
@RunWith(RobolectricTestRunner.class)
public class FeedRulesTest {

    /**
     * A new folder for each test, so every test serves freshly written feed files.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private NewsstandServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    /** The stand-in server serves the sample feeds under /feeds/. */
    @Before
    public void startServer() throws Exception {
        // Creates data/feeds and serves data, so the files are found under /feeds/ on the server.
        File feeds = tmp.newFolder("data", "feeds");
        for (String name : new String[]{"rss.xml", "youtube.xml", "instagram.json"})
            Files.write(new File(feeds, name).toPath(), res(name).getBytes("UTF-8"));
        server = AppDriver.startServer(feeds.getParentFile());
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    @Test
    public void rssParserReadsEachItemWithItsTextTagsPictureAndTime() throws Exception {
        // With a null listener, doCustomParse is called directly on the text instead of through
        // execute.
        List<FeedInput> items = new FeedXmlParser(app, null).doCustomParse(res("rss.xml"));
        assertEquals(2, items.size()); // the channel's own title is no item
        FeedRSSInput first = (FeedRSSInput) items.get(0), second = (FeedRSSInput) items.get(1);
        assertEquals("Concert night", first.title);
        assertEquals("Live jazz & more", first.description.trim()); // HTML turned to text
        assertEquals(Arrays.asList("music", "agenda"), first.categories);
        assertEquals("http://img.example/concert.jpg", first.imageUrl); // first img of content:encoded
        // An item whose content has no img gets an empty string, not null.
        assertEquals("", second.imageUrl);
        assertEquals(utc("2017-05-01 09:00"), second.date);
        assertEquals(utc("2017-05-03 12:30"), first.date); // 12:30 is half past noon, not half past midnight
    }

    @Test
    public void youtubeParserReadsEachEntryWithVideoThumbnailAndDay() throws Exception {
        List<FeedInput> entries = new YoutubeFeedXmlParser(app, null).doCustomParse(res("youtube.xml"));
        assertEquals(2, entries.size()); // the channel's own title and date are no entry
        FeedYoutubeInput first = (FeedYoutubeInput) entries.get(0), second = (FeedYoutubeInput) entries.get(1);
        assertEquals("Video new", first.title);
        assertEquals("https://www.youtube.com/embed/vidNEW", first.getEmbedUrl());
        assertEquals("http://img.example/new.jpg", first.imageUrl);
        assertEquals("vidOLD", second.videoId);
        // SimpleDateFormat formats in the default time zone, and only the day is compared.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        assertEquals("2017-05-05", day.format(first.date));
        assertEquals("2017-05-02", day.format(second.date));
    }

    /** taken_at_timestamp counts seconds, as Instagram sends it. */
    @Test
    public void instagramParserReadsEachPost() throws Exception {
        List<FeedInput> posts = JSONParser.parseFullJSON(res("instagram.json"));
        assertEquals(2, posts.size());
        FeedInstagramInput first = (FeedInstagramInput) posts.get(0), second = (FeedInstagramInput) posts.get(1);
        assertEquals("Sample Profile", first.title);
        assertEquals("http://img.example/me.jpg", second.profilePic);
        assertEquals("http://img.example/p1.jpg", first.imageUrl);
        assertEquals(12, first.getFeedLikes());
        assertEquals("First caption", first.description);
        // A post without a caption gets an empty description, not null.
        assertEquals("", second.description); // no caption
        assertEquals(utc("2017-05-06 12:00"), first.date);
    }

    /** Offline, each feed parses what it cached when it was last online, and only that. */
    @Test
    public void eachFeedKeepsItsOwnOfflineCache() {
        String base = "http://127.0.0.1:18080/feeds/";
        fetch("rss", base + "rss.xml");
        fetch("youtube", base + "youtube.xml");
        fetch("instagram", base + "instagram.json");
        // With the active network removed, every later fetch must fall back on its cache.
        AppDriver.idle(300); // the caches are written on their own threads
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // The empty URL shows that the titles come from the cache, and each feed returns its own
        // items, not another feed's.
        assertEquals(Arrays.asList("Video new", "Video old"), titles(fetch("youtube", "")));
        assertEquals(2, fetch("instagram", "").size());
        assertEquals(Arrays.asList("Concert night", "Open doors"), titles(fetch("rss", "")));
    }

    /** Offline with nothing cached, every feed still reports (an empty list), so the strip can finish. */
    @Test
    public void eachFeedReportsNothingWhenOfflineWithoutCache() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Nothing was fetched in this test, so each task reports an empty list instead of staying
        // silent.
        assertEquals(0, fetch("rss", "").size());
        assertEquals(0, fetch("youtube", "").size());
        assertEquals(0, fetch("instagram", "").size());
    }

    @Test
    public void pathHelpersSplitNamesAndExtensions() throws Exception {
        File dir = tmp.newFolder("issue.v2");
        // A directory reports "other" even when its name contains a dot.
        assertEquals("other", FileUtils.getExtension(dir));
        assertEquals("zip", FileUtils.getExtension(new File(dir, "my.issue.zip")));
        assertEquals("txt", FileUtils.getExtension(new File("previewFile.txt")));
        assertEquals(new File(dir, "my.issue"), FileUtils.getPathWithoutExtension(new File(dir, "my.issue.zip")));
        // A path without an extension comes back unchanged.
        assertEquals(new File("/sdcard/Mag"), FileUtils.getPathWithoutExtension(new File("/sdcard/Mag")));
        // A relative name stays relative once the extension is removed.
        assertEquals("Local", FileUtils.getPathWithoutExtension(new File("Local.zip")).getPath());
        assertFalse(FileUtils.isLink(dir));
        assertTrue(FileUtils.isLink(new File(dir, "missing.jpg"))); // not on disk: loaded as a link
    }

    @Test
    public void webUrlsAreToldFromLocalFilesAndDecoded() {
        for (String web : new String[]{"http://a.example/x", "https://a.example", "ftp://a.example", "www.a.example"})
            assertTrue(web, FileUtils.isWebUrl(web));
        for (String local : new String[]{"index.html", "/sdcard/web/index.html", "file:///sdcard/x.html", "web/www.html"})
            assertFalse(local, FileUtils.isWebUrl(local));
        assertEquals("web/my page.html", FileUtils.decodeURL("web/my%20page.html"));
        // replacer leaves a lone trailing % unchanged.
        assertEquals("https://a.example/?q=50%", FileUtils.replacer("https://a.example/?q=50%"));
        // null in gives null out.
        assertNull(FileUtils.decodeURL(null));
    }

    /** Runs a feed task to its end and returns what it handed to its listener. */
    static List<FeedInput> fetch(String feed, String url) {
        Context app = RuntimeEnvironment.getApplication();
        final List<List<FeedInput>> got = new ArrayList<>();
        // got::add serves as the listener, so every list a task reports is appended to got.
        if (feed.equals("instagram")) new InstagramFeedJSONParserAsyncTask(app, got::add).execute(url);
        else if (feed.equals("youtube")) new YoutubeFeedXmlParser(app, got::add).execute(url);
        else new FeedXmlParser(app, got::add).execute(url);
        // Polls up to 60 rounds of 30 ms (1.8 s of idle time) until the listener has been called.
        for (int i = 0; i < 60 && got.isEmpty(); i++) AppDriver.idle(30);
        // Exactly one report is expected; a second call would also fail here.
        assertEquals("the " + feed + " feed reported", 1, got.size());
        return got.get(0);
    }

    private static List<String> titles(List<FeedInput> items) {
        List<String> titles = new ArrayList<>();
        for (FeedInput item : items) titles.add(item.title);
        return titles;
    }

    private static Date utc(String time) throws Exception {
        // The pattern's Z, together with the appended +0000, parses each time as UTC whatever the
        // default zone is.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm Z");
        return format.parse(time + " +0000");
    }

    static String res(String name) {
        InputStream in = FeedRulesTest.class.getResourceAsStream("/feeds/" + name);
        // The \A delimiter makes next() return the whole stream as one token.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }
}
