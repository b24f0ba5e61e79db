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
            MenuScreen.currentScreen = 0;
            GameCore.state = 5;
            BaseScreen.setMode(1, true);
            ((Host) owner.uiHelper).openUrl(GameMIDlet.linkUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
