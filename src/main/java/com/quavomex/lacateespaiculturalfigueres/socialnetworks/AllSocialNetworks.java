/*
 * Builds the Facebook, Twitter and Instagram entries from app resources and keys each by its menu
 * item id; a network with an empty link keeps id 0 and is stored under key 0.
 */
package com.quavomex.lacateespaiculturalfigueres.socialnetworks;

import android.content.Context;

import java.util.HashMap;

public class AllSocialNetworks {
	
	public HashMap<Integer,SocialNetwork> socialNetworkHashMap = new HashMap<Integer, SocialNetwork>();
	
	public AllSocialNetworks(Context context){
		Facebook facebook = new Facebook(context);
		Twitter twitter = new Twitter(context);
		Instagram instagram = new Instagram(context);
		socialNetworkHashMap.put(facebook.id, facebook);
		socialNetworkHashMap.put(twitter.id,twitter);
		socialNetworkHashMap.put(instagram.id,instagram);
	}
}
