// Stand-in for the store's in-app billing service (the purchase helper behind Billing.mHelper): no store is
// reachable here, so it takes no payment and owns nothing; every purchase comes back unpaid.
package com.quavomex.lacateespaiculturalfigueres.billingutils.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

	/** Test code alone may set this to true: the stand-in store then completes every purchase. */
	public static boolean paid = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(boolean success);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(int response, String sku);
	}

	private int mRequestCode;
	private String mPurchasingSku;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	/**
	 * The stand-in store signs no purchase, so the public key is taken as given and checks nothing.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}

	/**
	 * The stand-in store is always at hand.
	 */
	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(true);
	}

	/**
	 * The stand-in store shows no purchase screen: it answers at once, as that screen's result would come back.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		mRequestCode = requestCode;
		mPurchasingSku = sku;
		mPurchaseListener = listener;
		handleActivityResult(requestCode, paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
	}

	/**
	 * Returns false when the result is not the one of the purchase in progress.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode || mPurchaseListener == null)
			return false;

		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		listener.onIabPurchaseFinished(resultCode == Activity.RESULT_OK ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_USER_CANCELED, mPurchasingSku);
		return true;
	}

	public void dispose() {
		mPurchaseListener = null;
	}
}
