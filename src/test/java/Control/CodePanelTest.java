package Control;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import engine.GameDriver;
import engine.KeyState;
import unnamed.GameConfig;

/** The menu's code panel: left three times opens it, multi-tap digits type, fire tries the word. */
class CodePanelTest {
    private static final String[] KEYS = { "0", "1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9" };

    /** Taps each character's key as often as a phone's keypad wants, then waits for the commit. */
    private static void type(String word) {
        for (char c : word.toCharArray()) {
            for (int key = 0; key < KEYS.length; key++) {
                // The tap count is the character's place on its key plus one; keys without it get
                // 0 taps. 'h' on "ghi4" takes 2 taps.
                int taps = KEYS[key].indexOf(c) + 1;
                for (int i = 0; i < taps; i++)
                    GameDriver.tap(KeyState.KEY_0 + key);
            }
            // The pause lets the panel commit the character, so the next one starts fresh even on
            // the same key.
            GameDriver.sleep(1900);
        }
    }

    private static void openThePanel() {
        GameDriver.tap(KeyState.KEY_LEFT);
        GameDriver.tap(KeyState.KEY_LEFT);
        GameDriver.tap(KeyState.KEY_LEFT);
    }

    @Test
    void aWrongWordOnlyClearsAndTheLevelThreeWordMakesPlayLeadThere() {
        Screens.startAtTheMenu();
        openThePanel();
        type("b");
        // the panel commits with nothing pending twice, then backspace
        GameDriver.sleep(3000);
        GameDriver.tap(KeyState.KEY_SOFT_RIGHT);
        GameDriver.tap(KeyState.KEY_FIRE);
        // A wrong word must leave the level-three flag unset.
        assertFalse(GameConfig.startAtLevelThree);
        assertTrue(Screens.registered(4), "fire closes the panel and does not play (Play removes its button)");

        openThePanel();
        type("h4p15ch1bi");
        GameDriver.tap(KeyState.KEY_FIRE);
        assertTrue(GameConfig.startAtLevelThree, "the word, typed after the wrong one was cleared");
        // The second fire presses Play now that the panel is closed.
        GameDriver.tap(KeyState.KEY_FIRE);
        assertTrue(GameDriver.waitFor(() -> ScreenManager.lastScreenId == 7, 8000), "Play leads to level 3");
        // The level-three start also turns on checkpoint mode.
        assertTrue(GameConfig.checkpointMode);
    }
}
