/*
 * Plays whole matches in the running MIDlet, waiting for the clock to reach half time and full
 * time. It checks what a result does to the cup: the stored score, the simulated fixtures of the
 * round, goal totals, the post-match screen chain and the trophy at the end of a cup. It also
 * checks how the computer's tactics react to the score at half time, and which way
 * MatchScene.chance moves with each argument.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MatchTest extends GameTestBase {

	static void waitMinute(final int minute) throws InterruptedException {
		// Counts the minute only once the match scene also has a status.
		waitUntil("minute " + minute, () -> canvas.getScene() instanceof MatchScene && canvas.minute == minute
				&& field(canvas.getScene(), "status") != null);
	}

	@Test
	public void cupMatchHalfTimeFullTimeAndPostMatchChain() throws Exception {
		canvas.setCupMode(true);
		canvas.startCup();
		canvas.noCupInProgress = false;
		open("q");
		choose(0);
		waitState("x");
		key(-7);
		waitUntil("the match", () -> canvas.getScene() instanceof MatchScene);
		assertTrue(canvas.minute < 20);
		waitMinute(45);
		key(-5);
		waitState("4");
		// The half-time flag is static on GameCanvas, so it stays set across scenes.
		assertTrue(GameCanvas.halfTime);
		// The score is forced so the computer's reaction to it can be checked.
		canvas.score = new int[] { 1, 0 };
		choose(0);
		waitUntil("the match", () -> canvas.getScene() instanceof MatchScene);
		// a one-goal lead leaves the computer's tactics alone
		assertEquals(2, canvas.getFormations()[1]);
		waitMinute(90);
		assertTrue(canvas.score[0] >= 1);
		int[] score = canvas.score.clone();
		int[] fixture = canvas.fixtures[0];
		key(-7);
		waitState("u");
		assertFalse(GameCanvas.halfTime);
		// Fixture 0 is the player's game, so it keeps the final score.
		assertArrayEquals(score, new int[] { fixture[2], fixture[3] });
		// The rest of round 1 is played as well, and round 2 stays untouched.
		for (int i = 0; i < 4; i++) {
			assertNotEquals(999, canvas.fixtures[i][2]);
		}
		assertEquals(999, canvas.fixtures[4][2]);
		assertEquals(score[0], canvas.goalsFor);
		assertEquals(score[1], canvas.goalsAgainst);
		assertEquals(1, canvas.getFixtures(0)[0][0] == 0 ? 1 : 0);
		key(-7);
		waitState("t");
		key(-7);
		waitState("0");
		key(-7);
		waitState("q");
	}

	@Test
	public void friendlyHalfTimeTacticsThenTwoGoalsDownComputerDefends() throws Exception {
		canvas.setCupMode(false);
		GameCanvas.halfTime = false;
		open("3");
		choose(0);
		waitMinute(45);
		key(-7);
		waitState("3");
		canvas.score = new int[] { 3, 1 };
		canvas.setFormation(0, 0);
		// new tactics at half time, then Next resumes the match
		choose(1);
		waitState("s");
		key(-4, -7);
		waitUntil("the match", () -> canvas.getScene() instanceof MatchScene);
		assertEquals(1, canvas.getFormations()[0]);
		assertTrue(canvas.getFormations()[1] < 2);
		assertEquals(1, canvas.getLevels()[1]);
		waitMinute(90);
		key(-5);
		waitState("3");
		assertFalse(GameCanvas.halfTime);
	}

	@Test
	public void lastRoundEndsTheCupWithATrophy() throws Exception {
		canvas.eraseProgress(true);
		canvas.setCupMode(true);
		canvas.startCup();
		canvas.noCupInProgress = false;
		// Six rounds of 2:0 wins for team 0 and 0:0 for everyone else give it 18 points, out of
		// reach before the last round.
		for (int i = 0; i < 24; i++) {
			int[] f = canvas.fixtures[i];
			f[2] = f[0] == 0 ? 2 : 0;
			f[3] = f[1] == 0 ? 2 : 0;
		}
		open("q");
		choose(0);
		waitState("x");
		key(-7);
		waitMinute(45);
		key(-5);
		waitState("4");
		choose(0);
		waitMinute(90);
		key(-5);
		waitState("u");
		key(-7);
		waitState("2");
		assertTrue(MenuTest.panelText().startsWith("You won the cup"));
		key(-7);
		waitState("1");
		key(-7);
		waitState("0");
		key(-7);
		waitState("q");
		assertTrue(canvas.noCupInProgress);
		// The trophy is place 0 of this cup, and a fresh GameCanvas reads the same cup number back
		// from storage.
		assertArrayEquals(new int[] { canvas.cupNumber, 0 }, canvas.trophies[0]);
		assertEquals(canvas.cupNumber, new GameCanvas(MIDletBridge.getCurrentMIDlet()).trophies[0][0]);
		choose(5);
		waitState("b");
		assertEquals(1, intField("trophyCount"));
		// play in a finished cup shows the final chain again, without a second trophy
		open("q");
		choose(0);
		waitState("x");
		key(-7);
		waitState("u");
		key(-7);
		waitState("2");
		// The second trophy slot stays empty.
		assertEquals(0, canvas.trophies[1][0]);
		open("a");
		choose(2);
		// With the cup finished, a new cup needs no confirmation and goes straight to state "o".
		waitState("o");
	}

	@Test
	public void goalChancesFollowStrengthTacticsAndDifficulty() {
		int[] normal = GameCanvas.formationTable[0];
		int[] attacking = { 3, 4, 3 };
		int[] defending = { 5, 4, 1 };
		// The base case uses 3 as the first argument, the normal formation on both sides, and 0
		// for the levels and the other arguments.
		int base = MatchScene.chance(3, normal, 0, 4, normal, 0, 0);
		// The chance rises with 1 as the first argument, an attacking 3-4-3, level 2 or 16 as the
		// last argument. It falls with level 1, a defending 5-4-1 on the other side, or 1 as the
		// sixth argument.
		assertTrue(MatchScene.chance(1, normal, 0, 4, normal, 0, 0) > base);
		assertTrue(MatchScene.chance(3, attacking, 0, 4, normal, 0, 0) > base);
		assertTrue(MatchScene.chance(3, normal, 2, 4, normal, 0, 0) > base);
		assertTrue(MatchScene.chance(3, normal, 1, 4, normal, 0, 0) < base);
		assertTrue(MatchScene.chance(3, normal, 0, 4, defending, 0, 0) < base);
		assertTrue(MatchScene.chance(3, normal, 0, 4, normal, 1, 0) < base);
		assertTrue(MatchScene.chance(3, normal, 0, 4, normal, 0, 16) > base);
	}
}
