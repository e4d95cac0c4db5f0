/*
 * Holds two kinds of drawing state: each instance is a scrollable text panel, and static fields
 * keep the canvas, the tactics board and the team page that the menu scenes show. reset must run
 * first, because showDialog and render read the font through the static display; reset also
 * empties the panel and drops the board and the page. drawBoard needs showBoard before it, and
 * drawPage needs showPage before it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The shared text panel (one per GameCanvas), and the static pieces the menus draw: divider bands,
 * framed boxes, the formation board of the tactics screens and the team page of the carousel.
 */
public final class UiPainter {

	/** The colours of the divider band, top row first; its length is the band's height. */
	public static final int[] separators = { 0x0A3C78, 0x2E6EB4, 0x0A3C78 };
	/** The formation board: line width, width, box width, box depth, dot size, height. */
	public static final int[] metrics = { 1, 100, 44, 14, 6, 80 };
	/** The 11 player positions {x, y, 0} relative to the board's top left. */
	public static int[][] slotView;
	/**
	 * Set by reset, showBoard or showPage; the panel's wrapping and clipping read it.
	 */
	private static GameCanvas display;
	private static int[] boardSize;
	private static int boardLayout;
	private static boolean boardVisible;
	private static Image page;

	private String[] lines;
	private int[] area;
	private int[] clip;
	private boolean centred;
	private int scroll;

	public static void reset(GameCanvas canvas) {
		display = canvas;
		canvas.uiPainter.clear();
		releaseBoard();
		releasePage();
	}

	/** Lays text out in area, wrapped to its width, to be drawn inside clip. */
	public void showDialog(String text, int[] area, int[] clip, boolean centred) {
		// area and clip are {x, y, width, height}; lines wrap to the area's width and scrolling
		// starts again at the top.
		this.lines = display.textFont.wrap(text, area[2]);
		this.area = area;
		this.clip = clip;
		this.centred = centred;
		this.scroll = 0;
	}

	public void render(Graphics g, boolean arrows) {
		if (this.lines == null) {
			return;
		}
		TextFont font = display.textFont;
		int lineHeight = font.lineHeight();
		// Each scroll step moves the text up one line height. Centring adds half the free height:
		// 3 lines of 12 pixels in a 60-pixel area start 12 pixels lower.
		int y = this.area[1] - this.scroll * lineHeight;
		if (this.centred) {
			y += (this.area[3] - this.lines.length * lineHeight) / 2;
		}
		// Text outside clip is cut off; afterwards the clip goes back to the whole canvas so that
		// later drawing is not cut.
		g.setClip(this.clip[0], this.clip[1], this.clip[2], this.clip[3]);
		for (int i = 0; i < this.lines.length; i++) {
			int x = this.area[0];
			if (this.centred) {
				x += (this.area[2] - font.stringWidth(this.lines[i])) / 2;
			}
			font.drawText(g, this.lines[i], x, y + i * lineHeight);
		}
		g.setClip(0, 0, display.getWidth(), display.getHeight());
		if (arrows) {
			// Both arrows sit at the area's right edge: the top one while lines are scrolled off
			// above, the bottom one while more lines remain below.
			int x = this.area[0] + this.area[2] - GameScene.arrowSize[0];
			if (this.scroll > 0) {
				GameScene.drawArrow(g, 0, x, this.area[1], GameScene.arrowSize[0], GameScene.arrowSize[1]);
			}
			if (this.scroll < maxScroll()) {
				GameScene.drawArrow(g, 1, x, this.area[1] + this.area[3] - GameScene.arrowSize[1],
						GameScene.arrowSize[0], GameScene.arrowSize[1]);
			}
		}
	}

	private int maxScroll() {
		// The number of lines that fit is the area height divided by the line height, rounded
		// down; 10 lines in a 60-pixel area of 12-pixel lines allow 5 steps, and the result never
		// goes below zero.
		return Math.max(0, this.lines.length - this.area[3] / display.textFont.lineHeight());
	}

	/** Scrolls a line up on -1 and down on -2. */
	public void handleInput(int[] input) {
		// Keys are ignored while no dialog is shown.
		if (this.lines == null) {
			return;
		}
		if (input[0] == -1 && this.scroll > 0) {
			this.scroll--;
		} else if (input[0] == -2 && this.scroll < maxScroll()) {
			this.scroll++;
		}
	}

