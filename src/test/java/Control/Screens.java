package Control;

import static org.junit.jupiter.api.Assertions.assertTrue;

import engine.EntityManager;
import engine.GameDriver;
import engine.KeyState;

/** Starts the game to its menu and opens screens the way ScreenManager switches them. */
final class Screens {
    private Screens() {}

    /** Starts the game, takes the sound choice as it stands and skips the title intro with fire. */
    static void startAtTheMenu() {
        GameDriver.boot(Main::new);
        // the sound choice takes keys once the splash has been up for 3 seconds
        for (int i = 0; i < 20 && ScreenManager.lastScreenId != 3; i++) {
            GameDriver.tap(KeyState.KEY_FIRE);
            GameDriver.sleep(200);
        }
        assertTrue(GameDriver.waitFor(() -> registered(GameScene2.class, 998), 3000), "the title intro");
        GameDriver.tap(KeyState.KEY_FIRE);
        assertTrue(GameDriver.waitFor(() -> registered(GameScreen.class, 2), 3000),
                "fire leaves the intro for the menu at once");
    }

    static void press(int... keys) {
        for (int key : keys)
            GameDriver.tap(key);
    }

    /** Waits until the switcher has built the screen; the next tap reaches it. */
    static boolean opens(int screen) {
        return GameDriver.waitFor(() -> ScreenManager.lastScreenId == screen, 1000);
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

    static boolean registered(int key) {
        return registered(Object.class, key);
    }

    private static boolean registered(Class<?> type, int key) {
        try {
            return type.isInstance(EntityManager.getEntities().get(key));
        } catch (RuntimeException changingInTheLoop) {
            return false;
        }
    }
}
