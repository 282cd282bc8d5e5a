/*
 * Checks that GameConfig's save and load round-trip through a record store opened as
 * Control.Main.start() opens it: init, open, load. A first start on a fresh store name must give
 * the default coins and an empty Main.actKey. Then several fields are set, saved, zeroed and the
 * store reopened, and each must come back with its saved value. The store name differs from the
 * game's, so the test writes to its own store.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import Control.Main;
import midptest.MicroEmuTestSupport;

/** GameConfig's store, opened the way Control.Main.start() opens it. */
class GameConfigTest {
    private static void start(String store) {
        GameConfig.initStore(store);
        GameConfig.openStore(store);
        GameConfig.loadData();
    }

    @Test
    void whatOneStartSavesTheNextStartLoads() {
        MicroEmuTestSupport.init();
        start("JJ RMS test");
        assertEquals(0, GameConfig.savedCoins, "a new store holds the defaults");
        assertEquals("", Main.actKey);

        GameConfig.savedCoins = 340;
        GameConfig.highScore = 12000;
        GameConfig.helmetCount = 1;
        GameConfig.secondUpgradeLevel = 2;
        GameConfig.distanceAchievements[3] = 1;
        GameConfig.levelTwoAchievement = 1;
        GameConfig.skinIndex = 4;
        GameConfig.saveData();

        // Zeroing before the reload means each assert can pass only if loadData restored that
        // value.
        GameConfig.savedCoins = 0;
        GameConfig.highScore = 0;
        GameConfig.helmetCount = 0;
        GameConfig.secondUpgradeLevel = 0;
        GameConfig.distanceAchievements[3] = 0;
        GameConfig.levelTwoAchievement = 0;
        GameConfig.skinIndex = 0;
        start("JJ RMS test");
        assertEquals(340, GameConfig.savedCoins);
        assertEquals(12000, GameConfig.highScore);
        assertEquals(1, GameConfig.helmetCount);
        assertEquals(2, GameConfig.secondUpgradeLevel);
        assertEquals(1, GameConfig.distanceAchievements[3]);
        assertEquals(1, GameConfig.levelTwoAchievement);
        assertEquals(4, GameConfig.skinIndex);
    }
}
