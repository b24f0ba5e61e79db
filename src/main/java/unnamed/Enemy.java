/*
 * A Slot with three shot states, each made in the constructor; release drops the array.
 */
package unnamed;

final class Enemy extends Slot {
	ItemState[] shots = new ItemState[3];

	Enemy() {
		for (int i = 0; i < this.shots.length; i++) {
			this.shots[i] = new ItemState();
		}
	}

	final void release() {
		this.shots = null;
	}
}
