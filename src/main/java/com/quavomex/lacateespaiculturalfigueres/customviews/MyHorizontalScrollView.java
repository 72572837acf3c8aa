/*
 * A HorizontalScrollView that works alongside enclosing vertical ScrollViews and can snap to whole
 * screen-width pages. On touch-down its listener stops every ScrollView ancestor from taking the
 * gesture. onTouchEvent hands the gesture back when a drag is mostly vertical or, with
 * swipeNextArticle, when it pushes past either end. When paginated, onScrollChanged records the
 * last scroll step as a speed; on release, paginateScroll turns that speed into a page index kept
 * in previousAncorPointX and posts a smooth scroll to that page. Each touch-down also feeds a
 * double-tap counter that shows the top bar.
 */
package com.quavomex.lacateespaiculturalfigueres.customviews;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import com.quavomex.lacateespaiculturalfigueres.R;
import com.quavomex.lacateespaiculturalfigueres.overlays.Overlay;
import com.quavomex.lacateespaiculturalfigueres.utils.DeviceUtils;

public class MyHorizontalScrollView extends HorizontalScrollView {
    public String TAG = "MyHorizontalScrollView";

    public enum FingerDirection {
        FORWARD,
        BACKWARDS,
        STILL,
    }

    /**
     * Full screen width in pixels, used as the page size; every snap target is a multiple of it.
     */
    public int screen_width;
    /**
     * Index of the last page paginateScroll snapped to; a fast release moves one page from here,
     * so it must match the page actually shown.
     */
    public int previousAncorPointX = 0;
    /**
     * Scroll offset in pixels that resetScroll jumps back to.
     */
    public int startPoint = 0;
    private boolean paginated;
    /**
     * Last per-frame horizontal scroll step in pixels, written by onScrollChanged only while
     * paginated; its sign gives the fling direction.
     */
    private int mSpeed;
    public float scrollWidth, scrollHeight, nextScrollWidth;
    /**
     * Touch position at ACTION_DOWN (old) and at the latest move (new); the old pair is not
     * updated during the drag, so the checks compare the whole displacement since the finger went
     * down.
     */
    float oldX, oldY, newX, newY;
    /**
     * When true, a horizontal drag that pushes past either end is released to the parent.
     */
    public boolean swipeNextArticle;
    public boolean isEnabled;

    public boolean mDisplayBlocked = false;

    /* Double click*/
    int clicks = 0;
    /**
     * clicks counts touch-downs in the current window; isBusy stays true while a 250 ms window is
     * open, so only the first down posts the timer.
     */
    boolean isBusy = false;
    private int TIME_TO_LISTEN_A_DOUBLE_CLICK = 250;

    public MyHorizontalScrollView(Context context) {
        super(context,null);
        initMyScrollView(context, null, 0,0);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMyScrollView(context, attrs, 0,0);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMyScrollView(context, attrs, defStyleAttr,0);
    }

    private void initMyScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        // The context must be an Activity, or this cast throws ClassCastException; the width is
        // read only here, at construction.
        screen_width= DeviceUtils.getScreenSize((Activity) getContext()).fullWidth;

        // Reads the first attribute of the MyScrollView styleable as the paginated flag,
        // defaulting to false; the array is recycled right after the read.
        TypedArray a = context.obtainStyledAttributes(
                attrs,
                R.styleable.MyScrollView);

        paginated = a.getBoolean(0, false);

