package com.quavomex.lacateespaiculturalfigueres.customviews;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The view of a group overlay. For a toggle group it carries the radio links that its buttons
 * read: radio-on id to paired radio-off id, the radio-off ids and the all-off id. They stay null
 * for other groups.
 */
public class MyGroupView extends FrameLayout {

    public LinkedHashMap<Integer, Integer> radioOn;
    public ArrayList<Integer> radioOff;
    public Integer radioAllOff;

    public MyGroupView(Context context) {
        super(context);
    }
}
