/*
 * Paints a white screen with a centred image and soft keys. It leaves for mode 2, after resetting
 * GameCore's mode fields, when a select key (8, 21 or 27) raises tick to zero or more, or on key
 * 29 while tick is below -1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LoadingScreen extends BaseScreen {

	private Button[] buttons;
	private int tick;
	private int centerX;
	private int gap;
	private GameScreen app;

	public LoadingScreen() {
		this.state.timeout = 70L;
		this.state.enabled = true;
		this.app = GameScreen.instance;
		// Copies the static MenuList.padding as it stands now, which is 0 until a MenuList has
		// been built. With padding 5 and width 240, gap is 240 - 20 = 220.
		this.centerX = MenuList.padding;
		this.gap = GameCore.screenWidth - (this.centerX << 2);
	}

	protected final void onKeyReleased(int keyCode) {
	}

	public final void onShow(boolean gameRunning) {
		if (!gameRunning) {
			this.buttons = null;
		}
	}

	public final void onHide(boolean gameRunning) {
	}

	protected final void onKeyPressed(int keyCode) {
		byte i;
		switch (keyCode) {
		case 8:
		case 21:
		case 27:
			++this.tick;
			if (this.tick < 0) {
				if (this.tick % 2 == 1) {
					((Button) null).selected = true;
				} else {
					for (i = 0; i < this.tick; ++i) {
						((Button) null).selected = false;
					}

					((Button) null).selected = true;
				}

				return;
			}

			GameCore.gameMode = 0;
			GameCore.state = 2;
			GameCore.mode = 0;
			GameCore.world = 1;
			BaseScreen.setMode(2, true);
			return;
		case 29:
			if (this.tick < -1) {
				GameCore.gameMode = 0;
				GameCore.state = 2;
				GameCore.mode = 0;
				GameCore.world = 1;
				BaseScreen.setMode(2, true);
			}

		default:
		}
	}

	protected final void paint(Graphics g) {
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
		g.drawImage(ImageLoader.loadImage(4096), GameCore.screenWidth >> 1, GameCore.screenHeight >> 1, 3);
		this.app.font.setStyle(GameScreen.frameSetC);
		// The second soft key argument is 4 when tick is below -1, the same case in which key 29
		// acts, and -1 otherwise.
		if (this.tick < -1) {
			this.app.level.drawSoftKeys(44, 4, g);
		} else {
			this.app.level.drawSoftKeys(44, -1, g);
		}
	}
}
