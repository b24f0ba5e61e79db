package unnamed;

/** A rectangle of a tile image that animation frames draw. */
public final class TileRegion {
	public short srcX;
	public short srcY;
	public short width;
	public short height;

	/**
	 * The constructor only copies the four values, and all fields stay public and writable.
	 */
	public TileRegion(short srcX, short srcY, short width, short height) {
		this.srcX = srcX;
		this.srcY = srcY;
		this.width = width;
		this.height = height;
	}
}
