package engine;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.microedition.midlet.MIDlet;

import midptest.MicroEmuTestSupport;

/**
 * Starts the game once per test JVM the way the emulator does (startApp, which starts the game
 * loop thread) and talks to it as the phone would: key presses on the canvas, and waiting on
 * what the loop shows.
 */
public final class GameDriver {
    private static MIDlet midlet;

    private GameDriver() {}

    public static synchronized MIDlet boot(Supplier<? extends MIDlet> constructor) {
        if (midlet == null) {
            midlet = MicroEmuTestSupport.newMIDlet(constructor);
            try {
                MicroEmuTestSupport.access(midlet).startApp();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return midlet;
    }

    /** Presses and releases a key, holding it for about two frames. */
    public static void press(int key) {
        hold(key, 120);
    }

    public static void hold(int key, long millis) {
        GameView.getInstance().keyPressed(key);
        sleep(millis);
        GameView.getInstance().keyReleased(key);
        sleep(60);
    }

    /** Waits until the condition holds or the time is up; answers the condition. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                return false;
            sleep(20);
        }
        return true;
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
