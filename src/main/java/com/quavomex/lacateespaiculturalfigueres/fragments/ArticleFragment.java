package com.quavomex.lacateespaiculturalfigueres.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.quavomex.lacateespaiculturalfigueres.auxclasses.TopBarClass;
import com.quavomex.lacateespaiculturalfigueres.classes.Article;
import com.quavomex.lacateespaiculturalfigueres.customviews.ArticleScrollView;
import com.quavomex.lacateespaiculturalfigueres.overlays.Overlay;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * One article page of the reader. Its view is a FrameLayout whose child 0 is the page, a
 * FrameLayout holding only the article's ArticleScrollView (the top bar is added over it), and
 * whose child 1 is an empty FrameLayout where an in-page web view opens. Overlays get their
 * content by scroll position from the moment the view exists, but are activated only while the
 * page is the one shown, which the pager adapter tells through setUserVisibleHint.
 */
public class ArticleFragment extends Fragment {

    private static final String ARG_ARTICLE = "article";
    private static final String ARG_MINIATURE_DIRS = "miniatureDirs";

    /** True once the shown page has been set up; clear it to have the page set up again. */
    public boolean createdView;
    /** When true, a rebuilt view reopens at the scroll position the page was left at. */
    public boolean saveState;
    public String issueTitle;
    /** The top bar that a double tap on the page toggles. */
    public TopBarClass topBarClass;

    private Article article;
    private ArrayList<String> miniatureDirs;
    private ArticleScrollView scrollView;
    /** Where the page was scrolled when it was last left. */
    private int scrollY;
    /**
     * Whether the pager shows this page, as last set through setUserVisibleHint. Kept apart from
     * the hint itself, which the fragment manager overwrites from a saved state.
     */
    private boolean shown;

    /**
     * @param miniatureDirs the miniature folders of all the issue's articles, in page order
     */
    public static ArticleFragment newInstance(Article article, ArrayList<String> miniatureDirs) {
        ArticleFragment fragment = new ArticleFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_ARTICLE, article);
        args.putStringArrayList(ARG_MINIATURE_DIRS, miniatureDirs);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        article = getArguments().getParcelable(ARG_ARTICLE);
        miniatureDirs = getArguments().getStringArrayList(ARG_MINIATURE_DIRS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        root.setContentDescription(issueTitle);
        FrameLayout page = new FrameLayout(getActivity());
        scrollView = new ArticleScrollView(getActivity());
        FrameLayout content = new FrameLayout(getActivity());
        // A scroll view measures its child's height unbounded, so the height is set as a minimum.
        content.setMinimumHeight((int) article.totalHeight);
        scrollView.addView(content, new FrameLayout.LayoutParams((int) article.totalWidth, FrameLayout.LayoutParams.WRAP_CONTENT));
        for (Overlay overlay : article.overlayHashMap.values()) {
            addOverlayView(content, overlay);
        }
        scrollView.setScrollLayout(article.totalWidth, article.totalHeight);
        scrollView.setPaginated(article.pagingEnabled);
        scrollView.setOverlayHashMaps(article.overlayHashMap);
        scrollView.setContentBinHashMap(article.contentBins);
        scrollView.setActivationBinHashMap(article.activationBins);
        page.addView(scrollView);
        root.addView(page);
        root.addView(new FrameLayout(getActivity()));

        ArrayList<String> articleNumbers = new ArrayList<>();
        for (int i = 1; i <= miniatureDirs.size(); i++) {
            articleNumbers.add(String.valueOf(i));
        }
        topBarClass = new TopBarClass(page, miniatureDirs, article.articleTag, articleNumbers);

        createdView = false;
        scrollView.setContentsInViews(0, false);
        if (shown) {
            showPage();
        }
        return root;
    }

    /**
     * Adds the overlay's view at its frame, inside the view of its parent group or, at the top
     * level, inside the page content. Frames are in page coordinates, so a view inside a group is
     * placed relative to the group's frame. A group comes before its children in the article's
     * overlay map, so its view is already there.
     */
    private void addOverlayView(FrameLayout content, Overlay overlay) {
        View view = overlay.returnView(getActivity());
        Overlay parent = article.overlayHashMap.get(overlay.parent_id);
        ViewGroup parentView = parent == null ? content : (ViewGroup) content.findViewById(parent.id);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) overlay.w, (int) overlay.h);
        params.leftMargin = (int) (parent == null ? overlay.x : overlay.x - parent.x);
        params.topMargin = (int) (parent == null ? overlay.y : overlay.y - parent.y);
        parentView.addView(view, params);
        overlay.addFunctionality(view, article.overlayHashMap);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        shown = isVisibleToUser;
        if (scrollView == null) return;
        if (isVisibleToUser) {
            showPage();
        } else {
            deactivateFragment(scrollView.getScrollY());
        }
    }

    /**
     * Once laid out: a page not yet set up goes to its start point (the position it was left at
     * when saveState is on, else the top), then the overlays of the current scroll position are
     * activated. Nothing happens if the page is no longer shown or is already active.
     */
    private void showPage() {
        whenLaidOut(new Runnable() {
            @Override
            public void run() {
                if (!shown || scrollView.previousActivateBin != -1) return;
                if (!createdView) {
                    createdView = true;
                    scrollView.startPoint = saveState ? scrollY : 0;
                    scrollView.resetScroll();
                }
                scrollView.setActivationInViews(scrollView.getScrollY(), false);
            }
        });
    }

    /**
     * Scrolls to anchor page n, the n-th screen height of the article, once the page is laid out.
     */
    public void scrollToAnchor(final int anchor, final boolean animated) {
        whenLaidOut(new Runnable() {
            @Override
            public void run() {
                int y = anchor * scrollView.screen_height;
                scrollView.setAnchorPoint(y);
                if (animated) {
                    scrollView.focusOnView(scrollView, 0, y);
                } else {
                    scrollView.scrollTo(0, y);
                }
            }
        });
    }

    /**
     * Runs the task now if the page has been laid out, else after its first layout, unless the
     * view has been destroyed by then. Scrolling before the first layout would be clamped to 0.
     */
    private void whenLaidOut(final Runnable task) {
        final ArticleScrollView view = scrollView;
        if (ViewCompat.isLaidOut(view)) {
            task.run();
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (scrollView == view) task.run();
            }
        });
    }

    /**
     * Stops the overlays the page has active and remembers where the page was scrolled.
     */
    public void deactivateFragment(int scrollY) {
        this.scrollY = scrollY;
        HashSet<Integer> active = scrollView.activationBins.get(scrollView.previousActivateBin);
        if (active != null) {
            for (Integer id : active) {
                article.overlayHashMap.get(id).deactivateView(scrollView, true, article.overlayHashMap);
            }
        }
        scrollView.previousActivateBin = -1;
    }

    /**
     * Null once the view has been destroyed.
     */
    public ArticleScrollView getArticleScrollView() {
        return scrollView;
    }

    /**
     * Frees the content of the overlays the page was showing.
     */
    @Override
    public void onDestroyView() {
        HashSet<Integer> loaded = scrollView.contentBins.get(scrollView.previousBin);
        if (loaded != null) {
            for (Integer id : loaded) {
                article.overlayHashMap.get(id).removeContentFromView(scrollView, false, article.overlayHashMap);
            }
        }
        scrollView = null;
        super.onDestroyView();
    }
}
