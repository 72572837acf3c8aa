package com.quavomex.lacateespaiculturalfigueres.overlays;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.quavomex.lacateespaiculturalfigueres.auxclasses.YoutubeWebFragment;
import com.quavomex.lacateespaiculturalfigueres.classes.Article;
import com.quavomex.lacateespaiculturalfigueres.customviews.MyWebView;
import com.quavomex.lacateespaiculturalfigueres.utils.FileUtils;

import java.util.LinkedHashMap;

/**
 * A web page shown inside the article page: a web address, or a local HTML file of the article.
 * The page is loaded when the overlay is activated and the web view is destroyed when its content
 * is removed.
 */
public class InWebOverlay extends Overlay {

    public boolean scaleToFit;
    public boolean userInteraction = true;
    private String webUrl;

    /**
     * A url that is not a web address is a file name relative to the article's folder.
     */
    public void setWebUrl(Context context, Article article, String url) {
        if (url != null && !FileUtils.isWebUrl(url) && article.file_string != null) {
            webUrl = "file://" + article.file_string + "/" + url;
        } else {
            webUrl = url;
        }
    }

    protected String getContentUrl() {
        return webUrl;
    }

    @Override
    public View returnView(Context context) {
        FrameLayout view = new FrameLayout(context);
        placeView(view);
        return view;
    }

    @Override
    public void activateView(ViewGroup parentView, boolean withAnimations, LinkedHashMap<Integer, Overlay> overlaysHashMap) {
        FrameLayout container = (FrameLayout) parentView.findViewById(id);
        if (isEnabled && container.getChildCount() == 0) {
            MyWebView webView = new MyWebView(container.getContext());
            YoutubeWebFragment.setSettings(webView);
            webView.getSettings().setUseWideViewPort(scaleToFit);
            webView.getSettings().setLoadWithOverviewMode(scaleToFit);
            webView.setWebViewClient(new WebViewClient());
            if (userInteraction) {
                // Keeps the page and the pager from taking the gestures meant for the web page.
                webView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        return false;
                    }
                });
            }
            container.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            webView.loadUrl(getContentUrl());
        }
    }

    @Override
    public void removeContentFromView(ViewGroup parentView, boolean withAnimations, LinkedHashMap<Integer, Overlay> overlaysHashMap) {
        FrameLayout container = (FrameLayout) parentView.findViewById(id);
        if (container.getChildCount() > 0) {
            MyWebView webView = (MyWebView) container.getChildAt(0);
            container.removeAllViews();
            webView.destroy();
        }
    }
}
