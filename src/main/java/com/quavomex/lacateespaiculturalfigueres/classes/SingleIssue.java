/*
 * Places the issue of a single-issue build in the unzipped expansion folder. The issue folder and
 * the unzipped folder are the same path, and the zip path is that folder followed by the issue's
 * name, so the archive sits inside the folder it is extracted into. The Parcel constructor and
 * CREATOR rebuild a SingleIssue, not a plain RemoteIssue, so these path overrides still apply
 * after the issue passes through a Parcel.
 */
package com.quavomex.lacateespaiculturalfigueres.classes;

import android.content.Context;
import android.os.Parcel;

import com.quavomex.lacateespaiculturalfigueres.expansionfilesutils.ExpansionFilesUtils;

/**
 * The issue of a single-issue build. It is downloaded, extracted and opened in the expansion
 * folder, whatever url holds.
 */
public class SingleIssue extends RemoteIssue {

    public SingleIssue() {}

    protected SingleIssue(Parcel in) {
        super(in);
    }

    @Override
    public String getIssueFolderPath(Context context) {
        return ExpansionFilesUtils.getUnzippedFolder(context).getPath();
    }

    @Override
    public String getUnzippedFolderPath(Context context) {
        // Delegates, so extraction writes to exactly the folder the issue is read from.
        return getIssueFolderPath(context);
    }

    @Override
    public String getIssueZipPath(Context context) {
        // For a name of "issue.zip", the zip path is the unzipped folder's path followed by
        // "/issue.zip".
        return getIssueFolderPath(context) + "/" + name;
    }

    public static final Creator<SingleIssue> CREATOR = new Creator<SingleIssue>() {
        @Override
        public SingleIssue createFromParcel(Parcel source) {
            return new SingleIssue(source);
        }

        @Override
        public SingleIssue[] newArray(int size) {
            return new SingleIssue[size];
        }
    };
}
