/*
 * A TileView subclass from the qozix TileView library that routes every constructor to the
 * three-argument form and passes scale changes to the superclass.
 */
package com.quavomex.lacateespaiculturalfigueres.customviews;

import android.content.Context;
import android.util.AttributeSet;

import com.qozix.tileview.TileView;

public class MyTileView extends TileView {

    /**
     * The shorter constructors chain with null attributes and style 0.
     */
    public MyTileView(Context context) {
        this(context, null);
    }

    public MyTileView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyTileView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
    }

    @Override
    public void onScaleChanged( float scale, float previous ) {
        super.onScaleChanged( scale, previous );

        float artX= this.getX();
        float transportx = this.getX();
    }


}
