package com.quavomex.lacateespaiculturalfigueres.billingutils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.quavomex.lacateespaiculturalfigueres.billingutils.util.IabHelper;
import com.quavomex.lacateespaiculturalfigueres.classes.Issue;
import com.quavomex.lacateespaiculturalfigueres.utils.AppUtilities;

/**
 * Buys issues through the store's purchase helper. The activity passes its results to mHelper.handleActivityResult
 * and disposes of it when destroyed.
 */
public class Billing {

	// outside the request codes 1-11 that MenuActivity handles itself
	static final int RC_REQUEST = 10001;

	public IabHelper mHelper;

	public Billing() {
	}

	public void initInAppPurchase(Context context)
	{
		mHelper = new IabHelper(context, AppUtilities.getGooglePublicKey(context));
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(boolean success) {
				if (!success)
					Log.e("Billing", "In-app billing setup failed");
			}
		});
	}

	/**
	 * Buys the issue's SKU (its subscription SKU when it has none) and tells the listener whether it is bought.
	 */
	public void onBuyIssueButtonClicked(final Issue issue, Context context, final BillingListener listener)
	{
		String sku = issue.issue_sku != null ? issue.issue_sku : issue.subscription_sku;

		mHelper.launchPurchaseFlow((Activity) context, sku, RC_REQUEST, new IabHelper.OnIabPurchaseFinishedListener() {
			@Override
			public void onIabPurchaseFinished(int response, String sku) {
				listener.callback(response == IabHelper.BILLING_RESPONSE_RESULT_OK
						|| response == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, issue);
			}
		});
	}
}
