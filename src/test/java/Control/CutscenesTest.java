/*
 * Opens cutscenes 8 and 9 straight from the menu. Each test checks that opening the cutscene
 * records its level-reached achievement. It then checks that the cutscene reaches the next screen
 * id, either by playing through or by fire skipping it. Trial mode changes where cutscene 8's skip
 * leads.
 */
package Control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import engine.GameDriver;
import engine.KeyState;
import unnamed.GameConfig;

/** Cutscene 8 (between levels 1 and 2) and the UFO cutscene 9 (between levels 2 and 3). */
class CutscenesTest {
    @BeforeAll
    static void start() {
        Screens.startAtTheMenu();
    }

    @Test
    void cutsceneEightRecordsLevelTwoReachedAndPlaysOnToLevelTwo() {
        // Cleared first, so the assertion proves the cutscene itself sets it.
        GameConfig.levelTwoAchievement = 0;
        Screens.open(8, GameScene.class, 998);
        assertEquals(1, GameConfig.levelTwoAchievement, "its banner's achievement");
        // The long 40000 ms limit gives the whole cutscene time to play without input.
        assertTrue(GameDriver.waitFor(() -> ScreenManager.lastScreenId == 6, 40000),
                "the UFO takes the character, the hero hops up the clouds and out at the top: level 2");
    }

    @Test
    void inTheTrialFireSkipsCutsceneEightToThePurchaseScreen() {
        // Main.trial is static. The finally block restores it so that later tests never run in
        // trial mode, even when the assertion fails.
        Main.trial = true;
        try {
            Screens.open(8, GameScene.class, 998);
            // In trial mode fire leads to screen 11 instead of level 2 (6).
            GameDriver.tap(KeyState.KEY_FIRE);
            assertTrue(GameDriver.waitFor(() -> ScreenManager.lastScreenId == 11, 2000));
        } finally {
            Main.trial = false;
        }
    }

    @Test
    void cutsceneNineRecordsLevelThreeReachedAndPlaysOnToLevelThree() {
        GameConfig.levelThreeAchievement = 0;
        Screens.open(9, UfoScene.class, 998);
        assertEquals(1, GameConfig.levelThreeAchievement, "its banner's achievement");
        assertTrue(GameDriver.waitFor(() -> ScreenManager.lastScreenId == 7, 20000),
                "the beams take the character, the hero hops the three platforms and out at the top: level 3");
    }

    @Test
    void fireSkipsCutsceneNineToLevelThree() {
        Screens.open(9, UfoScene.class, 998);
        GameDriver.tap(KeyState.KEY_FIRE);
        assertTrue(GameDriver.waitFor(() -> ScreenManager.lastScreenId == 7, 2000));
    }
}
