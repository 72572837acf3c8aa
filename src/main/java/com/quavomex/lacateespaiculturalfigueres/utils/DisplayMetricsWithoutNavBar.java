/*
 * Extends DisplayMetrics with the real screen size and the gap between it and the usable area.
 * DeviceUtils.getScreenSize first fills the inherited widthPixels and heightPixels through
 * Display.getMetrics and then calls calculateNavigationBarSize. That order matters because the
 * gaps are computed against those inherited fields.
 */
package com.quavomex.lacateespaiculturalfigueres.utils;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DisplayMetricsWithoutNavBar extends DisplayMetrics {
	
	/**
	 * These hold real size minus usable size on each axis, so a real height of 1920 with a usable
	 * 1794 gives 126.
	 */
	public float statusBarHeightPortrait = 0;
	public float statusBarHeightLandscape = 0;
	public int fullHeight;
	public int fullWidth;
	
	public DisplayMetricsWithoutNavBar(){
	}
	
	public void calculateNavigationBarSize(Activity ac){
		
		//control variables
		fullWidth = 0;
		fullHeight = 0;
		
		//Setup display
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = ac.getWindowManager().getDefaultDisplay();
		
		int statusBarHeight = 0;
		int resourceId = ac.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			statusBarHeight = ac.getResources().getDimensionPixelSize(resourceId);
		}
		
		int heightDIFF = ac.getResources().getDisplayMetrics().heightPixels;
		
		//Setup methods and constants - we're computing the real display size
		Method mGetRawH = null, mGetRawW = null;

		try {
		    // Jelly Bean BRANCH
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
		        display.getRealMetrics(metrics);
		        fullWidth = metrics.widthPixels;
		        fullHeight = metrics.heightPixels;
		    }
		    // older versions: hidden raw size methods
		    else {
		    	mGetRawH = Display.class.getMethod("getRawHeight");
			    mGetRawW = Display.class.getMethod("getRawWidth");
			    
			    // includes window decorations (statusbar bar/menu bar)
			    try {
		            fullWidth = (Integer) mGetRawW.invoke(display);
		            fullHeight = (Integer) mGetRawH.invoke(display);
		        } catch (IllegalArgumentException e) {
		            e.printStackTrace();
		        } catch (IllegalAccessException e) {
		            e.printStackTrace();
		        } catch (InvocationTargetException e) {
		            e.printStackTrace();
		        }
		    }
		} catch (NoSuchMethodException e) {
		    e.printStackTrace();
		} 
		// If the real size could not be read, fullWidth and fullHeight stay 0 and these values
		// become the negated usable sizes.
		statusBarHeightLandscape = fullWidth - widthPixels;
		statusBarHeightPortrait = fullHeight - heightPixels;
	}
	
}
