package unnamed;

/** The frame timer: the time between two ticks, and the pace of the host's game loop. */
public final class FrameTimer {
	public static long frameDelay = 70L;
	public static boolean running;
	private long last = System.currentTimeMillis();
	private int elapsed;

	public final void tick() {
		long now = System.currentTimeMillis();
		this.elapsed = (int) (now - this.last);
		this.last = now;
	}

	public final int elapsed() {
		return this.elapsed;
	}

	public final int elapsedMillis() {
		return (int) (System.currentTimeMillis() - this.last);
	}

	public final void reset() {
		this.last = System.currentTimeMillis();
		this.elapsed = 0;
	}
}
