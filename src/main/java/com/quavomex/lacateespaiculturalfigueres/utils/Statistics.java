/*
 * Keeps a single lazily built instance holding an Amplitude client, made only when a key is
 * configured. Each public event method passes a fixed event name, and for issues a title, to
 * logEvent. logEvent builds the properties object and hands both to the client.
 */
package com.quavomex.lacateespaiculturalfigueres.utils;

import android.content.Context;

import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Usage events sent to Amplitude with the amplitude_key resource. With no key nothing is sent.
 */
public class Statistics {

    /**
     * Created by the first getInstance call and kept for the rest of the process.
     */
    private static Statistics instance;

    /**
     * Null when no key is configured; logEvent checks for this before doing anything else.
     */
    private AmplitudeClient client;

    private Statistics(Context context) {
        if (AppUtilities.hasAmplitudeKey(context))
            client = Amplitude.getInstance().initialize(context.getApplicationContext(), AppUtilities.getAmplitudeKey(context));
    }

    public static Statistics getInstance(Context context) {
        // Only the first caller's context is used; contexts passed on later calls are ignored.
        if (instance == null) instance = new Statistics(context);
        return instance;
    }

    public void appInstalled() {
        logEvent("App Installed", null);
    }

    public void appUpdated() {
        logEvent("App Updated", null);
    }

    public void appOpened() {
        logEvent("App Opened", null);
    }

    public void issueViewed(String title) {
        logEvent("Issue Viewed", title);
    }

    public void issueDownloaded(String title) {
        logEvent("Issue Downloaded", title);
    }

    private void logEvent(String event, String title) {
        if (client == null) return;

        // An event without a title is still sent, with an empty properties object rather than
        // null.
        JSONObject properties = new JSONObject();
        try {
            if (title != null) properties.put("title", title);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        client.logEvent(event, properties);
    }
}
