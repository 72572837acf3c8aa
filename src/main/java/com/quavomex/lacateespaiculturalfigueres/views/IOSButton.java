package com.quavomex.lacateespaiculturalfigueres.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A flat text button: no background of its own, the app's regular font and the text as written.
 */
public class IOSButton extends Button {

    public IOSButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/ReplicaRegular.otf"));
        setAllCaps(false);
        setBackgroundColor(Color.TRANSPARENT);
    }
}
