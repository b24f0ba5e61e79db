/*
 * Holds a frame count, a width, a height and segment entries.
 */
package unnamed;

public final class LevelData {
	public int frameCount;
	public int width;
	public int height;
	public Segment[] entries;
}
