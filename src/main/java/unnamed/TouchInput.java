/*
 * Keeps events in a ring of 32 slots over three parallel arrays, where head is the oldest and
 * count how many are queued. add writes at (head + count) % 32 and drops the event when the queue
 * is disabled or full, or when it is a drag and tracking is off. nextEvent copies the head into
 * type, x and y for the getters, so callers must check hasEvent first.
 */
package unnamed;

/** The queue of pointer events that Host fills and GameScreen.update reads: 1 press, 2 release, 3 drag. */
public final class TouchInput {
	private static final int SIZE = 32;
	private static byte[] types = new byte[SIZE];
	private static int[] xs = new int[SIZE];
	private static int[] ys = new int[SIZE];
	private static int head;
	private static int count;
	private static boolean enabled;
	private static boolean tracking;
	private static byte type;
	private static int x;
	private static int y;

	static synchronized void add(byte eventType, int eventX, int eventY) {
		if (!enabled || eventType == 3 && !tracking || count == SIZE) {
			return;
		}
		int tail = (head + count) % SIZE;
		types[tail] = eventType;
		xs[tail] = eventX;
		ys[tail] = eventY;
		++count;
	}

	static synchronized void clear() {
		// head stays where it is; only count is reset, so the next event is written at head.
		count = 0;
	}

	public static synchronized boolean hasEvent() {
		return count > 0;
	}

	public static synchronized void nextEvent() {
		type = types[head];
		x = xs[head];
		y = ys[head];
		head = (head + 1) % SIZE;
		--count;
	}

	public static byte getType() {
		return type;
	}

	public static int getX() {
		return x;
	}

	public static int getY() {
		return y;
	}

	public static void setEnabled(boolean on) {
		enabled = on;
	}

	public static void setTracking(boolean on) {
		tracking = on;
	}
}
