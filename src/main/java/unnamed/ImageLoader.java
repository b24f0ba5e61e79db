package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Every resource by number (pack << 10 | entry), shipped in the jar as /res/<number>.<kind>:
 * .png a picture; .txt a text (UTF-8); .wav / .mid a sound; .bin data, little-endian:
 * - an animation (TileMap.loadLevel): a byte bank count; per bank a short 8 x its region count and the regions
 *   (srcX, srcY, width, height); a short state count; per state its frame count, width and height; per frame its
 *   piece count, width, height and two unused shorts; per piece x, y, region, a mirrored byte and a bank byte
 *   (the bank is the tile image: the index into TileMap.loadTiles' numbers);
 * - a sprite set: a short count, ten shorts per sprite (Sprite.setData), then the PNG of the set.
 * A number that does not ship (the glyph sets 19456, 20480, 21504) loads as null.
 */
public final class ImageLoader {

	private static final String[] KINDS = { ".wav", ".txt", ".bin", ".png", ".mid" };
	// the format codes of SoundManager.mimeTypeOf: 1 audio/x-wav, anything unlisted audio/midi
	private static final byte FORMAT_WAV = 1;
	private static final byte FORMAT_MIDI = 0;

	private static Hashtable images = new Hashtable();

	private ImageLoader() {
	}

	private static InputStream open(int id, String kind) {
		return ImageLoader.class.getResourceAsStream(new StringBuffer("/res/").append(id).append(kind).toString());
	}

	private static byte[] read(int id, String kind) {
		InputStream in = open(id, kind);
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			for (int n = in.read(chunk); n > 0; n = in.read(chunk)) {
				out.write(chunk, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/** The bytes of resource id, whatever its kind; null when it does not ship. */
	public static byte[] readBytes(int id) {
		for (int i = 0; i < KINDS.length; i++) {
			byte[] data = read(id, KINDS[i]);
			if (data != null) {
				return data;
			}
		}
		return null;
	}

	/** The bytes of picture id (its PNG); null when it does not ship. */
	public static byte[] loadBytes(int id) {
		return read(id, ".png");
	}

	/** Picture id decoded from its bytes; null when there are none. */
	public static Image createImage(int id, byte[] data) {
		if (data == null) {
			return null;
		}
		return Image.createImage(data, 0, data.length);
	}

	/** The picture of a sprite set (Sprite.loadImages). */
	public static Image load(int typeId, byte[] data) {
		return createImage(typeId, data);
	}

	/** Picture id, decoded afresh. */
	public static Image create(int id) {
		return createImage(id, loadBytes(id));
	}

	/** Picture id, kept until the cache is released. */
	public static Image loadImage(int id) {
		Integer key = new Integer(id);
		Image image = (Image) images.get(key);
		if (image == null) {
			image = create(id);
			if (image != null) {
				images.put(key, image);
			}
		}
		return image;
	}

	private static short shortAt(byte[] data, int pos) {
		return (short) (data[pos] & 255 | data[pos + 1] << 8);
	}

	/** Sprite set id: its sprites sharing one picture; null when it does not ship. */
	public static Sprite[] loadSprites(int id) {
		byte[] data = read(id, ".bin");
		if (data == null) {
			return null;
		}
		int count = shortAt(data, 0);
		int pos = 2;
		Sprite[] sprites = new Sprite[count];
		short[] fields = new short[10];
		for (int i = 0; i < count; i++) {
			for (int f = 0; f < 10; f++, pos += 2) {
				fields[f] = shortAt(data, pos);
			}
			sprites[i] = new Sprite();
			sprites[i].setData(fields);
		}
		byte[] picture = new byte[data.length - pos];
		System.arraycopy(data, pos, picture, 0, picture.length);
		Sprite.loadImages(sprites, id, picture);
		return sprites;
	}

	public static Sprite[] loadFrameSet(int id) {
		return loadSprites(id);
	}

	/** Texts id: one "number=text" a line, '~' a line break. */
	public static StringTable loadStrings(int id) {
		return new StringTable(read(id, ".txt"));
	}

	/** Opens data id as the resource that Host.readByte / readBoolean and ShortReader read. */
	public static void openResource(int id) {
		byte[] data = read(id, ".bin");
		Host.input = null;
		if (data != null) {
			Host.prepareData(data);
		}
	}

	/** The format code of sound id, -1 when it does not ship. */
	public static byte getMediaType(int id) {
		if (exists(id, ".wav")) {
			return FORMAT_WAV;
		}
		return exists(id, ".mid") ? FORMAT_MIDI : -1;
	}

	private static boolean exists(int id, String kind) {
		InputStream in = open(id, kind);
		if (in == null) {
			return false;
		}
		try {
			in.close();
		} catch (IOException e) {
		}
		return true;
	}

	/** Lets go of the kept pictures; whoever holds one keeps it. */
	public static void release() {
		images.clear();
	}

	/** Closes the open resource once its reading is done. */
	public static void finishLoading() {
		if (Host.input != null) {
			try {
				Host.input.close();
			} catch (IOException e) {
			}
			Host.input = null;
		}
		freeMemory();
	}

	/** Before a large copy: the open resource and the garbage go. */
	public static void flush() {
		finishLoading();
	}

	public static void freeMemory() {
		System.gc();
	}

	public static void clearCache() {
		release();
		freeMemory();
	}
}
