/*
 * Declares one getter for implementers that can supply a Bitmap.
 */
package com.quavomex.lacateespaiculturalfigueres.utils;

import android.graphics.Bitmap;

public interface IBitmapDrawable {
    public Bitmap getBitmap();
}
