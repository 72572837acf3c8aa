/*
 * An Instagram feed post with a profile picture and like count; its constructor sets feed_type so
 * the adapter picks its layout.
 */
package com.quavomex.lacateespaiculturalfigueres.classes;

import com.quavomex.lacateespaiculturalfigueres.Constants;

public class FeedInstagramInput extends FeedInput {

    public String profilePic;
    public int articleLikes;

    public FeedInstagramInput() {
        feed_type = Constants.FEED_INSTAGRAM;
    }

    public int getFeedLikes() {
        return articleLikes;
    }
}
