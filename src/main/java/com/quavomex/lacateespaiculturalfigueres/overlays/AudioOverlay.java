package com.quavomex.lacateespaiculturalfigueres.overlays;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.quavomex.lacateespaiculturalfigueres.customviews.AudioView;

import java.util.LinkedHashMap;

/**
 * An audio file of the article. Its path is set through setImagePath; the audio buttons find its
 * AudioView by this overlay's id.
 */
public class AudioOverlay extends ImageOverlay {

    public boolean autoStart;
    public boolean playInLoop;

    @Override
    public View returnView(Context context) {
        AudioView view = new AudioView(context);
        placeView(view);
        return view;
    }

    @Override
    public void setContentInView(ViewGroup parentView, boolean withAnimations, LinkedHashMap<Integer, Overlay> overlaysHashMap) {
        AudioView view = (AudioView) parentView.findViewById(id);
        view.setAudioPath(getImagePath());
        view.playInLoop(playInLoop);
        view.autoPlay(autoStart);
    }

    /**
     * The player is reset, not released, so the next setContentInView can prepare it again.
     */
    @Override
    public void removeContentFromView(ViewGroup parentView, boolean withAnimations, LinkedHashMap<Integer, Overlay> overlaysHashMap) {
        AudioView view = (AudioView) parentView.findViewById(id);
        view.stop();
        view.reset();
    }

    @Override
    public void activateView(ViewGroup parentView, boolean withAnimations, LinkedHashMap<Integer, Overlay> overlaysHashMap) {
        if (isEnabled && autoStart) {
            ((AudioView) parentView.findViewById(id)).start();
        }
    }

    @Override
    public void deactivateView(ViewGroup parentView, boolean withAnimations, LinkedHashMap<Integer, Overlay> overlaysHashMap) {
        ((AudioView) parentView.findViewById(id)).stop();
    }
}
