/*
 * A vertical ScrollView that works alongside ScrollView ancestors and can snap to whole
 * screen-height pages; it turns off horizontal scrollbars and overscroll and fills the viewport.
 * On touch-down its listener stops every ScrollView ancestor from intercepting. onTouchEvent hands
 * the gesture back when the drag pushes past the top or bottom or is mostly horizontal. When
 * paginated, the last vertical scroll step serves as a speed, which paginateScroll turns into a
 * page index stored in previousAncorPointX before posting a smooth scroll. Each touch-down also
 * feeds a 250 ms double-tap counter that shows the top bar.
 */
package com.quavomex.lacateespaiculturalfigueres.customviews;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.quavomex.lacateespaiculturalfigueres.R;
import com.quavomex.lacateespaiculturalfigueres.overlays.Overlay;
import com.quavomex.lacateespaiculturalfigueres.utils.DeviceUtils;

public class MyScrollView extends ScrollView {

    public enum FingerDirection {
        UP,
        DOWN,
        STILL,
    }

    public String TAG = "MyScrollView";

    /**
     * Full screen height in pixels, the page size for snapping.
     */
    public int screen_height;
    /**
     * Vertical page index of the last snap; fast releases step one page from it.
     */
    public int previousAncorPointX = 0;
    public int startPoint = 0;
    private boolean paginated;
    /**
     * Last per-frame vertical scroll step in pixels, recorded only while paginated.
     */
    private int mSpeed;
    public float scrollWidth, scrollHeight, nextScrollHeight;
    /**
     * Touch position at ACTION_DOWN and at the latest move; the down position stays fixed for the
     * whole drag.
     */
    float oldX, oldY, newX, newY;
    public boolean isBackgroundScroll = false;
    public boolean isEnabled;

    /* Double click*/
    int clicks = 0;
    /**
     * clicks counts touch-downs while isBusy marks an open 250 ms window.
     */
    boolean isBusy = false;
    private int TIME_TO_LISTEN_A_DOUBLE_CLICK = 250;

    public MyScrollView(Context context) {
        super(context,null);
        initMyScrollView(context, null, 0, 0);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMyScrollView(context, attrs, 0, 0);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMyScrollView(context, attrs, defStyleAttr, 0);
    }

    private void initMyScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this.setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setFillViewport(true);
        // Requires an Activity context for this cast; the height is read only at construction.
        screen_height= DeviceUtils.getScreenSize((Activity) getContext()).fullHeight;

        TypedArray a = context.obtainStyledAttributes(
                attrs,
                R.styleable.MyScrollView);

        // The first attribute of the MyScrollView styleable sets paginated, defaulting to false.
        paginated = a.getBoolean(0, false);

        a.recycle();
        makeMyScrollSmart();
    }


    private void makeMyScrollSmart() {
        // Returns false, so onTouchEvent still gets the event; the listener only toggles ancestor
        // interception for the gesture.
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
     * Sends the request to every ScrollView ancestor up to the view root; because this class is
     * itself a ScrollView, an enclosing MyScrollView is reached too.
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
     * scrollHeight, less one screen, bounds the page index in a fast fling.
     */
    public void setScrollLayout(float width, float height) {
        scrollWidth = width;
        scrollHeight = height;
        nextScrollHeight=0;
    }

    /* Double click*/
    public void addDoubleClick() {
        // The first touch-down starts a 250 ms window; two or more downs counted when it closes
        // trigger onDoubleClick, and then the counter resets.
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

        switch (event.getActionMasked() & MotionEvent.ACTION_MASK) {


            case MotionEvent.ACTION_MOVE:
                if(!masterFound) {
                    newX = event.getX();
                    newY = event.getY();
                    // At the bottom edge (child bottom equals visible bottom), a finger moving up
                    // releases the gesture to ScrollView ancestors; at the top, a finger moving
                    // down does. In between, a drag whose horizontal distance is more than twice
                    // its vertical one is released: dx 30 and dy 10 releases, because 30 > 20.
                    // getChildAt(0) assumes a child exists.
                    if(getChildAt(0).getBottom() - (getHeight()+ getScrollY()) == 0) { // End scroll
                        // DOWN here means y decreased, that is, the finger moved up the screen.
                        if(direction(oldY,newY) == FingerDirection.DOWN) {
                            requestDisallowParentInterceptTouchEvent(this,false);
                        }
                    }else if (getScrollY()==0){ //Start Scroll
                        if(direction(oldY,newY) == FingerDirection.UP) {
                            requestDisallowParentInterceptTouchEvent(this,false);
                        }
                    }else if (Math.abs(newX-oldX) > Math.abs(newY-oldY)*2) {
                        requestDisallowParentInterceptTouchEvent(this,false);
                    }
                }
                break;

            case MotionEvent.ACTION_DOWN:
                masterFound = false;
                oldX=event.getX();
                oldY=event.getY();
                addDoubleClick();
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                masterFound = false;
                // Paginated releases snap to a page and consume the event, so the superclass fling
                // never runs.
                if (paginated) {
                    paginateScroll(mSpeed);
                    return true;
                }

        }

        return super.onTouchEvent(event);
    }

    /**
     * Posting runs smoothScrollTo after the current touch event has been handled.
     */
    public final void focusOnView(final MyScrollView scroll, final int x, final int y) {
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
            // t - oldt is a single scroll step; only the latest one is kept.
            mSpeed = t - oldt;
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void paginateScroll(int speed) {
        int ancorPointY;
        int scrollY = getScrollY();
        int ancorDefaultPoint;

        // Below 13 pixels per step, the view rounds to the nearest page: with screen_height 1920
        // and scrollY 2500, (2500 + 960) / 1920 = 1, so it scrolls to 1920.
        if (Math.abs(speed) < 13) {
            ancorDefaultPoint = (int) (scrollY + screen_height/2.0);
            ancorPointY = ancorDefaultPoint / (screen_height);
        } else {
            Integer signedSpeed = (int) Math.signum(speed);
            // previousAncorPointX holds the vertical page index here. The result is clamped to the
            // pages that the scroll range, scrollHeight less one screen, reaches, so it stays on
            // page 0 until setScrollLayout gives a height.
            ancorPointY = (int) Math.max(Math.min(previousAncorPointX + signedSpeed, Math.ceil((scrollHeight - screen_height) / screen_height)), 0);
        }

        // The scroll is posted, and then the index is stored for the next fast release.
        focusOnView(this, 0, screen_height * ancorPointY);
        previousAncorPointX = ancorPointY;


    }

    /**
     * A decreasing y (finger moving up) gives DOWN, an increasing one UP, and an equal one STILL.
     */
    public FingerDirection direction(float oldPos, float newPos){
        if(oldPos > newPos){
            return FingerDirection.DOWN;
        }else if(oldPos < newPos){
            return FingerDirection.UP;
        }
        return FingerDirection.STILL;
    }

    /**
     * Jumps to startPoint without animation and without updating previousAncorPointX.
     */
    public void resetScroll(){
        setScrollY(startPoint);
    }

    /**
     * Reset to false on DOWN, UP and CANCEL; while it is true, move events leave interception
     * alone.
     */
    boolean masterFound;
}
