package Control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import engine.KeyState;
import unnamed.GameConfig;

/** The shop (screen 2): the helmet 100, the extra item 200, the upgrades 150, 300, ... */
class ShopTest {
    @Test
    void buysWithYesRefusesShortCoinsKeepsTheRestAndGoesBackToTheMenu() {
        Screens.startAtTheMenu();
        GameConfig.savedCoins = 700;
        Screens.press(KeyState.KEY_DOWN, KeyState.KEY_FIRE);
        assertTrue(Screens.opens(2));

        Screens.press(KeyState.KEY_FIRE, KeyState.KEY_FIRE);
        assertEquals(1, GameConfig.helmetCount, "yes buys the helmet");
        assertEquals(600, GameConfig.savedCoins);
        Screens.press(KeyState.KEY_DOWN, KeyState.KEY_FIRE, KeyState.KEY_RIGHT, KeyState.KEY_FIRE);
        assertEquals(0, GameConfig.extraLives, "no buys nothing");
        Screens.press(KeyState.KEY_FIRE, KeyState.KEY_FIRE);
        assertEquals(1, GameConfig.extraLives);
        assertEquals(400, GameConfig.savedCoins);
        Screens.press(KeyState.KEY_DOWN, KeyState.KEY_FIRE, KeyState.KEY_FIRE);
        Screens.press(KeyState.KEY_DOWN, KeyState.KEY_FIRE, KeyState.KEY_FIRE);
        assertEquals(1, GameConfig.firstUpgradeLevel);
        assertEquals(1, GameConfig.secondUpgradeLevel);
        assertEquals(100, GameConfig.savedCoins);
        Screens.press(KeyState.KEY_UP, KeyState.KEY_FIRE, KeyState.KEY_FIRE);
        assertEquals(1, GameConfig.firstUpgradeLevel, "the next level costs 300: refused");
        assertEquals(100, GameConfig.savedCoins, "and the coins are kept");

        Screens.press(KeyState.KEY_RIGHT, KeyState.KEY_FIRE);
        assertTrue(Screens.opens(1), "the right-hand tab goes back to the menu");
        GameConfig.savedCoins = 0;
        GameConfig.helmetCount = 0;
        GameConfig.firstUpgradeLevel = 0;
        GameConfig.loadData();
        assertEquals(100, GameConfig.savedCoins, "leaving the shop saved what it sold");
        assertEquals(1, GameConfig.helmetCount);
        assertEquals(1, GameConfig.firstUpgradeLevel);
    }
}
