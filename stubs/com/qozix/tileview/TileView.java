// A small stand-in for the tiled image view library (com.qozix.tileview), written from the app's callers.
package com.qozix.tileview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qozix.tileview.graphics.BitmapProvider;
import com.qozix.tileview.tiles.Tile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Shows an image of setSize's size cut into tiles at several detail levels. At the current scale it shows the
 * tiles of the nearest detail level (the smallest at or above the scale) that meet the viewport widened by the
 * viewport padding. Tiles come from the BitmapProvider on a worker thread. A pinch zooms (up to scale 1), a drag
 * pans; with scale-to-fit the scale never goes below the one that fits the whole image in the view.
 */
public class TileView extends ViewGroup {

    private static final float MAX_SCALE = 1f;

    private static class DetailLevel {
        float scale;
        Object data;
        int tileWidth;
        int tileHeight;
    }

    private static class TileSlot {
        DetailLevel level;
        Tile tile;
        boolean done;
        ImageView view;
        int width;
        int height;
    }

    private final List<DetailLevel> detailLevels = new ArrayList<DetailLevel>();
    // keyed "level:column:row"
    private final Map<String, TileSlot> slots = new HashMap<String, TileSlot>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    private BitmapProvider bitmapProvider;
    private int baseWidth;
    private int baseHeight;
    private float scale = 1f;
    private float minScale;
    private boolean shouldScaleToFit;
    private boolean transitionsEnabled;
    private int animationDuration;
    private boolean shouldRenderWhilePanning;
    private boolean panning;
    private int viewportPadding;

    public TileView(Context context) {
        this(context, null, 0);
    }

