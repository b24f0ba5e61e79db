/*
 * Holds type, animation, frame, health, speed and rectangle; release drops the rectangle.
 */
package unnamed;

class Slot {

	byte type;
	int animState;
	int frame;
	int health;
	int speed;
	boolean active;
	Rect rect = new Rect();

	Slot() {
		new Rect();
		this.active = false;
		this.frame = 0;
		this.health = 0;
	}

	void release() {
		this.rect = null;
	}

}
