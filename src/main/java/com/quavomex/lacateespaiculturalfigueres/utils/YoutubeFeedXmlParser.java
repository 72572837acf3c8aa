/*
 * Parses a namespace-aware XML feed into FeedYoutubeInput entries and appends them to the
 * inherited data list, which doCustomParse returns. Each entry start tag begins a new object, and
 * each entry end tag adds that object to data. The thumbnail url attribute becomes the image URL,
 * and the text of other recognised tags is routed through parseInsideTags. The updated timestamp
 * goes through getDate.
 */
package com.quavomex.lacateespaiculturalfigueres.utils;

import android.content.Context;

import com.quavomex.lacateespaiculturalfigueres.classes.FeedInput;
import com.quavomex.lacateespaiculturalfigueres.classes.FeedYoutubeInput;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Special Feed parser for youtube
 */
public class YoutubeFeedXmlParser extends FeedXmlParser {
    public YoutubeFeedXmlParser(Context context, OnFeedParsed onFeedParsed) {
        super(context, onFeedParsed);
    }


    @Override
    public ArrayList<FeedInput> doCustomParse(String xml_content) throws XmlPullParserException, IOException {
        XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
        pullParserFactory.setNamespaceAware(true);
        XmlPullParser parser = pullParserFactory.newPullParser();
        // Fields met before the first entry tag fill this placeholder, which is never added to
        // data.
        FeedYoutubeInput feed = new FeedYoutubeInput();

        parser.setInput(new StringReader ( xml_content ));
        int eventType = parser.getEventType();

        // Sequential order, first entries, inside of them
        // elements of the entries like title or description.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String tag_name = null;

            if (eventType == XmlPullParser.START_TAG) {
                // Namespace awareness makes getName return the local name, so prefixed tags still
                // match the plain cases here and in parseInsideTags.
                tag_name = parser.getName();
                switch (tag_name) {
                    case "entry":
                        feed = new FeedYoutubeInput();
                        break;
                    case "thumbnail":
                        feed.imageUrl = parser.getAttributeValue(null, "url");
                        break;
                    default:
                        Boolean hasInsideTag = false;
                        // Implemented for elements like description that can contain tags inside
                        if (parser.getText()==null) {
                            // Store inside tags and jump
                            hasInsideTag = true;
                            eventType = parser.next();
                        }

                        // Fill the feed entry with inside tag
                        parseInsideTags(parser, feed, tag_name);

                        // Go ahead
                        if (hasInsideTag) {
                            // Skipping the parser.next at the loop end means the event just
                            // reached is examined, so a tag that directly follows is not lost.
                            continue;
                        }
                }
            }
            else if(eventType == XmlPullParser.END_TAG) {
                switch (parser.getName()) {
                    case "entry":
                        // Add the feed to list.
                        data.add(feed);
                        break;
                }
            }
            eventType = parser.next();
        }

        return data;
    }

    private void parseInsideTags(XmlPullParser parser, FeedYoutubeInput feed, String tag_name) {
        switch (tag_name) {
            case "title":
                feed.title = parser.getText();
                break;
            case "description":
                feed.description = parser.getText();
                break;
            case "updated":
                feed.date = getDate(parser.getText());
                break;
            case "videoId":
                feed.videoId = parser.getText();
                break;
            default:
                break;
        }
    }

    private Date getDate(String text) {
        // The pattern has no zone field, so parse reads the leading date-time, ignores any
        // trailing offset, and uses the default time zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"); // This is the date on xml
        // If parsing fails, the stack trace is printed and the current time is returned instead.
        Date d = new Date();
        try {
            d = df.parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }
}
