package Control;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletAccess;

import engine.GameDriver;
import engine.KeyState;
import midptest.MicroEmuTestSupport;
import unnamed.GameConfig;

/** Level 2 (screen 6), as Play on the menu starts it after the level-2 code word. */
class LevelTwoTest {
    // the result panel's and the pause overlay's prompt's entity keys
    private static final int RESULT_PANEL = GameConfig.baseLayer + 601;
    private static final int PAUSE_PROMPT = 999998;

    @Test
    void levelTwoWaitsPausedForAKeyAndItsResultPanelsMenuChoiceLeadsToTheMenu() throws Exception {
        Screens.startAtTheMenu();
        assertTrue(GameDriver.waitFor(() -> Screens.registered(2), 1000), "the menu, built (which clears the code words)");
        GameConfig.highScore = 0;
        GameConfig.extraLives = 0;
        GameConfig.startAtLevelTwo = true; // what the level-2 code word sets
        Screens.press(KeyState.KEY_FIRE);
        assertTrue(GameDriver.waitFor(() -> ScreenManager.lastScreenId == 6 && Screens.registered(4), 8000),
                "Play hops out into level 2");

        MIDletAccess game = MicroEmuTestSupport.access(GameDriver.boot(Main::new));
        game.pauseApp();
        game.startApp();
        GameDriver.sleep(500);
        assertTrue(Screens.registered(PAUSE_PROMPT), "shown again, the level waits paused");
        GameDriver.tap(KeyState.KEY_1);
        assertTrue(GameDriver.waitFor(() -> !Screens.registered(PAUSE_PROMPT), 1000), "any key resumes it");

        // Left alone the hero bounces in place until a hazard or the countdown ends the run.
        assertTrue(GameDriver.waitFor(() -> Screens.registered(RESULT_PANEL), 45000), "game over");
        assertTrue(GameConfig.highScore >= 11000, "the distance from the code word's checkpoint is the high score");
        Screens.press(KeyState.KEY_UP, KeyState.KEY_FIRE);
        assertTrue(GameDriver.waitFor(() -> ScreenManager.lastScreenId == 1, 3000), "up from retry is the menu");
    }
}
