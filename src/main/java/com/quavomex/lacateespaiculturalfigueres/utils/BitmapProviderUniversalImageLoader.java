/*
 * Supplies tile bitmaps from local files through the Universal Image Loader singleton, returning
 * null when the data is not a path pattern or the file is absent.
 */
package com.quavomex.lacateespaiculturalfigueres.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qozix.tileview.graphics.BitmapProvider;
import com.qozix.tileview.tiles.Tile;

import java.io.File;

public class BitmapProviderUniversalImageLoader implements BitmapProvider {

	ImageLoader imageLoader;

	public BitmapProviderUniversalImageLoader(Context context) {
	}

	@Override
	public Bitmap getBitmap(Tile tile, Context context) {

		if (tile.getData() instanceof String) {

			String pathModel = (String) tile.getData();

			// Extra arguments are ignored when the pattern has no %d, so a single-image path
			// passes through unchanged.
			String pathFormat = String.format(pathModel, tile.getColumn(),
					tile.getRow());

			// a path without a %d placeholder is a single image, loaded only for the first tile
			if (pathModel.contains("%d")
					|| (tile.getColumn() == 0 && tile.getRow() == 0)) {
				File test = new File(pathFormat);
				if (test.exists()) {
					// ImageLoader.getInstance() must have been configured with init before this
					// call.
					return ImageLoader.getInstance().loadImageSync(
							"file://" + pathFormat);
				}
			}
		}

		return null;
	}
}
