/*
 * A FrameLayout that adds two public fields, a nested keyframe list and a target view id, and
 * otherwise keeps the framework's layout and drawing; all three constructors call init.
 */
package com.quavomex.lacateespaiculturalfigueres.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class ScrollAnimationView extends FrameLayout {

    /**
     * Three levels of nested Float lists, created empty; this class never adds to them.
     */
    public ArrayList<ArrayList<ArrayList<Float>>> listOfKeyFrames = new ArrayList<ArrayList<ArrayList<Float>>>();
    public int targetId;

    public ScrollAnimationView(Context context) {
        super(context);
        init();
    }

    public ScrollAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScrollAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {

    }

}
