/*
 * Robolectric tests of the model rules beneath the newsstand screens: parsing the catalogue XML
 * into magazines and issues, the folder and zip paths each issue kind derives, Parcel round trips
 * through an Intent, per-issue saved state and the two unzip activities. The reflection helpers
 * fill every String field with a distinct value and then compare those fields after parcelling.
 * The unzip helpers build an archive, run an unzip activity until it finishes and list the tree it
 * wrote. The tests share only the application context. One test changes the screen qualifiers, and
 * another sets the static AppUtilities.alreadyInstalling flag before it runs.
 */
package com.quavomex.lacateespaiculturalfigueres;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Parcel;

import com.quavomex.lacateespaiculturalfigueres.classes.Issue;
import com.quavomex.lacateespaiculturalfigueres.classes.LocalIssue;
import com.quavomex.lacateespaiculturalfigueres.classes.Magazine;
import com.quavomex.lacateespaiculturalfigueres.classes.PreviewIssue;
import com.quavomex.lacateespaiculturalfigueres.classes.RemoteIssue;
import com.quavomex.lacateespaiculturalfigueres.classes.SingleIssue;
import com.quavomex.lacateespaiculturalfigueres.utils.AppUtilities;
import com.quavomex.lacateespaiculturalfigueres.utils.SharedPrefUtils;
import com.quavomex.lacateespaiculturalfigueres.utils.UnzipFile;
import com.quavomex.lacateespaiculturalfigueres.utils.UnzipIssue;
import com.quavomex.lacateespaiculturalfigueres.utils.XmlParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The rules the app rests on: newsstand XML, issue paths, Parcel round trips, saved state, unzip. */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    /**
     * JUnit makes a new instance for each test method, so this field is read again for every test.
     */
    final Context context = RuntimeEnvironment.getApplication();

    // ---- newsstand XML (utils.XmlParser) ----

    @Test
    public void xml_magazinesIssuesAttributesTagsAndPreviews() throws Exception {
        // The first magazine carries every known tag, plus an unknown tag, an entity, nested
        // markup inside summary and an empty date. The second issue and the second magazine carry
        // almost nothing, to show that missing attributes and tags are not required.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Newsstand>"
                + "<Magazine id=\"m1\"><urlBanner>ub</urlBanner><urlHorizontal>uh</urlHorizontal><urlVertical>uv</urlVertical>"
                + "<urlHorizontalhd>uhd</urlHorizontalhd><urlVerticalhd>uvd</urlVerticalhd><linkSuscription>ls</linkSuscription>"
                + "<Issue name=\"a.zip\" id=\"7\" lang=\"es\" version=\"3\"><url>http://h/a.zip</url><title>T &amp; Ú</title>"
                + "<summary>Intro <b>bold</b> end</summary><number>5</number><cover_thumb>c</cover_thumb>"
                + "<coverimage_thumb_vertical>cv</coverimage_thumb_vertical><newsstand_img>n</newsstand_img>"
                + "<contenturl_ext>ce</contenturl_ext><issue_sku>sku</issue_sku><suscription_sku>sub</suscription_sku>"
                + "<magazine>mg</magazine><summary_page>4</summary_page><unknown>x</unknown>"
                + "<urlpreview1>p1</urlpreview1><urlpreview2>p2</urlpreview2><urlpreview3>p3</urlpreview3><date/></Issue>"
                + "<Issue name=\"b.zip\" id=\"8\" lang=\"en\" version=\"1\"><title>B</title></Issue></Magazine>"
                + "<Magazine id=\"m2\"><Issue name=\"c.zip\" id=\"9\"><title>C</title></Issue></Magazine></Newsstand>";
        // With the flag false, each Issue element becomes a RemoteIssue.
        List<Magazine> mags = XmlParser.parse(xml, false);
        assertEquals(2, mags.size());
        Magazine m = mags.get(0);
        assertEquals(Arrays.asList("m1", "ub", "uh", "uv", "uhd", "uvd", "ls"),
                Arrays.asList(m.id, m.urlBanner, m.urlHorizontal, m.urlVertical, m.urlHorizontalhd, m.urlVerticalhd, m.linkSuscription));
        assertEquals(2, m.issue_list.size());
        Issue a = m.issue_list.get(0);
        // Rules out the single-issue type that the parser produces when its flag is true.
        assertTrue(a instanceof RemoteIssue && !(a instanceof SingleIssue));
        // The title is decoded from "T &amp; Ú" to "T & Ú", and fields read after the unknown tag
        // are still filled.
        assertEquals(Arrays.asList("a.zip", "7", "es", "3", "http://h/a.zip", "T & Ú", "5", "c", "cv", "n", "ce", "sku", "sub", "mg", "4"),
                Arrays.asList(a.name, a.issue_id, a.lang, a.vers, a.url, a.title, a.number, a.cover_thumb,
                        a.coverimage_thumb_vertical, a.newsstand_img, a.contenturl_ext, a.issue_sku, a.subscription_sku, a.magazine, a.summary_page));
        assertEquals(Arrays.asList("p1", "p2", "p3"), a.urlpreviews);
        // An empty element leaves the field null.
        assertNull("empty element", a.date);
        assertEquals("B", m.issue_list.get(1).title);
        assertEquals("m2", mags.get(1).id);
        // Issue ids are kept per magazine, so the second magazine has its own list.
        assertEquals("9", mags.get(1).issue_list.get(0).issue_id);
    }

    @Test
    public void xml_singleIssueModeMakesSingleIssuesAndBrokenXmlThrows() throws Exception {
        // With the flag true, each Issue element becomes a SingleIssue.
        Magazine m = XmlParser.parse("<Newsstand><Magazine id=\"1\"><Issue id=\"1\"><title>S</title></Issue></Magazine></Newsstand>", true).get(0);
        assertTrue(m.issue_list.get(0) instanceof SingleIssue);
        assertEquals("S", m.issue_list.get(0).title);
        try {
            // The Issue element is never closed before the Magazine end tag, so the pull parser
            // throws.
            XmlParser.parse("<Newsstand><Magazine id=\"1\"><Issue></Magazine>", false);
            fail("broken XML must throw, the caller then shows an empty newsstand");
        } catch (XmlPullParserException expected) {
        }
    }

    // ---- issue paths on disk ----

    @Test
    public void paths_remoteSingleLocalAndPreviewIssues() throws Exception {
        RemoteIssue remote = new RemoteIssue();
        remote.issue_id = "7";
        remote.url = "http://h/x/y/a.zip";
        String files = context.getFilesDir().getPath();
        // A remote issue lives under the app's files directory in a folder named after its
        // issue_id.
        assertEquals(files + "/7", remote.getIssueFolderPath(context));
        assertEquals(files + "/7/unzipped", remote.getUnzippedFolderPath(context));
        assertEquals(files + "/7/a.zip", remote.getIssueZipPath(context));

        SingleIssue single = new SingleIssue();
        single.name = "main.zip";
        // A single issue sits on external storage in a folder built from the name without ".zip",
        // then ".1." and the package name. Its unzipped folder is that same folder.
        String singleFolder = Environment.getExternalStorageDirectory() + "/ButtonSingleIssues/main.1." + context.getPackageName();
        assertEquals(singleFolder, single.getIssueFolderPath(context));
        assertEquals(singleFolder, single.getUnzippedFolderPath(context));
        assertEquals(singleFolder + "/main.zip", single.getIssueZipPath(context));

        File dir = Files.createTempDirectory("local").toFile();
        // For a zip file, only the last ".zip" is removed, so "book.v2.zip" gives the title
        // "book.v2" and a folder beside the zip.
        LocalIssue zip = LocalIssue.createIssueFromFile(new File(dir, "book.v2.zip"));
        assertEquals("book.v2", zip.title);
        assertEquals(dir + "/book.v2", zip.getIssueFolderPath(context));
        assertEquals(dir + "/book.v2", zip.getUnzippedFolderPath(context));
        assertEquals(dir + "/book.v2.zip", zip.getIssueZipPath(context));

        File folder = new File(dir, "mag");
        folder.mkdirs();
        new File(folder, "cover.png").createNewFile();
        // For a folder, the title is the folder name, the cover is cover.png inside it, and the
        // unzipped path is the folder itself.
        LocalIssue local = LocalIssue.createIssueFromFile(folder);
        assertEquals("mag", local.title);
        assertEquals(folder + "/cover.png", local.cover_thumb);
        assertEquals(folder.getPath(), local.getUnzippedFolderPath(context));

        PreviewIssue preview = new PreviewIssue();
        PreviewIssue.create_local_issue_from_zip(preview, new File(dir, "tmpPreview.zip"));
        // A preview unzips beside its zip, into a folder of the same name without ".zip".
        assertEquals(dir + "/tmpPreview", preview.getUnzippedFolderPath(context));
    }

    // ---- Parcel round trips through Intents ----

    static void fill(Object o, Class<?> cls) throws Exception {
        // Only fields declared on cls itself are set. Each gets "Class.field.RuntimeClass", so
        // Issue.title on a PreviewIssue becomes "Issue.title.PreviewIssue", and a swapped field or
        // a lost subclass shows up after parcelling.
        for (Field f : cls.getDeclaredFields())
            if (f.getType() == String.class) f.set(o, cls.getSimpleName() + "." + f.getName() + "." + o.getClass().getSimpleName());
    }

    static void assertFieldsEqual(Object expected, Object actual, Class<?> cls) throws Exception {
        // The runtime classes are checked first, so a subclass that turned into its parent type
        // fails here.
        assertEquals(expected.getClass(), actual.getClass());
        for (Field f : cls.getDeclaredFields())
            if (f.getType() == String.class || f.getName().equals("urlpreviews"))
                assertEquals(f.getName(), f.get(expected), f.get(actual));
    }

    @Test
    public void parcel_magazinesAndIssuesSurviveAnIntentWithTheirSubclass() throws Exception {
        Magazine magazine = new Magazine();
        fill(magazine, Magazine.class);
        // One issue of each of the four kinds, all placed in one magazine.
        for (Issue issue : new Issue[]{new RemoteIssue(), new SingleIssue(), new LocalIssue(), new PreviewIssue()}) {
            fill(issue, Issue.class);
            // The second preview entry is the class name, so each list differs from the others.
            issue.urlpreviews.addAll(Arrays.asList("p1", issue.getClass().getSimpleName()));
            magazine.issue_list.add(issue);
        }
        ArrayList<Magazine> magazines = new ArrayList<>(Arrays.asList(magazine));
        // The PreviewIssue at index 3 is also put as a single extra, to check a lone Parcelable as
        // well as a list.
        Intent intent = new Intent().putParcelableArrayListExtra("obtained_magazines", magazines)
                .putExtra("issue", magazine.issue_list.get(3));

        // Writing the Intent to a Parcel and reading it back forces real serialization instead of
        // passing the same objects along. Without setDataPosition(0), the read would start at the
        // end of the written data.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent back = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        Magazine got = back.<Magazine>getParcelableArrayListExtra("obtained_magazines").get(0);
        assertFieldsEqual(magazine, got, Magazine.class);
        assertEquals(4, got.issue_list.size());
        // Every issue must come back in the same position, with the same subclass and fields.
        for (int i = 0; i < 4; i++) assertFieldsEqual(magazine.issue_list.get(i), got.issue_list.get(i), Issue.class);
        assertFieldsEqual(magazine.issue_list.get(3), back.getParcelableExtra("issue"), Issue.class);
    }

    // ---- saved state per issue (utils.SharedPrefUtils) ----

    @Test
    public void prefs_stateIsKeptPerIssueAndRemovedWhole() {
        SharedPrefUtils prefs = new SharedPrefUtils(context);
        // Before anything is saved, the app version reads as an empty string. After saving, it
        // reads as the version of this build.
        assertEquals("", prefs.getAppVersion());
        prefs.addAppVersionToPreference(context);
        assertEquals("1.0", prefs.getAppVersion());

        RemoteIssue a = new RemoteIssue(), b = new RemoteIssue();
        a.issue_id = "1"; a.vers = "1";
        b.issue_id = "2"; b.vers = "1";
        prefs.addIssueToPreference(context, a); // low resolution: rt 0
        // The latest index is stored under the issue id string, so getLatestIssueIndex(a) finds it
        // through a.issue_id.
        prefs.setLatestIssueIndex("1", 5);
        assertTrue(prefs.isIssueDownloaded(a));
        assertFalse(prefs.isIssueDownloaded(b));
        // An update is reported when the issue was never downloaded or when its vers differs from
        // the one saved.
        assertFalse(prefs.thereIsAnIssueUpdate(a));
        assertTrue("never downloaded", prefs.thereIsAnIssueUpdate(b));
        assertEquals(5, prefs.getLatestIssueIndex(a));
        assertEquals(0, prefs.getLatestIssueIndex(b));
        a.vers = "2";
        assertTrue("server version changed", prefs.thereIsAnIssueUpdate(a));

        // 768 dp at xhdpi (scale 2) is 1536 px wide.
        RuntimeEnvironment.setQualifiers("w768dp-h1024dp-xhdpi"); // 1536 x 2048 px: rt 1
        Context hd = RuntimeEnvironment.getApplication();
        // A downloaded issue keeps the rt saved at download time. An issue that was never
        // downloaded gets the rt of the current device.
        assertEquals("saved rt", "0", prefs.getIssueRT(hd, a));
        assertEquals("device rt", "1", prefs.getIssueRT(hd, b));

        // Removal clears every saved value for the issue. Its index falls back to 0, and its rt
        // falls back to the device's value.
        prefs.removeIssueFromSharedPreferences(a);
        assertFalse(prefs.isIssueDownloaded(a));
        assertEquals(0, prefs.getLatestIssueIndex(a));
        assertEquals("1", prefs.getIssueRT(hd, a));
    }

    // ---- unzip (utils.UnzipFile, utils.UnzipIssue) ----

    static File zip(File dir, String... entries) throws Exception {
        // Entries ending in "/" become empty directory entries. Every other entry holds its own
        // name as UTF-8, so its contents can be checked after unzipping.
        File zip = new File(dir, "issue.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String e : entries) {
                out.putNextEntry(new ZipEntry(e));
                if (!e.endsWith("/")) out.write(e.getBytes("UTF-8"));
                out.closeEntry();
            }
        }
        return zip;
    }

    /**
     * The zip path and the target folder go in as extras, together with a RemoteIssue whose id is
     * 42. setup() runs the activity through create, start and resume.
     */
    static Activity unzip(Class<? extends Activity> type, File zip, File target) {
        RemoteIssue issue = new RemoteIssue();
        issue.issue_id = "42";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("issue", issue)
                .putExtra("zipFileName", zip.getPath()).putExtra("saveUnzippedFolderName", target.getPath());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idles for up to 100 rounds until the activity calls finish.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) AppDriver.idle(50);
        assertTrue(activity.isFinishing());
        // Whatever the outcome, the result must carry the same issue back.
        assertEquals("42", ((Issue) shadowOf(activity).getResultIntent().getParcelableExtra("issue")).issue_id);
        return activity;
    }

    static List<String> tree(File dir, String prefix, List<String> out) {
        // listFiles returns null for a regular file, which ends the recursion. Sorting each level
        // makes the list order the same on every run.
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                out.add(prefix + f.getName());
                tree(f, prefix + f.getName() + "/", out);
            }
        }
        return out;
    }

    @Test
    public void unzip_skipsMacFoldersAndDsStoreAndDeletesTheZip() throws Exception {
        File dir = Files.createTempDirectory("unzip").toFile();
        // Mac metadata is placed at several depths: a __MACOSX folder, a "._" file inside it, and
        // .DS_Store files at the root, in mag and in mag/1.
        File zip = zip(dir, "mag/", "mag/.DS_Store", "mag/1/Article.xml", "mag/1/.DS_Store", "__MACOSX/",
                "__MACOSX/mag/._Article.xml", ".DS_Store", "mag/2/page.jpg");
        File target = new File(dir, "out");
        Activity unzip = unzip(UnzipFile.class, zip, target);
        assertEquals(Activity.RESULT_OK, shadowOf(unzip).getResultCode());
        assertTrue(shadowOf(unzip).getResultIntent().getBooleanExtra("result", false));
        // None of the metadata entries may appear in the output. Directory entries such as "mag/"
        // still create their folders.
        assertEquals(Arrays.asList("mag", "mag/1", "mag/1/Article.xml", "mag/2", "mag/2/page.jpg"), tree(target, "", new ArrayList<String>()));
        assertEquals("mag/1/Article.xml", new String(Files.readAllBytes(new File(target, "mag/1/Article.xml").toPath()), "UTF-8"));
        // After a successful unzip, the source zip is removed.
        assertFalse("zip deleted", zip.exists());
    }

    @Test
    public void unzipIssue_brokenZipFailsAndEndsTheInstall() throws Exception {
        File dir = Files.createTempDirectory("unzip").toFile();
        File broken = new File(dir, "broken.zip");
        // The plain-text contents make the zip unreadable.
        Files.write(broken.toPath(), "not a zip".getBytes("UTF-8"));
        // The flag is set first, so the last assertion shows that UnzipIssue clears it on failure.
        AppUtilities.alreadyInstalling = true;
        Activity unzip = unzip(UnzipIssue.class, broken, new File(dir, "out"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unzip).getResultCode());
        // The default is true, so this passes only if the extra is present and false.
        assertFalse(shadowOf(unzip).getResultIntent().getBooleanExtra("result", true));
        assertFalse(AppUtilities.alreadyInstalling);
    }
}
