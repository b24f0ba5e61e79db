/*
 * Runs the intro sequence: timed full-screen splash images, then a choice screen with two soft
 * keys, then a title screen with a blinking prompt. The static state2 drives everything: 2 shows
 * for 3600 ms and moves to 1, and 1 does the same and moves to 4. In 4 key 27 or 29 sets sound on
 * or off and moves to 3, where key 21 switches to mode 1 and starts track 1; key 15 leaves for
 * screen 3 from any state. On each change onShow(false) drops the held images and then
 * onHide(false) loads the images the new state2 needs, so the two are always called in that order.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMIDlet;

public final class SplashScreen extends BaseScreen {

    private GameCore core;
    private GameScreen screenManager;
    private int elapsed;
    /**
     * Milliseconds each timed splash stays up, compared against the summed timer readings in
     * paint.
     */
    private int duration = 3600;
    /**
     * Intro step: 2 and 1 are timed splashes, 4 is the choice screen, 3 is the title screen, 0
     * means skipped.
     */
    public static byte state2;
    private Image splashImage;
    private Image backgroundImage;
    private Image logoImage;
    private Image footerImage;
    /**
     * Static blink counter for the title prompt, cycling through 0 to frameLimit.
     */
    private static int frameCounter = 0;
    private static int frameLimit = 20;

    public SplashScreen() {
        screenManager = GameScreen.instance;
        Timing.enabled = true;
        Timing.intervalMs = 70L;
        elapsed = 0;
        core = (GameCore) BaseScreen.shared;
        // Starts at step 2 when no intro setting is given; any value other than "true" starts at
        // step 1 instead.
        state2 = 2;
        if (GameMIDlet.introSetting != null) {
            if (GameMIDlet.introSetting.equals("true")) {
                state2 = 2;
            } else {
                state2 = 1;
            }
        }
    }

    @Override
	protected final void onKeyPressed(int keyCode) {
        // Key 15 skips the intro from any step, before state2 is examined.
        if (keyCode == 15) {
            GameScreen.loaded = false;
            GameCore.state = 0;
            state2 = 0;
            ((Host) screenManager).setScreen(3);
            return;
        }
        switch (state2) {
            case 3:
                switch (keyCode) {
                    case 21:
                        BaseScreen.setMode(1, true);
                        GameCore.musicTrack = 1;
                        screenManager.stopSound();
                        screenManager.playSound((byte) 0);
                        return;
                }
                break;
            case 4:
                switch (keyCode) {
                    case 27:
                        // pending records the sound choice as 10 for on and 11 for off.
                        GameCore.pending = 10;
                        GameScreen.soundOn = true;
                        elapsed = 0;
                        state2 = 3;
                        // The old images are dropped first, then the title screen's four images
                        // are loaded.
                        onShow(false);
                        onHide(false);
                        screenManager.playSound((byte) 0);
                        return;
                    case 29:
                        GameScreen.soundOn = false;
                        GameCore.pending = 11;
                        elapsed = 0;
                        state2 = 3;
                        onShow(false);
                        onHide(false);
                        // Same move to the title screen as key 27, but with sound off and no sound
                        // played.
                        break;
                }
			default:
				break;
        }
    }

    @Override
	public final void onShow(boolean keep) {
        // With keep true nothing is dropped; with false every splash image and both shared images
        // are released.
        if (!keep) {
            if (splashImage != null) {
                splashImage = null;
            }
            if (logoImage != null) {
                logoImage = null;
            }
            if (backgroundImage != null) {
                backgroundImage = null;
            }
            if (footerImage != null) {
                footerImage = null;
            }
            if (GameScreen.bigImage != null) {
                GameScreen.bigImage = null;
            }
            if (GameScreen.smallImage != null) {
                GameScreen.smallImage = null;
            }
        }
    }

    @Override
	public final void onHide(boolean keep) {
        // The timer is reset on every call, so the first frame of a new step measures time from
        // here rather than from the previous frame.
        GameCore.timer.reset();
        if (!keep) {
            if (state2 == 1) {
                if (splashImage == null) {
                    splashImage = ImageLoader.loadImage(2048);
                }
                ImageLoader.release();
            } else if (state2 == 2) {
                if (splashImage == null) {
                    try {
                        // Image 1024 loads only when logoSetting is something other than "false",
                        // "FALSE" or empty; a null logoSetting makes equals throw, and the catch
                        // falls back to 54272.
                        if (!GameMIDlet.logoSetting.equals("false") && !GameMIDlet.logoSetting.equals("FALSE") && GameMIDlet.logoSetting != null && !GameMIDlet.logoSetting.equals("")) {
                            splashImage = ImageLoader.loadImage(1024);
                        } else {
                            splashImage = ImageLoader.loadImage(54272);
                        }
                    } catch (Exception e) {
                        splashImage = ImageLoader.loadImage(54272);
                    }
                }
                ImageLoader.release();
            } else if (state2 == 4) {
                if (splashImage == null) {
                    splashImage = ImageLoader.loadImage(4096);
                }
                ImageLoader.release();
            } else if (state2 == 3) {
                if (splashImage == null) {
                    splashImage = ImageLoader.loadImage(24576);
                }
                if (logoImage == null) {
                    logoImage = ImageLoader.loadImage(53248);
                }
                if (backgroundImage == null) {
                    backgroundImage = ImageLoader.loadImage(25600);
                }
                if (footerImage == null) {
                    footerImage = ImageLoader.loadImage(55296);
                }
                ImageLoader.release();
            }
        }
    }

    @Override
	public final void update() {
    }

    @Override
	public final void paint(Graphics graphics) {
        switch (state2) {
            case 2:
            case 1:
                GameCore.timer.tick();
                // Frames longer than a second are not counted towards the splash time.
                if (GameCore.timer.elapsed() <= 1000) {
                    elapsed += GameCore.timer.elapsed();
                }
                // If each frame reports 70 ms, elapsed reaches 3600 on the 52nd frame.
                if (elapsed >= duration) {
                    elapsed = 0;
                    // The step order is 2, then 1, then 4; the return skips drawing so the new
                    // image first appears on the next frame.
                    if (state2 == 1) {
                        state2 = 4;
                        onShow(false);
                        onHide(false);
                    } else if (state2 == 2) {
                        state2 = 1;
                        onShow(false);
                        onHide(false);
                    }
                    return;
                }
                graphics.setColor(0xff, 0xff, 0xff);
                graphics.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                // Anchor 3 is HCENTER|VCENTER, centring the image on the screen over the white
                // fill.
                graphics.drawImage(splashImage, GameCore.screenWidth >> 1, GameCore.screenHeight >> 1, 3);
                break;
            case 3:
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                // An image taller than the screen is centred; otherwise it is drawn from the
                // top-left (anchor 20), raised by half the footer height.
                if (splashImage.getHeight() > GameCore.screenHeight) {
                    graphics.drawImage(splashImage, GameCore.screenWidth >> 1, GameCore.screenHeight >> 1, 3);
                } else {
                    graphics.drawImage(splashImage, 0, -footerImage.getHeight() / 2, 20);
                }
                graphics.drawImage(logoImage, 5, logoImage.getHeight() >> 2, 20);
                // The counter takes 21 values (0 to 20); the prompt shows while it is at least 10,
                // so it is visible for 11 of every 21 frames.
                if (frameCounter < frameLimit) {
                    ++frameCounter;
                } else {
                    frameCounter = 0;
                }
                // Both branches clear a footer band of the footer's height; in mirrored mode the
                // footer's bottom edge sits one pixel higher. Anchor 33 is HCENTER|BOTTOM.
                if (GameCore.mirrored) {
                    graphics.setColor(0);
                    graphics.fillRect(0, GameCore.screenHeight - footerImage.getHeight(), GameCore.screenWidth, footerImage.getHeight());
                    graphics.drawImage(footerImage, GameCore.screenWidth >> 1, GameCore.screenHeight - 1, 33);
                } else {
                    graphics.setColor(0);
                    graphics.fillRect(0, GameCore.screenHeight - footerImage.getHeight(), GameCore.screenWidth, footerImage.getHeight());
                    graphics.drawImage(footerImage, GameCore.screenWidth >> 1, GameCore.screenHeight, 33);
                }
                if (frameCounter >= frameLimit >> 1) {
                    graphics.setColor(0);
                    // The prompt's bottom edge lies 2 px below the top of the footer band, so the
                    // text sits just above the footer.
                    screenManager.font.drawString(graphics, GameScreen.strings.get(86), GameCore.screenWidth >> 1, GameCore.screenHeight - footerImage.getHeight() + 2, 33);
                }
                break;
            case 4:
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                graphics.drawImage(splashImage, GameCore.screenWidth >> 1, GameCore.screenHeight >> 1, 3);
                screenManager.font.setStyle(GameScreen.frameSetC);
                // Centring is done by hand ((screenWidth - textWidth) / 2 with a TOP|LEFT anchor),
                // and the text sits 15 px above the vertical centre of the DisplayInfo area.
                screenManager.font.drawString(graphics, GameScreen.strings.get(9), GameCore.screenWidth - screenManager.font.stringWidth(GameScreen.strings.get(9)) >> 1, DisplayInfo.top + (DisplayInfo.height - screenManager.font.getHeight() >> 1) - 15, 20);
                // Strings 2 and 3 are the left and right labels, swapped by drawSoftKeys in
                // mirrored mode.
                core.drawSoftKeys(2, 3, graphics);
        }
    }
}
