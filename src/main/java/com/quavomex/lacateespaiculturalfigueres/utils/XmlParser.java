package com.quavomex.lacateespaiculturalfigueres.utils;

import com.quavomex.lacateespaiculturalfigueres.classes.Magazine;
import com.quavomex.lacateespaiculturalfigueres.classes.RemoteIssue;
import com.quavomex.lacateespaiculturalfigueres.classes.SingleIssue;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * XML parser class to read magazines from the provider
 */
public class XmlParser {

    /** Parses xml content from the provider to read available magazines list.
     *
     * @param xml_content xml content read previously form provider rss
     * @return All magazines from xml file
     * @throws XmlPullParserException
     * @throws IOException
     */
    public static ArrayList<Magazine> parse(String xml_content, Boolean is_single) throws XmlPullParserException, IOException {

        XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
        // With namespaces on, getName gives the local name without a prefix, so tags match on that
        // name.
        pullParserFactory.setNamespaceAware(true);
        XmlPullParser parser = pullParserFactory.newPullParser();
        ArrayList<Magazine> magazines = new ArrayList<>();
        // Placeholders let tags that come before the first Magazine or Issue be stored without a
        // null check. They reach the result only if a closing Magazine tag follows.
        Magazine magazine = new Magazine();
        RemoteIssue issue = new RemoteIssue();
        parser.setInput(new StringReader ( xml_content ));
        int eventType = parser.getEventType();

        // Order forced, sequential order, first magazines, inside of it, issues, inside of it
        // elements of the entries like title or name.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String tag_name = null;

            if (eventType == XmlPullParser.START_TAG) {
                // Any tag containing "urlpreview", such as "urlpreview2", is appended to the
                // issue's urlpreviews list.
                tag_name = parser.getName().contains("urlpreview")?"urlpreview":parser.getName(); // Case urlpreview, can be up to 3, for different size in screen.
                switch (tag_name) {
                    case "Magazine": // When magazine start, restart.
                        magazine = new Magazine();
                        magazine.id = parser.getAttributeValue(null, "id");
                        break;
                    case "Issue": // Issue detected, create object;
                        // Normal behavior, get remote issues
                        issue = is_single?new SingleIssue():new RemoteIssue(); // evaluate if identifiers needs to be init here
                        issue.name =  parser.getAttributeValue(null, "name");
                        issue.issue_id = parser.getAttributeValue(null, "id");
                        issue.lang = parser.getAttributeValue(null, "lang");
                        issue.vers = parser.getAttributeValue(null, "version");
                        break;
                    default:
                        // getText is null at a START_TAG, so this branch advances every other tag
                        // to its next event and reads the text there. An empty element leaves the
                        // field null.
                        Boolean hasInsideTag = false;
                        // Implemented for elements like description that can contain tags inside
                        if (parser.getText()==null) {
                            // Store inside tags and jump
                            hasInsideTag = true;
                            eventType = parser.next();
                        }

                        // Fill with inside tag issue or magazines
                        parseInsideTags(parser, issue, magazine, tag_name);

                        // Go ahead
                        if (hasInsideTag) {
                            // Skips the loop's own next() so the event just reached is still
                            // handled. Otherwise a nested tag or the closing Issue/Magazine tag
                            // right after an empty element would be lost.
                            continue;
                        }
                }
            } else if(eventType == XmlPullParser.END_TAG) {
                // Issues are added at their closing tag. An issue closed outside a Magazine goes
                // to whichever magazine object is current.
                switch (parser.getName()) {
                    case "Issue":
                        // Add issue to magazine.
                        magazine.issue_list.add(issue);
                        break;
                    case "Magazine":
                        magazines.add(magazine); // <- Add the magazine to list.
                        break;
                }
            }
            eventType = parser.next();
        }

        return magazines;
    }

    /**
     * Tag names must match exactly, including "suscription_sku". Unknown tags are ignored.
     * Magazine tags go to the current magazine and all others to the current issue. A tag after a
     * closing Issue therefore still changes the issue object already in the list.
     */
    public static void parseInsideTags(XmlPullParser parser, RemoteIssue issue, Magazine magazine, String tag_name) {
        switch (tag_name) {
            case "title":
                issue.title = parser.getText();
                break;
            case "issue_id":
                issue.issue_id = parser.getText();
                break;
            case "number":
                issue.number = parser.getText();
                break;
            case "date":
                issue.date = parser.getText();
                break;
            case "cover_thumb":
                issue.cover_thumb = parser.getText();
                break;
            case "url":
                issue.url = parser.getText();
                break;
            case "newsstand_img":
                issue.newsstand_img = parser.getText();
                break;
            case "coverimage_thumb_vertical":
                issue.coverimage_thumb_vertical = parser.getText();
                break;
            case "contenturl_ext":
                issue.contenturl_ext = parser.getText();
                break;
            case "issue_sku":
                issue.issue_sku = parser.getText();
                break;
            case "magazine":
                issue.magazine = parser.getText();
                break;
            case "summary":
                issue.summary = parser.getText();
                break;
            case "summary_page":
                issue.summary_page = parser.getText();
                break;
            case "suscription_sku":
                issue.subscription_sku = parser.getText();
                break;
            case "urlpreview":
                issue.urlpreviews.add(parser.getText());
                break;
            case "urlHorizontal":
                magazine.urlHorizontal = parser.getText();
                break;
            case "urlVertical":
                magazine.urlVertical = parser.getText();
                break;
            case "urlHorizontalhd":
                magazine.urlHorizontalhd = parser.getText();
                break;
            case "urlVerticalhd":
                magazine.urlVerticalhd = parser.getText();
                break;
            case "urlBanner":
                magazine.urlBanner = parser.getText();
                break;
            case "linkSuscription":
                magazine.linkSuscription = parser.getText();
                break;
            default:
                break;
        }
    }
}
