/*
 * Deep-zoom image viewer built on TileView. initWithOverlay reads the image name, extension, level
 * count and sizes from a ZoomOverlay, then registers one detail level per level, at half the scale
 * of the one before. Each level's tile size is found by decoding only the bounds of its 0_0 tile
 * file. The TileView is then added at the overlay's size, and every touch asks ancestors not to
 * intercept.
 */
package com.quavomex.lacateespaiculturalfigueres.customviews;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.quavomex.lacateespaiculturalfigueres.overlays.ZoomOverlay;
import com.quavomex.lacateespaiculturalfigueres.utils.BitmapProviderPicasso;
import com.qozix.tileview.TileView;

import java.io.File;

public class ZoomView extends FrameLayout {

    TileView tileView;
    public String _imageName;
    public String _imageExt;
    public int levels;
    public float imgWidth, imgHeight;

    public ZoomView(Context context) {
        super(context);

        init();
    }

    public ZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public ZoomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public void init() {


    }

    public void initWithOverlay(ZoomOverlay data) {

        _imageName = "image" + data.id;
        _imageExt = data.ext;
        levels = data.levels;
        imgWidth = data.imgWidth;
        imgHeight = data.imgHeight;

        tileView = new TileView(getContext());
        tileView.setSize((int)imgWidth, (int)imgHeight);
        tileView.setBackgroundColor(0xFFF5F5F5);
        tileView.setTransitionsEnabled(true);
        tileView.setAnimationDuration(400);
        tileView.setShouldRenderWhilePanning(true);
        tileView.setViewportPadding(100);
        tileView.setBitmapProvider(new BitmapProviderPicasso());


        // Holds a level's scale in thousandths: 1000, 500, 250 for three levels, halved by integer
        // division, so a fourth level gets 125 and a fifth 62.
        int numTilesPerSide = 1000;
        for (int i = 1; i < levels+1; i++) {

            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            // the tile files of a level may be named with the value one lower
            int fileTilesPerSide = numTilesPerSide;
            // Each level is probed through its 0_0 tile, named first with the value itself and
            // then with one less, e.g. 1000 or 999.
            File imageFile = new File(data.getArticlePath() + _imageName + "_" + fileTilesPerSide + "_" + "0_0" + "." + _imageExt);
            if(!imageFile.exists())
            {
                fileTilesPerSide = numTilesPerSide -1;
                imageFile = new File(data.getArticlePath() + _imageName + "_" + fileTilesPerSide + "_" + "0_0" + "." + _imageExt);
            }
            // Only the bounds are decoded, so outWidth and outHeight give the tile's size without
            // loading pixels; that size is passed as the level's tile width and height.
            BitmapFactory.decodeFile(imageFile.getPath(), opt);
            int imageWidth = opt.outWidth;
            int imageHeight = opt.outHeight;

            // The pattern keeps %d_%d for TileView to fill with each tile's position, and reuses
            // whichever name the probe found.
            tileView.addDetailLevel(
                    numTilesPerSide/1000f,
                    data.getArticlePath() + _imageName + "_" + fileTilesPerSide + "_" + "%d_%d" + "." + _imageExt,
                    imageWidth,
                    imageHeight
            );
            numTilesPerSide = numTilesPerSide/2;
        }

        // The view starts zoomed out as far as allowed, with scale-to-fit on; bounds from 0 to 1
        // let positions be given as fractions of the image.
        tileView.setScale(0);
        tileView.setShouldScaleToFit(true);
        tileView.defineBounds(0, 0, 1, 1);

        // The viewer takes the overlay's w and h, truncated to whole pixels, not the image size
        // set above.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)data.w, (int)data.h);
        params.leftMargin = 0;
        params.rightMargin = 0;

        addView(tileView, params);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Before each event, ancestors are asked not to intercept, so pans and pinches stay with
        // the tiles rather than with an enclosing scroll view.
        super.requestDisallowInterceptTouchEvent(true);

        return super.dispatchTouchEvent(ev);
    }
}
