/*
 * Wraps one MediaPlayer for a single audio file path. setAudioPath stores the path and prepares
 * the player from it. start plays with looping taken from the playInLoop flag, and pause only
 * pauses a player that is playing. stop replaces the player with a freshly prepared one, so start
 * can be called again afterwards.
 */
package com.quavomex.lacateespaiculturalfigueres.customviews;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * A {@link FrameLayout} subclass that handles the playback of audio.
 */
public class AudioView extends FrameLayout {

	public MediaPlayer mediaPlayer;
	private String audioFile;
	private boolean audioPlay;
    private boolean playInLoop;
	
	public AudioView(Context context) {
		super(context);
		init(context);
	}

	public AudioView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AudioView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void init(Context context){
		mediaPlayer = new MediaPlayer();
		if (audioFile != null)
			prepare();
	}
		
	public void setAudioPath(String path){
		audioFile = path;
		prepare();
	}
		
	/**
	 * The player is reset first, so a new path replaces the one set before. IO and state errors
	 * are printed and swallowed, leaving the player unprepared.
	 */
	public void prepare(){
		try {
			mediaPlayer.reset();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(audioFile);
			mediaPlayer.prepare();
		} catch (IOException e) {
			System.out.println("Could not open file " + audioFile + " for playback.");
        } catch (IllegalStateException e){
        	System.out.println("Illegal state exception " + audioFile + " for playback.");
        }
	}
	
	public void playInLoop (boolean playState){
        playInLoop = playState;
	}
	
     public void autoPlay(boolean playState) {
    
     	audioPlay = playState;
     	
     }

	/**
	 * After reset the player is idle, so setAudioPath or prepare must run again before start.
	 */
	public void reset(){
		mediaPlayer.reset();			
	}

	public void start() {
		
		mediaPlayer.start();
		// Looping is applied only here, so a playInLoop change made during playback takes effect
		// at the next start.
		mediaPlayer.setLooping(playInLoop);
		
	}

	public void pause() {
		
		if(mediaPlayer.isPlaying()){
			mediaPlayer.pause();
		}
		
	}
	
	/**
	 * Does nothing to a paused or stopped player. A released MediaPlayer cannot be reused, so a
	 * new one is built and prepared from the stored audioFile.
	 */
	public void stop() {
		
		if(mediaPlayer.isPlaying()){
			mediaPlayer.pause();
			mediaPlayer.release();
			mediaPlayer = new MediaPlayer();
			prepare();
		}
		
	}
	
	public void release(){
		mediaPlayer.release();
	}
	
}
