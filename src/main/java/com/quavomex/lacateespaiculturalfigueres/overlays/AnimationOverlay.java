/*
 * Animates a target view through key frames, each holding x, y, width, height and alpha. Frames
 * come from addKeyFrame or, for a path, from Bezier points sampled by fillKeyFramesFromPaths.
 * addContentFrame must run first to fix imageFrame, the target's resting frame. setAnimationSet
 * chains one animator per frame and activateView plays the chain. With loop set, a second chain
 * replays all but the first step, and deactivateView cancels and restores the resting frame.
 */
package com.quavomex.lacateespaiculturalfigueres.overlays;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import com.quavomex.lacateespaiculturalfigueres.Constants;
import com.quavomex.lacateespaiculturalfigueres.classes.Article;
import com.quavomex.lacateespaiculturalfigueres.customviews.AnimationView;
import com.quavomex.lacateespaiculturalfigueres.utils.Easing;
import com.quavomex.lacateespaiculturalfigueres.utils.MyMath;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

public class AnimationOverlay extends Overlay {
    /**
     * Resting frame [x, y, w, h, alpha]. Translations are measured from its x and y, and scale
     * factors from its w and h.
     */
    private ArrayList<Float> imageFrame;
    public int targetID;
    /**
     * Each entry is [x, y, w, h, alpha]. Its animator runs from the previous entry to this one.
     */
    private ArrayList<ArrayList<Float>> keyFrames = new ArrayList<>();
    /**
     * Kept index-aligned with keyFrames; its size is the step count that splits time into step
     * durations.
     */
    private ArrayList<Float> alphas = new ArrayList<>();
    public ArrayList<Float> scaleXs = new ArrayList<>();
    public ArrayList<Float> scaleYs = new ArrayList<>();
    public float time;
    public boolean loop;
    public boolean isWithPath;
    public Easing easing;
    /**
     * After the first scale factor these hold the resting width and height, not a position.
     */
    public float previousX;
    public float previousY;
    private ArrayList<Animator> objectAnimators;
    private AnimatorSet firstAnimatorSet;
    private AnimatorSet loopedAnimatorSet;
    public int page;
    private ArrayList<ArrayList<Float>> keyPathPoints = new ArrayList<>();
    /**
     * A path one page height long gets about 100 key frames.
     */
    private int numKeyFramesPerPageHeight = 100;

    AnimationOverlay() {
    }

    public void addKeyFrame (float x, float y, float w, float h, float areaAlpha){
        ArrayList<Float> list = new ArrayList<>(Arrays.asList(x, y, w, h, areaAlpha));
        alphas.add(areaAlpha);
        keyFrames.add(list);
    }

    /**
     * Layout is [x, y, incoming control x/y, outgoing control x/y, alpha]. This also sets the
     * overlay's own alpha to 1. A path point is no key frame, so alphas gets its entries from
     * fillKeyFramesFromPaths.
     */
    public void addPathPoints (float x, float y, float previousCPx, float previousCPy, float postCPx, float postCPy){
        // fillKeyFramesFromPaths reads this same alpha field for every frame it samples.
        alpha = 1;
        ArrayList<Float> list = new ArrayList<>(Arrays.asList(x, y, previousCPx, previousCPy, postCPx, postCPy, alpha));
        keyPathPoints.add(list);
    }

    /**
     * Needs imageFrame from addContentFrame and at least one path point; with a single point, only
     * the end frame and its copy are added. Ends by calling setScaleFactors itself.
     */
    public void fillKeyFramesFromPaths (Article article){

        ArrayList<Float> xyKeyFrame;
        float approximatePathLength = MyMath.approximateFullBezierCurveLength(keyPathPoints);
        // Length 500 on a 1000-high page gives 50 frames; the int cast truncates.
        int numKeyFrames = (int) ((approximatePathLength * numKeyFramesPerPageHeight) / article.pageHeight);
        for(int i = 0; i < keyPathPoints.size() - 1; i++){
            // Frames are shared by length: a 200-long segment of a 500 path with 50 frames gets
            // 20, sampled at t = 0, 0.05 … 0.95. Because of truncation, a short segment may get
            // none.
            int pathSegmentFrames = (int) ((MyMath.approximateBezierCurveLength(keyPathPoints.get(i),keyPathPoints.get(i+1)) / approximatePathLength) * (float) numKeyFrames);
            for(int j = 0; j < pathSegmentFrames; j++) {
                // The flag picks the coordinate: the true call supplies x and the false call
                // supplies y.
                float x = MyMath.cubicBezierCurve((float) j / (float) pathSegmentFrames, keyPathPoints.get(i), keyPathPoints.get(i + 1), true);
                float y = MyMath.cubicBezierCurve((float) j / (float) pathSegmentFrames, keyPathPoints.get(i), keyPathPoints.get(i + 1), false);
                // Width and height come from imageFrame, so path frames keep the resting size and
                // get scale 1.
                xyKeyFrame = new ArrayList<>(Arrays.asList(x, y, imageFrame.get(2), imageFrame.get(3), alpha));
                keyFrames.add(xyKeyFrame);
                alphas.add(alpha);
            }
        }
        // Sampling stops before t = 1 on each segment, so the last point closes the path here.
        float x = keyPathPoints.get(keyPathPoints.size()-1).get(0);
        float y = keyPathPoints.get(keyPathPoints.size()-1).get(1);
        xyKeyFrame = new ArrayList<>(Arrays.asList(x, y, imageFrame.get(2), imageFrame.get(3), alpha));
        keyFrames.add(xyKeyFrame);
        alphas.add(alpha);

        // The copy adds a step whose start and end match, so the view holds at the end for one
        // step.
        keyFrames.add(keyFrames.get(keyFrames.size()-1));
        alphas.add(alpha);

        setScaleFactors();
    }

