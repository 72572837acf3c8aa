package com.quavomex.lacateespaiculturalfigueres.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.LinearLayout;

/**
 * A LinearLayout that plays its in-animation whenever it is made visible, even if it already was,
 * and its out-animation when it is hidden.
 */
public class SimpleViewAnimator extends LinearLayout {

    private Animation inAnimation;
    private Animation outAnimation;

    public SimpleViewAnimator(Context context) {
        super(context);
    }

    public SimpleViewAnimator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInAnimation(Animation inAnimation) {
        this.inAnimation = inAnimation;
    }

    public void setOutAnimation(Animation outAnimation) {
        this.outAnimation = outAnimation;
    }

    /**
     * The out-animation starts before the view is hidden: a parent keeps drawing a hidden child
     * while its animation runs.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility == VISIBLE) {
            super.setVisibility(visibility);
            if (inAnimation != null) {
                startAnimation(inAnimation);
            }
        } else {
            if (outAnimation != null) {
                startAnimation(outAnimation);
            }
            super.setVisibility(visibility);
        }
    }
}
