package unnamed;

/**
 * A cut-scene character whose animation follows its state: each state 0 to 6 plays its own two
 * frames. It starts in state 1; setting the state it already has changes nothing, so callers may
 * set it every frame. Its key draws it above the scene's background.
 */
public final class AnimStateSelector {
    public AnimatedSprite animation;
    /**
     * -1 matches no state, so the constructor's setState(1) always installs a frame sequence.
     */
    private int state = -1;

    public AnimStateSelector() {
        animation = new AnimatedSprite(GameConfig.baseLayer + 50);
        animation.load(Assets.STATE_CHARACTER, 46, 46, 0.2f, 0);
        setState(1);
    }

    public void setState(int newState) {
        if (newState == state)
            return;
        state = newState;
        // State n plays frames 2n and 2n + 1 of the sheet, e.g. state 3 plays frames 6 and 7.
        animation.setFrameSequence(new int[] { 2 * newState, 2 * newState + 1 });
    }
}
