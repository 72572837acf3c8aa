// A small stand-in for the tiled image view library (com.qozix.tileview), written from the app's callers.
package com.qozix.tileview.graphics;

import android.content.Context;
import android.graphics.Bitmap;

import com.qozix.tileview.tiles.Tile;

/**
 * Supplies the bitmap of a tile. TileView calls it on a worker thread, never on the main thread.
 */
public interface BitmapProvider {

    Bitmap getBitmap(Tile tile, Context context);
}
