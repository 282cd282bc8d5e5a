/*
 * Drives the title menu with GameDriver taps, in a fixed order on one shared game. It covers the
 * cursor moving and wrapping, the hero changing skin on right, the direction combo, and Exit. Each
 * test starts from what the one before left behind (the cursor row, the skin index, the start of a
 * combo), so the @Order values matter. Screen switches are checked through
 * ScreenManager.lastScreenId with Screens.opens. Whether the hero is present is checked by
 * scanning one screen column for the colour of a placeholder picture.
 */
package Control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import engine.GameDriver;
import engine.KeyState;
import midptest.MicroEmuTestSupport;
import unnamed.GameConfig;

/** The title menu (screen 1); the tests run in order on one game, the last one ends it. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MenuTest {
    /** The colour of a blank placeholder picture. */
    private static int colourOf(String path) throws Exception {
        // The placeholder is a single colour, so its top-left pixel, read into a one-element
        // array, stands for the whole picture.
        int[] rgb = new int[1];
        Image.createImage(path).getRGB(rgb, 0, 1, 0, 0, 1, 1);
        // Masking off the alpha byte lets this value match screen pixels whatever alpha they
        // carry.
        return rgb[0] & 0xFFFFFF;
    }

    private static boolean columnShows(int x, int rgb) {
        BufferedImage screen = MicroEmuTestSupport.screen();
        // Scans the whole height, so the check holds wherever the hero sits vertically. Each call
        // takes a fresh copy of the screen.
        for (int y = 0; y < screen.getHeight(); y++)
            if ((screen.getRGB(x, y) & 0xFFFFFF) == rgb)
                return true;
        return false;
    }

    @Test
    @Order(1)
    void theCursorMovesOverTheRowsAndWrapsAndFireOpensEach() {
        Screens.startAtTheMenu();
        // Down from Play is Shop (2); in the shop, right then fire is its menu tab, which leads
        // back to screen 1.
        Screens.press(KeyState.KEY_DOWN, KeyState.KEY_FIRE);
        assertTrue(Screens.opens(2), "Shop");
        Screens.press(KeyState.KEY_RIGHT, KeyState.KEY_FIRE);
        assertTrue(Screens.opens(1), "the shop's menu tab");
        Screens.press(KeyState.KEY_DOWN, KeyState.KEY_DOWN, KeyState.KEY_FIRE);
        assertTrue(Screens.opens(4), "Achievements");
        Screens.press(KeyState.KEY_FIRE);
        assertTrue(Screens.opens(1));
        // The test expects the cursor back on Play here, so two ups wrap past Exit to Help, screen
        // 10.
        Screens.press(KeyState.KEY_UP, KeyState.KEY_UP, KeyState.KEY_FIRE);
        assertTrue(Screens.opens(10), "up from Play wraps to Exit, one more up is Help");
        Screens.press(KeyState.KEY_FIRE);
        assertTrue(Screens.opens(1));
    }

    @Test
    @Order(2)
    void rightSendsTheHeroOffAndItComesBackToItsSpotInTheNextSkin() throws Exception {
        // The two placeholder colours tell the plain skin from the red one at a glance.
        int plain = colourOf("/images/char/jack_03.png");
        int red = colourOf("/images/char/jack_03_red.png");
        // the hero rests at x 170 to 221, under column 190
        assertTrue(GameDriver.waitFor(() -> columnShows(190, plain), 2000));
        assertFalse(columnShows(190, red));
        // skinIndex moves to 1 at once, while the hero is still walking off.
        Screens.press(KeyState.KEY_RIGHT);
        assertEquals(1, GameConfig.skinIndex, "the next skin");
        assertTrue(GameDriver.waitFor(() -> !columnShows(190, plain), 3000), "it leaves");
        Screens.press(KeyState.KEY_FIRE);
        // Fire on Play while the hero is away leaves screenId at 1.
        assertEquals(1, ScreenManager.screenId, "fire on Play waits while the hero is away");
        assertTrue(GameDriver.waitFor(() -> columnShows(190, red), 5000), "it comes back in red");
        // Checking again after two more seconds shows the hero has stopped at its spot and is not
        // just passing under the column.
        GameDriver.sleep(2000);
        assertTrue(GameDriver.waitFor(() -> columnShows(190, red), 2000), "and stays at its spot");
    }

    @Test
    @Order(3)
    void theDirectionComboGivesTheHelmSkinWithAHelmetAndALife() {
        // the last test's right began a combo: a key out of order starts it over
        Screens.press(KeyState.KEY_DOWN, KeyState.KEY_UP);
        // These nine keys are the combo short of its last key, so skinPowerActive stays false
        // until the final right.
        Screens.press(KeyState.KEY_RIGHT, KeyState.KEY_UP, KeyState.KEY_DOWN, KeyState.KEY_DOWN, KeyState.KEY_LEFT,
                KeyState.KEY_LEFT, KeyState.KEY_UP, KeyState.KEY_DOWN, KeyState.KEY_LEFT);
        assertFalse(GameConfig.skinPowerActive);
        Screens.press(KeyState.KEY_RIGHT);
        assertTrue(GameConfig.skinPowerActive);
        assertEquals(99, GameConfig.skinIndex);
        assertEquals(1, GameConfig.helmetCount);
        assertEquals(1, GameConfig.extraLives);
        assertEquals(30, GameConfig.skinUses);
        // Starting on Play, the down-up pair nets zero, and the combo's two ups and three downs
        // net one down, so fire opens Shop.
        Screens.press(KeyState.KEY_FIRE);
        assertTrue(Screens.opens(2), "the combo's ups and downs left the cursor on Shop");
        Screens.press(KeyState.KEY_RIGHT, KeyState.KEY_FIRE);
        assertTrue(Screens.opens(1));
    }

    @Test
    @Order(4)
    void exitEndsTheMidlet() throws Exception {
        // boot starts a game only if none is running, so this returns the same MIDlet the earlier
        // tests used.
        MIDlet game = GameDriver.boot(Main::new);
        // The cursor is on Play again, so up wraps to Exit, whose screen id is 666.
        Screens.press(KeyState.KEY_UP, KeyState.KEY_FIRE);
        assertTrue(GameDriver.waitFor(() -> ScreenManager.lastScreenId == 666, 2000));
        // The flag is a private field of the MIDlet class, so it is read by reflection.
        java.lang.reflect.Field destroyed = MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        assertTrue(destroyed.getBoolean(game), "the MIDlet told the phone it is done");
    }
}
