/*
 * Applies the app's custom font and button background to widgets and picks accent and menu colors
 * by the dark-theme flag. Both styling methods load the font from assets on every call and choose
 * the background setter by API level.
 */
package com.quavomex.lacateespaiculturalfigueres.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;

import com.quavomex.lacateespaiculturalfigueres.R;

public class Appearence {

	/*
	 * Method called to change the button appearence
	 * @param butt  is the button object.
	 */
	public static void setButtonAppearence(Button butt){
		
		// createFromAsset throws at runtime if the font file is absent from assets.
		Typeface font = Typeface.createFromAsset(butt.getContext().getAssets(),
				"fonts/ReplicaRegular.otf");
		butt.setTypeface(font);
		butt.setTextColor(Color.BLACK);
		
		Drawable drawable_active = butt.getContext().getResources().getDrawable(R.drawable.custom_button_a);
		
		 // setBackground exists only from API 16 (Jelly Bean); older devices use the deprecated
		 // setBackgroundDrawable.
		 if (DeviceUtils.getAndroidSDKVersion() < Build.VERSION_CODES.JELLY_BEAN) {
             butt.setBackgroundDrawable(drawable_active);
         } else {
        	 butt.setBackground(drawable_active);
         } 
	}
	/**
	 * Method called to change the TextView configuration
	 * It sets the font, the gravity and the background
	 * @param tv TextView object
	 */
	public static void setButtonAppearence(TextView tv) {
		// The overload is chosen by static type: a Button passed as Button gets the regular font
		// and black text, while one passed as TextView gets this lighter font and centred text,
		// and its text colour is left unchanged.
		Typeface font = Typeface.createFromAsset(tv.getContext().getAssets(),
				"fonts/ReplicaLight.otf");
		tv.setTypeface(font);
		tv.setGravity(Gravity.CENTER);
			
			Drawable background = tv.getContext().getResources().getDrawable(R.drawable.custom_button_a);
			
			 if (DeviceUtils.getAndroidSDKVersion() < Build.VERSION_CODES.JELLY_BEAN) {
	             tv.setBackgroundDrawable(background);
	         } else {
	        	 tv.setBackground(background);
	         } 
	}
	
	public static int getFontColor(Context context){
		// A dark theme selects the DARK resource variant and a light theme the LIGHT one; the two
		// menu colors below follow the same rule.
		return context.getResources().getColor(AppUtilities.getIfThemeIsDark(context) ? R.color.DARKcolorAccent : R.color.LIGHTcolorAccent);
	}
	
	public static int getMenuBackgroundColor(Context context){
		return context.getResources().getColor(AppUtilities.getIfThemeIsDark(context) ? R.color.DARKcolorPrimaryDark : R.color.LIGHTcolorPrimaryDark);
	}
	
	public static int getMenuBackgroundTranslucentColor(Context context){
		return context.getResources().getColor(AppUtilities.getIfThemeIsDark(context) ? R.color.DARKcolorPrimaryTranslucent : R.color.LIGHTcolorPrimaryTranslucent);
	}
	
}
