package unnamed;

/**
 * Multi-tap keypad of the name entry: each press of a digit key ('0' to '9' as characters) gives the next letter of
 * that key; a press of the same key within {@link #TIMEOUT} changes the last letter instead of adding one.
 */
public final class KeyInput {
	public static final long TIMEOUT = 1000L;
	private static final String[] LETTERS = { "0", ".,?!1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9" };

	/** Letters that the keys pressed since the last {@link #nextChar()} add (a press that changes the last letter adds none). */
	public int pressCount;
	/** A letter waits for {@link #nextChar()}. */
	public boolean pending;
	private boolean active;
	private int key = -1;
	private int tap;
	private long pressTime;
	private char letter;
	private boolean replaces;
	private boolean lastReplaced;

	/** The letters of a digit key, without the digit itself. */
	public static String lettersOf(int digit) {
		return LETTERS[digit].substring(0, LETTERS[digit].length() - 1);
	}

	/** Keys are taken while active; leaving ends the letter being cycled, so the next press starts a new one. */
	public final void setActive(boolean active) {
		this.active = active;
		if (!active) {
			this.key = -1;
		}
	}

	/** Takes a key: a digit gives its next letter; any other key ends the letter being cycled. Returns the key. */
	public final int filter(int keyCode) {
		if (keyCode < '0' || keyCode > '9') {
			this.key = -1;
			return keyCode;
		}
		if (!this.active) {
			return keyCode;
		}
		if (!this.pending) {
			this.pressCount = 0;
		}
		long now = System.currentTimeMillis();
		int digit = keyCode - '0';
		if (digit == this.key && now - this.pressTime < TIMEOUT) {
			++this.tap;
			this.replaces = true;
		} else {
			this.key = digit;
			this.tap = 0;
			this.replaces = false;
			++this.pressCount;
		}
		this.pressTime = now;
		this.letter = LETTERS[digit].charAt(this.tap % LETTERS[digit].length());
		this.pending = true;
		return keyCode;
	}

	/** The letter waiting, or 0 when none. */
	public final char nextChar() {
		if (!this.pending) {
			return 0;
		}
		this.pending = false;
		this.pressCount = 0;
		this.lastReplaced = this.replaces;
		return this.letter;
	}

	/** Whether the letter last given by {@link #nextChar()} takes the place of the one before it. */
	public final boolean isBackspace() {
		return this.lastReplaced;
	}
}
