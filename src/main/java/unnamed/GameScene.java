/*
 * Runs a group of menu screens as a state machine keyed by short state strings held in
 * currentState. initialize loads the sprites and texts for the group the scene was created in, and
 * enterState then prepares per-state data such as cursors, dialogs, table rows and soft keys. On
 * each tick update advances the animations (logo timer, title intro, menu entries sliding in and
 * out, badge and trophy carousels) and, once a menu has retracted, runs the chosen entry's action
 * by posting a Message to the display. handleInput maps key codes and onMessage maps soft-key
 * commands to the same kind of posts, and an incoming message reaches handleMessage, whose
 * readState and setState flush pending saves, leave the old state and enter the new one. Many
 * fields are shared across states, above all selectedIndex, selectedItem, moving, scrollDirection
 * and tickerScroll, and release must come last because it nulls the panel, music player and font.
 */
package unnamed;

import app.GameMidlet;

import javax.microedition.lcdui.Graphics;

public final class GameScene extends Scene {

	private String[] musicPromptLines;
	private String versionText;
	private String[] helpTitles;
	private String[] helpTexts;
	private String footerText;
	private String[] choiceLabels;
	private String[] optionLabels;
	private String[] toggleLabels;
	private String[] cupChoiceLines;
	private String[] keepCupLines;
	private String[] tableHeaders;
	private String[] difficultyLines;
	private String[] teamNames;
	private String[] venueLabels;
	private String[] fixtureHeaders;
	private String[] summaryLabels;
	private String[] squadNames;
	private String tickerText;
	private String[] trophyTexts;
	private String noTrophyText;
	private String[] levelNames;
	private String[] keepDataLines;
	private String[] teamCodes;
	private final byte[][] menuActions;
	private final byte[][] menuFrames;
	private final byte[][] cupChoiceActions;
	private final byte[] optionOrder;
	/**
	 * Index 0 is the state readState falls back to when there is no message, and the one whose
	 * update only advances logoTimer. Index 1 is posted when the logo ends or on key -5. Index 2
	 * is the title state with the sliding intro, and it is the last element, which release checks
	 * to free the title assets.
	 */
	private final String[] stateIds = { "m", "l", "c" };
	/**
	 * Set from readState in the constructor, replaced by setState and nulled by release, so no
	 * state method may run after release.
	 */
	private String currentState;
	/**
	 * Strings that followed the state id in the last message read. When non-null, enterState
	 * forces commandOk as the right soft key, and forwardParts re-posts them from states b, 1, u,
	 * t, 0 and 2. If reading the count throws, this stays null.
	 */
	private String[] messageParts;
	private byte variantIndex;
	/**
	 * menuIndex is the absolute position in the current menuActions row. scrollOffset is the row
	 * position shown in the first of at most six visible slots, so the entry drawn in slot i is i
	 * + scrollOffset.
	 */
	private int menuIndex;
	private int scrollOffset;
	private int cupChoiceIndex;
	/**
	 * Cursor shared by most states, and enterState resets it to 0 on entry for most of them. In
	 * the y and b carousels it is the target of the running move while selectedItem is the item
	 * shown. In u and t it is the first visible table row.
	 */
	private int selectedIndex;
	private UiPainter panel;
	private SoundPlayer musicPlayer;
	private TextFont font;
	private Sprite backdrop;
	private Sprite footerBar;
	private Sprite tileSprite;
	private Sprite gridCell;
	private Sprite panelFrame;
	private Sprite topRightIcon;
	private Sprite slider;
	private Sprite marker;
	private Sprite cornerIcon;
	private Sprite buttonSprite;
	private Sprite badgeSprite;
	private Sprite opponentKitSprite;
	private Sprite headerSprite;
	private Sprite trophySprite;
	private Sprite counterSprite;
	private Sprite[] spriteBatch;
	private DialogBox kitPreview;
	private Sprite logoSprite;
	/**
	 * Phase boundaries in units of logoTimer / (frameDuration / 10), which is logoTimer / 2 with
	 * the default of 20. The six values therefore fall at logoTimer 8, 14, 26, 80, 92 and 100, and
	 * render posts stateIds[1] from 100 on.
	 */
	private final int[] frameThresholds = { 4, 7, 13, 40, 46, 50 };
	/**
	 * Rows of logoFrames drawn on each logo render, one draw per element. render sets element 1 to
	 * rows 1 to 6 in turn and then back to 0, and sets element 2 to row 7 once the bar phase
	 * starts. Nothing in this class resets them.
	 */
	private final int[] logoFrameIndexes = { 0, 0, 0 };
	/**
	 * One row per logo piece: columns 0 to 3 are the source x, y, width and height passed to
	 * drawRegion, and columns 4 and 5 are the offset from the logo origin. Row 0 also gives the
	 * centred width and the band height (56 / 2 = 28), and row 7 gives the bar's height and its y
	 * offset below the logo.
	 */
	private final int[][] logoFrames = { { 0, 0, 56, 56, 0, 0 }, { 0, 56, 12, 56, 0, 0 },
			{ 12, 56, 12, 56, 12, 0 }, { 24, 56, 20, 56, 16, 0 }, { 44, 56, 12, 56, 32, 0 },
			{ 56, 56, 12, 56, 36, 0 }, { 68, 56, 12, 56, 44, 0 }, { 0, 112, 76, 10, -6, 62 } };
	private int logoTimer;
	private int frameDuration = 20;
	private int[] logoOffset;
	/**
	 * Gates the marker frame advance in update. Every menu move sets it to true together with
	 * resetMarker.
	 */
	private boolean tickEnabled;
	private final int[] framePosition;
	private final int[] gridOrigin;
	private final int[] listSize;
	private final int[] dialogBounds;
	/**
	 * Vertical position of the title intro in stateIds[2]. update lowers it by 2 per tick to
	 * -(lineHeight + 6) and, once exiting is set, raises it back to 0 before posting a message
	 * with a.
	 */
	private int introOffset;
	private int blinkCounter;
	private boolean exiting;
	/**
	 * Counts ticks while the full menu is visible, and markerFrames[0] advances on even counts
	 * only.
	 */
	private int markerTicks;
	/**
	 * When true, update slides menu entries in after the slider. When false it retracts them, and
	 * the chosen action or the pending return runs once nothing is left.
	 */
	private boolean menuShown;
	/**
	 * Doubles as two flags. In y and b it marks a running carousel move. In the menu-animated
	 * states it marks a pending return: once the entries and slider have retracted, update posts a
	 * with the scene id instead of running the selected action.
	 */
	private boolean moving;
	private int slideOffset;
	private final int[][] markerPatterns;
	private int[] markerFrames;
	private int[] markerSteps;
	/**
	 * Number of menu entries currently shown, from 0 up to min(6, row length). The newest one is
	 * the entry that slides by slideOffset.
	 */
	private int visibleCount;
	/**
	 * Extra pixels added to bouncing arrows; advanceBob cycles it through 0, 2 and 4.
	 */
	private int bounceOffset;
	/**
	 * Arrow box passed to drawArrow as w and h: 10 along the base and 6 from base to tip.
	 */
	public final static int[] arrowSize = { 10, 6 };
	private int rowHeight;
	private final int[] sectionBounds;
	private int listHeight;
	/**
	 * rowHeight is the pitch of one table row and visibleRows is how many rows fit. listHeight is
	 * the panel height: a header line, plus 8 pixels, plus visibleRows rows.
	 */
	private int visibleRows;
	/**
	 * Column shift for the table in state u. 0 shows value columns 1 to 3, and 3 shows columns 4
	 * and 5.
	 */
	private int horizontalScroll;
	private int[][] tableRows;
	private int menuVariant;
	private final int[] namePosition;
	private final int[] kitPosition;
	private final int[][] teamKits;
	private final int[] boardPosition;
	private final int[] rowYs;
	private int nameScroll;
	/**
	 * Vertical correction for the ticker in state v against a 220-pixel layout. With a 208-pixel
	 * display it is 12, so the ticker line sits at 165 - 12 = 153.
	 */
	private int baselineOffset;
	/**
	 * Shared offset: it is the slide of the badge and trophy carousels in y and b, and the scroll
	 * position of the ticker text in v.
	 */
	private int tickerScroll;
	private int bobTick;
	/**
	 * 1 or -1 while a carousel moves and 0 when still. In y, render also resets -1 to 0 once
	 * selectedIndex and selectedItem agree.
	 */
	private int scrollDirection;
	/**
	 * Item the carousel currently shows. It takes the value of selectedIndex when a move's
	 * animation ends.
	 */
	private int selectedItem;
	/**
	 * Badge frames for the y strip. render takes four consecutive entries with wrap, and when idle
	 * the centred one is opponentIds[(selectedItem + 1) % 7].
	 */
	private final int[] opponentIds;
	private final int[] columnX;
	private final int[] itemYs;
	private final int[] panelRect;
	private final int[] panelInset;
	private int[] panelTextRect;
	private int spacing;
	private final int[] buttonOffsets;
	private int[][] slots;
	private int[] boardSize;
	private int[] slotSize;
	/**
	 * tactics[0] indexes formationTable and tactics[1] indexes levelNames. Both are read from
	 * GameCanvas on entering r or s and written back by onMessage.
	 */
	private int[] tactics;
	private int opponentKitColour;
	/**
	 * Set by any change that should be stored. setState and release call flushSave when it is set,
	 * and setState then clears it.
	 */
	private boolean needsSave;
	/**
	 * Number of trophies with a positive first column, counted when entering b. The carousel wraps
	 * over 0 to trophyCount - 1.
	 */
	private int trophyCount;

	/**
	 * Builds the fixed layout tables and takes currentState from the message, defaulting to
	 * stateIds[0]. display must be a GameCanvas, because panel and font are taken from its
	 * uiPainter and textFont; this scene therefore draws through the same painter and font objects
	 * as the canvas.
	 */
	public GameScene(GameDisplay display, Message message) {
		super("c", null, null, display);
		// Row i of menuActions holds the action codes of menu variant i (menuVariant 0 for "a",
		// 1 for "q", 2 for "3", 3 for "4"). Row i of menuFrames holds the matching gridCell
		// frame numbers. Both rows must keep the same length, because render indexes menuFrames
		// with positions that range over the menuActions row.
		this.menuActions = new byte[][] { { 1, 2, 4, 5, 3, 6 }, { 0, 1, 2, 3, 4, 5, 6 }, { 0, 1, 2, 3 },
				{ 0, 1, 6 } };
		this.menuFrames = new byte[][] { { 0, 1, 6, 8, 5, 7 }, { 9, 10, 11, 12, 3, 4, 13 }, { 9, 10, 14, 13 },
				{ 9, 10, 13 } };
		this.cupChoiceActions = new byte[][] { { 1 }, { 0, 1 } };
		this.optionOrder = new byte[] { 0, 1, 2 };
		this.logoOffset = new int[] { -4, 156 };
		this.tickEnabled = true;
		this.framePosition = new int[] { 58, 12 };
		this.gridOrigin = new int[] { 80, 49 };
		this.listSize = new int[] { 150, 70 };
		// Bounds passed to showDialog for the version and help dialogs in d, f, g and h.
		this.dialogBounds = new int[] { 76, 42, 97, 135 };
		// Row 0 climbs from 0 to 5 and row 1 falls from 5 to 1. update steps through them and
		// holds on the last element, and markerFrames[0] becomes the marker frame.
		this.markerPatterns = new int[][] { { 0, 1, 2, 3, 4, 5 }, { 5, 4, 3, 2, 1 } };
		this.markerFrames = new int[2];
		this.markerSteps = new int[2];
		this.rowHeight = 0;
		this.sectionBounds = new int[] { 46, 153 };
		this.namePosition = new int[] { 113, 63 };
		this.kitPosition = new int[] { 100, 135 };
		this.teamKits = new int[][] { { 0, 1 }, { 2, 3 }, { 4, 5 }, { 6, 7 }, { 8, 9 }, { 10, 11 }, { 12, 13 },
				{ 14, 15 } };
		this.boardPosition = new int[] { 74, 102 };
		// Elements 0 and 1 are the two button rows in r and s. Element 2 is the base y from which
		// slot positions count up.
		this.rowYs = new int[] { 45, 70, 68 };
		this.baselineOffset = 220 - super.display.getHeight();
		this.opponentIds = new int[] { 1, 2, 3, 4, 5, 6, 7 };
		this.columnX = new int[] { 16, 75, 110, 140 };
		this.itemYs = new int[] { 48, 56, 110 };
		this.panelRect = new int[] { 80, 128, 87, 50 };
		this.panelInset = new int[] { 8, 7 };
		this.buttonOffsets = new int[] { 66, 27 };
		this.tactics = new int[2];
		this.currentState = readState(message);
		// 0 when noCupInProgress is set, 1 otherwise. It selects the cupChoiceActions row, so the
		// choice list for "n" has one entry in the first case and two in the second.
		this.variantIndex = ((GameCanvas) display).noCupInProgress ? (byte) 0 : (byte) 1;
		this.panel = ((GameCanvas) display).uiPainter;
		this.musicPlayer = new SoundPlayer();
		this.font = ((GameCanvas) display).textFont;
	}

	/**
	 * Rewinds the message and reads the state id, then a count and that many strings into
	 * messageParts. Failures after the id are swallowed, so messageParts stays null if the count
	 * cannot be read, and keeps null tail entries if a later string fails. A null message returns
	 * stateIds[0] and leaves messageParts as it was.
	 */
	public final String readState(Message message) {
		String state = this.stateIds[0];

		if (message != null) {
			message.rewind();
			state = message.readUtf();
			// Cleared first so a message whose parts cannot be read does not keep the previous
			// message's parts.
			messageParts = null;
			try {
				messageParts = new String[message.readCount()];
				for (int i = 0; i < messageParts.length; i++) {
					messageParts[i] = message.readUtf();
				}
			} catch (Exception e) {
			}
		}
		return state;
	}

