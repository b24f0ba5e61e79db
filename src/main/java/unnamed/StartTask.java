/*
 * A Runnable that casts the owner's uiHelper to Host and asks it to open the MIDlet's link URL,
 * printing any exception instead of propagating it.
 */
package unnamed;

import main.GameMIDlet;

final class StartTask implements Runnable {
    private MenuScreen owner;

    StartTask(MenuScreen owner) {
        this.owner = owner;
    }

    @Override
	public final void run() {
        try {
            ((Host) owner.uiHelper).openUrl(GameMIDlet.linkUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
