package unnamed;

/** One piece of an animation frame: where it goes, which region of which tile image, mirrored or not. */
public final class Span {
	public short x;
	public short y;
	/**
	 * Selects the region within the tile image that bank picks.
	 */
	public short cell;
	public boolean flipped;
	public byte bank;
}
