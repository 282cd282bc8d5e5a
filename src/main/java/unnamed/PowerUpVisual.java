package unnamed;

/**
 * A stage hazard. The level places it above the view, activates it, and toggles it between its
 * idle and active frames whenever the timer reaches the toggle time; it hurts only while active.
 * The variant picks the stage's art. It starts hidden, on its idle frames.
 */
public final class PowerUpVisual {
    public AnimatedSprite sprite;
    public TickTimer timer;

    public PowerUpVisual(int index, int variant) {
        sprite = new AnimatedSprite(GameConfig.LAYER_ENEMY + 10 + index);
        if (variant == 1)
            sprite.load(Assets.HAZARD_1, 106, 16, 0.0f, 0);
        else if (variant == 2)
            sprite.load(Assets.HAZARD_2, 106, 16, 0.0f, 0);
        else
            sprite.load(Assets.HAZARD_3, 106, 16, 0.0f, 0);
        sprite.setFrameSequence(GameConfig.hazardIdleFrames);
        // It starts at the hidden height until the level places it.
        sprite.setPosition(0, GameConfig.hiddenY);
        sprite.setVisible(false);
        // One toggle step per second.
        timer = new TickTimer(1000);
    }

    /** Shows the hazard and starts its timer; odd and even hazards start on opposite frames. */
    public void activate(int index) {
        sprite.setVisible(true);
        // Even indexes start active and odd ones idle, so neighbouring hazards alternate.
        if (index % 2 == 0)
            sprite.setFrameSequence(GameConfig.hazardActiveFrames);
        else
            sprite.setFrameSequence(GameConfig.hazardIdleFrames);
        // Reset before start, so a reactivated hazard counts from 0.
        timer.reset();
        timer.start();
    }

    public void hide() {
        sprite.setVisible(false);
        sprite.setFrameSequence(GameConfig.hazardIdleFrames);
        // Stopped and reset, the next activate starts it again from a count of 0.
        timer.stop();
        timer.reset();
    }

    public void release() {
        sprite = null;
        timer = null;
    }
}
