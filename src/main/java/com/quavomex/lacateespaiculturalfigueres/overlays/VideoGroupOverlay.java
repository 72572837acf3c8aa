package com.quavomex.lacateespaiculturalfigueres.overlays;

/**
 * A group holding a video and its play, pause and stop buttons. The poster image of the video is
 * the overlay at playButtonId + Constants.SHIFT_VALUE.
 */
public class VideoGroupOverlay extends GroupOverlay {

    public int videoId;
    public int playButtonId;
    public int pauseButtonId;
    public int stopButtonId;
}
