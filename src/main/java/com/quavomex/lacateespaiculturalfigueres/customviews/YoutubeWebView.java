/*
 * A MyWebView that keeps the Context passed to its constructor so show_toast can display a short
 * Toast; touch events go to MyWebView unchanged.
 */
package com.quavomex.lacateespaiculturalfigueres.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Toast;

public class YoutubeWebView extends MyWebView {
	
	Context context;
	public boolean userInteraction;

	public YoutubeWebView(Context context) {
		super(context);
		
		init(context);
	}

	public YoutubeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public YoutubeWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init(context);
	}

	public void init(Context context) {
		System.out.println("INIT ------->");
		this.context = context;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}


    void show_toast(String message)
    {
        // Relies on the Context saved in init, so init must have run first.
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }
}
