/*
 * Checks GameScreen against the host's life cycle: start from the splash through the sound prompt
 * to the menu, a hide and show passed through changeState, and sound that starts only when soundOn
 * is set. It reuses the emulator and the frame and tap helpers of MenuTest, so each test first
 * sets GameCore.state, MenuScreen.currentScreen and the mode it needs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/** Start, pause on hide and resume on show, and sound: the host's life cycle as GameScreen joins it. */
public class LifeCycleTest {
	private static GameScreen screen;

	@BeforeClass
	public static void boot() throws Exception {
		MenuTest.boot();
		screen = GameScreen.instance;
	}

	@Test
	public void startGoesFromTheSplashToTheSoundPromptToTheTitleToTheMenu() throws Exception {
		GameCore.state = 0;
		MenuScreen.currentScreen = 0;
		BaseScreen.setMode(0, true);
		// The 100 ms sleep between frames gives the splash's steps real time to pass; after 60
		// frames the assert reports the state reached.
		for (int i = 0; i < 60 && SplashScreen.state2 != 4; i++) {
			MenuTest.frame();
			Thread.sleep(100);
		}
		assertEquals("enable sound?", 4, SplashScreen.state2);
		MenuTest.frame();
		// The left soft key answers Yes, which sets soundOn and the Sound: On label (10).
		MenuTest.tap(20, 350);
		assertEquals("title screen", 3, SplashScreen.state2);
		assertTrue("sound chosen on", GameScreen.soundOn);
		assertEquals("Sound: On", 10, GameCore.pending);
		MenuTest.tap(320, 180);
		assertEquals("main menu", 1, GameCore.musicTrack);
		assertEquals(0, MenuScreen.currentScreen);
	}

	@Test
	public void hidingPausesAndATapAfterShowingGoesOnWhereItWas() {
		GameCore.state = 0;
		MenuScreen.currentScreen = 2;
		BaseScreen.setMode(1, true);
		MenuTest.frame();
		// State 1 then state 2 is a hide followed by a show; the screen then waits for a tap
		// before going on in the Help screen (2).
		screen.changeState(1);
		screen.changeState(2);
		MenuTest.frame();
		assertTrue("tap to continue", GameScreen.paused);
		MenuTest.tap(320, 180);
		assertFalse(GameScreen.paused);
		assertEquals("still in Help", 2, MenuScreen.currentScreen);
	}

	@Test
	public void soundPlaysOnlyWhenItIsOn() throws Exception {
		GameScreen.soundOn = true;
		screen.playSound((byte) 5);
		// run() is called on the test thread so the slot started by playSound can be read straight
		// away; slot -1 means nothing is playing.
		screen.soundManager.run();
		assertEquals("level complete started", 5, activeSlot());
		screen.stopSound();
		assertEquals(-1, activeSlot());

		GameScreen.soundOn = false;
		screen.playSound((byte) 5);
		screen.soundManager.run();
		assertEquals("sound off: nothing starts", -1, activeSlot());
	}

	// MicroEmulator's players do not report their state, so the started slot is read where SoundManager keeps it.
	private static int activeSlot() throws Exception {
		Field field = SoundManager.class.getDeclaredField("activeSlot");
		field.setAccessible(true);
		return field.getInt(screen.soundManager);
	}
}
