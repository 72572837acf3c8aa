package com.quavomex.lacateespaiculturalfigueres.overlays;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.quavomex.lacateespaiculturalfigueres.Constants;
import com.quavomex.lacateespaiculturalfigueres.customviews.MyGroupView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A group of toggle or radio buttons. Its view carries the radio links that the buttons read from
 * their parent view.
 */
public class ToggleGroupOverlay extends GroupOverlay {

    public ArrayList<Integer> target_ids;
    public LinkedHashMap<Integer, Integer> radioOn;
    public ArrayList<Integer> radioOff;
    public Integer radioAllOff;
    public ArrayList<Integer> toggles;
    public boolean initEnabled;
    private boolean initialStateSet;

    @Override
    public View returnView(Context context) {
        MyGroupView view = (MyGroupView) super.returnView(context);
        view.radioOn = radioOn;
        view.radioOff = radioOff;
        view.radioAllOff = radioAllOff;
        return view;
    }

    @Override
    public void setContentInView(ViewGroup parentView, boolean withAnimations, LinkedHashMap<Integer, Overlay> overlaysHashMap) {
        super.setContentInView(parentView, withAnimations, overlaysHashMap);
        if (!initialStateSet) {
            initialStateSet = true;
            setInitialState(parentView, overlaysHashMap);
        }
    }

    /**
     * Before the first tap only the first target, the radio-off button paired with the first
     * radio-on button and the all-off button are on, and only when initEnabled is set; the other
     * targets and the radio-off buttons (with their images at id + SHIFT_VALUE) start off.
     */
    private void setInitialState(ViewGroup parentView, LinkedHashMap<Integer, Overlay> overlaysHashMap) {
        ArrayList<Integer> onIds = new ArrayList<>();
        ArrayList<Integer> ids = new ArrayList<>();
        if (target_ids != null && !target_ids.isEmpty()) {
            ids.addAll(target_ids);
            onIds.add(target_ids.get(0));
        }
        ArrayList<Integer> buttons = new ArrayList<>();
        if (radioOff != null) {
            buttons.addAll(radioOff);
        }
        if (radioAllOff != null) {
            buttons.add(radioAllOff);
            onIds.add(radioAllOff);
        }
        if (radioOn != null && radioOn.values().iterator().next() != null) {
            onIds.add(radioOn.values().iterator().next());
        }
        for (Integer button : buttons) {
            ids.add(button);
            ids.add(button + Constants.SHIFT_VALUE);
            if (onIds.contains(button)) {
                onIds.add(button + Constants.SHIFT_VALUE);
            }
        }
        for (Integer targetId : ids) {
            boolean on = initEnabled && onIds.contains(targetId);
            Overlay target = overlaysHashMap.containsKey(targetId) ? overlaysHashMap.get(targetId) : overlaysHashMap.get(targetId + Constants.SHIFT_VALUE);
            View targetView = target == null ? null : parentView.findViewById(target.id);
            if (targetView != null) {
                target.setIsEnabled(on, overlaysHashMap);
                targetView.setVisibility(on ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }
}
