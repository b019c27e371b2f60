/*
 * Gives scan feedback by playing one raw sound resource at a time or by vibrating briefly.
 */
package scanner;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

/**
 * Feedback of a camera scan: a sound, or a short vibration.
 */
public class SoundPlayer {
	private final Context context;
	private MediaPlayer player;

	public SoundPlayer(Context context) {
		this.context = context;
	}

	public void play(int rawRes) {
		release();
		// MediaPlayer.create returns null when the resource cannot be played, so start is then
		// skipped.
		player = MediaPlayer.create(context, rawRes);
		if (player != null) {
			player.start();
		}
	}

	/** Vibrates briefly. */
	public void playDefault() {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			// The vibration lasts 200 milliseconds.
			vibrator.vibrate(200);
		}
	}

	public void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
