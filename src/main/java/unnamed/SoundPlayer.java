/*
 * Wraps one media player at a time. load replaces any previous player, play starts it only while
 * music is enabled, and pause and resume remember whether it was playing. Every media call is
 * guarded, so with no player or a failing device these calls do nothing.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Music through the phone's media player. Where no player can be made (no sound device) it stays
 * silent and the game goes on.
 */
public final class SoundPlayer {

	/** False while music is off; GameCanvas.setSound sets it. */
	static boolean enabled;
	private Player player;
	private boolean paused;

	/** Makes and, with prepare, prefetches a player for resource /name; type null takes it from the name. */
	public void load(String name, String type, boolean prepare) {
		// The previous player is closed first, so only one is ever held.
		release();
		try {
			this.player = Manager.createPlayer(getClass().getResourceAsStream("/" + name),
					type != null ? type : name.endsWith(".mid") ? "audio/midi" : "audio/x-wav");
			if (prepare) {
				this.player.prefetch();
			}
		} catch (Throwable e) {
			this.player = null;
		}
	}

	/** Starts the prepared player with that loop count (-1 forever) unless music is off. */
	public void play(String name, int loops) {
		if (!enabled) {
			return;
		}
		try {
			this.player.setLoopCount(loops);
			this.player.start();
		} catch (Throwable e) {
		}
	}

	public void stop(boolean rewind) {
		this.paused = false;
		try {
			this.player.stop();
			if (rewind) {
				// Rewinding makes the next start play from the beginning.
				this.player.setMediaTime(0);
			}
		} catch (Throwable e) {
		}
	}

	public void pause() {
		this.paused = isPlaying();
		if (this.paused) {
			// stop clears paused, so it is set again afterwards for resume to see.
			stop(false);
			this.paused = true;
		}
	}

	/** Restarts only what was playing when paused. */
	public void resume() {
		if (this.paused) {
			this.paused = false;
			try {
				this.player.start();
			} catch (Throwable e) {
			}
		}
	}

	private boolean isPlaying() {
		return this.player != null && this.player.getState() == Player.STARTED;
	}

	public void release() {
		if (this.player != null) {
			this.player.close();
			this.player = null;
		}
	}
}
