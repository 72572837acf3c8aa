package com.quavomex.lacateespaiculturalfigueres.overlays;

import android.content.Context;
import android.view.View;

import com.quavomex.lacateespaiculturalfigueres.customviews.SlideshowHorizontalView;
import com.quavomex.lacateespaiculturalfigueres.customviews.SlideshowView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The shown form of a slideshow: a scroll view whose slides, its children, sit one after the other
 * and which pages one slide at a time when paging is enabled.
 */
public class SlideshowGroupOverlay extends GroupOverlay {

    public boolean pagingEnabled;
    public boolean isHorizontal;
    public boolean swipeNextArticle;
    public float scrollHeight;
    public float scrollWidth;
    private LinkedHashMap<Integer, Float> overlayAssetsToSize = new LinkedHashMap<>();

    public SlideshowGroupOverlay() {
    }

    /**
     * Takes the settings and slides of the slideshow; the group keeps its own id and frame.
     */
    public void fillExistingSlideshowGroupFromSlideshowOverlay(SlideshowOverlay slideshowOverlay) {
        pagingEnabled = slideshowOverlay.pagingEnabled;
        isHorizontal = slideshowOverlay.isHorizontal;
        swipeNextArticle = slideshowOverlay.swipeNextArticle;
        overlayAssetsToSize = slideshowOverlay.getOverlayAssetsToHeight();
    }

    /**
     * Takes the place of the slideshow: its settings and slides, and its id, parent, type and frame.
     */
    public void fillNewSlideshowGroupFromSlideshowOverlay(SlideshowOverlay slideshowOverlay) {
        fillExistingSlideshowGroupFromSlideshowOverlay(slideshowOverlay);
        id = slideshowOverlay.id;
        parent_id = slideshowOverlay.parent_id;
        type = slideshowOverlay.type;
        x = slideshowOverlay.x;
        y = slideshowOverlay.y;
        w = slideshowOverlay.w;
        h = slideshowOverlay.h;
        alpha = slideshowOverlay.alpha;
    }

    /**
     * Offset of each slide from the start: the sum of the sizes of the slides before it.
     */
    private LinkedHashMap<Integer, Float> getAccumulatedSizes() {
        LinkedHashMap<Integer, Float> accumulated = new LinkedHashMap<>();
        float sum = 0;
        for (Map.Entry<Integer, Float> entry : overlayAssetsToSize.entrySet()) {
            accumulated.put(entry.getKey(), sum);
            sum += entry.getValue();
        }
        return accumulated;
    }

    /**
     * A page is one slideshow wide (or high), so the view's page size is set to the overlay's.
     */
    @Override
    public View returnView(Context context) {
        View view;
        if (isHorizontal) {
            SlideshowHorizontalView slideshow = new SlideshowHorizontalView(context);
            slideshow.overlayAssetsToAccumulatedWidth = getAccumulatedSizes();
            slideshow.swipeNextArticle = swipeNextArticle;
            slideshow.setPaginated(pagingEnabled);
            slideshow.screen_width = (int) w;
            slideshow.setScrollLayout(scrollWidth, h);
            view = slideshow;
        } else {
            SlideshowView slideshow = new SlideshowView(context);
            slideshow.overlayAssetsToAccumulatedHeight = getAccumulatedSizes();
            slideshow.setPaginated(pagingEnabled);
            slideshow.screen_height = (int) h;
            slideshow.setScrollLayout(w, scrollHeight);
            view = slideshow;
        }
        placeView(view);
        return view;
    }
}
