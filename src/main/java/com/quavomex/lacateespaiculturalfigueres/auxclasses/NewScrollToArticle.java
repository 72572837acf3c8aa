package com.quavomex.lacateespaiculturalfigueres.auxclasses;

import android.support.v4.view.ViewPager;

import com.quavomex.lacateespaiculturalfigueres.adapters.MyFragmentStatePagerAdapter;
import com.quavomex.lacateespaiculturalfigueres.fragments.ArticleFragment;

/**
 * Moves the reader's pager from one article to another and scrolls the article reached to an
 * anchor, the n-th screen-high page of the article. Articles are 0-based pager indices.
 */
public class NewScrollToArticle {

    private final int fromItem;
    private final int toItem;
    private final int anchor;
    private final boolean animated;

    /**
     * The third argument is not used; every caller passes 0.
     */
    public NewScrollToArticle(int fromItem, int toItem, int unused, int anchor, boolean animated) {
        this.fromItem = fromItem;
        this.toItem = toItem;
        this.anchor = anchor;
        this.animated = animated;
    }

    /**
     * Runs on the UI thread. When both indices are the same only the page scrolls. An index past
     * the ends lands on the first or last article, as ViewPager clamps it.
     */
    public void execute(ViewPager pager) {
        if (fromItem != toItem) {
            pager.setCurrentItem(toItem, animated);
        }
        MyFragmentStatePagerAdapter adapter = (MyFragmentStatePagerAdapter) pager.getAdapter();
        ((ArticleFragment) adapter.getItem(pager.getCurrentItem())).scrollToAnchor(anchor, animated);
    }
}