	public void clear() {
		this.lines = null;
	}

	/** The band of separators across w pixels, above y for side -1 and below it for side 1. */
	public static void drawDivider(Graphics g, int x, int y, int w, int style, byte side) {
		// Side -1 puts the band's three rows at y-3 to y-1; any other side starts the band at y.
		int top = side < 0 ? y - separators.length : y;
		for (int i = 0; i < separators.length; i++) {
			int c = separators[i];
			if (style == 1) {
				// Style 1 halves each channel, and the mask drops bits shifted in from the channel
				// above, so 0x2E6EB4 becomes 0x17375A. Style 2 sets 0x40 in each channel, so
				// 0x0A3C78 becomes 0x4A7C78.
				c = (c >> 1) & 0x7F7F7F;
			} else if (style == 2) {
				c = c | 0x404040;
			}
			g.setColor(c);
			g.fillRect(x, top + i, w, 1);
		}
	}

	public static void drawPanel(Graphics g, int x, int y, int w, int h) {
		g.setColor(0x06183A);
		g.fillRect(x, y, w, h);
		g.setColor(0x5A8AC8);
		// The outline is one pixel smaller than the fill so it stays inside w by h.
		g.drawRect(x, y, w - 1, h - 1);
	}

	/**
	 * Prepares the formation board of the tactics screens: size is {width, height}. Every caller
	 * passes null slots and sets slotView itself.
	 */
	public static void showBoard(GameCanvas canvas, int[][] slots, int[] size, int layout, boolean visible) {
		display = canvas;
		boardSize = size;
		boardLayout = layout;
		boardVisible = visible;
	}

	/** Changes the level shown on the board: 0 normal, 1 defensive, 2 attacking. */
	public static void setBoardLevel(int layout, boolean animate) {
		boardLayout = layout;
	}

	/** Draws the board at x, y with a dot per slotView entry, in another colour when highlight. */
	public static void drawBoard(Graphics g, int x, int y, boolean highlight, boolean withSlots) {
		if (!boardVisible) {
			return;
		}
		int w = boardSize[0];
		int h = boardSize[1];
		g.setColor(0x1E7A2E);
		g.fillRect(x, y, w, h);
		g.setColor(0xFFFFFF);
		// The outline comes first, then the top edge is drawn again, then a 44 by 14 box centred
		// on the bottom edge, at x+28 on a 100-pixel board.
		g.drawRect(x, y, w - metrics[0], h - metrics[0]);
		g.drawLine(x, y, x + w - 1, y);
		g.drawRect(x + (w - metrics[2]) / 2, y + h - metrics[3], metrics[2] - 1, metrics[3] - 1);
		// Level 2 draws arrow 0 and level 1 draws arrow 1 at the top left; level 0 draws no arrow.
		if (boardLayout > 0) {
			GameScene.drawArrow(g, boardLayout == 2 ? 0 : 1, x + 2, y + 2, GameScene.arrowSize[0],
					GameScene.arrowSize[1]);
		}
		if (withSlots && slotView != null) {
			g.setColor(highlight ? 0xFFD200 : 0xE03030);
			for (int i = 0; i < slotView.length; i++) {
				// Each dot is a 6-pixel circle centred on its slotView point.
				g.fillArc(x + slotView[i][0] - metrics[4] / 2, y + slotView[i][1] - metrics[4] / 2, metrics[4],
						metrics[4], 0, 360);
			}
		}
	}

	public static void releaseBoard() {
		slotView = null;
		boardSize = null;
		boardVisible = false;
	}

	/** Keeps the team page of the carousel. */
	public static void showPage(GameCanvas canvas, Image image) {
		display = canvas;
		page = image;
	}

	/** Draws the page centred on cx under its caption. */
	public static void drawPage(Graphics g, TextFont font, int cx, int y) {
		String caption = display.getText("Strength");
		font.drawText(g, caption, cx - font.stringWidth(caption) / 2, y);
		// The image starts two pixels below the caption line.
		g.drawImage(page, cx - page.getWidth() / 2, y + font.lineHeight() + 2, Graphics.TOP | Graphics.LEFT);
	}

	public static void releasePage() {
		page = null;
	}
}
