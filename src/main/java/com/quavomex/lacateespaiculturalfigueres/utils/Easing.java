/*
 * Maps each of four easing choices to an Android Interpolator: constant speed, accelerating,
 * decelerating, or accelerating then decelerating.
 */
package com.quavomex.lacateespaiculturalfigueres.utils;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public enum Easing {
    L, // Linear
    I, // Ease in
    O, // Ease out
    IO; // Ease in and out

    /**
     * Builds a new interpolator on every call, so no instance is shared between animations; a null
     * argument throws NullPointerException at the switch.
     */
    public static Interpolator getEasing(Easing easing){
        switch (easing){
            case L:
                return new LinearInterpolator();
            case I:
                return new AccelerateInterpolator();
            case O:
                return new DecelerateInterpolator();
            case IO:
                return new AccelerateDecelerateInterpolator();
            default:
                return new LinearInterpolator();

        }

    }
}
