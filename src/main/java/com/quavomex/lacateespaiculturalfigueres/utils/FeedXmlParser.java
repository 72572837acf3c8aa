/*
 * Fetches an RSS-style XML feed off the main thread and delivers its items as FeedRSSInput objects
 * to an OnFeedParsed callback. parse downloads the text when the network is up and caches it to a
 * file, or reads that file back when nothing was fetched. doCustomParse then walks the XML with a
 * pull parser, fills the current entry through parseInsideTags and appends it to the shared data
 * list at each closing item tag.
 */
package com.quavomex.lacateespaiculturalfigueres.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;

import com.quavomex.lacateespaiculturalfigueres.classes.FeedInput;
import com.quavomex.lacateespaiculturalfigueres.classes.FeedRSSInput;
import com.quavomex.lacateespaiculturalfigueres.classes.PostCall;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class FeedXmlParser extends AsyncTask<String, String, String> {

    Context mainActivity;
    /**
     * Filled by doCustomParse and handed to the callback; it is created once per task and never
     * cleared, so calling parse twice on one object appends to the first results.
     */
    ArrayList<FeedInput> data;
    OnFeedParsed onFeedParsed;
    public FeedXmlParser(Context mainActivity, OnFeedParsed onFeedParsed) {

        this.mainActivity = mainActivity;
        this.onFeedParsed = onFeedParsed;
        data = new ArrayList<>();
    }

    @Override
    protected String doInBackground(String... urlsString) {

        try {
            // Only the first URL is read; a parse or I/O failure is printed and swallowed, so
            // onPostExecute still runs with whatever items were completed before it.
            parse(urlsString[0]);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return "";
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        // Runs on the main thread and passes an empty list when nothing could be parsed.
        onFeedParsed.feedParsed(data);
    }


    public void parse(String URL) throws XmlPullParserException, IOException {

        // Each feed keeps its own cache, so offline every parser reads the feed it wrote.
        File feedFile = new File(mainActivity.getExternalCacheDir().getPath(), this instanceof YoutubeFeedXmlParser ? "youtube_feed_aux.txt" : "feed_aux.txt");
        TXTManager txtManager = new TXTManager();

        String xmlInput = null;

        if(PostCall.isNetworkAvailable(mainActivity)){
            xmlInput = PostCall.performPostCall(URL , "GET", null);
            txtManager.writeToFileAsync(xmlInput, feedFile);
        }

        // With no network or no text from the request, the last cached copy is parsed instead.
        if(xmlInput == null) {
            xmlInput = txtManager.readFromFile(new File(feedFile.getPath()));
        }

        doCustomParse(xmlInput);

    }

    /**
     * Called while the parser sits on the element's text event, so getText returns that text;
     * category adds to a list, the other tags overwrite the previous value, and unlisted tags are
     * ignored. Because the parser is namespace aware, content:encoded arrives here as encoded.
     */
    private void parseInsideTags(XmlPullParser myParser, FeedRSSInput currentFeedInput, String tag){

        switch (tag){
            case "title":
                currentFeedInput.title = myParser.getText();
                break;

            case "category":
                currentFeedInput.categories.add(myParser.getText());
                break;

            case "description":
                currentFeedInput.description = getDescription(myParser.getText());
                break;

            case "pubDate":
                currentFeedInput.date = getDate(myParser.getText());
                break;

            case "encoded":
                currentFeedInput.imageUrl = getImageSrc(myParser.getText(), currentFeedInput);
        }
    }

    /**
     * Reduces the HTML of an item description to plain text; API 24 and later use the overload
     * that takes a mode flag.
     */
    private String getDescription(String description){
        if (Build.VERSION.SDK_INT >= 24) {
            return Html.fromHtml((description), Html.FROM_HTML_MODE_LEGACY).toString();
        }
        return Html.fromHtml(description).toString();
    }

    /**
     * Parses the encoded HTML with Jsoup and returns the src of the first element carrying one;
     * with no such element, get(0) throws and the empty string is returned.
     */
    private String getImageSrc(String imageUrl, FeedRSSInput currentFeedInput){
        new StringBuilder();
        String path = "";

        try{
            org.jsoup.nodes.Document wikiUrl = Jsoup.parse(imageUrl);
            Elements images = wikiUrl.getElementsByAttribute("src");
            path = images.get(0).attr("src");
        } catch (Exception e) {
            e.printStackTrace();
            path = "";
        }

        return path;

    }

    /**
     * Reads the RSS pubDate shape, with English weekday and month names and a numeric zone such as
     * +0100; an unparsable value leaves the item dated at the moment of parsing.
     */
    private Date getDate(String dateStringFullDate){
        Date dateFormatted = new Date();
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);

        try {
            dateFormatted = format.parse(dateStringFullDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateFormatted;
    }


    public ArrayList<FeedInput> doCustomParse(String xmlInput) throws XmlPullParserException, IOException {
        XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
        xmlFactoryObject.setNamespaceAware(true);

        XmlPullParser myParser = xmlFactoryObject.newPullParser();
        boolean isTagEmpty;
        // Values read before the first item tag, such as the channel title, land in this
        // placeholder, which each item start replaces, so they never reach data.
        FeedRSSInput currentFeedInput = new FeedRSSInput();

        myParser.setInput(new StringReader(xmlInput));

        int event = myParser.getEventType();
        String tag;

        while (event != XmlPullParser.END_DOCUMENT) {
            tag = null;
            String name;

            switch (event) {
                case XmlPullParser.START_TAG:

                    name = myParser.getName();

                    switch (name) {

                        case "item":
                            currentFeedInput = new FeedRSSInput();
                            break;

                        case "img":
                            currentFeedInput.imageUrl = myParser.getAttributeValue(null, "src");
                            break;

                        default:

                            isTagEmpty = false;

                            // Move to the tag's text before reading it
                            if (myParser.getText() == null){
                                isTagEmpty = true;
                                event = myParser.next();
                            }

                            tag = name;
                            parseInsideTags(myParser, currentFeedInput, tag);

                            // continue re-enters the loop on the event reached by next(), so when
                            // the element was empty its END_TAG is still handled rather than
                            // skipped by the trailing next().
                            if(isTagEmpty) continue;

                            break;
                    }
                    break;

                case XmlPullParser.END_TAG:
                    name = myParser.getName();

                    if (name.equals("item"))
                        data.add(currentFeedInput);

                    break;
            }

            event = myParser.next();
        }

        return data;
    }

    public interface OnFeedParsed {
        void feedParsed(ArrayList<FeedInput> data);
    }

}
