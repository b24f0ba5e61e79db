/*
 * Draws a header image that slides in from the right over a centred background, with the hud list
 * below it. onHide(false) sets up the layout that paint animates each frame, and onShow(false)
 * drops it again through update, so paint needs onHide(false) to have run first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntroScreen extends BaseScreen {

	private Image background;
	private Rect layout;
	private GameScreen app;
	private byte phase;
	private GameCore display;
	private int startY;
	private int boxHeight;
	private int bottomY;

	public IntroScreen() {
		this.state.timeout = 70L;
		this.state.enabled = true;
		this.app = GameScreen.instance;
		this.display = (GameCore) BaseScreen.shared;
	}

	public final void update() {
		if (this.layout != null) {
			this.layout = null;
		}

		// free shared resources
		if (this.background != null) {
			this.background = null;
		}
	}

	public final void onKeyPressed(int keyCode) {
		switch (keyCode) {
		case 1:
		case 18:
			return;
		case 4:
		case 29:
			if (this.app.hud.visible) {
				BaseScreen.setMode(4, true);
			}
			GameCore.gameMode = 0;
			GameCore.state = 2;
			GameCore.mode = 0;
			GameCore.world = 1;
			BaseScreen.setMode(2, true);
			break;
		case 6:
		case 24:
			return;
		case 8:
		case 21:
		case 27:
			if (this.app.hud.visible) {
				this.app.hud.setActive(false);
				return;
			}
			break;
		default:
			break;
		}
	}

	public final void onKeyReleased(int keyCode) {
	}

	public final void onShow(boolean previous) {
		if (!previous) {
			this.update();
		}

	}

	public final void onHide(boolean previous) {
		if (!previous) {
			this.startY = GameCore.lineHeight;
			this.phase = 1;
			this.layout = new Rect();
			if (this.background == null) {
				this.background = ImageLoader.create(4096);
			}

			this.layout.set(GameCore.screenWidth, this.startY, GameCore.headerImage.getWidth(), GameCore.headerImage.getHeight());
			// Example: with startY 16, a header 40 high and lineHeight 16, bottomY is 72; on a
			// 320-high screen boxHeight is 320 - 88 - 16 = 216, which gives 13 whole rows and a
			// 208-pixel hud.
			this.bottomY = this.startY + GameCore.headerImage.getHeight() + GameCore.lineHeight;
			this.boxHeight = GameCore.screenHeight - (this.bottomY + GameCore.lineHeight)
					- GameCore.lineHeight;
			int rows = this.boxHeight / GameCore.lineHeight;
			this.app.hud.setRange(0, rows);
			this.app.hud.setHeight(rows * GameCore.lineHeight);
		}
	}

	public final void paint(Graphics g) {
		switch (this.phase) {
		case 0:
			this.layout.x = 0;
			break;
		case 1:
			// Moves the header left by a fifth of the width each frame. With width 176 the step is
			// 35, so x runs 176, 141, 106, 71, 36, 1, -34, and the next frame clamps it to 0 and
			// ends the slide.
			int step = GameCore.screenWidth / 5;
			if (this.layout.x > 0) {
				this.layout.x -= step;
			} else {
				this.layout.x = 0;
				this.phase = 0;
			}
		default:
		}

		// Anchor 3 centres the background on the screen; anchor 20 pins the header by its top-left
		// corner.
		g.drawImage(this.background, GameCore.screenWidth >> 1, GameCore.screenHeight >> 1, 3);
		g.drawImage(GameCore.headerImage, this.layout.x, this.layout.y, 20);

		if (this.app.hud.visible) {
			this.display.drawSoftKeys(44, 4, g);
		} else {
			this.display.drawSoftKeys(44, -1, g);
		}

		this.app.hud.paint(g, this.bottomY, false);
	}
}
