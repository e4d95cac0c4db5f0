/*
 * Measures and draws white text in one small proportional font, and wraps strings into lines that
 * fit a pixel width. UiPainter's text panel wraps its text here and then draws each line with
 * drawText.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text in white with the phone's small proportional font.
 */
public final class TextFont {

	private final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public int lineHeight() {
		return this.font.getHeight();
	}

	public int stringWidth(String s) {
		return this.font.stringWidth(s);
	}

	/** x and y are the top left of the text. */
	public void drawText(Graphics g, String s, int x, int y) {
		g.setFont(this.font);
		g.setColor(0xFFFFFF);
		g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/** Splits s into lines no wider than width, breaking at spaces and at line breaks. */
	public String[] wrap(String s, int width) {
		Vector lines = new Vector();
		int start = 0;
		// Using <= lets a trailing line break add a last empty line, and an empty string still
		// gives one empty line.
		while (start <= s.length()) {
			int end = s.indexOf('\n', start);
			if (end < 0) {
				end = s.length();
			}
			String line = "";
			int at = start;
			while (at < end) {
				int space = s.indexOf(' ', at);
				// A space that lies past the line break belongs to the next line, so the word
				// stops at the break.
				int next = space < 0 || space > end ? end : space;
				String word = s.substring(at, next);
				String joined = line.length() == 0 ? word : line + " " + word;
				// A word alone on a line is kept even when it is wider than width. For "aa bb cc"
				// at the width of "aa bb", "aa bb" fits exactly but "aa bb cc" does not, so "cc"
				// starts a new line.
				if (line.length() > 0 && stringWidth(joined) > width) {
					lines.addElement(line);
					line = word;
				} else {
					line = joined;
				}
				at = next + 1;
			}
			lines.addElement(line);
			start = end + 1;
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
}
