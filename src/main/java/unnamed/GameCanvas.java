/*
 * Holds the whole game state and its services: texts read from a key=value resource, image loading
 * and kit tinting, the cup's round-robin fixtures and table, match settings for both sides, and
 * saving to a record store. The constructor reads the texts first, because the labels and
 * squadSize depend on them, and then the saved record, which may overwrite field defaults.
 * MatchScene reads and writes the shared fields directly. It takes its opponent and venue from
 * nextFixture, writes results into fixtures and adds trophies. Every save rewrites one record
 * holding all fields, and load reads them back in the same order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The game: texts, sprites, settings, the cup (fixtures, table, trophies) and saving. The first
 * scene is the logo; messages of type "cup" make a GameScene.
 */
public final class GameCanvas extends GameDisplay {

	public static String labelYes;
	public static String labelNo;
	/** Soft-key command ids, each also the text key of its label. */
	public static final String commandBack = "Back";
	public static final String commandCancel = "Cancel";
	public static final String commandOk = "OK";
	public static final String commandNext = "Next";
	/** True while a match is stopped at half time. */
	public static boolean halfTime;
	/** Kit colours: team t owns kitColours[2t] and kitColours[2t + 1]. */
	public static final int[] kitColours = { 0xE02020, 0xFFFFFF, 0x2050E0, 0xF0F0A0, 0x20A040, 0x202020, 0xF0D020,
			0x3060A0, 0x8030A0, 0xE0E0E0, 0xF08020, 0x404040, 0x40C0E0, 0xC02060, 0x905020, 0x80E080 };
	/** Formations: defenders, midfielders, forwards. */
	public static final int[][] formationTable = { { 4, 4, 2 }, { 5, 3, 2 }, { 4, 3, 3 }, { 3, 5, 2 }, { 4, 5, 1 } };
	public static final int[] messageRect = { 78, 50, 92, 110 };
	public static final int[] dialogRect = { 74, 40, 100, 150 };
	/** Each team's strength out of 100, team 0 the player's. */
	static final int[] strengths = { 74, 82, 78, 72, 68, 64, 60, 56 };
	private static final Random random = new Random();

	public final UiPainter uiPainter;
	public final TextFont textFont;
	/**
	 * Maps a text key to its text. Only the constructor fills it, and afterwards it is only read.
	 */
	private final Hashtable texts = new Hashtable();
	public boolean musicEnabled;
	public boolean sfxEnabled = true;
	/** True while no cup is in progress. */
	public boolean noCupInProgress = true;
	/**
	 * Goals as {player's team, opponent}, whatever the venue. MatchScene swaps the two only when
	 * showing or storing an away match.
	 */
	public int[] score = new int[2];
	/** {player kit colour, opponent kit colour}. */
	public int[] matchKits = { kitColours[0], kitColours[2] };
	/** Goals scored and conceded by the player's team in the current cup. */
	public int goalsFor;
	public int goalsAgainst;
	/**
	 * How many consecutive keys SK0, SK1, ... the texts hold. The constructor counts them once.
	 */
	public int squadSize;
	/** Trophies {cup number, 0 winner, 1 runner-up, 2 third}, filled rows first. */
	public int[][] trophies = new int[8][2];
	public int cupNumber;
	/** The match clock in minutes. */
	public int minute;
	boolean cupMode;
	byte difficulty;
	/**
	 * The opponent outside the cup. getOpponent returns it while cupMode is false.
	 */
	private int friendlyOpponent = 1;
	/** The cup's 28 matches in round order, {home, away, home goals, away goals}, 999 unplayed. */
	int[][] fixtures;
	/**
	 * Index 0 is the player's side and index 1 the computer's. Formation entries index rows of
	 * formationTable. Only index 0 of each array is saved.
	 */
	private final int[] formations = new int[2];
	private final int[] levels = new int[2];

