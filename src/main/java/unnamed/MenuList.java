/*
 * Keeps a paged menu with a window of at most capacity visible slots. items hold each row's text
 * id, value and position; columns hold each page's count, selection and targets; and indices maps
 * slots to item positions, with -1 for an empty slot. reinit must run before the other methods,
 * because the constructor leaves every array and bounds null. A caller then fills a page with
 * setItems, sizes it with computeBounds, places rows with populate, and moves the selection with
 * scrollUp and scrollDown, which wrap in mode 0.
 */
package unnamed;

public final class MenuList {
	public int capacity;
	private int itemCount;
	public MenuCursor[] items;
	private int columnCount;
	public MenuPage[] columns;
	public int mode;
	public int[] indices;
	public State[] states;
	public int visibleRows;
	public Rect bounds;
	public static int textTop = 0;
	public static int textHeight = 0;
	public static int padding = 0;
	GameCore host;
	public int layoutShift;
	GameScreen screen = GameScreen.instance;

	public MenuList(GameCore game) {
		this.host = game;
		this.items = null;
		this.columns = null;
		this.indices = null;
		this.states = null;
		this.mode = 0;
		this.capacity = 7;
		// Rows are spaced by half a cell on screens taller than 220 pixels and by a quarter
		// otherwise, because spacing is cellSize shifted right by this value.
		if (GameCore.screenHeight > 220)
			this.layoutShift = 1;
		else
			this.layoutShift = 2;

		this.resetItems();
		padding = 5;
	}

	/**
	 * With nothing allocated, as right after construction, this only zeroes visibleRows. After
	 * reinit it also marks every slot empty and calls reset on each item and page.
	 */
	private void resetItems() {
		if (this.indices != null)
			this.clearIndices();

		this.visibleRows = 0;
		if (this.items != null) {
			for (int count = this.itemCount - 1; count >= 0; --count) {
				this.items[count].reset();
			}
		}

		if (this.columns != null) {
			for (int count = this.columnCount - 1; count >= 0; --count) {
				this.columns[count].reset();
			}
			return;
		}
	}

	private void clearIndices() {
		for (int count = this.capacity - 1; count >= 0; --count) {
			this.indices[count] = -1;
			this.states[count].y = -1;
		}
		this.visibleRows = 0;

	}

	/**
	 * Maps slot i to item i for the first min(capacity, itemCount) slots; any slots past that keep
	 * their old values.
	 */
	private void fillIndices() {
		for (int count = 0; count < this.capacity && count < this.itemCount; ++count) {
			this.indices[count] = count;
		}
	}

	public final void computeBounds(int count) {
		this.bounds.x = 0;
		this.bounds.y = 0;
		this.bounds.width = 0;
		this.bounds.height = 0;
		if (count > this.capacity)
			count = this.capacity;

		// Example: a fontHeight of 15 rounds up to a 16-pixel cell; with layoutShift 1 the spacing
		// is 8, and the margin is 14 doubled to 28.
		byte word = GameCore.fontHeight;
		int cellSize = word;
		if (word % 2 != 0)
			cellSize = cellSize + 1;

		int spacing = cellSize >> this.layoutShift;
		word = GameCore.fontHeight;
		int margin;
		if ((margin = word) % 2 != 0)
			margin--;

		margin <<= 1;
		if (margin % 2 != 0)
			--margin;

		this.bounds.x = 0;
		this.bounds.width = GameCore.screenWidth;
		// Five rows give 16 + 80 + 4*8 = 128. On a 320-high screen that fits under 292, and y is
		// (320 - 128)/2 - 20 = 76, because the shift applies after the subtraction.
		this.bounds.height = cellSize + count * cellSize + (count - 1) * spacing;
		if (this.bounds.height > GameCore.screenHeight - margin)
			this.bounds.height = GameCore.screenHeight - margin;

		if (this.bounds.height % 2 != 0)
			--this.bounds.height;

		this.bounds.y = (GameCore.screenHeight - this.bounds.height >> 1) - 20;
	}

