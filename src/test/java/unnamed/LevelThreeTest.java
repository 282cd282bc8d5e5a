package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

import Control.Main;
import Control.ScreenManager;
import engine.EntityManager;
import engine.GameDriver;
import engine.KeyState;

/** Level 3 (screen 7) played from the running game. */
class LevelThreeTest {
    // the result panel, its second choice and the left arrow beside the selected choice
    private static final int PANEL = GameConfig.uiLayer + 601;
    private static final int SECOND_CHOICE = GameConfig.uiLayer + 604;
    private static final int ARROW = GameConfig.uiLayer + 606;

    private static int y(int key) {
        return ((AnimatedSprite) EntityManager.getEntities().get(key)).getY();
    }

    /** A press that lands between a frame's key reads and its clearing is lost, so press again. */
    private static boolean pressUntil(int key, BooleanSupplier answered) {
        for (int i = 0; i < 3; i++) {
            GameDriver.press(key);
            if (GameDriver.waitFor(answered, 1000))
                return true;
        }
        return false;
    }

    @Test
    void aRunEndsOnTheResultPanelWhoseSecondChoiceOpensTheShop() {
        GameDriver.boot(Main::new);
        // past the splash and the sound choice (sound off)
        assertTrue(GameDriver.waitFor(() -> {
            if (ScreenManager.screenId == 0)
                GameDriver.press(KeyState.KEY_FIRE);
            return ScreenManager.screenId != 0;
        }, 15000));
        GameConfig.extraLives = 0;
        GameConfig.helmetCount = 0;
        GameConfig.messageMode = 0;
        GameConfig.highScore = 0;
        ScreenManager.screenId = 7;

        // Steered to the left edge, the hero soon misses a platform, or else the time runs out.
        GameDriver.hold(KeyState.KEY_LEFT, 2000);
        assertTrue(GameDriver.waitFor(() -> EntityManager.getEntities().containsKey(PANEL), 60000), "result panel");
        assertTrue(GameConfig.highScore > 0, "the height climbed is the new high score");

        assertTrue(pressUntil(KeyState.KEY_DOWN, () -> y(ARROW) == y(SECOND_CHOICE) - 2), "second choice selected");
        assertTrue(pressUntil(KeyState.KEY_FIRE, () -> ScreenManager.screenId != 7));
        assertEquals(2, ScreenManager.screenId);
        assertTrue(GameDriver.waitFor(() -> !EntityManager.getEntities().containsKey(PANEL), 3000), "the level is gone");
    }
}
