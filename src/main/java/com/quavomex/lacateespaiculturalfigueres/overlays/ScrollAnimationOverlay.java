package com.quavomex.lacateespaiculturalfigueres.overlays;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.quavomex.lacateespaiculturalfigueres.Constants;
import com.quavomex.lacateespaiculturalfigueres.classes.Article;
import com.quavomex.lacateespaiculturalfigueres.customviews.ArticleScrollView;
import com.quavomex.lacateespaiculturalfigueres.customviews.ScrollAnimationView;
import com.quavomex.lacateespaiculturalfigueres.utils.Easing;
import com.quavomex.lacateespaiculturalfigueres.utils.MyMath;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * Moves the overlay named by targetID through key frames of [x, y, w, h, alpha] as the page
 * scrolls; ArticleScrollView does the moving once the animation is registered with it. Frames are
 * added directly or sampled from a cubic Bézier path, as in AnimationOverlay.
 */
public class ScrollAnimationOverlay extends Overlay {

    public int targetID;
    public boolean isWithPath;
    public boolean autoRangeToPage;
    public int mappingType;
    public Easing easing;
    /** The animation runs while the page scrolls from initialPage to initialPage + 2. */
    public int initialPage;
    public ArrayList<Float> scaleXs = new ArrayList<>();
    public ArrayList<Float> scaleYs = new ArrayList<>();
    private ArrayList<Float> imageFrame;
    private ArrayList<ArrayList<Float>> keyFrames = new ArrayList<>();
    private ArrayList<ArrayList<Float>> keyPathPoints = new ArrayList<>();
    private int numKeyFramesPerPageHeight = 100;

    public void addKeyFrame(float x, float y, float w, float h, float areaAlpha) {
        keyFrames.add(new ArrayList<>(Arrays.asList(x, y, w, h, areaAlpha)));
    }

    public void addKeyFrame(ArrayList<Float> keyFrame) {
        keyFrames.add(keyFrame);
    }

    /**
     * Layout is [x, y, incoming control x/y, outgoing control x/y, alpha 1].
     */
    public void addPathPoints(float x, float y, float previousCPx, float previousCPy, float postCPx, float postCPy) {
        keyPathPoints.add(new ArrayList<>(Arrays.asList(x, y, previousCPx, previousCPy, postCPx, postCPy, 1f)));
    }

    /**
     * Requires addContentFrame first, for the target's w/h. Ends with the last path point twice,
     * so the final step holds still.
     */
    public void fillKeyFramesFromPaths(Article article) {
        float approximatePathLength = MyMath.approximateFullBezierCurveLength(keyPathPoints);
        int numKeyFrames = (int) ((approximatePathLength * numKeyFramesPerPageHeight) / article.pageHeight);
        for (int i = 0; i < keyPathPoints.size() - 1; i++) {
            int pathSegmentFrames = (int) ((MyMath.approximateBezierCurveLength(keyPathPoints.get(i), keyPathPoints.get(i + 1)) / approximatePathLength) * (float) numKeyFrames);
            for (int j = 0; j < pathSegmentFrames; j++) {
                float t = (float) j / (float) pathSegmentFrames;
                addKeyFrame(MyMath.cubicBezierCurve(t, keyPathPoints.get(i), keyPathPoints.get(i + 1), true),
                        MyMath.cubicBezierCurve(t, keyPathPoints.get(i), keyPathPoints.get(i + 1), false),
                        imageFrame.get(2), imageFrame.get(3), 1f);
            }
        }
        ArrayList<Float> last = keyPathPoints.get(keyPathPoints.size() - 1);
        addKeyFrame(last.get(0), last.get(1), imageFrame.get(2), imageFrame.get(3), 1f);
        addKeyFrame(new ArrayList<>(keyFrames.get(keyFrames.size() - 1)));
        setScaleFactors();
    }

    public ArrayList<ArrayList<Float>> getKeyFrames() {
        return keyFrames;
    }

    /**
     * Resolves targetID to the key present in the map, the plain id or id + SHIFT_VALUE, and keeps
     * the target's resting frame.
     */
    public void addContentFrame(LinkedHashMap<Integer, Overlay> overlaysHashMap) {
        targetID = overlaysHashMap.containsKey(targetID) ? targetID : targetID + Constants.SHIFT_VALUE;
        Overlay overlay = overlaysHashMap.get(targetID);
        imageFrame = new ArrayList<>(Arrays.asList(overlay.x, overlay.y, overlay.w, overlay.h, overlay.alpha));
    }

    /**
     * Size of each frame relative to the target's resting size.
     */
    public void setScaleFactors() {
        scaleXs.clear();
        scaleYs.clear();
        for (ArrayList<Float> keyFrame : keyFrames) {
            scaleXs.add(keyFrame.get(2) / imageFrame.get(2));
            scaleYs.add(keyFrame.get(3) / imageFrame.get(3));
        }
    }

    /**
     * The range starts one page before the page of the first frame, so the animation runs while
     * that page passes through the screen.
     */
    public void calculateInitialPage(Article article) {
        initialPage = Math.max(0, (int) (keyFrames.get(0).get(1) / article.pageHeight) - 1);
    }

    @Override
    public View returnView(Context context) {
        ScrollAnimationView view = new ScrollAnimationView(context);
        placeView(view);
        view.setVisibility(View.INVISIBLE);
        return view;
    }

    /**
     * parentView must be the page's ArticleScrollView, which passes itself. The target is placed
     * for the current scroll at once. The scroll view positions it by setX/setY and then drops its
     * margins, so its left and top are moved to 0 first, where the next layout puts them.
     */
    @Override
    public void setContentInView(ViewGroup parentView, boolean withAnimations, LinkedHashMap<Integer, Overlay> overlaysHashMap) {
        ArticleScrollView scrollView = (ArticleScrollView) parentView;
        scrollView.setAnimationSet(this);
        View target = scrollView.findViewById(targetID);
        target.offsetLeftAndRight(-target.getLeft());
        target.offsetTopAndBottom(-target.getTop());
        scrollView.updateScrollAnimations(scrollView.getScrollY());
    }

    @Override
    public void removeContentFromView(ViewGroup parentView, boolean withAnimations, LinkedHashMap<Integer, Overlay> overlaysHashMap) {
        ((ArticleScrollView) parentView).removeAnimationSet(this);
    }
}
