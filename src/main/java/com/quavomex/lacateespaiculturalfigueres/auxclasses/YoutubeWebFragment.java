/*
 * Builds a vertical LinearLayout that holds a YoutubeWebView, with an optional navigation bar
 * above it. getWebView stores the flags and then adds the bar and the web view frame. loadAnyUrl
 * picks how content is loaded: a map-overlay iframe, a web URL, a local HTML file read into a
 * string, or a plain loadUrl. The WebViewClient sends every link back through loadAnyUrl, so
 * navigation stays inside the view and follows the same routing. The webView field holds the view
 * from the latest addWebViewLayout, and the buttons and setScrollEnabled act on it.
 */
package com.quavomex.lacateespaiculturalfigueres.auxclasses;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavomex.lacateespaiculturalfigueres.R;
import com.quavomex.lacateespaiculturalfigueres.customviews.MyWebView;
import com.quavomex.lacateespaiculturalfigueres.customviews.YoutubeWebView;
import com.quavomex.lacateespaiculturalfigueres.utils.Appearence;
import com.quavomex.lacateespaiculturalfigueres.utils.FileUtils;
import com.quavomex.lacateespaiculturalfigueres.views.AutoResizeTextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Scanner;

public class YoutubeWebFragment {

    /**
     * Null until addWebViewLayout runs, so setScrollEnabled and the button handlers need
     * getWebView to have been called first.
     */
    private YoutubeWebView webView;
    /**
     * Copied onto the web view, and also decides whether the touch listener is installed.
     */
    private boolean userInteraction;

    @Deprecated
    public boolean isMapOverlay;

    /**
     * The flags are stored before addWebViewLayout because it loads the content at once using
     * isMapOverlay and userInteraction. The caller's layout is filled in and returned.
     */
    public LinearLayout getWebView(final LinearLayout mainLayout, final String url, final String BASE_URL, boolean isUrl, boolean addNavigator, boolean userInteraction, boolean isMapOverlay) {

        this.isMapOverlay = isMapOverlay;

        this.userInteraction = userInteraction;
        if (addNavigator) {
            // With a weight sum of 10, the bar takes weight 1 and the web frame weight 9, so the
            // bar gets a tenth of the height.
            mainLayout.setWeightSum(10);
        }
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        if (addNavigator) {
            // Added before the web view, so the bar sits above it and the web frame ends up as the
            // last child.
            addWebViewNavigationBar(mainLayout);
        }
        addWebViewLayout(mainLayout, url, BASE_URL, isUrl, addNavigator);
        return mainLayout;

    }

    public void setScrollEnabled(boolean enabled) {
        webView.setVerticalScrollBarEnabled(enabled);
    }

