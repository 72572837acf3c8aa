package com.quavomex.lacateespaiculturalfigueres.billingutils;

import com.quavomex.lacateespaiculturalfigueres.classes.Issue;

/**
 * Told whether the issue given to Billing.onBuyIssueButtonClicked was bought (or is already owned).
 */
public interface BillingListener {

	void callback(boolean isBought, Issue issue);
}
