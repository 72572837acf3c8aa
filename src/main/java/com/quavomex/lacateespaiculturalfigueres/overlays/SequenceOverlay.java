package com.quavomex.lacateespaiculturalfigueres.overlays;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.quavomex.lacateespaiculturalfigueres.classes.Article;
import com.quavomex.lacateespaiculturalfigueres.customviews.SequenceFrameLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A run of image files shown one after another, by timer, tap or swipe. target_ids holds the
 * image paths, built as ImageOverlay builds its path, so the group's image overlays of the same
 * files can be recognised and dropped.
 */
public class SequenceOverlay extends Overlay {

    public boolean autoPlay;
    public boolean loop;
    public boolean reverse;
    public boolean swipeToChange;
    public boolean tapToPlay;
    public float time;
    public ArrayList<String> target_ids = new ArrayList<>();

    /**
     * Takes one file name or a comma-separated list of them.
     */
    public void addTargetIds(Article article, String names) {
        for (String name : names.split(",")) {
            if (article.file_string != null) {
                target_ids.add(article.file_string + "/" + name.trim());
            } else {
                target_ids.add(name.trim());
            }
        }
    }

    @Override
    public View returnView(Context context) {
        SequenceFrameLayout view = new SequenceFrameLayout(context);
        placeView(view);
        view.initializeWithOverlay(this);
        return view;
    }

    /**
     * Shows the frame that playback starts from: the last one when reversed.
     */
    @Override
    public void setContentInView(ViewGroup parentView, boolean withAnimations, LinkedHashMap<Integer, Overlay> overlaysHashMap) {
        SequenceFrameLayout view = (SequenceFrameLayout) parentView.findViewById(id);
        view.setVisibility(isEnabled ? View.VISIBLE : View.INVISIBLE);
        if (!target_ids.isEmpty()) {
            view.sequenceView.setImageDrawable(Drawable.createFromPath(target_ids.get(reverse ? target_ids.size() - 1 : 0)));
        }
    }

    @Override
    public void removeContentFromView(ViewGroup parentView, boolean withAnimations, LinkedHashMap<Integer, Overlay> overlaysHashMap) {
        SequenceFrameLayout view = (SequenceFrameLayout) parentView.findViewById(id);
        view.sequenceView.stopTimer();
        view.sequenceView.setImageDrawable(null);
        view.setVisibility(View.INVISIBLE);
    }

    @Override
    public void activateView(ViewGroup parentView, boolean withAnimations, LinkedHashMap<Integer, Overlay> overlaysHashMap) {
        if (isEnabled && autoPlay) {
            ((SequenceFrameLayout) parentView.findViewById(id)).sequenceView.autoPlay();
        }
    }

    @Override
    public void deactivateView(ViewGroup parentView, boolean withAnimations, LinkedHashMap<Integer, Overlay> overlaysHashMap) {
        ((SequenceFrameLayout) parentView.findViewById(id)).sequenceView.stopTimer();
    }
}