	public GameCanvas(MIDlet midlet) {
		super(midlet);
		setFullScreenMode(true);
		try {
			InputStreamReader in = new InputStreamReader(getClass().getResourceAsStream("/texts.txt"), "UTF-8");
			StringBuffer line = new StringBuffer();
			// Reads one character at a time. The loop keeps running after the stream ends while a
			// line is still pending, so a last line without a newline is still stored. Each line
			// is trimmed, which also drops a trailing carriage return. Lines with no '=' or
			// starting with '=' are skipped, and a literal backslash-n in a value becomes a line
			// break.
			for (int c = in.read(); c >= 0 || line.length() > 0; c = in.read()) {
				if (c >= 0 && c != '\n') {
					line.append((char) c);
				} else {
					String entry = line.toString().trim();
					int eq = entry.indexOf('=');
					if (eq > 0) {
						this.texts.put(entry.substring(0, eq), formatText(entry.substring(eq + 1), "\\n", "\n"));
					}
					line.setLength(0);
				}
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		labelYes = getText("Yes");
		labelNo = getText("No");
		this.loadingText = getText("Loading");
		// Counts SK0, SK1, ... up to the first missing key. A gap ends the count, so keys after it
		// are never counted.
		while (this.texts.containsKey("SK" + this.squadSize)) {
			this.squadSize++;
		}
		this.textFont = new TextFont();
		this.uiPainter = new UiPainter();
		// The saved record may replace the defaults above, so setSound runs afterwards to push the
		// loaded music flag into SoundPlayer.
		load();
		setSound(this.musicEnabled);
	}

	protected Scene createScene(Message message) {
		// A null message, as at start, also goes to GameScene.
		if (message != null && "le".equals(message.target)) {
			return new MatchScene(this, message);
		}
		return new GameScene(this, message);
	}

	public static int randomInt(int n) {
		return random.nextInt(n);
	}

	public static void releaseSprites(Sprite[] sprites) {
		if (sprites != null) {
			for (int i = 0; i < sprites.length; i++) {
				if (sprites[i] != null) {
					sprites[i].free();
				}
			}
		}
	}

	/** The text of a key, or the key itself when the texts lack it. */
	public String getText(String key) {
		String text = (String) this.texts.get(key);
		return text == null ? key : text;
	}

	/** Replaces every token in text with value. */
	public String formatText(String text, String token, String value) {
		StringBuffer out = new StringBuffer();
		int from = 0;
		// Each search resumes after the previous match, so a value that contains the token is not
		// replaced again. With no match the text comes back unchanged.
		for (int at = text.indexOf(token); at >= 0; at = text.indexOf(token, from)) {
			out.append(text.substring(from, at)).append(value);
			from = at + token.length();
		}
		return out.append(text.substring(from)).toString();
	}

	public Sprite loadSprite(String name, String ext) {
		return loadSpriteGrid(name, ext, 1, 1);
	}

	/** The image multiplied, pixel by pixel, by a kit colour. */
	public Sprite loadSprite(String name, String ext, int colour) {
		Image image = loadSprite(name, ext).image;
		int[] argb = new int[image.getWidth() * image.getHeight()];
		image.getRGB(argb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		for (int i = 0; i < argb.length; i++) {
			int p = argb[i];
			// Each colour channel is scaled by the kit colour's channel over 255, and alpha is
			// kept. A white pixel becomes the kit colour itself. A red channel of 0x80 under 0xE0
			// becomes 128 * 224 / 255 = 112.
			argb[i] = p & 0xFF000000 | ((p >> 16 & 255) * (colour >> 16 & 255) / 255) << 16
					| ((p >> 8 & 255) * (colour >> 8 & 255) / 255) << 8 | (p & 255) * (colour & 255) / 255;
		}
		// The tinted copy becomes a fresh one-frame sprite, and the untinted sprite is not kept.
		return new Sprite(Image.createRGBImage(argb, image.getWidth(), image.getHeight(), true), 1, 1);
	}

	public Sprite loadSpriteGrid(String name, String ext, int cols, int rows) {
		try {
			// Images are resources at the jar root. A missing image surfaces as an unchecked
			// exception that names it.
			return new Sprite(Image.createImage("/" + name + ext), cols, rows);
		} catch (java.io.IOException e) {
			throw new RuntimeException("missing image " + name + ext);
		}
	}

	public void setSound(boolean on) {
		this.musicEnabled = on;
		SoundPlayer.enabled = on;
	}

	public void setCupMode(boolean cup) {
		this.cupMode = cup;
	}

	public void setDifficulty(byte level) {
		this.difficulty = level;
	}

	public void setFriendlyOpponent(int team) {
		this.friendlyOpponent = team;
	}

	/** Erases the cup in progress, and with all also the trophies, counters and settings. */
	public void eraseProgress(boolean all) {
		// Without all, the trophies, cup number and settings stay, and only the cup in progress is
		// lost.
		this.fixtures = null;
		this.noCupInProgress = true;
		this.goalsFor = 0;
		this.goalsAgainst = 0;
		if (all) {
			this.trophies = new int[8][2];
			this.cupNumber = 0;
			setSound(false);
			this.sfxEnabled = true;
			this.formations[0] = 0;
			this.levels[0] = 0;
		}
		flushSave();
	}

	/** Starts a new cup: a round-robin of the 8 teams, 7 rounds of 4 matches, all unplayed. */
	public void startCup() {
		// Goals are reset here as well, so goalsFor and goalsAgainst count only this cup.
		this.cupNumber++;
		this.goalsFor = 0;
		this.goalsAgainst = 0;
		this.fixtures = new int[28][];
		int[] order = { 0, 1, 2, 3, 4, 5, 6, 7 };
		// Circle method: team order[0] stays in place and the other seven rotate one slot each
		// round, so every pair meets exactly once in 7 rounds. Round 0 pairs 0-7, 1-6, 2-5 and
		// 3-4. The rotation then makes order {0, 7, 1, 2, 3, 4, 5, 6}, so round 1 opens with 6 v 0
		// (swapped), then 7 v 5.
		for (int round = 0; round < 7; round++) {
			for (int i = 0; i < 4; i++) {
				// In odd rounds the first match is swapped, so team order[0] alternates between
				// home and away.
				boolean swap = i == 0 && round % 2 == 1;
				this.fixtures[round * 4 + i] = new int[] { order[swap ? 7 - i : i], order[swap ? i : 7 - i], 999, 999 };
			}
			int last = order[7];
			System.arraycopy(order, 1, order, 2, 6);
			order[1] = last;
		}
	}

	/** The player's next unplayed cup match, or the last one once all are played. */
	int[] nextFixture() {
		int[] found = null;
		// Stops at the player's first unplayed match. If none is left, found keeps the player's
		// last match, and callers test found[2] != 999 to see that the cup is over.
		for (int i = 0; i < this.fixtures.length; i++) {
			if (this.fixtures[i][0] == 0 || this.fixtures[i][1] == 0) {
				found = this.fixtures[i];
				if (found[2] == 999) {
					break;
				}
			}
		}
		return found;
	}

	/** The opponent of the player's next match. */
	public int getOpponent() {
		if (!this.cupMode) {
			return this.friendlyOpponent;
		}
		int[] fixture = nextFixture();
		return fixture[0] == 0 ? fixture[1] : fixture[0];
	}

	/** [0] is 1 when the player's team plays away in its next match. */
	public int[] getVenue() {
		// Outside the cup the player always plays at home.
		return new int[] { this.cupMode && nextFixture()[1] == 0 ? 1 : 0 };
	}

	public void setFormation(int formation, int side) {
		this.formations[side] = formation;
	}

	public void setLevel(int level, int side) {
		this.levels[side] = level;
	}

	/** The formations {player, computer}. */
	public int[] getFormations() {
		return this.formations;
	}

	/** The levels {player, computer}: 0 normal, 1 defensive, 2 attacking. */
	public int[] getLevels() {
		return this.levels;
	}

	/** A new match: 0:0 at the kick-off, the computer back to its starting tactics. */
	public void resetMatch() {
		this.score = new int[2];
		this.minute = 0;
		// The computer starts every match in formation 2 ({4, 3, 3}) at the normal level. The
		// player's choices carry over from the last match.
		this.formations[1] = 2;
		this.levels[1] = 0;
	}

	/** The cup table, rows {team, played, won, drawn, lost, points, goal difference, goals}, best first. */
	public int[][] getTable() {
		int[][] rows = new int[8][8];
		for (int t = 0; t < 8; t++) {
			rows[t][0] = t;
		}
		// Unplayed matches (999) are skipped. With no cup every row stays zero and the table stays
		// in team order.
		for (int i = 0; this.fixtures != null && i < this.fixtures.length; i++) {
			int[] f = this.fixtures[i];
			if (f[2] != 999) {
				for (int side = 0; side < 2; side++) {
					int[] row = rows[f[side]];
					// diff is this side's goals minus the other side's. For {2, 5, 3, 1}, team 2
					// gets a win, 3 points, +2 and 3 goals, and team 5 gets a loss, -2 and 1 goal.
					int diff = f[2 + side] - f[3 - side];
					row[1]++;
					row[diff > 0 ? 2 : diff == 0 ? 3 : 4]++;
					row[5] += diff > 0 ? 3 : diff == 0 ? 1 : 0;
					row[6] += diff;
					row[7] += f[2 + side];
				}
			}
		}
		// An insertion sort that moves a row up only past a strictly worse row, so fully tied
		// teams keep the lower team number first.
		for (int i = 1; i < rows.length; i++) {
			for (int j = i; j > 0 && ranksAbove(rows[j], rows[j - 1]); j--) {
				int[] row = rows[j];
				rows[j] = rows[j - 1];
				rows[j - 1] = row;
			}
		}
		return rows;
	}

	private static boolean ranksAbove(int[] a, int[] b) {
		// Compares points first, then goal difference, then goals scored.
		for (int column = 5; column < 8; column++) {
			if (a[column] != b[column]) {
				return a[column] > b[column];
			}
		}
		return false;
	}

	/** That team's 7 cup matches in round order. */
	public int[][] getFixtures(int team) {
		// Each team meets the other seven once, so exactly seven rows fill. The rows are the same
		// arrays held in fixtures, not copies.
		int[][] rows = new int[7][];
		int n = 0;
		for (int i = 0; i < this.fixtures.length; i++) {
			if (this.fixtures[i][0] == team || this.fixtures[i][1] == team) {
				rows[n++] = this.fixtures[i];
			}
		}
		return rows;
	}

	/** A bar filled in proportion to the team's strength. */
	public Image getStrengthImage(int team) {
		Image image = Image.createImage(80, 10);
		Graphics g = image.getGraphics();
		g.setColor(0x06183A);
		g.fillRect(0, 0, 80, 10);
		g.setColor(0xF0C000);
		// The fill width is 78 * strength / 100, so team 0 at 74 gets 57 pixels inside the
		// one-pixel border.
		g.fillRect(1, 1, 78 * strengths[team] / 100, 8);
		g.setColor(0xFFFFFF);
		g.drawRect(0, 0, 79, 9);
		return image;
	}

	/** The labels of the current scene's soft keys in the bottom corners of the viewport. */
	public void drawSoftKeys(Graphics g, int offsetY, int[] viewport) {
		Scene scene = getScene();
		// Labels start one line height plus one pixel above the viewport's bottom edge, and
		// offsetY raises them further.
		int y = viewport[1] + viewport[3] - offsetY - this.textFont.lineHeight() - 1;
		if (scene.left != null) {
			this.textFont.drawText(g, getText(scene.left), viewport[0] + 2, y);
		}
		if (scene.right != null) {
			// Command ids double as text keys, so the label is the looked-up text. The right label
			// is right-aligned 2 pixels in from the edge.
			String label = getText(scene.right);
			this.textFont.drawText(g, label, viewport[0] + viewport[2] - 2 - this.textFont.stringWidth(label), y);
		}
	}

	/** Writes the cup in progress. */
	public void saveProgress() {
		flushSave();
	}

	/** Writes the settings, the trophies and the cup to the record store. */
	public void flushSave() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// The field order here must match load exactly, because the record holds bare values
			// with no names.
			out.writeBoolean(this.musicEnabled);
			out.writeBoolean(this.sfxEnabled);
			out.writeBoolean(this.noCupInProgress);
			out.writeInt(this.cupNumber);
			out.writeByte(this.difficulty);
			out.writeInt(this.goalsFor);
			out.writeInt(this.goalsAgainst);
			out.writeInt(this.formations[0]);
			out.writeInt(this.levels[0]);
			for (int i = 0; i < this.trophies.length; i++) {
				out.writeInt(this.trophies[i][0]);
				out.writeInt(this.trophies[i][1]);
			}
			// A flag comes before the 28 rows of 4 ints, so a save made with no cup holds no
			// fixtures.
			out.writeBoolean(this.fixtures != null);
			for (int i = 0; this.fixtures != null && i < this.fixtures.length; i++) {
				for (int j = 0; j < 4; j++) {
					out.writeInt(this.fixtures[i][j]);
				}
			}
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore("cup", true);
			// There is only one record. The first save adds it and later saves overwrite record 1,
			// which is the id a new record store gives its first record.
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			// Any failure is printed and the game carries on without saving.
			e.printStackTrace();
		}
	}

	private void load() {
		try {
			RecordStore store = RecordStore.openRecordStore("cup", true);
			// A fresh store has no record, so the field defaults stay. A read that fails partway
			// keeps the fields read before the failure.
			if (store.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				this.musicEnabled = in.readBoolean();
				this.sfxEnabled = in.readBoolean();
				this.noCupInProgress = in.readBoolean();
				this.cupNumber = in.readInt();
				this.difficulty = in.readByte();
				this.goalsFor = in.readInt();
				this.goalsAgainst = in.readInt();
				this.formations[0] = in.readInt();
				this.levels[0] = in.readInt();
				for (int i = 0; i < this.trophies.length; i++) {
					this.trophies[i][0] = in.readInt();
					this.trophies[i][1] = in.readInt();
				}
				if (in.readBoolean()) {
					// Always 28 rows of 4, matching what startCup builds and flushSave writes.
					this.fixtures = new int[28][4];
					for (int i = 0; i < this.fixtures.length; i++) {
						for (int j = 0; j < 4; j++) {
							this.fixtures[i][j] = in.readInt();
						}
					}
				}
			}
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
