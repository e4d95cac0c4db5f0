/*
 * Walks the friendly path of the running MIDlet: choosing the difficulty and the opponent, the
 * pre-match menu and its entries, and the chain of message screens that follows a cup round.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FriendlyTest extends GameTestBase {

	@Test
	public void difficultyOpponentAndPreMatchMenu() throws Exception {
		open("a");
		choose(1);
		waitState("p");
		// Two -4 presses from the first difficulty entry and then -5 set difficulty 2.
		key(-4, -4, -5);
		waitState("y");
		assertEquals(2, canvas.difficulty);
		assertFalse(canvas.cupMode);
		key(-4);
		// Moving the carousel on by one item picks opponent 3 at the first venue.
		waitUntil("the carousel", () -> intField("selectedItem") == 1);
		key(-7);
		waitState("3");
		assertEquals(3, canvas.getOpponent());
		assertEquals(0, canvas.getVenue()[0]);
		choose(1);
		waitState("s");
		key(-7);
		waitState("3");
		choose(2);
		waitState("w");
		key(-5);
		waitState("3");
		choose(3);
		waitState("a");
	}

	@Test
	public void carouselWrapsToTheFirstOpponent() throws Exception {
		open("y");
		key(-3);
		// -3 from the first item wraps to item 6, which is opponent 1.
		waitUntil("the carousel", () -> intField("selectedItem") == 6);
		key(-5);
		waitState("3");
		assertEquals(1, canvas.getOpponent());
	}

	@Test
	public void messageScreensShowTheirTextsAndForwardTheChain() throws Exception {
		canvas.setCupMode(true);
		canvas.startCup();
		// round 1: 0-7 0:0, 1-6 1:0, 2-5 1:0, 3-4 0:0, so the player is third on goals and order
		int[] homeGoals = { 0, 1, 1, 0 };
		for (int i = 0; i < 4; i++) {
			canvas.fixtures[i][2] = homeGoals[i];
			canvas.fixtures[i][3] = 0;
		}
		canvas.trophies[0] = new int[] { canvas.cupNumber, 2 };
		// Each -7 moves on to the next screen of the chain, which ends at the hub "q".
		open("u", "4", "2", "1", "0", "q");
		key(-7);
		waitState("2");
		assertEquals("You finished 3rd with 1 points. The winner had 3.", MenuTest.panelText());
		key(-7);
		waitState("1");
		assertTrue(MenuTest.panelText().contains("Third in cup " + canvas.cupNumber));
		key(-7);
		waitState("0");
		assertEquals(canvas.getText("NSL"), MenuTest.panelText());
		key(-7);
		waitState("q");
	}
}
