package unnamed;

/** What GameScreen's loading makes for the screens to share: the text box (GameScreen.textBox). */
public final class GameResources {
	public Hud textBox;

	public GameResources(GameScreen screen) {
		this.textBox = new Hud(screen);
	}
}
