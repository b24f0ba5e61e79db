package unnamed;

public final class LevelData {
	public int count;
	public int width;
	public int height;
	public Segment[] entries;
}
