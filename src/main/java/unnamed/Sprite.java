/*
 * Keeps an image, its frame grid and a current frame index. draw picks the current frame's cell
 * and hands it to drawRegion at the sprite's position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image cut into equal frames, cols across and rows down, drawn one frame at a time at x, y.
 */
public final class Sprite {

	public int x;
	public int y;
	public int width;
	public int height;
	Image image;
	private final int cols;
	private final int count;
	private int frame;

	public Sprite(Image image, int cols, int rows) {
		this.image = image;
		this.cols = cols;
		this.count = cols * rows;
		this.width = image.getWidth() / cols;
		this.height = image.getHeight() / rows;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/** Takes n modulo the frame count, so -1 is the last frame. */
	public void setFrame(int n) {
		// Adding count before the second modulo keeps negative numbers in range: with 4 frames, -1
		// gives 3 and 5 gives 1.
		this.frame = (n % this.count + this.count) % this.count;
	}

	public int getFrame() {
		return this.frame;
	}

	public void draw(Graphics g) {
		// Frames run left to right, then down. With 3 columns, frame 5 is column 2 of row 1.
		drawRegion(g, this.frame % this.cols * this.width, this.frame / this.cols * this.height, this.width,
				this.height);
	}

	/** Draws that part of the whole image at x, y. */
	public void drawRegion(Graphics g, int sx, int sy, int w, int h) {
		g.drawRegion(this.image, sx, sy, w, h, 0, this.x, this.y, Graphics.TOP | Graphics.LEFT);
	}

	public void free() {
		this.image = null;
	}
}
