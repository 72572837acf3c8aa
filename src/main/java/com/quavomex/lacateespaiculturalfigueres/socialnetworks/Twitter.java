/*
 * Describes the Twitter account from string resources and opens it in the Twitter app when that
 * app is installed, otherwise in a browser at the configured link.
 */
package com.quavomex.lacateespaiculturalfigueres.socialnetworks;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.quavomex.lacateespaiculturalfigueres.R;
import com.quavomex.lacateespaiculturalfigueres.utils.AppUtilities;

public class Twitter extends SocialNetwork{

	public Twitter(Context context){
		name = "Twitter";
		
		// An empty link marks the network as absent; then only name is set and the other fields
		// keep their defaults (null text, zero ids).
		if(AppUtilities.getTwitterLink(context).equals("")){
			exists  = false;
		}
		else{
			id = R.id.action_twitter;
			link_id = AppUtilities.getTwitterLinkInt(context);
			social_id = AppUtilities.getTwitterIdInt(context);
			link = AppUtilities.getTwitterLink(context);
			social = AppUtilities.getTwitterId(context);
			drawable = AppUtilities.getIfThemeIsDark(context) ? R.drawable.ic_twitter_light : R.drawable.ic_twitter_dark;
		}
	}

	@Override
	public Intent getOpenSocialNetworkIntent(Context context) {
		// getPackageInfo throws when the app is not installed, which sends control to the catch
		// branch.
		try {
			// get the Twitter app if possible
			@SuppressWarnings("unused")
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					"com.twitter.android", 0);

				String twitterUrl = "twitter://user?user_id="+ AppUtilities.getTwitterId(context);
				Intent	intent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitterUrl));
				// Only the app branch adds NEW_TASK, which lets the intent start from a context
				// that is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				return intent;
		} catch (Exception e) {
			// no Twitter app, revert to browser
			String twitterUrl = AppUtilities.getTwitterLink(context);
			return new Intent(Intent.ACTION_VIEW, Uri.parse(twitterUrl));
		}
	}
}
