/*
 * Holds up to eight screens by id, with current as the shown one and -1 before the first show.
 * show deactivates the old screen and calls its onShow(false), then calls onHide(false) on the new
 * one and activates it. paint runs update, after incrementing counter, only when the screen is
 * active and its Timing is due, then paints it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** The game's screens by number: shows one at a time, routes keys to it, updates and paints it. */
public final class ScreenManager {
	private BaseScreen[] screens = new BaseScreen[8];
	private int current = -1;

	public ScreenManager() {
		BaseScreen.manager = this;
	}

	public final void register(int key, Object value) {
		// Only key 5 is kept; other keys are ignored.
		if (key == 5) {
			BaseScreen.shared = value;
		}
	}

	public final void addScreen(int id, BaseScreen screen, Timing timing) {
		if (timing != null) {
			// A null timing keeps the screen's own state object.
			screen.state = timing;
		}
		this.screens[id] = screen;
	}

	public final void show(int id, boolean reset) {
		if (this.current >= 0) {
			this.screens[this.current].active = false;
			this.screens[this.current].onShow(false);
		}
		this.current = id;
		BaseScreen screen = this.screens[id];
		if (reset) {
			// Without reset, counter goes on from where the screen left it.
			screen.counter = 0;
		}
		screen.onHide(false);
		screen.active = true;
	}

	public final void changeMode(int mode, boolean reset) {
		this.show(mode, reset);
	}

	public final void pressKey(int key) {
		if (this.current >= 0) {
			this.screens[this.current].onKeyPressed(key);
		}
	}

	public final void releaseKey(int key) {
		if (this.current >= 0) {
			this.screens[this.current].onKeyReleased(key);
		}
	}

	public final void paint(Graphics graphics) {
		if (this.current < 0) {
			return;
		}
		BaseScreen screen = this.screens[this.current];
		// isDue records the time when it fires, so each call can use up one interval.
		if (screen.active && screen.state.isDue(System.currentTimeMillis())) {
			++screen.counter;
			screen.update();
		}
		screen.paint(graphics);
	}

	public final void pause() {
		GameScreen.paused = true;
		if (this.current >= 0) {
			this.screens[this.current].active = false;
		}
	}

	public final void resume() {
		// Unlike pause, resume does not clear GameScreen.paused.
		GameCore.timer.reset();
		if (this.current >= 0) {
			this.screens[this.current].active = true;
		}
	}
}
