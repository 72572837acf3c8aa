package com.quavomex.lacateespaiculturalfigueres.customviews;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.util.ArrayList;

/**
 * An {@link AnimationDrawable} whose frames are loaded from file paths.
 */
public class CustomAnimationDrawable extends AnimationDrawable{
	public ArrayList<String> targetPaths;
	public int durationPerFrame;
	private boolean isRunning;
	Handler mAnimationHandler;

	@Override
	public void start() {
		setIsRunning(true);
		super.start();
		// onAnimationFinish runs after frame count times durationPerFrame, for example 10 × 100 =
		// 1000 ms, on the calling thread's looper. The call of an earlier start is dropped.
		if (mAnimationHandler != null) mAnimationHandler.removeCallbacksAndMessages(null);
		mAnimationHandler = new Handler();
		mAnimationHandler.postDelayed(new Runnable() {
			public void run() {
				onAnimationFinish();
			}
		}, getDurationOfAllFrames());

	}

	public void setDurationPerFrame(int duration) {
		this.durationPerFrame = duration;
	}
	
	public int getDurationPerFrame() {
		return this.durationPerFrame;
	}

	@Override
	public android.graphics.drawable.Drawable getFrame(int index) {
		// Every call decodes the file again from its path.
		return Drawable.createFromPath(targetPaths.get(index));
	}

	@Override
	public void addFrame(Drawable frame, int duration) {
		super.addFrame(frame, duration);
	}

	@Override
	public int getNumberOfFrames() {
		// The count comes from targetPaths, so it must be set before start.
		return this.targetPaths.size();
	}

	/* total duration of all frames at the per-frame duration */ 
	public int getDurationOfAllFrames() {
        int total = 0;
        for ( int i = 0 ; i < this.getNumberOfFrames() ; i ++ ) {
            total += this.getDurationPerFrame();
        }
        return total;
    }

    public void onAnimationFinish(){};

	public boolean getIsRunning(){
		// True only when the platform animation runs and setIsRunning last set true.
		return isRunning() && isRunning;
	}

	public void setIsRunning(boolean isRunning){
		this.isRunning = isRunning;
	}

}
