package com.quavomex.lacateespaiculturalfigueres.classes;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;

import com.quavomex.lacateespaiculturalfigueres.overlays.Overlay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * One page of a magazine as read from its Article.xml: page sizes, overlays, and the half-page
 * bins that tell which overlays to load (content) and to start (activation) while scrolling.
 */
public class Article implements Parcelable {

    public String file_string;
    public String title;
    public String pluginVersion;
    public boolean pagingEnabled;
    public float pageWidth;
    public float pageHeight;
    public float totalWidth;
    public float totalHeight;
    public boolean isHorizontal;
    public float scale = 1;
    public int parentId;
    public int articleTag;
    public LinkedHashMap<Integer, Overlay> overlayHashMap;
    public HashMap<Integer, ArrayList<Integer>> contentBins = new HashMap<>();
    public HashMap<Integer, ArrayList<Integer>> activationBins = new HashMap<>();

    public Article() {}

    /**
     * Sets the scale from the unscaled page width to the screen. landscapePage is true when the
     * page is shown in the current orientation, so its width is the screen width; otherwise the
     * page is shown rotated and its width is the screen height.
     */
    public void initArticle(Context context, boolean landscapePage) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenWidth = landscapePage ? metrics.widthPixels : metrics.heightPixels;
        scale = screenWidth / pageWidth;
    }

    /**
     * Compares dotted version numbers, e.g. "2.10.0" is above "2.3.0". A null version is below
     * any reference.
     */
    public static boolean pluginEqualGreaterThan(String version, String reference) {
        if (version == null) return false;
        String[] v = version.trim().split("\\.");
        String[] r = reference.split("\\.");
        for (int i = 0; i < Math.max(v.length, r.length); i++) {
            int a = i < v.length ? Integer.parseInt(v[i]) : 0;
            int b = i < r.length ? Integer.parseInt(r[i]) : 0;
            if (a != b) return a > b;
        }
        return true;
    }

    public void addOverlays(LinkedHashMap<Integer, Overlay> overlays) {
        overlayHashMap = overlays;
    }

    public void addContentBins(int binId, int overlayId) {
        addToBin(contentBins, binId, overlayId);
    }

    public void addActivationBins(int binId, int overlayId) {
        addToBin(activationBins, binId, overlayId);
    }

    private static void addToBin(HashMap<Integer, ArrayList<Integer>> bins, int binId, int overlayId) {
        if (!bins.containsKey(binId)) bins.put(binId, new ArrayList<Integer>());
        bins.get(binId).add(overlayId);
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
        dest.writeString(file_string);
        dest.writeString(title);
        dest.writeString(pluginVersion);
        dest.writeByte((byte) (pagingEnabled ? 1 : 0));
        dest.writeFloat(pageWidth);
        dest.writeFloat(pageHeight);
        dest.writeFloat(totalWidth);
        dest.writeFloat(totalHeight);
        dest.writeByte((byte) (isHorizontal ? 1 : 0));
        dest.writeFloat(scale);
        dest.writeInt(parentId);
        dest.writeInt(articleTag);
        dest.writeMap(overlayHashMap);
        dest.writeMap(contentBins);
        dest.writeMap(activationBins);
    }

    protected Article(Parcel in) {
        file_string = in.readString();
        title = in.readString();
        pluginVersion = in.readString();
        pagingEnabled = in.readByte() != 0;
        pageWidth = in.readFloat();
        pageHeight = in.readFloat();
        totalWidth = in.readFloat();
        totalHeight = in.readFloat();
        isHorizontal = in.readByte() != 0;
        scale = in.readFloat();
        parentId = in.readInt();
        articleTag = in.readInt();
        overlayHashMap = new LinkedHashMap<>();
        in.readMap(overlayHashMap, Overlay.class.getClassLoader());
        in.readMap(contentBins, Article.class.getClassLoader());
        in.readMap(activationBins, Article.class.getClassLoader());
    }

    public static final Creator<Article> CREATOR = new Creator<Article>() {
        @Override
        public Article createFromParcel(Parcel source) {
            return new Article(source);
        }

        @Override
        public Article[] newArray(int size) {
            return new Article[size];
        }
    };
}
