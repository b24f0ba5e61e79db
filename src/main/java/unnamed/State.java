package unnamed;

/** A visible row of a MenuList: its top on the screen, -1 when unused. */
public final class State {
	/**
	 * Stays -1, marking the row unused, until a top is assigned.
	 */
	public int y = -1;
}
