/*
 * Key presses are kept as bits, one per virtual key: held tracks keys down now, while newPresses
 * collects presses until pollKeys copies them into pressed. The static input stream is the one
 * resource that ImageLoader opens, read here a byte or boolean at a time. changeState passes a
 * state on to onAction only when it differs from the last one, and onAction starts the loop thread
 * once. The loop keeps each pass near FrameTimer.frameDelay, and when running goes false it
 * releases sound and destroys the MIDlet.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The game's Canvas: its thread runs the game loop (update, paint, sound), it turns the host's life cycle
 * into onAction calls (0 start, 1 hidden, 2 shown, 5 sound may play again), queues pointer events into
 * TouchInput and maps the device keys to the game's virtual keys.
 */
public abstract class Host extends Canvas implements Runnable {
	/**
	 * Replaced by prepareData and closed and nulled by ImageLoader, so every read goes to the
	 * resource opened last.
	 */
	static DataInputStream input;
	public SoundManager soundManager;
	public boolean primaryOn = true;
	public boolean secondaryOn;
	public boolean useSecondary;
	private MIDlet midlet;
	private Thread thread;
	/**
	 * Both flags are written by lifecycle and setScreen calls and read by the loop thread, hence
	 * volatile.
	 */
	private volatile boolean running;
	private volatile boolean hidden;
	/**
	 * Starts at -1 so that the first state of any value gets through.
	 */
	private int lastState = -1;
	private int held;
	private int newPresses;
	private int pressed;

	protected Host(MIDlet midlet) {
		this.midlet = midlet;
	}

	public abstract void update();

	public void onAction(int action) {
		if (action == 0 && this.thread == null) {
			this.running = true;
			this.thread = new Thread(this);
			this.thread.start();
		} else if (action == 1) {
			this.hidden = true;
		} else if (action == 2) {
			this.hidden = false;
			// Host's own onAction does nothing for 5; a subclass that overrides onAction gets it
			// each time the canvas is shown again.
			this.onAction(5);
		}
	}

	public final void changeState(int state) {
		// Drops repeats: hideNotify and pauseApp can both give 1, and onAction then sees it once.
		if (state != this.lastState) {
			this.lastState = state;
			this.onAction(state);
		}
	}

	protected final void hideNotify() {
		this.changeState(1);
	}

	protected final void showNotify() {
		this.changeState(2);
	}

	public final void run() {
		while (this.running) {
			long start = System.currentTimeMillis();
			// While hidden the game neither updates nor paints, but sound is still serviced and
			// the pacing keeps going.
			if (!this.hidden) {
				this.update();
				this.repaint();
				this.serviceRepaints();
			}
			if (this.soundManager != null) {
				this.soundManager.run();
			}
			// With frameDelay 70, a pass that took 50 ms sleeps 20; one that took 90 gives -20 and
			// sleeps 1, so the thread still yields.
			long wait = FrameTimer.frameDelay - (System.currentTimeMillis() - start);
			pause(wait > 0L ? wait : 1L);
		}
		if (this.soundManager != null) {
			this.soundManager.release();
		}
		this.midlet.notifyDestroyed();
	}

	/** Screen 3 ends the program: the loop stops and the MIDlet is destroyed. */
	public final void setScreen(int screen) {
		if (screen == 3) {
			this.running = false;
		}
	}

	public final void restore() {
		this.setFullScreenMode(true);
		// Clears keys and touches held before the restore so none stays down.
		this.resetInput();
		this.repaint();
	}

	public final void setDisplayMode(int mode) {
		this.setFullScreenMode(mode == 1);
	}

	public final int getScreenWidth() {
		return this.getWidth();
	}

	public final int getScreenHeight() {
		return this.getHeight();
	}

	public final void applyStrings(int id) {
		// The title is text 1 of string table id.
		this.setTitle(ImageLoader.loadStrings(id).get(1));
	}

