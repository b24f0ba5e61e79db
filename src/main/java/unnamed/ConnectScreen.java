/*
 * Shows an animated "Connecting" message while a worker thread starts a script runner request, and
 * reports when an answer has come back. start() clears the shared status fields and spawns a
 * thread that runs run() once. run() picks its work from the static requestState, resets the
 * game's script runner and starts it. drawConnecting() is painted each frame and polls
 * GameCore.httpStatus and ScriptRunner.lastResponse, which both threads share, to decide when the
 * wait is over.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ConnectScreen extends BaseScreen implements Runnable {

    private int tick;
    private String dotText = ".";
    public boolean finished;
    public Thread worker;
    public static int requestState;
    private GameScreen screen = GameScreen.instance;
    private GameCore game;

    public ConnectScreen(GameCore game) {
        this.game = game;
    }

    public final void drawConnecting(Graphics graphics) {
        try {
            if (tick > 4) {
                tick = 0;
                dotText = ".";
            }
            graphics.setColor(0xffffff);
            // The minus binds tighter than the shift, so y is top + (height - fontHeight) / 2;
            // with height 200 and a 12 px font the text sits 94 px below DisplayInfo.top.
            screen.font.drawString(graphics, "Connecting", GameCore.screenWidth >> 1, DisplayInfo.top + (DisplayInfo.height - screen.font.getHeight() >> 1), 1 | 16);
            // The dots start at the right edge of the centred word (centre plus half its width)
            // and are anchored LEFT|TOP so they grow rightwards.
            screen.font.drawString(graphics, dotText, (GameCore.screenWidth >> 1) + (screen.font.stringWidth("Connecting") >> 1), DisplayInfo.top + (DisplayInfo.height - screen.font.getHeight() >> 1), 4 | 16);
            // Trace: the dots grow by one each frame, and after tick passes 4 they restart at one
            // dot and are at once extended, so after the first pass the text cycles through two to
            // six dots.
            ++tick;
            if (tick > 4) {
                tick = 0;
                dotText = ".";
            }
            dotText = dotText.concat(".");
            // Any HTTP 200 or one of the three known answers ends the wait, whichever the runner
            // produces first.
            if (GameCore.httpStatus == 200 || ScriptRunner.lastResponse.equals("YES") || ScriptRunner.lastResponse.equals("NO") || ScriptRunner.lastResponse.equals("Connection Error.")) {
                tick = 0;
                finished = true;
                // Only state 20 is moved on, so a state changed elsewhere in the meantime is left
                // alone.
                if (GameCore.state == 20) {
                    GameCore.state = 17;
                }
            }
            game.drawSoftKeys(-1, 1, graphics);
        } catch (Exception e) {
        }

    }

    /** Drawn while a request runs (PlayScreen state 20). */
    public final void paint(Graphics graphics) {
        drawConnecting(graphics);
    }

    @Override
	public final void run() {
        try {
            // Request states other than 6 and 20 do nothing and the thread simply ends.
            switch (requestState) {
                case 6:
                    GameCore.httpStatus = 0;
                    GameCore.requestDone = false;
                    ScriptRunner.lastResponse = "";
                    game.scriptRunner.reset();
                    game.scriptRunner.start();
                    return;
                case 20:
                    GameCore.httpStatus = 0;
                    GameCore.requestDone = false;
                    game.scriptRunner.reset();
                    ScriptRunner.lastResponse = "";
                    // Unlike case 6, this case reloads the runner from the menu widget's slot and
                    // path, but only when a URL has been set.
                    if (ScriptRunner.url != null && ScriptRunner.url.length() > 0) {
                        game.scriptRunner.load(game.menuWidget.slot, new StringBuffer().append(game.menuWidget.path).toString());
                    }
                    game.scriptRunner.start();
                    return;
                default:
            }
        } catch (Exception e) {
            return;
        }
    }

    public final void start() {
        // no answer of an earlier request may end the new one's "Connecting"
        GameCore.httpStatus = 0;
        ScriptRunner.lastResponse = "";
        try {
            worker = new Thread(this);
            worker.start();
            finished = false;
        } catch (Exception e) {
            return;
        }
    }
}
