/*
 * Describes the Facebook page from string resources and opens it in the Facebook app when that app
 * is installed, otherwise in a browser at the configured link.
 */
package com.quavomex.lacateespaiculturalfigueres.socialnetworks;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.quavomex.lacateespaiculturalfigueres.R;
import com.quavomex.lacateespaiculturalfigueres.utils.AppUtilities;

public class Facebook extends SocialNetwork{

	public Facebook(Context context){
		name = "Facebook";
		
		// An empty link marks the network as absent; then only name is set and the other fields
		// keep their defaults (null text, zero ids).
		if(AppUtilities.getFacebookLink(context).equals("")){
			exists  = false;
		}
		else{
			id = R.id.action_facebook;
			link_id = AppUtilities.getFacebookLinkInt(context);
			social_id = AppUtilities.getFacebookIdInt(context);
			link = AppUtilities.getFacebookLink(context);
			social = AppUtilities.getFacebookId(context);
			// A dark theme selects the light icon variant, a light theme the dark one.
			drawable = AppUtilities.getIfThemeIsDark(context) ? R.drawable.ic_facebook_light : R.drawable.ic_facebook_dark;
		}
	}
	
	@Override
	public Intent getOpenSocialNetworkIntent(Context context) {
		try {
			// get the Facebook app if possible
			@SuppressWarnings("unused")
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					"com.facebook.katana", 0);

			String facebookUrl = "fb://page/" + AppUtilities.getFacebookId(context);
			return new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
		} catch (Exception e) {
			// no Facebook app, revert to browser
			String facebookUrl = AppUtilities.getFacebookLink(context);
			return new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
		}
	}

}