    public void addWebViewNavigationBar(final LinearLayout mainLayout) {
        // Adds to main layout navigation buttons for web view
        LinearLayout navigationBar = new LinearLayout(mainLayout.getContext());
        navigationBar.setOrientation(LinearLayout.HORIZONTAL);
        // The left and right halves each get weight 1 of 2.
        navigationBar.setWeightSum(2);
        LinearLayout.LayoutParams leftparams;
        LinearLayout.LayoutParams rightparams;

        LinearLayout leftInBar = new LinearLayout(mainLayout.getContext());
        leftInBar.setOrientation(LinearLayout.HORIZONTAL);
        // In each half, two buttons of weight 2 sit beside a blank spacer of weight 1. The spacer
        // goes after the buttons on the left and before them on the right, which leaves a gap in
        // the middle.
        leftInBar.setWeightSum(5);

        TextView backButton = new AutoResizeTextView(navigationBar.getContext());
        Appearence.setButtonAppearence(backButton);

        backButton.setText(R.string.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Does nothing at the start of the history, and the forward button likewise at the
                // end.
                if (webView.canGoBack()) {
                    webView.goBack();
                }

            }
        });
        leftInBar.addView(backButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2));

        TextView forwardButton = new AutoResizeTextView(mainLayout.getContext());
        Appearence.setButtonAppearence(forwardButton);

        forwardButton.setText(R.string.forward);
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (webView.canGoForward()) {
                    webView.goForward();
                }

            }
        });
        leftInBar.addView(forwardButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2));
        leftInBar.addView(new LinearLayout(mainLayout.getContext()), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout rightInBar = new LinearLayout(mainLayout.getContext());
        rightInBar.setOrientation(LinearLayout.HORIZONTAL);
        rightInBar.setWeightSum(5);
        rightInBar.addView(new LinearLayout(mainLayout.getContext()), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        final TextView buttonOpenNavigator = new AutoResizeTextView(mainLayout.getContext());
        Appearence.setButtonAppearence(buttonOpenNavigator);
        buttonOpenNavigator.setText(R.string.open_browser);
        buttonOpenNavigator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Hands the web view's current URL to any activity that handles ACTION_VIEW.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(webView.getUrl()));
                ((Activity) buttonOpenNavigator.getContext()).startActivity(i);

            }
        });
        rightInBar.addView(buttonOpenNavigator, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2));

        TextView closeButton = new AutoResizeTextView(mainLayout.getContext());
        Appearence.setButtonAppearence(closeButton);
        closeButton.setText(R.string.close);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The parent is read before removal, and mainLayout must sit inside a FrameLayout.
                FrameLayout frameLayoutParent = (FrameLayout) mainLayout.getParent();
                // Releases the web view before its layout leaves the hierarchy.
                killWebView(mainLayout);
                frameLayoutParent.removeView(mainLayout);
            }
        });
        rightInBar.addView(closeButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2));

        leftparams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        rightparams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        navigationBar.addView(leftInBar, leftparams);
        navigationBar.addView(rightInBar, rightparams);
        navigationBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        mainLayout.addView(navigationBar);
    }

    public static void killWebView(ViewGroup ll) {
        // Takes the last child of ll as the web view's frame and that frame's first child as the
        // web view. This matches the layout built here, where the frame is added last.
        MyWebView webView = (MyWebView) ((FrameLayout) ll.getChildAt(ll.getChildCount() - 1)).getChildAt(0);
        webView.destroy();
    }

    public void addWebViewLayout(final LinearLayout mainLayout, final String content, final String BASE_URL, boolean isUrl, boolean addNavigator) {

        FrameLayout webViewLayout = new FrameLayout(mainLayout.getContext());
        webView = new YoutubeWebView(mainLayout.getContext());
        webViewLayout.addView(webView);

        webView.userInteraction = userInteraction;

        if (userInteraction) {
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Asks the ancestors not to intercept this gesture, so a parent such as a
                    // pager does not steal drags. Returning false still lets the web view handle
                    // the event.
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
        }


        loadAnyUrl(webView, content, BASE_URL);
        setSettings(webView);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Links from loaded pages go through the same routing as the first content.
                // Returning true tells the WebView the app has handled the load.
                YoutubeWebFragment.this.loadAnyUrl(webView, url, BASE_URL);

                return true;
            }

            @Override
            @TargetApi(Build.VERSION_CODES.N)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                YoutubeWebFragment.this.loadAnyUrl(webView, request.getUrl().toString(), BASE_URL);

                return true;
            }

        });

        if (addNavigator) {
            // A height of 0 with weight 9 takes nine tenths of the space, next to the bar's one
            // tenth.
            mainLayout.addView(webViewLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 9));
        } else {
            // Without the bar, the web frame fills the whole layout.
            mainLayout.addView(webViewLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }


    public void loadAnyUrl(WebView webView, String content, String BASE_URL) {

        // Map overlay mode takes priority, whatever form the content has.
        if (isMapOverlay) {
            // Appends "&dynamic=true", so content is expected to have a query string already. For
            // example "...?id=1" becomes "...?id=1&dynamic=true". Loaded with a base URL, the markup
            // is taken as it is, so the '#' of the border colour does not cut it short.
            webView.loadDataWithBaseURL(null, "<iframe width=\"100%\" fullHeight=\"100%\" style=\"border: 1px solid #cccccc;\" src=\"" + content + "&dynamic=true" + "\" ></iframe>", "text/html", "UTF-8", null);

        } else if (FileUtils.isWebUrl(content)) {
            webView.loadUrl(content);

        } else if (new File(content).exists()) {

            {
                FileInputStream fin = null;
                try {
                    fin = new FileInputStream(content);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                // The \A delimiter makes next() return the whole file as one token. An empty file
                // throws NoSuchElementException. Closing the scanner closes the file.
                Scanner scanner = new Scanner(fin, "UTF-8");
                String htmlString = scanner.useDelimiter("\\A").next();
                scanner.close();
                webView.loadDataWithBaseURL("file://" + BASE_URL + "web/", htmlString, "text/html", "UTF-8", null);
            }

        } else {
            // Anything that is neither a web URL nor an existing file is passed to loadUrl as it
            // is.
            webView.loadUrl(content);
        }
    }

    /**
     * Takes a MyWebView, so any view of that type can share these settings, and YoutubeWebView is
     * passed here.
     */
    public static void setSettings(MyWebView webView) {
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        WebSettings webSettings = webView.getSettings();
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Ignores the cache and loads from the network each time.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //only works with level-11 and higher api
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Hardware layer from KitKat on, software layer on older releases.
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        //enable javascript
        webSettings.setJavaScriptEnabled(true);
        //enable localStorage
        webSettings.setDomStorageEnabled(true);
        // Lays the page out to its viewport width and then zooms out so it fits the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setAllowFileAccess(true);
    }

}
