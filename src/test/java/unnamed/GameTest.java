/*
 * Drives PlayScreen through the same entry points a user reaches: taps go into
 * GameScreen.pointerPressed and pointerReleased, and each frame runs GameScreen.update and then
 * paints through the screen manager into an off-screen 640x360 image. The emulator and GameScreen
 * come from MenuTest.boot, so all test classes share one screen and the static GameCore state.
 * Each test therefore first puts the game where it needs it through mainMenu or play, and does not
 * rely on the order the tests run in. Private PlayScreen fields are read and written by
 * reflection, to inspect the hero, enemies and power-ups and to run a level's tick counter close
 * to its end.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The game (PlayScreen) played as a user plays it: taps into GameScreen.update, frames through GameScreen.paint. */
public class GameTest {
	private static GameScreen screen;
	private static Graphics g;

	@BeforeClass
	public static void boot() throws Exception {
		// MenuTest.boot builds the emulator and constructs a GameScreen, and GameScreen.instance
		// is read only after that so it refers to that screen; calling it here lets this class run
		// on its own.
		MenuTest.boot();
		screen = GameScreen.instance;
		// Its size matches the display rectangle set in MenuTest.boot, so paint code runs without
		// a window.
		g = Image.createImage(640, 360).getGraphics();
	}

	private static Object get(String name) throws Exception {
		// getDeclaredField also finds private fields; a renamed field throws NoSuchFieldException
		// and fails the test at once.
		Field field = PlayScreen.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(game());
	}

	private static void set(String name, int value) throws Exception {
		Field field = PlayScreen.class.getDeclaredField(name);
		field.setAccessible(true);
		// setInt works only on int fields such as tickCount.
		field.setInt(game(), value);
	}

	private static PlayScreen game() throws Exception {
		Field screens = ScreenManager.class.getDeclaredField("screens");
		screens.setAccessible(true);
		// The manager's private screens array holds the screens by mode; the cast expects
		// PlayScreen at index 2, the mode that play switches to, and throws ClassCastException if
		// another screen is there.
		return (PlayScreen) ((Object[]) screens.get(screen.manager))[2];
	}

	private static Hero hero() throws Exception {
		return (Hero) get("player");
	}

	private static Enemy enemy(int i) throws Exception {
		return ((Enemy[]) get("enemies"))[i];
	}

	private static void frames(int n) {
		for (int i = 0; i < n; i++) {
			// Update comes before paint, so what a frame changed is drawn in that same frame;
			// paint goes through the manager here, while MenuTest paints the GameScreen itself.
			screen.update();
			screen.manager.paint(g);
		}
	}

	private static void tap(int x, int y) {
		screen.pointerPressed(x, y);
		screen.pointerReleased(x, y);
		// Two frames after the release let the screen handle the tap and draw the result before
		// the caller asserts.
		frames(2);
	}

	private static void tapLeftSoftKey() {
		// The bottom-left corner of the 640x360 screen, where the left soft key sits.
		tap(20, 350);
	}

	/** An end screen takes taps again after 20 frames. */
	private static void mainMenu() {
		// 25 frames leave a margin over that 20-frame delay; the three assignments then put the
		// main menu up directly, and one frame applies the switch.
		frames(25);
		GameCore.state = 0;
		MenuScreen.currentScreen = 0;
		BaseScreen.setMode(1, true);
		frames(1);
	}

	/** Loads the level as the menu does, then taps through its intro screens to the play. */
	private static void play(int level, int bank) {
		frames(25);
		GameCore.gameMode = (byte) bank;
		GameCore.level = level;
		// A baseY of 0 means no score is carried into the level; ScoresTest saves the same field
		// as the score a continued level starts with.
		GameCore.baseY = 0;
		GameCore.state = 16;
		BaseScreen.setMode(2, true);
		// State 16 is the wait while the level loads and 4 is play, so any other state is an intro
		// panel, dismissed with the left soft key; for story level 1 that is 8, then 6, then 4, as
		// the first test checks. After 60 frames the loop gives up and the assert reports the
		// state reached.
		for (int i = 0; i < 60 && GameCore.state != 4; i++) {
			frames(1);
			if (GameCore.state != 16 && GameCore.state != 4) {
				tapLeftSoftKey();
			}
		}
		assertEquals("playing", 4, GameCore.state);
	}

	/** Puts enemy i, still, over the hero's body. */
	private static Enemy enemyOnHero(int i, int health) throws Exception {
		Enemy enemy = enemy(i);
		// The 40x40 box starts 30 right of and 20 below the hero's corner so it overlaps the
		// hero's body; speed 0 keeps it there, and type and animState are overwritten so an
		// earlier state such as 100 (blown up) does not carry over.
		enemy.rect.set(hero().rect.x + 30, hero().rect.y + 20, 40, 40);
		enemy.active = true;
		enemy.health = health;
		enemy.speed = 0;
		enemy.type = 4;
		enemy.animState = 4;
		return enemy;
	}

