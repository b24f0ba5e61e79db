package unnamed;

final class SelectionSlot extends Slot {
	ItemState[] selections = new ItemState[0];

	final void release() {
		this.selections = null;
	}
}
