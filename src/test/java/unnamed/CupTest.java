/*
 * Drives the cup screens of the running MIDlet: starting, continuing or replacing a cup, the
 * round-robin fixtures, the table order, the hub's entries, the squad screen, the tactics board
 * and the kit choice. A fixture is {home, away, home goals, away goals}, with 999 as home goals
 * while it is unplayed. Each test sets the canvas's cup state directly, opens a scene by its state
 * letter and checks fields after key presses.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class CupTest extends GameTestBase {

	@Test
	public void newCupThenContinueOrReplace() throws Exception {
		// Starting with no saved progress sends the new-cup entry straight to state "o".
		canvas.eraseProgress(false);
		open("a");
		choose(2);
		waitState("o");
		key(-4, -5);
		waitState("q");
		assertFalse(canvas.noCupInProgress);
		assertEquals(1, canvas.difficulty);
		// At the start no team has played a game or earned points.
		for (int[] row : canvas.getTable()) {
			assertEquals(0, row[1] + row[5]);
		}
		// A fresh GameCanvas reads from storage, so equal fixtures show that the new cup was
		// saved.
		int[][] saved = new GameCanvas(MIDletBridge.getCurrentMIDlet()).fixtures;
		for (int i = 0; i < 28; i++) {
			assertArrayEquals(canvas.fixtures[i], saved[i]);
		}
		open("a");
		choose(2);
		// While a cup is in progress the same entry asks first in state "n", and -5 keeps the
		// current cup.
		waitState("n");
		key(-5);
		waitState("q");
		open("a");
		choose(2);
		waitState("n");
		// The other answer passes through state "j" and ends at "o" with the old cup dropped.
		key(-2, -5);
		waitState("j");
		key(-5);
		waitState("o");
		assertTrue(canvas.noCupInProgress);
	}

	@Test
	public void roundRobinMeetsEveryTeamOnceAndSpreadsHomeGames() {
		canvas.startCup();
		int[][] met = new int[8][8];
		int[] home = new int[8];
		// Eight teams play seven rounds of four fixtures, which are the 28 entries of fixtures in
		// round order.
		for (int round = 0; round < 7; round++) {
			boolean[] playing = new boolean[8];
			for (int i = round * 4; i < round * 4 + 4; i++) {
				int[] f = canvas.fixtures[i];
				assertFalse(playing[f[0]] || playing[f[1]]);
				playing[f[0]] = playing[f[1]] = true;
				met[f[0]][f[1]]++;
				met[f[1]][f[0]]++;
				home[f[0]]++;
				assertEquals(999, f[2]);
			}
		}
		for (int a = 0; a < 8; a++) {
			// Seven games split between home and away give each team three or four home games.
			assertTrue(home[a] >= 3 && home[a] <= 4);
			for (int b = 0; b < 8; b++) {
				assertEquals(a == b ? 0 : 1, met[a][b]);
			}
		}
	}

	@Test
	public void tableRanksByPointsThenGoalDifferenceThenGoals() {
		canvas.startCup();
		// Results: 1 beats 2 3:0, 3 beats 4 1:0, 5 beats 6 4:1, and 7 and 0 draw 2:2.
		canvas.fixtures[0] = new int[] { 1, 2, 3, 0 };
		canvas.fixtures[1] = new int[] { 3, 4, 1, 0 };
		canvas.fixtures[2] = new int[] { 5, 6, 4, 1 };
		canvas.fixtures[3] = new int[] { 7, 0, 2, 2 };
		int[][] rows = canvas.getTable();
		int[] order = new int[8];
		for (int i = 0; i < 8; i++) {
			order[i] = rows[i][0];
		}
		// 5 is above 1 on goals scored at equal points and difference; 0 and 7 tie on everything
		// and stay in index order; 6 is above 2 on goals scored.
		assertArrayEquals(new int[] { 5, 1, 3, 0, 7, 4, 6, 2 }, order);
		// These rows show the columns team, played, won, drawn, lost and points.
		assertArrayEquals(new int[] { 5, 1, 1, 0, 0, 3 }, java.util.Arrays.copyOf(rows[0], 6));
		assertArrayEquals(new int[] { 0, 1, 0, 1, 0, 1 }, java.util.Arrays.copyOf(rows[3], 6));
	}

	@Test
	public void hubEntriesAndTheirScreens() throws Exception {
		canvas.setCupMode(true);
		canvas.startCup();
		for (int i = 0; i < 28; i++) {
			int[] f = canvas.fixtures[i];
			if (i < 20) {
				// The first five rounds are played: team 0 wins 2:0 away and 1:0 at home, and
				// every other home side wins 1:0.
				f[2] = f[1] == 0 ? 0 : 1;
				f[3] = f[1] == 0 ? 2 : 0;
			}
		}
		// Each trophy is {cup number, place}; place 0 reads as winner and place 2 as third.
		canvas.trophies[0] = new int[] { 1, 0 };
		canvas.trophies[1] = new int[] { 2, 2 };
		canvas.goalsFor = 7;
		open("q");
		choose(2);
		waitState("t");
		// the first unplayed fixture (row 5) is in view with the row before it
		assertEquals(4, intField("selectedIndex"));
		key(-6);
		waitState("q");
		choose(3);
		waitState("u");
		assertEquals(0, ((int[][]) field(canvas.getScene(), "tableRows"))[0][0]);
		key(-4);
		// -4 moves the table's columns on by 3, and -3 brings them back.
		assertEquals(3, intField("horizontalScroll"));
		key(-3, -2, -2, -2, -2, -2, -2);
		assertEquals(0, intField("horizontalScroll"));
		// Six -2 presses from the top stop where the last page of the eight rows is in view.
		assertEquals(8 - intField("visibleRows"), intField("selectedIndex"));
		key(-6);
		waitState("q");
		choose(4);
		waitState("v");
		key(-3);
		// -3 from the first squad entry wraps to the last one, and two -4 presses from there wrap
		// round to entry 1.
		assertEquals(canvas.squadSize - 1, intField("selectedIndex"));
		key(-4, -4);
		assertEquals(1, intField("selectedIndex"));
		key(-6);
		waitState("q");
		choose(5);
		waitState("b");
		assertEquals(2, intField("trophyCount"));
		assertTrue(MenuTest.panelText().startsWith("Winner of cup 1"));
		key(-3);
		waitUntil("the trophy to slide", () -> !(Boolean) field(canvas.getScene(), "moving"));
		assertEquals(1, intField("selectedItem"));
		assertTrue(MenuTest.panelText().startsWith("Third in cup 2"));
		key(-6);
		waitState("q");
		choose(6);
		waitState("a");
	}

	@Test
	public void squadScreenWithNoNamesStillDrawsAndMoves() throws Exception {
		int squadSize = canvas.squadSize;
		canvas.squadSize = 0;
		try {
			open("v");
			key(-3, -4, -4);
			assertEquals(0, intField("selectedIndex"));
			// Holding the canvas lock keeps the display loop from drawing at the same time.
			synchronized (field(canvas, "lock")) {
				canvas.getScene().render(Image.createImage(176, 220).getGraphics());
			}
		} finally {
			canvas.squadSize = squadSize;
		}
	}

	@Test
	public void tacticsRedrawTheBoardAndNextStoresBoth() throws Exception {
		canvas.setFormation(0, 0);
		canvas.setLevel(0, 0);
		open("r");
		int[][] before = UiPainter.slotView;
		key(-3);
		assertNotSame(before, UiPainter.slotView);
		assertEquals(GameCanvas.formationTable.length - 1, ((int[]) field(canvas.getScene(), "tactics"))[0]);
		int forwardY = UiPainter.slotView[9][1];
		key(-2, -4, -4);
		// attacking lifts the players up the board
		assertTrue(UiPainter.slotView[9][1] < forwardY);
		key(-7);
		waitState("q");
		assertEquals(GameCanvas.formationTable.length - 1, canvas.getFormations()[0]);
		assertEquals(2, canvas.getLevels()[0]);
	}

	@Test
	public void kitChoiceStoresBothKitsAndHandsOverToTheMatch() throws Exception {
		canvas.setCupMode(true);
		canvas.startCup();
		open("q");
		choose(0);
		waitState("x");
		int opponent = canvas.getOpponent();
		int opponentKit = intField("opponentKitColour");
		// Each team owns two kit colours, at index 2 times its number and the index after it.
		assertTrue(opponentKit == GameCanvas.kitColours[2 * opponent]
				|| opponentKit == GameCanvas.kitColours[2 * opponent + 1]);
		key(-4, -7);
		waitUntil("the match", () -> canvas.getScene() instanceof MatchScene);
		// After -4 the player wears team 0's second colour.
		assertArrayEquals(new int[] { GameCanvas.kitColours[1], opponentKit }, canvas.matchKits);
	}
}
