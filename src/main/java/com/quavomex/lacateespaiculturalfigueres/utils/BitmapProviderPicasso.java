/*
 * Supplies tile bitmaps to a tile view by filling a file path pattern with the tile's column and
 * row and loading the file synchronously through Picasso.
 */
package com.quavomex.lacateespaiculturalfigueres.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.qozix.tileview.graphics.BitmapProvider;
import com.qozix.tileview.tiles.Tile;
import com.squareup.picasso.Picasso;

import java.io.IOException;

public class BitmapProviderPicasso implements BitmapProvider {

	@Override
	public Bitmap getBitmap(Tile tile, Context context) {

		if (tile.getData() instanceof String) {

			// Column fills the first placeholder and row the second, so "/t/%d_%d.png" at column
			// 2, row 3 gives "/t/2_3.png".
			String filename = String.format((String) tile.getData(),
					tile.getColumn(), tile.getRow());

			Bitmap bitmap=null;
			try {
				// get() blocks until the image loads, and Picasso rejects it on the main thread.
				bitmap = Picasso.with(context).load(	"file://" + filename).get();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			
			return bitmap;

		}
		return null;
	}
}
