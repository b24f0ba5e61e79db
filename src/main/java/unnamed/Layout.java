package unnamed;

/** Vertical positions of the title screen, moved by offset to the screen's height. */
public final class Layout {
	public static int offset;
	public static int titleY = 40;
	public static int bottomY = 40;
	public static int menuY = 120;
	public static int infoY = 200;
	public static int hintY = 260;
}
