package com.quavomex.lacateespaiculturalfigueres.adapters;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over the article fragments of an issue. A page's fragment is added to the
 * fragment manager while the pager keeps the page and removed when it drops it; with
 * saveTheStates the fragment's saved state is kept meanwhile and handed back when the page
 * returns. The page shown gets setUserVisibleHint(true) and the page left false, which is what
 * starts and stops an article's overlays.
 */
public class MyFragmentStatePagerAdapter extends PagerAdapter {

    public List<Fragment> fragments = new ArrayList<>();
    public boolean saveTheStates;

    private final FragmentManager fragmentManager;
    private final SparseArray<Fragment.SavedState> savedStates = new SparseArray<>();
    private FragmentTransaction transaction;
    private boolean inUpdate;
    private boolean positionsInitialized;
    private Fragment primaryItem;

    public MyFragmentStatePagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    /**
     * Until this is called with true the shown page is not told it is visible, so the starting
     * page starts when the pager first shows it.
     */
    public void initializePositions(boolean initialize) {
        positionsInitialized = initialize;
        if (primaryItem != null) {
            primaryItem.setUserVisibleHint(initialize);
        }
    }

    /**
     * The stored fragment itself.
     */
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public void startUpdate(ViewGroup container) {
        inUpdate = true;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = getItem(position);
        if (fragment.isAdded()) {
            return fragment;
        }
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        Fragment.SavedState state = savedStates.get(position);
        if (saveTheStates && state != null) {
            fragment.setInitialSavedState(state);
        }
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        transaction.add(container.getId(), fragment);
        return fragment;
    }

    /**
     * Outside a pager update (when an activity tears its pages down itself) the removal is
     * committed at once.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        if (saveTheStates && fragment.isAdded()) {
            savedStates.put(position, fragmentManager.saveFragmentInstanceState(fragment));
        }
        transaction.remove(fragment);
        if (!inUpdate) {
            finishUpdate(container);
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment == primaryItem) {
            return;
        }
        if (primaryItem != null) {
            primaryItem.setMenuVisibility(false);
            primaryItem.setUserVisibleHint(false);
        }
        primaryItem = fragment;
        if (fragment != null) {
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(positionsInitialized);
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        inUpdate = false;
        if (transaction != null) {
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    /**
     * Forgets the saved states of the pages, so pages instantiated from now on start afresh.
     * The state argument is not read: this adapter saves nothing through saveState.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        savedStates.clear();
    }
}
