/*
 * Tracks a timer, an active flag and a rectangle, starting inactive.
 */
package unnamed;

final class ItemState {
	int timer = 0;
	boolean active = false;
	Rect rect = new Rect();

	ItemState() {
	}
}
