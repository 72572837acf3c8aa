package com.quavomex.lacateespaiculturalfigueres.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.quavomex.lacateespaiculturalfigueres.overlays.Overlay;
import com.quavomex.lacateespaiculturalfigueres.overlays.ScrollAnimationOverlay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A {@link MyScrollView} that pages its scroll and updates overlays by scroll position.
 * 
 * Capabilities:
 * 1. Inflate and deflate content based on scroll position.
 * 2. Activate and deactivate overlays based on scroll position.
 * 3. Animate views along key frames based on scroll position.
 */
public class ArticleScrollView extends MyScrollView {

	/**
	 * These five maps are keyed by animation id and are filled and cleared together;
	 * updateScrollAnimations walks listOfKeyFrames and reads the other four for each id.
	 */
	public HashMap<Integer, ArrayList<ArrayList<Float>>> listOfKeyFrames = new HashMap<Integer, ArrayList<ArrayList<Float>>>();
	public HashMap<Integer, Boolean> isAutoRangeToPage = new HashMap<Integer, Boolean>();
	public HashMap<Integer, Integer> listOfAutoRangeInitialPage = new HashMap<Integer, Integer>();
	public HashMap<Integer, Integer> listOfAnimatedViews = new HashMap<Integer, Integer>();
	public HashMap<Integer, Integer> isMappingType = new HashMap<Integer, Integer>();
	public Set<Integer> binToRemove, binToAdd, binToDeactivate, binToActivate;
	public int currentBin, currentActivateBin;
	public LinkedHashMap<Integer, Overlay> overlayHashMap = new LinkedHashMap<Integer, Overlay>();
	public HashMap<Integer, HashSet<Integer>> contentBins = new HashMap<Integer, HashSet<Integer>>();
	public HashMap<Integer, HashSet<Integer>> activationBins = new HashMap<Integer, HashSet<Integer>>();
	/**
	 * -1 means nothing has been applied yet, so the first update only adds and removes nothing.
	 */
	public int previousBin = -1;
	public int previousActivateBin = -1;
	
	public ArticleScrollView(Context context) {
		super(context, null);
		initArticleScrollView(context, null, 0, 0);
	}

