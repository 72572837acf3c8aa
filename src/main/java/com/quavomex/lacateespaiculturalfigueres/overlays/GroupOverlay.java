/*
 * A group overlay's view is a MyGroupView placed at the group's frame. Activation and deactivation
 * go to each child id in list order: each id is looked up in the overlay map, and each child gets
 * the same parent view, so its view is found by id there. addChild keeps the list free of
 * duplicates.
 */
package com.quavomex.lacateespaiculturalfigueres.overlays;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.quavomex.lacateespaiculturalfigueres.customviews.MyGroupView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A container overlay. Its view holds the views of its children, which are listed by id in
 * insertion order.
 */
public class GroupOverlay extends Overlay {

    public ArrayList<Integer> children = new ArrayList<>();

    public GroupOverlay() {
    }

    public void addChild(Integer childId) {
        if (!children.contains(childId)) {
            children.add(childId);
        }
    }

    /**
     * Removes by value, not by index.
     */
    public boolean removeChild(Integer childId) {
        // Returns false if the id is not in the list.
        return children.remove(childId);
    }

    @Override
    public View returnView(Context context) {
        MyGroupView view = new MyGroupView(context);
        placeView(view);
        return view;
    }

    @Override
    public void activateView(ViewGroup parentView, boolean withAnimations, LinkedHashMap<Integer, Overlay> overlaysHashMap) {
        for (Integer child : children) {
            // Every child id must have an entry in the map passed in; a missing one gives null and
            // a NullPointerException here.
            overlaysHashMap.get(child).activateView(parentView, withAnimations, overlaysHashMap);
        }
    }

    @Override
    public void deactivateView(ViewGroup parentView, boolean withAnimations, LinkedHashMap<Integer, Overlay> overlaysHashMap) {
        for (Integer child : children) {
            overlaysHashMap.get(child).deactivateView(parentView, withAnimations, overlaysHashMap);
        }
    }
}