    public TileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                applyScale(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                panning = true;
                scrollBy(Math.round(distanceX), Math.round(distanceY));
                return true;
            }
        });
    }

    /**
     * Called after every change of scale; subclasses may follow it.
     */
    public void onScaleChanged(float scale, float previous) {
    }

    public void setSize(int width, int height) {
        baseWidth = width;
        baseHeight = height;
        fit();
    }

    public void setTransitionsEnabled(boolean enabled) {
        transitionsEnabled = enabled;
    }

    public void setAnimationDuration(int duration) {
        animationDuration = duration;
    }

    public void setShouldRenderWhilePanning(boolean shouldRender) {
        shouldRenderWhilePanning = shouldRender;
    }

    public void setViewportPadding(int padding) {
        viewportPadding = padding;
        updateTiles();
    }

    public void setBitmapProvider(BitmapProvider provider) {
        bitmapProvider = provider;
    }

    /**
     * Adds the tiles of the image drawn at the given scale; data is handed to the BitmapProvider with each tile.
     */
    public void addDetailLevel(float detailScale, Object data, int tileWidth, int tileHeight) {
        DetailLevel level = new DetailLevel();
        level.scale = detailScale;
        level.data = data;
        level.tileWidth = tileWidth;
        level.tileHeight = tileHeight;
        detailLevels.add(level);
        updateTiles();
    }

    public void setScale(float newScale) {
        applyScale(newScale, 0, 0);
    }

    public void setShouldScaleToFit(boolean shouldScaleToFit) {
        this.shouldScaleToFit = shouldScaleToFit;
        fit();
    }

    /**
     * Relative coordinates serve markers and paths, which this stand-in does not have; the bounds are not used.
     */
    public void defineBounds(double left, double top, double right, double bottom) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (TileSlot slot : slots.values()) {
            if (slot.view != null) {
                float factor = scale / slot.level.scale;
                int x = slot.tile.getColumn() * slot.level.tileWidth;
                int y = slot.tile.getRow() * slot.level.tileHeight;
                int left = Math.round(x * factor);
                int top = Math.round(y * factor);
                int right = Math.round((x + slot.width) * factor);
                int bottom = Math.round((y + slot.height) * factor);
                slot.view.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
                slot.view.layout(left, top, right, bottom);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (panning && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            panning = false;
            updateTiles();
        }
        return true;
    }

    /**
     * Keeps the scaled image over the view; an image smaller than the view is centred.
     */
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(constrain(x, Math.round(baseWidth * scale), getWidth()),
                constrain(y, Math.round(baseHeight * scale), getHeight()));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateTiles();
    }

    private static int constrain(int position, int content, int viewport) {
        if (content < viewport) {
            return (content - viewport) / 2;
        }
        return Math.max(0, Math.min(content - viewport, position));
    }

    private void fit() {
        minScale = shouldScaleToFit ? Math.min((float) getWidth() / baseWidth, (float) getHeight() / baseHeight) : 0;
        applyScale(scale, 0, 0);
    }

    /**
     * Sets the scale within its limits, keeping the image point under (focusX, focusY) in place.
     */
    private void applyScale(float newScale, float focusX, float focusY) {
        float previous = scale;
        scale = Math.max(minScale, Math.min(MAX_SCALE, newScale));
        float ratio = previous == 0 ? 0 : scale / previous;
        scrollTo(Math.round((getScrollX() + focusX) * ratio - focusX), Math.round((getScrollY() + focusY) * ratio - focusY));
        if (scale != previous) {
            onScaleChanged(scale, previous);
        }
        requestLayout();
        updateTiles();
    }

    /**
     * Requests the missing tiles of the current detail level in the padded viewport and drops the others. Tiles of
     * a former level stay underneath until every tile of the current one has arrived.
     */
    private void updateTiles() {
        if (detailLevels.isEmpty() || getWidth() == 0 || scale == 0 || (panning && !shouldRenderWhilePanning)) {
            return;
        }
        DetailLevel level = null;
        DetailLevel largest = null;
        for (DetailLevel candidate : detailLevels) {
            if (candidate.scale >= scale && (level == null || candidate.scale < level.scale)) {
                level = candidate;
            }
            if (largest == null || candidate.scale > largest.scale) {
                largest = candidate;
            }
        }
        if (level == null) {
            level = largest;
        }

        // view pixels per pixel of the level's image
        float factor = scale / level.scale;
        int columns = (int) Math.ceil(baseWidth * level.scale / level.tileWidth);
        int rows = (int) Math.ceil(baseHeight * level.scale / level.tileHeight);
        int firstColumn = Math.max(0, (int) ((getScrollX() - viewportPadding) / factor / level.tileWidth));
        int lastColumn = Math.min(columns - 1, (int) ((getScrollX() + getWidth() + viewportPadding) / factor / level.tileWidth));
        int firstRow = Math.max(0, (int) ((getScrollY() - viewportPadding) / factor / level.tileHeight));
        int lastRow = Math.min(rows - 1, (int) ((getScrollY() + getHeight() + viewportPadding) / factor / level.tileHeight));

        String prefix = detailLevels.indexOf(level) + ":";
        Set<String> wanted = new HashSet<String>();
        for (int row = firstRow; row <= lastRow; row++) {
            for (int column = firstColumn; column <= lastColumn; column++) {
                String key = prefix + column + ":" + row;
                wanted.add(key);
                if (!slots.containsKey(key)) {
                    request(key, level, new Tile(column, row, level.data));
                }
            }
        }

        boolean pending = false;
        for (String key : wanted) {
            pending |= !slots.get(key).done;
        }
        Iterator<Map.Entry<String, TileSlot>> it = slots.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, TileSlot> entry = it.next();
            if (!wanted.contains(entry.getKey()) && (entry.getValue().level == level || !pending)) {
                if (entry.getValue().view != null) {
                    removeView(entry.getValue().view);
                }
                it.remove();
            }
        }
    }

    private void request(final String key, DetailLevel level, final Tile tile) {
        final TileSlot slot = new TileSlot();
        slot.level = level;
        slot.tile = tile;
        slots.put(key, slot);

        final BitmapProvider provider = bitmapProvider;
        final Context context = getContext();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = provider.getBitmap(tile, context);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        show(key, slot, bitmap);
                    }
                });
            }
        });
    }

    private void show(String key, TileSlot slot, Bitmap bitmap) {
        // a tile dropped while it was fetched is not shown
        if (slots.get(key) != slot) {
            return;
        }
        slot.done = true;
        if (bitmap != null) {
            slot.width = bitmap.getWidth();
            slot.height = bitmap.getHeight();
            slot.view = new ImageView(getContext());
            slot.view.setScaleType(ImageView.ScaleType.FIT_XY);
            slot.view.setImageBitmap(bitmap);
            addView(slot.view);
            if (transitionsEnabled) {
                slot.view.setAlpha(0f);
                slot.view.animate().alpha(1f).setDuration(animationDuration);
            }
        }
        updateTiles();
    }
}
