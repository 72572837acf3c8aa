package com.quavomex.lacateespaiculturalfigueres.classes;

import android.content.Context;
import android.os.Parcel;

/**
 * An issue of the server catalogue. Its folder holds the cached covers, the downloaded zip and
 * the folder the zip is extracted into, which holds nothing else.
 */
public class RemoteIssue extends Issue {

    private static final String UNZIPPED_FOLDER_NAME = "unzipped";

    public RemoteIssue() {}

    protected RemoteIssue(Parcel in) {
        super(in);
    }

    @Override
    public String getIssueFolderPath(Context context) {
        return context.getFilesDir().getPath() + "/" + getFolderName();
    }

    @Override
    public String getUnzippedFolderPath(Context context) {
        return getIssueFolderPath(context) + "/" + UNZIPPED_FOLDER_NAME;
    }

    /**
     * The file DownloadActivity writes: the last segment of the download URL.
     */
    @Override
    public String getIssueZipPath(Context context) {
        return getIssueFolderPath(context) + "/" + url.split("/")[url.split("/").length - 1];
    }

    public static final Creator<RemoteIssue> CREATOR = new Creator<RemoteIssue>() {
        @Override
        public RemoteIssue createFromParcel(Parcel source) {
            return new RemoteIssue(source);
        }

        @Override
        public RemoteIssue[] newArray(int size) {
            return new RemoteIssue[size];
        }
    };
}
