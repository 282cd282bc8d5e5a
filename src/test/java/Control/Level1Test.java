/*
 * Starts level 1 from the menu's Play. It checks that the run's saved score is reset, and that
 * pauseApp then startApp bring up a pause overlay that any key dismisses. It then waits for the
 * countdown to end in game over, and checks that retry builds a fresh level 1 screen object.
 */
package Control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.jupiter.api.Test;

import engine.EntityManager;
import engine.GameDriver;
import engine.KeyState;
import midptest.MicroEmuTestSupport;
import unnamed.GameConfig;

/** Level 1 (screen 5), as Play on the menu starts it. */
class Level1Test {
    // the result panel's and the pause overlay's prompt's entity keys
    private static final int RESULT_PANEL = GameConfig.baseLayer + 601;
    /**
     * The pause overlay's prompt is registered under this entity key.
     */
    private static final int PAUSE_PROMPT = 999998;

    @Test
    void playStartsARunAPauseWaitsForAKeyAndAGameOversRetryStartsLevelOneAgain() throws Exception {
        Screens.startAtTheMenu();
        // A nonzero value here lets the check below prove that Play reset it to 0.
        GameConfig.savedScore = 5000;
        Screens.press(KeyState.KEY_FIRE);
        assertTrue(GameDriver.waitFor(() -> level() != null, 8000), "Play hops out into level 1");
        // Kept so that the retry check can require a different screen object under key 4.
        Object first = level();
        assertEquals(0, GameConfig.savedScore, "a run starts at distance 0");

        MIDlet game = GameDriver.boot(Main::new);
        // Calls the lifecycle methods in the order the platform uses around an interruption.
        MicroEmuTestSupport.access(game).pauseApp();
        MicroEmuTestSupport.access(game).startApp();
        GameDriver.sleep(500);
        assertTrue(Screens.registered(PAUSE_PROMPT), "the level shows its pause overlay");
        GameDriver.tap(KeyState.KEY_1);
        assertTrue(GameDriver.waitFor(() -> !Screens.registered(PAUSE_PROMPT), 1000), "a key resumes it");

        // Left alone the hero bounces in place until the countdown (10 counts of 3 s) runs out.
        assertTrue(GameDriver.waitFor(() -> Screens.registered(RESULT_PANEL), 45000), "game over");
        Screens.press(KeyState.KEY_FIRE);
        // Compares by identity, so a retry must build a new screen object, not reuse the old one.
        assertTrue(GameDriver.waitFor(() -> level() != null && level() != first, 3000), "retry starts level 1 again");
        assertEquals(5, ScreenManager.lastScreenId);
        assertFalse(Screens.registered(RESULT_PANEL));
    }

    private static Object level() {
        try {
            // Entity key 4 holds the current screen. Any RuntimeException during the lookup counts
            // as no level yet, so waitFor simply polls again.
            Object screen = EntityManager.getEntities().get(4);
            return screen instanceof unnamed.GameScreen ? screen : null;
        } catch (RuntimeException changingInTheLoop) {
            return null;
        }
    }
}