	/**
	 * Loads assets for one of two groups, the logo and title states or the menu states, raising
	 * loadProgress in steps. It then enters the current state and blocks in 200 ms sleeps until
	 * display.loaded is true. It clears loaded itself at the start, so the call returns only after
	 * something else sets the flag again.
	 */
	public final void initialize() {
		super.display.loaded = false;
		UiPainter.reset(((GameCanvas) super.display));
		this.choiceLabels = new String[2];
		this.choiceLabels[0] = GameCanvas.labelYes;
		this.choiceLabels[1] = GameCanvas.labelNo;
		if (this.currentState.equals(this.stateIds[0])) {
			this.loadProgress = 20;
			this.backdrop = ((GameCanvas) super.display).loadSprite("001", ".jpg");
			int offset;
			// Only a backdrop taller than the display is moved, up by half the excess, which
			// centres it. With a display height of 208 and a 240-pixel image the offset is -16. A
			// shorter backdrop keeps its default position.
			if ((offset = (super.display.getHeight() - this.backdrop.height) / 2) < 0) {
				this.backdrop.setPosition(0, offset);
			}
			this.footerBar = ((GameCanvas) super.display).loadSprite("003", ".png");
			// Centred horizontally, with its bottom edge 2 pixels above the display bottom. render
			// draws the blinking text just above it.
			this.footerBar.setPosition((super.display.getWidth() - this.footerBar.width) / 2,
					super.display.getHeight() - 2 - this.footerBar.height);
			this.footerText = ((GameCanvas) super.display).getText("SP");
			this.loadProgress = 40;
			this.logoSprite = ((GameCanvas) super.display).loadSprite("logo", ".png");
			this.logoOffset[0] += super.display.getWidth();
			this.buttonSprite = ((GameCanvas) super.display).loadSpriteGrid("009", ".png", 1, 2);
			// Wrapped to 150 pixels, the list width drawList uses, so each line fits in the state
			// l panel.
			this.musicPromptLines = this.font.wrap(((GameCanvas) super.display).getText("C1"), this.listSize[0]);
		} else if (this.currentState.equals("a") || this.currentState.equals("q") || this.currentState.equals("4")
				|| this.currentState.equals("3") || this.currentState.equals("w") || this.currentState.equals("x")
				|| this.currentState.equals("y") || this.currentState.equals("r") || this.currentState.equals("s")
				|| this.currentState.equals("v") || this.currentState.equals("u") || this.currentState.equals("2")) {
			this.loadProgress = 20;
			this.tileSprite = ((GameCanvas) super.display).loadSprite("000", ".png");
			this.gridCell = ((GameCanvas) super.display).loadSpriteGrid("b", ".png", 2, 15);
			this.panelFrame = ((GameCanvas) super.display).loadSpriteGrid("c", ".png", 1, 13);
			// The frame is centred in the area right of the 70-pixel column when it fits.
			// Otherwise it is right-aligned, which for an exact fit gives the same x of 70. With a
			// display width of 176 and a 90-pixel frame, x is 70 + (106 - 90) / 2 = 78.
			if (this.panelFrame.width < super.display.getWidth() - 70) {
				this.panelFrame.setPosition(70 + (super.display.getWidth() - 70 - this.panelFrame.width) / 2,
						this.framePosition[1]);
			} else {
				this.panelFrame.setPosition(super.display.getWidth() - this.panelFrame.width, this.framePosition[1]);
			}
			this.topRightIcon = ((GameCanvas) super.display).loadSprite("013", ".png");
			this.topRightIcon.setPosition(super.display.getWidth() - this.topRightIcon.width, 0);
			this.marker = ((GameCanvas) super.display).loadSpriteGrid("014", ".png", 1, 6);
			this.cornerIcon = ((GameCanvas) super.display).loadSprite("005", ".png");
			this.cornerIcon.setPosition(70, super.display.getHeight() - this.cornerIcon.height);
			this.loadProgress = 30;
			if (this.currentState.equals("a") || this.currentState.equals("q") || this.currentState.equals("4")
					|| this.currentState.equals("3") || this.currentState.equals("v") || this.currentState.equals("r")
					|| this.currentState.equals("s")) {
				this.buttonSprite = ((GameCanvas) super.display).loadSpriteGrid("009", ".png", 1, 2);
			}
			if (this.currentState.equals("a") || this.currentState.equals("q") || this.currentState.equals("4")
					|| this.currentState.equals("3") || this.currentState.equals("y") || this.currentState.equals("v")
					|| this.currentState.equals("u") || this.currentState.equals("2")) {
				GameCanvas.randomInt(4);
				this.slider = ((GameCanvas) super.display).loadSprite("017", ".png");
				// The slider starts fully off the left edge and bottom-aligned. slideIn moves it
				// right to x -23 before menu entries appear.
				this.slider.setPosition(-this.slider.width, super.display.getHeight() - this.slider.height);
			} else if (this.currentState.equals("w") || this.currentState.equals("x") || this.currentState.equals("r")
					|| this.currentState.equals("s")) {
				// r and s get level names and a kit preview in the current first match kit colour.
				// w and x get a random kit colour from the opponent's teamKits row and a preview
				// in column 0 of row 0.
				if (!this.currentState.equals("w") && !this.currentState.equals("x")) {
					this.levelNames = new String[3];
					for (int i = 0; i < this.levelNames.length; i++) {
						this.levelNames[i] = ((GameCanvas) super.display).getText("C" + (28 + i));
					}
					DialogBox.prepare(((GameCanvas) super.display));
					this.kitPreview = new DialogBox("011", (byte) 0, (byte) 0, false,
							((GameCanvas) super.display).matchKits[0]);
					// Centred in the 70-pixel left column at y 110.
					this.kitPreview.x = (70 - this.kitPreview.getWidth()) / 2;
					this.kitPreview.y = 110;
				} else {
					// randomInt(2) picks the column of the cursor's teamKits row, so its result
					// must stay within 0..1 for these two-column rows.
					this.opponentKitColour = GameCanvas.kitColours[this.teamKits[((GameCanvas) super.display).getOpponent()][GameCanvas
							.randomInt(2)]];
					// The opponent kit sprite is loaded with that colour value and placed at
					// kitPosition (100, 135).
					this.opponentKitSprite = ((GameCanvas) super.display).loadSprite("010", ".png",
							this.opponentKitColour);
					this.opponentKitSprite.setPosition(this.kitPosition[0], this.kitPosition[1]);
					// Starts on column 0; enterState then moves to the column that matches
					// matchKits[0], if one does.
					this.selectedIndex = 0;
					DialogBox.prepare(((GameCanvas) super.display));
					this.kitPreview = new DialogBox("011", (byte) 0, (byte) 0, false,
							GameCanvas.kitColours[this.teamKits[0][this.selectedIndex]]);
					this.kitPreview.x = (70 - this.kitPreview.getWidth()) / 2;
					this.kitPreview.y = 110;
				}
			}
			this.loadProgress = 40;
			if (this.currentState.equals("a")) {
				this.menuVariant = 0;
				// Any exception while fetching these texts is swallowed. Fields set later in this
				// block then stay null when an earlier call fails.
				try {
					String title = ((GameCanvas) super.display).getText("AC");
					// getAppProperty returns null when the MIDlet-Version attribute is missing,
					// and the concatenation then shows the text null.
					this.versionText = title + " " + super.display.midlet.getAppProperty("MIDlet-Version");
					this.helpTitles = new String[3];
					this.helpTexts = new String[3];
					this.helpTitles[0] = ((GameCanvas) super.display).getText("G");
					this.helpTitles[1] = ((GameCanvas) super.display).getText("HTP");
					this.helpTitles[2] = ((GameCanvas) super.display).getText("FH");
					this.helpTexts[0] = ((GameCanvas) super.display).getText("GC");
					this.helpTexts[1] = ((GameCanvas) super.display).getText("HTPC");
					this.helpTexts[2] = ((GameCanvas) super.display).getText("FHC");
					this.loadProgress = 50;
					this.keepCupLines = this.font.wrap(((GameCanvas) super.display).getText("C8"), this.listSize[0]);
					this.keepDataLines = this.font.wrap(((GameCanvas) super.display).getText("C34"), this.listSize[0]);
					// optionLabels follows optionOrder, so label i belongs to the option drawn in
					// row i. The default order 0, 1, 2 gives keys C2, C3 and C31.
					this.optionLabels = new String[this.optionOrder.length];
					for (int i = 0; i < this.optionOrder.length; i++) {
						switch (this.optionOrder[i]) {
						case 0: {
							this.optionLabels[i] = ((GameCanvas) super.display).getText("C2");
							break;
						}

						case 1: {
							this.optionLabels[i] = ((GameCanvas) super.display).getText("C3");
							break;
						}

						case 2: {
							this.optionLabels[i] = ((GameCanvas) super.display).getText("C31");
							break;
						}
						}
					}
					this.toggleLabels = new String[2];
					for (int i = 0; i < this.toggleLabels.length; i++) {
						// Keys C4 and C5. render shows element 0 when the music or sound flag is
						// set, and element 1 otherwise.
						this.toggleLabels[i] = ((GameCanvas) super.display).getText("C" + (4 + i));
					}
				} catch (Exception e) {

				}
			} else if (this.currentState.equals("q") || this.currentState.equals("4") || this.currentState.equals("w")
					|| this.currentState.equals("y") || this.currentState.equals("x") || this.currentState.equals("u")
					|| this.currentState.equals("2")) {
				this.menuVariant = 1;
				this.badgeSprite = ((GameCanvas) super.display).loadSpriteGrid("004", ".png", 4, 2);
				if (this.currentState.equals("q") || this.currentState.equals("u") || this.currentState.equals("2")) {
					this.trophySprite = ((GameCanvas) super.display).loadSpriteGrid("007", ".png", 3, 1);
					this.counterSprite = ((GameCanvas) super.display).loadSprite("006", ".png");
					this.headerSprite = ((GameCanvas) super.display).loadSprite("008", ".png");
					this.tableHeaders = new String[6];
					for (int i = 0; i < this.tableHeaders.length; i++) {
						this.tableHeaders[i] = ((GameCanvas) super.display).getText("C" + (9 + i));
					}
				}
				// Eight names, T0 to T7, indexed by badge frame: 0 for the left column in render,
				// and getOpponent() or the opponentIds values 1 to 7 for the other side.
				this.teamNames = new String[8];
				for (int i = 0; i < this.teamNames.length; i++) {
					this.teamNames[i] = ((GameCanvas) super.display).getText("T" + i);
				}
				if (this.currentState.equals("q") || this.currentState.equals("u") || this.currentState.equals("2")) {
					this.teamCodes = new String[8];
					for (int i = 0; i < this.teamCodes.length; i++) {
						this.teamCodes[i] = ((GameCanvas) super.display).getText("A" + i);
					}
				}
				this.venueLabels = new String[3];
				for (int i = 0; i < this.venueLabels.length; i++) {
					this.venueLabels[i] = ((GameCanvas) super.display).getText("C" + (19 + i));
				}
				this.loadProgress = 50;
				this.fixtureHeaders = new String[2];
				for (int i = 0; i < this.fixtureHeaders.length; i++) {
					this.fixtureHeaders[i] = ((GameCanvas) super.display).getText("C" + (22 + i));
				}
				if (this.currentState.equals("q") || this.currentState.equals("u")) {
					this.trophyTexts = new String[6];
					for (int i = 0; i < this.trophyTexts.length; i++) {
						this.trophyTexts[i] = ((GameCanvas) super.display).getText("CU" + i);
					}
					this.noTrophyText = ((GameCanvas) super.display).getText("CU");
				}
				// inner text area of the trophy panel
				this.panelTextRect = new int[4];
				// With panelRect {80, 128, 87, 50} and inset {8, 7} the result is {88, 135, 71,
				// 36}: the rectangle shrinks by the inset on each side.
				this.panelTextRect[0] = this.panelRect[0] + this.panelInset[0];
				this.panelTextRect[1] = this.panelRect[1] + this.panelInset[1];
				this.panelTextRect[2] = this.panelRect[2] - this.panelInset[0] * 2;
				this.panelTextRect[3] = this.panelRect[3] - this.panelInset[1] * 2;
				this.loadProgress = 50;
				// Both indexes start at 0, so the page shows the strength image of opponentIds[1],
				// the badge centred in the strip. The slider is placed below the badge row,
				// although render never draws it in y.
				if (this.currentState.equals("y")) {
					this.selectedItem = 0;
					this.selectedIndex = 0;
					UiPainter.showPage(((GameCanvas) super.display),
							((GameCanvas) super.display).getStrengthImage(this.opponentIds[(this.selectedIndex + 1) % this.opponentIds.length]));
					this.slider.setPosition(0, this.badgeSprite.height + 12 + this.font.lineHeight() + 50
							+ UiPainter.separators.length);
				}
			} else if (this.currentState.equals("v")) {
				this.summaryLabels = new String[3];
				for (int i = 0; i < this.summaryLabels.length; i++) {
					this.summaryLabels[i] = ((GameCanvas) super.display).getText("C" + (24 + i));
				}
				this.loadProgress = 50;
				// One name per squad member, keys SK0 to SK(squadSize - 1).
				this.squadNames = new String[((GameCanvas) super.display).squadSize];
				for (int i = 0; i < this.squadNames.length; i++) {
					this.squadNames[i] = ((GameCanvas) super.display).getText("SK" + i);
				}
				this.tickerText = ((GameCanvas) super.display).getText("C27");
				// Unlike the other states, v places the slider directly at x 0, and render draws
				// it 15 pixels further left.
				this.slider.setPosition(0, super.display.getHeight() - this.slider.height);
			}
			// Music is loaded and started for the whole menu group. onHide pauses it, onShow
			// resumes it, and the options state can stop or restart it.
			this.musicPlayer.load("a.mid", null, true);
			this.musicPlayer.play("a.mid", -1);
		}
		this.loadProgress = 70;
		enterState(this.currentState);
		this.loadProgress = 100;
		do {
			try {
				Thread.sleep(200L);
			} catch (Exception exception) {
			}
		} while (!super.display.loaded);
	}

