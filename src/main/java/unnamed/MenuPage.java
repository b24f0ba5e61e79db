/*
 * Holds one menu page's selection, item count, targets, title id and side keys; the constructor
 * runs reset, which zeroes two fields and sets the rest to -1.
 */
package unnamed;

public final class MenuPage {

    public int selected;
    public int itemCount;
    public int selectTarget;
    public int backTarget;
    public int titleId;
    public int leftKey;
    public int rightKey;

    public MenuPage(MenuList list) {
        reset();
    }

    public final void reset() {
        selected = 0;
        itemCount = 0;
        selectTarget = -1;
        backTarget = -1;
        titleId = -1;
        leftKey = -1;
        rightKey = -1;
    }
}
