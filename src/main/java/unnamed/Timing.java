package unnamed;

/** A screen's update timing: ScreenManager runs the screen's update() once an interval while enabled. */
public final class Timing {
	public static boolean enabled;
	public static long intervalMs = 70L;
	public long delay = intervalMs;
	public long timeout;
	public boolean repeating = true;
	private long last;
	private boolean fired;

	final boolean isDue(long now) {
		long interval = this.timeout > 0L ? this.timeout : this.delay;
		if (!enabled || this.fired && !this.repeating || now - this.last < interval) {
			return false;
		}
		this.last = now;
		this.fired = true;
		return true;
	}
}