	/**
	 * Prepares the state just entered: it resets cursors, builds state-specific texts and tables,
	 * opens panel dialogs and sets the soft-key pair. Any exception is printed and swallowed, so
	 * the final soft-key override still runs. It is called once from initialize and afterwards
	 * from setState, after leaveState has cleared the soft keys.
	 */
	private void enterState(String state) {
		try {
			if (state.equals("l")) {
				this.selectedIndex = 0;
			} else if (state.equals("c")) {
			} else if (state.equals("a") || state.equals("q") || state.equals("4") || state.equals("3")) {
				// Menu states start sliding their entries in. menuVariant picks the menuActions
				// and menuFrames row, so the row decides how many entries appear and which actions
				// exist.
				this.menuShown = true;
				if (state.equals("a")) {
					this.menuVariant = 0;
				} else if (state.equals("3")) {
					this.menuVariant = 2;
				} else if (state.equals("q")) {
					this.menuVariant = 1;
				} else {
					this.menuVariant = 3;
				}
			} else if (state.equals("j")) {
				this.selectedIndex = 0;
			} else if (state.equals("k")) {
				this.selectedIndex = 0;
			} else if (state.equals("d")) {
				this.menuShown = true;
				// Shows versionText, which is built only when the scene was initialized for a.
				// Back is the only soft key and takes the retract path at the end of onMessage.
				this.panel.showDialog(this.versionText, this.dialogBounds, GameCanvas.dialogRect, false);
				setSoftKeys(GameCanvas.commandBack, null);
			} else if (state.equals("e")) {
				this.selectedIndex = 0;
				this.menuShown = true;
				setSoftKeys(GameCanvas.commandBack, null);
			} else if (state.equals("f")) {
				// The three help dialogs pair back with cancel. In onMessage cancel returns to e,
				// while back hides the entries and sets a pending return to a.
				this.panel.showDialog(this.helpTexts[0], this.dialogBounds, GameCanvas.dialogRect, false);
				setSoftKeys(GameCanvas.commandBack, GameCanvas.commandCancel);
			} else if (state.equals("g")) {
				this.panel.showDialog(this.helpTexts[1], this.dialogBounds, GameCanvas.dialogRect, false);
				setSoftKeys(GameCanvas.commandBack, GameCanvas.commandCancel);
			} else if (state.equals("h")) {
				this.panel.showDialog(this.helpTexts[2], this.dialogBounds, GameCanvas.dialogRect, false);
				setSoftKeys(GameCanvas.commandBack, GameCanvas.commandCancel);
			} else if (state.equals("i")) {
				// The options state starts on row 0. handleInput moves between rows with -1 and -2
				// and toggles with -3 and -4.
				this.menuShown = true;
				this.selectedIndex = 0;
				setSoftKeys(GameCanvas.commandBack, null);
			} else if (state.equals("b")) {
				this.menuShown = false;
				this.selectedIndex = 0;
				this.selectedItem = 0;
				setSoftKeys(GameCanvas.commandBack, null);
				// Needs trophySprite, which initialize loads only for "q", "u" and "2".
				this.spacing = this.trophySprite.width / 2;
				// Reset before counting, so re-entering b does not add to an earlier count.
				this.trophyCount = 0;
				// Counts trophies whose first column is positive. Selection then indexes trophies
				// directly with 0..trophyCount-1, so those trophies are expected to come first.
				int[][] trophies = ((GameCanvas) super.display).trophies;
				for (int i = 0; i < trophies.length; i++) {
					if (trophies[i][0] > 0) {
						this.trophyCount++;
					}
				}
				// The panel opens on the first trophy's text, or on noTrophyText when none was
				// counted. panelTextRect is passed for both rectangle arguments.
				if (this.trophyCount > 0) {
					this.panel.showDialog(this.trophyText(this.selectedItem), this.panelTextRect, this.panelTextRect, false);
				} else {
					this.panel.showDialog(this.noTrophyText, this.panelTextRect, this.panelTextRect, false);
				}
			} else if (state.equals("1")) {
				int[][] trophies = ((GameCanvas) super.display).trophies;
				// Holds up to three trophy types of this cup. listIndex stops at 2, so a fourth or later
				// match overwrites the last slot.
				int[] list = new int[] { -1, -1, -1 };
				int listIndex = 0;
				for (int i = 0; i < trophies.length; i++) {
					if (trophies[i][0] == ((GameCanvas) super.display).cupNumber) {
						list[listIndex] = trophies[i][1];
						if (listIndex < list.length - 1) {
							listIndex++;
						}
					}
				}
				// Rebuilt here with (1) already replaced by the current cupNumber. Each entry of
				// list is a trophy type used directly as an index into these six entries.
				this.trophyTexts = new String[6];
				for (int i = 0; i < this.trophyTexts.length; i++) {
					this.trophyTexts[i] = ((GameCanvas) super.display).formatText(((GameCanvas) super.display).getText("CU" + i),
							"(1)", String.valueOf(((GameCanvas) super.display).cupNumber));
				}

				String text = "";
				for (int i = 0; i < list.length; i++) {
					if (list[i] != -1) {
						// A newline follows entries in slots 0 and 1 only, so a single trophy in
						// slot 0 still ends in a newline: list {4, -1, -1} gives trophyTexts[4]
						// followed by a line break.
						text = text + this.trophyTexts[list[i]] + (i < list.length - 1 ? "\n" : "");
					}
				}
				UiPainter.reset(((GameCanvas) super.display));
				// Found trophy text gets C32 in front, and an empty result shows C33 alone. OK is
				// the only soft key, and onMessage forwards the message parts on it.
				this.panel.showDialog(text.length() > 0 ? ((GameCanvas) super.display).getText("C32") + text
						: ((GameCanvas) super.display).getText("C33"), GameCanvas.messageRect, GameCanvas.dialogRect, false);
				setSoftKeys(null, GameCanvas.commandOk);
			} else if (state.equals("n")) {
				this.selectedIndex = 0;
				// Read again on entry because noCupInProgress can change after construction;
				// handleInput in state j sets it.
				this.variantIndex = ((GameCanvas) super.display).noCupInProgress ? (byte) 0 : (byte) 1;
				setSoftKeys(GameCanvas.commandBack, null);
				// The line count must match the cupChoiceActions row picked by variantIndex: one line
				// for row 0, two for row 1.
				this.cupChoiceLines = new String[this.variantIndex == 0 ? 1 : 2];
				if (this.cupChoiceLines.length > 1) {
					this.cupChoiceLines[0] = ((GameCanvas) super.display).getText("C7");
					this.cupChoiceLines[1] = ((GameCanvas) super.display).getText("C6");
				} else {
					this.cupChoiceLines[0] = ((GameCanvas) super.display).getText("C6");
				}
			} else {
				if (state.equals("o") || state.equals("p")) {
					this.selectedIndex = 0;
					setSoftKeys(GameCanvas.commandBack, GameCanvas.commandOk);
					// Keys C15 to C18. render shows element 0 as the prompt and element
					// selectedIndex + 1 as the value, so the wrapping cursor range 0 to 2 covers
					// elements 1 to 3.
					this.difficultyLines = new String[4];
					for (int i = 0; i < this.difficultyLines.length; i++) {
						this.difficultyLines[i] = ((GameCanvas) super.display).getText("C" + (15 + i));
					}
				} else if (state.equals("u") || state.equals("t")) {
					this.selectedIndex = 0;
					if (state.equals("t")) {
						// Fixture rows hold a badge plus a team-code line under it; table rows
						// hold just a badge.
						this.rowHeight = this.badgeSprite.height + 12 + this.font.lineHeight();
					} else {
						this.rowHeight = this.badgeSprite.height + 8;
					}
					// Integer division, and 120 - lineHeight + 8 is 128 - lineHeight. With a line
					// height of 12 and badges 20 high, u gets rowHeight 28, visibleRows 116 / 28 =
					// 4 and listHeight 12 + 8 + 4 * 28 = 132. t gets rowHeight 44, 2 rows and
					// listHeight 108.
					this.visibleRows = (120 - this.font.lineHeight() + 8) / this.rowHeight;
					this.listHeight = this.font.lineHeight() + 8 + this.visibleRows * this.rowHeight;
					setSoftKeys(GameCanvas.commandBack, null);
					if (!state.equals("u")) {
						this.tableRows = ((GameCanvas) super.display).getFixtures(0);
						// scroll to the first unplayed row
						for (int i = 0; i < this.tableRows.length; i++) {
							if (this.tableRows[i][2] == 999) {
								// The row before the first unplayed one is shown at the top,
								// clamped so the window stays inside the table. With 10 fixtures,
								// 2 visible rows and the first 999 in row 5, selectedIndex becomes
								// min(4, 8) = 4.
								this.selectedIndex = Math.max(0,
										Math.min(i - 1, this.tableRows.length - this.visibleRows));
								break;
							}
						}
					} else {
						this.tableRows = ((GameCanvas) super.display).getTable();
					}
				} else if (state.equals("v")) {
					this.selectedIndex = 0;
					setSoftKeys(GameCanvas.commandBack, null);
				} else if (state.equals("r") || state.equals("s")) {
					this.selectedIndex = 0;
					setSoftKeys(null, GameCanvas.commandNext);
					// boardSize comes from UiPainter.metrics elements 1 and 5, the same values
					// slotPosition spreads slots over. slotSize is 8 by 12, and half its height
					// shifts the rows for levels 1 and 2.
					this.boardSize = new int[2];
					this.boardSize[0] = UiPainter.metrics[1];
					this.boardSize[1] = UiPainter.metrics[5];
					this.slotSize = new int[2];
					this.slotSize[0] = 8;
					this.slotSize[1] = 12;
					this.tactics[0] = ((GameCanvas) super.display).getFormations()[0];
					this.tactics[1] = ((GameCanvas) super.display).getLevels()[0];
					// Slot y positions count up from rowYs[2] = 68; see slotPosition for the x
					// spread.
					this.slots = this.buildSlots(GameCanvas.formationTable[this.tactics[0]],
							new int[] {
									70 + (super.display.getWidth() - 70 - UiPainter.metrics[1]),
									this.rowYs[2] },
							this.tactics[1]);
					UiPainter.showBoard(((GameCanvas) super.display), null, this.boardSize,
							this.tactics[1], true);
					// UiPainter.slotView refers to the same array, so each rebuild in handleInput
					// assigns it again.
					UiPainter.slotView = this.slots;
				} else if (state.equals("y")) {
					this.spacing = this.badgeSprite.width / 2;
					setSoftKeys(null, GameCanvas.commandOk);
				} else if (state.equals("w") || state.equals("x")) {
					this.spacing = this.badgeSprite.width / 2;
					this.selectedIndex = 0;
					// Selects the column in teamKits's first row that holds the current choice,
					// and reloads the dialog only when that column changes.
					for (int i = 0; i < GameCanvas.kitColours.length; i++) {
						if (GameCanvas.kitColours[i] == ((GameCanvas) super.display).matchKits[0]) {
							for (int j = 0; j < this.teamKits[0].length; j++) {
								if (this.teamKits[0][j] == i) {
									if (j != this.selectedIndex) {
										this.selectedIndex = j;
										this.kitPreview.reset();
										this.kitPreview.load("011", false, false,
												GameCanvas.kitColours[this.teamKits[0][this.selectedIndex]]);
									}
									break;
								}
							}
							break;
						}
					}
					if (state.equals("w")) {
						setSoftKeys(null, GameCanvas.commandNext);
					} else {
						setSoftKeys(null, GameCanvas.commandOk);
					}
				} else if (state.equals("0")) {
					((GameCanvas) super.display).saveProgress();
					UiPainter.reset(((GameCanvas) super.display));
					this.panel.showDialog(((GameCanvas) super.display).getText("NSL"), GameCanvas.messageRect,
							GameCanvas.dialogRect, true);
				} else if (state.equals("2")) {
					int[] lastRow = new int[2];
					this.tableRows = ((GameCanvas) super.display).getTable();
					// Finds the last row whose column 0 is 0 and keeps its index and its column 5.
					// When no row matches, lastRow stays {0, 0} and the first branch below is
					// taken.
					for (int i = 0; i < this.tableRows.length; i++) {
						if (this.tableRows[i][0] == 0) {
							lastRow[0] = i;
							lastRow[1] = this.tableRows[i][5];
						}
					}
					String text;
					// Index 0 uses E1, with (2) set to the row's column 5. Otherwise E2 gets (1)
					// as the one-based position plus a suffix text: V2 or V3 for positions 2 and
					// 3, V4 from 4 on. (2) gets the row's value and (3) gets the first row's
					// column 5, so index 4 gives 5 followed by the V4 text.
					if (lastRow[0] == 0) {
						text = ((GameCanvas) super.display).formatText(((GameCanvas) super.display).getText("E1"), "(2)",
								String.valueOf(lastRow[1]));
					} else {
						text = ((GameCanvas) super.display).formatText(((GameCanvas) super.display).getText("E2"), "(1)",
								(lastRow[0] + 1) + (lastRow[0] + 1 < 4
										? ((GameCanvas) super.display).getText("V" + (lastRow[0] + 1)) : ((GameCanvas) super.display).getText(
												"V4")));
						text = ((GameCanvas) super.display).formatText(text, "(2)",
								String.valueOf(lastRow[1]));
						text = ((GameCanvas) super.display).formatText(text, "(3)",
								String.valueOf(this.tableRows[0][5]));
					}
					UiPainter.reset(((GameCanvas) super.display));
					this.panel.showDialog(text, GameCanvas.messageRect, GameCanvas.dialogRect, true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Pending message parts always end with commandOk as the right soft key, replacing whatever
		// second argument the branch above passed. This also happens when the branch threw.
		if (this.messageParts != null) {
			setSoftKeys(null, GameCanvas.commandOk);
		}
	}

	/**
	 * Advances one tick of the current state's animation. Only one branch runs per call, and
	 * several return right after a step, so the next part of an animation waits for the following
	 * tick.
	 */
	public final void update() {
		if (this.currentState.equals(this.stateIds[0])) {
			// logoTimer wraps at 1000, far above the 100 at which render leaves the logo.
			this.logoTimer = (this.logoTimer + 1) % 1000;
			return;
		}
		if (this.currentState.equals(this.stateIds[2])) {
			if (!this.exiting) {
				// The intro slides up by 2 per tick until it reaches -(lineHeight + 6). With a
				// line height of 12 that takes 9 ticks from 0 to -18, after which only
				// blinkCounter counts. Once handleInput sets exiting, the offset climbs back to 0
				// in the same steps and the scene posts a.
				if (this.introOffset > -this.font.lineHeight() - 6) {
					this.introOffset -= 2;
					return;
				}
				this.blinkCounter++;
				return;
			}
			if (this.introOffset < 0) {
				this.introOffset += 2;
				return;
			}
			super.display.post(Message.build("cup", new byte[][] { "a".getBytes() }));
			super.display.post(super.sceneId);
			return;
		}
		if (this.currentState.equals("y")) {
			if (this.moving) {
				if (this.scrollDirection == 1) {
					// A move slides by a third of the badge width per tick and ends one slot away,
					// where tickerScroll snaps to 0. With badges 24 wide and spacing 12, direction
					// 1 goes 0, -8, -16, -24, -32, -36 and then 0, which takes six ticks.
					this.tickerScroll = this.tickerScroll <= -(this.badgeSprite.width + this.spacing) ? 0
							: Math.max(this.tickerScroll - this.badgeSprite.width / 3,
									-(this.badgeSprite.width + this.spacing));
				} else if (this.scrollDirection == -1) {
					this.tickerScroll = this.tickerScroll >= this.badgeSprite.width + this.spacing ? 0
							: Math.min(this.tickerScroll + this.badgeSprite.width / 3,
									this.badgeSprite.width + this.spacing);
				}
				if (this.tickerScroll == 0) {
					this.moving = false;
					// Once the slide is done, selectedItem catches up and the page image follows
					// the new centred badge, opponentIds[(selectedIndex + 1) % 7].
					this.selectedItem = this.selectedIndex;
					UiPainter.showPage(((GameCanvas) super.display),
							((GameCanvas) super.display).getStrengthImage(this.opponentIds[(this.selectedIndex + 1) % this.opponentIds.length]));
					return;
				}
			}
		} else if (this.currentState.equals("b")) {
			// The trophy screen keeps calling slideIn, so the slider comes in while trophies are
			// shown. The carousel itself steps by a third of the trophy width, like the badge
			// strip in y.
			slideIn();
			if (this.moving) {
				if (this.scrollDirection == 1) {
					this.tickerScroll = this.tickerScroll <= -(this.trophySprite.width + this.spacing) ? 0
							: Math.max(this.tickerScroll - this.trophySprite.width / 3, -(this.trophySprite.width + this.spacing));
				} else if (this.scrollDirection == -1) {
					this.tickerScroll = this.tickerScroll >= this.trophySprite.width + this.spacing ? 0
							: Math.min(this.tickerScroll + this.trophySprite.width / 3, this.trophySprite.width + this.spacing);
				}
				if (this.tickerScroll == 0) {
					this.moving = false;
					// Java % keeps the sign, so a step back from 0 is handled separately.
					// trophyCount is positive here because handleInput starts a move only when
					// trophyCount > 0.
					if (this.selectedItem == 0 && this.scrollDirection == -1) {
						this.selectedItem = this.trophyCount - 1;
					} else {
						// A step right from the last trophy wraps: with 3 trophies, (2 + 1) % 3 =
						// 0.
						this.selectedItem = this.selectedItem >= 0
								? (this.selectedItem + this.scrollDirection) % this.trophyCount
								: this.selectedItem - 1;
					}
					// The panel text changes only when the new trophy's first column is positive;
					// otherwise the old text stays.
					if (((GameCanvas) super.display).trophies[this.selectedItem][0] > 0) {
						this.panel.showDialog(this.trophyText(this.selectedItem), this.panelTextRect,
								this.panelTextRect, false);
						return;
					}
				}
			}
		} else if (this.currentState.equals("v")) {
			if (((GameCanvas) super.display).squadSize > 0) {
				return;
			}
		} else if (!this.currentState.equals("l") && !this.currentState.equals("w") && !this.currentState.equals("x")
				&& !this.currentState.equals("r") && !this.currentState.equals("s")) {
			// Marker ticks count only while the full menu is shown. markerFrames[0] advances every
			// second tick and markerFrames[1] every tick, and each holds on the last element of its
			// pattern.
			if ((this.currentState.equals("a") || this.currentState.equals("q") || this.currentState.equals("4")
					|| this.currentState.equals("3"))
					&& this.visibleCount == Math.min(6, this.menuActions[this.menuVariant].length)) {
				this.markerTicks++;
				if (this.markerTicks % 2 == 0 && this.tickEnabled) {
					this.markerFrames[0] = this.markerPatterns[0][Math.min(this.markerPatterns[0].length - 1,
							++this.markerSteps[0])];
				}
				if (this.tickEnabled) {
					this.markerFrames[1] = this.markerPatterns[1][Math.min(this.markerPatterns[1].length - 1,
							++this.markerSteps[1])];
				}
			}
			if (this.menuShown) {
				// slide the menu entries in one after another
				if (this.slideIn() && this.slideOffset < this.gridCell.height + 10) {
					this.slideOffset = Math.min(this.gridCell.height + 10, this.slideOffset + 10);
					// For the newest entry, slideOffset counts from 0 to gridCell.height + 10 in
					// steps of 10. On reaching that value the next entry starts from 0, and
					// visibleCount is capped at min(6, row length).
					if (this.slideOffset == this.gridCell.height + 10) {
						if (this.visibleCount < Math.min(6, this.menuActions[this.menuVariant].length)) {
							this.slideOffset = 0;
						}
						this.visibleCount = Math.min(Math.min(6, this.menuActions[this.menuVariant].length),
								++this.visibleCount);
						return;
					}
				}
			} else if (this.slideOffset >= 0 && this.visibleCount > 0) {
				// Retract: the last entry slides up by 10 per tick. Once slideOffset is 0, each
				// following tick removes one more entry.
				this.slideOffset = Math.max(0, this.slideOffset - 10);
				if (this.slideOffset == 0) {
					this.visibleCount = Math.max(0, --this.visibleCount);
					return;
				}
			} else if (this.visibleCount == 0 && this.slideOut()) {
				// A pending return posts a and clears the flag.
				if (this.moving) {
					super.display.post(new Message(2, "cup", "a".getBytes(), new String[] { super.sceneId }));
					this.moving = false;
					return;
				}
				if (this.currentState.equals("a")) {
					// The action code comes from the current menu row, not from menuIndex itself.
					// In a, the row {1, 2, 4, 5, 3, 6} makes menuIndex 2 run action 4.
					switch (this.menuActions[this.menuVariant][this.menuIndex]) {
					case 1:
						GameCanvas.halfTime = false;
						super.display.post(new Message(2, "cup", "p".getBytes(), new String[] { super.sceneId }));
						return;

					// Action 2 turns cup mode on and chooses o when no cup is in progress, n
					// otherwise. needsSave makes the next setState flush the change.
					case 2:
						((GameCanvas) super.display).setCupMode(true);
						if (((GameCanvas) super.display).noCupInProgress) {
							super.display.post(
									new Message(2, "cup", "o".getBytes(), new String[] { super.sceneId }));
						} else {
							super.display.post(
									new Message(2, "cup", "n".getBytes(), new String[] { super.sceneId }));
						}
						GameCanvas.halfTime = false;
						this.needsSave = true;
						return;

					case 3:
						super.display.post(
								new Message(2, "cup", "d".getBytes(), new String[] { super.sceneId }));
						return;

					case 4:
						super.display.post(
								new Message(2, "cup", "i".getBytes(), new String[] { super.sceneId }));
						return;

					case 5:
						super.display.post(
								new Message(2, "cup", "e".getBytes(), new String[] { super.sceneId }));
						break;

					case 6: {
						((GameMidlet) super.display.midlet).exit();
						return;
					}
					}
					return;
				}
				// q uses row 1 with all seven actions. 4 uses row 3, so only actions 0, 1 and 6
				// can be chosen there.
				if (this.currentState.equals("q") || this.currentState.equals("4")) {
					switch (this.menuActions[this.menuVariant][this.menuIndex]) {
					case 0:
						// Without halfTime, action 0 goes on to x; with halfTime, startMatch runs
						// at once.
						if (!GameCanvas.halfTime) {
							super.display.post(Message.build("cup", new byte[][] { "x".getBytes() }));
							super.display.post(super.sceneId);
							return;
						}
						this.startMatch();
						return;

					case 1:
						super.display.post(Message.build("cup", new byte[][] { "r".getBytes() }));
						super.display.post(super.sceneId);
						return;

					case 2:
						super.display.post(
								new Message(2, "cup", "t".getBytes(), new String[] { super.sceneId }));
						return;

					case 3:
						super.display.post(
								new Message(2, "cup", "u".getBytes(), new String[] { super.sceneId }));
						return;

					case 4:
						super.display.post(Message.build("cup", new byte[][] { "v".getBytes() }));
						super.display.post(super.sceneId);
						return;

					case 5:
						super.display.post(
								new Message(2, "cup", "b".getBytes(), new String[] { super.sceneId }));
						return;

					case 6:
						super.display.post(Message.build("cup", new byte[][] { "a".getBytes() }));
						super.display.post(super.sceneId);
						break;
					}
					return;
				}
				// 3 uses row 2, with actions 0 to 3.
				if (this.currentState.equals("3")) {
					switch (this.menuActions[this.menuVariant][this.menuIndex]) {
					case 0:
						this.startMatch();
						return;

					case 1:
						super.display.post(Message.build("cup", new byte[][] { "s".getBytes() }));
						super.display.post(super.sceneId);
						return;

					case 2:
						super.display.post(Message.build("cup", new byte[][] { "w".getBytes() }));
						super.display.post(super.sceneId);
						return;

					case 3:
						super.display.post(Message.build("cup", new byte[][] { "a".getBytes() }));
						super.display.post(super.sceneId);
						break;
					}
				}
			}
		}
	}

	/**
	 * Builds a two-line trophy text. The first half of trophyTexts are titles with "(1)" replaced by
	 * the trophy's cup number. The entry length / 2 further on is the matching second line, so
	 * trophies[index][1] must stay below 3 for the six names.
	 */
	private String trophyText(int index) {
		String text = this.trophyTexts[((GameCanvas) super.display).trophies[index][1]];
		text = ((GameCanvas) super.display).formatText(text, "(1)",
				String.valueOf(((GameCanvas) super.display).trophies[index][0]));
		text = text + '\n';
		text = text + this.trophyTexts[((GameCanvas) super.display).trophies[index][1] + this.trophyTexts.length / 2];
		return text;
	}

	/**
	 * Without halfTime a new match is set up. With it, the computer's tactics change only
	 * when score[0] exceeds score[1] by more than 1, for example 3 against 1. The
	 * "le" post follows in every case.
	 */
	private void startMatch() {
		if (!GameCanvas.halfTime) {
			((GameCanvas) super.display).resetMatch();
		} else if (((GameCanvas) super.display).score[0] > ((GameCanvas) super.display).score[1] + 1) {
			((GameCanvas) super.display).setFormation(GameCanvas.randomInt(2), 1);
			((GameCanvas) super.display).setLevel(1, 1);
			this.needsSave = true;
		}
		// Both paths end by posting le with no payload and then the scene id.
		super.display.post(new Message(2, "le", null, null));
		super.display.post(super.sceneId);
	}

	/**
	 * Moves the slider right by a third of its width per call, stopping at x -23 and keeping it
	 * bottom-aligned. It returns true only when a call finds the slider already there. A 60-pixel
	 * slider at -60 goes to -40, then -23, and the third call returns true.
	 */
	private boolean slideIn() {
		if (this.slider.x < -23) {
			int targetX = Math.min(-23, this.slider.x + this.slider.width / 3);
			this.slider.setPosition(targetX, super.display.getHeight() - this.slider.height);
			return false;
		}
		return true;
	}

	/**
	 * Moves the slider left by a third of its width per call until it sits at -width, fully off
	 * screen, and returns true only once it is there. From -23, a 60-pixel slider goes to -43,
	 * then -60, and the third call returns true.
	 */
	private boolean slideOut() {
		if (this.slider.x > -this.slider.width) {
			int targetX = Math.max(-this.slider.width, this.slider.x - this.slider.width / 3);
			this.slider.setPosition(targetX, super.display.getHeight() - this.slider.height);
			return false;
		}
		return true;
	}

	/**
	 * Acts on the key code in input[0], the only element read. The pair -1/-2 moves list cursors,
	 * -3/-4 makes side-to-side changes and -5 confirms. Most branches post a Message instead of
	 * changing currentState directly.
	 */
	public final void handleInput(int[] input) {
		if (this.currentState.equals(this.stateIds[0])) {
			if (input[0] == -5) {
				super.display.post(
						new Message(2, "cup", this.stateIds[1].getBytes(), new String[] { super.sceneId }));
				return;
			}
		} else {
			if (this.currentState.equals(this.stateIds[2])) {
				// Any key starts the exit of the title intro, and update finishes it.
				this.exiting = true;
				return;
			}
			if (this.currentState.equals("l")) {
				// moveCursor runs first for every key, and -5 leaves the index unchanged. setSound
				// receives true when the second of the two choices is selected.
				this.moveCursor(input[0], 1, -1, -2, false);
				if (input[0] == -5) {
					((GameCanvas) super.display).setSound(this.selectedIndex == 1);
					super.display.post(new Message(2, "cup", "c".getBytes(), new String[] { super.sceneId }));
					this.needsSave = true;
					return;
				}
			} else if (this.currentState.equals("k")) {
				this.moveCursor(input[0], 1, -1, -2, false);
				if (input[0] == -5) {
					if (this.selectedIndex == 0) {
						((GameCanvas) super.display).eraseProgress(true);
						this.musicPlayer.stop(true);
					}
					super.display.post(new Message(2, "cup", "i".getBytes(), new String[] { super.sceneId }));
					return;
				}
			} else if (this.currentState.equals("j")) {
				this.moveCursor(input[0], 1, -1, -2, false);
				if (input[0] == -5) {
					if (this.selectedIndex == 0) {
						super.display.post(new Message(2, "cup", "o".getBytes(), new String[] { super.sceneId }));
						((GameCanvas) super.display).noCupInProgress = true;
						return;
					}
					super.display.post(new Message(2, "cup", "n".getBytes(), new String[] { super.sceneId }));
					return;
				}
			} else if (this.currentState.equals("a") || this.currentState.equals("q") || this.currentState.equals("4")
					|| this.currentState.equals("3")) {
				// Keys are ignored until all entries have slid in, so no move or confirm can start
				// mid-animation.
				if (this.visibleCount == Math.min(6, this.menuActions[this.menuVariant].length)) {
					if (input[0] == -1) {
						this.menuIndex = this.menuIndex == 0 ? this.menuActions[this.menuVariant].length - 1
								: this.menuIndex - 1;
						// The window stays put while menuIndex is inside it. Stepping up from the
						// first entry wraps to the last, and the window jumps to min(length - 6,
						// menuIndex), or 0 when the row has six or fewer entries. Otherwise the
						// window moves up one.
						this.scrollOffset = (this.menuIndex >= this.scrollOffset && this.menuIndex < this.scrollOffset + this.visibleCount)
								? this.scrollOffset
								: (this.scrollOffset == 0
										? (this.menuActions[this.menuVariant].length - 6 <= 0 ? 0
												: Math.min(this.menuActions[this.menuVariant].length - 6,
														this.menuIndex))
										: this.scrollOffset - 1);
						this.tickEnabled = true;
						resetMarker();
						return;
					}
					if (input[0] == -2) {
						this.menuIndex = this.menuIndex == this.menuActions[this.menuVariant].length - 1 ? 0
								: this.menuIndex + 1;
						// Moving down past the window sets it to min(length - 6, menuIndex). With
						// 7 entries, going from 5 to 6 at offset 0 gives offset 1, and wrapping to
						// 0 gives 0.
						this.scrollOffset = (this.menuIndex >= this.scrollOffset && this.menuIndex < this.scrollOffset + this.visibleCount)
								? this.scrollOffset
								: (this.menuActions[this.menuVariant].length - 6 <= 0 ? 0
										: Math.min(this.menuActions[this.menuVariant].length - 6, this.menuIndex));
						this.tickEnabled = true;
						resetMarker();
						return;
					}
					// Confirm only unlocks input. The entries then retract in update, and the
					// action for menuIndex runs when visibleCount and the slider both reach zero.
					if (input[0] == -5) {
						this.menuShown = false;
						return;
					}
				}
			} else if (this.currentState.equals("n")) {
				if (input[0] == -1) {
					this.cupChoiceIndex = this.cupChoiceIndex == 0
							? this.cupChoiceActions[this.variantIndex].length - 1
							: this.cupChoiceIndex - 1;
					return;
				}
				if (input[0] == -2) {
					this.cupChoiceIndex = this.cupChoiceIndex == this.cupChoiceActions[this.variantIndex].length - 1 ? 0
							: this.cupChoiceIndex + 1;
					return;
				}
				if (input[0] == -5) {
					// The chosen line maps to an action through cupChoiceActions. With two lines,
					// C7 at index 0 posts q and C6 at index 1 posts j. With one line, C6 posts j.
					switch (this.cupChoiceActions[this.variantIndex][this.cupChoiceIndex]) {
					case 0: {
						super.display.post(Message.build("cup", new byte[][] { "q".getBytes() }));
						super.display.post(super.sceneId);
						break;
					}
					case 1:
						super.display.post(new Message(2, "cup", "j".getBytes(), new String[] { super.sceneId }));
						return;
					}
					return;
				}
			} else if (this.currentState.equals("b")) {
				// The panel receives every key first. A move starts only when none is running and
				// trophies exist: -3 steps back and -4 forward.
				this.panel.handleInput(input);
				if (!this.moving && this.trophyCount > 0) {
					if (input[0] == -3) {
						this.scrollDirection = -1;
					} else if (input[0] == -4) {
						this.scrollDirection = 1;
					} else {
						this.scrollDirection = 0;
					}
					if (Math.abs(this.scrollDirection) == 1) {
						this.moving = true;
						// selectedIndex jumps to the target at once, and selectedItem follows when
						// update ends the animation. Adding trophyCount keeps a left step from 0
						// non-negative: (0 + 5 - 1) % 5 = 4.
						this.selectedIndex = (this.selectedIndex + this.trophyCount + this.scrollDirection)
								% this.trophyCount;
						return;
					}
				}
			} else if (this.currentState.equals("1")) {
				this.panel.handleInput(input);
				return;
			} else if (this.currentState.equals("i")) {
				this.moveCursor(input[0], this.optionOrder.length - 1, -1, -2, false);
				// -3 and -4 toggle rows 0 and 1, while -5 acts only on row 2, which opens state k.
				if (input[0] != -3 && input[0] != -4) {
					if (input[0] == -5 && this.optionOrder[this.selectedIndex] == 2) {
						super.display.post(new Message(2, "cup", "k".getBytes(), new String[] { super.sceneId }));
						return;
					}
				} else {
					// musicEnabled is read after setSound to decide whether to restart or stop the
					// music.
					if (this.optionOrder[this.selectedIndex] == 0) {
						((GameCanvas) super.display).setSound(!((GameCanvas) super.display).musicEnabled);
						if (((GameCanvas) super.display).musicEnabled) {
							this.musicPlayer.play("a.mid", -1);
						} else {
							this.musicPlayer.stop(true);
						}
						this.needsSave = true;
						return;
					}
					if (this.optionOrder[this.selectedIndex] == 1) {
						((GameCanvas) super.display).sfxEnabled = !((GameCanvas) super.display).sfxEnabled;
						this.needsSave = true;
						return;
					}
				}
			} else if (this.currentState.equals("d") || this.currentState.equals("f")
					|| this.currentState.equals("g") || this.currentState.equals("h")) {
				this.panel.handleInput(input);
				return;
			} else if (this.currentState.equals("e")) {
				this.moveCursor(input[0], this.helpTitles.length - 1, -1, -2, false);
				if (input[0] == -5) {
					if (this.selectedIndex == 0) {
						super.display.post(
								new Message(2, "cup", "f".getBytes(), new String[] { super.sceneId }));
						return;
					}
					if (this.selectedIndex == 1) {
						super.display.post(
								new Message(2, "cup", "g".getBytes(), new String[] { super.sceneId }));
						return;
					}
					if (this.selectedIndex == 2) {
						super.display.post(
								new Message(2, "cup", "h".getBytes(), new String[] { super.sceneId }));
						return;
					}
				}
			} else if (this.currentState.equals("o") || this.currentState.equals("p")) {
				// Difficulty uses the wrapping cursor over 0 to 2 with -3 and -4. On -5, o erases
				// progress, sets the difficulty, starts a cup and clears noCupInProgress before
				// posting q. p sets the difficulty with cup mode off and posts y.
				this.moveCursor(input[0], 2, -3, -4, true);
				if (input[0] == -5) {
					if (this.currentState.equals("o")) {
						((GameCanvas) super.display).eraseProgress(false);
						((GameCanvas) super.display).setDifficulty((byte) this.selectedIndex);
						((GameCanvas) super.display).startCup();
						((GameCanvas) super.display).setCupMode(true);
						((GameCanvas) super.display).noCupInProgress = false;
						this.needsSave = true;
						super.display.post(Message.build("cup", new byte[][] { "q".getBytes() }));
					} else {
						((GameCanvas) super.display).setDifficulty((byte) this.selectedIndex);
						((GameCanvas) super.display).setCupMode(false);
						super.display.post(Message.build("cup", new byte[][] { "y".getBytes() }));
					}
					super.display.post(super.sceneId);
					return;
				}
			} else if (this.currentState.equals("u") || this.currentState.equals("t")) {
				if (input[0] == -1) {
					if (this.selectedIndex > 0) {
						this.selectedIndex--;
						return;
					}
				} else if (input[0] == -2) {
					// selectedIndex is the first visible row and stays within 0 to
					// tableRows.length - visibleRows. When the table is shorter than the window,
					// -2 does nothing.
					if (this.selectedIndex < this.tableRows.length - this.visibleRows) {
						this.selectedIndex++;
						return;
					}
				} else {
					if (input[0] == -3) {
						this.horizontalScroll = 0;
						return;
					}
					// horizontalScroll is only ever 0 or 3, and 3 is allowed only when there are
					// more than 5 table headers.
					if (input[0] == -4 && 5 < this.tableHeaders.length) {
						this.horizontalScroll = 3;
						return;
					}
				}
			} else if (this.currentState.equals("w") || this.currentState.equals("x")) {
				if (input[0] == -5) {
					if (this.currentState.equals("w")) {
						// onMessage does not read its first argument. The command id alone selects
						// the branch.
						onMessage(-4, GameCanvas.commandNext);
						return;
					}
					onMessage(-4, GameCanvas.commandOk);
					return;
				}
				// Horizontal keys wrap over the two columns of teamKits row 0 and reload the
				// preview in the new colour.
				this.moveCursor(input[0], this.teamKits[0].length - 1, -3, -4, true);
				if (input[0] == -3 || input[0] == -4) {
					this.kitPreview.reset();
					this.kitPreview.load("011", false, false,
							GameCanvas.kitColours[this.teamKits[0][this.selectedIndex]]);
					return;
				}
			} else if (this.currentState.equals("y")) {
				// The badge strip moves only when idle. selectedIndex wraps over the seven
				// opponentIds at once, and update moves selectedItem after the slide. -5 is
				// handled even during a move, and because onMessage reads selectedItem it picks
				// the item shown before the move.
				if (!this.moving) {
					if (input[0] == -3) {
						this.selectedIndex = this.selectedIndex == 0 ? this.opponentIds.length - 1
								: this.selectedIndex - 1;
						this.scrollDirection = -1;
						this.moving = true;
					} else if (input[0] == -4) {
						this.selectedIndex = this.selectedIndex == this.opponentIds.length - 1 ? 0
								: this.selectedIndex + 1;
						this.scrollDirection = 1;
						this.moving = true;
					}
				}
				if (input[0] == -5) {
					onMessage(-7, GameCanvas.commandOk);
					return;
				}
			} else if (this.currentState.equals("v")) {
				// The wrapping cursor runs over the squad names, and Math.max keeps the range at 0
				// for an empty squad.
				this.moveCursor(input[0], Math.max(0, this.squadNames.length - 1), -3, -4, true);
				return;
			} else if (this.currentState.equals("r") || this.currentState.equals("s")) {
				int maxIndex;
				// -1 and -2 select row 0 or row 1 directly instead of stepping.
				if (input[0] == -1) {
					this.selectedIndex = 0;
					return;
				}
				if (input[0] == -2) {
					this.selectedIndex = 1;
					return;
				}
				if (input[0] == -3) {
					// Left cycles the chosen row's value backward and wraps to its last index. Row
					// 0 ranges over formationTable and row 1 over levelNames. The slot layout is
					// rebuilt because it depends on both values.
					maxIndex = this.selectedIndex == 0 ? GameCanvas.formationTable.length - 1
							: this.levelNames.length - 1;
					this.tactics[this.selectedIndex] = this.tactics[this.selectedIndex] > 0
							? this.tactics[this.selectedIndex] - 1
							: maxIndex;
					this.slots = this.buildSlots(GameCanvas.formationTable[this.tactics[0]],
							new int[] {
									70 + (super.display.getWidth() - 70 - UiPainter.metrics[1]),
									this.rowYs[2] },
							this.tactics[1]);
					UiPainter.slotView = this.slots;
					if (this.selectedIndex == 1) {
						UiPainter.setBoardLevel(this.tactics[1], true);
					}
					return;
				}
				if (input[0] == -4) {
					maxIndex = this.selectedIndex == 0 ? GameCanvas.formationTable.length - 1
							: this.levelNames.length - 1;
					// -4 steps forward and wraps to 0 past the last index. The slots and board are
					// updated the same way as for -3.
					this.tactics[this.selectedIndex] = this.tactics[this.selectedIndex] < maxIndex
							? this.tactics[this.selectedIndex] + 1
							: 0;
					this.slots = this.buildSlots(GameCanvas.formationTable[this.tactics[0]],
							new int[] {
									70 + (super.display.getWidth() - 70 - UiPainter.metrics[1]),
									this.rowYs[2] },
							this.tactics[1]);
					UiPainter.slotView = this.slots;
					if (this.selectedIndex == 1) {
						UiPainter.setBoardLevel(this.tactics[1], true);
					}
					return;
				}
				if (input[0] == -5) {
					// -5 goes through onMessage with commandNext, which stores both values and
					// moves on.
					onMessage(-4, GameCanvas.commandNext);
				}
			}
		}
	}

	/**
	 * Lays out 11 slots of {x, y, 0}. Each element of counts fills the next counts[row] slots: row
	 * 0 as type 2, row 1 as type 1 and later rows as type 0. Slot 10 is always type 3, so the
	 * counts must sum to at most 10. With counts {4, 4, 2}, slots 0 to 3 are type 2, 4 to 7 type 1
	 * and 8 and 9 type 0; a smaller sum leaves the unused slots at {0, 0, 0}.
	 */
	private int[][] buildSlots(int[] counts, int[] origin, int layout) {
		int[][] slotData = new int[11][3];
		int slotIndex = 0;
		for (int row = 0; row < counts.length; row++) {
			int rowType;
			if (row == 0) {
				rowType = 2;
			} else if (row == 1) {
				rowType = 1;
			} else {
				rowType = 0;
			}
			for (int col = 0; col < counts[row]; col++) {
				slotData[slotIndex] = slotPosition((byte) rowType, col, counts[row], origin, layout);
				slotIndex++;
			}
		}
		slotData[10] = slotPosition((byte) 3, 1, 1, origin, layout);
		return slotData;
	}

	/**
	 * Spreads totalSlots slots evenly across metrics[1], each at the centre of its share: with a
	 * width of 100 and 4 slots, x is 12, 37, 62 and 87. y counts up from origin[1] by a fraction
	 * of metrics[5]: 5/7 for type 0, 1/2 for type 1 and 1/7 for type 2, computed with integer
	 * division.
	 */
	private int[] slotPosition(byte type, int slotIndex, int totalSlots, int[] origin, int layout) {
		int[] pos = new int[3];
		pos[0] = UiPainter.metrics[1] / (totalSlots * 2) + UiPainter.metrics[1] * slotIndex / totalSlots;
		pos[1] = origin[1];
		pos[2] = 0;
		int shift = 0;
		// Layout 2 moves the rows up by half a slot height (6 pixels) and layout 1 moves them down
		// by the same; other layouts leave them.
		if (layout == 2) {
			shift = this.slotSize[1] / 2;
		} else if (layout == 1) {
			shift = -this.slotSize[1] / 2;
		}
		switch (type) {
		case 0:
			// With metrics[5] = 70 and origin 68, type 0 lands at 68 - 50 = 18, type 1 at 33 and
			// type 2 at 58, before the shift.
			pos[1] -= UiPainter.metrics[5] / 7 * 5 + shift;
			break;

		case 1:
			pos[1] -= UiPainter.metrics[5] / 2 + shift;
			break;

		case 2:
			pos[1] -= UiPainter.metrics[5] / 7 + shift;
			break;

		case 3:
			// Type 3 ignores origin and layout: it is centred in x and sits one slot height above
			// the bottom of the board height.
			pos[0] = UiPainter.metrics[1] / 2;
			pos[1] = UiPainter.metrics[5] - this.slotSize[1];
			break;
		}
		return pos;
	}

	/**
	 * Moves selectedIndex for prevKey and nextKey and ignores every other key. With wrap, 0 steps
	 * back to maxIndex and maxIndex steps forward to 0. Without wrap the index is clamped to
	 * 0..maxIndex, so prevKey at 0 keeps 0.
	 */
	private void moveCursor(int key, int maxIndex, int prevKey, int nextKey, boolean wrap) {
		if (key == prevKey) {
			if (wrap) {
				this.selectedIndex = this.selectedIndex == 0 ? maxIndex : this.selectedIndex - 1;
				return;
			}
			this.selectedIndex = Math.max(0, --this.selectedIndex);
			return;
		}
		if (key == nextKey) {
			if (wrap) {
				this.selectedIndex = this.selectedIndex == maxIndex ? 0 : this.selectedIndex + 1;
				return;
			}
			this.selectedIndex = Math.min(maxIndex, ++this.selectedIndex);
		}
	}

	/**
	 * Restarts both marker patterns at their first element and clears the tick count, so every
	 * move starts the marker animation over.
	 */
	private void resetMarker() {
		this.markerSteps[0] = 0;
		this.markerSteps[1] = 0;
		this.markerTicks = 0;
		this.markerFrames[0] = this.markerPatterns[0][this.markerSteps[0]];
		this.markerFrames[1] = this.markerPatterns[1][this.markerSteps[1]];
	}

	public final void onPointerDrag(int[] coords) {
	}

	/**
	 * Handles the soft-key commands. The command id, compared against the GameCanvas command ids,
	 * decides the next post for the current state.
	 */
	public final void onMessage(int key, String command) {
		// In the help texts, cancel goes back to e, while back hides the menu and marks a pending
		// return, the same retract used at the end of this method.
		if (this.currentState.equals("f") || this.currentState.equals("g") || this.currentState.equals("h")) {
			if (GameCanvas.commandCancel.equals(command)) {
				super.display.post(new Message(2, "cup", "e".getBytes(), new String[] { super.sceneId }));
			} else if (GameCanvas.commandBack.equals(command)) {
				this.menuShown = false;
				this.moving = true;
				resetMarker();
				this.visibleCount = 0;
				this.slideOffset = 0;
			}
		} else if (!this.currentState.equals("o") && !this.currentState.equals("p")) {
			if (!this.currentState.equals("w") && !this.currentState.equals("x")) {
				if (this.currentState.equals("y")) {
					// Maps the carousel item to the friendly's opponent: item 5 gives 7, and item 6
					// gives 1 because 8 is over 7.
					if (GameCanvas.commandOk.equals(command)) {
						((GameCanvas) super.display).setFriendlyOpponent(this.selectedItem + 2 > 7 ? 1 : this.selectedItem + 2);
						super.display.post(Message.build("cup", new byte[][] { "3".getBytes() }));
						super.display.post(super.sceneId);
					}
				} else if (!this.currentState.equals("r") && !this.currentState.equals("s")
						&& !this.currentState.equals("v")) {
					// Any non-null command first hides the menu and clears the marker. OK then
					// forwards the message parts, and back posts q.
					if (this.currentState.equals("b")) {
						if (command != null) {
							this.menuShown = false;
							resetMarker();
							this.visibleCount = 0;
						}
						if (GameCanvas.commandOk.equals(command)) {
							forwardParts();
						} else if (GameCanvas.commandBack.equals(command)) {
							super.display.post(new Message(2, "cup", "q".getBytes(), new String[] { super.sceneId }));
						}
					} else if (this.currentState.equals("1")) {
						if (GameCanvas.commandOk.equals(command)) {
							forwardParts();
						}
					} else if (this.currentState.equals("u") || this.currentState.equals("t")) {
						// Tables and fixtures: back returns to q, and OK forwards the pending
						// parts.
						if (GameCanvas.commandBack.equals(command)) {
							super.display.post(new Message(2, "cup", "q".getBytes(), new String[] { super.sceneId }));
						} else if (GameCanvas.commandOk.equals(command)) {
							forwardParts();
						}
					} else if ((this.currentState.equals("0") || this.currentState.equals("2"))
							&& GameCanvas.commandOk.equals(command)) {
						forwardParts();
					}
				} else if (GameCanvas.commandBack.equals(command)) {
					// Back from "r", "s" or "v" goes to "4" when halfTime is set, otherwise to
					// "q".
					if (GameCanvas.halfTime) {
						super.display.post(Message.build("cup", new byte[][] { "4".getBytes() }));
					} else {
						super.display.post(Message.build("cup", new byte[][] { "q".getBytes() }));
					}
					super.display.post(super.sceneId);
				} else {
					((GameCanvas) super.display).setFormation(this.tactics[0], 0);
					((GameCanvas) super.display).setLevel(this.tactics[1], 0);
					// Any command other than back first stores both chosen values. Only commandNext
					// then moves on.
					this.needsSave = true;
					if (this.currentState.equals("s") && GameCanvas.commandNext.equals(command)) {
						if (GameCanvas.halfTime) {
							this.startMatch();
						} else {
							super.display.post(Message.build("cup", new byte[][] { "3".getBytes() }));
							super.display.post(super.sceneId);
						}
					} else if (this.currentState.equals("r") && GameCanvas.commandNext.equals(command)) {
						if (GameCanvas.halfTime) {
							super.display.post(Message.build("cup", new byte[][] { "4".getBytes() }));
						} else {
							super.display.post(Message.build("cup", new byte[][] { "q".getBytes() }));
						}
						super.display.post(super.sceneId);
					}
				}
			} else if (GameCanvas.commandOk.equals(command) || GameCanvas.commandNext.equals(command)) {
				((GameCanvas) super.display).matchKits = new int[] {
						GameCanvas.kitColours[this.teamKits[0][this.selectedIndex]], this.opponentKitColour };
				// For "x" the stored pair is followed by startMatch. For "w" the scene moves on
				// to "3".
				if (this.currentState.equals("x")) {
					this.startMatch();
				} else {
					super.display.post(Message.build("cup", new byte[][] { "3".getBytes() }));
					super.display.post(super.sceneId);
				}
			}
		} else if (GameCanvas.commandOk.equals(command)) {
			// commandOk on "o" or "p" acts like the confirm key.
			handleInput(new int[] { -5 });
		} else if (GameCanvas.commandBack.equals(command)) {
			// Back on o or p returns to a.
			super.display.post(new Message(2, "cup", "a".getBytes(), new String[] { super.sceneId }));
		}
		// For d, i, e and n, back clears the entries at once and sets moving. update therefore
		// skips the retract, waits for slideOut and then posts a.
		if ((this.currentState.equals("d") || this.currentState.equals("i") || this.currentState.equals("e")
				|| this.currentState.equals("n")) && GameCanvas.commandBack.equals(command)) {
			this.menuShown = false;
			this.moving = true;
			resetMarker();
			this.visibleCount = 0;
			this.slideOffset = 0;
		}
	}

	/**
	 * Re-posts the parts from the last message as the next target, so b, 1, u, t, 0 and 2 continue
	 * to what the message that opened them named. Parts {q, x, y} become {q, 2, x, y}, a single
	 * part is sent alone, and no parts post nothing.
	 */
	private void forwardParts() {
		if (this.messageParts == null || this.messageParts.length <= 0) {
			return;
		}
		byte[][] payloadParts;
		// first part, then the number of remaining parts, then the parts themselves
		if (this.messageParts.length > 1) {
			payloadParts = new byte[2 + (this.messageParts.length - 1)][];
			payloadParts[0] = this.messageParts[0].getBytes();
			payloadParts[1] = String.valueOf(this.messageParts.length - 1).getBytes();
			for (int i = 0; i < this.messageParts.length - 1; i++) {
				payloadParts[2 + i] = this.messageParts[1 + i].getBytes();
			}
		} else {
			payloadParts = new byte[][] { this.messageParts[0].getBytes() };
		}
		super.display.post(new Message(2, "cup", Message.join(payloadParts),
				new String[] { super.sceneId }));
	}

	/**
	 * Draws the current state. The logo and title states have their own full-screen branches. All
	 * other states draw the tiled left column, the dark blue right area and the corner icons, then
	 * a state-specific body, the slider and, for k, a list overlay. Soft keys are drawn last, over
	 * everything.
	 */
	public final void render(Graphics graphics) {
		if (this.currentState.equals(this.stateIds[0])) {
			if (this.logoFrames != null) {
				graphics.setColor(0);
				graphics.fillRect(0, 0, super.display.getWidth(), super.display.getHeight());
				// Phase test of logoTimer / 2 against frameThresholds. From phase 46 on the screen
				// stays black, and from 50 (logoTimer 100) stateIds[1] is posted on each render
				// until the state changes.
				if (this.logoTimer / (this.frameDuration / 10) >= this.frameThresholds[4]) {
					if (this.logoTimer / (this.frameDuration / 10) >= this.frameThresholds[5]) {
						super.display.post(new Message(2, "cup", this.stateIds[1].getBytes(),
								new String[] { super.sceneId }));
					}
				} else {
					// Centres the 56-pixel logo horizontally, and the logo plus the bar below it
					// vertically. With a 208-pixel display, y is (208 - 62 - 10) / 2 = 68.
					int[] origin = new int[] {
							(super.display.getWidth() - this.logoFrames[0][2]) / 2,
							(super.display.getHeight() - this.logoFrames[7][5] - this.logoFrames[7][3]) / 2 };
					for (int i = 0; i < this.logoFrameIndexes.length; i++) {
						this.logoSprite.setPosition(origin[0] + this.logoFrames[this.logoFrameIndexes[i]][4],
								origin[1] + this.logoFrames[this.logoFrameIndexes[i]][5]);
						this.logoSprite.drawRegion(graphics, this.logoFrames[this.logoFrameIndexes[i]][0],
								this.logoFrames[this.logoFrameIndexes[i]][1],
								this.logoFrames[this.logoFrameIndexes[i]][2],
								this.logoFrames[this.logoFrameIndexes[i]][3]);
					}
					int offset = 0;
					// Before phase 4, two black bands of height offset cover the top and bottom of
					// the logo and shrink: at logoTimer 0 offset is 28 * 8 / 8 = 28, and at 4 it
					// is 14.
					if (this.logoTimer / (this.frameDuration / 10) < this.frameThresholds[0]) {
						offset = this.logoFrames[0][3] / 2 * (this.frameThresholds[0] * (this.frameDuration / 10) - this.logoTimer)
								/ (this.frameThresholds[0] * (this.frameDuration / 10));
					} else if (this.logoTimer / (this.frameDuration / 10) < this.frameThresholds[1]) {
						// Phases 4 to 6 add the bar row and uncover it downward with barHeight =
						// 10 * (logoTimer - 8) / 6, so at logoTimer 11 five of its ten pixel rows
						// show.
						this.logoFrameIndexes[2] = 7;
						int barHeight = this.logoFrames[7][3]
								* (this.logoTimer - this.frameThresholds[0] * (this.frameDuration / 10))
								/ ((this.frameThresholds[1] - this.frameThresholds[0]) * (this.frameDuration / 10));
						graphics.setColor(0);
						graphics.fillRect(0, origin[1] + this.logoFrames[7][5] + barHeight,
								super.display.getWidth(),
								this.logoFrames[7][3] - barHeight);
						offset = 0;
					} else if (this.logoTimer / (this.frameDuration / 10) < this.frameThresholds[2]) {
						// Phases 7 to 12 step element 1 through rows 1 to 6, one per phase. Phases
						// 13 to 39 show row 0 again.
						this.logoFrameIndexes[1] = 1 + this.logoTimer / (this.frameDuration / 10)
								- this.frameThresholds[1];
					} else if (this.logoTimer / (this.frameDuration / 10) < this.frameThresholds[3]) {
						this.logoFrameIndexes[1] = 0;
					} else if (this.logoTimer / (this.frameDuration / 10) < this.frameThresholds[4]) {
						// Phases 40 to 45 reverse the opening: the bar is covered again from
						// below, and the bands grow back as 28 * (logoTimer - 80) / 12.
						int barHeight = this.logoFrames[7][3]
								* (this.frameThresholds[4] * (this.frameDuration / 10) - this.logoTimer)
								/ ((this.frameThresholds[4] - this.frameThresholds[3]) * (this.frameDuration / 10));
						graphics.setColor(0);
						graphics.fillRect(0, origin[1] + this.logoFrames[7][5] + barHeight,
								super.display.getWidth(),
								this.logoFrames[7][3] - barHeight);
						offset = this.logoFrames[0][3] / 2 * (this.logoTimer - this.frameThresholds[3] * (this.frameDuration / 10))
								/ ((this.frameThresholds[4] - this.frameThresholds[3]) * (this.frameDuration / 10));
					}
					if (offset > 0) {
						graphics.setColor(0);
						graphics.fillRect(0, origin[1], super.display.getWidth(), offset);
						graphics.fillRect(0, origin[1] + this.logoFrames[0][3] - offset,
								super.display.getWidth(), offset);
					}
				}
			}
		} else if (this.currentState.equals("l")) {
			drawList(graphics, this.selectedIndex, this.musicPromptLines, this.choiceLabels);
		} else if (this.currentState.equals(this.stateIds[2])) {
			this.backdrop.draw(graphics);
			// The text shows for five ticks and hides for five. It stays shown while the intro
			// slides, because blinkCounter is still 0.
			if (this.blinkCounter % 10 < 5) {
				graphics.setColor(0);
				graphics.fillRect((super.display.getWidth() - this.font.stringWidth(this.footerText)) / 2,
						this.footerBar.y - this.font.lineHeight() - 2, this.font.stringWidth(this.footerText),
						this.font.lineHeight());
				this.font.drawText(graphics, this.footerText,
						(super.display.getWidth() - this.font.stringWidth(this.footerText)) / 2,
						this.footerBar.y - this.font.lineHeight() - 2);
			}
			graphics.setColor(0);
			graphics.fillRect(0, this.footerBar.y, super.display.getWidth(), this.footerBar.height);
			this.footerBar.draw(graphics);
		} else {
			// Tiles fill the 70-pixel left column with 70 / width copies; 16-pixel tiles give four
			// copies covering 64 pixels.
			for (int i = 0; i < 70 / this.tileSprite.width; i++) {
				this.tileSprite.setPosition(this.tileSprite.width * i, 0);
				this.tileSprite.draw(graphics);
			}
			graphics.setColor(0x041041);
			graphics.fillRect(70, 0, super.display.getWidth() - 70, super.display.getHeight());
			this.topRightIcon.draw(graphics);
			this.cornerIcon.draw(graphics);
			if (!this.currentState.equals("a") && !this.currentState.equals("q") && !this.currentState.equals("4")
					&& !this.currentState.equals("3")) {
				if (this.currentState.equals("d")) {
					this.panelFrame.setFrame(5);
					this.panelFrame.draw(graphics);
					this.panel.render(graphics, true);
				} else if (!this.currentState.equals("b") && !this.currentState.equals("1")) {
					if (this.currentState.equals("e")) {
						this.panelFrame.setFrame(12);
						this.panelFrame.draw(graphics);
						for (int i = 0; i < this.helpTitles.length; i++) {
							if (i == this.selectedIndex) {
								this.buttonSprite.setFrame(0);
							} else {
								this.buttonSprite.setFrame(1);
							}
							// Entries start at y 66, each one button height plus 27 pixels below
							// the last. The selected entry uses button frame 0.
							this.buttonSprite.setPosition(
									70 + (super.display.getWidth() - 70 - this.buttonSprite.width) / 2,
									this.buttonOffsets[0] + (this.buttonSprite.height + this.buttonOffsets[1]) * i);
							this.buttonSprite.draw(graphics);
							UiPainter.drawDivider(graphics, 70, this.buttonSprite.y,
									super.display.getWidth() - 70, 0, (byte) -1);
							this.font.drawText(graphics, this.helpTitles[i],
									70 + (super.display.getWidth() - 70 - this.font.stringWidth(this.helpTitles[i])) / 2,
									this.buttonSprite.y + (this.buttonSprite.height - this.font.lineHeight()) / 2);
							UiPainter.drawDivider(graphics, 70, this.buttonSprite.y + this.font.lineHeight(),
									super.display.getWidth() - 70, 0, (byte) 1);
						}
					} else if (this.currentState.equals("j")) {
						this.panelFrame.setFrame(7);
						this.panelFrame.draw(graphics);
						drawList(graphics, this.selectedIndex, this.keepCupLines,
								new String[] { GameCanvas.labelNo, GameCanvas.labelYes });
					} else if (!this.currentState.equals("f") && !this.currentState.equals("g")
							&& !this.currentState.equals("h")) {
						if (this.currentState.equals("i")) {
							this.panelFrame.setFrame(6);
							this.panelFrame.draw(graphics);
							this.advanceBob();
							for (int i = 0; i < this.optionOrder.length; i++) {
								// Option rows are 43 pixels apart, with the label at 45 + 43 * i
								// and the button below it. Row 2 puts its label on the button
								// itself. Rows 0 and 1 show the toggle value on the button with
								// arrows, and only the selected row's arrows bounce.
								int rowY = 45 + i * 43 + this.font.lineHeight() + UiPainter.separators.length;
								if (this.optionOrder[i] == 2) {
									UiPainter.drawDivider(graphics, 70, rowY, super.display.getWidth() - 70, 2, (byte) -1);
									UiPainter.drawDivider(graphics, 70, rowY + this.buttonSprite.height,
											super.display.getWidth() - 70, 1, (byte) 1);
									this.buttonSprite.setFrame(i == this.selectedIndex ? 0 : 1);
									this.buttonSprite.setPosition(
											70 + (super.display.getWidth() - 70 - this.buttonSprite.width) / 2, rowY);
									this.buttonSprite.draw(graphics);
									this.font.drawText(graphics, this.optionLabels[i],
											70 + (super.display.getWidth() - 70
													- this.font.stringWidth(this.optionLabels[i])) / 2,
											this.buttonSprite.y - (this.font.lineHeight() - this.buttonSprite.height) / 2);
								} else {
									this.font.drawText(graphics, this.optionLabels[i],
											70 + (super.display.getWidth() - 70
													- this.font.stringWidth(this.optionLabels[i])) / 2,
											45 + i * 43);
									UiPainter.drawDivider(graphics, 70, rowY, super.display.getWidth() - 70, 2, (byte) -1);
									UiPainter.drawDivider(graphics, 70, rowY + this.buttonSprite.height,
											super.display.getWidth() - 70, 1, (byte) 1);
									this.buttonSprite.setFrame(i == this.selectedIndex ? 0 : 1);
									this.buttonSprite.setPosition(
											70 + (super.display.getWidth() - 70 - this.buttonSprite.width) / 2, rowY);
									this.buttonSprite.draw(graphics);
									String text = "";
									if (this.optionOrder[i] == 0) {
										text = this.toggleLabels[((GameCanvas) super.display).musicEnabled ? 0 : 1];
									} else if (this.optionOrder[i] == 1) {
										text = this.toggleLabels[((GameCanvas) super.display).sfxEnabled ? 0 : 1];
									}
									this.font.drawText(graphics, text,
											70 + (super.display.getWidth() - 70 - this.font.stringWidth(text)) / 2,
											this.buttonSprite.y - (this.font.lineHeight() - this.buttonSprite.height) / 2);
									int bounce = this.bounceOffset;
									if (i != this.selectedIndex) {
										bounce = 0;
									}
									drawArrow(graphics, 2, this.buttonSprite.x - 2 - arrowSize[1] - bounce,
											this.buttonSprite.y + (this.buttonSprite.height - arrowSize[0]) / 2,
											arrowSize[0], arrowSize[1]);
									drawArrow(graphics, 3, this.buttonSprite.x + this.buttonSprite.width + 2 + bounce,
											this.buttonSprite.y + (this.buttonSprite.height - arrowSize[0]) / 2,
											arrowSize[0], arrowSize[1]);
								}
							}
						} else if (!this.currentState.equals("o") && !this.currentState.equals("p")) {
							if (this.currentState.equals("n")) {
								this.panelFrame.setFrame(7);
								this.panelFrame.draw(graphics);
								drawList(graphics, this.cupChoiceIndex, null, this.cupChoiceLines);
							} else if (this.currentState.equals("u")) {
								this.panelFrame.setFrame(11);
								this.panelFrame.draw(graphics);
								int panelX = (super.display.getWidth() - this.sectionBounds[1]) / 2;
								UiPainter.drawPanel(graphics, panelX, this.sectionBounds[0], this.sectionBounds[1],
										this.listHeight);
								// Five equal columns of the 153-pixel panel, 30 pixels each:
								// column 0 numbers the row, column 1 holds the badge and columns 2
								// to 4 hold values.
								int colW = this.sectionBounds[1] / 5;
								for (int column = 0; column < 4; column++) {
									// Header j labels value tableRows[row][j]. Unscrolled, headers
									// 0 to 3 are drawn over values 1 to 3. With horizontalScroll 3
									// and six headers, headers 0, 4 and 5 are drawn over values 4
									// and 5.
									if (column + this.horizontalScroll < this.tableHeaders.length) {
										int slot = column == 0 ? column : column + 1;
										this.font.drawText(graphics,
												this.tableHeaders[column == 0 ? column : column + this.horizontalScroll],
												panelX + slot * colW
														+ (colW - this.font.stringWidth(this.tableHeaders[column == 0 ? column
																: column + this.horizontalScroll])) / 2,
												this.sectionBounds[0] + 4);
									}
								}
								int row = 0;
								int rowTop = this.sectionBounds[0] + this.font.lineHeight() + 8;
								// Draws visibleRows rows starting at selectedIndex. The stripe
								// colour follows the absolute row number, so stripes stay with
								// their rows while scrolling.
								for (int statIdx = this.selectedIndex; statIdx < this.visibleRows
										+ this.selectedIndex; statIdx++) {
									int rowY = rowTop + this.rowHeight * row;
									if (statIdx % 2 == 0) {
										graphics.setColor(0x2568B7);
									} else {
										graphics.setColor(0x002899);
									}
									graphics.fillRect(panelX, rowY, this.sectionBounds[1], this.rowHeight);
									this.font.drawText(graphics,
											(statIdx + 1) + ".",
											panelX + (colW - this.font.stringWidth((statIdx + 1) + ".")) / 2,
											rowY + (this.rowHeight - this.font.lineHeight()) / 2);
									this.badgeSprite.setFrame(this.tableRows[statIdx][0]);
									this.badgeSprite.setPosition(panelX + colW + (colW - this.badgeSprite.width) / 2,
											rowY + (this.rowHeight - this.badgeSprite.height) / 2);
									this.badgeSprite.draw(graphics);
									for (int col = this.horizontalScroll; col < Math.min(
											this.horizontalScroll + 5 - 2, this.tableHeaders.length - 1); col++) {
										this.font.drawText(graphics,
												String.valueOf(this.tableRows[statIdx][col + 1]),
												panelX + colW * (2 + col - this.horizontalScroll)
														+ (colW - this.font.stringWidth(
																String.valueOf(this.tableRows[statIdx][col + 1]))) / 2,
												rowY + (this.rowHeight - this.font.lineHeight()) / 2);
									}
									row++;
								}
								// Down arrow when rows remain below the window, up arrow when it
								// is scrolled. The side arrows show which horizontal position is
								// still available.
								if (this.visibleRows + this.selectedIndex < this.tableRows.length) {
									drawArrow(graphics, 1, panelX + this.sectionBounds[1] / 2,
											this.sectionBounds[0] + this.listHeight + UiPainter.separators.length + 2,
											arrowSize[0], arrowSize[1]);
								}
								if (this.selectedIndex > 0) {
									drawArrow(graphics, 0, panelX + this.sectionBounds[1] / 2 - arrowSize[0],
											this.sectionBounds[0] + this.listHeight + UiPainter.separators.length + 2,
											arrowSize[0], arrowSize[1]);
								}
								if (this.horizontalScroll == 0 && 5 < this.tableHeaders.length) {
									drawArrow(graphics, 3, panelX + this.sectionBounds[1],
											this.sectionBounds[0] + this.listHeight / 2 + UiPainter.separators.length + 2,
											arrowSize[0], arrowSize[1]);
								}
								if (this.horizontalScroll > 0) {
									drawArrow(graphics, 2, panelX + this.sectionBounds[1],
											this.sectionBounds[0] + this.listHeight / 2 + UiPainter.separators.length + 2,
											arrowSize[0], arrowSize[1]);
								}
							} else if (!this.currentState.equals("w") && !this.currentState.equals("y")
									&& !this.currentState.equals("x")) {
								if (!this.currentState.equals("r") && !this.currentState.equals("s")) {
									if (this.currentState.equals("t")) {
										this.panelFrame.setFrame(8);
										this.panelFrame.draw(graphics);
										int panelX = (super.display.getWidth() - this.sectionBounds[1]) / 2;
										UiPainter.drawPanel(graphics, panelX, this.sectionBounds[0],
												this.sectionBounds[1], this.listHeight);
										// The seven-column width is used only to centre the row
										// numbers; the other fixture columns come from columnX.
										int colW = this.sectionBounds[1] / 7;
										this.font.drawText(graphics, this.fixtureHeaders[0], this.columnX[0],
												this.sectionBounds[0] + 4);
										this.font.drawText(graphics, this.fixtureHeaders[1],
												this.columnX[2] - this.font.stringWidth(this.fixtureHeaders[1]) / 2,
												this.sectionBounds[0] + 4);
										int iterIdx = 0;
										int rowTop = this.sectionBounds[0] + this.font.lineHeight() + 8;
										for (int row = this.selectedIndex; row < this.visibleRows
												+ this.selectedIndex; row++) {
											int rowY = rowTop + this.rowHeight * iterIdx;
											if (row % 2 == 0) {
												graphics.setColor(0x2568B7);
											} else {
												graphics.setColor(0x002899);
											}
											graphics.fillRect(panelX, rowY, this.sectionBounds[1], this.rowHeight);
											this.font.drawText(graphics,
													(row + 1) + ".",
													panelX + (colW - this.font.stringWidth((row + 1) + ".")) / 2,
													rowY + (this.rowHeight - this.font.lineHeight()) / 2);
											// Columns 0 and 1 of a fixture row are the two badge
											// frames, each drawn with its team code right-aligned
											// under it. Columns 2 and 3 are the scores.
											this.badgeSprite.setFrame(this.tableRows[row][0]);
											this.badgeSprite.setPosition(this.columnX[1], rowY + 4);
											this.badgeSprite.draw(graphics);
											this.font.drawText(graphics,
													this.teamCodes[this.tableRows[row][0]],
													this.badgeSprite.x
															+ (this.badgeSprite.width - this.font.stringWidth(
																	this.teamCodes[this.tableRows[row][0]])),
													this.badgeSprite.y + this.badgeSprite.height + 4);
											this.badgeSprite.setFrame(this.tableRows[row][1]);
											this.badgeSprite.setPosition(this.columnX[3], rowY + 4);
											this.badgeSprite.draw(graphics);
											this.font.drawText(graphics,
													this.teamCodes[this.tableRows[row][1]],
													this.badgeSprite.x
															+ (this.badgeSprite.width - this.font.stringWidth(
																	this.teamCodes[this.tableRows[row][1]])),
													this.badgeSprite.y + this.badgeSprite.height + 4);
											this.font.drawText(graphics, " : ", this.columnX[2],
													rowY + (this.rowHeight - this.font.lineHeight()) / 2);
											// 999 marks a match without a result
											if (this.tableRows[row][2] != 999) {
												this.font.drawText(graphics,
														String.valueOf(this.tableRows[row][2]),
														this.columnX[2] - this.font.stringWidth(
																String.valueOf(this.tableRows[row][2])),
														rowY + (this.rowHeight - this.font.lineHeight()) / 2);
												this.font.drawText(graphics,
														String.valueOf(this.tableRows[row][3]),
														this.columnX[2] + this.font.stringWidth(" : "),
														rowY + (this.rowHeight - this.font.lineHeight()) / 2);
											}
											iterIdx++;
										}
										if (this.visibleRows + this.selectedIndex < this.tableRows.length) {
											drawArrow(graphics, 1, panelX + this.sectionBounds[1] / 2,
													this.sectionBounds[0] + this.listHeight
															+ UiPainter.separators.length + 2,
													arrowSize[0], arrowSize[1]);
										}
										if (this.selectedIndex > 0) {
											drawArrow(graphics, 0, panelX + this.sectionBounds[1] / 2 - arrowSize[0],
													this.sectionBounds[0] + this.listHeight
															+ UiPainter.separators.length + 2,
													arrowSize[0], arrowSize[1]);
										}
									} else if (this.currentState.equals("v")) {
										this.panelFrame.setFrame(3);
										this.panelFrame.draw(graphics);
										// Three buttons 40 pixels apart from y 55, each with its
										// label above: goalsFor, goalsAgainst, and the selected
										// squad name with bouncing arrows.
										for (int i = 0; i < this.summaryLabels.length; i++) {
											this.buttonSprite.setFrame(0);
											// The third button switches to frame 1 when
											// selectedIndex lies past the last squad member.
											if (i == 2 && ((GameCanvas) super.display).squadSize - 1 < this.selectedIndex) {
												this.buttonSprite.setFrame(1);
											}
											this.buttonSprite.setPosition(
													70 + (super.display.getWidth() - 70 - this.buttonSprite.width) / 2,
													55 + i * 40);
											UiPainter.drawDivider(graphics, 70, this.buttonSprite.y,
													super.display.getWidth() - 70, 0, (byte) -1);
											UiPainter.drawDivider(graphics, 70,
													this.buttonSprite.y + this.buttonSprite.height,
													super.display.getWidth() - 70, 0, (byte) 1);
											this.buttonSprite.draw(graphics);
											this.font.drawText(graphics, this.summaryLabels[i],
													70 + (super.display.getWidth() - 70
															- this.font.stringWidth(this.summaryLabels[i])) / 2,
													this.buttonSprite.y - UiPainter.separators.length
															- this.font.lineHeight());
											if (i < 2) {
												String text = "";
												if (i == 0) {
													text = String.valueOf(((GameCanvas) super.display).goalsFor);
												} else if (i == 1) {
													text = String.valueOf(((GameCanvas) super.display).goalsAgainst);
												}
												this.font.drawText(graphics, text, this.buttonSprite.x
														+ (this.buttonSprite.width - this.font.stringWidth(text)) / 2,
														this.buttonSprite.y + (this.buttonSprite.height
																- this.font.lineHeight()) / 2);
											} else if (this.squadNames.length > 0) {
												this.font.drawText(graphics, this.squadNames[this.selectedIndex],
														this.buttonSprite.x
																+ (this.buttonSprite.width - this.font.stringWidth(
																		this.squadNames[this.selectedIndex])) / 2,
														this.buttonSprite.y
																+ (this.buttonSprite.height - this.font.lineHeight()) / 2);
												this.advanceBob();
												drawArrow(graphics, 2,
														this.buttonSprite.x - arrowSize[1] - 2 - this.bounceOffset,
														this.buttonSprite.y
																+ (this.buttonSprite.height - arrowSize[0]) / 2,
														arrowSize[0], arrowSize[1]);
												drawArrow(graphics, 3,
														this.buttonSprite.x + this.buttonSprite.width + 2
																+ this.bounceOffset,
														this.buttonSprite.y
																+ (this.buttonSprite.height - arrowSize[0]) / 2,
														arrowSize[0], arrowSize[1]);
											}
										}
										UiPainter.drawDivider(graphics, 70, 165 - this.baselineOffset,
												super.display.getWidth() - 70, 0, (byte) -1);
										UiPainter.drawDivider(graphics, 70,
												165 + this.font.lineHeight() - this.baselineOffset,
												super.display.getWidth() - 70, 0, (byte) 1);
										// scrolling ticker line
										this.tickerScroll++;
										// The text is drawn twice with a two-space gap, and the
										// scroll resets once it has passed one copy plus the gap.
										// The second copy then stands where the first began, so
										// the loop looks continuous.
										if (this.tickerScroll > this.font.stringWidth(this.tickerText + "  ")) {
											this.tickerScroll = 0;
										}
										graphics.setClip(70, 165 - this.baselineOffset,
												super.display.getWidth() - 70, this.font.lineHeight());
										this.font.drawText(graphics, this.tickerText + "  " + this.tickerText,
												70 - this.tickerScroll, 165 - this.baselineOffset);
										graphics.setClip(0, 0, super.display.getWidth(), super.display.getHeight());
									} else if (this.currentState.equals("0") || this.currentState.equals("2")) {
										UiPainter.drawPanel(graphics, GameCanvas.messageRect[0], GameCanvas.messageRect[1],
												GameCanvas.messageRect[2], GameCanvas.messageRect[3]);
										this.panel.render(graphics, true);
									}
								} else {
									// Two rows at y 45 and 70. abs(srow - selectedIndex) is 0 for
									// the selected row, which gives it button frame 0 and bouncing
									// arrows; the other row gets frame 1 and still arrows.
									this.panelFrame.setFrame(9);
									this.panelFrame.draw(graphics);
									this.kitPreview.update();
									this.kitPreview.draw(graphics);
									this.advanceBob();
									for (int srow = 0; srow < 2; srow++) {
										UiPainter.drawDivider(graphics, 70, this.rowYs[srow],
												super.display.getWidth() - 70, 0, (byte) -1);
										UiPainter.drawDivider(graphics, 70, this.rowYs[srow] + this.buttonSprite.height,
												super.display.getWidth() - 70, 0, (byte) 1);
										this.buttonSprite.setFrame(Math.abs(srow - this.selectedIndex));
										this.buttonSprite.setPosition(
												70 + (super.display.getWidth() - 70 - this.buttonSprite.width) / 2,
												this.rowYs[srow]);
										this.buttonSprite.draw(graphics);
										drawArrow(graphics, 2,
												this.buttonSprite.x - arrowSize[1] - 2
														- (1 - Math.abs(srow - this.selectedIndex)) * this.bounceOffset,
												this.rowYs[srow] + (this.buttonSprite.height - arrowSize[0]) / 2,
												arrowSize[0], arrowSize[1]);
										drawArrow(graphics, 3,
												this.buttonSprite.x + this.buttonSprite.width + 2
														+ (1 - Math.abs(srow - this.selectedIndex)) * this.bounceOffset,
												this.rowYs[srow] + (this.buttonSprite.height - arrowSize[0]) / 2,
												arrowSize[0], arrowSize[1]);
										if (srow == 0) {
											// The formation shows as its three counts joined by
											// dashes, so counts {4, 4, 2} read 4-4-2.
											String value = GameCanvas.formationTable[this.tactics[0]][0] + "-"
													+ GameCanvas.formationTable[this.tactics[0]][1] + "-"
													+ GameCanvas.formationTable[this.tactics[0]][2];
											this.font.drawText(graphics, value,
													70 + (super.display.getWidth() - 70 - this.font.stringWidth(value)) / 2,
													this.rowYs[srow] + (this.buttonSprite.height - this.font.lineHeight()) / 2);
										} else {
											this.font.drawText(graphics, this.levelNames[this.tactics[1]],
													70 + (super.display.getWidth() - 70
															- this.font.stringWidth(this.levelNames[this.tactics[1]])) / 2,
													this.rowYs[srow] + (this.buttonSprite.height - this.font.lineHeight()) / 2);
										}
									}
									UiPainter.drawBoard(graphics, this.boardPosition[0], this.boardPosition[1],
											this.selectedIndex != 0, true);
								}
							} else {
								if (this.currentState.equals("y")) {
									this.panelFrame.setFrame(0);
								} else {
									this.panelFrame.setFrame(10);
								}
								this.panelFrame.draw(graphics);
								int panelH = this.badgeSprite.height + 12 + this.font.lineHeight();
								int activeIdx = 0;
								int inactiveIdx = 1;
								// A non-zero first venue element swaps the two venue labels
								// between the left column and the right area. venueLabels[2] sits
								// centred across the screen above both.
								if (((GameCanvas) super.display).getVenue()[0] != 0) {
									activeIdx = 1;
									inactiveIdx = 0;
								}
								this.font.drawText(graphics, this.venueLabels[activeIdx],
										(70 - this.font.stringWidth(this.venueLabels[activeIdx])) / 2, 30);
								this.font.drawText(graphics, this.venueLabels[2],
										(super.display.getWidth() - this.font.stringWidth(this.venueLabels[2])) / 2,
										50 - this.font.lineHeight());
								this.font.drawText(graphics, this.venueLabels[inactiveIdx],
										70 + (super.display.getWidth() - 70
												- this.font.stringWidth(this.venueLabels[inactiveIdx])) / 2,
										50 - this.font.lineHeight());
								UiPainter.drawDivider(graphics, 0, 50, 70, 0, (byte) -1);
								graphics.setColor(0x00185B);
								graphics.fillRect(0, 50, 70, panelH);
								this.badgeSprite.setFrame(0);
								this.badgeSprite.setPosition((70 - this.badgeSprite.width) / 2, 54);
								this.badgeSprite.draw(graphics);
								int nameY = this.badgeSprite.y + this.badgeSprite.height + 4;
								this.font.drawText(graphics, this.teamNames[0],
										(70 - this.font.stringWidth(this.teamNames[0])) / 2, nameY);
								int dividerY = 50 + UiPainter.separators.length;
								UiPainter.drawDivider(graphics, 70, dividerY, super.display.getWidth() - 70, 0, (byte) -1);
								this.marker.setFrame(this.marker.getFrame() - 1);
								if (this.currentState.equals("w") || this.currentState.equals("x")) {
									int opponent = ((GameCanvas) super.display).getOpponent();
									this.badgeSprite.setFrame(opponent);
									this.badgeSprite.setPosition(this.namePosition[0], this.namePosition[1]);
									this.marker.setPosition(70, this.badgeSprite.y + 4
											+ this.badgeSprite.height + this.badgeSprite.y - dividerY
											+ this.font.lineHeight());
									// scroll names that are wider than the clip area
									if (this.badgeSprite.x
											+ (this.badgeSprite.width - this.font.stringWidth(
													this.teamNames[opponent])) / 2 < this.badgeSprite.x - 10) {
										this.nameScroll++;
										if (this.badgeSprite.x
												+ (this.badgeSprite.width - this.font.stringWidth(
														this.teamNames[opponent])) / 2 - this.nameScroll + this.font
														.stringWidth(this.teamNames[opponent]) < this.badgeSprite.x - 10) {
											// When the name's right end passes badge.x - 10, the
											// scroll resets so the text's right end sits at 2 *
											// badge.x. With namePosition x 113 that is 226, right
											// of the clip, so the name scrolls in again.
											this.nameScroll = -this.badgeSprite.x
													+ (this.badgeSprite.width - this.font.stringWidth(
															this.teamNames[opponent])) / 2
													+ this.font.stringWidth(this.teamNames[opponent]);
										}
									}
									graphics.setClip(this.badgeSprite.x - 10,
											this.badgeSprite.y + 4 + this.badgeSprite.height,
											10 + this.badgeSprite.width + 10,
											super.display.getHeight());
									this.font.drawText(graphics, this.teamNames[opponent],
											this.badgeSprite.x + (this.badgeSprite.width
													- this.font.stringWidth(this.teamNames[opponent])) / 2
													- this.nameScroll,
											this.badgeSprite.y + 4 + this.badgeSprite.height);
									graphics.setClip(0, 0, super.display.getWidth(), super.display.getHeight());
									this.badgeSprite.draw(graphics);
									this.marker.draw(graphics);
								}
								UiPainter.drawDivider(graphics, -1, 50 + panelH, 70, 0, (byte) 1);
								int separatorY = 50 + panelH + UiPainter.separators.length + 1;
								graphics.setColor(0x004B91);
								graphics.fillRect(0, separatorY, 70, 2);
								this.advanceBob();
								if (!this.currentState.equals("w") && !this.currentState.equals("x")) {
									UiPainter.drawPage(graphics, this.font, 70 + (super.display.getWidth() - 70) / 2, 126);
									// The strip window is three badges and two gaps wide, centred
									// in the right area. Four badges are drawn so that one can
									// slide in.
									int gridW = this.badgeSprite.width * 3 + this.spacing * 2;
									int gridX = 70 + (super.display.getWidth() - 70 - gridW) / 2;
									graphics.setClip(gridX - 2, 166, gridW + 4, this.badgeSprite.height + 4);
									int stepCount = 0;
									int centerIdx = 0;
									for (int step = 0; step < 4; step++) {
										int idx;
										if (this.scrollDirection == -1) {
											// The strip shows four opponentIds entries starting at the
											// reference index and wraps from 6 to 0. With
											// reference 5 the indices are 5, 6, 0, 1.
											if (this.selectedIndex + stepCount > this.opponentIds.length - 1) {
												stepCount = -this.selectedIndex;
											}
											idx = this.selectedIndex + stepCount;
											stepCount++;
											// In direction -1, the render that sees selectedIndex
											// equal to selectedItem, after the move has ended,
											// clears the direction here.
											if (this.selectedIndex == this.selectedItem) {
												this.scrollDirection = 0;
											}
										} else {
											if (this.selectedItem + stepCount > this.opponentIds.length - 1) {
												stepCount = -this.selectedItem;
											}
											idx = this.selectedItem + stepCount;
											stepCount++;
										}
										this.badgeSprite.setFrame(this.opponentIds[idx]);
										// Each badge sits one slot (width + spacing) after the
										// previous one, shifted by tickerScroll. For direction -1
										// the strip starts one slot further left and one item
										// earlier, and tickerScroll slides it right.
										this.badgeSprite.setPosition(
												gridX + (this.badgeSprite.width + this.spacing) * step
														+ this.tickerScroll
														+ ((this.scrollDirection == -1)
																? ((this.badgeSprite.width + this.spacing) * this.scrollDirection)
																: 0),
												168);
										this.badgeSprite.draw(graphics);
										// Slot 1 is the centre. Its item is drawn again above with
										// its name, and it gets an orange frame only when no move
										// is pending.
										if (step == 1) {
											centerIdx = idx;
											if (this.selectedIndex == this.selectedItem) {
												graphics.setColor(0xF98701);
												graphics.drawRect(
														gridX + (this.badgeSprite.width + this.spacing) * step - 1,
														this.badgeSprite.y - 1, this.badgeSprite.width + 2,
														this.badgeSprite.height + 2);
											}
										}
									}
									graphics.setClip(0, 0, super.display.getWidth(), super.display.getHeight());
									this.badgeSprite.setFrame(this.opponentIds[centerIdx]);
									int nameX = 70 + (super.display.getWidth() - 70 - this.badgeSprite.width - 40) / 2;
									this.badgeSprite.setPosition(nameX, 50 + UiPainter.separators.length + 4);
									this.marker.setPosition(70, this.badgeSprite.y + 8
											+ this.badgeSprite.height + this.font.lineHeight());
									this.badgeSprite.draw(graphics);
									this.font.drawText(graphics, this.teamNames[this.opponentIds[centerIdx]],
											this.badgeSprite.x + (this.badgeSprite.width - this.font
													.stringWidth(this.teamNames[this.opponentIds[centerIdx]])) / 2,
											this.badgeSprite.y + 4 + this.badgeSprite.height);
									drawArrow(graphics, 2, gridX - arrowSize[1] - this.bounceOffset,
											168 + (this.badgeSprite.height - arrowSize[0]) / 2,
											arrowSize[0], arrowSize[1]);
									drawArrow(graphics, 3, gridX + gridW + this.bounceOffset,
											168 + (this.badgeSprite.height - arrowSize[0]) / 2,
											arrowSize[0], arrowSize[1]);
								} else {
									// The opponent kit and the kit preview are drawn in the left
									// column, with arrows at y 145 for the -3 and -4 kit change.
									this.opponentKitSprite.draw(graphics);
									this.kitPreview.update();
									this.kitPreview.draw(graphics);
									drawArrow(graphics, 2, arrowSize[1] - this.bounceOffset, 145,
											arrowSize[0], arrowSize[1]);
									drawArrow(graphics, 3, 70 - arrowSize[1] * 2 + this.bounceOffset, 145,
											arrowSize[0], arrowSize[1]);
								}
							}
						} else {
							this.panelFrame.setFrame(7);
							this.panelFrame.draw(graphics);
							// drawList positions buttonSprite on the selected value row, and the
							// arrows read that position, so they must follow the call.
							drawList(graphics, 0, new String[] { this.difficultyLines[0] },
									new String[] { this.difficultyLines[this.selectedIndex + 1] });
							drawArrow(graphics, 2, this.buttonSprite.x - 2 - arrowSize[1],
									this.buttonSprite.y + (this.buttonSprite.height - arrowSize[0]) / 2,
									arrowSize[0], arrowSize[1]);
							drawArrow(graphics, 3, this.buttonSprite.x + this.buttonSprite.width + 2,
									this.buttonSprite.y + (this.buttonSprite.height - arrowSize[0]) / 2,
									arrowSize[0], arrowSize[1]);
						}
					} else {
						// f, g and h draw their help dialog inside frame 12.
						this.panelFrame.setFrame(12);
						this.panelFrame.draw(graphics);
						this.panel.render(graphics, true);
					}
				} else {
					// b and 1 share frame 4; 1 shows only its message dialog.
					this.panelFrame.setFrame(4);
					this.panelFrame.draw(graphics);
					if (this.currentState.equals("1")) {
						UiPainter.drawPanel(graphics, GameCanvas.messageRect[0], GameCanvas.messageRect[1],
								GameCanvas.messageRect[2], GameCanvas.messageRect[3]);
						this.panel.render(graphics, true);
					} else {
						UiPainter.drawDivider(graphics, 70, this.itemYs[0], super.display.getWidth() - 70, 0, (byte) -1);
						this.headerSprite.setPosition(70 + (super.display.getWidth() - 70 - this.headerSprite.width) / 2,
								this.itemYs[0]);
						this.headerSprite.draw(graphics);
						this.counterSprite.setPosition(70 + (super.display.getWidth() - 70 - this.counterSprite.width) / 2,
								this.itemYs[1] + this.trophySprite.height - this.counterSprite.height / 2);
						this.counterSprite.draw(graphics);
						if (this.trophyCount > 0) {
							// The counter shows the one-based item and the total, such as 2/5.
							String text = (this.selectedItem + 1) + "/" + this.trophyCount;
							this.font.drawText(graphics, text,
									this.counterSprite.x + (this.counterSprite.width - this.font.stringWidth(text)) / 2,
									this.counterSprite.y + this.counterSprite.height + 2);
						}
						int headerX = this.headerSprite.x;
						if (this.trophyCount > 0) {
							graphics.setClip(headerX, this.itemYs[1], this.headerSprite.width,
									this.headerSprite.height + this.counterSprite.height / 2);
							// Clipped to the header width, so the outgoing trophy disappears at
							// its edge.
							for (int i = 0; i < 2; i++) {
								// Draws the current trophy and the target trophy one slot apart in the
								// scroll direction, both shifted by tickerScroll inside the clip.
								this.trophySprite.setFrame(
										((GameCanvas) super.display).trophies[i == 0 ? this.selectedItem : this.selectedIndex][1]);
								this.trophySprite.setPosition(70 + (super.display.getWidth() - 70 - this.trophySprite.width) / 2
										+ this.tickerScroll
										+ this.scrollDirection * ((this.trophySprite.width + this.spacing) * i),
										this.itemYs[1]);
								this.trophySprite.draw(graphics);
							}
							graphics.setClip(0, 0, super.display.getWidth(), super.display.getHeight());
						}
						this.marker.setFrame(this.marker.getFrame() - 1);
						this.marker.setPosition(70, this.itemYs[2]);
						this.marker.draw(graphics);
						UiPainter.drawPanel(graphics, this.panelRect[0], this.panelRect[1], this.panelRect[2],
								this.panelRect[3]);
						this.panel.render(graphics, true);
						if (this.trophyCount > 0) {
							drawArrow(graphics, 2, headerX - arrowSize[1],
									this.headerSprite.y + (this.headerSprite.height - arrowSize[1]) / 2,
									arrowSize[0], arrowSize[1]);
							drawArrow(graphics, 3, headerX + this.headerSprite.width,
									this.headerSprite.y + (this.headerSprite.height - arrowSize[1]) / 2,
									arrowSize[0], arrowSize[1]);
						}
					}
				}
			} else {
				// q and 4 use frame 1, 3 uses frame 0 and a uses frame 7.
				if (!this.currentState.equals("q") && !this.currentState.equals("4")) {
					if (this.currentState.equals("3")) {
						this.panelFrame.setFrame(0);
					} else {
						this.panelFrame.setFrame(7);
					}
				} else {
					this.panelFrame.setFrame(1);
				}
				this.panelFrame.draw(graphics);
				if (this.slideOffset >= 0) {
					for (int i = 0; i < this.visibleCount; i++) {
						if (i + this.scrollOffset == this.menuIndex) {
							// Frames come in pairs: menuFrames * 2 is the normal look and * 2 +
							// 1 the highlighted one.
							this.gridCell.setFrame(this.menuFrames[this.menuVariant][i + this.scrollOffset] * 2 + 1);
							// The newest visible entry is drawn one slot up plus slideOffset, so
							// it slides down into its slot. With a cell height of 20 a slot is 30
							// pixels.
							if (this.visibleCount - 1 == i) {
								this.gridCell.setPosition(this.gridOrigin[0],
										this.gridOrigin[1] + (i - 1) * (this.gridCell.height + 10) + this.slideOffset);
							} else {
								this.gridCell.setPosition(this.gridOrigin[0],
										this.gridOrigin[1] + i * (this.gridCell.height + 10));
							}
							this.gridCell.draw(graphics);
							if (this.visibleCount == Math.min(6, this.menuActions[this.menuVariant].length)) {
								this.marker.setFrame(this.markerFrames[0]);
								// The marker follows the highlighted entry's slot at 46 + marker
								// height * (menuIndex - scrollOffset), and appears only when all
								// entries are in.
								this.marker.setPosition(70, 46 + this.marker.height * (this.menuIndex - this.scrollOffset));
								this.marker.draw(graphics);
							}
						} else {
							this.gridCell.setFrame(this.menuFrames[this.menuVariant][i + this.scrollOffset] * 2);
							if (i < this.visibleCount - 1) {
								this.gridCell.setPosition(this.gridOrigin[0],
										this.gridOrigin[1] + i * (this.gridCell.height + 10));
							} else {
								this.gridCell.setPosition(this.gridOrigin[0],
										this.gridOrigin[1] + (i - 1) * (this.gridCell.height + 10) + this.slideOffset);
							}
							this.gridCell.draw(graphics);
						}
						// Separators and scroll arrows are drawn only once the newest entry has
						// landed.
						if (this.slideOffset >= this.gridCell.height + 10) {
							graphics.setColor(0x102455);
							graphics.fillRect(70, this.gridCell.y + this.gridCell.height + 3,
									super.display.getWidth() - 70, 2);
							if (this.scrollOffset > 0) {
								drawArrow(graphics, 0, this.gridOrigin[0] + this.gridCell.width / 2 - arrowSize[0] / 2,
										this.gridOrigin[1] - arrowSize[1], arrowSize[0], arrowSize[1]);
							}
							// The down arrow appears only for rows with more than six entries,
							// while the window is at the top or below min(length - 6, menuIndex).
							// With seven entries that is whenever scrollOffset is 0.
							if (this.menuActions[this.menuVariant].length - 6 > 0 && (this.scrollOffset < Math
									.min(this.menuActions[this.menuVariant].length - 6, this.menuIndex)
									|| this.scrollOffset == 0)) {
								drawArrow(graphics, 1, this.gridOrigin[0] + this.gridCell.width / 2 - arrowSize[0] / 2,
										this.gridOrigin[1] + this.visibleCount * (this.gridCell.height + 10),
										arrowSize[0], arrowSize[1]);
							}
						}
					}
				}
			}
			// The slider is drawn 15 pixels left of its stored x and then put back, so slideIn and
			// slideOut keep working on the stored position. In y it is not drawn.
			if (this.slider != null) {
				int sliderX = this.slider.x;
				this.slider.setPosition(this.slider.x - 15, this.slider.y);
				if (!this.currentState.equals("y")) {
					this.slider.draw(graphics);
				}
				this.slider.setPosition(sliderX, this.slider.y);
			}
			// k has no body branch above, so its list is drawn here, over the slider.
			if (this.currentState.equals("k")) {
				this.panelFrame.setFrame(7);
				this.panelFrame.draw(graphics);
				drawList(graphics, this.selectedIndex, this.keepDataLines,
						new String[] { GameCanvas.labelNo, GameCanvas.labelYes });
			}
		}
		((GameCanvas) super.display).drawSoftKeys(graphics, super.offsetY, super.viewport);
	}

	/**
	 * Raises bounceOffset by 2 on every second call and resets it at 6, so over six calls it reads
	 * 0, 2, 2, 4, 4, 0. It is called from render, so the bounce speed follows the frame rate.
	 */
	private void advanceBob() {
		this.bobTick++;
		if (this.bobTick % 2 == 0) {
			this.bounceOffset += 2;
			if (this.bounceOffset == 6) {
				this.bounceOffset = 0;
				this.bobTick = 0;
			}
		}
	}

	public final void setState(String newState) {
		if (this.currentState == newState) {
			return;
		}
		// Pending setting changes are flushed before the old state is left. Leave, assign and
		// enter must stay in this order because leaveState and enterState both act on the panel
		// and the soft-key pair.
		if (this.needsSave) {
			((GameCanvas) super.display).flushSave();
			this.needsSave = false;
		}
		leaveState(this.currentState);
		this.currentState = newState;
		enterState(newState);
	}

	/**
	 * Resumes the music paused by onHide, after the base class handling.
	 */
	public final void onShow() {
		super.onShow();
		this.musicPlayer.resume();
	}

	public final void onHide() {
		this.musicPlayer.pause();
	}

	/**
	 * readState replaces messageParts before setState enters the new state, so enterState already
	 * sees the new parts when it sets the soft keys.
	 */
	public final void handleMessage(Message message) {
		setState(readState(message));
	}

	/**
	 * Frees what the current state loaded, then the shared sprites and texts, flushes a pending
	 * save and nulls the working arrays. Afterwards panel, musicPlayer, font and currentState are
	 * null, so release must be the last call on the scene.
	 */
	public final void release() {
		setSoftKeys(null, null);
		// Only the last stateIds entry frees the title backdrop, the footer and the logo.
		if (this.currentState.equals(this.stateIds[this.stateIds.length - 1])) {
			leaveState(this.currentState);
			if (this.backdrop != null || this.footerBar != null) {
				this.backdrop.free();
				this.backdrop = null;
				this.footerBar.free();
				this.footerBar = null;
			}
			if (this.logoSprite != null) {
				this.logoSprite.free();
				this.logoSprite = null;
			}
			// The rows are cleared, but logoFrames itself stays non-null because the field is
			// final.
			for (int i = 0; i < this.logoFrames.length; i++) {
				this.logoFrames[i] = null;
			}
			this.logoOffset = null;
			this.footerText = null;
		} else if (this.currentState.equals("a")) {
			leaveState(this.currentState);
			this.versionText = null;
			releaseObject(this.helpTitles);
			releaseObject(this.helpTexts);
			releaseObject(this.optionLabels);
			releaseObject(this.cupChoiceLines);
			releaseObject(this.keepCupLines);
			releaseObject(this.difficultyLines);
		} else if (this.currentState.equals("q") || this.currentState.equals("4")) {
			releaseObject(this.teamCodes);
			releaseObject(this.keepCupLines);
			releaseObject(this.cupChoiceLines);
			releaseObject(this.tableHeaders);
			releaseObject(this.trophyTexts);
			releaseObject(this.noTrophyText);
		} else if (this.currentState.equals("r") || this.currentState.equals("s")) {
			UiPainter.releaseBoard();
			releaseObject(this.levelNames);
			releaseObject(this.difficultyLines);
			this.kitPreview.dispose();
			this.kitPreview = null;
		} else if (this.currentState.equals("x") || this.currentState.equals("w")) {
			this.kitPreview.dispose();
			this.kitPreview = null;
		} else if (this.currentState.equals("y")) {
			UiPainter.releasePage();
		} else if (this.currentState.equals("v")) {
			releaseObject(this.summaryLabels);
			releaseObject(this.squadNames);
			this.tickerText = null;
			GameCanvas.releaseSprites(this.spriteBatch);
			this.spriteBatch = null;
		} else if (this.currentState.equals("p") || this.currentState.equals("o")) {
			releaseObject(this.difficultyLines);
		}
		// releaseSprite skips null fields, so sprites never loaded for this group are passed over.
		releaseSprite(this.opponentKitSprite);
		releaseSprite(this.badgeSprite);
		releaseSprite(this.tileSprite);
		releaseSprite(this.cornerIcon);
		releaseSprite(this.buttonSprite);
		releaseSprite(this.slider);
		releaseSprite(this.marker);
		releaseSprite(this.panelFrame);
		releaseSprite(this.topRightIcon);
		releaseSprite(this.gridCell);
		releaseSprite(this.trophySprite);
		releaseSprite(this.headerSprite);
		releaseSprite(this.counterSprite);
		this.choiceLabels = null;
		releaseObject(this.toggleLabels);
		releaseObject(this.teamNames);
		releaseObject(this.venueLabels);
		releaseObject(this.keepDataLines);
		releaseObject(this.fixtureHeaders);
		this.panel.clear();
		this.panel = null;
		this.musicPlayer.release();
		this.musicPlayer = null;
		// Flushes a change made since the last setState.
		if (this.needsSave) {
			((GameCanvas) super.display).flushSave();
		}
		this.currentState = null;
		releaseObject(this.messageParts);
		this.font = null;
		this.markerFrames = null;
		this.markerSteps = null;
		this.tableRows = null;
		this.panelTextRect = null;
		this.slots = null;
		this.boardSize = null;
		this.slotSize = null;
		this.tactics = null;
	}

	/**
	 * Clears the soft keys, drops the l prompt lines, and clears the panel for d, f, g, h, j, b
	 * and 1, so the next state starts with an empty panel.
	 */
	private void leaveState(String state) {
		setSoftKeys(null, null);
		if (state.equals("l")) {
			this.musicPromptLines = null;
			return;
		}
		if (state.equals("d") || state.equals("f") || state.equals("g") || state.equals("h")
				|| state.equals("j") || state.equals("b") || state.equals("1")) {
			this.panel.clear();
		}
	}

	/**
	 * Draws a centred panel of labels followed by values, one line each with 6-pixel gaps, and
	 * places the button behind value row selected. With line height 12, two labels and one value
	 * on a 208-pixel display, the panel is 3 * 12 + 6 * 4 = 60 high at y 74, and the button sits
	 * on row 2 at y 74 + 6 + 2 * 18 = 116, centred on that line. values must not be null; labels
	 * may be.
	 */
	private void drawList(Graphics graphics, int selected, String[] labels, String[] values) {
		int rowCount = values.length + (labels == null ? 0 : labels.length);
		int top = (super.display.getHeight() - this.font.lineHeight() * rowCount - 6 * (rowCount + 1)) / 2;
		UiPainter.drawPanel(graphics, (super.display.getWidth() - this.listSize[0]) / 2, top,
				this.listSize[0], this.font.lineHeight() * rowCount + 6 * (rowCount + 1));
		this.buttonSprite.setFrame(0);
		this.buttonSprite.setPosition((super.display.getWidth() - this.buttonSprite.width) / 2, top + 6
				+ (selected + (labels == null ? 0 : labels.length)) * (this.font.lineHeight() + 6)
				+ (this.font.lineHeight() - this.buttonSprite.height) / 2);
		this.buttonSprite.draw(graphics);
		for (int i = 0; i < rowCount; i++) {
			if (labels != null) {
				if (i < labels.length) {
					this.font.drawText(graphics, labels[i],
							(super.display.getWidth() - this.font.stringWidth(labels[i])) / 2,
							top + 6 + i * (this.font.lineHeight() + 6));
				} else {
					this.font.drawText(graphics, values[i - labels.length],
							(super.display.getWidth() - this.font.stringWidth(values[i - labels.length])) / 2,
							top + 6 + i * (this.font.lineHeight() + 6));
				}
			} else {
				this.font.drawText(graphics, values[i],
						(super.display.getWidth() - this.font.stringWidth(values[i])) / 2,
						top + 6 + i * (this.font.lineHeight() + 6));
			}
		}
	}

	/**
	 * Draws a filled near-black triangle with a white triangle inset by one pixel. Direction 0
	 * points up and 1 points down, both w wide and h tall. Direction 2 points left and 3 points
	 * right, with w as the vertical extent and h as the horizontal one.
	 */
	public final static void drawArrow(Graphics graphics, int direction, int x, int y, int w, int h) {
		switch (direction) {
		case 0:
			graphics.setColor(0x030100);
			graphics.fillTriangle(x + w / 2, y, x + w, y + h, x, y + h);
			graphics.setColor(0xFFFFFF);
			graphics.fillTriangle(x + w / 2, y + 1, x + w - 1, y + h - 1, x + 1, y + h - 1);
			return;

		case 1:
			graphics.setColor(0x030100);
			graphics.fillTriangle(x, y, x + w, y, x + w / 2, y + h);
			graphics.setColor(0xFFFFFF);
			graphics.fillTriangle(x + 1, y + 1, x + w - 1, y + 1, x + w / 2, y + h - 1);
			return;

		case 2:
			graphics.setColor(0x030100);
			graphics.fillTriangle(x + h, y, x + h, y + w, x, y + w / 2);
			graphics.setColor(0xFFFFFF);
			graphics.fillTriangle(x + h - 1, y + 1, x + h - 1, y + w - 1, x + 1, y + w / 2);
			return;

		case 3:
			graphics.setColor(0x030100);
			graphics.fillTriangle(x, y, x + h, y + w / 2, x, y + w);
			graphics.setColor(0xFFFFFF);
			graphics.fillTriangle(x + 1, y + 1, x + h - 1, y + w / 2, x + 1, y + w - 1);
			break;
		}
	}

	private void releaseSprite(Sprite sprite) {
		if (sprite != null) {
			sprite.free();
		}
	}

	private void releaseObject(Object target) {
		disposeObject(target);
	}
}
