package Control;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import engine.GameDriver;
import engine.KeyState;
import midptest.MicroEmuTestSupport;

/** The title intro (screen 3), which fire skips. */
class IntroTest {
    /** Starts the game, takes the sound choice as it stands and skips the intro: the menu. */
    static void skipToTheMenu() {
        MicroEmuTestSupport.init();
        GameDriver.boot(Main::new);
        // the sound choice takes keys once the splash has been up for 3 seconds
        for (int i = 0; i < 20 && ScreenManager.lastScreenId != 3; i++) {
            GameDriver.tap(KeyState.KEY_FIRE);
            GameDriver.sleep(200);
        }
        assertTrue(MenuTest.opens(3), "the intro");
        GameDriver.tap(KeyState.KEY_FIRE);
        assertTrue(MenuTest.opens(1), "fire leaves the intro for the menu at once");
    }

    @Test
    void fireSkipsTheIntroToTheMenu() {
        skipToTheMenu();
    }
}