	public ArticleScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initArticleScrollView(context, attrs, 0, 0);
	}

	public ArticleScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initArticleScrollView(context, attrs, defStyle, 0);
	}

	public void initArticleScrollView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		isEnabled = true;
	}

	/**
	 * Update contents and animations while scrolling.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Runs on every scroll change: visibility first, then activation, then key frame
		// animation.
		updateOnScroll(t);
	}
	
	public void updateOnScroll(int scrollY){
		setContentsInViews(scrollY, false);
		setActivationInViews(scrollY, false);
		updateScrollAnimations(scrollY);
	}
	
	@Override
	public void paginateScroll(int deltaY) {
		int currentY = getScrollY();
		int newIndex;
		// A move under 13 px snaps to the nearest page. A larger one steps one page from the last
		// anchor in its direction, clamped to the pages that the scroll range, scrollHeight less
		// one screen, reaches.
		if (Math.abs(deltaY) < 13){
			newIndex = calculateScrollPosition(currentY);
		} else {
			// signum gives -1 or 1 here, because deltaY is at least 13 in magnitude.
			int sign = (int) Math.signum(deltaY);
			int index = previousAncorPointX + sign;
			newIndex = (int) Math.max( Math.min(index, Math.ceil((scrollHeight - screen_height)/screen_height)),  0);
		} 
		focusOnView(this, 0, newIndex*screen_height);
		previousAncorPointX = newIndex;	
	}
	
	public int calculateScrollPosition(int currentY){
		// Adding half a screen before dividing rounds to the nearest page: with screen_height
		// 1000, 1499 gives 1 and 1500 gives 2.
		return (int) (((double) currentY + (double) screen_height/2.0) / (double) screen_height);
	}

	/**
	 * Bin HashMaps for contents and activations when scrolling.
	 * @param OverlayHashMap - {@link Overlay} object HashMap
	 */
	public void setOverlayHashMaps(LinkedHashMap<Integer, Overlay> OverlayHashMap){
		// Holds the given map itself. Every id listed in a content or activation bin must be a key
		// here, because updates look overlays up by id.
		this.overlayHashMap = OverlayHashMap;
	}
	
	/**
	 * Set the contents that should be visible at different scroll intervals. Scroll
	 * occurs in the y-direction; bins are half a screen high and numbered from 1.
	 * @param contentBinHashMap - an input HashMap with the contents control structure
	 */
	public void setContentBinHashMap(HashMap<Integer, ArrayList<Integer>> contentBinHashMap){
		for (Map.Entry<Integer, ArrayList<Integer>> entry : contentBinHashMap.entrySet()) {
			int key = entry.getKey();
			ArrayList<Integer> cList = entry.getValue();
			// Duplicate ids in a list collapse into the set. Later calls replace only the keys
			// they contain.
			contentBins.put(key, new HashSet<Integer>(cList));
		}
	}
	
	/**
	 * Set the contents that should be activated at different scroll intervals. Scroll
	 * occurs in the y-direction; bins are half a screen high and numbered from 1.
	 * @param activationBinHashMap - an input HashMap with the contents activation control structure
	 */
	public void setActivationBinHashMap(HashMap<Integer, ArrayList<Integer>> activationBinHashMap){
		for (Map.Entry<Integer, ArrayList<Integer>> entry : activationBinHashMap.entrySet()) {
			int key = entry.getKey();
			ArrayList<Integer> cList = entry.getValue();
			activationBins.put(key, new HashSet<Integer>(cList));
		}
	}
	
	/**
	 * Sets the animation set and target view that animation should be applied to as the
	 * scroll position changes.
	 * @param anim - the animation set in a desired orientation
	 */
	public void setAnimationSet(ScrollAnimationOverlay anim){
		listOfKeyFrames.put(anim.id, anim.getKeyFrames());
		listOfAnimatedViews.put(anim.id, anim.targetID );
		isAutoRangeToPage.put(anim.id, anim.autoRangeToPage );
		listOfAutoRangeInitialPage.put(anim.id, anim.initialPage);
		isMappingType.put(anim.id, anim.mappingType);
	}
	
	/**
	 * Removes the animation set from the ArticleScrollView Overlay map.
	 * @param anim - the animation set in a desired orientation
	 */
	public void removeAnimationSet(ScrollAnimationOverlay anim){
		listOfKeyFrames.remove(anim.id);
		listOfAnimatedViews.remove(anim.id);
		isAutoRangeToPage.remove(anim.id);
		listOfAutoRangeInitialPage.remove(anim.id);
		isMappingType.remove(anim.id);
	}

	/**
	 * Updates the content visibility in the page.
	 * @param scrollY - position in y 
	 * @param forceUpdateView - update even if the bin has not changed
	 */
	public void setContentsInViews(int scrollY, boolean forceUpdateView) {
		// With screen_height 1000 a bin is 500 px high, so scrollY 0..499 is bin 1 and 500..999 is
		// bin 2.
		currentBin = scrollY/(screen_height/2) + 1;
		// Runs when the bin changes, or when forced and the current bin has contents.
		if (hasScrolledToNewBin(previousBin, currentBin)	
					|| (forceUpdateView && contentBins.containsKey(currentBin))) { 
			
			if(contentBins.containsKey((Integer) currentBin))
				binToAdd = new HashSet<Integer>(contentBins.get((Integer) currentBin));
			else
				binToAdd =  new HashSet<Integer>();
			
			if (previousBin != -1){
				
				if(contentBins.containsKey((Integer) previousBin))
					binToRemove = new HashSet<Integer>(contentBins.get((Integer) previousBin));
				else
					binToRemove = new HashSet<Integer>();
				
				// Overlays listed in both the old and the new bin stay in place.
				if (contentBins.containsKey((Integer) currentBin))
					binToRemove.removeAll(contentBins.get((Integer) currentBin));		
				
				for (Integer rCell : binToRemove) {
					overlayHashMap.get(rCell).removeContentFromView(this, false, overlayHashMap);
				}
				// On a normal bin change, overlays already shown from the previous bin are not
				// added again. A forced update re-adds the whole current bin.
				if (!forceUpdateView) {
					if (binToAdd != null) {
						if (contentBins.containsKey((Integer) previousBin)) {
							binToAdd.removeAll(contentBins.get((Integer) previousBin));
						}
					}
				}
			}
			
			for (Integer rCell : binToAdd) {
				overlayHashMap.get(rCell).setContentInView(this, false, overlayHashMap);
			}
			
			// Recorded only after removal and addition, so the next call compares against the bin
			// that was actually applied.
			previousBin = currentBin;
		}
	}

	/**
	 * Updates the content activation in the page.
	 * @param scrollY - position in y 
	 * @param forceUpdateView - update even if the bin has not changed
	 */
	public void setActivationInViews(int scrollY, boolean forceUpdateView) {
		// Uses the same binning as content but keeps separate state, so each can be forced on its
		// own.
		currentActivateBin = scrollY/(screen_height/2) + 1;
		if (hasScrolledToNewBin(previousActivateBin, currentActivateBin)		
					|| (forceUpdateView && activationBins.containsKey(currentActivateBin))) { 
		
			if(activationBins.containsKey((Integer) currentActivateBin))
				binToActivate = new HashSet<Integer>(activationBins.get((Integer) currentActivateBin));
			else
				binToActivate =  new HashSet<Integer>();
			
			if (previousActivateBin != -1){
				
				if(activationBins.containsKey((Integer) previousActivateBin))
					binToDeactivate = new HashSet<Integer>(activationBins.get((Integer) previousActivateBin));
				else
					binToDeactivate = new HashSet<Integer>();
				
				if (activationBins.containsKey((Integer) currentActivateBin))
					binToDeactivate.removeAll(activationBins.get((Integer) currentActivateBin));		
				
				for (Integer rCell : binToDeactivate) {
					// Deactivation runs before activation. Overlays shared by both bins are
					// excluded, so they are never toggled.
					overlayHashMap.get(rCell).deactivateView(this, true, overlayHashMap);
				}
				if (!forceUpdateView) {

					if (binToActivate != null) {
						if (activationBins.containsKey((Integer) previousActivateBin)) {
							binToActivate.removeAll(activationBins.get((Integer) previousActivateBin));
						}
					}
				}
			}
			
			for (Integer rCell : binToActivate) {
				overlayHashMap.get(rCell).activateView(this, true, overlayHashMap);
			}		
			
			previousActivateBin = currentActivateBin;
		}		
	}
	
	public void updateScrollAnimations(int scrollY){
		
		// loop through all animation and update all affected views on scroll active
		View view = null;
		ArrayList<ArrayList<Float>> keyFrames = null;
		float ratio;
		
		for (Integer animation : listOfKeyFrames.keySet()) {
				
			keyFrames = listOfKeyFrames.get(animation);
					
			// targetID must name a view inside this scroll view.
			view = findViewById(listOfAnimatedViews.get(animation));
			
			// The animation spans two screens starting at initialPage. With screen_height 1000,
			// initialPage 1 and 4 key frames, scrollY 2000 gives (2000-1000)/2000 = 0.5, times 2 =
			// key frame 1.
			if (isAutoRangeToPage.get(animation)){
				
				 int initialPage = listOfAutoRangeInitialPage.get(animation);
				 ratio = scrollY - initialPage*screen_height; // offset by initial page
				 ratio /= 2*screen_height; // two pages => 100% animation range
				 
				 if (ratio < 0){
					 ratio = 0;
				 } else if (ratio > 1){
					 // Past two pages the ratio holds at the start of the last segment with no
					 // blend. Key frame size-1 is only ever reached as the blend target.
					 ratio = keyFrames.size()-2;
				 } else {
					 ratio *= keyFrames.size()-2;
				 }
				
			} else {
				// Otherwise the whole scroll range maps onto 0..size-2. With scrollHeight 5000 and
				// screen_height 1000, scrollY 2000 gives 0.5*(size-2).
				ratio = scrollY/(scrollHeight - screen_height) * (keyFrames.size()-2);
			}

			// Entries 2 and 3 of a key frame become the view's width and height in pixels.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getAnimationScaleX(keyFrames, ratio), getAnimationScaleY(keyFrames, ratio));
			view.setX(getAnimationPositionX(keyFrames, ratio));
			view.setY(getAnimationPositionY(keyFrames, ratio));
			view.setAlpha(getAnimationAlpha(keyFrames, ratio));
			view.setLayoutParams(params); 
			
		} // for loop over animations 
	}
	
	/**
	 * Linear interpolation for position X.
	 * @param keyFrames - the key frames, each an ArrayList of Float values
	 * @param scrollRatio - the key frame index to interpolate at; the fractional
	 * part blends towards the next key frame
	 */
	public int getAnimationPositionX(ArrayList<ArrayList<Float>> keyFrames, float scrollRatio){
		
		// Each key frame holds x, y, width, height and alpha at indexes 0-4. At ratio 1.25 with x
		// 100 and 200, the result is 125. There must be a frame at (int) ratio + 1.
		float alphaRel = scrollRatio - (int) scrollRatio;
		
		int x1 = keyFrames.get((int) scrollRatio).get(0).intValue();
		int x2 = keyFrames.get((int) scrollRatio + 1).get(0).intValue();
		
		return (int) (x1*(1-alphaRel) + x2*alphaRel);	
	}
	
	/**
	 * Linear interpolation for position Y.
	 * @param keyFrames - the key frames, each an ArrayList of Float values
	 * @param scrollRatio - the key frame index to interpolate at; the fractional
	 * part blends towards the next key frame
	 */
	public int getAnimationPositionY(ArrayList<ArrayList<Float>> keyFrames, float scrollRatio){
		
		float alphaRel = scrollRatio - (int) scrollRatio;
		
		int y1 = keyFrames.get((int) scrollRatio).get(1).intValue();
		int y2 = keyFrames.get((int) scrollRatio + 1).get(1).intValue();
		
		return (int) (y1*(1-alphaRel) + y2*alphaRel);	
	}
	
	/**
	 * Linear interpolation for scaling X.
	 * @param keyFrames - the key frames, each an ArrayList of Float values
	 * @param scrollRatio - the key frame index to interpolate at; the fractional
	 * part blends towards the next key frame
	 */
	public int getAnimationScaleX(ArrayList<ArrayList<Float>> keyFrames, float scrollRatio){
		
		float alphaRel = scrollRatio - (int) scrollRatio;
		
		int sx1 = keyFrames.get((int) scrollRatio).get(2).intValue();
		int sx2 = keyFrames.get((int) scrollRatio + 1).get(2).intValue();
		
		return (int) (sx1*(1-alphaRel) + sx2*alphaRel);	
	}
	
	/**
	 * Linear interpolation for scaling Y.
	 * @param keyFrames - the key frames, each an ArrayList of Float values
	 * @param scrollRatio - the key frame index to interpolate at; the fractional
	 * part blends towards the next key frame
	 */
	public int getAnimationScaleY(ArrayList<ArrayList<Float>> keyFrames, float scrollRatio){
		
		float alphaRel = scrollRatio - (int) scrollRatio;
		
		int sy1 = keyFrames.get((int) scrollRatio).get(3).intValue();
		int sy2 = keyFrames.get((int) scrollRatio + 1).get(3).intValue();
		
		return (int) (sy1*(1-alphaRel) + sy2*alphaRel);	
	}
	
	/**
	 * Linear interpolation for alpha.
	 * @param keyFrames - the key frames, each an ArrayList of Float values
	 * @param scrollRatio - the key frame index to interpolate at; the fractional
	 * part blends towards the next key frame
	 */
	public float getAnimationAlpha(ArrayList<ArrayList<Float>> keyFrames, float scrollRatio){
		
		float alphaRel = scrollRatio - (int) scrollRatio;
		
		// With 0 and 1 at fraction 0.25 the result is 0.25.
		float alpha1 = keyFrames.get((int) scrollRatio).get(4);
		float alpha2 = keyFrames.get((int) scrollRatio + 1).get(4);
		
		return alpha1*(1-alphaRel) + alpha2*alphaRel;	
	}
	
	@Override
	public void resetScroll() {
		super.resetScroll();
		// Resyncs the page anchor with startPoint after the base reset.
		setAnchorPoint(startPoint);
	}

	/**
	 * Set the page {0, 1, 2, 3, ...} anchor from a scroll position.
	 * @param anchorPointX - the scroll position to anchor to
	 */
	public void setAnchorPoint(int anchorPointX) {	
		// Converts a pixel position to a page index with the same rounding as
		// calculateScrollPosition.
		previousAncorPointX = calculateScrollPosition(anchorPointX);
	}

	public boolean hasScrolledToNewBin(int previousBin, int currentBin) {
		return previousBin != currentBin;
	}
	
}
