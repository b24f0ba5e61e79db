/*
 * Holds the scroll and paging position for a menu. Reset restores no text id, no scroll offset and
 * an empty page.
 */
package unnamed;

public final class MenuCursor {

    public String text = null;
    public int textId;
    public int scrollOffset;
    public int pageStart;
    public int pageCount;

    public MenuCursor(MenuList list) {
        reset();
    }

    public final void reset() {
        textId = -1;
        scrollOffset = -1;
        pageStart = 0;
        pageCount = 0;
    }
}
