/*
 * Checks the main menu and its sub-screens: the wrap-round cursor, each entry's target state, the
 * about text, help topics with panel scrolling, and option toggles and data reset being stored.
 * panelText reads the shared text panel's lines to see what a screen shows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest extends GameTestBase {

	static String panelText() {
		String[] lines = (String[]) field(canvas.uiPainter, "lines");
		// Lines are joined with spaces so wrapped text compares as one string; the result is null
		// while no dialog is shown.
		return lines == null ? null : String.join(" ", Arrays.asList(lines));
	}

	@Test
	public void menuWrapsAndRunsEachEntry() throws Exception {
		open("a");
		menuReady();
		key(-1);
		// With six entries, -1 from the first wraps to index 5 and -2 wraps back to 0.
		assertEquals(5, intField("menuIndex"));
		key(-2);
		assertEquals(0, intField("menuIndex"));
		// Index 0 is not used, since action codes here start at 1.
		String[] expected = { null, "p", "o", "d", "i", "e" };
		for (int action = 1; action <= 5; action++) {
			open("a");
			choose(action);
			waitState(expected[action]);
		}
	}

	@Test
	public void aboutShowsTheVersionAndBackReturnsToTheMenu() throws Exception {
		open("a");
		choose(3);
		waitState("d");
		assertTrue(panelText(), panelText().endsWith("1.0.0"));
		key(-6);
		waitState("a");
		menuReady();
	}

	@Test
	public void helpTopicsScrollAndGoBack() throws Exception {
		open("a");
		choose(5);
		waitState("e");
		// Three downs and one up leave the cursor two entries below the first.
		key(-2, -2, -2, -1, -5);
		waitState("g");
		assertTrue(panelText().startsWith(canvas.getText("HTPC").substring(0, 10)));
		key(-7);
		waitState("e");
		key(-1, -5);
		waitState("f");
		key(-2, -2);
		// Each -2 or -1 moves the panel's scroll by one line.
		assertEquals(2, ((Integer) field(canvas.uiPainter, "scroll")).intValue());
		key(-1);
		assertEquals(1, ((Integer) field(canvas.uiPainter, "scroll")).intValue());
		key(-6);
		waitState("a");
	}

	@Test
	public void optionsToggleSettingsAndResetData() throws Exception {
		canvas.trophies[0] = new int[] { 3, 0 };
		canvas.startCup();
		canvas.noCupInProgress = false;
		open("a");
		choose(4);
		waitState("i");
		boolean music = canvas.musicEnabled;
		key(-3);
		assertEquals(!music, canvas.musicEnabled);
		key(-2, -4);
		assertFalse(canvas.sfxEnabled);
		// Leaving the options writes them; a new GameCanvas reads them back.
		key(-6);
		waitState("a");
		GameCanvas restarted = new GameCanvas(MIDletBridge.getCurrentMIDlet());
		assertEquals(!music, restarted.musicEnabled);
		assertFalse(restarted.sfxEnabled);
		open("a");
		choose(4);
		waitState("i");
		// The third entry is reset, which asks in state "k" and returns to the options on -5.
		key(-2, -2, -5);
		waitState("k");
		key(-5);
		waitState("i");
		restarted = new GameCanvas(MIDletBridge.getCurrentMIDlet());
		assertNull(restarted.fixtures);
		assertEquals(0, restarted.trophies[0][0]);
		// Reset leaves no fixtures, zeroed trophies and no cup in progress, with sfx on and music
		// off.
		assertTrue(restarted.noCupInProgress && restarted.sfxEnabled && !restarted.musicEnabled);
	}
}
