/*
 * Describes one rectangular region of a shared image, drawn at an offset from a given position.
 * setData fills the fields from a ten-entry short array, and loadImages gives every sprite in an
 * array the same loaded image. copyAll replaces each sprite with a MirroredSprite copy unless the
 * first one reports isLast.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite extends SpriteBase {

	public short offsetX;
	public short offsetY;
	short srcX;
	short srcY;
	public short width;
	public short height;
	public short delay;
	public short repeat;
	public short typeBits;
	public short order;
	public byte flip;
	Image image;

	public final int width() {
		return this.width;
	}

	public final int height() {
		return this.height;
	}

	public void paint(Graphics graphics, int x, int y, int unused) {
		int drawX = x + this.offsetX;
		int drawY = y + this.offsetY;
		short width = this.width;
		short height = this.height;
		short firstSourceX = this.srcX;
		short firstSourceY = this.srcY;
		// Zero or negative sizes draw nothing, so empty frames are skipped.
		if (width <= 0 || height <= 0)
			return;

		// Transform 0 draws the region unchanged and anchor 20 is TOP | LEFT, so drawX, drawY is
		// the top-left corner.
		graphics.drawRegion(this.image, firstSourceX, firstSourceY, width, height, 0, drawX, drawY, 20);
	}

	static void loadImages(Sprite[] sprites, int typeId, byte[] data) {
		Image image = ImageLoader.load(typeId, data);

		for (int i = 0; i < sprites.length; i++) {
			sprites[i].image = image;
		}
	}

	final void setData(short[] data) {
		this.offsetX = data[0];
		this.offsetY = data[1];
		this.srcX = data[2];
		this.srcY = data[3];
		this.width = data[4];
		this.height = data[5];
		this.delay = data[6];
		this.repeat = data[7];
		// Entry 8 packs two values: the low 15 bits become typeBits and the top bit becomes flip.
		// Because the shift runs on the sign-extended int, flip is -1 when that bit is set and 0
		// otherwise.
		this.typeBits = (short) (data[8] & 32767);
		this.order = data[9];
		this.flip = (byte) (data[8] >>> 15);
	}

	public final Sprite copyWithDelay(int unused) {
		Sprite mirroredSprite;
		(mirroredSprite = this.copy()).update(160);
		return mirroredSprite;
	}

	public Sprite copy() {
		ImageLoader.flush();
		return new MirroredSprite(this);
	}

	public boolean isLast() {
		return false;
	}

	public void update(int deltaTime) {
	}

	public static void copyAll(Sprite[] sprites) {
		// An empty array, or one whose first element reports isLast, is left as it is; only the
		// first element is checked.
		if (sprites.length <= 0 || sprites[0].isLast()) {
			return;
		}

		for (int i = 0; i < sprites.length; i++) {
			sprites[i] = sprites[i].copy();
		}
	}

	Sprite() {
	}
}
