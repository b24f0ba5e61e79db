package unnamed;

/** Layout values of the 640 x 360 screen. */
public final class DisplayInfo {
	public static int top = 60;
	public static int height = 240;
	public static int titleY = 40;
	public static int textAreaHeight = 260;
	public static int barTop = 320;
	public static int barBottom = 360;
	public static int cursorX = 40;
	public static int cursorY = 120;
	public static int contentTop = 60;
	public static int contentHeight = 240;
	public static int bottomEdge = 360;
	public static int bottomInset = 320;
	public static int stringCount = 11;
	public static int groundY = 330;
	public static int topLimit = 40;
	/**
	 * This value changes at run time. PlayScreen sets it to 3 while the power-up is active and to
	 * 1 otherwise, and every hero shot loop runs up to it.
	 */
	public static int shotCount = 3;
	public static int introPanelHeight = 240;
	public static int healthPanelHeight = 160;
	public static int powerPanelHeight = 160;
	public static int shieldPanelHeight = 160;
	public static int barHeight = 10;
	public static int healthBarX = 60;
	public static int healthBarY = 12;
	/**
	 * The bar fills as health * 150 / 30, so each health point is 5 pixels and full health (30)
	 * fills all 150.
	 */
	public static int healthBarWidth = 150;
	public static int energyBarX = 320;
	public static int energyBarY = 12;
	/** The energy bar lies on the special attack button (PlayScreen panel 7: x 310..380, y 0..60 with its margin). */
	public static int energyBarWidth = 60;
	public static int bodyWidth = 40;
	public static int bodyOffset = 40;
	/** The end animations (9216: well done 112 x 96 drawn at winAnimX + 140, game over 80 x 92 at failAnimY - 15) are centred. */
	public static int winAnimX = 124;
	public static int winAnimY = 132;
	public static int failAnimX = 280;
	public static int failAnimY = 149;
}
