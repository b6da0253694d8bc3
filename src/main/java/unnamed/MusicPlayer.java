/*
 * One static MIDI player. load only records a resource path and discards any previous player. play
 * creates and realizes the player on first use, applies the stored loop count and volume, and
 * starts it. Playback is skipped while muted or while TextRenderer's soundEnabled is off. Media
 * errors are passed to reportError and not thrown.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {
	private static Player player;
	private static String path;
	private static int loopCount = 1;
	private static boolean muted;
	private static int volume = 100;

	private MusicPlayer() {
	}

	public static void load(String resource) {
		stop();
		if (player != null) {
			player.close();
			player = null;
		}
		path = resource;
	}

	public static void play() {
		if (path == null || muted || !TextRenderer.getInstance().soundEnabled) {
			return;
		}
		try {
			if (player == null) {
				player = Manager.createPlayer(MusicPlayer.class.getResourceAsStream(path), "audio/midi");
				player.realize();
				// The loop count is applied only when the player is created, so after a load,
				// setLoopCount must be called before play.
				player.setLoopCount(loopCount);
			}
			setVolume(volume);
			player.start();
		} catch (Throwable ex) {
			TextRenderer.getInstance().reportError(ex, "MusicPlayer.play(" + path + ")");
		}
	}

	public static void stop() {
		try {
			if (player != null) {
				player.stop();
			}
		} catch (Throwable ex) {
			TextRenderer.getInstance().reportError(ex, "MusicPlayer.stop()");
		}
	}

	public static void setLoopCount(int count) {
		loopCount = count;
	}

	public static void setMuted(boolean b) {
		// Unmuting calls play, which starts the loaded track again if there is one.
		muted = b;
		if (b) {
			stop();
		} else {
			play();
		}
	}

	public static boolean isMuted() {
		return muted;
	}

	public static void setVolume(int level) {
		volume = level;
		if (player != null) {
			VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
			if (control != null) {
				control.setLevel(level);
			}
		}
	}

	public static int getVolume() {
		return volume;
	}
}
