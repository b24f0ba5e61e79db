package unnamed;

final class ItemState {
	int index = 0;
	boolean active = false;
	Rect rect = new Rect();

	ItemState() {
	}
}
