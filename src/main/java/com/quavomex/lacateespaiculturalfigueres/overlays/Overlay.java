package com.quavomex.lacateespaiculturalfigueres.overlays;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.quavomex.lacateespaiculturalfigueres.activities.InterpreterActivity;
import com.quavomex.lacateespaiculturalfigueres.fragments.ArticleFragment;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of every element of an article page. The view of an overlay carries the overlay's id, so
 * the content and activation methods find it with findViewById in the parent they are given.
 */
public class Overlay implements Parcelable {

    public int id;
    public int parent_id;
    public String type;
    public float x, y, w, h;
    public float alpha = 1f;
    public boolean isEnabled = true;

    public Overlay() {
    }

    /**
     * Gives the view this overlay's id and alpha and lays it out at the overlay's frame.
     */
    protected void placeView(View view) {
        view.setId(id);
        view.setAlpha(alpha);
        view.layout((int) x, (int) y, (int) (x + w), (int) (y + h));
    }

    public View returnView(Context context) {
        View view = new View(context);
        placeView(view);
        return view;
    }

    public void setContentInView(ViewGroup parentView, boolean withAnimations, LinkedHashMap<Integer, Overlay> overlaysHashMap) {
        parentView.findViewById(id).setVisibility(isEnabled ? View.VISIBLE : View.INVISIBLE);
    }

    public void removeContentFromView(ViewGroup parentView, boolean withAnimations, LinkedHashMap<Integer, Overlay> overlaysHashMap) {
        parentView.findViewById(id).setVisibility(View.INVISIBLE);
    }

    public void activateView(ViewGroup parentView, boolean withAnimations, LinkedHashMap<Integer, Overlay> overlaysHashMap) {
    }

    public void deactivateView(ViewGroup parentView, boolean withAnimations, LinkedHashMap<Integer, Overlay> overlaysHashMap) {
    }

    /**
     * Attaches the overlay's tap handling to its view; only buttons have any.
     */
    public void addFunctionality(View view, LinkedHashMap<Integer, Overlay> overlaysHashMap) {
    }

    public void setIsEnabled(boolean isEnabled, LinkedHashMap<Integer, Overlay> overlaysHashMap) {
        this.isEnabled = isEnabled;
    }

    public boolean getIsEnabled() {
        return isEnabled;
    }

    /**
     * The page shown by the pager of the interpreter activity given as context.
     */
    public static Fragment getCurrentFragment(Context context) {
        InterpreterActivity activity = (InterpreterActivity) context;
        ViewPager pager = activity.mPager;
        return activity.articleFragments.get(pager.getCurrentItem());
    }

    /**
     * Shows or hides the top bar of the page shown.
     */
    public static void displayTopBar(Context context) {
        ((ArticleFragment) getCurrentFragment(context)).topBarClass.displayTopBar(context);
    }

    /**
     * Moves the overlay by dx (and dy when not null) and, for a group, every overlay inside it.
     * A null overlay is left alone.
     */
    public static void changeCoordinatesIncludingChildren(Overlay overlay, Float dx, Float dy, Map<Integer, Overlay> overlays) {
        if (overlay == null) {
            return;
        }
        overlay.x += dx;
        if (dy != null) {
            overlay.y += dy;
        }
        if (overlay instanceof GroupOverlay) {
            for (Integer child : ((GroupOverlay) overlay).children) {
                changeCoordinatesIncludingChildren(overlays.get(child), dx, dy, overlays);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(parent_id);
        dest.writeString(type);
        dest.writeFloat(x);
        dest.writeFloat(y);
        dest.writeFloat(w);
        dest.writeFloat(h);
        dest.writeFloat(alpha);
        dest.writeByte((byte) (isEnabled ? 0x01 : 0x00));
    }

    protected Overlay(Parcel in) {
        id = in.readInt();
        parent_id = in.readInt();
        type = in.readString();
        x = in.readFloat();
        y = in.readFloat();
        w = in.readFloat();
        h = in.readFloat();
        alpha = in.readFloat();
        isEnabled = in.readByte() != 0x00;
    }

    public static final Parcelable.Creator<Overlay> CREATOR = new Parcelable.Creator<Overlay>() {
        @Override
        public Overlay createFromParcel(Parcel in) {
            return new Overlay(in);
        }

        @Override
        public Overlay[] newArray(int size) {
            return new Overlay[size];
        }
    };
}
