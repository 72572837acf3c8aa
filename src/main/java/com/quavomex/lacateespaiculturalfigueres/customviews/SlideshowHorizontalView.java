/*
 * Horizontal scroll container whose sole direct child is a FrameLayout made in init; every later
 * addView call is redirected into that frame. Children added with layout params are placed side by
 * side, each at a left margin looked up in overlayAssetsToAccumulatedWidth by its id. Touch events
 * are dispatched only while some direct child has nonzero alpha. Otherwise the result is
 * mDisplayBlocked.
 */
package com.quavomex.lacateespaiculturalfigueres.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.quavomex.lacateespaiculturalfigueres.Constants;
import com.quavomex.lacateespaiculturalfigueres.utils.DeviceUtils;

import java.util.LinkedHashMap;

public class SlideshowHorizontalView extends MyHorizontalScrollView {

    private boolean created;
    public boolean mDisplayBlocked = false;
    public FrameLayout frameLayout;

    public LinkedHashMap<Integer, Float> overlayAssetsToAccumulatedWidth;


    public SlideshowHorizontalView(Context context) {
        super(context);

        init(context);
    }

    public SlideshowHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);

    }

    public SlideshowHorizontalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }


    public void init(Context context) {
        setClipChildren(true);
        if (DeviceUtils.getAndroidSDKVersion() > 20)
            setClipToOutline(true);
        else
        {
            setPadding(1, 0, 1, 0);
            setClipToPadding(true);

        }

    	// Must be false when frameLayout is added below, so that one call reaches the scroll view
    	// itself and the calls after it go into the frame.
    	created = false;

        frameLayout = new FrameLayout(context);
        addView(frameLayout);

    }


    @Override
    public void setScrollLayout(float dx, float dy) {
        super.setScrollLayout(dx, dy);
    }

    @Override
    public void addView(View child) {
        // Only the first view becomes a direct child of the scroll view; the rest are stacked
        // inside frameLayout.
        if (!created) {
            super.addView(child);
            created = true;
        } else {
            frameLayout.addView(child);
        }
    }

    @Override
    public void addView(View child, int index) {
        if (!created) {
            super.addView(child, index);
            created = true;
        } else {
            frameLayout.addView(child, index);
        }
    }

    @Override
    public void addView(View child, android.view.ViewGroup.LayoutParams params) {
        if(!created)
        {
            super.addView(child, params);
            created = true;
        }
        else
        {
            // The params must be FrameLayout.LayoutParams or this cast throws; they are changed in
            // place before the child is added.
            FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) params;
            frameParams.topMargin = 0;
            int accumulatedWidth;
            // The map must be set before this point and must hold the child's id or its id minus
            // Constants.SHIFT_VALUE, otherwise get returns null and unboxing throws. The float is
            // truncated, so 1280.7 becomes a 1280 px left margin.
            if (overlayAssetsToAccumulatedWidth.containsKey(child.getId()))
                accumulatedWidth = (int) overlayAssetsToAccumulatedWidth.get(child.getId()).floatValue();
            else
                accumulatedWidth = (int) overlayAssetsToAccumulatedWidth.get(child.getId() - Constants.SHIFT_VALUE).floatValue();
            
            frameParams.leftMargin = accumulatedWidth;
        	frameLayout.addView(child, params);

        }
         
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	
    	boolean visibleChildren = false;

    	// Only the scroll view's own children, such as frameLayout, are checked, not the slides
    	// inside the frame.
    	for (int i = 0; i < getChildCount(); i++) {
    		View v = getChildAt(i);
    		if (v.getAlpha() != 0) {
    			visibleChildren = true;
    			break;
    		}
		}
    	
    	// When all those children have alpha 0 the event is not passed on: a true mDisplayBlocked
    	// swallows it, and false reports it unhandled.
    	if (visibleChildren) {
    		return super.dispatchTouchEvent(ev);
		} else 
			return mDisplayBlocked;
    }

}
