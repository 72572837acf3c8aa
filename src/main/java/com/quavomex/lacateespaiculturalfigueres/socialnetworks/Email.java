/*
 * Builds an email-sending intent addressed to the contact address from string resources; the
 * Activity lifecycle adds nothing beyond the base class.
 */
package com.quavomex.lacateespaiculturalfigueres.socialnetworks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quavomex.lacateespaiculturalfigueres.utils.AppUtilities;

public class Email extends Activity {
	private Context context;
	
	public Email(Context context) {
		super();
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// OPEN EMAIL PROGRAM: complete with email, subject, cc...
	public Intent contactIntent(String subject) {

		// ACTION_SEND lets the user pick any app that handles the intent; the extras fill
		// recipient, subject and body.
		final Intent emailIntent = new Intent(
				android.content.Intent.ACTION_SEND);

		String emailAddressTo = AppUtilities.getContactEmail(context);
		// Empty arrays give the CC and BCC extras no recipients.
		String[] CC = new String[0]; // cc
		String[] BCC = new String[0]; // bcc

		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { emailAddressTo });
		emailIntent.putExtra(android.content.Intent.EXTRA_CC, CC);
		emailIntent.putExtra(android.content.Intent.EXTRA_BCC, BCC);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "My message body.");
		
		return emailIntent;
	}



}
