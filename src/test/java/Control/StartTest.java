/*
 * Checks that Control.Main's start loads saved data, goes through the sound choice to the menu,
 * and honours pause. A high score and coin count are first written to the "JJ RMS" store, and the
 * fields are zeroed. The values must be back as soon as boot returns, since boot runs startApp on
 * this thread. After the splash, the lower sound button must lead to the intro and then the menu.
 * A screen switch asked for while paused must happen only after startApp.
 */
package Control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.jupiter.api.Test;

import engine.GameDriver;
import engine.KeyState;
import midptest.MicroEmuTestSupport;
import unnamed.GameConfig;

/** The start from Control.Main, as the emulator runs it. */
class StartTest {
    @Test
    void theStartLoadsWhatWasSavedAndGoesThroughTheSoundChoiceToTheMenu() {
        MicroEmuTestSupport.init();
        GameConfig.initStore("JJ RMS");
        GameConfig.openStore("JJ RMS");
        GameConfig.loadData();
        GameConfig.highScore = 4321;
        GameConfig.savedCoins = 77;
        GameConfig.saveData();
        GameConfig.highScore = 0;
        // Zeroed, so the asserts after boot can pass only if the start loaded the saved values.
        GameConfig.savedCoins = 0;

        MIDlet game = GameDriver.boot(Main::new);
        assertEquals(4321, GameConfig.highScore, "the start loads the saved high score");
        assertEquals(77, GameConfig.savedCoins);

        // 3.5 s is past the 3-second splash, yet screen 0 holds because the choice waits for a
        // key.
        GameDriver.sleep(3500);
        assertEquals(0, ScreenManager.screenId, "the splash, then the sound choice waits for a choice");
        GameDriver.tap(KeyState.KEY_DOWN);
        GameDriver.tap(KeyState.KEY_FIRE);
        assertTrue(GameDriver.waitFor(() -> ScreenManager.screenId == 3, 2000), "the title intro");
        assertTrue(GameConfig.soundEnabled, "the lower button turns the sound on");
        assertTrue(GameDriver.waitFor(() -> ScreenManager.lastScreenId == 1, 30000), "the menu");

        MicroEmuTestSupport.access(game).pauseApp();
        // Asked for while paused; lastScreenId must stay 1 until startApp.
        ScreenManager.screenId = 10;
        GameDriver.sleep(500);
        assertEquals(1, ScreenManager.lastScreenId, "a paused game does not run");
        try {
            MicroEmuTestSupport.access(game).startApp();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        assertTrue(GameDriver.waitFor(() -> ScreenManager.lastScreenId == 10, 2000), "startApp resumes it");
    }
}