	private static void die() throws Exception {
		// Health 1 means the next hit ends the hero, and animState 0 drops any shield (state 3 in
		// the power-up test) so the hit lands; three frames let the contact and the switch to the
		// end state happen.
		hero().health = 1;
		hero().animState = 0;
		enemyOnHero(0, 2);
		frames(3);
	}

	@Test
	public void storyStartsAtLevelOneAndMovesOnWhenTheProgressBarIsFull() throws Exception {
		mainMenu(); // the game screen left by another test saves its level as it goes
		// With reachedLevel 1, Play then Story starts afresh; MenuTest shows that a higher level
		// brings up the continue prompt instead.
		GameCore.reachedLevel = 1;
		tap(320, GameScreen.rowY[0] + 5); // Play
		tap(320, GameScreen.rowY[0] + 5); // Story
		frames(30);
		assertEquals("level intro", 8, GameCore.state);
		assertEquals(1, GameCore.level);
		tapLeftSoftKey();
		assertEquals("Level : 1 panel", 6, GameCore.state);
		for (int i = 0; i < 2 && GameCore.state != 4; i++) {
			tapLeftSoftKey();
		}
		assertEquals(4, GameCore.state);

		int y = hero().rect.y;
		// The press is held for five frames before it is released, since the hero moves only while
		// the button is down.
		screen.pointerPressed(PlayScreen.buttonX[1] + 20, PlayScreen.buttonY[1] + 20); // down
		frames(5);
		screen.pointerReleased(PlayScreen.buttonX[1] + 20, PlayScreen.buttonY[1] + 20);
		frames(1);
		assertTrue("moved down", hero().rect.y > y);
		tap(320, 150); // the playfield
		frames(1);
		assertTrue("shot", hero().shots[0].active);
		int x = hero().shots[0].rect.x;
		// A second tap while shot 0 is still flying must not restart it, so its x keeps growing.
		tap(320, 150);
		assertTrue("a shot in flight flies on", hero().shots[0].rect.x > x);

		set("tickCount", 1199);
		// The counter is set just short of the level's end; level 9 below is ended the same way
		// from 3199, so the limit is per level.
		frames(2);
		assertEquals("level complete", 13, GameCore.state);
		assertEquals(2, GameCore.level);
		assertEquals(2, GameCore.reachedLevel);
		assertTrue(GameCore.score >= 500);
		frames(1);
		tapLeftSoftKey();
		frames(30);
		assertEquals("level 2 intro", 8, GameCore.state);
	}

	@Test
	public void afterLevelNineItsConclusionLeadsToLevelTen() throws Exception {
		// Level 9 shows a conclusion picture (state 23) before the usual level-complete state 13,
		// and the level number moves on to 10.
		play(9, 0);
		set("tickCount", 3199);
		frames(2);
		assertEquals("conclusion picture", 23, GameCore.state);
		// The picture takes no taps at first, hence 25 frames before the soft key.
		frames(25);
		tapLeftSoftKey();
		frames(2);
		assertEquals(13, GameCore.state);
		assertEquals(10, GameCore.level);
	}

	@Test
	public void enemiesHurtOnContactAndShotsKillThem() throws Exception {
		play(1, 0);
		int health = hero().health;
		Enemy enemy = enemyOnHero(0, 2);
		frames(1);
		// One frame of contact costs the hero one health and the enemy one of its two.
		assertEquals(health - 1, hero().health);
		assertEquals(1, enemy.health);

		// The boss test fires only while animState is 0, so it is reset after the hit for the tap
		// to shoot; the enemy is then put 150 pixels ahead in the shot's path.
		hero().animState = 0;
		enemy.rect.set(hero().rect.x + 150, hero().rect.y, 40, 40);
		enemy.health = 1;
		tap(320, 150);
		// The shot needs a few frames to cross the 150 pixels; up to 10 are run, stopping once
		// animState is 100.
		for (int i = 0; i < 10 && enemy.animState != 100; i++) {
			frames(1);
		}
		assertEquals("blown up", 100, enemy.animState);
		assertTrue(((GameCore) BaseScreen.shared).levelScore >= 10);
	}

	@Test
	public void powerUpsHealTripleTheShotAndShield() throws Exception {
		play(2, 0);
		PowerUp item = ((PowerUp[]) get("powerUps"))[0];
		// Kinds 0, 1 and 2 give health, the triple shot and the shield; each is dropped on the
		// hero for one frame, so health goes from 10 to 15.
		int[] kinds = { 0, 1, 2 };
		hero().health = 10;
		for (int k = 0; k < kinds.length; k++) {
			hero().animState = 0;
			item.rect.set(hero().rect.x + 30, hero().rect.y + 20, 30, 30);
			item.animState = kinds[k];
			item.speed = 0;
			item.active = true;
			frames(1);
		}
		assertEquals("health +5", 15, hero().health);
		assertTrue("triple shot", ((Boolean) get("powerUpActive")).booleanValue());
		assertEquals("shield", 3, hero().animState);
		// With the shield on (animState 3) two frames of contact leave health at 15.
		enemyOnHero(0, 2);
		frames(2);
		assertEquals("the shield takes the hit", 15, hero().health);

		// x 2000 is off the 640-wide screen, out of reach; animState 0 drops the shield so the tap
		// fires, and the triple shot fills slots 1 and 2 as well.
		enemy(0).rect.x = 2000;
		hero().animState = 0;
		tap(320, 150);
		frames(1);
		assertTrue(hero().shots[1].active && hero().shots[2].active);
	}

