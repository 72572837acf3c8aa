/*
 * Wraps a VideoView in a FrameLayout and keeps its own record of play state. setFullscreen uses it
 * to move the whole frame out of its parent into the activity's content view and back, restoring
 * the playback position and resuming a started video. setActivity must come before setFullscreen,
 * which finds the content view through that activity. When the player is prepared, the listener
 * set through setOnPreparedListener runs first, then playback starts if autoplay is on.
 */
package com.quavomex.lacateespaiculturalfigueres.customviews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.io.IOException;

/**
 * A video player that can leave its place in the layout to fill the activity's content view and
 * come back.
 */
public class FullscreenVideoView extends FrameLayout {

    public enum State {
        IDLE,
        STARTED,
        PAUSED,
    }

    /**
     * The state last asked for through setVideoPath, start or pause, not read back from the
     * player; setFullscreen relies on it to decide whether to resume.
     */
    State currentState = State.IDLE;
    protected VideoView videoView;
    private Activity activity;
    private boolean shouldAutoplay;
    private boolean fullscreen;
    /**
     * Recorded on entering fullscreen and used on leaving it, so the player returns to the same
     * parent, at the same child index, with the same layout params.
     */
    private ViewGroup normalParent;
    private int normalIndex;
    private ViewGroup.LayoutParams normalLayoutParams;
    /**
     * Kept here rather than set on the VideoView, because the VideoView's own prepared listener is
     * the constructor's, which must stay in place to handle autoplay.
     */
    private MediaPlayer.OnPreparedListener onPreparedListener;

    public FullscreenVideoView(Context context) {
        super(context);
        videoView = new VideoView(context);
        addView(videoView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mediaPlayer);
                }
                if (shouldAutoplay) {
                    start();
                }
            }
        });
    }

    /**
     * The activity whose content view holds the player while it is fullscreen.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setVideoPath(String path) throws IOException {
        videoView.setVideoPath(path);
        // A new source is not playing, so the state goes back to IDLE, and a later setFullscreen
        // will not start it.
        currentState = State.IDLE;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        videoView.setOnCompletionListener(listener);
    }

    public void setShouldAutoplay(boolean shouldAutoplay) {
        this.shouldAutoplay = shouldAutoplay;
    }

    public void start() {
        videoView.start();
        currentState = State.STARTED;
    }

    public void pause() {
        videoView.pause();
        currentState = State.PAUSED;
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public void seekTo(int milliseconds) {
        videoView.seekTo(milliseconds);
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    /**
     * Moving the player drops its surface, so the position is carried over and a started video
     * goes on playing.
     */
    public void setFullscreen(boolean fullscreen) {
        // Without this check, entering fullscreen twice would record the content view as
        // normalParent, and the player could never go back.
        if (fullscreen == this.fullscreen) {
            return;
        }
        this.fullscreen = fullscreen;
        // Read before the player is detached, so the same point can be sought once it is attached
        // again.
        int position = videoView.getCurrentPosition();
        // activity must have been set; with a null activity this line throws a
        // NullPointerException.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (fullscreen) {
            normalParent = (ViewGroup) getParent();
            normalIndex = normalParent.indexOfChild(this);
            normalLayoutParams = getLayoutParams();
            normalParent.removeView(this);
            content.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            setBackgroundColor(Color.BLACK);
        } else {
            content.removeView(this);
            // Reinserting at the saved index keeps the siblings' order and gives the player back
            // its original frame.
            normalParent.addView(this, normalIndex, normalLayoutParams);
            setBackgroundColor(Color.TRANSPARENT);
        }
        videoView.seekTo(position);
        // Only a STARTED player resumes; a paused or idle one is just moved back to its position.
        if (currentState == State.STARTED) {
            videoView.start();
        }
    }
}
