/*
 * Describes a video element on a page. returnView builds a MyVideoView sized to the overlay's
 * frame. setContentInView then wires the path, loop, controls and a completion callback, and
 * activateView and deactivateView start, stop or reset playback as the page changes. A poster
 * image is looked up in the shared overlay map under the parent VideoGroupOverlay's playButtonId
 * plus Constants.SHIFT_VALUE; it is shown after setup, on completion, on deactivation and on
 * activation without autostart, and hidden when autostart playback begins. Every view method finds
 * the view by this overlay's id, so returnView's view must already sit in the container.
 */
package com.quavomex.lacateespaiculturalfigueres.overlays;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.quavomex.lacateespaiculturalfigueres.Constants;
import com.quavomex.lacateespaiculturalfigueres.classes.Article;
import com.quavomex.lacateespaiculturalfigueres.customviews.MyVideoView;

import java.util.LinkedHashMap;

public class VideoOverlay extends Overlay implements Parcelable {

	public int scrollParentId;
	public Overlay playButton;
	public Overlay posterImage;
	public String videoUrl;
	
	public boolean autoStart;
	public boolean playInLoop;
	public boolean skinConfig;
    public boolean startFull;

	public VideoOverlay() {}

	/* GETTERS AND SETTERS */
	public void setVideoPath(Article article, String name){
		if (article.file_string != null){
			videoUrl = article.file_string + "/" + name;
		} else {
			videoUrl = name;
		}
	}
	
	public String getVideoPath(){
		return videoUrl;
	}
	
	@Override
	public MyVideoView returnView(Context context)
	{
		MyVideoView vw = new MyVideoView(context);
		vw.setScrollParentId(scrollParentId);
		vw.startFull = startFull;
		vw.videoView.scrollParentId = scrollParentId;
		vw.setAlpha(alpha);
		vw.setId(id);

		// Widens a side by one when its truncated pixel span is under 2; for example x 10.6 and w
		// 1.0 give 11 - 10 = 1, so w becomes 2.0 and the right edge is 12. This changes w on the
		// overlay itself, so the change persists.
		if((int)(x + w) - (int)x < 2){ w++; }if((int)(y + h) - (int)y < 2){ h++; }
		
		vw.layout((int)x, (int)y, (int)(x+w), (int)(y+h));
		
		return vw;
	}
	
