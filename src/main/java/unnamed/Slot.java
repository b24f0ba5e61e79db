package unnamed;

class Slot {

	byte kind;
	int start;
	int count;
	int total;
	int position;
	boolean done;
	Rect bounds = new Rect();

	Slot() {
		new Rect();
		this.done = false;
		this.count = 0;
		this.total = 0;
	}

	void release() {
		this.bounds = null;
	}

}
