/*
 * Activity that fills a layout slot with a ViewPager of ScreenSlidePageFragment pages.
 * instantiateViewPager finds the slot and pager inside a given parent, builds an adapter on this
 * activity's support FragmentManager, adds the fragments, attaches the adapter and returns the
 * slot. The last pager built is kept in the pager field.
 */
package com.quavomex.lacateespaiculturalfigueres.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quavomex.lacateespaiculturalfigueres.R;
import com.quavomex.lacateespaiculturalfigueres.adapters.MyFragmentPagerAdapter;
import com.quavomex.lacateespaiculturalfigueres.fragments.ScreenSlidePageFragment;

import java.util.ArrayList;

public class ViewPagerActivity extends FragmentActivity {

	/*****************************************************************************
	 *                                                  Members
	 ****************************************************************************/
	ViewPager pager = null;
	MyFragmentPagerAdapter pagerAdapter;
	/*****************************************************************************
	 *                                                  Life Cycle Methods
	 ****************************************************************************/
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * parent must contain R.id.viewpager_slot, and that slot must contain R.id.pager. If either is
	 * missing, findViewById returns null and the later calls throw.
	 */
	public RelativeLayout instantiateViewPager(LinearLayout parent,
			ArrayList<ScreenSlidePageFragment> fragments) {
		RelativeLayout fragmentLayout = (RelativeLayout) parent
				.findViewById(R.id.viewpager_slot);

		MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(
				getSupportFragmentManager());

		// Each fragment is handed to the adapter in list order; an empty list gives a pager with
		// no pages.
		for (ScreenSlidePageFragment fragment : fragments) {
			adapter.addFragment(fragment);
		}

		pager = (ViewPager) fragmentLayout.findViewById(R.id.pager);
		pager.setAdapter(adapter);
		// ViewPager raises a limit below 1 to 1, so one page on each side of the current page is
		// still kept.
		pager.setOffscreenPageLimit(0);

		return fragmentLayout;

	}

}
