package com.quavomex.lacateespaiculturalfigueres.auxclasses;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavomex.lacateespaiculturalfigueres.R;
import com.quavomex.lacateespaiculturalfigueres.customviews.MyWebView;
import com.quavomex.lacateespaiculturalfigueres.utils.Appearence;
import com.quavomex.lacateespaiculturalfigueres.views.AutoResizeTextView;

/**
 * The in-app web page on a plain MyWebView: the same layout, navigation bar and URL rules as
 * YoutubeWebFragment. Vertical layout: the bar (Back, Forward, Open in browser, Close) at weight 1
 * of 10, then the web view in a FrameLayout at weight 9.
 */
public class MyWebFragment {

    private MyWebView webView;
    private boolean userInteraction;
    /** Holds the URL rules shared with the YouTube web view. */
    private final YoutubeWebFragment urlLoader = new YoutubeWebFragment();

    /**
     * isUrl is not read: the URL rules tell web addresses from local files. Close removes
     * mainLayout from its parent, which must be a FrameLayout.
     */
    public LinearLayout getWebView(final LinearLayout mainLayout, final String url, final String BASE_URL, boolean isUrl, boolean addNavigator, boolean userInteraction, boolean isMapOverlay) {
        urlLoader.isMapOverlay = isMapOverlay;
        this.userInteraction = userInteraction;
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        if (addNavigator) {
            mainLayout.setWeightSum(10);
            addWebViewNavigationBar(mainLayout);
        }
        addWebViewLayout(mainLayout, url, BASE_URL, addNavigator);
        return mainLayout;
    }

    /**
     * Only shows or hides the vertical scrollbar.
     */
    public void setScrollEnabled(boolean enabled) {
        webView.setVerticalScrollBarEnabled(enabled);
    }

    /**
     * Two halves of weight 1. Left: Back 2, Forward 2, spacer 1. Right: spacer 1, Open in
     * browser 2, Close 2.
     */
    private void addWebViewNavigationBar(final LinearLayout mainLayout) {
        LinearLayout navigationBar = new LinearLayout(mainLayout.getContext());
        navigationBar.setWeightSum(2);
        LinearLayout leftInBar = new LinearLayout(mainLayout.getContext());
        leftInBar.setWeightSum(5);
        LinearLayout rightInBar = new LinearLayout(mainLayout.getContext());
        rightInBar.setWeightSum(5);

        addButton(leftInBar, R.string.back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
        addButton(leftInBar, R.string.forward, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });
        leftInBar.addView(new LinearLayout(mainLayout.getContext()), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        rightInBar.addView(new LinearLayout(mainLayout.getContext()), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        addButton(rightInBar, R.string.open_browser, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webView.getUrl())));
            }
        });
        addButton(rightInBar, R.string.close, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FrameLayout parent = (FrameLayout) mainLayout.getParent();
                YoutubeWebFragment.killWebView(mainLayout);
                parent.removeView(mainLayout);
            }
        });

        navigationBar.addView(leftInBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        navigationBar.addView(rightInBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        mainLayout.addView(navigationBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
    }

    private void addButton(LinearLayout bar, int text, View.OnClickListener listener) {
        TextView button = new AutoResizeTextView(bar.getContext());
        Appearence.setButtonAppearence(button);
        button.setText(text);
        button.setOnClickListener(listener);
        bar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2));
    }

    /**
     * Every link followed goes through the URL rules too.
     */
    private void addWebViewLayout(LinearLayout mainLayout, String content, final String BASE_URL, boolean addNavigator) {
        FrameLayout webViewLayout = new FrameLayout(mainLayout.getContext());
        webView = new MyWebView(mainLayout.getContext());
        webViewLayout.addView(webView);

        if (userInteraction) {
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Keeps the pager from taking the gestures meant for the page.
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
        }

        urlLoader.loadAnyUrl(webView, content, BASE_URL);
        YoutubeWebFragment.setSettings(webView);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                urlLoader.loadAnyUrl(webView, url, BASE_URL);
                return true;
            }

            @Override
            @TargetApi(Build.VERSION_CODES.N)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                urlLoader.loadAnyUrl(webView, request.getUrl().toString(), BASE_URL);
                return true;
            }
        });

        if (addNavigator) {
            mainLayout.addView(webViewLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 9));
        } else {
            mainLayout.addView(webViewLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }
}
