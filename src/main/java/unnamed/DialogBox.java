/*
 * Loads a kit-tinted sprite through the shared canvas and draws it at x, y, lifting it by one
 * pixel on alternate stretches of eight ticks while animated. prepare must run before any instance
 * is built, because load reads the static canvas.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The kit preview in the side column of the tactics and kit screens: sprite name tinted with a kit
 * colour, bobbing while animated. Every caller asks for frame 0 of a one-frame, unmirrored sprite,
 * so frames and mirrored are not used.
 */
public final class DialogBox {

	private static GameCanvas display;
	public int x;
	public int y;
	private Sprite sprite;
	private final byte frame;
	private boolean animate;
	private int tick;

	public static void prepare(GameCanvas canvas) {
		display = canvas;
	}

	public DialogBox(String name, byte frame, byte frames, boolean mirrored, int colour) {
		this.frame = frame;
		load(name, mirrored, true, colour);
	}

	public int getWidth() {
		return this.sprite.width;
	}

	public void reset() {
		dispose();
		this.tick = 0;
	}

	public void load(String name, boolean mirrored, boolean animate, int colour) {
		this.sprite = display.loadSprite(name, ".png", colour);
		this.sprite.setFrame(this.frame);
		this.animate = animate;
	}

	public void update() {
		if (this.animate) {
			this.tick++;
		}
	}

	public void draw(Graphics g) {
		// tick / 8 % 2 alternates between 0 and 1 every eight ticks: ticks 0 to 7 draw at y and
		// ticks 8 to 15 at y - 1, so one bob takes 16 updates.
		this.sprite.setPosition(this.x, this.y - this.tick / 8 % 2);
		this.sprite.draw(g);
	}

	public void dispose() {
		if (this.sprite != null) {
			this.sprite.free();
			this.sprite = null;
		}
	}
}
