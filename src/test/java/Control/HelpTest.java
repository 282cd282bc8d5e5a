/*
 * Tells help pages apart by reading one pixel of the emulator's screen. Four right presses check
 * that each page differs from the one before and that the fourth page is the last. Left presses
 * check that the earlier pages come back, and fire returns to the menu (1).
 */
package Control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import engine.GameDriver;
import engine.KeyState;
import midptest.MicroEmuTestSupport;

/** The help screen (10): four pages, each its own picture. */
class HelpTest {
    /** A pixel inside every help page's picture. */
    private static int page() {
        // Two neighbouring pages with the same colour at (120, 160) would fail the page check even
        // if the page had turned.
        return MicroEmuTestSupport.screen().getRGB(120, 160);
    }

    private static void press(int key) {
        GameDriver.tap(key);
        GameDriver.sleep(150);
    }

    @Test
    void rightAndLeftTurnFourPagesAndFireGoesBack() {
        Screens.startAtTheMenu();
        Screens.open(10, HelpScreen.class, 20);
        int[] pages = new int[4];
        pages[0] = page();
        for (int i = 1; i < 4; i++) {
            press(KeyState.KEY_RIGHT);
            pages[i] = page();
            assertNotEquals(pages[i - 1], pages[i], "page " + (i + 1));
        }
        // A fifth right press must leave page 4 showing.
        press(KeyState.KEY_RIGHT);
        assertEquals(pages[3], page(), "the fourth page is the last");
        press(KeyState.KEY_LEFT);
        assertEquals(pages[2], page());
        press(KeyState.KEY_LEFT);
        // Two more left presses go from page 3 back to page 1.
        press(KeyState.KEY_LEFT);
        assertEquals(pages[0], page());
        press(KeyState.KEY_FIRE);
        assertTrue(GameDriver.waitFor(() -> ScreenManager.lastScreenId == 1, 2000), "the menu");
    }
}
