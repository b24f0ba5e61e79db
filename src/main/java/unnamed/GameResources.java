package unnamed;

/** What the game's screens share for their texts: the TextRenderer and the text box. */
public final class GameResources {
	public TextRenderer font;
	public Hud textBox;

	public GameResources(GameScreen screen) {
		this.font = screen.sprite;
		this.textBox = new Hud(screen);
	}
}
