package com.quavomex.lacateespaiculturalfigueres.overlays;

import java.util.LinkedHashMap;

/**
 * Settings of a slideshow and its slides (overlay assets) in order. It is never shown itself: its
 * group, a SlideshowGroupOverlay, is.
 */
public class SlideshowOverlay extends Overlay {

    public boolean pagingEnabled;
    public boolean isHorizontal;
    public boolean swipeNextArticle;
    public boolean isInfinite;
    public boolean isTextSlideshow;
    /** Asset id to its width (horizontal slideshow) or height (vertical), in slide order. */
    private LinkedHashMap<Integer, Float> overlayAssetsToHeight = new LinkedHashMap<>();

    public void addOverlayAssets(int assetId) {
        overlayAssetsToHeight.put(assetId, 0f);
    }

    public void addOverlayAssets(int assetId, float size) {
        overlayAssetsToHeight.put(assetId, size);
    }

    public LinkedHashMap<Integer, Float> getOverlayAssetsToHeight() {
        return overlayAssetsToHeight;
    }
}
