/*
 * A plain rectangle whose fields callers read and write directly.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Rect {
	public int x;
	public int y;
	public int width;
	public int height;

	public Rect() {
	}

	public Rect(int x, int y, int width, int height) {
		this.set(x, y, width, height);
	}

	public final void set(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * Leaves color as the current colour of graphics; callers that need their own colour back must
	 * set it again.
	 */
	public static void fill(Graphics graphics, Rect rect, int color) {
		graphics.setColor(color);
		graphics.fillRect(rect.x, rect.y, rect.width, rect.height);
	}
}
