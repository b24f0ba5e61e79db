package unnamed;

/** The area in which menu rows are centred: its top and its height (as DisplayInfo.top / height). */
public final class ViewArea {
	/**
	 * Both values are copied once, when the class initialises, so later changes to DisplayInfo are
	 * not followed here.
	 */
	public static int top = DisplayInfo.top;
	public static int height = DisplayInfo.height;
}
