package Control;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.microemu.MIDletAccess;
import org.junit.jupiter.api.Test;

import engine.GameDriver;
import engine.KeyState;
import midptest.MicroEmuTestSupport;
import unnamed.AnimatedSprite;
import unnamed.GameConfig;

/** Level 2 (screen 6, unnamed.GameScene2), entered from the menu as the level-2 code word does. */
class LevelTwoTest {
    private static final int PAUSE_PROMPT = 999998;
    private static final int RESULT_PANEL = GameConfig.baseLayer + 601;

    @Test
    void levelTwoWaitsPausedForAKeyAndItsResultPanelsMenuChoiceLeadsToTheMenu() throws Exception {
        Screens.startAtTheMenu();
        MIDletAccess game = MicroEmuTestSupport.access(GameDriver.boot(Main::new));
        GameConfig.highScore = 0;
        GameConfig.extraLives = 0;
        GameConfig.altEndingOne = true;
        GameDriver.press(KeyState.KEY_FIRE);
        assertTrue(GameDriver.waitFor(() -> Screens.registered(unnamed.GameScene2.class, 4), 10000),
                "with the level-2 code word, Play hops out of the menu into level 2 (screen 6)");

        game.pauseApp();
        GameDriver.sleep(300);
        game.startApp();
        GameDriver.sleep(600);
        assertTrue(Screens.registered(AnimatedSprite.class, PAUSE_PROMPT), "shown again, the level waits paused");
        GameDriver.press(KeyState.KEY_FIRE);
        assertTrue(GameDriver.waitFor(() -> !Screens.registered(AnimatedSprite.class, PAUSE_PROMPT), 2000),
                "any key resumes it");

        // Left alone, the hero bounces in place until a hazard or the countdown ends the run.
        assertTrue(GameDriver.waitFor(() -> Screens.registered(AnimatedSprite.class, RESULT_PANEL), 45000),
                "the result panel");
        assertTrue(GameConfig.highScore >= 11000, "the distance from the code word's checkpoint is the high score");
        GameDriver.press(KeyState.KEY_UP);
        GameDriver.press(KeyState.KEY_FIRE);
        assertTrue(GameDriver.waitFor(() -> ScreenManager.lastScreenId == 1, 3000), "up from retry is the menu");
    }
}