	public final void openUrl(String url) {
		try {
			this.midlet.platformRequest(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Sound plays from the primary flag while shown, from the secondary one while hidden. */
	public final void syncAudio() {
		this.useSecondary = this.hidden;
	}

	// Keys: device key codes become the game's virtual keys.
	static int toVirtualKey(int keyCode, int gameAction) {
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
			// KEY_NUM0 is 48, so the key '5' (53) gives 16 + 5 = 21.
			return 16 + keyCode - KEY_NUM0;
		}
		switch (keyCode) {
		case KEY_POUND:
			return 3;
		case KEY_STAR:
			return 4;
		// These codes are tested before the game action, so they win over any action the device
		// gives them.
		case -6:
			return 27;
		case -7:
			return 29;
		case -8:
		case -11:
			return 15;
		default:
		}
		switch (gameAction) {
		case UP:
			return 1;
		case DOWN:
			return 6;
		case LEFT:
			return 2;
		case RIGHT:
			return 5;
		case FIRE:
			return 8;
		default:
			// -1 marks a key the game ignores; keyPressed and keyReleased skip it.
			return -1;
		}
	}

	private int gameActionOf(int keyCode) {
		try {
			return this.getGameAction(keyCode);
		} catch (IllegalArgumentException e) {
			// A code that has no game action gives 0, which matches no case below and so maps to
			// -1.
			return 0;
		}
	}

	protected final synchronized void keyPressed(int keyCode) {
		int key = toVirtualKey(keyCode, this.gameActionOf(keyCode));
		if (key >= 0) {
			this.held |= 1 << key;
			// newPresses keeps the bit after the release, so a press shorter than one frame still
			// shows in pressed.
			this.newPresses |= 1 << key;
		}
	}

	protected final synchronized void keyReleased(int keyCode) {
		int key = toVirtualKey(keyCode, this.gameActionOf(keyCode));
		if (key >= 0) {
			this.held &= ~(1 << key);
		}
	}

	public final synchronized void pollKeys() {
		// Called once a frame, so isKeyPressed reports each press for exactly one poll.
		this.pressed = this.newPresses;
		this.newPresses = 0;
	}

	public final boolean isKeyPressed(byte key) {
		// The shift binds before the AND: the mask is 1 << key.
		return (this.pressed & 1 << key) != 0;
	}

	public final boolean isPressed(byte key) {
		return (this.held & 1 << key) != 0;
	}

	/** Whether the text entry keeps the keys: while the canvas is shown. */
	public final boolean pollSelect() {
		return !this.hidden;
	}

	public final synchronized void resetInput() {
		this.held = 0;
		this.newPresses = 0;
		this.pressed = 0;
		// The touch queue is emptied too.
		TouchInput.clear();
	}

	protected final void pointerPressed(int x, int y) {
		TouchInput.add((byte) 1, x, y);
	}

	protected final void pointerReleased(int x, int y) {
		TouchInput.add((byte) 2, x, y);
	}

	protected final void pointerDragged(int x, int y) {
		TouchInput.add((byte) 3, x, y);
	}

	public static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	// Drawing helpers.
	public static void fillBox(Graphics g, int x, int y, int width, int height) {
		g.fillRect(x, y, width, height);
	}

	public static void outlineBox(Graphics g, int x, int y, int width, int height) {
		// drawRect covers width + 1 by height + 1 pixels, hence the -1: the outline fills exactly
		// width by height.
		g.drawRect(x, y, width - 1, height - 1);
	}

	public static void fillRoundRect(Graphics g, int x, int y, int width, int height, int arcWidth, int arcHeight) {
		g.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
	}

	public static void drawUnderline(Graphics g, int x, int y, int width, int thickness) {
		g.fillRect(x, y, width, thickness);
	}

	public static void fillHighlight(Graphics g, int x, int y, int width, int height) {
		// Arcs of half the height make round ends: height 20 gives arcs of 10.
		g.fillRoundRect(x, y, width, height, height >> 1, height >> 1);
	}

	public static void getRgb(Image image, int[] rgb, int offset, int scanLength, int x, int y, int width, int height) {
		// A null image leaves rgb unchanged.
		if (image != null) {
			image.getRGB(rgb, offset, scanLength, x, y, width, height);
		}
	}

	public static void drawRgb(Graphics g, int[] rgb, int offset, int scanLength, int x, int y, int width, int height, boolean alpha) {
		g.drawRGB(rgb, offset, scanLength, x, y, width, height, alpha);
	}

	// Reading of the open resource (ImageLoader.openResource, prepareData), little-endian where it counts.
	public static void prepareData(byte[] data) {
		input = new DataInputStream(new ByteArrayInputStream(data));
	}

	public static byte readByte() {
		try {
			return input.readByte();
		} catch (IOException e) {
			// An IOException, such as reading past the end, gives 0, so data cut short reads as
			// zeros; readBoolean gives false the same way.
			return 0;
		}
	}

	public static boolean readBoolean() {
		try {
			return input.readBoolean();
		} catch (IOException e) {
			return false;
		}
	}
}
