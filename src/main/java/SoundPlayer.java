import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Loops the music /music/ID.mid. A phone or emulator without a sound device fails to play; the
 * failure is printed once and the game goes on silent.
 */
public final class SoundPlayer {
	static Player player;
	static int playing = -1;

	/** Calling it again with the music already playing changes nothing. */
	public static void play(int id) {
		if (playing == id) return;
		stop();
		playing = id;
		try {
			player = Manager.createPlayer("".getClass().getResourceAsStream("/music/" + id + ".mid"), "audio/midi");
			player.setLoopCount(-1);
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void stop() {
		playing = -1;
		if (player == null) return;
		try {
			player.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		player = null;
	}

	public void stopSound() {
		stop();
	}
}
