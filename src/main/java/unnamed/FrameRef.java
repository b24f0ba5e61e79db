package unnamed;

/** Where a cell of an animation frame lies on the screen (TileMap.findCell). */
public final class FrameRef {
	public int x;
	public int y;
	public int width;
}
