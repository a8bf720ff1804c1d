/*
 * Loads a fixed set of effect, win and voice clips into one SoundPool and plays them when the
 * soundOn, voicesOn and fxOn flags allow and the activity is in the foreground. initSounds must
 * run before any play call, because the pool and the id tables are created there. Every started
 * stream is recorded so killPlaying can stop them all, and pop streams are also recorded
 * separately so playDeathCap can cut off earlier pops before starting a new one.
 */
package com.elrotec.puzzle.graBLOX;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class SoundManager2 {
	// Stream ids of the sounds currently playing.
	private static ArrayList<Integer> soundsPlaying = new ArrayList<Integer>();
	/**
	 * The pop streams only, a subset of soundsPlaying.
	 */
	private static ArrayList<Integer> deathCapsPlaying = new ArrayList<Integer>();
	public static int[] fireballs = new int[] { R.raw.fx_fireball1, R.raw.fx_fireball2, R.raw.fx_fireball3 };
	private static int previousCheer = 0;
	private static int previousWin = 0;
	public static boolean soundOn = true;
	public static boolean voicesOn = true;
	public static boolean fxOn = true;

	/**
	 * Maps raw resource ids to loaded pool ids, so playFx accepts only resources registered in
	 * initSounds.
	 */
	private static HashMap<Integer, Integer> fxMap;
	private static int[] wins, cheers;
	private static SoundPool mSoundPool;
	private static AudioManager mAudioManager;

	public static void initSounds(Context c) {
		mAudioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
		// Allows up to 16 streams at once on the music stream; further plays are up to SoundPool
		// to drop.
		mSoundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);

		fxMap = new HashMap<Integer, Integer>();
		fxMap.put(R.raw.fx_pop, mSoundPool.load(c, R.raw.fx_pop, 1));
		fxMap.put(R.raw.fx_error, mSoundPool.load(c, R.raw.fx_error, 1));
		fxMap.put(R.raw.fx_woosh5, mSoundPool.load(c, R.raw.fx_woosh5, 1));
		fxMap.put(R.raw.fx_reaction2, mSoundPool.load(c, R.raw.fx_reaction2, 1));
		fxMap.put(R.raw.fx_devour, mSoundPool.load(c, R.raw.fx_devour, 1));
		fxMap.put(R.raw.fx_thud, mSoundPool.load(c, R.raw.fx_thud, 1));
		fxMap.put(R.raw.fx_fireball1, mSoundPool.load(c, R.raw.fx_fireball1, 1));
		fxMap.put(R.raw.fx_fireball2, mSoundPool.load(c, R.raw.fx_fireball2, 1));
		fxMap.put(R.raw.fx_fireball3, mSoundPool.load(c, R.raw.fx_fireball3, 1));
		fxMap.put(R.raw.fx_push_block, mSoundPool.load(c, R.raw.fx_push_block, 1));

		wins = new int[] { mSoundPool.load(c, R.raw.win_1, 1), mSoundPool.load(c, R.raw.win_2, 1),
				mSoundPool.load(c, R.raw.win_3, 1), mSoundPool.load(c, R.raw.win_4, 1), mSoundPool.load(c, R.raw.win_5, 1),
		};

		cheers = new int[] { mSoundPool.load(c, R.raw.voice_1, 1), mSoundPool.load(c, R.raw.voice_2, 1),
				mSoundPool.load(c, R.raw.voice_3, 1), mSoundPool.load(c, R.raw.voice_4, 1), mSoundPool.load(c, R.raw.voice_5, 1), };
	}

	public static synchronized void toggleSound(boolean setSoundOn) {
		soundOn = setSoundOn;
		if (!soundOn) {
			killPlaying();
		}
	}

	/**
	 * Stops every earlier pop, then plays a new one; the call returns 0 when effects are off.
	 */
	public static synchronized int playDeathCap() {
		try {
			for (int deathCapPlaying : deathCapsPlaying) {
				mSoundPool.stop(deathCapPlaying);
			}
		} catch (Throwable t) {
		}
		deathCapsPlaying.clear();
		return playFx(R.raw.fx_pop);
	}

	public static void playCheer() {
		if (voicesOn) {
			// Will also keep track of previous cheers to make sure not playing
			// same cheer consecutively.
			int newCheer = previousCheer;
			// Rerolls until the index differs from the last one, so this needs more than one
			// cheer. Because previousCheer starts at 0, the first cheer is never index 0.
			while (newCheer == previousCheer) {
				newCheer = (int) (Math.random() * cheers.length);
			}
			previousCheer = newCheer;
			playSound(cheers[newCheer], 1.0f, 0.21f);
		}
	}

	public static void playWin() {
		if (voicesOn) {
			// Will also keep track of previous wins to make sure not playing
			// same win consecutively.
			int newWin = previousWin;
			// Uses the same reroll as playCheer, here over the five win clips.
			while (newWin == previousWin) {
				newWin = (int) (Math.random() * wins.length);
			}
			previousWin = newWin;
			playSound(wins[newWin], 1.0f, 0.234f);
		}
	}

	/**
	 * Removes all references to currently playing sounds (but doesn't stop
	 * them).
	 */
	public static synchronized void clearPlaying() {
		soundsPlaying.clear();
	}

	public static synchronized void killPlaying() {
		try {
			for (int soundPlaying : soundsPlaying) {
				mSoundPool.stop(soundPlaying);
			}
		} catch (Throwable t) {
		}
		soundsPlaying.clear();
	}

	public static int playFx(int resource) {
		// Returns 0, SoundPool's "no stream" id, when effects are off.
		return (!SoundManager2.fxOn) ? 0 : playSound(fxMap.get(resource), 1.0f, 0.3f);
	}

	private static synchronized int playSound(int resourceId, float playSpeed, float volumePercent) {
		// returns the streamId, which can be used for looping, stoping, etc.
		int streamId = 0;

		// Plays at priority 1 with no looping and uses volumePercent for both the left and right
		// channels.
		if (soundOn && PopActivity.isForeground()) {
			streamId = mSoundPool.play(resourceId, volumePercent, volumePercent, 1, 0, playSpeed);

			// resourceId is a loaded sound id, so compare against the pop's loaded id
			if (Integer.valueOf(resourceId).equals(fxMap.get(R.raw.fx_pop))) {
				deathCapsPlaying.add(streamId);
			}

			// The list grows until killPlaying or clearPlaying empties it.
			soundsPlaying.add(streamId);
		}

		return streamId;
	}
}
