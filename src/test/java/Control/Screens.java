package Control;

import static org.junit.jupiter.api.Assertions.assertTrue;

import engine.EntityManager;
import engine.GameDriver;
import engine.KeyState;
import midptest.MicroEmuTestSupport;

/** Starts the game to its menu and opens screens the way ScreenManager switches them. */
final class Screens {
    private Screens() {}

    static void startAtTheMenu() {
        MicroEmuTestSupport.init();
        GameDriver.boot(Main::new);
        GameDriver.sleep(3500);
        GameDriver.tap(KeyState.KEY_FIRE);
        assertTrue(GameDriver.waitFor(() -> registered(GameScene2.class, 998), 3000), "the title intro");
        GameDriver.sleep(200);
        GameDriver.tap(KeyState.KEY_FIRE);
        assertTrue(GameDriver.waitFor(() -> registered(GameScreen.class, 2), 3000), "the menu");
    }

    /**
     * Opens the screen from the menu, as the game reaches it, and waits until it runs. Screens
     * that share an entity key (20: achievements, help, shop; 998: the cutscenes and the intro)
     * cannot replace one another directly.
     */
    static void open(int screen, Class<?> type, int key) {
        if (ScreenManager.lastScreenId != 1) {
            ScreenManager.screenId = 1;
            assertTrue(GameDriver.waitFor(() -> registered(GameScreen.class, 2), 3000), "the menu");
        }
        ScreenManager.screenId = screen;
        assertTrue(GameDriver.waitFor(() -> registered(type, key), 3000), type.getSimpleName());
        GameDriver.sleep(200);
    }

    private static boolean registered(Class<?> type, int key) {
        try {
            return type.isInstance(EntityManager.getEntities().get(key));
        } catch (RuntimeException changingInTheLoop) {
            return false;
        }
    }
}
