package Control;

/**
 * Task that does nothing.
 */
final class NoopTask implements Runnable {

    /**
     * The screen manager argument is ignored.
     */
    NoopTask(ScreenManager screenManager) {
    }

    /**
     * Intentionally empty.
     */
    public final void run() {
    }
}
