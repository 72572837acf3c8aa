/*
 * Vertical scroll container that keeps a FrameLayout, made in init, as its only direct child and
 * routes every later addView into it. A child added with layout params gets a top margin read from
 * overlayAssetsToAccumulatedHeight, by its id or by its id minus Constants.SHIFT_VALUE, so the
 * slides stack downward. Touches are dispatched only while a direct child is not fully
 * transparent; otherwise mDisplayBlocked is returned.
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

public class SlideshowView extends MyScrollView {

	private boolean created;
	public boolean mDisplayBlocked = false;
	public FrameLayout frameLayout;

    public LinkedHashMap<Integer, Float> overlayAssetsToAccumulatedHeight;


	public SlideshowView(Context context) {
        super(context);

        init(context);
    }

    public SlideshowView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);

    }

    public SlideshowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }



    public void init(Context context) {
        setClipChildren(true);
        if (DeviceUtils.getAndroidSDKVersion() > 20) {
            setClipToOutline(true);
		}
		else
		{
			setPadding(0, 1, 0, 1);
			setClipToPadding(true);
		}
		
    	// Reset before frameLayout is added, so that first addView reaches the ScrollView and
    	// flips the flag.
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
        if(!created)
        {
            super.addView(child);
            created = true;
        }
        else
        {
	        frameLayout.addView(child);
        }
    }

    @Override
    public void addView(View child, int index) {
        if(!created)
        {
            super.addView(child, index);
            created = true;
        }
        else
        {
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
            // Throws unless the params are FrameLayout.LayoutParams; leftMargin is forced to 0 so
            // every slide lines up on the left edge.
            FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) params;
            frameParams.leftMargin = 0;
            int accumulatedHeight;
            // The height map must already be assigned and must contain one of the two keys, or a
            // null is unboxed and throws. For example, 960.9 truncates to a 960 px top margin.
            if (overlayAssetsToAccumulatedHeight.containsKey(child.getId()))
                accumulatedHeight = (int) overlayAssetsToAccumulatedHeight.get(child.getId()).floatValue();
            else
                accumulatedHeight = (int) overlayAssetsToAccumulatedHeight.get(child.getId() - Constants.SHIFT_VALUE).floatValue();
            frameParams.topMargin = accumulatedHeight;
            frameLayout.addView(child, params);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	
    	boolean visibleChildren = false;

    	for (int i = 0; i < getChildCount(); i++) {
    		View v = getChildAt(i);
    		if (v.getAlpha() != 0) {
    			visibleChildren = true;
    			break;
    		}
		}
    	
    	// With every direct child at alpha 0 nothing is dispatched; mDisplayBlocked decides
    	// whether the event counts as consumed.
    	if (visibleChildren) {
    		return super.dispatchTouchEvent(ev);
		}
		else 
			return mDisplayBlocked;
    }
}
