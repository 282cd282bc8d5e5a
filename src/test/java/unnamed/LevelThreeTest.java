package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import Control.Main;
import Control.ScreenManager;
import engine.EntityManager;
import engine.GameDriver;
import engine.KeyState;

/** Level 3 (screen 7) played from the running game. */
class LevelThreeTest {
    // the result panel, its second choice and the left arrow beside the selected choice
    private static final int PANEL = GameConfig.baseLayer + 601;
    private static final int SECOND_CHOICE = GameConfig.baseLayer + 604;
    private static final int ARROW = GameConfig.baseLayer + 606;

    /**
     * Both keys must be AnimatedSprite entities, or the cast fails.
     */
    private static int y(int key) {
        return ((AnimatedSprite) EntityManager.getEntities().get(key)).getY();
    }

    @Test
    void aRunEndsOnTheResultPanelWhoseSecondChoiceOpensTheShop() {
        GameDriver.boot(Main::new);
        // past the splash and the sound choice (sound off)
        GameDriver.sleep(3500);
        GameDriver.tap(KeyState.KEY_FIRE);
        assertTrue(GameDriver.waitFor(() -> ScreenManager.screenId != 0, 2000));
        // highScore starts at 0, so the check after the run shows the run itself wrote it.
        GameConfig.extraLives = 0;
        GameConfig.helmetCount = 0;
        GameConfig.messageMode = 0;
        GameConfig.highScore = 0;
        // Screen 7 is set directly once the game has left screen 0.
        ScreenManager.screenId = 7;

        // Steered to the left edge, the hero soon misses a platform, or else the time runs out.
        GameDriver.hold(KeyState.KEY_LEFT, 2000);
        // Sixty seconds also covers a run that ends by the timer rather than a fall.
        assertTrue(GameDriver.waitFor(() -> EntityManager.getEntities().containsKey(PANEL), 60000), "result panel");
        assertTrue(GameConfig.highScore > 0, "the height climbed is the new high score");

        GameDriver.tap(KeyState.KEY_DOWN);
        // The arrow sits 2 pixels above the choice it marks: a choice at y 140 puts it at 138.
        assertTrue(GameDriver.waitFor(() -> y(ARROW) == y(SECOND_CHOICE) - 2, 1000), "second choice selected");
        GameDriver.tap(KeyState.KEY_FIRE);
        assertTrue(GameDriver.waitFor(() -> ScreenManager.screenId != 7, 2000));
        assertEquals(2, ScreenManager.screenId);
        // Removal lags the screen change, so this waits rather than checks once.
        assertTrue(GameDriver.waitFor(() -> !EntityManager.getEntities().containsKey(PANEL), 3000), "the level is gone");
    }
}