	public final void populate(int index, int[] values, int columnCount) {
		// index is read before the range check below, so it must already name an existing page.
		this.fillIndices();
		this.columns[index].itemCount = columnCount;
		if (columnCount > this.capacity)
			columnCount = this.capacity;

		if (index >= 0 && index < this.columnCount) {
			if (columnCount > 0 && columnCount <= this.itemCount) {
				byte word = GameCore.fontHeight;
				int count = word;
				if (word % 2 != 0)
					count++;

				int spacing = count >> this.layoutShift;
				int startX = GameCore.screenWidth - 30 + this.bounds.x;
				int localOffset;
				int actualCount;
				// entries marked -1 are not shown
				if (values != null) {
					actualCount = 0;
					for (localOffset = 0; localOffset < columnCount; ++localOffset) {
						if (values[localOffset] == -1) {
							++actualCount;
						}
					}

					columnCount -= actualCount;
					this.columns[index].itemCount -= actualCount;
				}

				switch (this.mode) {
				case 0:
					this.visibleRows = columnCount;
					// Centres the rows in ViewArea using the raw font height. With fontHeight 15,
					// spacing 8, three rows, top 20 and height 280, startY is 20 + (288 - 115)/2 =
					// 106.
					int startY = ViewArea.top + (ViewArea.height + spacing - (word + spacing) * (columnCount + 2) >> 1);
					GameScreen.rowY = new int[columnCount];

					for (localOffset = 0; localOffset < columnCount; ++localOffset) {
						this.items[localOffset].pageStart = startX;
						// Each row sits 12 pixels above startY, and startY then steps by a cell
						// plus twice the spacing, so the example stores y 94, 126 and 158.
						this.items[localOffset].pageCount = startY - 12;
						GameScreen.listX = GameCore.screenWidth >> 2;
						GameScreen.rowY[localOffset] = this.items[localOffset].pageCount;
						this.states[localOffset].y = this.items[localOffset].pageCount;
						startY += count + (spacing << 1);
					}

					return;
				default:
					return;
				}
			} else {
				return;
			}
		}
	}

	/**
	 * row is never read. col, iconType and rank become the page's titleId, leftKey and rightKey,
	 * and lastHit and bestTime become its select and back targets.
	 */
	public final void setItems(int index, int[] values, int[] offsets, int col, int row, int count, int lastHit, int bestTime, int iconType,
			int rank) {
		if (index >= 0 && index < this.columnCount) {
			this.clearIndices();

			int localCount;
			for (localCount = 0; localCount < this.itemCount; ++localCount) {
				this.items[localCount].reset();
			}

			this.columns[index].titleId = col;
			this.columns[index].leftKey = iconType;
			this.columns[index].rightKey = rank;
			if (this.columns[index].selected < 0 || this.columns[index].selected >= count) {
				this.columns[index].selected = 0;
			}

			localCount = 0;
			int skippedCount;
			if (values != null) {
				skippedCount = 0;

				// Packs the non -1 values into consecutive items, while each offset follows its
				// source position. For example, {3, -1, 5} gives textIds 3 and 5, offsets[2] lands
				// on the second item, and the page count is 2.
				for (int count2 = 0; count2 < count; ++count2) {
					if (values[count2] != -1) {
						this.items[skippedCount].textId = values[count2];
						if (offsets != null && count2 < offsets.length) {
							this.items[skippedCount].scrollOffset = offsets[count2];
						}

						++skippedCount;
						// Once the items array is full, each further value overwrites its last
						// entry.
						if (skippedCount >= this.items.length) {
							skippedCount = this.items.length - 1;
						}
					} else {
						++localCount;
					}
				}
			} else {
				// Without values, every item gets textId -2 and the page is left with no entries.
				for (skippedCount = this.itemCount - 1; skippedCount >= 0; --skippedCount) {
					this.items[skippedCount].textId = -2;
				}
			}

			if (values != null) {
				this.columns[index].itemCount = count - localCount;
			} else {
				this.columns[index].itemCount = 0;
			}

			this.columns[index].selectTarget = lastHit;
			this.columns[index].backTarget = bestTime;
		}
	}

