package unnamed;

/**
 * The level's platform pool: parallel arrays with one slot per platform. ys at the hidden y marks
 * a free slot. kinds is 0 for a normal platform and 1 for a crumbling one, whose timer starts when
 * it is landed on. enabled means solid and drawn, laneFlag that the platform was placed from a
 * row, armed that the hero's feet are above it, triggered that its coins or pickup are placed.
 */
public final class ChannelBank {
    public int[] xs;
    public int[] ys;
    public int[] kinds;
    public boolean[] enabled;
    public boolean[] laneFlag;
    public boolean[] armed;
    public boolean[] triggered;
    public TickTimer[] timers;

    public void initialize(int n) {
        xs = new int[n];
        ys = new int[n];
        kinds = new int[n];
        enabled = new boolean[n];
        laneFlag = new boolean[n];
        armed = new boolean[n];
        triggered = new boolean[n];
        timers = new TickTimer[n];
        // Every slot starts free (ys at hiddenY) and solid. Its timer is started only when a
        // crumbling platform is landed on, in GameScreen.checkBlockCollision.
        for (int i = 0; i < n; i++) {
            ys[i] = GameConfig.hiddenY;
            enabled[i] = true;
            timers[i] = new TickTimer(500);
        }
    }

    /** Stops the timers and drops the arrays, so the stage holds no references. */
    public void reset() {
        // Call this once, after initialize: timers is null afterwards, and every array stays null
        // until the next initialize.
        for (int i = 0; i < timers.length; i++) {
            timers[i].stop();
        }
        xs = null;
        ys = null;
        kinds = null;
        enabled = null;
        laneFlag = null;
        armed = null;
        triggered = null;
        timers = null;
    }
}
