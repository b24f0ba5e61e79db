package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A text box: text word-wrapped with a TextRenderer, shown a number of rows at a time and scrolled by rows
 * (GameScreen's hud and textBox), or laid out whole as a paragraph (GameScreen.paragraph).
 */
public final class Hud {
	private static final int TEXT_COLOR = 0xFFFFFF;
	private static final int ARROW_SIZE = 6;

	private GameScreen screen;
	private TextRenderer font;
	/**
	 * Stays empty until layout, so width() returns 0 before any text is set.
	 */
	private String[] lines = new String[0];
	public int lineCount;
	int firstRow;
	private int rows;
	public boolean visible;
	/** Where the box lies on the screen: centred, seven tenths of the screen's width. */
	public Rect area;

	public Hud(GameScreen screen) {
		this.screen = screen;
		int width = GameCore.screenWidth * 7 / 10;
		this.area = new Rect(GameCore.screenWidth - width >> 1, 0, width, 0);
	}

	/** Shows text id, rows at a time, from its first row. */
	public final void setText(int id, int rows) {
		setText(GameScreen.strings.getString(id), rows);
	}

	/** Shows text, wrapped to the box, rows at a time, from its first row. */
	public final void setText(String text, int rows) {
		// The text wraps to the box width, and rows limits how many lines are shown. The box is
		// sized for rows lines even when the text has fewer.
		layout(screen.font, text, area.width);
		setRange(0, rows);
		area.height = rows * font.getHeight();
	}

	/** Wraps text into lines no wider than width (where a word allows); '\n' breaks a line. */
	public final void layout(TextRenderer font, String text, int width) {
		this.font = font;
		Vector wrapped = new Vector();
		int start = 0;
		// Because the test is <=, empty text or text ending in '\n' still yields one trailing
		// empty line. So lineCount is never 0 after layout.
		while (start <= text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			wrap(text.substring(start, end), width, wrapped);
			start = end + 1;
		}
		lines = new String[wrapped.size()];
		wrapped.copyInto(lines);
		lineCount = lines.length;
		// Every line is shown from the top until setRange narrows the view.
		firstRow = 0;
		rows = lineCount;
		visible = true;
	}

	private void wrap(String paragraph, int width, Vector out) {
		StringBuffer line = new StringBuffer();
		int pos = 0;
		int length = paragraph.length();
		while (pos < length) {
			int space = paragraph.indexOf(' ', pos);
			if (space < 0) {
				space = length;
			}
			String word = paragraph.substring(pos, space);
			pos = space + 1;
			// A run of spaces produces empty words, which are skipped.
			if (word.length() == 0) {
				continue;
			}
			int before = line.length();
			if (before > 0) {
				line.append(' ');
			}
			line.append(word);
			// A word that is wider than width on its own stays on its own line and overflows;
			// words are never split.
			if (before > 0 && font.stringWidth(line.toString()) > width) {
				line.setLength(before);
				out.addElement(line.toString());
				line.setLength(0);
				line.append(word);
			}
		}
		// The last line is always added, even when it is empty.
		out.addElement(line.toString());
	}

	/** Shows rows rows from row first. */
	public final void setRange(int first, int rows) {
		this.rows = rows;
		this.firstRow = first;
		clamp();
	}

	/** Moves the shown rows one row up or down, within the text. */
	public final void scroll(boolean up) {
		if (up) {
			firstRow--;
		} else {
			firstRow++;
		}
		clamp();
	}

	private void clamp() {
		// When rows exceeds lineCount, last is negative and the second test puts firstRow back to
		// 0. Keep the two tests in this order.
		int last = lineCount - rows;
		if (firstRow > last) {
			firstRow = last;
		}
		if (firstRow < 0) {
			firstRow = 0;
		}
	}

	public final void setHeight(int height) {
		area.height = height;
	}

	public final void setActive(boolean active) {
		visible = active;
	}

	/** The height of the whole text laid out. */
	public final int height() {
		// Returns 0 before the first layout.
		return font == null ? 0 : lineCount * font.getHeight();
	}

	/** The width of the widest line. */
	public final int width() {
		int widest = 0;
		for (int i = 0; i < lineCount; i++) {
			widest = Math.max(widest, font.stringWidth(lines[i]));
		}
		return widest;
	}

	/** Draws the shown rows centred in the box from y; with marks, arrows tell where more text is. */
	public final void paint(Graphics g, int y, boolean marks) {
		if (!visible || font == null) {
			return;
		}
		area.y = y;
		int color = g.getColor();
		g.setColor(TEXT_COLOR);
		int lineHeight = font.getHeight();
		int centre = area.x + (area.width >> 1);
		for (int i = 0; i < rows && firstRow + i < lineCount; i++) {
			font.drawString(g, lines[firstRow + i], centre, y + i * lineHeight, Graphics.TOP | Graphics.HCENTER);
		}
		if (marks) {
			int x = area.x + area.width + ARROW_SIZE;
			// Each arrow sits at the lower of two edges: the box's edge or the edge of the shown
			// rows.
			int bottom = y + Math.max(area.height, rows * lineHeight);
			if (firstRow > 0) {
				g.fillTriangle(x, y + ARROW_SIZE, x + ARROW_SIZE * 2, y + ARROW_SIZE, x + ARROW_SIZE, y);
			}
			if (firstRow + rows < lineCount) {
				g.fillTriangle(x, bottom - ARROW_SIZE, x + ARROW_SIZE * 2, bottom - ARROW_SIZE, x + ARROW_SIZE, bottom);
			}
		}
		g.setColor(color);
	}

	/** Puts the up / down buttons that GameScreen hit-tests (btnC / btnD) on the scroll marks of this box. */
	final void placeScrollButtons() {
		// Reads the area.y set by the last paint, so call this after the box is painted.
		GameScreen.buttonX[GameScreen.btnC] = GameScreen.buttonX[GameScreen.btnD] = area.x + area.width - 13;
		GameScreen.buttonY[GameScreen.btnC] = area.y - 22;
		GameScreen.buttonY[GameScreen.btnD] = area.y + area.height - 28;
	}

	/** Draws the whole text from its left edge x; the vertical anchor places it on y, the horizontal one aligns its lines. */
	public final void paint(Graphics g, int x, int y, int anchor) {
		if (!visible || font == null) {
			return;
		}
		// Lines are aligned within the widest line, whose left edge is x.
		int width = width();
		if ((anchor & Graphics.BOTTOM) != 0) {
			y -= height();
		} else if ((anchor & Graphics.VCENTER) != 0) {
			y -= height() >> 1;
		}
		int color = g.getColor();
		g.setColor(TEXT_COLOR);
		int lineHeight = font.getHeight();
		for (int i = 0; i < lineCount; i++) {
			int lineX = x;
			if ((anchor & Graphics.HCENTER) != 0) {
				lineX = x + (width >> 1);
			} else if ((anchor & Graphics.RIGHT) != 0) {
				lineX = x + width;
			}
			font.drawString(g, lines[i], lineX, y + i * lineHeight, Graphics.TOP | (anchor & (Graphics.HCENTER | Graphics.RIGHT | Graphics.LEFT)));
		}
		g.setColor(color);
	}
}
