package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import main.GameMIDlet;

/**
 * What the game keeps: the high score table of each mode (GameCore.gameMode 0 story, 1 challenge), the highest
 * story level reached with the score carried into it, saved in the record store; and the name entry after a game.
 */
public final class Settings {
	/** Rows of a high score table. */
	public static final int ROWS = 5;
	/** Rows of the online table shown (the length of the score server's table). */
	public static final int ONLINE_ROWS = 8;
	/** Names stop growing at this many letters. */
	public static int minLength = 8;
	/** The row that the last game put into a table is marked until the player goes through the menus again. */
	public static boolean showNotice;
	private static final String STORE = "GameData";
	// GameScreen's on-screen keypad, btnG..btnQ: the keys 1 to 9, 0 and #
	private static final int[] KEY_BUTTONS = { 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 };
	private static final String KEY_LABELS = "1234567890#";
	private static final int BUTTON_SIZE = 50;

	/** Set by the game when the key it hands keyPressed is the keypad's '#', which deletes the last letter. */
	public boolean hashPressed;
	/** The score and the name that go to the online table. */
	public int slot;
	public String path = "";

	private final GameCore game;
	private final TextInput input;
	private final String[][] names = new String[2][ROWS];
	private final int[][] scores = new int[2][ROWS];
	private final int[] counts = new int[2];
	private boolean stored;
	private int score;
	private int noticeMode = -1;
	private int noticeRow = -1;
	private int idleFrames;
	private int blink;
	private int arrowFrames;
	private int lineHeight;
	private int titleY;
	private int scoreY;
	private int boxX;
	private int boxY;
	private int boxWidth;
	private int boxHeight;
	private String parsedResponse;
	private String[] onlineNames = new String[0];
	private String[] onlineScores = new String[0];

	public Settings(Host owner, GameCore game) {
		this.game = game;
		this.input = new TextInput(owner);
		GameCore.reachedLevel = 1;
		GameCore.savedImageIndex = 0;
		load();
	}

