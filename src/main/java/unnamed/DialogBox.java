package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The kit preview in the side column of the tactics and kit screens: sprite name tinted with a kit
 * colour, stepping through its frames (when it has more than one) and bobbing while animated.
 * Every caller asks for the unmirrored sprite, so mirrored is not drawn.
 */
public final class DialogBox {

	private static GameCanvas display;
	public int x;
	public int y;
	private Sprite sprite;
	private final byte frame;
	private final byte frames;
	private boolean animate;
	private int tick;

	public static void prepare(GameCanvas canvas) {
		display = canvas;
	}

	public DialogBox(String name, byte frame, byte frames, boolean mirrored, int colour) {
		this.frame = frame;
		this.frames = frames;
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
			if (this.frames > 1) {
				this.sprite.setFrame(this.frame + this.tick / 4 % this.frames);
			}
		}
	}

	public void draw(Graphics g) {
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
