package engine;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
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
    private static final LinkedBlockingQueue<Integer> taps = new LinkedBlockingQueue<>();
    private static final Semaphore tapped = new Semaphore(0);

    /**
     * A keypad on the loop's own thread: the first entity to run each frame, it presses one queued
     * key and releases it at the start of the next frame. A key pressed from another thread while a
     * frame reads the keys, or twice while a frame stalls, is lost or seen once.
     */
    private static final Entity keypad = new Entity(-1) {
        private Integer down;

        public void onLateUpdate() {
            if (down != null) {
                GameView.getInstance().keyReleased(down);
                down = null;
                tapped.release();
            } else if ((down = taps.poll()) != null) {
                GameView.getInstance().keyPressed(down);
            }
        }
    };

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

    /** Presses and releases a key in step with the game loop: one frame sees it pressed. */
    public static void tap(int key) {
        if (!EntityManager.contains(keypad))
            EntityManager.queueAdd(keypad);
        taps.add(key);
        try {
            if (!tapped.tryAcquire(3, TimeUnit.SECONDS))
                throw new IllegalStateException("the game loop does not run");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Holds a key down for a while, for what the game reads as held (isPressed). */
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
