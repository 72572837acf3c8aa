/*
 * Callbacks through which DoubleClick reports a single or a double click.
 */
package com.quavomex.lacateespaiculturalfigueres.listener;

import android.view.View;

public interface DoubleClickListener {
    void onSingleClick(View v);
    void onDoubleClick(View v);
}
