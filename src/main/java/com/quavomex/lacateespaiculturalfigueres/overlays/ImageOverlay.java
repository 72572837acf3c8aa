/*
 * An image overlay's view is an ImageView that stretches its picture to the frame.
 * setContentInView loads the file at imagePath when the overlay is enabled and hides the view
 * otherwise. removeContentFromView hides the view and drops its drawable until content is set
 * again. setImagePath must be called first, because the load builds a File from imagePath.
 */
package com.quavomex.lacateespaiculturalfigueres.overlays;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quavomex.lacateespaiculturalfigueres.classes.Article;
import com.quavomex.lacateespaiculturalfigueres.utils.ViewUtils;

import java.io.File;
import java.util.LinkedHashMap;

/**
 * An image file of the article, loaded while its content is in view and enabled.
 */
public class ImageOverlay extends Overlay {

    private String imagePath;

    public ImageOverlay() {
    }

    /**
     * The name is relative to the article's folder, as for VideoOverlay.setVideoPath.
     */
    public void setImagePath(Article article, String name) {
        // If the article has a folder "/a/b", the name "img.png" becomes "/a/b/img.png"; with no
        // folder, the name is used unchanged.
        if (article.file_string != null) {
            imagePath = article.file_string + "/" + name;
        } else {
            imagePath = name;
        }
    }

    public String getImagePath() {
        return imagePath;
    }

    @Override
    public View returnView(Context context) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        placeView(view);
        return view;
    }

    @Override
    public void setContentInView(ViewGroup parentView, boolean withAnimations, LinkedHashMap<Integer, Overlay> overlaysHashMap) {
        ImageView view = (ImageView) parentView.findViewById(id);
        if (isEnabled) {
            ViewUtils.loadImageIntoImageView(new File(imagePath), view);
            view.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the view keeps its frame in the layout.
            view.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void removeContentFromView(ViewGroup parentView, boolean withAnimations, LinkedHashMap<Integer, Overlay> overlaysHashMap) {
        ImageView view = (ImageView) parentView.findViewById(id);
        view.setVisibility(View.INVISIBLE);
        // Clearing the drawable releases the picture, not just hides it; the next setContentInView
        // loads it again from the file.
        view.setImageDrawable(null);
    }
}
