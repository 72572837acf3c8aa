/*
 * Holds a catalogue magazine's id, banner and cover image URLs and its issue list, and carries
 * them across a Parcel. The fields are written and read back in the same order. Because the issues
 * go through writeList and readList, each issue is rebuilt by its own subclass CREATOR and not by
 * the abstract Issue.
 */
package com.quavomex.lacateespaiculturalfigueres.classes;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A magazine of the catalogue: its banner and its issues.
 */
public class Magazine implements Parcelable {

    public String id;
    /**
     * Starts as an empty list, so a magazine with no issues reads back an empty list from a
     * Parcel.
     */
    public ArrayList<Issue> issue_list = new ArrayList<>();
    public String urlHorizontal;
    public String urlVertical;
    public String urlHorizontalhd;
    public String urlVerticalhd;
    public String urlBanner;
    public String linkSuscription;

    public Magazine() {}

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The issues are written with writeList, which keeps the class of each one.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeList(issue_list);
        dest.writeString(urlHorizontal);
        dest.writeString(urlVertical);
        dest.writeString(urlHorizontalhd);
        dest.writeString(urlVerticalhd);
        dest.writeString(urlBanner);
        dest.writeString(linkSuscription);
    }

    protected Magazine(Parcel in) {
        id = in.readString();
        // readList appends into the list created at declaration. The class loader passed lets the
        // subclass CREATORs be found.
        in.readList(issue_list, Issue.class.getClassLoader());
        urlHorizontal = in.readString();
        urlVertical = in.readString();
        urlHorizontalhd = in.readString();
        urlVerticalhd = in.readString();
        urlBanner = in.readString();
        linkSuscription = in.readString();
    }

    public static final Creator<Magazine> CREATOR = new Creator<Magazine>() {
        @Override
        public Magazine createFromParcel(Parcel source) {
            return new Magazine(source);
        }

        @Override
        public Magazine[] newArray(int size) {
            return new Magazine[size];
        }
    };
}
