package com.quavomex.lacateespaiculturalfigueres.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Toast;

public class DeviceUtils {
	
	Context context;

	public DeviceUtils(Context context){
		this.context = context;
	}
	
	/**
	 * This method will return the size of the screen, it should return a value of either Configuration.SCREENLAYOUT_SIZE_LARGE, Configuration.SCREENLAYOUT_SIZE_NORMAL or Configuration.SCREENLAYOUT_SIZE_SMALL.
	 */
	public static int LARGE_SCREEN = Configuration.SCREENLAYOUT_SIZE_LARGE;
	public static int NORMAL_SCREEN = Configuration.SCREENLAYOUT_SIZE_NORMAL;
	public static int SMALL_SCREEN = Configuration.SCREENLAYOUT_SIZE_SMALL;
	public static int OTHER_SCREEN = 0;
	
	/**
	 * Every branch shows a long Toast, so call from a thread with a Looper, normally the main
	 * thread.
	 */
	public int getScreenSize() {

		// Determine screen size
		if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			Toast.makeText(context, "Large screen", Toast.LENGTH_LONG).show();
			return LARGE_SCREEN;
		}

		else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			Toast.makeText(context, "Normal sized screen", Toast.LENGTH_LONG).show();
			return NORMAL_SCREEN;
		}

		else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			Toast.makeText(context, "Small sized screen", Toast.LENGTH_LONG).show();
			return SMALL_SCREEN;
		} else {
			Toast.makeText(context,
					"Screen size is neither large, normal or small", Toast.LENGTH_LONG)
					.show();
		}
		return OTHER_SCREEN;
	}
	/**
	 * This method will return the size of the screen, it should return a value of either Configuration.SCREENLAYOUT_SIZE_LARGE, Configuration.SCREENLAYOUT_SIZE_NORMAL or Configuration.SCREENLAYOUT_SIZE_SMALL.
	 */
	public static int getScreenSizeCategory(Context context) {

		// Determine screen size
		if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			Toast.makeText(context, "Large screen", Toast.LENGTH_LONG).show();
			return LARGE_SCREEN;
		}

		else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			Toast.makeText(context, "Normal sized screen", Toast.LENGTH_LONG).show();
			return NORMAL_SCREEN;
		}

		else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			Toast.makeText(context, "Small sized screen", Toast.LENGTH_LONG).show();
			return SMALL_SCREEN;
		} else {
			Toast.makeText(context,
					"Screen size is neither large, normal or small", Toast.LENGTH_LONG)
					.show();
		}
		return OTHER_SCREEN;
	}

	public static void removeBottomBar(Activity ac) {

		// Hides both status and navigation bars; the sticky immersive flag lets a swipe reveal
		// them briefly before they hide again.
		ac.getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
						| View.SYSTEM_UI_FLAG_IMMERSIVE
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}
	
	/*
	 * IMPORTANT. You have to get the Screen size in this way because if you take it from
	 *  ac.getResources().getDisplayMetrics() you don't take into acount the bottom and top bar.
	 */
	
	
	public static DisplayMetricsWithoutNavBar getScreenSize(Activity ac) {

			Display display = ac.getWindowManager().getDefaultDisplay();
			DisplayMetricsWithoutNavBar dm = new DisplayMetricsWithoutNavBar();
			display.getMetrics(dm);
			
			dm.calculateNavigationBarSize(ac);
			return dm;
	}
	
	public static String getDeviceAndroidVersion() {

		return android.os.Build.VERSION.RELEASE;

	}
	
	public static int getAndroidSDKVersion(){
		
		return  android.os.Build.VERSION.SDK_INT;
	}
	
	public static int LOW_DENSITY = 1;
	public static int MEDIUM_DENSITY = 2;
	public static int HIGH_DENSITY = 3;
	public static int OTHER_DENSITY = 0;
	
	/**
	 * The context is cast to Activity, so any other Context throws ClassCastException.
	 */
	public static int getScreenDensityCategory(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);

		int density = metrics.densityDpi;

		// Only exact low, medium and high dpi (120, 160, 240) match; xhdpi and above return
		// OTHER_DENSITY with a toast.
		if (density == DisplayMetrics.DENSITY_HIGH) {
			Toast.makeText(
					context,
					"DENSITY_HIGH... Density is " + String.valueOf(density),
					Toast.LENGTH_LONG).show();
			return HIGH_DENSITY;
		} else if (density == DisplayMetrics.DENSITY_MEDIUM) {
			Toast.makeText(context,
					"DENSITY_MEDIUM... Density is " + String.valueOf(density),
					Toast.LENGTH_LONG).show();
			return MEDIUM_DENSITY;
		} else if (density == DisplayMetrics.DENSITY_LOW) {
			Toast.makeText(
					context,
					"DENSITY_LOW... Density is " + String.valueOf(density),
					Toast.LENGTH_LONG).show();
			return LOW_DENSITY;
		} else {
			Toast.makeText(
					context,
					"Density is neither HIGH, MEDIUM OR LOW.  Density is "
							+ String.valueOf(density), Toast.LENGTH_LONG)
					.show();
		}
		return OTHER_DENSITY;
	}

	/**
	 * @return the ScreenWidth in dp
	 */
	public int getScreen_dpWidth() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float density = metrics.density;
		int px = metrics.widthPixels;
		// Divides pixels by the scale factor and truncates, e.g. 1080 px at density 3.0 gives 360
		// dp.
		return (int) (px / density);
	}

	/**
	 * @return the ScreenHeight in dp
	 */
	public int getScreen_dpHeight() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float density = metrics.density;
		int px = metrics.heightPixels;
		return (int) (px / density);
	}
	
	/**
	 * @param percentage of the screen desired
	 * @return an absolute width in dp using the percentage of the screen width
	 */
	public int getWidthPercentageIn_dp(int percentage) {
		// Percentage of the dp width, truncated, e.g. 50 of 360 dp gives 180.
		return (int) (float) (getScreen_dpWidth()*(percentage/100.0));
	}
	
	public static int getWidthPercentageIn_px(Context context, float percentage) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Percentage of the pixel width, truncated, e.g. 25 of 1080 px gives 270.
		return (int) (float) (metrics.widthPixels*(percentage/100.0));
	}
	
	/**
	 * @param percentage of the screen desired
	 * @return an absolute height in dp using the percentage of the screen height
	 */
	public int getHeightPercentageIn_dp(int percentage) {
		// Percentage of the dp height, truncated, e.g. 50 of 640 dp gives 320.
		return (int) (float) (getScreen_dpHeight()*(percentage/100.0));
	}

	/**
	 * 0.75 for LDPI <br /> 1.0 for MDPI <br /> 1.5 for HDPI
	 */
	public static float getDensityDPI(Context ctx) {
		return ctx.getResources().getDisplayMetrics().density;
	}

	public static float RESOLUTION_WIDTH_THRESHOLD = 1536.0f;
	public static float RESOLUTION_HEIGHT_THRESHOLD = 2048.0f;
	public static float DPI_THRESHOLD = 2.0f;

	/**
	 * Gets the highest value of the width and height of the screen
	 */
	public static int getScreenResolution(Context ctx) {
		// Takes the larger side, so the result does not depend on orientation.
		return Math.max(ctx.getResources().getDisplayMetrics().heightPixels,
				ctx.getResources().getDisplayMetrics().widthPixels);
	}

	public static boolean hasHighResolution(Context ctx) {
		int h = ctx.getResources().getDisplayMetrics().heightPixels;
		int w = ctx.getResources().getDisplayMetrics().widthPixels;
		int max = Math.max(h, w);
		int min = Math.min(h, w);
		// Both sides must pass, orientation-free: 2048x1536 is high, 1920x1080 is not because 1920
		// is below 2048.
		return ((max >= RESOLUTION_HEIGHT_THRESHOLD) && (min >= RESOLUTION_WIDTH_THRESHOLD));
	}
	
	public static int getScreenWidth(Context ctx){
		return  ctx.getResources().getDisplayMetrics().widthPixels;
	}
	
	public static int getScreenHeight(Context ctx){
		return  ctx.getResources().getDisplayMetrics().heightPixels;
	}
}