	public final void scrollDown(int index) {
		// Page 1 only scrolls while the host's menu widget is open.
		if (index == 1 && !this.host.menuWidget.isOpen())
			return;

		switch (this.mode) {
		case 0:
			if (this.columns[index].selected < this.columns[index].itemCount - 1) {
				++this.columns[index].selected;
				// Moves the window once the selection passes the last visible slot, which needs
				// visibleRows of at least 1. With visibleRows 5 and 9 items, selecting 5 starts
				// the window at 1, so slots 0 to 6 hold 1 to 7.
				if (this.columns[index].selected > this.indices[this.visibleRows - 1]) {
					int startIndex = this.columns[index].selected - (this.visibleRows - 1);

					for (int localIndex = 0; localIndex < this.capacity; ++localIndex) {
						if (startIndex + localIndex < this.columns[index].itemCount) {
							this.indices[localIndex] = startIndex + localIndex;
						} else {
							this.indices[localIndex] = -1;
						}
					}
				}
			} else {
				// Past the last entry, the selection wraps to the top and the window resets to the
				// start.
				this.columns[index].selected = 0;
				if (this.columns[index].itemCount > 0) {
					this.fillIndices();
				}
			}
		default:
		}
	}

	public final void scrollUp(int index) {
		if (index == 1 && !this.host.menuWidget.isOpen())
			return;

		switch (this.mode) {
		case 0:
			if (this.columns[index].selected > 0) {
				--this.columns[index].selected;
				if (this.columns[index].selected < this.indices[0]) {
					int startIndex = this.columns[index].selected;

					for (int localIndex = 0; localIndex < this.capacity; ++localIndex) {
						if (startIndex + localIndex < this.columns[index].itemCount) {
							this.indices[localIndex] = startIndex + localIndex;
						} else {
							this.indices[localIndex] = -1;
						}
					}
				}
			} else if (this.columns[index].itemCount > 1) {
				// From the top, the selection wraps to the last entry. With 9 items the slots are
				// filled backwards, so slots 0 to 6 hold 2 to 8.
				this.columns[index].selected = this.columns[index].itemCount - 1;
				if (this.columns[index].selected > this.visibleRows - 1) {
					int startIndex = this.columns[index].selected;

					for (int localIndex = this.capacity - 1; localIndex >= 0; --localIndex) {
						this.indices[localIndex] = startIndex--;
					}
				}
			}
		default:
		}
	}

	/**
	 * True exactly when getValue would return something other than -1.
	 */
	public final boolean hasValue(int index) {
		if (this.items[this.columns[index].selected].scrollOffset != -1)
			return true;

		return this.columns[index].selectTarget != -1;
	}

	public final boolean isActive(int index) {
		return this.columns[index].backTarget != -1;
	}

	/**
	 * An item's own scrollOffset wins over the page's selectTarget; -1 means unset in both.
	 */
	public final int getValue(int index) {
		if (this.items[this.columns[index].selected].scrollOffset != -1)
			return this.items[this.columns[index].selected].scrollOffset;
		if (this.columns[index].selectTarget != -1)
			return this.columns[index].selectTarget;

		return -1;
	}

	public final int getIndex(int index) {
		return this.columns[index].backTarget != -1 ? this.columns[index].backTarget : -1;
	}

	/**
	 * The first argument is ignored, and a zero page count leaves everything as it was. Otherwise
	 * the old arrays are dropped, and new ones are built with 7 slots, 7 items and newColumnCount
	 * pages, all marked empty by resetItems.
	 */
	public final void reinit(int unused, int newColumnCount) {
		if (newColumnCount == 0)
			return;

		MenuList list = this;
		int i;
		if (this.indices != null)
			this.indices = null;

		if (list.states != null) {
			for (i = this.capacity - 1; i >= 0; --i)
				list.states[i] = null;

			list.states = null;
		}

		if (list.items != null) {
			for (i = this.itemCount - 1; i >= 0; --i) {
				if (list.items[i] != null) {
					list.items[i] = null;
				}
			}

			list.items = null;
		}

		if (list.columns != null) {
			for (i = this.columnCount - 1; i >= 0; --i) {
				if (list.columns[i] != null) {
					list.columns[i] = null;
				}
			}

			list.columns = null;
		}

		bounds = new Rect();
		capacity = 7;
		indices = new int[capacity];
		states = new State[capacity];

		for (i = capacity - 1; i >= 0; --i) {
			states[i] = new State();
		}

		this.itemCount = 7;
		items = new MenuCursor[7];
		for (i = 6; i >= 0; --i) {
			items[i] = new MenuCursor(this);
		}
		this.columnCount = newColumnCount;
		this.columns = new MenuPage[newColumnCount];

		for (i = newColumnCount - 1; i >= 0; --i) {
			this.columns[i] = new MenuPage(this);
		}
		this.resetItems();
	}

}
