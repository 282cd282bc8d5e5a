package unnamed;

/** Other names, used by the stage pieces, for read-only values of GameConfig. */
public final class Id {
    public static final int SCREEN_WIDTH = GameConfig.screenWidth;
    public static final int HIDDEN_Y = GameConfig.hiddenY;

    private Id() {
    }
}
