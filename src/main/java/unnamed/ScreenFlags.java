package unnamed;

/** Stand-in: PlayScreen raises this flag when it is made; nothing in the first commit reads it. */
final class ScreenFlags {
	static boolean changed;
}
