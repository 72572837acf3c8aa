/*
 * A RecyclerView adapter for a row of plain RelativeLayout cells; in loop mode it reports
 * Integer.MAX_VALUE items, so scrolling appears endless. Each bound holder gets its position
 * modulo the image count as its tag, which maps every position onto one of the images. Cells are
 * sized from the parent's dimensions when each holder is created, and a running currentIndex tells
 * the holder which cell it is.
 */
package com.quavomex.lacateespaiculturalfigueres.customviews;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.List;

public class RVAdapter extends RecyclerView.Adapter<RVAdapter.ImageViewHolder> {
    List<String> mappingViews;
    public int numImages;
    boolean loop = true;
    public final int MIDDLE;
    public static final int HALF_MAX_VALUE = Integer.MAX_VALUE / 2;
    int currentIndex;
    int numLoopsPerScreen;

    /**
     * mappingViews must be non-empty, because its size is used as a divisor here and in
     * onBindViewHolder.
     */
    public RVAdapter(List<String> mappingViews) {
        this.mappingViews = mappingViews;
        this.numImages = mappingViews.size();
        // MIDDLE is the largest multiple of numImages not above HALF_MAX_VALUE, so its tag is 0:
        // with 5 images, 1073741823 % 5 = 3, which gives 1073741820.
        this.MIDDLE = HALF_MAX_VALUE - HALF_MAX_VALUE % numImages;
        currentIndex = 0;
        this.numLoopsPerScreen = 2;
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RelativeLayout internalRl = new RelativeLayout(viewGroup.getContext());
        // currentIndex counts every holder ever created, not adapter positions, so it keeps
        // growing as new holders are made.
        ImageViewHolder ivh = new ImageViewHolder(internalRl, viewGroup, currentIndex, numImages, loop, this.numLoopsPerScreen);
        currentIndex++;

        return ivh;
    }

    @Override
    public void onBindViewHolder(ImageViewHolder imageViewHolder, int i) {
        imageViewHolder.cv.setTag(i % numImages);
    }

    @Override
    public boolean onFailedToRecycleView(ImageViewHolder holder) {
        return super.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewRecycled(ImageViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        // Loop mode reports Integer.MAX_VALUE items; otherwise it reports numLoopsPerScreen copies
        // of the images.
        if (loop) {
            return Integer.MAX_VALUE;
        } else {
            return numLoopsPerScreen * numImages;
        }
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout cv;

        ImageViewHolder(RelativeLayout itemView, ViewGroup viewGroup, int i, int imagesToDraw, boolean loop, int numLoopsPerScreen) {
            super(itemView);
            cv = itemView;
            // Sizes are taken from the parent at creation time, so they are 0 before layout. In
            // loop mode, numLoopsPerScreen copies of every image share the width: 1200 px with 2
            // loops and 3 images gives 200 px cells. Otherwise, with 3 images, cells 0 to 4 get
            // 1200 / 5 = 240 px and cell 5 gets the full 1200.
            if (loop) {
                cv.setLayoutParams(new FrameLayout.LayoutParams(viewGroup.getWidth() / (numLoopsPerScreen * imagesToDraw), viewGroup.getHeight()));
            } else {
                if (i == (imagesToDraw * numLoopsPerScreen) - 1) {
                    cv.setLayoutParams(new FrameLayout.LayoutParams(viewGroup.getWidth(), viewGroup.getHeight()));
                } else {
                    cv.setLayoutParams(new FrameLayout.LayoutParams(viewGroup.getWidth() / ((imagesToDraw * numLoopsPerScreen) - 1), viewGroup.getHeight()));
                }
            }
        }
    }

}
