package unnamed;

import javax.microedition.lcdui.Graphics;

/** Draws the game's animations (GameCore.drawer): regions of tile images into a view; regions wholly outside the view are skipped. */
public final class RegionDrawer {
	/**
	 * Static, so the last RegionDrawer made sets the view for every call; while it is 0 the
	 * off-view test is skipped.
	 */
	private static int viewWidth;
	private static int viewHeight;

	public RegionDrawer(int width, int height) {
		viewWidth = width;
		viewHeight = height;
	}

	/** transform: Sprite.TRANS_NONE (0) or TRANS_MIRROR (2) of javax.microedition.lcdui.game.Sprite. */
	public static void drawRegion(Graphics g, ImageHolder tile, int x, int y, int srcX, int srcY, int width, int height, int transform) {
		if (tile == null || tile.image == null || width <= 0 || height <= 0) {
			return;
		}
		// A region counts as outside only when it lies wholly past an edge: x = -40 with width 40
		// ends at 0 and is skipped.
		if (viewWidth > 0 && (x >= viewWidth || y >= viewHeight || x + width <= 0 || y + height <= 0)) {
			return;
		}
		g.drawRegion(tile.image, srcX, srcY, width, height, transform, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
