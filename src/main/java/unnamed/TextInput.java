/*
 * Edits a line of text through a KeyInput. begin starts editing with a string, and handleKey
 * filters each key code and may end editing once the text is long enough. handleInput then applies
 * the next character or deletion to current. committed holds the text given to begin or the text
 * at the point editing ends. A key code of 8 or 27 compares current, ignoring case, with every
 * entry of GameCore.strings; a match clears the text and sets GameCore.state to 22.
 */
package unnamed;

public class TextInput {
	private KeyInput keyboard;
	private boolean active;
	private String committed;
	private String current;
	public boolean flagged;
	public boolean locked = false;
	private boolean shifted = false;
	private int lastKey;
	private Host owner;

	public TextInput(Host owner) {
		this.owner = owner;
		this.keyboard = new KeyInput();
	}

	public final void begin(String text) {
		this.active = true;
		this.committed = text;
		this.current = text;
		this.keyboard.setActive(true);
	}

	public final boolean isActive() {
		return this.active;
	}

	public final String getCommitted() {
		return this.committed;
	}

	public final String getCurrent() {
		return this.current;
	}

	public final int handleKey(int keyCode) {
		if (this.active) {
			keyCode = this.keyboard.filter(keyCode);

			// Editing ends only when the text has at least Settings.minLength characters, a key
			// has been pressed and the keyboard reports a pending action; flagged then stays set
			// for the caller.
			if (this.current.length() >= Settings.minLength && this.keyboard.pressCount > 0) {
				if (this.keyboard.pending) {
					this.keyboard.pending = false;
					this.active = false;
					this.keyboard.setActive(false);
					this.flagged = true;
				}
			}
		} else if (this.owner.isPressed((byte) 4) || this.locked) {
			this.begin(this.current);
		}

		this.lastKey = keyCode;
		if (keyCode == 8 || keyCode == 27) {
			GameCore.loaded = false;

			for (int i = 0; i < GameCore.strings.length; ++i) {
				if (this.current.equalsIgnoreCase(GameCore.strings[i])) {
					GameCore.loaded = true;
				}
			}

			System.out.println("bPopUpBadWord" + GameCore.loaded);
			if (GameCore.loaded) {
				this.current = "";
				this.begin(this.current);
				// show pop up bad
				// word
				GameCore.state = 22;
			} else {
				this.begin(this.current);
			}
		}

		return keyCode;
	}

	public final boolean handleInput() {
		boolean handled = false;
		if (this.active) {
			this.keyboard.setActive(this.owner.pollSelect());
			char ch = this.keyboard.nextChar();

			// A last key of 8 or 27 ends editing and commits current.
			if (this.lastKey == 8 || this.lastKey == 27) {
				this.shifted = false;
				this.committed = this.current;
				this.active = false;
				this.keyboard.setActive(false);
			} else if (ch == 8 || ch == 127 || this.lastKey == 3 || this.locked) {
				this.locked = false;
				if (this.current.length() > 0) {
					this.current = this.current.substring(0, this.current.length() - 1);
				} else {
					this.committed = this.current;
					this.active = false;
					this.keyboard.setActive(false);
				}
			} else if (ch != 0 && ch > ' ') {
				if (this.keyboard.isBackspace() && this.current.length() > 0) {
					this.current = this.current.substring(0, this.current.length() - 1);
				}

				this.current = this.current + ch;
			}

			handled = true;
		}

		return handled;
	}
}
