/*
 * Tells single taps from double taps. The first click arms a 250 ms timer, and later clicks inside
 * that window are only counted. When the timer fires, two or more clicks report a double click and
 * one reports a single click, then the counter resets.
 */
package com.quavomex.lacateespaiculturalfigueres.listener;

import android.os.Handler;
import android.view.View;

public class DoubleClick implements View.OnClickListener {

    private int clicks;
    private boolean isBusy = false;
    private int TIME_TO_LISTEN_A_DOUBLE_CLICK = 250;

    private final DoubleClickListener doubleClickListener;

    public DoubleClick(DoubleClickListener doubleClickListener){
        this.doubleClickListener = doubleClickListener;
    }

    @Override
    public void onClick(final View v) {
        if(!isBusy){
            isBusy = true;
            clicks++;
            // new Handler() binds to the calling thread's looper, so onClick must run on a looper
            // thread such as the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(clicks>=2){
                        doubleClickListener.onDoubleClick(v);
                    } else {
                        doubleClickListener.onSingleClick(v);
                    }
                    clicks = 0;
                    isBusy = false;
                }
            },TIME_TO_LISTEN_A_DOUBLE_CLICK);
        } else {
            clicks++;
        }
    }
}
