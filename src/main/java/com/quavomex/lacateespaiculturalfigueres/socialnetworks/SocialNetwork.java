/*
 * Holds the common state of a social network entry and offers a static helper that wraps an image
 * in a share chooser; subclasses fill the fields and supply the intent that opens the network.
 */
package com.quavomex.lacateespaiculturalfigueres.socialnetworks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quavomex.lacateespaiculturalfigueres.utils.AppUtilities;

public abstract class SocialNetwork {
	
	public String name;
	public String link;
	public String social;
	public int drawable;
	public int id;
	public int social_id;
	public int link_id;
	/**
	 * Subclasses set this to false when their link resource is empty.
	 */
	public boolean exists = true;
	
	public static Intent getIntentShareOnSocialNetwork(Context context, String bitmapPath){

		Intent share = new Intent();
		share.setAction(Intent.ACTION_SEND);
		
		try{
		share.setType("image/*");
		share.putExtra(Intent.EXTRA_SUBJECT, "My subject");
						
		share.putExtra(Intent.EXTRA_TEXT, AppUtilities.getContactEmail(context));
		share.putExtra(Intent.EXTRA_STREAM,Uri.parse("file://"+bitmapPath));
		} catch(NullPointerException e){
			e.printStackTrace();
		}
		
		return Intent.createChooser(share, "Share");
	}

	public abstract Intent getOpenSocialNetworkIntent(Context context);

}