	@Test
	public void deathShowsTheFailScreenWithRetryOrTheScore() throws Exception {
		play(1, 0);
		die();
		assertEquals("fail screen", 9, GameCore.state);
		// The fail screen (9) waits 20 frames before taps; its right soft key retries, its left
		// one goes on to score entry (15).
		frames(20);
		tap(620, 350); // retry
		frames(30);
		assertEquals("the level again", 8, GameCore.state);
		play(1, 0);
		die();
		frames(20);
		tapLeftSoftKey();
		assertEquals("score entry", 15, GameCore.state);
	}

	@Test
	public void theBossOfLevelTwelveFallsToShotsAndTheGameIsWon() throws Exception {
		play(12, 0);
		Enemy boss = enemy(0);
		// Level 12 holds a single enemy, the boss, of type 7 with 50 health.
		assertEquals(1, ((Enemy[]) get("enemies")).length);
		assertEquals(7, boss.type);
		assertEquals(50, boss.health);
		// Fires whenever the hero is idle and shot 0 is free, for up to 3000 frames or until play
		// ends; state 10 is the won screen.
		for (int i = 0; i < 3000 && GameCore.state == 4; i++) {
			if (hero().animState == 0 && !hero().shots[0].active) {
				tap(320, 150);
			}
			frames(1);
		}
		assertEquals("won", 10, GameCore.state);
		assertTrue(GameCore.score >= 500);
	}

	@Test
	public void theSpecialAttackUsesUpTheEnergyBar() throws Exception {
		play(12, 0);
		// Button 7 is the special attack: the hero goes to animState 60, the energy bar is spent
		// and the boss loses health.
		tap(PlayScreen.buttonX[7] + 5, PlayScreen.buttonY[7] + 5);
		assertEquals(60, hero().animState);
		assertFalse(((Boolean) get("barReady")).booleanValue());
		assertTrue("the boss took it", enemy(0).health < 50);
	}

	@Test
	public void challengeRunsInTheChosenEnvironmentUntilTheHeroDies() throws Exception {
		mainMenu();
		tap(320, GameScreen.rowY[0] + 5); // Play
		tap(320, GameScreen.rowY[1] + 5); // Challenge
		// Row 1 on the environment screen picks the second environment, which MenuTest shows as
		// gameMode 1 and attempts 1.
		tap(320, GameScreen.rowY[1] + 5); // the second environment
		frames(30);
		assertEquals("the first power-up's hint", 5, GameCore.state);
		tapLeftSoftKey();
		assertEquals(4, GameCore.state);
		assertEquals(1, GameCore.gameMode);
		assertEquals(1, GameCore.attempts);
		set("tickCount", 800);
		boolean newKind = false;
		// Each round clears all five enemy slots so a frame refills them, then records whether any
		// new one is of type 0, 2 or 5; 20 rounds give the spawner several draws.
		for (int round = 0; round < 20; round++) {
			for (int i = 0; i < 5; i++) {
				enemy(i).active = false;
			}
			frames(1);
			for (int i = 0; i < 5; i++) {
				newKind |= enemy(i).type == 0 || enemy(i).type == 2 || enemy(i).type == 5;
			}
		}
		assertTrue("more kinds of enemy later", newKind);
		// In the challenge death leads straight to score entry, with no fail screen in between.
		die();
		assertEquals("score entry", 15, GameCore.state);
	}

	@Test
	public void pauseMenuResumesTogglesSoundAndLeavesAfterAsking() throws Exception {
		play(1, 0);
		// Button 6 opens the pause menu (state 2); row 2 flips the sound label between 10 (On) and
		// 11 (Off) whichever it was, and row 0 resumes play.
		tap(PlayScreen.buttonX[6] + 10, PlayScreen.buttonY[6] + 10);
		assertEquals("menu", 2, GameCore.state);
		int sound = GameCore.pending;
		tap(320, GameScreen.rowY[2] + 5);
		assertEquals(sound == 10 ? 11 : 10, GameCore.pending);
		tap(320, GameScreen.rowY[0] + 5);
		assertEquals("resumed", 4, GameCore.state);

		tap(PlayScreen.buttonX[6] + 10, PlayScreen.buttonY[6] + 10);
		// Row 4 first asks (menuIndex 3); the left soft key confirms, and music track 1 is the
		// main menu's.
		tap(320, GameScreen.rowY[4] + 5);
		assertEquals("asks", 3, PlayScreen.menuIndex);
		tapLeftSoftKey();
		assertEquals("main menu", 1, GameCore.musicTrack);
	}
}
