package unnamed;

/**
 * The two-part trap. Its cycle: idle, then armed (top on armedFrames) and the timer restarts; once
 * the timer passes 2 the top opens (openFrames) and the timer restarts; while open the bottom
 * strikes (strikeFrames, the only frames that hurt); once the timer passes 2 again it calms and the
 * level sets the top back to idle. The variant picks the stage's art.
 */
public final class ObstacleVisual {
    public AnimatedSprite topSprite;
    public AnimatedSprite bottomSprite;
    public int[] strikeFrames = { 1 };
    public int[] armedFrames = { 1 };
    public int[] openFrames = { 2 };
    private int[] calmFrames = { 0 };
    public TickTimer timer;

    public ObstacleVisual(int index, int variant) {
        // Each index takes two adjacent layers, so no two traps share a layer.
        topSprite = new AnimatedSprite(GameConfig.LAYER_ENEMY + 20 + 2 * index);
        bottomSprite = new AnimatedSprite(GameConfig.LAYER_ENEMY + 21 + 2 * index);
        if (variant == 1) {
            topSprite.load(Assets.TRAP_TOP_1, 65, 16, 0.0f, 0);
            bottomSprite.load(Assets.TRAP_BOTTOM_1, 65, 30, 0.0f, 0);
        } else if (variant == 2) {
            topSprite.load(Assets.TRAP_TOP_2, 65, 16, 0.0f, 0);
            bottomSprite.load(Assets.TRAP_BOTTOM_2, 65, 30, 0.0f, 0);
        } else {
            topSprite.load(Assets.TRAP_TOP_3, 65, 16, 0.0f, 0);
            bottomSprite.load(Assets.TRAP_BOTTOM_3, 65, 30, 0.0f, 0);
        }
        topSprite.setFrameSequence(GameConfig.trapIdleFrames);
        bottomSprite.setFrameSequence(calmFrames);
        // With a 500 ms period, passing 2 means a count of 3, reached 1.5 s after each restart.
        timer = new TickTimer(500);
    }

    /** The top sprite goes at (x, y) and the bottom one right under it. */
    public void setPosition(int x, int y) {
        topSprite.setPosition(x, y);
        // The bottom follows the top's current height, so call this after the top's art is loaded.
        bottomSprite.setPosition(x, y + topSprite.getHeight());
    }

    public void arm() {
        topSprite.setFrameSequence(armedFrames);
        restartTimer();
    }

    public void open() {
        topSprite.setFrameSequence(openFrames);
        restartTimer();
    }

    /**
     * It does not restart the timer, so the calm still comes 1.5 s after the top opened.
     */
    public void strike() {
        bottomSprite.setFrameSequence(strikeFrames);
    }

    /**
     * Only the bottom goes back to calm; the level sets the top back to idle.
     */
    public void startCalm() {
        bottomSprite.setFrameSequence(calmFrames);
        restartTimer();
    }

    private void restartTimer() {
        timer.reset();
        timer.start();
    }

    /**
     * Any later call on this trap throws NullPointerException.
     */
    public void release() {
        topSprite = null;
        bottomSprite = null;
        timer = null;
    }
}
