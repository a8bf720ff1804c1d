/*
 * Plays looping background music through a single static MediaPlayer; init must supply the Context
 * first. play releases any previous player and creates one only when sound is on and the activity
 * is in the foreground, then toggle pauses it if music is off. playMusic picks a track from the
 * game state, and playGame picks one from the current world.
 */
package com.elrotec.puzzle.graBLOX;

import android.content.Context;
import android.graphics.Point;
import android.media.MediaPlayer;

public class MusicManager {

	private static MediaPlayer mp = null;
	private static Context cont;
	public static boolean musicOn = true;
	public static void init(Context context) {
		cont = context;
	}
	public static synchronized void play(int resource,float volPercent) { //volume 0-1f
		
		stop();
		
		if (SoundManager2.soundOn&&PopActivity.isForeground()) {
			try {
				mp = MediaPlayer.create(cont, resource);
				if(mp!=null){
					mp.setVolume(volPercent,volPercent);
					mp.setLooping(true);
					mp.start();
					toggle(); //check settings based on sound
				}
			} catch (Throwable e) {
				stop();
			}
		}
	}
	public static synchronized boolean isPlaying() {
		return mp!=null && mp.isPlaying();
	}
	
	
	//game music: resource and volume percent
	private static final Point[] gameMusic = {
		new Point(R.raw.music_game,90),
		new Point(R.raw.music_game2_v1,46),
		new Point(R.raw.music_game2_v2,50),
		new Point(R.raw.music_game2_v3,48),
	};
	public static void playMusic() {
		// Game states other than TITLE and PLAYING leave the music unchanged.
		switch (Main.gameState) {
			case TITLE:
				playMenu();
				break;
			case PLAYING:
				playGame();
				break;
		}
	}
	
	public static void playMenu(){
		play(R.raw.music_intro,.35f);
	}

	
	public static void playGame(){
		int world;
		if(Level.currentLevelCustom()){
			world = MenuZoneCustom.subWFromLevel(Level.currentLevel());
		}else{
			world = Level.worldFromLevel(Level.currentLevel())-1;
		}
		// Point x holds the raw resource and y the volume percent; the world index wraps, so with
		// four tracks world 5 uses entry 1.
		Point p = gameMusic[world%gameMusic.length];
		play(p.x,p.y/100f);
	}
	
	
	public static boolean toggle(){
		boolean ok = true;
		if (!SoundManager2.soundOn||!MusicManager.musicOn) {
			// With music off, the player is paused so it can resume later, and stopped if pausing
			// fails.
			if (!MusicManager.pause()) {
				MusicManager.stop();
			}
		}else{
			ok = MusicManager.resume();
		}
		return ok;
	}
	
	
	public static synchronized boolean pause() {
		try {
			if (mp != null) {
				mp.pause();
			}
		} catch (Throwable e) {
			stop();
			return false;
		}
		return true;
	}
	public static synchronized boolean resume() {
		boolean ok = false;
		if (mp != null) {
			try {
				if (SoundManager2.soundOn && musicOn) {
					mp.start();
				}
				// Reports success even when the settings leave the player paused.
				ok = true;
			} catch (Throwable e) {
				stop();
			}
		}
		return ok;
	}
	/**
	 * Each step is guarded separately so a failing pause or stop still reaches release.
	 */
	public static synchronized void stop() {
		if (mp != null) {
			try{
				mp.pause();
			}catch(Throwable e){}
			try{
				mp.stop();
			}catch(Throwable e){}
			try{
				mp.release();
			}catch(Throwable e){}
			mp = null;
		}
	}
}
