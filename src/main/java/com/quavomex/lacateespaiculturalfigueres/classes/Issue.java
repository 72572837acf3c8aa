package com.quavomex.lacateespaiculturalfigueres.classes;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.quavomex.lacateespaiculturalfigueres.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * An issue of the newsstand. Each subclass has its own CREATOR, so its class survives a Parcel.
 */
public abstract class Issue implements Parcelable {

    public String url;
    public String name;
    public String title;
    public String issue_id;
    public String summary;
    public String summary_page;
    public String cover_thumb;
    public String coverimage_thumb_vertical;
    public ArrayList<String> urlpreviews = new ArrayList<>();
    public String lang;
    public String vers;
    public String number;
    public String date;
    public String newsstand_img;
    public String contenturl_ext;
    public String magazine;
    public String issue_sku;
    public String subscription_sku;

    public Issue() {}

    /** Folder that holds the downloaded zip and the cached covers. */
    public abstract String getIssueFolderPath(Context context);

    /** Folder the zip is extracted into; its first entry is the magazine that is opened. */
    public abstract String getUnzippedFolderPath(Context context);

    public abstract String getIssueZipPath(Context context);

    public String getFolderName() {
        return issue_id;
    }

    /**
     * Fills a local issue from its zip or folder: the title is the name without its extension,
     * the cover a png or jpg found directly inside a folder.
     */
    public static void create_local_issue_from_folder(LocalIssue issue, File folder) {
        issue.url = folder.getPath();
        issue.name = folder.getName();
        issue.title = FileUtils.getPathWithoutExtension(new File(folder.getName())).getPath();

        File[] files = folder.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (FileUtils.getExtension(file).equals("png") || FileUtils.getExtension(file).equals("jpg"))
                issue.cover_thumb = file.getPath();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(issue_id);
        dest.writeString(summary);
        dest.writeString(summary_page);
        dest.writeString(cover_thumb);
        dest.writeString(coverimage_thumb_vertical);
        dest.writeStringList(urlpreviews);
        dest.writeString(lang);
        dest.writeString(vers);
        dest.writeString(number);
        dest.writeString(date);
        dest.writeString(newsstand_img);
        dest.writeString(contenturl_ext);
        dest.writeString(magazine);
        dest.writeString(issue_sku);
        dest.writeString(subscription_sku);
    }

    protected Issue(Parcel in) {
        url = in.readString();
        name = in.readString();
        title = in.readString();
        issue_id = in.readString();
        summary = in.readString();
        summary_page = in.readString();
        cover_thumb = in.readString();
        coverimage_thumb_vertical = in.readString();
        in.readStringList(urlpreviews);
        lang = in.readString();
        vers = in.readString();
        number = in.readString();
        date = in.readString();
        newsstand_img = in.readString();
        contenturl_ext = in.readString();
        magazine = in.readString();
        issue_sku = in.readString();
        subscription_sku = in.readString();
    }
}
