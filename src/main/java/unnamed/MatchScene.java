/*
 * Simulates the player's match minute by minute and decides what follows. At half time and full
 * time it posts a message that makes a new "cup" scene, then closes itself. In the cup, full time
 * stores the player's result in its fixture and simulates the round's other three matches. It then
 * either continues the cup or, after the last round, awards any trophy and ends the cup. The
 * score, clock, formations and levels all live in GameCanvas, so they carry over between the
 * scenes shown between halves.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The match ("le"): a timed simulation of the player's current match. The clock runs a minute every
 * two ticks; each minute either side may score, more likely for a stronger team, a harder
 * difficulty on the computer's side, more forwards and an attacking level, and less likely against
 * more defenders and a defensive level. It stops at half time and at full time until fire or OK.
 */
public final class MatchScene extends Scene {

	private final GameCanvas canvas;
	private final Font nameFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	private int opponent;
	private boolean away;
	private int ticks;
	private String status;

	public MatchScene(GameDisplay display, Message message) {
		super("le", null, null, display);
		this.canvas = (GameCanvas) display;
	}

	public void initialize() {
		// Opponent and venue are fixed when the scene starts, and later changes to fixtures do not
		// affect them.
		this.opponent = this.canvas.getOpponent();
		this.away = this.canvas.getVenue()[0] == 1;
		this.loadProgress = 100;
	}

	/**
	 * The chance, per thousand, that team scores against opponent in one minute. Formations are
	 * formationTable rows, levels 0 normal, 1 defensive, 2 attacking; bonus is the computer's difficulty.
	 */
	static int chance(int team, int[] formation, int level, int opponent, int[] opponentFormation,
			int opponentLevel, int bonus) {
		// Worked example: team 0 at 74 in 4-4-2 normal against team 1 at 82 in 4-3-3 normal.
		// Attack is 74 + 8 = 82 and defence is 82 + 12 = 94, so the chance is 15 + (-12) / 2 = 9
		// per thousand each minute. The floor of 3 keeps even a weak side able to score.
		int attack = GameCanvas.strengths[team] + formation[2] * 4 + (level == 2 ? 8 : level == 1 ? -8 : 0) + bonus;
		int defence = GameCanvas.strengths[opponent] + opponentFormation[0] * 3
				+ (opponentLevel == 1 ? 8 : opponentLevel == 2 ? -8 : 0);
		return Math.max(3, 15 + (attack - defence) / 2);
	}

	/** Plays one minute between two sides; goals go into score {first, second}. */
	private static void playMinute(int[] score, int firstChance, int secondChance) {
		// The two sides draw independently, so both can score in the same minute.
		if (GameCanvas.randomInt(1000) < firstChance) {
			score[0]++;
		}
		if (GameCanvas.randomInt(1000) < secondChance) {
			score[1]++;
		}
	}

	public void update() {
		if (this.canvas.cupMode && this.canvas.nextFixture()[2] != 999) {
			// A finished cup shows its final chain again instead of playing.
			finishCup();
			return;
		}
		// A shown status stops the clock. Otherwise only every second tick plays a minute.
		if (this.status != null || ++this.ticks % 2 != 0) {
			return;
		}
		int[] f = this.canvas.getFormations();
		int[] l = this.canvas.getLevels();
		// The computer's attack adds difficulty * 8, so difficulty 2 raises its chance by 8 per
		// thousand.
		playMinute(this.canvas.score,
				chance(0, GameCanvas.formationTable[f[0]], l[0], this.opponent, GameCanvas.formationTable[f[1]], l[1], 0),
				chance(this.opponent, GameCanvas.formationTable[f[1]], l[1], 0, GameCanvas.formationTable[f[0]],
						l[0], this.canvas.difficulty * 8));
		this.canvas.minute++;
		// The clock holds at 45 and at 90 until OK is pressed. minute is not reset here, so the
		// second half continues from 45.
		if (this.canvas.minute == 45 || this.canvas.minute == 90) {
			this.status = this.canvas.getText(this.canvas.minute == 45 ? "HT" : "FT");
			setSoftKeys(null, GameCanvas.commandOk);
		}
	}

	public void handleInput(int[] input) {
		// Key code -5 is taken as fire and acts like the OK soft key.
		if (input[0] == -5) {
			onMessage(-5, GameCanvas.commandOk);
		}
	}

