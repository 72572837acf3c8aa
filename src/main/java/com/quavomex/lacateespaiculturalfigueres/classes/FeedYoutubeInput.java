/*
 * A YouTube feed post whose constructor sets feed_type for its layout, and which builds its
 * video's embed address from videoId.
 */
package com.quavomex.lacateespaiculturalfigueres.classes;

import com.quavomex.lacateespaiculturalfigueres.Constants;

public class FeedYoutubeInput extends FeedInput {

    public String videoId;

    public FeedYoutubeInput() {
        feed_type = Constants.FEED_YOUTUBE;
    }

    /**
     * Address of the embedded player of the video.
     */
    public String getEmbedUrl() {
        return "https://www.youtube.com/embed/" + videoId;
    }
}
