/*
 * Follows start-up from the first state through the logo, the sound prompt and the title to the
 * main menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends GameTestBase {

	@Test
	public void logoThenSoundPromptThenTitleThenMenu() throws Exception {
		assertEquals("m", state());
		waitState("l");
		assertTrue(intField("logoTimer") >= 100);
		key(-2, -5);
		waitState("c");
		// Answering the sound prompt with -2 and then -5 turns music on.
		assertTrue(canvas.musicEnabled);
		key(-5);
		waitState("a");
	}
}
