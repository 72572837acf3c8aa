/*
 * Reads app configuration from resources: string values such as links, ids, keys and the contact
 * email, boolean flags such as theme and tablet, plus the package version and manifest metadata.
 * An empty string means "not configured" for the amplitude key and the billing id, and the social
 * network classes apply the same rule to their links. The methods ending in Int return resource
 * ids rather than values, so callers can resolve them later.
 */
package com.quavomex.lacateespaiculturalfigueres.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.os.Bundle;

import com.quavomex.lacateespaiculturalfigueres.R;

public class AppUtilities {
	
	/**
	 * Static, so one value is shared by all callers in the process.
	 */
	public static boolean alreadyInstalling = false;
	
	public static String getAppName(Context context){
		return context.getResources().getString(R.string.app_name);
	}
	
	public static String getAmplitudeKey(Context context){
		return context.getResources().getString(R.string.amplitude_key);
	}
	
	/**
	 * Only an empty string counts as missing; whitespace still returns true.
	 */
	public static boolean hasAmplitudeKey(Context context){
		if("".equals(context.getResources().getString(R.string.amplitude_key))){
			return false;
		}
		else{
			return true;
		}
	}
	
	public static String getDevice(Activity activity){
		String device = "";
		
		// The isTablet boolean resource decides the label, so the result follows whichever
		// resource qualifier matched the device.
		if(activity.getResources().getBoolean(R.bool.isTablet)){
			device = "androidTablet";
		}
		else{
			device = "androidMobile";
		}
		return device;
	}
	
	public static String getAppVersion(Context context){
		String version = "";
		// On NameNotFoundException the stack trace is printed and the empty string is returned.
		try {
			 version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0 ).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	public static String getAppVersionCode(Context context){
		String versionCode = "";
		try {
			// versionCode is an int converted to text, so 7 becomes "7"; the empty string signals
			// failure.
			versionCode = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0 ).versionCode);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public static String getFacebookLink(Context context) {
		return context.getResources().getString(R.string.facebook_link);
	}

	public static String getFacebookId(Context context) {
		return context.getResources().getString(R.string.facebook_id);
	}

	public static String getTwitterLink(Context context) {
		return context.getResources().getString(R.string.twitter_link);
	}
	
	public static String getTwitterId(Context context) {
		return context.getResources().getString(R.string.twitter_id);
	}
	
	public static String getInstagramLink(Context context) {
		return context.getResources().getString(R.string.instagram_link);
	}
	
	public static String getInstagramId(Context context) {
		return context.getResources().getString(R.string.instagram_id);
	}

	public static String getContactEmail(Context context) {
		return context.getResources().getString(R.string.contact_email);
	}
	
	public static String getWebsite(Context context) {
		return context.getResources().getString(R.string.website);
	}
	
	public static boolean getIfThemeIsDark(Context context) {
		return context.getResources().getBoolean(R.bool.darktheme);
	}
	
	
	/**
	 * The Boolean is autoboxed from the primitive resource value, so it is never null here.
	 */
	public static Boolean getIsViewer(Context context){
		return context.getResources().getBoolean(R.bool.isViewer);
	}

	public static Boolean getEnableFeed(Context context){
		return context.getResources().getBoolean(R.bool.enableFeed);
	}
	
	public static Boolean getIsSingleIssue(Context context){
		return context.getResources().getBoolean(R.bool.singleIssue);
	}
	
	public static Boolean getSaveFragment(Context context){
		return context.getResources().getBoolean(R.bool.saveFragment);
	}
	
	public static Boolean hasBilling(Context context){
		// Billing counts as enabled only when the billing_id string is non-empty;
		// getGooglePublicKey returns that same string.
		if("".equals(context.getResources().getString(R.string.billing_id))){
			return false;
		}
		else{
			return true;
		}
	}
	
	public static String getGooglePublicKey(Context context){
		return context.getResources().getString(R.string.billing_id);
	}
	
	public static Bundle getMetadata(Context context){
		try {
			// Returns null when the package cannot be found; metaData itself is null when the
			// manifest declares no meta-data.
			return context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData;
		} catch (NameNotFoundException e) {
			return null;
		}
	}
	
	public static boolean isVertical(Context context){
		// Only ORIENTATION_PORTRAIT counts; landscape and undefined orientations give false.
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}
	
	/**
	 * These return the resource id, not its text, and ignore the context; the social network
	 * classes store such ids in link_id and social_id.
	 */
	public static int getContactEmailInt(Context context){
		return R.string.contact_email;
	}
	public static int getGooglePublicKey_int(Context context){
		return R.string.billing_id;
	}
	public static int getFacebookIdInt(Context context){
		return R.string.facebook_id;
	}
	public static int getFacebookLinkInt(Context context){
		return R.string.facebook_link;
	}
	public static int getTwitterIdInt(Context context){
		return R.string.twitter_id;
	}
	public static int getTwitterLinkInt(Context context){
		return R.string.twitter_link;
	}
	public static int getInstagramIdInt(Context context){
		return R.string.instagram_id;
	}
	public static int getInstagramLinkInt(Context context){
		return R.string.instagram_link;
	}
	public static int getWebsiteInt(Context context){
		return R.string.website;
	}
	
	
}
