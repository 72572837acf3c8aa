package com.quavomex.lacateespaiculturalfigueres.auxclasses;

/**
 * The in-app web page that a web-link button opens: the YoutubeWebFragment layout, navigation bar
 * (Back, Forward, Open in browser, Close) and URL rules, on its MyWebView.
 */
public class MyWebFragment extends YoutubeWebFragment {
}
