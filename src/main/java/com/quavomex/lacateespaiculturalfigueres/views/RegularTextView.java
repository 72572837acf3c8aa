package com.quavomex.lacateespaiculturalfigueres.views;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;

/**
 * A TextView in the app's Replica font, Regular unless setFontFamily picks another weight.
 */
public class RegularTextView extends TextView {

    /** Fonts already read from the assets, by family key. */
    private static final HashMap<String, Typeface> typefaces = new HashMap<>();

    public RegularTextView(Context context) {
        super(context);
        setFontFamily("replica_regular");
    }

    /**
     * The key names an asset in fonts/: "replica_bold" is fonts/ReplicaBold.otf, "replica_light"
     * fonts/ReplicaLight.otf and "replica_regular" fonts/ReplicaRegular.otf.
     */
    public void setFontFamily(String family) {
        Typeface typeface = typefaces.get(family);
        if (typeface == null) {
            StringBuilder fileName = new StringBuilder("fonts/");
            for (String word : family.split("_")) {
                fileName.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
            typeface = Typeface.createFromAsset(getContext().getAssets(), fileName.append(".otf").toString());
            typefaces.put(family, typeface);
        }
        setTypeface(typeface);
    }
}
