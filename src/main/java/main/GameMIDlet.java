/*
 * Keeps the one MIDlet instance and, on the first startApp only, copies the JAD properties into
 * static fields, creates the screen, makes it current and sends it action 0. Later startApp calls
 * send state 2 and pauseApp sends state 1. destroyApp asks the screen for screen 3 so that its
 * loop ends the program, and calls notifyDestroyed itself only when no screen was ever made.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen;

/** The start: reads the JAD settings and shows the game's canvas. */
public final class GameMIDlet extends MIDlet {
	private static GameMIDlet instance;
	public static String introSetting;
	public static String logoSetting;
	public static String linkEnabled;
	public static String webSite;
	public static String linkUrl;
	public static boolean hasExtraItem;
	private GameScreen screen;

	public GameMIDlet() {
		instance = this;
	}

	public static GameMIDlet getInstance() {
		return instance;
	}

	protected void startApp() {
		if (this.screen == null) {
			introSetting = this.getAppProperty("Intro");
			logoSetting = this.getAppProperty("Logo");
			linkEnabled = this.getAppProperty("Link-Enabled");
			webSite = this.getAppProperty("Web-Site");
			linkUrl = this.getAppProperty("Link-Url");
			// Only the exact text "true" sets the flag; a missing property gives null and so
			// false.
			hasExtraItem = "true".equals(this.getAppProperty("More-Games"));
			this.screen = new GameScreen(this);
			Display.getDisplay(this).setCurrent(this.screen);
			this.screen.onAction(0);
		} else {
			this.screen.changeState(2);
		}
	}

	protected void pauseApp() {
		this.screen.changeState(1);
	}

	public void destroyApp(boolean unconditional) {
		if (this.screen != null) {
			this.screen.setScreen(3);
		} else {
			this.notifyDestroyed();
		}
	}
}
