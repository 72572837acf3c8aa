package com.quavomex.lacateespaiculturalfigueres.views;

import android.content.Context;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line label whose text shrinks until it fits the width of the view. It never grows above
 * the size that was last set.
 */
public class AutoResizeTextView extends TextView {

    /** The size set from outside, in pixels. */
    private float maxTextSize;

    public AutoResizeTextView(Context context) {
        super(context);
        maxTextSize = getTextSize();
        setMaxLines(1);
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        maxTextSize = getTextSize();
        fitText(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText(w);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText(getWidth());
    }

    /**
     * Binary search for the largest size, down to 1 px, at which the text fits the width.
     */
    private void fitText(int width) {
        int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (available <= 0) return;
        String text = getText().toString();
        TextPaint paint = new TextPaint(getPaint());
        float low = 1, high = maxTextSize;
        paint.setTextSize(high);
        if (paint.measureText(text) > available) {
            while (high - low > 0.5f) {
                float mid = (low + high) / 2;
                paint.setTextSize(mid);
                if (paint.measureText(text) > available) high = mid;
                else low = mid;
            }
            high = low;
        }
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, high);
    }
}
