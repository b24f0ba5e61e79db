/*
 * Holds the game's shared static state (screen size, state codes, request status, progress
 * counters and the string table) plus a few per-instance helpers. initialize() builds the timer,
 * string tables, settings widget, script runner, header image and region drawer, and fills the
 * line-based string table; it has to run before drawSoftKeys, which reads GameScreen.strings. A
 * small animation kept in a TileMap is driven by loadAnimation, then advanceAnimation and
 * drawAnimation each frame, and releaseAnimation when done. drawPanel and drawSoftKeys paint the
 * framed background band and the two highlighted soft-key labels at the bottom of the screen.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCore {

    public static short screenWidth;
    public static short screenHeight;
    /**
     * Created by initialize; the splash screen ticks it and reads its elapsed time each frame.
     */
    public static FrameTimer timer;
    public static int mode;
    public static byte fontHeight;
    public static byte lineHeight;
    private GameScreen owner = GameScreen.instance;
    /**
     * When set, drawSoftKeys swaps the left and right labels and the splash screen draws its
     * footer one pixel higher.
     */
    public static boolean mirrored;
    public static int pending;
    /**
     * Shared screen state code: the connect screen moves it from 20 to 17, the splash screen sets
     * it to 0 when skipped.
     */
    public static int state;
    public static Image headerImage;
    public Settings menuWidget;
    public static int cursor;
    public static byte musicTrack;
    public static byte gameMode;
    public static byte screenState;
    public static byte lastScreen;
    public boolean ready;
    public ScriptRunner scriptRunner;
    public static byte difficulty;
    public static int score = 1;
    public static int elapsed = 0;
    /**
     * Zeroed before each request; the connect screen treats 200 as a finished request.
     */
    public static int httpStatus;
    public static boolean requestDone;
    public static byte lives;
    public static byte world;
    public static byte attempts;
    public static boolean paused;
    public static RegionDrawer drawer;
    public int animIndex;
    public static int lastKey;
    /**
     * When set, advanceAnimation wraps back to frame 0 instead of stopping on the last frame.
     */
    public static boolean looping;
    public static boolean gameWon;
    public static int baseY;
    public int selectedItem;
    public static int lastLeft;
    public static int lastRight;
    public static int hoverIndex;
    /**
     * Filled by initialize from the line-based table; one entry per line, sized to
     * DisplayInfo.stringCount.
     */
    public static String[] strings;
    public static boolean loaded = false;
    public TileMap animation;
    public int animFrame;
    /**
     * 3 means resting (layer 0, frame 0 is drawn); state 0 plays once and returns to rest, other
     * states stop on their last frame.
     */
    public byte animState;
    public static int level;
    public static int reachedLevel;
    public static int loadCounter;
    public static int selectedIndex;
    public static int savedImageIndex;
    public static byte heroType;
    public int levelScore;
    public int repeatDelay;
    public int repeatCount;
    public int top;

    /**
     * After this, loadAnimation must run again before drawAnimation is used.
     */
    public final void releaseAnimation() {
        if (animation != null) {
            animation.clear();
            animation = null;
        }
    }

    public final void loadAnimation() {
        animation = new TileMap();
        int[] tiles = new int[]{9217};
        animation.loadTiles(tiles);
        animation.loadLevel(9216);
        // A freshly loaded animation starts at rest, so advanceAnimation leaves it unchanged until
        // animState is set.
        animState = 3;
    }

    public final void advanceAnimation() {
        if (animState != 3) {
            ++animFrame;
            // Trace with frameCount 5: in state 0 frames 1 to 4 play and reaching 5 returns to
            // rest at frame 0; in any other state the frame is clamped to 4.
            if (animFrame >= animation.layers[animState].frameCount) {
                if (animState == 0) {
                    animState = 3;
                    animFrame = 0;
                } else {
                    animFrame = animation.layers[animState].frameCount - 1;
                }
            }
            // With looping set the frame wraps as soon as it reaches frameCount - 1, so with 5
            // frames the cycle is 0 to 3.
            if (looping && animFrame >= animation.layers[animState].frameCount - 1) {
                animFrame = 0;
            }
        }
    }

    public final void drawAnimation(Graphics graphics, int x, int y) {
        if (animState == 3) {
            animation.draw(graphics, drawer, false, 0, 0, x, y, 1);
        } else {
            animation.draw(graphics, drawer, false, animState, animFrame, x, y, 1);
        }
    }

    /**
     * Wires up the timer, fonts, string tables, menu widgets and script runner.
     */
    public final void initialize() {
        paused = false;
        timer = new FrameTimer();
        // The string table must be loaded before applyStrings and before anything draws soft-key
        // labels from it.
        GameScreen.strings = ImageLoader.loadStrings(1026);
        ((Host) owner).applyStrings(1026);
        if (menuWidget == null) {
            menuWidget = new Settings(owner, this);
        }
        scriptRunner = new ScriptRunner(this);
        if (headerImage == null) {
            headerImage = ImageLoader.loadImage(10241);
        }
        drawer = new RegionDrawer(screenWidth, screenHeight);
        ImageLoader.release();
        strings = new String[DisplayInfo.stringCount];
        // One string per line; '~' stands for a line break and '$' ends the table.
        int index = 0;
        ByteArrayInputStream stream = new ByteArrayInputStream(ImageLoader.readBytes(1025));
        // Each byte is read as one char; a line ends at CR or LF and '~' inside a line becomes a
        // newline, so "Hi~there\r\nOK\r\n$" yields "Hi\nthere" and "OK". The table must end with
        // '$' at the start of a line and hold no more lines than stringCount.
        char ch = (char) stream.read();
        while (ch != '$') {
            strings[index] = "";
            for (; ch != '\n' && ch != '\r'; ch = (char) stream.read()) {
                if (ch == '~') {
                    strings[index] = new StringBuffer(String.valueOf(strings[index])).append('\n').toString();
                } else {
                    strings[index] = new StringBuffer(String.valueOf(strings[index])).append(ch).toString();
                }
            }
            // One extra CR or LF after a line is skipped so that a CRLF pair counts as a single
            // line break.
            if ((ch = (char) stream.read()) == '\n' || ch == '\r') {
                ch = (char) stream.read();
            }
            index++;
        }
    }

    /**
     * Fills a dark band from the left edge at row y, then draws two light one-pixel outlines inset
     * by 2 and 3 pixels for a double border; for width 100 and height 40 they are (2, y+2, 96, 36)
     * and (3, y+3, 94, 34).
     */
    public static void drawPanel(Graphics graphics, int x, int y, int width, int height) {
        graphics.setColor(0, 58, 34);
        graphics.fillRect(0, y, width, height);
        graphics.setColor(62, 226, 135);
        graphics.drawRect(2, y + 2, width - 4, height - 4);
        graphics.setColor(62, 226, 135);
        graphics.drawRect(3, y + 2 + 1, width - 4 - 2, height - 4 - 2);
    }

    /**
     * Fills the box, then outlines it; setColor ignores the alpha byte, so the outline colour is
     * black.
     */
    private static void drawHighlightBox(Graphics graphics, int x, int y, int width, int height, int color) {
        graphics.setColor(6857624);
        Host.fillBox(graphics, x, y, width, height);
        graphics.setColor(-16777216);
        Host.outlineBox(graphics, x, y, width, height);
    }

    public final void drawSoftKeys(int leftLabel, int rightLabel, Graphics graphics) {
        if (mirrored) {
            int swap = leftLabel;
            leftLabel = rightLabel;
            rightLabel = swap;
        }

        // On screens taller than 160 pixels the labels are lifted by one pixel off the bottom row.
        int bottom = screenHeight <= 160 ? screenHeight : screenHeight - 1;
        int labelHeight = fontHeight;
        owner.font.setStyle(GameScreen.frameSetC);
        String label;
        int labelWidth;
        // A label is skipped when its id is -1 or the string table has no entry for it.
        if (leftLabel != -1 && GameScreen.strings.get(leftLabel) != null) {
            label = GameScreen.strings.get(leftLabel);
            labelWidth = owner.font.stringWidth(label);
            byte padding = 6;
            // The box is 8 px wider than the text and 6 px taller than the font, ending at the
            // bottom line; with a 12 px font, 30 px text and bottom 207 it is (1, 189, 38, 18).
            // Text anchor 36 is BOTTOM|LEFT.
            drawHighlightBox(graphics, 1, bottom - labelHeight - padding, labelWidth + 8, labelHeight + padding, 6857624);
            owner.font.drawString(graphics, label, 6, bottom, 36);
        }

        if (rightLabel != -1 && GameScreen.strings.get(rightLabel) != null) {
            label = GameScreen.strings.get(rightLabel);
            labelWidth = owner.font.stringWidth(label);
            int padding = 6;
            // x = screenWidth - 9 - width with width + 8 puts the box's right edge at screenWidth
            // - 1; anchor 40 is BOTTOM|RIGHT, 3 px from the edge.
            drawHighlightBox(graphics, screenWidth - 9 - labelWidth, bottom - labelHeight - padding, labelWidth + 8, labelHeight + padding, 6857624);
            owner.font.drawString(graphics, label, screenWidth - 3, bottom, 40);
        }

        // The labels are recorded after any mirroring swap, so they reflect what is actually shown
        // on each side.
        lastLeft = leftLabel;
        lastRight = rightLabel;
    }
}
