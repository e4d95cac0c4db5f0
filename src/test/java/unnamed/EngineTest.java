/*
 * Checks engine pieces that need no screen: reading the parts of a Message, wrapping text with
 * TextFont, and sprite frame numbers that wrap round.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class EngineTest extends GameTestBase {

	/**
	 * Passes only when reading a count throws.
	 */
	static void assertNoCount(Message message) {
		try {
			message.readCount();
			fail("a count past the last part");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void messagesReadJoinedPartsAndPlainPayloads() {
		Message joined = Message.build("cup", new byte[][] { "u".getBytes(), "2".getBytes(), "t".getBytes(),
				"q".getBytes() });
		// The first read moves on, and rewind goes back so the first part is read again.
		joined.readUtf();
		joined.rewind();
		assertEquals("u", joined.readUtf());
		// The part "2" reads back as the number 2.
		assertEquals(2, joined.readCount());
		assertEquals("t", joined.readUtf());
		assertEquals("q", joined.readUtf());
		assertNoCount(joined);
		Message plain = new Message(2, "cup", "a".getBytes(), new String[] { "c" });
		assertEquals("a", plain.readUtf());
		assertNoCount(plain);
	}

	@Test
	public void wrapBreaksAtSpacesAndLineBreaks() {
		TextFont font = canvas.textFont;
		int width = font.stringWidth("aa bb");
		assertArrayEquals(new String[] { "aa bb", "cc", "", "dd" }, font.wrap("aa bb cc\n\ndd", width));
		assertArrayEquals(new String[] { "aa", "bb" }, font.wrap("aa bb", width - 1));
	}

	@Test
	public void spriteFramesCountModuloTheirNumber() {
		Sprite marker = canvas.loadSpriteGrid("014", ".png", 1, 6);
		// With six frames, frame 0 minus one wraps to 5, and frame 7 wraps to 1.
		marker.setFrame(marker.getFrame() - 1);
		assertEquals(5, marker.getFrame());
		marker.setFrame(7);
		assertEquals(1, marker.getFrame());
		assertEquals(30, marker.height);
	}
}
