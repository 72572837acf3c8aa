package com.quavomex.lacateespaiculturalfigueres.views;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.quavomex.lacateespaiculturalfigueres.R;

/**
 * One issue tile of the newsstand grid: the cover with its loading spinner and "no cover"
 * placeholder, the title, the price and the two buttons. It holds no issue data, so the grid can
 * reuse it for any issue.
 */
public class MenuCellLayout extends LinearLayout {

    /** Height of a portrait cover per unit of width; a landscape cover uses the inverse. */
    private static final float COVER_RATIO = 4f / 3f;

    private final View coverBox;

    public MenuCellLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.menu_cell_layout, this, true);
        coverBox = findViewById(R.id.image_parent_id);
    }

    /**
     * The grid only fixes the width, so the cover box takes its height from it; that keeps all
     * tiles of a row equally high whether their cover has loaded or not.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        coverBox.getLayoutParams().height = (int) (width * (portrait ? COVER_RATIO : 1 / COVER_RATIO));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