	@Override
	public void setContentInView(final ViewGroup v, final boolean enable, final LinkedHashMap<Integer, Overlay> list)
	{
		if(isEnabled)
		{
			final MyVideoView myVideoView = (MyVideoView) v.findViewById(id); 
			
			// The inner video view must exist before the calls below dereference it.
			if(myVideoView.videoView == null){
				myVideoView.initMyVideoView(v.getContext());
			}
			
			// The cast requires the container's context to be an Activity; any other context
			// throws ClassCastException.
			myVideoView.videoView.setActivity((Activity) v.getContext());
			myVideoView.setVideoPath("file://" + getVideoPath());
			
			myVideoView.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					
					// On completion the player is reset with myOnComplete and faded out, and then
					// the poster is shown again in either case.
					if(autoStart){ 
						
						// Skips the reset and fade when the inner view is gone by the time
						// playback ends.
						if(myVideoView.videoView != null){
							myVideoView.videoView.myOnComplete();
							turnVideoVisibilityOff(myVideoView.videoView);
						}
						
					} else {
						
						if(myVideoView.videoView != null){
							myVideoView.videoView.myOnComplete();
							turnVideoVisibilityOff(myVideoView.videoView);
						}
					}
					
					showPosterImage(v, enable, list);
				}
			});
			
			myVideoView.playInLoop(playInLoop);
			myVideoView.showControls(skinConfig);
			showPosterImage(v, enable, list);	
			
			// Without autostart the video stays invisible, so the poster shown just above covers
			// it until playback starts.
			if(!autoStart){
				myVideoView.videoView.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	@Override
	public void removeContentFromView(final ViewGroup v, final boolean disable, final LinkedHashMap<Integer, Overlay> list)
	{
		MyVideoView myVideoView = (MyVideoView) v.findViewById(id); 
		// Ignores both flags and always removes the video found by id.
		myVideoView.removeView();
	}
	
	@Override
	public void activateView(final ViewGroup v, final boolean activate, final LinkedHashMap<Integer, Overlay> list)
	{
		if(isEnabled)
		{
			// With autostart, activation starts playback and hides the poster; otherwise it only
			// shows the poster.
			if(autoStart){
				MyVideoView myVideoView = (MyVideoView) v.findViewById(id); 
				myVideoView.start();
				hidePosterImage(v, activate, list);
			} else {
				showPosterImage(v, activate, list);
			}
		}
	}
	
	@Override
	public void deactivateView(final ViewGroup v, final boolean activate, final LinkedHashMap<Integer, Overlay> list)
	{
		MyVideoView myVideoView = (MyVideoView) v.findViewById(id);
		
		// The stop, reset and poster steps run only while the inner video view exists.
		if(myVideoView.videoView != null){
			myVideoView.stop();
			
			if(!autoStart){ 
				
				// Because the call passes startFull, it is reached only with false.
				if(!startFull){   //prenc mal si esta a true. La idea es que si no es full enrrere.
					myVideoView.videoView.setFullscreen(startFull);
				}
				myVideoView.videoView.setVisibility(View.INVISIBLE);
			}
			myVideoView.videoView.myOnComplete();
			showPosterImage(v, activate, list);
		}
	}
	
	public void hidePosterImage(final ViewGroup v, final boolean activate, final LinkedHashMap<Integer, Overlay> list)
	{
		// Requires this overlay's id in the map, and requires its parent_id entry to be a
		// VideoGroupOverlay, or the cast throws.
		if(list.get(id).getIsEnabled()){
			
			int groupId = ((VideoGroupOverlay)list.get(parent_id)).playButtonId;
			int imageId = groupId + Constants.SHIFT_VALUE;
			
			// A missing poster entry is silently ignored.
			if(list.containsKey(imageId)){
				list.get(imageId).setIsEnabled(false,list);
				list.get(imageId).removeContentFromView(v, true, list);
			}
		}
	}
	
	public void showPosterImage(final ViewGroup v, final boolean activate, final LinkedHashMap<Integer, Overlay> list)
	{
		// Unlike hidePosterImage, this does not check whether this overlay itself is enabled.
		int groupId = ((VideoGroupOverlay)list.get(parent_id)).playButtonId;
		int imageId = groupId + Constants.SHIFT_VALUE;
		
		if(list.containsKey(imageId)){
			list.get(imageId).setIsEnabled(true,list);
			list.get(imageId).setContentInView(v, true, list);
		}
	}
	
	/**
	 * Fades the view's alpha opacity to 0 and hides it when the animation ends
	 */
	public void turnVideoVisibilityOff(final View animatedView){

		// The fade runs from opaque to transparent over 500 ms and slows toward the end. The end
		// listener sets INVISIBLE because the animation alone does not keep the view transparent
		// once it finishes.
		Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(500);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {}
            
            @Override
            public void onAnimationRepeat(Animation animation) {}
            
            @Override
            public void onAnimationEnd(Animation animation) {
            	animatedView.setVisibility(View.INVISIBLE);
            }
        });
        
        animatedView.startAnimation(anim);
	}	

	
	/**
	 * Methods derived from Parcelable
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<VideoOverlay> CREATOR = new Parcelable.Creator<VideoOverlay>()
	{
		@Override
		public VideoOverlay createFromParcel(Parcel source)
		{
			return new VideoOverlay(source);
		}

		@Override
		public VideoOverlay[] newArray(int size)
		{
			return new VideoOverlay[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Superclass fields go first, and the order here must match the Parcel constructor
		// exactly.
		super.writeToParcel(dest, flags);
		dest.writeInt(this.scrollParentId);
		dest.writeString(this.videoUrl);
		// The nested overlays are written with writeValue and read back with readValue using
		// Overlay's class loader.
		dest.writeValue(this.playButton);
		dest.writeValue(this.posterImage);
		// Each boolean is written as one byte, and the constructor treats any nonzero byte as
		// true.
		dest.writeByte((byte) (this.autoStart ? 1 : 0));
		dest.writeByte((byte) (this.playInLoop ? 1 : 0));
		dest.writeByte((byte) (this.skinConfig ? 1 : 0));
		dest.writeByte((byte) (this.startFull ? 1 : 0));
	}

	/**
	 * Reads fields in the same order writeToParcel wrote them.
	 */
	protected VideoOverlay(Parcel in)
	{
		super(in);
		this.scrollParentId = in.readInt();
		this.videoUrl = in.readString();
		this.playButton = (Overlay)in.readValue(Overlay.class.getClassLoader());
		this.posterImage = (Overlay)in.readValue(Overlay.class.getClassLoader());
		this.autoStart = in.readByte() != 0;
		this.playInLoop = in.readByte() != 0;
		this.skinConfig = in.readByte() != 0;
		this.startFull = in.readByte() != 0;
	}
}
