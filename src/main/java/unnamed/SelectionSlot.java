package unnamed;

final class SelectionSlot extends Slot {
	ItemState[] selections = new ItemState[3];

	SelectionSlot() {
		for (int i = 0; i < this.selections.length; i++) {
			this.selections[i] = new ItemState();
		}
	}

	final void release() {
		this.selections = null;
	}
}
