/*
 * Builds a headless MicroEmulator by hand, with a J2SE device on a 640x360 display and an
 * in-memory record store, and creates the single GameScreen that the other test classes reuse
 * through boot, frame and tap. The stub emulator records the URL given to platformRequest and
 * whether notifyDestroyed was called, which the link and exit tests read. Before each test the
 * main menu is put up directly; rows are then tapped at GameScreen.rowY and the soft keys in the
 * bottom corners, and MenuScreen.currentScreen is compared with the screen numbers expected.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMIDlet;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/** The main menu and its screens, tapped as a user taps them: pointer events into GameScreen.update. */
public class MenuTest {
	private static GameScreen screen;
	private static Graphics g;
	/**
	 * Static because the emulator stub, an anonymous object created in boot, writes them.
	 */
	private static String opened;
	private static boolean destroyed;

	@BeforeClass
	public static void boot() throws Exception {
		System.setProperty("java.awt.headless", "true");
		// No display component is needed since nothing is shown in a window; resources load from
		// the test class path.
		EmulatorContext context = new EmulatorContext() {
			private DeviceDisplay display = new J2SEDeviceDisplay(this);
			private FontManager fonts = new J2SEFontManager();
			private InputMethod input = new J2SEInputMethod();
			public DisplayComponent getDisplayComponent() { return null; }
			public InputMethod getDeviceInputMethod() { return input; }
			public DeviceDisplay getDeviceDisplay() { return display; }
			public FontManager getDeviceFontManager() { return fonts; }
			public InputStream getResourceAsStream(String name) { return MenuTest.class.getResourceAsStream(name); }
			public boolean platformRequest(String url) { return false; }
		};
		DeviceImpl device = DeviceImpl.create(context, MenuTest.class.getClassLoader(), DeviceImpl.RESIZABLE_LOCATION, J2SEDevice.class);
		J2SEDeviceDisplay display = (J2SEDeviceDisplay) device.getDeviceDisplay();
		// 640x360 matches the screen size given to GameCore and the image painted into below.
		display.setDisplayRectangle(new Rectangle(0, 0, 640, 360));
		display.setDisplayPaintable(new Rectangle(0, 0, 640, 360));
		DeviceFactory.setDevice(device);
		// RMS data lives only in memory, so each JVM run starts with an empty store.
		final RecordStoreManager records = new MemoryRecordStoreManager();
		MIDletBridge.setMicroEmulator(new MicroEmulator() {
			public RecordStoreManager getRecordStoreManager() { return records; }
			public Launcher getLauncher() { return null; }
			public String getAppProperty(String key) { return null; }
			public InputStream getResourceAsStream(String name) { return MenuTest.class.getResourceAsStream(name); }
			public void notifyDestroyed(MIDletContext midlet) { destroyed = true; }
			public void destroyMIDletContext(MIDletContext midlet) { }
			// 1 is MIDP's value for an allowed permission.
			public int checkPermission(String permission) { return 1; }
			// Keeps the URL for the More Games test; returning false tells the MIDlet it need not
			// exit for the request.
			public boolean platformRequest(String url) { opened = url; return false; }
		});
		// the JAD of the README: More Games shown, the online table offered
		GameMIDlet.introSetting = "false";
		GameMIDlet.logoSetting = "false";
		GameMIDlet.linkEnabled = "true";
		GameMIDlet.webSite = "Games";
		GameMIDlet.linkUrl = "http://127.0.0.1:8080/games";
		GameMIDlet.hasExtraItem = true;
		screen = new GameScreen(new GameMIDlet());
		GameCore.screenWidth = 640;
		GameCore.screenHeight = 360;
		g = Image.createImage(640, 360).getGraphics();
		// These are paints only, with no update, before the sound prompt's answer is set directly.
		for (int i = 0; i < 30; i++) {
			screen.paint(g);
		}
		// the "enable sound?" prompt answered No
		GameCore.pending = 11;
		GameScreen.soundOn = false;
	}

	@Before
	public void mainMenu() {
		// reachedLevel 1 means nothing saved: Play then Story does not ask to continue, and Reset
		// is struck through.
		GameCore.reachedLevel = 1;
		GameCore.state = 0; // a game that was started left its own state
		MenuScreen.currentScreen = 0;
		BaseScreen.setMode(1, true);
		frame();
	}

	static void frame() {
		// Paints the GameScreen itself, unlike GameTest, which paints through the manager.
		screen.update();
		screen.paint(g);
	}