	public void onMessage(int key, String command) {
		if (this.status == null || !GameCanvas.commandOk.equals(command)) {
			return;
		}
		if (this.canvas.minute == 45) {
			GameCanvas.halfTime = true;
			// The cup message is posted before this scene's close, and the display handles both,
			// in that order, in the same tick.
			this.display.post(Message.build("cup", new byte[][] { (this.canvas.cupMode ? "4" : "3").getBytes() }));
		} else {
			GameCanvas.halfTime = false;
			if (!this.canvas.cupMode) {
				this.display.post(Message.build("cup", new byte[][] { "3".getBytes() }));
			} else {
				storeRound();
				// After storeRound, a played next fixture means all seven of the player's matches
				// are done, so the cup ends.
				if (this.canvas.nextFixture()[2] != 999) {
					finishCup();
					return;
				}
				this.display.post(Message.build("cup",
						new byte[][] { "u".getBytes(), "3".getBytes(), "t".getBytes(), "0".getBytes(), "q".getBytes() }));
			}
		}
		this.display.post(this.sceneId);
	}

	/** Writes the player's result, then plays the round's other three matches. */
	private void storeRound() {
		int[][] fixtures = this.canvas.fixtures;
		int[] fixture = this.canvas.nextFixture();
		int[] score = this.canvas.score;
		// The fixture is stored home side first. Playing away with score {2, 1} gives {opponent,
		// 0, 1, 2}.
		fixture[2] = score[this.away ? 1 : 0];
		fixture[3] = score[this.away ? 0 : 1];
		// score[0] is always the player's goals, so the cup totals need no venue swap.
		this.canvas.goalsFor += score[0];
		this.canvas.goalsAgainst += score[1];
		int round = 0;
		while (fixtures[round] != fixture) {
			round++;
		}
		// Rounds are blocks of four fixtures, so rounding the index down gives the round's first
		// match. For example, index 13 becomes 12.
		round -= round % 4;
		for (int i = round; i < round + 4; i++) {
			int[] other = fixtures[i];
			if (other != fixture) {
				int[] result = new int[2];
				// The round's other matches are played out for 90 minutes in one go, with both
				// sides in 4-4-2 at the normal level and no difficulty bonus.
				int[] formation = GameCanvas.formationTable[0];
				for (int minute = 0; minute < 90; minute++) {
					playMinute(result, chance(other[0], formation, 0, other[1], formation, 0, 0),
							chance(other[1], formation, 0, other[0], formation, 0, 0));
				}
				other[2] = result[0];
				other[3] = result[1];
			}
		}
	}

	/** Ends the cup: a top-three finish adds its trophy, and the final chain is shown. */
	private void finishCup() {
		int[][] rows = this.canvas.getTable();
		int place = 0;
		// The player's team is 0, so place is its 0-based rank in the table.
		while (rows[place][0] != 0) {
			place++;
		}
		int[][] trophies = this.canvas.trophies;
		// Because noCupInProgress is set below, running finishCup again for the same cup adds no
		// second trophy.
		if (place < 3 && !this.canvas.noCupInProgress) {
			int free = 0;
			// Finds the first empty row. When all eight rows are filled, the rows shift up to drop
			// the oldest, and the new trophy goes in the last row.
			while (free < trophies.length - 1 && trophies[free][0] > 0) {
				free++;
			}
			if (trophies[free][0] > 0) {
				System.arraycopy(trophies, 1, trophies, 0, trophies.length - 1);
			}
			trophies[free] = new int[] { this.canvas.cupNumber, place };
		}
		this.canvas.noCupInProgress = true;
		this.display.post(Message.build("cup", new byte[][] { "u".getBytes(), "4".getBytes(), "2".getBytes(),
				"1".getBytes(), "0".getBytes(), "q".getBytes() }));
		this.display.post(this.sceneId);
	}

	public void render(Graphics g) {
		int w = this.display.getWidth();
		g.setColor(0x1E5A2E);
		g.fillRect(0, 0, w, this.display.getHeight());
		g.setFont(this.nameFont);
		// The home team is drawn on top. kits[0] always colours the player's team and kits[1] the
		// opponent.
		int[] teams = { this.away ? this.opponent : 0, this.away ? 0 : this.opponent };
		int[] kits = this.canvas.matchKits;
		int[] score = this.canvas.score;
		for (int i = 0; i < 2; i++) {
			g.setColor(kits[teams[i] == 0 ? 0 : 1]);
			g.drawString(this.canvas.getText("T" + teams[i]), w / 2, 40 + i * 80, Graphics.TOP | Graphics.HCENTER);
		}
		g.setColor(0xFFFFFF);
		g.drawString(score[this.away ? 1 : 0] + " : " + score[this.away ? 0 : 1], w / 2, 80,
				Graphics.TOP | Graphics.HCENTER);
		g.drawString(this.canvas.minute + "'", w / 2, 150, Graphics.TOP | Graphics.HCENTER);
		if (this.status != null) {
			g.drawString(this.status, w / 2, 175, Graphics.TOP | Graphics.HCENTER);
		}
		this.canvas.drawSoftKeys(g, this.offsetY, this.viewport);
	}

	public void handleMessage(Message message) {
	}

	public void release() {
	}

	public void onHide() {
	}

	public void onPointerDrag(int[] coords) {
	}
}
