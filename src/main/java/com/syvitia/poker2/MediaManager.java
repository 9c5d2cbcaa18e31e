package com.syvitia.poker2;

import android.media.MediaPlayer;

/**
 * Plays one sound file at a time over a single MediaPlayer, kept until release.
 */
public class MediaManager {

	private static MediaPlayer s_MediaPlayer = null;
	// set only by pause(), so resume() restarts nothing that was not playing
	private static boolean s_bPause = false;

	/**
	 * Stops any sound playing and plays the file at path. A file that cannot be played is only
	 * logged, and the listener is then not called.
	 */
	public static void playSound(String path, MediaPlayer.OnCompletionListener listener) {
		if (s_MediaPlayer == null) {
			s_MediaPlayer = new MediaPlayer();
		} else {
			s_MediaPlayer.reset();
		}
		s_bPause = false;

		try {
			s_MediaPlayer.setOnCompletionListener(listener);
			s_MediaPlayer.setDataSource(path);
			s_MediaPlayer.prepare();
			s_MediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void pause() {
		if (s_MediaPlayer != null && s_MediaPlayer.isPlaying()) {
			s_MediaPlayer.pause();
			s_bPause = true;
		}
	}

	public static void resume() {
		if (s_MediaPlayer != null && s_bPause) {
			s_MediaPlayer.start();
			s_bPause = false;
		}
	}

	public static void release() {
		if (s_MediaPlayer != null) {
			s_MediaPlayer.release();
			s_MediaPlayer = null;
		}
		s_bPause = false;
	}
}