	static void tap(int x, int y) {
		screen.pointerPressed(x, y);
		screen.pointerReleased(x, y);
		frame();
		frame();
	}

	private static void tapRow(int row) {
		// Five pixels below a row's top is inside that row.
		tap(320, GameScreen.rowY[row] + 5);
	}

	private static void tapLeftSoftKey() {
		tap(20, 350);
	}

	private static void tapRightSoftKey() {
		tap(620, 350);
	}

	@Test
	public void eachMainMenuRowOpensItsScreenAndBackReturns() {
		// Row r opens screens[r]; the right soft key must bring each one back to the main menu
		// (0).
		int[] screens = { 7, 1, 2, 3, 8, 12, 4 };
		for (int row = 0; row < screens.length; row++) {
			tapRow(row);
			assertEquals("row " + row, screens[row], MenuScreen.currentScreen);
			tapRightSoftKey();
			assertEquals("back from row " + row, 0, MenuScreen.currentScreen);
		}
	}

	@Test
	public void playOffersStoryContinueAndChallenge() {
		tapRow(0);
		// Row 1 of the Play menu opens the environment choice (10); choosing the second one starts
		// the challenge with music track 2.
		tapRow(1);
		assertEquals(10, MenuScreen.currentScreen);
		tapRow(1);
		assertEquals("the second environment", 1, GameCore.attempts);
		assertEquals(1, GameCore.gameMode);
		assertEquals(2, GameCore.musicTrack);

		mainMenu();
		// With a level saved, Story asks to continue (11), and Yes starts from level 3.
		GameCore.reachedLevel = 3;
		tapRow(0);
		tapRow(0);
		assertEquals("asks to continue", 11, MenuScreen.currentScreen);
		tapLeftSoftKey();
		assertEquals(3, GameCore.level);
		assertEquals(2, GameCore.musicTrack);
	}

	@Test
	public void optionsSoundLabelFollowsAndResetAsksFirst() {
		tapRow(1);
		// Each tap on Options row 0 flips soundOn and the label with it, 10 for On and 11 for Off.
		tapRow(0);
		assertEquals("Sound: On", 10, GameCore.pending);
		assertTrue(GameScreen.soundOn);
		tapRow(0);
		assertEquals("Sound: Off", 11, GameCore.pending);
		assertFalse(GameScreen.soundOn);

		// With nothing saved, Reset does nothing; once reachedLevel is 4 a frame redraws it, the
		// tap asks (9), and Yes clears progress back to level 1.
		tapRow(1);
		assertEquals("nothing saved: Reset is struck through", 1, MenuScreen.currentScreen);
		GameCore.reachedLevel = 4;
		frame();
		tapRow(1);
		assertEquals("asks", 9, MenuScreen.currentScreen);
		tapLeftSoftKey();
		assertEquals(1, MenuScreen.currentScreen);
		assertEquals("cleared", 1, GameCore.reachedLevel);
	}

	@Test
	public void helpScrollsWithTheUpAndDownButtons() {
		tapRow(2);
		assertEquals(2, MenuScreen.currentScreen);
		Hud text = screen.textBox;
		// A tap 25 pixels into the down button scrolls the text one row, and the up button scrolls
		// it back.
		tap(GameScreen.buttonX[GameScreen.btnD] + 25, GameScreen.buttonY[GameScreen.btnD] + 25);
		assertEquals(1, text.firstRow);
		tap(GameScreen.buttonX[GameScreen.btnC] + 25, GameScreen.buttonY[GameScreen.btnC] + 25);
		assertEquals(0, text.firstRow);
	}

	@Test
	public void moreGamesOpensTheLinkOfTheJad() throws Exception {
		tapRow(5);
		tapLeftSoftKey();
		// Polled for up to a second, since the request can arrive after the tap has returned.
		for (int i = 0; i < 50 && opened == null; i++) {
			Thread.sleep(20);
		}
		assertEquals("http://127.0.0.1:8080/games", opened);
		assertEquals(0, MenuScreen.currentScreen);
	}

	@Test
	public void backKeyAsksToExitAndYesEnds() {
		// Key code -8 is the back key here; it opens the exit prompt (4), whose Yes calls
		// notifyDestroyed.
		screen.keyPressed(-8);
		frame();
		assertEquals(4, MenuScreen.currentScreen);
		tapLeftSoftKey();
		assertTrue(destroyed);
	}
}
