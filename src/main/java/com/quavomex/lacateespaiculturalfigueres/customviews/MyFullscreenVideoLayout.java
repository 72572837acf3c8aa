/*
 * Adds to the fullscreen player a bottom control bar with a play/pause button and a fullscreen
 * toggle. A tap on the player shows or hides the bar, but only while showControl is on. start and
 * pause are overridden so the play button's icon follows them, including the start triggered by
 * autoplay. myOnComplete brings the player back to its resting state.
 */
package com.quavomex.lacateespaiculturalfigueres.customviews;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * The video player of a video overlay, with a control bar (play/pause and fullscreen) that a tap
 * on the video shows or hides while controls are enabled.
 */
public class MyFullscreenVideoLayout extends FullscreenVideoView {

    public int currentArticlePosititon;
    public int scrollParentId;
    /** Set by MyVideoView.start: playback starts once fullscreen has been entered. */
    public boolean starFullscreen;
    /**
     * When false, taps on the player leave the bar as it is; setShowControl also shows or hides
     * the bar at once.
     */
    private boolean showControl;
    private LinearLayout controls;
    private ImageButton playButton;

    public MyFullscreenVideoLayout(Context context) {
        super(context);
        controls = new LinearLayout(context);
        // A translucent black strip behind the buttons; the bar starts hidden.
        controls.setBackgroundColor(0x99000000);
        controls.setVisibility(GONE);

        playButton = new ImageButton(context);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        playButton.setBackgroundColor(0);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses by what the player reports, not by currentState.
                if (isPlaying()) {
                    pause();
                } else {
                    start();
                }
            }
        });
        controls.addView(playButton);

        ImageButton fullscreenButton = new ImageButton(context);
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_crop);
        fullscreenButton.setBackgroundColor(0);
        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setFullscreen(!isFullscreen());
            }
        });
        controls.addView(fullscreenButton);
        addView(controls, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        // A tap on the player itself toggles the bar. The buttons handle their own taps.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showControl) {
                    controls.setVisibility(controls.getVisibility() == VISIBLE ? GONE : VISIBLE);
                }
            }
        });
    }

    public void setShowControl(boolean showControl) {
        this.showControl = showControl;
        controls.setVisibility(showControl ? VISIBLE : GONE);
    }

    public void hideControls() {
        controls.setVisibility(GONE);
    }

    @Override
    public void start() {
        super.start();
        playButton.setImageResource(android.R.drawable.ic_media_pause);
    }

    @Override
    public void pause() {
        super.pause();
        playButton.setImageResource(android.R.drawable.ic_media_play);
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        super.setFullscreen(fullscreen);
        // The base class resumes only a player that is already STARTED, so an idle player flagged
        // with starFullscreen is started here once it has moved.
        if (fullscreen && starFullscreen) {
            start();
        }
    }

    /**
     * Puts the player back after the end of the video or a stop: out of fullscreen, at the start,
     * not playing.
     */
    public void myOnComplete() {
        // pause sets the play icon. Forcing IDLE means setFullscreen(false) will not resume
        // playback. Seeking last leaves the player at 0, because setFullscreen seeks back to the
        // position it read.
        pause();
        currentState = State.IDLE;
        setFullscreen(false);
        seekTo(0);
    }
}
