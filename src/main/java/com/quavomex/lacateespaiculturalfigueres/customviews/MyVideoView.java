/*
 * A FrameLayout that creates a single MyFullscreenVideoLayout and adds it as its child during
 * construction. Its methods pass the path, listener, control and fullscreen settings on to that
 * child, and start, pause and stop drive playback. scrollParentId is copied to the child's
 * currentArticlePosititon whenever it is set; the constructor copies the field's default, so the
 * child holds 0 until setScrollParentId is called. startFull decides whether start plays at once
 * or first requests fullscreen.
 */
package com.quavomex.lacateespaiculturalfigueres.customviews;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.IOException;

public class MyVideoView extends FrameLayout {

    public MyFullscreenVideoLayout videoView;
    private String videoPath;
    public boolean startFull;
    private int scrollParentId;

    public MyVideoView(Context context) {
        super(context);
        initMyVideoView(context);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMyVideoView(context);
    }

    public MyVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMyVideoView(context);
    }

    public void initMyVideoView(Context context) {
        videoView  = new MyFullscreenVideoLayout(context);
        videoView.currentArticlePosititon = scrollParentId;
        addView(videoView);
    }

    public void setScrollParentId(int scrollParentId) {
        this.scrollParentId = scrollParentId;
        videoView.currentArticlePosititon = scrollParentId;
    }

    public int getScrollParentId() {
        return this.scrollParentId;
    }

    public void setVideoPath(String path) {
        // IOException and IllegalStateException from the child are printed and swallowed, and
        // videoPath is recorded anyway, so callers get no sign of failure.
        try {
            videoView.setVideoPath(path);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        videoPath=path;
    }

    public void removeView() {
        videoView=null;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        videoView.setOnPreparedListener(listener);
    }

    public void showControls(boolean show) {
        // Hiding also calls hideControls before the show flag is updated.
        if(!show){
            videoView.hideControls();
        }
        videoView.setShowControl(show);
    }

    public void startFullScreen(boolean startFull) {
        videoView.setFullscreen(startFull);
    }

    public void autoplay(boolean autoplay) {
        videoView.setShouldAutoplay(autoplay);
    }

    /**
     * Installs a prepared listener on the child that sets looping on the MediaPlayer once it is
     * prepared.
     */
    public void playInLoop(final boolean loop) {
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setLooping(loop);
            }
        });
    }

    public void start() {
        videoView.setVisibility(VISIBLE);
        // With startFull, the child's starFullscreen flag is set. If the child is already
        // fullscreen it plays; otherwise only setFullscreen(true) is called, and start is not.
        // currentState is marked STARTED in every branch.
        if(startFull) {
            videoView.starFullscreen=true;
            if(videoView.isFullscreen()) {
                videoView.start();
            }else{
                startFullScreen(startFull);
            }
        }else{
            videoView.start();
        }
        videoView.currentState= FullscreenVideoView.State.STARTED;
    }

    public void pause() {
        videoView.pause();
    }

    public void stop(){
        // Acts only while playing, pausing and seeking to 0, so a video that is already paused
        // keeps its position.
        if(videoView.isPlaying()){
            videoView.pause();
            videoView.seekTo(0);
        }
    }

}