    public ArrayList<ArrayList<Float>> getKeyFrames () {
        return keyFrames;
    }

    /**
     * When the map lacks the raw id, the id plus Constants.SHIFT_VALUE is used and kept. The
     * target must be in the map under one of the two ids, or the reads below fail on null.
     */
    public void addContentFrame (LinkedHashMap<Integer, Overlay> overlaysHashMap){
        targetID = overlaysHashMap.containsKey(targetID) ? targetID : targetID + Constants.SHIFT_VALUE;
        Overlay overlay = overlaysHashMap.get(targetID);
        imageFrame = new ArrayList<>(Arrays.asList(overlay.x, overlay.y, overlay.w, overlay.h, overlay.alpha));
    }

    /**
     * With loop on, the first frame is appended so the last step leads back to the start, where
     * the looped chain begins at step 1.
     */
    public void setScaleFactors (){
        for(ArrayList<Float> list : keyFrames){
            addScaleFactors(list.get(2),list.get(3));
        }
        if(loop){
            keyFrames.add(keyFrames.get(0));
            alphas.add(alphas.get(0));
            addScaleFactors(keyFrames.get(0).get(2),keyFrames.get(0).get(3));
        }
    }

    /**
     * A resting width of 200 and a frame width of 300 give scaleX 1.5. Later calls divide by the
     * unchanged previousX/Y, so each factor is relative to the resting size, not to the previous
     * frame.
     */
    public void addScaleFactors(float frameW, float frameH) {
        if(scaleXs.size()==0){
            scaleXs.add(frameW/imageFrame.get(2));
            scaleYs.add(frameH/imageFrame.get(3));
            previousX = imageFrame.get(2);
            previousY = imageFrame.get(3);
        }
        else {
            scaleXs.add(frameW/previousX);
            scaleYs.add(frameH/previousY);
        }
    }

    /**
     * This placeholder is not clickable and sits at the origin with the overlay's size. The
     * animators move the separate view found under targetID.
     */
    @Override
    public AnimationView returnView(Context context) {
        final AnimationView view = new AnimationView(context);
        view.setClickable(false);
        view.setId(id);
        view.layout(0, 0, (int) (0 + w), (int) (0 + h));
        return view;
    }

    @Override
    public void setContentInView(ViewGroup parentView,boolean withAnimations,LinkedHashMap<Integer,Overlay> overlaysHashMap) {
        setAnimationSet(parentView);
    }

    /**
     * The target view must already be in parentView, and the scale lists must cover every key
     * frame.
     */
    public void setAnimationSet(ViewGroup parentView) {
        if(isWithPath){
            objectAnimators = new ArrayList<>();
            for(int i = 0; i < keyFrames.size(); i++) {
                objectAnimators.add(setEachAnimation(parentView,i));
            }
            firstAnimatorSet = new AnimatorSet();
            firstAnimatorSet.playSequentially(objectAnimators.subList(0,objectAnimators.size()));
            // An AnimatorSet passes its interpolator to each child, so the easing shapes each
            // step, not the whole pass.
            firstAnimatorSet.setInterpolator(Easing.getEasing(easing));
            // The set's duration overrides each child's: time 2 with 40 alphas gives 50 ms per
            // step.
            firstAnimatorSet.setDuration((int) (time*1000 / (alphas.size())));
            addMainAnimationListener();
        } else {
            objectAnimators = new ArrayList<>();
            for(int i = 0; i < keyFrames.size(); i++) {
                objectAnimators.add(setEachAnimation(parentView, i));
            }
            firstAnimatorSet = new AnimatorSet();
            firstAnimatorSet.playSequentially(objectAnimators.subList(0, objectAnimators.size()));
            firstAnimatorSet.setInterpolator(Easing.getEasing(easing));
            firstAnimatorSet.setDuration((int) (time * 1000 / (alphas.size())));
            addMainAnimationListener();
        }
    }

