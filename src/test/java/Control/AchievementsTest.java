/*
 * Drives the achievements screen (4) from the menu. The test sets the static GameConfig fields
 * that the screen reads, then opens it. It checks each slot's frame sequence while paging right
 * and left, and checks that fire leads back to screen 1. These fields keep their values after the
 * test.
 */
package Control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import engine.EntityManager;
import engine.GameDriver;
import engine.KeyState;
import unnamed.AnimatedSprite;
import unnamed.GameConfig;

/** The achievements screen (4): three pages of eight slots showing what was recorded. */
class AchievementsTest {
    /**
     * Runs once for the class, so every test starts from the same menu.
     */
    @BeforeAll
    static void start() {
        Screens.startAtTheMenu();
    }

    /** The slot in row i, as LevelScreen registers it. */
    private static int[] slot(int i) {
        // A key that does not hold an AnimatedSprite makes this lookup throw instead of returning
        // a sequence.
        return ((AnimatedSprite) EntityManager.getEntities().get(GameConfig.overlayLayer + i)).getFrameSequence();
    }

    private static void press(int key) {
        GameDriver.tap(key);
        // The pause gives the screen time to handle the tap before the next slot is read.
        GameDriver.sleep(100);
    }

    @Test
    void theSlotsShowWhatWasEarnedOnThreePagesAndFireGoesBack() {
        // the values as the title intro, the levels and cutscene 8 record them
        GameConfig.soundAchievement = 1;
        GameConfig.introAchievement = 0;
        GameConfig.distanceAchievements[3] = 1;
        GameConfig.shortCheckpointCount = 999;
        GameConfig.longCoinCount = 400;
        GameConfig.levelTwoAchievement = 1;
        GameConfig.shieldAchievement = 0;
        Screens.open(4, LevelScreen.class, 20);
        assertSame(GameConfig.highlightSequence, slot(0), "page 1: the intro's banner");
        // Index 0 is the first frame of the slot's sequence, so this checks the icon chosen, not
        // which array was used.
        assertEquals(1, slot(3)[0], "the 18000 distance shows its own icon");
        assertEquals(3, slot(1)[0], "a distance not reached keeps the blank icon");
        assertSame(GameConfig.normalSequence, slot(7));

        // Each right press turns one page, so two presses here reach page 3.
        press(KeyState.KEY_RIGHT);
        assertSame(GameConfig.highlightSequence, slot(0), "page 2: five checkpoints, 999 once awarded");
        assertSame(GameConfig.normalSequence, slot(4), "500 coins: 400 collected is not awarded yet");

        press(KeyState.KEY_RIGHT);
        assertSame(GameConfig.highlightSequence, slot(1), "page 3: level 2 reached");
        assertSame(GameConfig.normalSequence, slot(0));

        // Two left presses go back from page 3 to page 1.
        press(KeyState.KEY_LEFT);
        press(KeyState.KEY_LEFT);
        assertEquals(1, slot(3)[0], "page 1 again");

        press(KeyState.KEY_FIRE);
        // Polls for up to 2000 ms until the screen manager reports the menu.
        assertTrue(GameDriver.waitFor(() -> ScreenManager.lastScreenId == 1, 2000), "the menu");
    }
}
