package unnamed;

/** PlayScreen raises this flag when it is made; nothing reads it. */
final class ScreenFlags {
	/**
	 * Static, so once raised it stays raised for the life of the class.
	 */
	static boolean changed;
}
