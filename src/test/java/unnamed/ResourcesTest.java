package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ResourcesTest {

	// every picture the screens load (splash, title, menus, game, end screens) and the animations' tile images
	private static final int[] PICTURES = { 1024, 2048, 4096, 5120, 7168, 8192, 9217, 10241, 10242, 10245, 13313,
			14337, 15361, 16385, 17408, 18432, 20481, 24576, 25600, 27648, 35840, 36864, 38912, 39936, 40960, 41984,
			43009, 44032, 48128, 49152, 50176, 53248, 54272, 55296 };
	private static final int[] SOUNDS = { 29696, 30720, 31744, 32768, 33792 };
	private static final int[] SHOWN_TEXTS = { 1, 2, 3, 4, 7, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22,
			23, 24, 25, 26, 32, 40, 44, 47, 49, 50, 52, 54, 55, 57, 58, 59, 65, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76,
			77, 78, 79, 80, 81, 83, 84, 85, 86, 89 };

	@Test
	public void everyNumberTheJobsLoadShips() {
		for (int i = 0; i < PICTURES.length; i++) {
			byte[] png = ImageLoader.loadBytes(PICTURES[i]);
			assertNotNull("picture " + PICTURES[i], png);
			assertEquals("PNG signature of " + PICTURES[i], 'P', png[1]);
		}
		for (int i = 0; i < SOUNDS.length; i++) {
			assertNotNull("sound " + SOUNDS[i], ImageLoader.readBytes(SOUNDS[i]));
			assertEquals("audio/x-wav", 1, ImageLoader.getMediaType(SOUNDS[i]));
		}
		int[] data = { 1025, 1026, 9216, 10240, 13312, 14336, 15360, 16384 };
		for (int i = 0; i < data.length; i++) {
			assertNotNull("data " + data[i], ImageLoader.readBytes(data[i]));
		}
		// the glyph sets do not ship: TextRenderer draws with the device font
		assertNull(ImageLoader.loadSprites(19456));
		assertNull(ImageLoader.loadSprites(20480));
		assertNull(ImageLoader.loadSprites(21504));
	}

	@Test
	public void theStringTableHoldsEveryTextTheCodeShows() {
		StringTable table = ImageLoader.loadStrings(1026);
		for (int i = 0; i < SHOWN_TEXTS.length; i++) {
			assertNotNull("text " + SHOWN_TEXTS[i], table.get(SHOWN_TEXTS[i]));
		}
		assertEquals("Tap to continue", table.getString(86));
		assertTrue("'~' is a line break", table.get(80).indexOf('\n') > 0);
		assertNull(table.get(5));
		assertEquals("", table.getString(5));
	}

	@Test
	public void theRudeWordListEndsWithDollarAfterStringCountWords() {
		String list = new String(ImageLoader.readBytes(1025));
		int words = 0;
		for (int start = 0; list.charAt(start) != '$'; start = list.indexOf('\n', start) + 1) {
			words++;
		}
		assertEquals(DisplayInfo.stringCount, words);
	}

	private static void assertStates(int id, int[] states) {
		TileMap map = new TileMap();
		map.loadLevel(id);
		for (int i = 0; i < states.length; i++) {
			LevelData state = map.layers[states[i]];
			assertTrue("frames of state " + states[i] + " in " + id, state.frameCount > 0);
			assertEquals(state.frameCount, state.entries.length);
		}
	}

	@Test
	public void theAnimationsHaveTheStatesTheGameUses() {
		assertStates(9216, new int[] { 0, 1, 2 });
		assertStates(15360, new int[] { 0, 1, 2 });
		int[] enemies = { 0, 1, 2, 3, 4, 5, 6, 13, 14, 40, 70, 73, 80, 81, 82, 84, 100, 101, 110, 120 };
		assertStates(14336, enemies);
		int[] heroes = { 13312, 16384 };
		for (int i = 0; i < heroes.length; i++) {
			assertStates(heroes[i], new int[] { 0, 1, 2, 3 });
			TileMap hero = new TileMap();
			hero.loadLevel(heroes[i]);
			for (int cell = 39; cell <= 41; cell++) {
				FrameRef box = hero.findCell(false, 0, 0, cell, 100, 40);
				assertTrue("hit box " + cell + " of " + heroes[i], box.width > 0 && box.y > 40);
			}
		}
	}

	// a glyph set of 10 x 10 pixel letters, so that text measures without a device
	private static TextRenderer tenPixelFont() {
		String chars = " abcdefghijklmnopqrstuvwxyz";
		Sprite[] glyphs = new Sprite[chars.length()];
		for (int i = 0; i < glyphs.length; i++) {
			glyphs[i] = new Sprite();
			glyphs[i].setData(new short[] { 0, 0, 0, 0, 10, 10, (short) chars.charAt(i), 0, 10, 10 });
		}
		TextRenderer font = new TextRenderer();
		font.setGlyphs(glyphs);
		return font;
	}

	@Test
	public void theTextBoxWrapsAndScrolls() {
		Hud box = new Hud(null);
		box.layout(tenPixelFont(), "aaaa bbbb cccc dddd eeee\nff", 100);
		assertEquals(4, box.lineCount);
		assertEquals(90, box.width());
		assertEquals(40, box.height());
		box.setRange(0, 2);
		box.scroll(false);
		box.scroll(false);
		box.scroll(false);
		assertEquals("stops at the last rows", 2, box.firstRow);
		box.scroll(true);
		box.scroll(true);
		box.scroll(true);
		assertEquals("stops at the first row", 0, box.firstRow);
	}
}
