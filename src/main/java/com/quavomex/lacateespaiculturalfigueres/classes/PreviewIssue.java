package com.quavomex.lacateespaiculturalfigueres.classes;

import android.os.Parcel;

import java.io.File;

/**
 * The preview zip dropped into the preview folder by an external tool; it gets no grid buttons.
 */
public class PreviewIssue extends LocalIssue {

    public PreviewIssue() {}

    protected PreviewIssue(Parcel in) {
        super(in);
    }

    public static void create_local_issue_from_zip(PreviewIssue issue, File zip) {
        create_local_issue_from_folder(issue, zip);
    }

    public static final Creator<PreviewIssue> CREATOR = new Creator<PreviewIssue>() {
        @Override
        public PreviewIssue createFromParcel(Parcel source) {
            return new PreviewIssue(source);
        }

        @Override
        public PreviewIssue[] newArray(int size) {
            return new PreviewIssue[size];
        }
    };
}