	private void load() {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(STORE, true);
			// Set once the store opens, even when it holds no record yet.
			this.stored = true;
			if (store.getNumRecords() == 0) {
				return;
			}
			// Record 1 layout, which saveData must match: int level, int score, then for each mode
			// a count byte and that many (UTF name, int score) pairs.
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
			GameCore.reachedLevel = in.readInt();
			GameCore.savedImageIndex = in.readInt();
			for (int mode = 0; mode < 2; ++mode) {
				this.counts[mode] = in.readByte();
				for (int row = 0; row < this.counts[mode]; ++row) {
					this.names[mode][row] = in.readUTF();
					this.scores[mode][row] = in.readInt();
				}
			}
		} catch (Exception e) {
			System.out.println("Settings.load " + e);
		} finally {
			close(store);
		}
	}

	/** Writes the tables and the story progress (GameCore.reachedLevel, GameCore.savedImageIndex). */
	public final void saveData() {
		RecordStore store = null;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(GameCore.reachedLevel);
			out.writeInt(GameCore.savedImageIndex);
			for (int mode = 0; mode < 2; ++mode) {
				out.writeByte(this.counts[mode]);
				for (int row = 0; row < this.counts[mode]; ++row) {
					out.writeUTF(this.names[mode][row]);
					out.writeInt(this.scores[mode][row]);
				}
			}
			byte[] data = bytes.toByteArray();
			store = RecordStore.openRecordStore(STORE, true);
			// The first save adds the store's first record, which gets id 1. Later saves overwrite
			// record 1.
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			this.stored = true;
		} catch (Exception e) {
			System.out.println("Settings.saveData " + e);
		} finally {
			close(store);
		}
	}

	private static void close(RecordStore store) {
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	/** Forgets the tables and the story progress (Options > Reset; saveData writes it). */
	public final void clearData() {
		this.counts[0] = 0;
		this.counts[1] = 0;
		GameCore.reachedLevel = 1;
		GameCore.savedImageIndex = 0;
		GameCore.baseY = 0;
		showNotice = false;
		this.noticeRow = -1;
	}

	/** Something is saved that Reset would clear. */
	public final boolean isAvailable() {
		return this.counts[0] > 0 || this.counts[1] > 0 || GameCore.reachedLevel > 1;
	}

	/** The record store is there and holds something to reset. */
	public final boolean isOpen() {
		return this.stored && isAvailable();
	}

	/** The score earns a row in the table of the mode. */
	public final boolean isHighScore(int score, int mode) {
		// A score must be above 0. When the table is full it must beat the last row: with 100
		// last, 101 qualifies and 100 does not.
		return score > 0 && (this.counts[mode] < ROWS || score > this.scores[mode][this.counts[mode] - 1]);
	}

	/** Starts the name entry for the score of the game that just ended. */
	public final void setScore(int score) {
		this.score = score;
		this.slot = score;
		this.hashPressed = false;
		this.input.begin("");
	}

	/** Puts the name and score into the table of the mode when the score earns a row, and saves. */
	public final void submit(String name, int score, int mode) {
		// Kept even when the score earns no row, so the online submission still has them.
		this.path = name;
		this.slot = score;
		if (!isHighScore(score, mode)) {
			return;
		}
		// Appends when there is room, otherwise reuses the last row. Better scores then shift down
		// one at a time.
		int row = this.counts[mode] < ROWS ? this.counts[mode]++ : ROWS - 1;
		// The comparison is strict, so a tie goes below the rows already there: adding 300 to 500,
		// 300, 200 lands at row 2.
		while (row > 0 && this.scores[mode][row - 1] < score) {
			this.names[mode][row] = this.names[mode][row - 1];
			this.scores[mode][row] = this.scores[mode][row - 1];
			--row;
		}
		this.names[mode][row] = name;
		this.scores[mode][row] = score;
		this.noticeMode = mode;
		this.noticeRow = row;
		showNotice = true;
		saveData();
	}

	/** The name (row) and score of the table of the mode; null past its end. */
	public final String nameAt(int mode, int row) {
		return row < this.counts[mode] ? this.names[mode][row] : null;
	}

	public final int scoreAt(int mode, int row) {
		return row < this.counts[mode] ? this.scores[mode][row] : 0;
	}

	/**
	 * Keeps the story progress: the level being played and the score carried into it become what Continue restores
	 * (a finished story sets level 1 and forgets it).
	 */
	public final void refresh() {
		// Saves only when the level or carried score differs from what is kept, so repeated calls
		// do not rewrite the store.
		if (GameCore.gameMode == 0 && GameCore.level > 0
				&& (GameCore.level != GameCore.reachedLevel || GameCore.baseY != GameCore.savedImageIndex)) {
			GameCore.reachedLevel = GameCore.level;
			GameCore.savedImageIndex = GameCore.baseY;
			saveData();
		}
	}

	/** The level intro: the level entered is kept as reached. */
	public final void update() {
		refresh();
	}

	/** Plays the menu animation once in a while on the menus that lead to a game. */
	public final void animate() {
		// State 3 is idle. After 40 idle frames the animation restarts from frame 0.
		if (this.game.animState == 3 && ++this.idleFrames >= 40) {
			this.idleFrames = 0;
			this.game.animState = 0;
			this.game.animFrame = 0;
		}
	}

	/** A key of the name entry: digits ('0'..'9') type, '#' deletes, 8 / 27 confirm. */
	public final void keyPressed(int keyCode) {
		// The '#' press reaches TextInput as code 3, whatever key code came with it.
		if (this.hashPressed) {
			this.hashPressed = false;
			keyCode = 3;
		}
		// Restarts an inactive entry, keeping the text typed so far.
		if (!this.input.isActive()) {
			this.input.begin(this.input.getCurrent());
		}
		this.input.handleKey(keyCode);
		if ((keyCode == 8 || keyCode == 27) && GameCore.loaded) {
			// a rude name: TextInput emptied the entry and opened the popup
			return;
		}
		this.input.handleInput();
		if (keyCode == 8 || keyCode == 27) {
			String name = this.input.getCommitted();
			// An empty name submits nothing and the entry starts over.
			if (name.length() == 0) {
				this.input.begin("");
				return;
			}
			submit(name, this.score, GameCore.gameMode);
			// With a web link the game goes on to state 19. Otherwise it returns to the first menu
			// screen.
			if (hasLink()) {
				GameCore.state = 19;
			} else {
				MenuScreen.currentScreen = 0;
				GameCore.selectedIndex = 0;
				BaseScreen.setMode(1, true);
			}
		}
	}

	private static boolean hasLink() {
		try {
			// The catch also covers linkEnabled being null.
			return GameMIDlet.linkEnabled.equals("true") && GameMIDlet.webSite != null && !GameMIDlet.webSite.equals("");
		} catch (Exception e) {
			return false;
		}
	}

	/** Places the name entry above the on-screen keypad (GameScreen.buttonX / buttonY 6..16). */
	public final void layout() {
		TextRenderer font = GameScreen.instance.font;
		font.setStyle(GameScreen.frameSetC);
		this.lineHeight = font.getHeight();
		this.titleY = 12;
		this.scoreY = this.titleY + this.lineHeight + 6;
		this.boxX = GameScreen.buttonX[KEY_BUTTONS[0]];
		// The box spans the first four keypad buttons: with x 20 and 200 for the first and fourth,
		// the width is 200 + 50 - 20 = 230.
		this.boxWidth = GameScreen.buttonX[KEY_BUTTONS[3]] + BUTTON_SIZE - this.boxX;
		this.boxHeight = this.lineHeight + 10;
		// Sits 10 pixels above the first row of buttons.
		this.boxY = GameScreen.buttonY[KEY_BUTTONS[0]] - this.boxHeight - 10;
	}

	/** The name entry (state 15). */
	public final void paint(Graphics g) {
		TextRenderer font = GameScreen.instance.font;
		font.setStyle(GameScreen.frameSetC);
		int centre = GameCore.screenWidth >> 1;
		g.setColor(0xffffff);
		font.drawString(g, "Enter Your Name", centre, this.titleY, 17);
		font.drawString(g, new StringBuffer("Your Score : ").append(this.score).toString(), centre, this.scoreY, 17);
		g.setColor(0x003a22);
		g.fillRect(this.boxX, this.boxY, this.boxWidth, this.boxHeight);
		g.setColor(0x3ee287);
		g.drawRect(this.boxX, this.boxY, this.boxWidth, this.boxHeight);
		StringBuffer name = new StringBuffer(this.input.getCurrent());
		// The cursor shows for 8 frames and hides for 8. It is never drawn once the name has
		// minLength letters.
		if ((++this.blink & 8) == 0 && name.length() < minLength) {
			name.append('_');
		}
		g.setColor(0xffffff);
		font.drawString(g, name.toString(), this.boxX + 8, this.boxY + 5, 20);
		for (int i = 0; i < KEY_BUTTONS.length; ++i) {
			int button = KEY_BUTTONS[i];
			int x = GameScreen.buttonX[button];
			int y = GameScreen.buttonY[button];
			boolean down = GameScreen.buttonPressed && GameScreen.pendingButton == button;
			g.setColor(down ? 0x3ee287 : 0x003a22);
			g.fillRoundRect(x, y, BUTTON_SIZE, BUTTON_SIZE, 10, 10);
			g.setColor(0x3ee287);
			g.drawRoundRect(x, y, BUTTON_SIZE, BUTTON_SIZE, 10, 10);
			char key = KEY_LABELS.charAt(i);
			g.setColor(0xffffff);
			font.drawString(g, String.valueOf(key), x + (BUTTON_SIZE >> 1), y + 4, 17);
			// key - '0' turns the label into its digit, 0 to 9.
			String letters = key == '#' ? "del" : KeyInput.lettersOf(key - '0');
			font.drawString(g, letters, x + (BUTTON_SIZE >> 1), y + BUTTON_SIZE - 2, 33);
		}
		this.game.drawSoftKeys(40, 7, g);
	}

	/** High Scores (MenuScreen 5: local, 6: online) and the answer of the online submission (PlayScreen state 17). */
	public final void paint(Graphics g, int screen) {
		TextRenderer font = GameScreen.instance.font;
		int centre = GameCore.screenWidth >> 1;
		// Any mode other than 1 shows table 0.
		int mode = GameCore.gameMode == 1 ? 1 : 0;
		if (screen == 17) {
			font.setStyle(GameScreen.frameSetC);
			String answer = ScriptRunner.lastResponse;
			if (answer.equals("YES")) {
				answer = "Score submitted!";
			} else if (answer.equals("NO")) {
				answer = "Score not taken into the online table.";
			}
			g.setColor(0xffffff);
			// Centred in the content area: ">>" binds looser than "-", so with height 300 and a
			// font of 20 the text sits 140 below contentTop.
			font.drawString(g, answer, centre, DisplayInfo.contentTop + (DisplayInfo.contentHeight - font.getHeight() >> 1), 17);
			this.game.drawSoftKeys(-1, 7, g);
			return;
		}
		font.setStyle(GameScreen.frameSetA);
		int titleId = screen == 6 ? 55 : hasLink() ? 52 : 18;
		g.setColor(0xffffff);
		font.drawString(g, GameScreen.strings.get(titleId).toUpperCase(), centre, DisplayInfo.titleY - 25, 17);
		font.setStyle(GameScreen.frameSetC);
		int rowHeight = font.getHeight() + 8;
		int modeY = DisplayInfo.titleY - 25 + rowHeight + 8;
		font.drawString(g, GameScreen.strings.get(21 + mode), centre, modeY, 17);
		// Number and name start 200 left of centre; the score is right-aligned 200 right of it.
		int left = centre - 200;
		int right = centre + 200;
		int y = modeY + rowHeight + 8;
		if (screen == 5) {
			paintArrows(g, centre, modeY + (font.getHeight() >> 1));
			for (int row = 0; row < ROWS; ++row, y += rowHeight) {
				// Highlights only the row the last submission placed, and only in that mode's
				// table.
				if (showNotice && this.noticeMode == mode && this.noticeRow == row) {
					g.setColor(0x68a398);
					g.fillRect(left - 10, y - 4, right - left + 20, rowHeight);
				}
				g.setColor(0xffffff);
				paintRow(g, font, row, nameAt(mode, row), row < this.counts[mode] ? String.valueOf(scoreAt(mode, row)) : "-", left, right, y);
			}
		} else if (GameCore.httpStatus != 200) {
			font.drawString(g, ScriptRunner.lastResponse, centre, y, 17);
		} else {
			parseOnline();
			for (int row = 0; row < this.onlineNames.length; ++row, y += rowHeight) {
				paintRow(g, font, row, this.onlineNames[row], this.onlineScores[row], left, right, y);
			}
		}
		this.game.drawSoftKeys(-1, 1, g);
	}

	private static void paintRow(Graphics g, TextRenderer font, int row, String name, String score, int left, int right, int y) {
		font.drawString(g, new StringBuffer().append(row + 1).append('.').toString(), left, y, 20);
		font.drawString(g, name == null ? "---" : name, left + 50, y, 20);
		font.drawString(g, score, right, y, 24);
	}

	// the mode switch of High Scores: the buttons GameScreen hit-tests at btnE / btnF send keys 2 and 5
	private void paintArrows(Graphics g, int centre, int middle) {
		int[] buttons = { GameScreen.btnE, GameScreen.btnF };
		if (MenuScreen.softKeyLeft || MenuScreen.softKeyRight) {
			// A pressed arrow stays lit for four frames, then both flags clear.
			if (++this.arrowFrames > 3) {
				MenuScreen.softKeyLeft = false;
				MenuScreen.softKeyRight = false;
				this.arrowFrames = 0;
			}
		}
		for (int i = 0; i < 2; ++i) {
			int x = i == 0 ? centre - 150 - BUTTON_SIZE : centre + 150;
			int y = middle - (BUTTON_SIZE >> 1);
			// Positions are written back on every paint, so GameScreen hit-tests the arrows where
			// they are drawn.
			GameScreen.buttonX[buttons[i]] = x;
			GameScreen.buttonY[buttons[i]] = y;
			boolean down = i == 0 ? MenuScreen.softKeyLeft : MenuScreen.softKeyRight;
			g.setColor(down ? 0xffffff : 0x3ee287);
			int tip = i == 0 ? x + 10 : x + BUTTON_SIZE - 10;
			int back = i == 0 ? x + BUTTON_SIZE - 10 : x + 10;
			g.fillTriangle(tip, middle, back, y + 10, back, y + BUTTON_SIZE - 10);
		}
	}

	// the online table that ScriptRunner fetched: one "name<TAB>score" a line, best first
	private void parseOnline() {
		String text = ScriptRunner.lastResponse;
		// Compares references: parsing is redone only when ScriptRunner has stored a new string.
		if (text == this.parsedResponse) {
			return;
		}
		this.parsedResponse = text;
		Vector names = new Vector();
		Vector scores = new Vector();
		// Lines without a tab are skipped, and parsing stops after ONLINE_ROWS rows. The score is
		// trimmed, but the name is not.
		for (int at = 0; at < text.length() && names.size() < ONLINE_ROWS;) {
			int end = text.indexOf('\n', at);
			if (end < 0) {
				end = text.length();
			}
			int tab = text.indexOf('\t', at);
			if (tab >= 0 && tab < end) {
				names.addElement(text.substring(at, tab));
				scores.addElement(text.substring(tab + 1, end).trim());
			}
			// At the last line, end is the text length, so at passes it and the loop ends.
			at = end + 1;
		}
		this.onlineNames = new String[names.size()];
		this.onlineScores = new String[scores.size()];
		names.copyInto(this.onlineNames);
		scores.copyInto(this.onlineScores);
	}
}