    public void addMainAnimationListener (){
        firstAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The chain starts at index 1 to skip the step from the resting frame, and it
                // restarts from its own end listener.
                if(loop){
                    loopedAnimatorSet = new AnimatorSet();
                    loopedAnimatorSet.playSequentially(objectAnimators.subList(1,objectAnimators.size()));
                    // This chain has one step fewer: time 2 with 41 alphas gives 50 ms per step.
                    loopedAnimatorSet.setDuration((int) (time*1000 / (alphas.size()-1)));
                    loopedAnimatorSet.setInterpolator(Easing.getEasing(easing));
                    loopedAnimatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if(loop && loopedAnimatorSet != null){
                                loopedAnimatorSet.start();
                            }
                        }
                    });
                    loopedAnimatorSet.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Once cleared, activateView starts nothing, and a running looped chain stops restarting.
     */
    @Override
    public void removeContentFromView (ViewGroup parentView,boolean withAnimations,LinkedHashMap<Integer,Overlay> overlaysHashMap) {
        firstAnimatorSet = null;
        if(loop)
            loopedAnimatorSet = null;
    }

    @Override
    public void activateView(final ViewGroup parentView,boolean withAnimations,LinkedHashMap<Integer,Overlay> overlaysHashMap) {
        if(isEnabled){
            if(firstAnimatorSet != null) {
                firstAnimatorSet.start();
            }
        }
    }

    /**
     * Listeners are removed before cancel, since cancel fires onAnimationEnd, which would start
     * the loop. The first set regains its listener so a later activateView still hands over to the
     * loop.
     */
    @Override
    public void deactivateView(ViewGroup parentView,boolean withAnimations,LinkedHashMap<Integer,Overlay> overlaysHashMap) {
        if(this.loop){
            if(loopedAnimatorSet != null && loopedAnimatorSet.isRunning()){
                loopedAnimatorSet.removeAllListeners();
                loopedAnimatorSet.cancel();
                targetID = overlaysHashMap.containsKey(targetID) ? targetID : targetID + Constants.SHIFT_VALUE;
                resetAnimations(parentView);
            }
        }
        if(firstAnimatorSet != null) {
            if(firstAnimatorSet.isRunning()){
                if(firstAnimatorSet != null) {
                    firstAnimatorSet.removeAllListeners();
                    firstAnimatorSet.cancel();
                    targetID = overlaysHashMap.containsKey(targetID) ? targetID : targetID + Constants.SHIFT_VALUE;
                    addMainAnimationListener();
                    resetAnimations(parentView);
                }
            } else {
                if(firstAnimatorSet != null) {
                    firstAnimatorSet.removeAllListeners();
                    firstAnimatorSet.cancel();
                    targetID = overlaysHashMap.containsKey(targetID) ? targetID : targetID + Constants.SHIFT_VALUE;
                    addMainAnimationListener();
                    resetAnimations(parentView);
                }
            }
        }
    }

    /**
     * Restores scale 1 and imageFrame's alpha, and turns imageFrame x and y into parent
     * coordinates by subtracting the parent's left and top.
     */
    public void resetAnimations(ViewGroup parentView){

        parentView.findViewById(targetID).setScaleX(1);
        parentView.findViewById(targetID).setScaleY(1);
        // setX stores the value minus left as translationX. With x 120 and parent left 20 the
        // target is 100; setting left to 100 first leaves translationX at 0.
        if (MyMath.symRound(parentView.findViewById(targetID).getX()) == MyMath.symRound(imageFrame.get(0))) {
            parentView.findViewById(targetID).setLeft(MyMath.symRound(imageFrame.get(0)-((View) parentView.findViewById(targetID).getParent()).getLeft()));
            parentView.findViewById(targetID).setX(imageFrame.get(0)-((View) parentView.findViewById(targetID).getParent()).getLeft());
        } else {
            parentView.findViewById(targetID).setX(imageFrame.get(0)-((View) parentView.findViewById(targetID).getParent()).getLeft());
        }
        if (MyMath.symRound(parentView.findViewById(targetID).getY()) == MyMath.symRound(imageFrame.get(1))) {
            parentView.findViewById(targetID).setTop(MyMath.symRound(imageFrame.get(1)-((View) parentView.findViewById(targetID).getParent()).getTop()));
            parentView.findViewById(targetID).setY(imageFrame.get(1)-((View) parentView.findViewById(targetID).getParent()).getTop());
        } else {
            parentView.findViewById(targetID).setY(imageFrame.get(1)-((View) parentView.findViewById(targetID).getParent()).getTop());
        }
        parentView.findViewById(targetID).setAlpha(imageFrame.get(4));
    }

    /**
     * A frame at x 150 with resting x 100 ends this step at translationX 50.
     */
    public ObjectAnimator setEachAnimation (ViewGroup parentView, int index){
        View target = parentView.findViewById(targetID);

        float scaleEndX = scaleXs.get(index);
        float scaleEndY = scaleYs.get(index);
        float translationEndX = keyFrames.get(index).get(0) - imageFrame.get(0);
        float translationEndY = keyFrames.get(index).get(1) - imageFrame.get(1);
        float alphaEnd = alphas.get(index);
        float translationStartX;
        float translationStartY;
        float scaleStartX;
        float scaleStartY;
        float alphaStart;

        // Step 0 starts from no translation, scale 1 and the view's current alpha.
        if(index == 0){
            translationStartX = 0;
            translationStartY = 0;
            scaleStartX = 1;
            scaleStartY = 1;
            alphaStart = target.getAlpha();
        } else {
            translationStartX = keyFrames.get(index - 1).get(0) - imageFrame.get(0);
            translationStartY = keyFrames.get(index - 1).get(1) - imageFrame.get(1);
            scaleStartX = scaleXs.get(index - 1);
            scaleStartY = scaleYs.get(index - 1);
            alphaStart = alphas.get(index - 1);
        }

        // With the pivot at the top-left, a frame's x and y stay the scaled view's corner.
        target.setPivotX(0);
        target.setPivotY(0);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(target,
                PropertyValuesHolder.ofFloat("translationX", translationStartX,translationEndX),
                PropertyValuesHolder.ofFloat("translationY", translationStartY,translationEndY),
                PropertyValuesHolder.ofFloat("scaleX", scaleStartX,scaleEndX),
                PropertyValuesHolder.ofFloat("scaleY", scaleStartY,scaleEndY),
                PropertyValuesHolder.ofFloat("alpha", alphaStart,alphaEnd));

        objectAnimator.setDuration((int) (time*1000 / (alphas.size())));
        return objectAnimator;
    }

    /**
     * A presence byte of 1 or 0 precedes each list, and the Parcel constructor reads fields in
     * exactly this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        if (imageFrame == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(imageFrame);
        }
        if (alphas == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(alphas);
        }
        if (scaleXs == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(scaleXs);
        }
        if (scaleYs == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(scaleYs);
        }
        dest.writeFloat(time);
        dest.writeByte((byte) (loop ? 0x01 : 0x00));
        dest.writeByte((byte) (isWithPath ? 0x01 : 0x00));
        dest.writeValue(easing);
        dest.writeFloat(previousX);
        dest.writeFloat(previousY);
        dest.writeInt(page);
        dest.writeInt(targetID);
    }

    /**
     * Field initializers run after super(in), so keyFrames and keyPathPoints start empty.
     */
    protected AnimationOverlay(Parcel in) {
        super(in);
        if (in.readByte() == 0x01) {
            imageFrame = new ArrayList<>();
            in.readList(imageFrame, Float.class.getClassLoader());
        } else {
            imageFrame = null;
        }
        if (in.readByte() == 0x01) {
            alphas = new ArrayList<>();
            in.readList(alphas, Float.class.getClassLoader());
        } else {
            alphas = null;
        }
        if (in.readByte() == 0x01) {
            scaleXs = new ArrayList<>();
            in.readList(scaleXs, Float.class.getClassLoader());
        } else {
            scaleXs = null;
        }
        if (in.readByte() == 0x01) {
            scaleYs = new ArrayList<>();
            in.readList(scaleYs, Float.class.getClassLoader());
        } else {
            scaleYs = null;
        }
        time = in.readFloat();
        loop = in.readByte() != 0x00;
        isWithPath = in.readByte() != 0x00;
        easing = (Easing) in.readValue(Easing.class.getClassLoader());
        previousX = in.readFloat();
        previousY = in.readFloat();
        page = in.readInt();
        targetID = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AnimationOverlay> CREATOR = new Parcelable.Creator<AnimationOverlay>() {
        @Override
        public AnimationOverlay createFromParcel(Parcel in) {
            return new AnimationOverlay(in);
        }

        @Override
        public AnimationOverlay[] newArray(int size) {
            return new AnimationOverlay[size];
        }
    };
}
