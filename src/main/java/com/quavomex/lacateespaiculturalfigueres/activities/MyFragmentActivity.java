/*
 * Base activity that builds a swipeable pager of article fragments. instantiateViewPager inflates
 * the pager layout, gives each fragment the save-state flag and issue title, and adds the
 * fragments to a state pager adapter. It then attaches the listener from getPagerListener and
 * opens at lastIndex. Subclasses can override getPagerListener to react to page changes, and set
 * lastIndex before building to choose the starting page.
 */
package com.quavomex.lacateespaiculturalfigueres.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.quavomex.lacateespaiculturalfigueres.R;
import com.quavomex.lacateespaiculturalfigueres.adapters.MyFragmentStatePagerAdapter;
import com.quavomex.lacateespaiculturalfigueres.fragments.ArticleFragment;

import java.util.ArrayList;

public class MyFragmentActivity extends FragmentActivity {
	
	
	/**
	 * Page the pager opens on the next time it is built; 0 opens the first fragment.
	 */
	public int lastIndex = 0;

	/**
	 * The pager widget, which handles animation and allows swiping horizontally to access
	 * previous and next pages.
	 */
	public ViewPager mPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Each call returns a new listener whose callbacks all do nothing.
	 */
	public ViewPager.OnPageChangeListener getPagerListener() {
		return new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int currentIndex) {}
		};
	}	
	
	
	public FrameLayout instantiateViewPager(ArrayList<ArticleFragment> listFragment, boolean saveStates, String title){
		FrameLayout viewPager = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.interpreter_activity, null);
	    
	    MyFragmentStatePagerAdapter mPagerAdapter = new MyFragmentStatePagerAdapter(getSupportFragmentManager());
	    mPagerAdapter.saveTheStates = saveStates;
        for (ArticleFragment articleFragment:listFragment){
            // The same flag goes to the adapter and to every fragment, together with the issue
            // title.
            articleFragment.saveState = saveStates;
            articleFragment.issueTitle = title;
            mPagerAdapter.addFragment(articleFragment);
        }
	    
	    mPager = (ViewPager) viewPager.findViewById(R.id.pager);
        ViewPager.OnPageChangeListener pagerListener = getPagerListener();
        mPager.addOnPageChangeListener(pagerListener);
        mPager.setAdapter(mPagerAdapter);
        // Keeps one page on each side of the current page alive.
        mPager.setOffscreenPageLimit(1);

        // Set after the adapter, so the index refers to the filled pager; ViewPager clamps an
        // index past the last fragment.
        mPager.setCurrentItem(lastIndex);
	    return viewPager;
	}
	
}
