/*
 * Describes the Instagram account from string resources and opens it in the Instagram app when
 * that app is installed, otherwise in a browser at the configured link.
 */
package com.quavomex.lacateespaiculturalfigueres.socialnetworks;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.quavomex.lacateespaiculturalfigueres.R;
import com.quavomex.lacateespaiculturalfigueres.utils.AppUtilities;

public class Instagram extends SocialNetwork{
	
	public Instagram(Context context){
		name = "Instagram";
		
		// An empty link marks the network as absent; then only name is set and the other fields
		// keep their defaults (null text, zero ids).
		if(AppUtilities.getInstagramLink(context).equals("")){
			exists  = false;
		}
		else{
			id = R.id.action_instagram;
			link_id = AppUtilities.getInstagramLinkInt(context);
			social_id = AppUtilities.getInstagramIdInt(context);
			link = AppUtilities.getInstagramLink(context);
			social = AppUtilities.getInstagramId(context);
			// A dark theme selects the light icon variant, a light theme the dark one.
			drawable = AppUtilities.getIfThemeIsDark(context) ? R.drawable.ic_instagram_light : R.drawable.ic_instagram_dark;
		}
	}
	
	@Override
	public Intent getOpenSocialNetworkIntent(Context context) {
		try {
			// get the Instagram app if possible
			@SuppressWarnings("unused")
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					"com.instagram.android", 0);

			
			String instagramId = AppUtilities.getInstagramId(context);
			return new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://instagram.com/_u/" + instagramId));
		} catch (Exception e) {
			// no Instagram app, revert to browser
			String instagramUrl = AppUtilities.getInstagramLink(context);
			return new Intent(Intent.ACTION_VIEW, Uri.parse(instagramUrl));
		}
	}

}
