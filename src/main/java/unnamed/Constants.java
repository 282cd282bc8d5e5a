package unnamed;

/** Other names, used by the level-2 scene and two menus, for read-only values of GameConfig. */
public final class Constants {
    public static final int screenWidth = GameConfig.screenWidth;
    public static final int screenHeight = GameConfig.screenHeight;
    public static final int hiddenY = GameConfig.hiddenY;
    public static final int layerBase = GameConfig.baseLayer;
    public static final int margin = GameConfig.despawnMargin;

    private Constants() {
    }
}
