package Control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

import engine.EntityManager;
import engine.GameDriver;
import engine.KeyState;

/** The help screen (10): four pages. */
class HelpTest {
    /** The page HelpScreen (key 20) draws. */
    private static int page() {
        try {
            Field page = HelpScreen.class.getDeclaredField("page");
            page.setAccessible(true);
            return page.getInt(EntityManager.getEntities().get(20));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void press(int key) {
        GameDriver.press(key);
        GameDriver.sleep(100);
    }

    @Test
    void rightAndLeftTurnFourPagesAndFireGoesBack() {
        Screens.startAtTheMenu();
        Screens.open(10, HelpScreen.class, 20);
        assertEquals(0, page());
        for (int page = 1; page <= 3; page++) {
            press(KeyState.KEY_RIGHT);
            assertEquals(page, page());
        }
        press(KeyState.KEY_RIGHT);
        assertEquals(3, page(), "the fourth page is the last");
        press(KeyState.KEY_LEFT);
        assertEquals(2, page());
        press(KeyState.KEY_FIRE);
        assertTrue(GameDriver.waitFor(() -> ScreenManager.lastScreenId == 1, 2000), "the menu");
    }
}
