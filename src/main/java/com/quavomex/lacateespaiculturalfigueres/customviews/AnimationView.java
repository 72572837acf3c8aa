/*
 * A FrameLayout whose three constructors each call init after the superclass constructor; init is
 * empty, so the view lays out children exactly like a plain FrameLayout.
 */
package com.quavomex.lacateespaiculturalfigueres.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AnimationView extends FrameLayout {

	public AnimationView(Context context) {
		super(context);
		init();
	}

	public AnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AnimationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void init() {}
}
