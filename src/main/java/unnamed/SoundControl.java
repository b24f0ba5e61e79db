package unnamed;

/** The sound player that GameScreen drives: numbered slots, one of which plays at a time. */
public interface SoundControl {
	void load(int slot, int assetId, int loopCount, int priority);

	boolean isLoaded(int slot);

	boolean isPlaying(int slot);

	void play(int slot);

	/**
	 * Takes no slot, because at most one slot plays at any time.
	 */
	void stop();

	boolean reset();

	void resume();

	void setEnabled(boolean enabled);
}
