/*
 * Builds a top bar over a page pager, shows it with a slide-down animation, and hides it with a
 * slide-up animation. displayTopBar toggles the bar. Opening inflates a fresh bar, wires its four
 * buttons and adds it to previousFrameLayout, and calling it again while open closes it.
 * closeTopBar hides the bar and clears topBarOpen. Both animations share inMidAnimation, so
 * neither one starts while the other is running. The click handlers cast the context to
 * InterpreterActivity and reach its pager, its indexPage and its miniatureDirs.
 */
package com.quavomex.lacateespaiculturalfigueres.auxclasses;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavomex.lacateespaiculturalfigueres.Constants;
import com.quavomex.lacateespaiculturalfigueres.R;
import com.quavomex.lacateespaiculturalfigueres.activities.InterpreterActivity;
import com.quavomex.lacateespaiculturalfigueres.activities.NewOverviewActivity;
import com.quavomex.lacateespaiculturalfigueres.adapters.MyFragmentStatePagerAdapter;
import com.quavomex.lacateespaiculturalfigueres.customviews.SimpleViewAnimator;
import com.quavomex.lacateespaiculturalfigueres.fragments.ArticleFragment;

import java.util.ArrayList;
import java.util.List;

public class TopBarClass {

    /**
     * The bar from the latest open. It stays referenced after a close so that the next open can
     * remove it from the frame.
     */
    public SimpleViewAnimator topBar;
    /**
     * Set to true by the animation listeners from start to end. While it is true, closeTopBar does
     * nothing, and displayTopBar adds the bar without an entrance animation.
     */
    public boolean inMidAnimation;
    public boolean topBarOpen = false;
    /**
     * Sent as "pageNumber" to the overview screen. It is fixed at construction and does not follow
     * the pager's current item.
     */
    public int fragmentIndex;
    public FrameLayout previousFrameLayout;
    public ArrayList<String> miniatureDirs;
    public ArrayList<String> articleNameNum;

    public TopBarClass(FrameLayout previousFrameLayout, ArrayList<String> miniatureDirs, int fragmentIndex, ArrayList<String> articleNameNum) {
        this.fragmentIndex = fragmentIndex;
        this.previousFrameLayout = previousFrameLayout;
        this.miniatureDirs = miniatureDirs;
        this.articleNameNum = articleNameNum;
    }

    /**
     * The context must be an InterpreterActivity, because the index, overview and close handlers
     * cast it.
     */
    public void displayTopBar(final Context context) {

        if (!topBarOpen) {
            topBarOpen = true;
            // The bar hidden by the last close makes way for the new one.
            if (topBar != null) previousFrameLayout.removeView(topBar);
            topBar = (SimpleViewAnimator) ((Activity) context).getLayoutInflater().inflate(R.layout.top_bar_layout, null);
            ((TextView) topBar.findViewById(R.id.top_bar_index)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    ViewPager mPager = ((InterpreterActivity) context).mPager;
                    // indexPage is treated as one-based, so an indexPage of 3 makes the pager
                    // scroll to position 2.
                    int index = ((InterpreterActivity) context).indexPage - 1;
                    new NewScrollToArticle(mPager.getCurrentItem(), index, 0, 0, true).execute(mPager);
                    closeTopBar(topBar);

                }
            });
            ((TextView) topBar.findViewById(R.id.top_bar_overview)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(context, NewOverviewActivity.class);
                    intent.putExtra("pageNumber", fragmentIndex);
                    intent.putExtra("miniatureDirsBoth", ((InterpreterActivity)context).miniatureDirs);
                    intent.putStringArrayListExtra("articleNameNum", articleNameNum);
                    ((Activity) previousFrameLayout.getContext()).startActivityForResult(intent, Constants.INTENT_KEY_OVERVIEW_RESULT);

                }
            });

            ((TextView) topBar.findViewById(R.id.top_bar_reset)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewPager mPager = ((InterpreterActivity) view.getContext()).mPager;
                    MyFragmentStatePagerAdapter adapter = (MyFragmentStatePagerAdapter) mPager.getAdapter();
                    List<Fragment> fms = adapter.fragments;
                    // Sends the pager back to position 0 after its fragments have been reset.
                    slideToArticleFragment(mPager, fms, mPager.getCurrentItem(), 0);
                    closeTopBar(topBar);
                }
            });
            ((TextView) topBar.findViewById(R.id.top_bar_close)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ((Activity) context).onBackPressed();

                }
            });
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            previousFrameLayout.addView(topBar, params);

            if (!inMidAnimation) {
                // Starts the bar one top_bar_height above its place and slides it down to 0 over
                // 500 ms. setFillAfter keeps it at the end position.
                Animation anim = new TranslateAnimation(0, 0, -context.getResources().getDimension(R.dimen.top_bar_height), 0);
                anim.setDuration(500);
                anim.setFillAfter(true);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        inMidAnimation = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        inMidAnimation = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                topBar.setInAnimation(anim);
                topBar.setVisibility(View.VISIBLE);
            }

        } else if (previousFrameLayout.getChildCount() > 1) {
            // The bar is open. The frame must hold more than one child before the view with
            // R.id.topBar_id is looked up and closed, and otherwise nothing happens.
            closeTopBar((LinearLayout) previousFrameLayout.findViewById(R.id.topBar_id));
        }

    }

    /**
     * Every fragment in fms must be an ArticleFragment. Their createdView flags are cleared before
     * the adapter state is restored with null and the pager scrolls from currentItem to indexPage.
     */
    public static void slideToArticleFragment(ViewPager mPager, List<Fragment> fms, int currentItem, int indexPage) {
        for (Fragment fr : fms) {
            ((ArticleFragment) fr).createdView = false;
        }
        mPager.getAdapter().restoreState(null, null);
        new NewScrollToArticle(currentItem, indexPage, 0, 0, true).execute(mPager);
    }

    /**
     * Does nothing while an animation runs, and topBarOpen then stays true. The bar is hidden, and
     * removed from previousFrameLayout when the bar opens again.
     */
    public void closeTopBar(final LinearLayout view) {
        if (!inMidAnimation) {
            // Slides up by the bar's current height, so a 120 px bar ends at -120 and is fully off
            // the top.
            Animation anim = new TranslateAnimation(0, 0, 0, -topBar.getHeight());
            anim.setDuration(500);
            anim.setFillAfter(true);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    inMidAnimation = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    inMidAnimation = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            topBar.setOutAnimation(anim);
            topBar.setVisibility(View.GONE);
            // Cleared only when the close animation was actually set up.
            topBarOpen = false;
        }
    }

}
