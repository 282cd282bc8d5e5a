/*
 * Holds the static timing values shared by the game loop: the target delay between ticks, the
 * fixed-step length used by the fixed update, the last tick's delta in seconds and a timestamp.
 * GameView writes the delta and timestamp on each tick, and other code reads them.
 */
package engine;

public final class FrameTimer
{
    private static float fixedStep = 33.0f;
    private static float deltaSeconds = 0.0f;
    private static long timestamp = 0L;
    private static int frameDelayMs = -1;

    public static float getDeltaSeconds()
    {
        return deltaSeconds;
    }

    protected static void setDeltaSeconds(float newVal)
    {
        deltaSeconds = newVal;
    }

    public static float getFixedStep()
    {
        return fixedStep;
    }

    public static void setFixedRate(int fps)
    {
        // The step is in seconds, matching getDeltaSeconds; setFixedRate(30) gives about 0.0333.
        fixedStep = 1f / fps;
    }

    public static int getFps()
    {
        // The rate comes back through integer division: setFps(30) stores 33 ms, so this returns
        // 1000/33 = 30, and a rate of 0 or less gives -1.
        if(frameDelayMs > 0)
            return 1000/frameDelayMs;
        else
            return -1;
    }

    public static void setFps(int fps)
    {
        if(fps > 0)
            frameDelayMs = 1000/fps;
        else
            frameDelayMs = -1;
    }

    public static long getTimestamp()
    {
        return timestamp;
    }

    protected static void setTimestamp(long newVal)
    {
        timestamp = newVal;
    }

    private FrameTimer() { /* invisible constructor */ }
}
