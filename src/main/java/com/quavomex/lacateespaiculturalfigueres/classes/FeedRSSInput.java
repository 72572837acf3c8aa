/*
 * An RSS feed post with its categories; the constructor sets feed_type so the adapter picks its
 * layout.
 */
package com.quavomex.lacateespaiculturalfigueres.classes;

import com.quavomex.lacateespaiculturalfigueres.Constants;

import java.util.ArrayList;

public class FeedRSSInput extends FeedInput {

    public ArrayList<String> categories = new ArrayList<>();

    public FeedRSSInput() {
        feed_type = Constants.FEED_RSS;
    }
}
