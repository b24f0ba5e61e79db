package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextBoxTest {

	// a glyph set of 10 x 10 pixel letters, so that text measures without a device
	private static TextRenderer tenPixelFont() {
		String chars = " abcdefghijklmnopqrstuvwxyz";
		Sprite[] glyphs = new Sprite[chars.length()];
		for (int i = 0; i < glyphs.length; i++) {
			glyphs[i] = new Sprite();
			glyphs[i].setData(new short[] { 0, 0, 0, 0, 10, 10, (short) chars.charAt(i), 0, 10, 10 });
		}
		TextRenderer font = new TextRenderer();
		font.setStyle(glyphs);
		return font;
	}

	@Test
	public void theTextBoxWrapsAtWordsAndBreaksAtNewLines() {
		Hud box = new Hud(null);
		// Every glyph, space included, is 10 wide, so "aaaa bbbb" takes 90 of the 100 pixels and
		// adding " cccc" would reach 140.
		box.layout(tenPixelFont(), "aaaa bbbb cccc dddd eeee\nff", 100);
		// "aaaa bbbb" / "cccc dddd" / "eeee" / "ff"
		assertEquals(4, box.lineCount);
	}
}
