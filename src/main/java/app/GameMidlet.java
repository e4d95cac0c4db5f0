/*
 * Ties the game canvas to the MIDlet lifecycle: the first start builds, shows and starts it, later
 * starts only resume it, and pause, destroy and exit pass through to the canvas.
 */
package app;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/**
 * Starts the game: one GameCanvas, shown full screen, whose first scene is the logo.
 */
public class GameMidlet extends MIDlet {

	private GameCanvas canvas;

	protected void startApp() {
		if (this.canvas == null) {
			this.canvas = new GameCanvas(this);
			Display.getDisplay(this).setCurrent(this.canvas);
			this.canvas.start();
		} else {
			this.canvas.resume();
		}
	}

	protected void pauseApp() {
		this.canvas.pause();
	}

	protected void destroyApp(boolean unconditional) {
		this.canvas.stop();
	}

	/** Ends the MIDlet (the main menu's quit). */
	public void exit() {
		// The canvas loop is stopped before notifyDestroyed tells the platform the MIDlet has
		// ended.
		destroyApp(true);
		notifyDestroyed();
	}
}
