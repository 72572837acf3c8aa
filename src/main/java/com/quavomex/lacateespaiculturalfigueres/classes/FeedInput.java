package com.quavomex.lacateespaiculturalfigueres.classes;

import com.quavomex.lacateespaiculturalfigueres.Constants;

import java.util.Date;

/**
 * A post of the feed header; feed_type tells the adapter which layout shows it.
 */
public class FeedInput {

    public int feed_type = Constants.FEED_INPUT;
    public String title;
    public String description;
    public String imageUrl;
    public Date date;

    public FeedInput() {}

    /**
     * A placeholder entry, dated now, shown until the feeds have loaded.
     */
    public FeedInput(boolean placeholder) {
        date = new Date();
    }
}
