package unnamed;

/**
 * Counts whole periods of its own clock (System.currentTimeMillis) since start. It is not an
 * Entity and needs no update call. stop() and setPaused(true) freeze the count, and the time
 * spent stopped or paused is not counted; start() goes on from the frozen count and also
 * un-pauses. reset() sets the count to 0 and keeps the running state.
 */
public final class TickTimer {
    private final int period;
    private long counted;
    private long runStart;
    private boolean started;
    private boolean paused;

    public TickTimer(int periodMs) {
        this.period = periodMs;
    }

    public boolean isRunning() {
        return this.started && !this.paused;
    }

    private long elapsed() {
        // The frozen count plus the time since the current run started.
        return this.counted + (isRunning() ? System.currentTimeMillis() - this.runStart : 0);
    }

    /** Calling it on a running timer keeps the count. */
    public void start() {
        // Only a timer that is not running gets a new run start, so a second start keeps the
        // count.
        if (!isRunning()) {
            this.runStart = System.currentTimeMillis();
        }
        this.started = true;
        this.paused = false;
    }

    public void stop() {
        // Folds the current run into the count before clearing started.
        this.counted = elapsed();
        this.started = false;
    }

    public void reset() {
        this.counted = 0;
        // A running timer counts on from now.
        this.runStart = System.currentTimeMillis();
    }

    public void setPaused(boolean paused) {
        if (paused == this.paused) {
            return;
        }
        // Folds the time so far in before the pause state flips.
        this.counted = elapsed();
        this.runStart = System.currentTimeMillis();
        this.paused = paused;
    }

    public boolean isPaused() {
        return this.paused;
    }

    public boolean isStarted() {
        return this.started;
    }

    public int getCount() {
        // With a 500 ms period, 1499 ms counts as 2.
        return (int) (elapsed() / this.period);
    }
}