        a.recycle();
        makeMyScrollSmart();
    }


    private void makeMyScrollSmart() {
        // The listener returns false, so the event still reaches onTouchEvent; it only switches
        // interception by ScrollView ancestors on for the length of the gesture.
        this.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Disallow ScrollView to intercept touch events.
                    requestDisallowParentInterceptTouchEvent(v,true);
                }else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Allow ScrollView to intercept touch events.
                    requestDisallowParentInterceptTouchEvent(v,false);}

                return false;
            }
        });
    }

    /**
     * Walks up while each parent is a View and sends the request to every ScrollView found, so all
     * nested vertical scrollers obey it; HorizontalScrollView ancestors are not ScrollViews and
     * are left alone.
     */
    private void requestDisallowParentInterceptTouchEvent(View v, Boolean b) {
        View parent=v;
        while(parent.getParent()!=null && parent.getParent() instanceof View){
            if(parent.getParent() instanceof ScrollView){
                parent.getParent().requestDisallowInterceptTouchEvent(b);
            }
            parent=(View) parent.getParent();
        }
    }

    /**
     * scrollWidth, less one screen, bounds the page index in a fast fling; scrollHeight is not read
     * in this class.
     */
    public void setScrollLayout(float width, float height) {
        scrollWidth = width;
        scrollHeight = height;
        nextScrollWidth=0;
    }

    /* Double click*/
    public void addDoubleClick() {
        // The first touch-down opens a 250 ms window on the current thread's looper, and downs
        // inside it only raise clicks. When the window closes, two or more downs count as a double
        // tap, and the counter and busy flag reset for the next window.
        if (!isBusy) {
            isBusy = true;
            clicks++;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    if (clicks >= 2) {
                        onDoubleClick();
                    }
                    clicks = 0;
                    isBusy = false;
                }
            }, TIME_TO_LISTEN_A_DOUBLE_CLICK);
        } else {
            clicks++;
        }
    }

    /* Double click*/
    public void onDoubleClick() {
        Overlay.displayTopBar(getContext());
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // getActionMasked already strips the pointer index, so the extra mask leaves the value
        // unchanged.
        switch (event.getActionMasked() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_MOVE:
                // While masterFound is true, move events skip the hand-back checks.
                if(!masterFound) {
                    newX = event.getX();
                    newY = event.getY();
                    // The child's right edge equals the visible right edge only when the view is
                    // scrolled fully to the end; this assumes a first child exists. Away from both
                    // ends, or at an end without swipeNextArticle, a drag whose vertical distance
                    // is more than twice its horizontal one is released: dx 10 and dy 25 releases,
                    // because 25 > 20.
                    if(getChildAt(0).getRight() - (getWidth() + getScrollX()) == 0) { // End scroll
                        if(swipeNextArticle) {
                            // FORWARD means the finger moved left, which would scroll past the
                            // end.
                            if(direction(oldX,newX) == FingerDirection.FORWARD){
                                requestDisallowParentInterceptTouchEvent(this,false);
                            }
                        }else if(Math.abs(newY-oldY) > (Math.abs(newX-oldX)*2)){
                            requestDisallowParentInterceptTouchEvent(this,false);
                        }
                    }else if (getScrollX()==0){ //Start Scroll
                        if(swipeNextArticle) {
                            // BACKWARDS means the finger moved right, past the start.
                            if(direction(oldX,newX) == FingerDirection.BACKWARDS){
                                requestDisallowParentInterceptTouchEvent(this,false);
                            }
                        }else if(Math.abs(newY-oldY) > (Math.abs(newX-oldX)*2)){
                            requestDisallowParentInterceptTouchEvent(this,false);
                        }
                    }else if(Math.abs(newY-oldY) > (Math.abs(newX-oldX)*2)){
                        requestDisallowParentInterceptTouchEvent(this,false);
                    }
                }
                break;

            case MotionEvent.ACTION_DOWN:
                // Records the start point for the move checks and counts this down toward a double
                // tap; the event still reaches the superclass below.
                masterFound = false;
                oldX=event.getX();
                oldY=event.getY();
                addDoubleClick();
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                masterFound = false;
                // When paginated, the release snaps to a page instead of running the superclass
                // fling; returning true consumes the event, so super never sees this UP or CANCEL.
                if (paginated) {
                    paginateScroll(mSpeed);
                    return true;
                }
        }

        return super.onTouchEvent(event);
    }

    /**
     * Posting defers smoothScrollTo until after the current touch event has been handled.
     */
    public final void focusOnView(final MyHorizontalScrollView scroll, final int x, final int y) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                scroll.smoothScrollTo(x, y);
            }
        });
    }

    public void setPaginated(boolean paginated) {
        this.paginated = paginated;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {

        if (paginated) {
            // l - oldl is the step of this one scroll change, so the value kept is the most recent
            // step, not an average.
            mSpeed = l - oldl;
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void paginateScroll(int speed) {
        int ancorPointX;
        int scrollX = getScrollX();
        int ancorDefaultPoint;

        // A slow release snaps to the nearest page, because adding half a screen before dividing
        // rounds to the nearest index. With screen_width 1080 and scrollX 1700, (1700 + 540) /
        // 1080 = 2, so it scrolls to 2160. A step of 13 pixels or more counts as a fast release.
        if (Math.abs(speed) < 13) {
            ancorDefaultPoint = (int) (scrollX + screen_width/2.0);
            ancorPointX = ancorDefaultPoint / (screen_width);
        } else {
            Integer signedSpeed = (int) Math.signum(speed);
            // A fast release moves one page from the last snapped page, not from the current
            // position. It is clamped to the pages that the scroll range, scrollWidth less one
            // screen, reaches, so it stays on page 0 until setScrollLayout gives a width.
            ancorPointX = (int) Math.max(Math.min(previousAncorPointX + signedSpeed, Math.ceil((scrollWidth - screen_width) / screen_width)), 0);
        }

        // The index is stored after the scroll is posted, so the next fast release steps from this
        // page.
        focusOnView(this, screen_width * ancorPointX, 0);
        previousAncorPointX = ancorPointX;


    }

    /**
     * Compares positions on one axis: a decreasing coordinate (finger moving left) gives FORWARD,
     * an increasing one BACKWARDS, and an equal one STILL.
     */
    public FingerDirection direction(float oldPos, float newPos){
        if(oldPos > newPos){
            return FingerDirection.FORWARD;
        }else if(oldPos < newPos){
            return FingerDirection.BACKWARDS;
        }
        return FingerDirection.STILL;
    }

    /**
     * Jumps without animation and leaves previousAncorPointX unchanged, so a later fast release
     * still steps from the old page.
     */
    public void resetScroll(){
        setScrollX(startPoint);
    }

    /**
     * Reset to false on every DOWN, UP and CANCEL.
     */
    boolean masterFound;

}
