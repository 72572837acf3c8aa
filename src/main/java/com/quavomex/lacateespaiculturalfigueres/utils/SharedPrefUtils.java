package com.quavomex.lacateespaiculturalfigueres.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quavomex.lacateespaiculturalfigueres.classes.Issue;

/**
 * The saved state of the app version and of each issue, keyed by issue_id: downloaded flag,
 * version and resolution (rt) it was downloaded with, and the last page read.
 */
public class SharedPrefUtils {

    private static final String PREFERENCES_NAME = "newsstand";
    private static final String APP_VERSION = "app_version";
    private static final String DOWNLOADED = "downloaded_";
    private static final String VERSION = "version_";
    private static final String RT = "rt_";
    private static final String LATEST_INDEX = "latest_index_";

    private SharedPreferences preferences;

    public SharedPrefUtils(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * "" when no version was saved yet.
     */
    public String getAppVersion() {
        return preferences.getString(APP_VERSION, "");
    }

    public void addAppVersionToPreference(Context context) {
        preferences.edit().putString(APP_VERSION, AppUtilities.getAppVersion(context)).apply();
    }

    public void addIssueToPreference(Context context, Issue issue) {
        preferences.edit()
                .putBoolean(DOWNLOADED + issue.issue_id, true)
                .putString(VERSION + issue.issue_id, issue.vers)
                .putString(RT + issue.issue_id, DeviceUtils.hasHighResolution(context) ? "1" : "0")
                .apply();
    }

    public boolean isIssueDownloaded(Issue issue) {
        return preferences.getBoolean(DOWNLOADED + issue.issue_id, false);
    }

    public void removeIssueFromSharedPreferences(Issue issue) {
        preferences.edit()
                .remove(DOWNLOADED + issue.issue_id)
                .remove(VERSION + issue.issue_id)
                .remove(RT + issue.issue_id)
                .remove(LATEST_INDEX + issue.issue_id)
                .apply();
    }

    /**
     * True when the version saved at download differs from the issue's current version.
     */
    public boolean thereIsAnIssueUpdate(Issue issue) {
        return !TextUtils.equals(preferences.getString(VERSION + issue.issue_id, null), issue.vers);
    }

    /**
     * The rt the issue was downloaded with; the device's own rt when none was saved.
     */
    public String getIssueRT(Context context, Issue issue) {
        return preferences.getString(RT + issue.issue_id, DeviceUtils.hasHighResolution(context) ? "1" : "0");
    }

    /**
     * The pager index last read; an issue not read yet starts at its summary page (1-based).
     */
    public int getLatestIssueIndex(Issue issue) {
        int summaryPage = issue.summary_page != null ? Integer.valueOf(issue.summary_page) : 1;
        return preferences.getInt(LATEST_INDEX + issue.issue_id, Math.max(summaryPage - 1, 0));
    }

    public void setLatestIssueIndex(String issueId, int index) {
        preferences.edit().putInt(LATEST_INDEX + issueId, index).apply();
    }
}
