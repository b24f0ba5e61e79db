package unnamed;

public final class ScoreState {

    public int score;
    public int level;
    public int lastHit;
    public int bestTime;
    public int titleId;
    public int combo;
    public int rank;

    public ScoreState(MenuList list) {
        reset();
    }

    public final void reset() {
        score = 0;
        level = 0;
        lastHit = -1;
        bestTime = -1;
        titleId = -1;
        combo = -1;
        rank = -1;
    }
}
