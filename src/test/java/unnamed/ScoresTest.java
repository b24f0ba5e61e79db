/*
 * Checks Settings, which holds the high-score tables, the name entry and the saved story progress,
 * together with KeyInput's multi-tap letters and the online table. Settings is called directly
 * rather than through a screen, on a MicroEmulator started by Headless with its default device and
 * a memory record store. Before each test the GameData store is deleted and a new GameCore and
 * Settings are made, and restart() builds another Settings to show what is read back. The online
 * tests start a score server as a child process on a free port and call ConnectScreen.run on the
 * test thread.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import main.GameMIDlet;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/** High scores, the name entry, the saved story progress (RMS) and the online table. */
public class ScoresTest {
	private static Host host;
	private GameCore game;
	private Settings settings;
	private Process server;

	@BeforeClass
	public static void boot() throws Exception {
		// a headless MicroEmulator: its default device for the Canvas, a memory record store for RMS
		System.setProperty("java.awt.headless", "true");
		Headless headless = new Headless();
		// Headless keeps its emulator in a private field, reached by reflection to call initParams
		// with --rms memory.
		Field emulator = Headless.class.getDeclaredField("emulator");
		emulator.setAccessible(true);
		List params = new ArrayList();
		params.add("--rms");
		params.add("memory");
		((Common) emulator.get(headless)).initParams(params,
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		// update and paint are empty, so the host draws and steps nothing; Settings only needs an
		// instance.
		host = new Host(null) {
			public void update() {
			}

			protected void paint(Graphics g) {
			}
		};
	}

	@Before
	public void freshStart() throws Exception {
		try {
			// Deleting a store that does not exist throws, which is ignored.
			RecordStore.deleteRecordStore("GameData");
		} catch (Exception e) {
		}
		// Two words that the rude-name test expects to be refused.
		GameCore.strings = new String[] { "crap", "damn" };
		GameCore.gameMode = 0;
		// State 15 is score entry, the state in which Settings takes the typed keys.
		GameCore.state = 15;
		GameMIDlet.linkEnabled = "true";
		GameMIDlet.webSite = "Games";
		this.game = new GameCore();
		this.settings = restart();
	}

	@After
	public void stopServer() {
		if (this.server != null) {
			this.server.destroy();
		}
	}

	// the program started again: a new Settings reads the record store
	private Settings restart() {
		this.game.menuWidget = new Settings(host, this.game);
		return this.game.menuWidget;
	}

	// what PlayScreen.onKeyPressed hands the entry in state 15: keypad digits as '0'..'9', '#' with hashPressed
	private void type(String keys) {
		for (int i = 0; i < keys.length(); i++) {
			char key = keys.charAt(i);
			// '#' sets hashPressed and sends 35, its character code; a space sends 1 to end the
			// letter being cycled; digits go in as their character codes.
			if (key == '#') {
				this.settings.hashPressed = true;
				this.settings.keyPressed(35);
			} else if (key == ' ') {
				// a pause ends the letter being cycled
				this.settings.keyPressed(1);
			} else {
				this.settings.keyPressed(key);
			}
		}
	}

	@Test
	public void aConfirmedNameGoesIntoTheTableAndSurvivesARestart() {
		// 1200 is a new high score, so confirming with 27 moves to the Submit Online question (19)
		// and keeps the name in path and the score in slot.
		this.settings.setScore(1200);
		type("2266622 2#");
		this.settings.keyPressed(27);
		assertEquals("Submit Online?", 19, GameCore.state);
		assertEquals("bob", this.settings.path);
		assertEquals(1200, this.settings.slot);
		// A new Settings reads the stored table back, with the name and score in row 0 of mode 0.
		Settings again = restart();
		assertEquals("bob", again.nameAt(0, 0));
		assertEquals(1200, again.scoreAt(0, 0));
		assertTrue(again.isAvailable());
	}

	@Test
	public void aRudeNameIsRefusedWithThePopup() {
		this.settings.setScore(500);
		// The rude name is refused with the popup (22) and nothing is stored.
		type("222777 27");
		this.settings.keyPressed(27);
		assertEquals(22, GameCore.state);
		assertNull(this.settings.nameAt(0, 0));
		// the popup's OK comes back to an empty entry, which does not confirm
		GameCore.state = 15;
		// An empty entry does not confirm, so the state stays 15; after one letter the name "a" is
		// stored.
		this.settings.keyPressed(27);
		assertEquals(15, GameCore.state);
		type("2");
		this.settings.keyPressed(27);
		assertEquals("a", this.settings.nameAt(0, 0));
	}

	@Test
	public void eachModeHasItsOwnTable() {
		// Mode 0 and mode 1 each have a table, so the challenge score does not appear in the story
		// table.
		this.settings.submit("story", 300, 0);
		this.settings.submit("chal", 700, 1);
		Settings again = restart();
		assertEquals("story", again.nameAt(0, 0));
		assertNull(again.nameAt(0, 1));
		assertEquals("chal", again.nameAt(1, 0));
		assertEquals(700, again.scoreAt(1, 0));
	}

	@Test
	public void tablesKeepTheBestFiveBestFirst() {
		// Of these seven scores the five best stay, 400, 400, 300, 250 and 100, while 50 and 20
		// drop out; of the equal 400s the earlier, p1, stays above p3.
		int[] scores = { 50, 400, 100, 400, 300, 20, 250 };
		for (int i = 0; i < scores.length; i++) {
			this.settings.submit("p" + i, scores[i], 1);
		}
		int[] expected = { 400, 400, 300, 250, 100 };
		for (int row = 0; row < Settings.ROWS; row++) {
			assertEquals(expected[row], this.settings.scoreAt(1, row));
		}
		assertEquals("the first of equal scores stays above", "p1", this.settings.nameAt(1, 0));
		assertNull(this.settings.nameAt(1, Settings.ROWS));
		// A score must beat the last row to count, so 100 is not a high score but 101 is; 0 never
		// counts, even in an empty table.
		assertFalse("equal to the last row", this.settings.isHighScore(100, 1));
		assertTrue(this.settings.isHighScore(101, 1));
		assertFalse("no score", this.settings.isHighScore(0, 0));
	}

	@Test
	public void continueRestoresTheLevelReachedAndItsScore() {
		// level 3 entered with 1500 points carried into it
		GameCore.level = 3;
		GameCore.baseY = 1500;
		// refresh stores the level and its carried score; after a restart they come back as
		// reachedLevel 3 and savedImageIndex 1500.
		this.settings.refresh();
		restart();
		assertEquals(3, GameCore.reachedLevel);
		assertEquals(1500, GameCore.savedImageIndex);
		// the story finished: PlayScreen sets level 1 and the progress is forgotten
		GameCore.level = 1;
		GameCore.baseY = 0;
		this.settings.refresh();
		restart();
		assertEquals(1, GameCore.reachedLevel);
	}

	@Test
	public void resetClearsTablesAndProgress() {
		// isOpen is false on an empty store and true once a score and progress are saved;
		// clearData then saveData leave an empty table and level 1 after a restart.
		assertFalse("nothing saved", this.settings.isOpen());
		this.settings.submit("amy", 900, 0);
		GameCore.level = 5;
		GameCore.baseY = 2000;
		this.settings.refresh();
		assertTrue(this.settings.isOpen());
		this.settings.clearData();
		this.settings.saveData();
		Settings again = restart();
		assertNull(again.nameAt(0, 0));
		assertEquals(1, GameCore.reachedLevel);
		assertFalse(again.isAvailable());
	}

	@Test
	public void multiTapGivesTheLettersOfAKeyInTurn() throws Exception {
		KeyInput keys = new KeyInput();
		keys.setActive(true);
		String typed = "";
		// Pressing '2' five times gives a, b, c, 2 and then a again; each press after the first
		// replaces the last letter, which isBackspace reports.
		for (int i = 0; i < 5; i++) {
			keys.filter('2');
			typed += keys.nextChar();
			assertEquals("press " + i, i > 0, keys.isBackspace());
		}
		assertEquals("abc2a", typed);
		keys.filter('3');
		assertEquals('d', keys.nextChar());
		assertFalse("another key starts a new letter", keys.isBackspace());
		// After the timeout the same key starts a new letter instead of cycling.
		Thread.sleep(KeyInput.TIMEOUT + 100);
		keys.filter('3');
		assertEquals('d', keys.nextChar());
		assertFalse("after the pause a new letter", keys.isBackspace());
		// the name stops at its length
		this.settings.setScore(10);
		// Eleven single-press letters are typed, but the stored name stops at eight.
		type("2 2 2 2 2 2 2 2 2 2 2");
		this.settings.keyPressed(27);
		assertEquals("aaaaaaaa", this.settings.nameAt(0, 0));
	}

	private static int freePort() throws Exception {
		// Port 0 lets the system pick an unused port; the socket is closed and its number
		// returned, for the server or for a port nothing listens on.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	@Test
	public void submittedScoreIsAnsweredAndShownOnline() throws Exception {
		int port = freePort();
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// The server runs in a separate JVM started from the running Java's own binary, with the
		// port as its argument.
		this.server = new ProcessBuilder(java, "stubs/ScoreServer.java", String.valueOf(port)).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(this.server.getInputStream()));
		// The first line is read as the sign that the server is up, so no request goes out before
		// it listens.
		assertTrue(out.readLine().startsWith("score server listening"));
		this.game.scriptRunner = new ScriptRunner(this.game);
		ScriptRunner.url = "http://127.0.0.1:" + port;
		ConnectScreen connect = new ConnectScreen(this.game);

		this.settings.setScore(800);
		type("5552");
		this.settings.keyPressed(27);
		// Request 20 submits the score, answered "YES"; request 6 fetches the table, with status
		// 200 and a row of name, tab and score.
		ConnectScreen.requestState = 20;
		connect.run();
		assertEquals("YES", ScriptRunner.lastResponse);

		ConnectScreen.requestState = 6;
		connect.run();
		assertEquals(200, GameCore.httpStatus);
		assertEquals("la\t800", ScriptRunner.lastResponse);
	}

	@Test
	public void withoutServerBothEndInConnectionError() throws Exception {
		this.game.scriptRunner = new ScriptRunner(this.game);
		// Nothing listens on this port, so both request kinds end with the error text and still
		// mark the request done.
		ScriptRunner.url = "http://127.0.0.1:" + freePort();
		ConnectScreen connect = new ConnectScreen(this.game);
		this.settings.submit("amy", 900, 0);
		int[] requests = { 20, 6 };
		for (int i = 0; i < requests.length; i++) {
			ConnectScreen.requestState = requests[i];
			connect.run();
			assertEquals("Connection Error.", ScriptRunner.lastResponse);
			assertTrue(GameCore.requestDone);
		}
	}
}
