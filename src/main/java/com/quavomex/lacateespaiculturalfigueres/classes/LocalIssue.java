package com.quavomex.lacateespaiculturalfigueres.classes;

import android.content.Context;
import android.os.Parcel;

import com.quavomex.lacateespaiculturalfigueres.utils.FileUtils;

import java.io.File;

/**
 * An issue found on the device: url is its zip or its folder. A zip is extracted next to it,
 * into the folder of the same name without the extension.
 */
public class LocalIssue extends Issue {

    public LocalIssue() {}

    protected LocalIssue(Parcel in) {
        super(in);
    }

    public static LocalIssue createIssueFromFile(File entry) {
        LocalIssue issue = new LocalIssue();
        create_local_issue_from_folder(issue, entry);
        return issue;
    }

    @Override
    public String getIssueFolderPath(Context context) {
        return new File(url).isDirectory() ? url : FileUtils.getPathWithoutExtension(new File(url)).getPath();
    }

    @Override
    public String getUnzippedFolderPath(Context context) {
        return getIssueFolderPath(context);
    }

    @Override
    public String getIssueZipPath(Context context) {
        return url;
    }

    public static final Creator<LocalIssue> CREATOR = new Creator<LocalIssue>() {
        @Override
        public LocalIssue createFromParcel(Parcel source) {
            return new LocalIssue(source);
        }

        @Override
        public LocalIssue[] newArray(int size) {
            return new LocalIssue[size];
        }
    };
}
