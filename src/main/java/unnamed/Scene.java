/*
 * Defines the hooks GameDisplay calls on a screen. initialize runs once on the loading thread and
 * onShow runs when the scene becomes current. update, handleInput and onMessage run during ticks,
 * render runs on each paint, and release runs on close. sceneId is the key for both message
 * delivery and closing. left and right hold the soft-key commands the display reads.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen run by GameDisplay: made from a message, initialized on a loading thread, then updated,
 * fed keys and rendered by the display's loop until it is closed.
 */
public abstract class Scene {

	protected final GameDisplay display;
	protected final String sceneId;
	/** 0 to 100 while initialize runs; the loading screen shows it. */
	protected volatile int loadProgress;
	/** How far the soft-key bar is lifted from the bottom of the viewport. */
	protected int offsetY;
	/** The area {x, y, w, h} the soft-key bar spans. */
	protected int[] viewport;
	String left;
	String right;

	public Scene(String sceneId, String left, String right, GameDisplay display) {
		this.sceneId = sceneId;
		this.display = display;
		// Defaults to the whole screen, taken from the display's size at construction.
		this.viewport = new int[] { 0, 0, display.getWidth(), display.getHeight() };
		setSoftKeys(left, right);
	}

	/** Sets the soft-key pair, each a GameCanvas command id or null for none. */
	public void setSoftKeys(String left, String right) {
		this.left = left;
		this.right = right;
	}

	public void disposeObject(Object o) {
		// Clears only the array's own slots. Nested arrays and objects that are not arrays are
		// left untouched.
		if (o instanceof Object[]) {
			Object[] items = (Object[]) o;
			for (int i = 0; i < items.length; i++) {
				items[i] = null;
			}
		}
	}

	public void onShow() {
		this.display.repaint();
	}

	public abstract void initialize();

	public abstract void update();

	public abstract void render(Graphics graphics);

	public abstract void handleInput(int[] input);

	public abstract void handleMessage(Message message);

	public abstract void release();

	public abstract void onHide();

	public abstract void onPointerDrag(int[] coords);

	public abstract void onMessage(int key, String command);
}
