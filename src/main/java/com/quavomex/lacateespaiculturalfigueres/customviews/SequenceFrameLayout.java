/*
 * Shows an image sequence from a SequenceOverlay in a SequenceView that fills the frame.
 * initializeWithOverlay builds that view and then takes one of two paths. It either stacks a
 * full-size horizontal RecyclerView above it, whose scroll position picks the image the
 * SequenceView displays, or it hands control to SequenceView's tap-to-play setup. It must be
 * called once after construction: the SequenceView made in init is replaced there and is never
 * added to the layout.
 */
package com.quavomex.lacateespaiculturalfigueres.customviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quavomex.lacateespaiculturalfigueres.R;
import com.quavomex.lacateespaiculturalfigueres.overlays.SequenceOverlay;

import java.util.ArrayList;

public class SequenceFrameLayout extends FrameLayout {

    public SequenceView sequenceView;

    public SequenceFrameLayout(Context context) {
        super(context, null);

        init(context);
    }

    public SequenceFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public SequenceFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    public void init(Context context) {
        sequenceView = new SequenceView(context);
    }

    public void initializeWithOverlay(final SequenceOverlay data) {

        // addImagePosters assigns the field as well as returning it, so the view added here is the
        // same one the scroll listener later updates.
        sequenceView = addImagePosters(getContext());
        sequenceView.setAnimationSet(data);
        // Replaces the copy made in setAnimationSet, so the view reads image paths straight from
        // the overlay's own list.
        sequenceView.target_ids = data.target_ids;
        addView(sequenceView);

        // The id lets the list be found with findViewById; it is created in both modes but
        // attached only when swiping is enabled.
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setId(R.id.rv_sequence);

        if(data.swipeToChange)
        {
            // Added after the SequenceView, so it is drawn above it and receives touches first.
            addView(recyclerView);

            recyclerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(llm);
            recyclerView.setHasFixedSize(true);

            setSwipeToChange(data, recyclerView, sequenceView);
        }
        else
        {
            // Only this branch sets up tapping; with swiping on, the image changes only through
            // scrolling.
            sequenceView.setAutomaticPlay(data);
        }

    }

    private SequenceView addImagePosters(Context context) {
        sequenceView = new SequenceView(context);
        sequenceView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return sequenceView;
    }

    private void setSwipeToChange(SequenceOverlay data, final RecyclerView recyclerView, final SequenceView sequenceView) {

        //populating the items
        final ArrayList<String> all_path = data.target_ids;
        final RVAdapter adapter = new RVAdapter(all_path);

        //populating the data adapter
        recyclerView.setAdapter(adapter);
        // The list opens at the adapter's MIDDLE position rather than at 0.
        recyclerView.getLayoutManager().scrollToPosition(adapter.MIDDLE);

        recyclerView.setHorizontalScrollBarEnabled(true);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // previousFrame starts at -1 so the first frame found is loaded, unless its tag is
            // also -1. It persists across calls, so an image is decoded only when the index
            // changes.
            int previousFrame = -1, currentFrame;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The child under the list's top-left corner decides the frame, and the scroll is
                // ignored when no child is there. Its tag must be an Integer index into
                // target_ids, or the cast or the get throws.
                if (recyclerView.findChildViewUnder(0, 0) != null) {
                    currentFrame = (int) recyclerView.findChildViewUnder(0, 0).getTag();
                    if (previousFrame != currentFrame) {
                        sequenceView.setImageDrawable(Drawable.createFromPath(sequenceView.target_ids.get(currentFrame)));
                        previousFrame = currentFrame;
                    }
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // For every touch event, the listener records both scroll offsets and re-checks them 120
        // ms later on the main thread.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            private Handler mHandler = new Handler();

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int initialPositionV = recyclerView.getScrollY();
                final int initialPositionH = recyclerView.getScrollX();

                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        // The first two tests fire when the list sits at a limit of an axis, for
                        // the vertical one when bottom minus height plus scrollY is zero or when
                        // scrollY is zero. In that case the parent is told not to intercept the
                        // gesture.
                        if (recyclerView.getBottom() - (recyclerView.getHeight() + recyclerView.getScrollY()) == 0 || recyclerView.getScrollY() == 0)
                            recyclerView.getParent().requestDisallowInterceptTouchEvent(true);
                        else if (recyclerView.getLeft() - (recyclerView.getWidth() + recyclerView.getScrollX()) == 0 || recyclerView.getScrollX() == 0)
                            recyclerView.getParent().requestDisallowInterceptTouchEvent(true);
                        else {
                            // Otherwise the parent is still held off if the list moved less than 5
                            // px on either axis since the touch, for example from scrollX 100 to
                            // 103.
                            if ((Math.abs(initialPositionV - recyclerView.getScrollY()) < 5) || (Math.abs(initialPositionH - recyclerView.getScrollX()) < 5)) {
                                recyclerView.getParent().requestDisallowInterceptTouchEvent(true);
                            }//end if
                        }//end if else
                    }
                }, 120);
                // Returning false leaves the event to the RecyclerView's own scrolling.
                return false;
            }
        });
    }
}
