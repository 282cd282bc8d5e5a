package unnamed;

import java.util.Random;

/** Random numbers in a range, both ends included. */
public final class RandomRange {
    private static final Random random = new Random();

    public static int randomInt(int lo, int hi) {
        // The +1 includes hi; hi below lo makes nextInt throw IllegalArgumentException.
        return lo + random.nextInt(hi - lo + 1);
    }

    public static float randomFloat(float lo, float hi) {
        return lo + random.nextFloat() * (hi - lo);
    }
}
