package com.tallalin.sound;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays the game's raw sounds. An effect plays once and frees its player when done; the looping
 * sound is the background music, the one pauseSound and resumeSound act on.
 */
public class SoundEngine {

	private static SoundEngine sInstance;
	private MediaPlayer mMusicPlayer;

	public static synchronized SoundEngine sharedEngine() {
		if (sInstance == null) {
			sInstance = new SoundEngine();
		}
		return sInstance;
	}

	public void playSound(Context context, int rawId, boolean loop) {
		MediaPlayer player = MediaPlayer.create(context, rawId);
		// create answers null when the sound cannot be played
		if (player == null) {
			return;
		}
		if (loop) {
			if (mMusicPlayer != null) {
				mMusicPlayer.release();
			}
			mMusicPlayer = player;
			player.setLooping(true);
		} else {
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
		}
		player.start();
	}

	public void pauseSound() {
		if (mMusicPlayer != null && mMusicPlayer.isPlaying()) {
			mMusicPlayer.pause();
		}
	}

	public void resumeSound() {
		if (mMusicPlayer != null) {
			mMusicPlayer.start();
		}
	}
}
