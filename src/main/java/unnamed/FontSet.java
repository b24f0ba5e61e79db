package unnamed;

/** The drawer of the game's animations (GameCore.fontSet), over the whole screen. */
public final class FontSet extends RegionDrawer {
	public FontSet(int screenWidth, int screenHeight) {
		super(screenWidth, screenHeight);
	}
}
