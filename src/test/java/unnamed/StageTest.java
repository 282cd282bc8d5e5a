/*
 * Checks that stage constructors fill their platform pools from the first wave of each row, and
 * that a level-three flyer keeps its facing between timer ticks. The MIDlet and EntityManager are
 * set up once before both tests. The second test also creates the GameView instance before
 * building its stage. Platform slots are matched to rows through isColumn and contains, and the
 * flyer's facing is read by reflection.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.game.Sprite;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import Control.Main;
import engine.EntityManager;
import engine.GameView;
import midptest.MicroEmuTestSupport;

/** The level stages as the levels build them. */
class StageTest {
    @BeforeAll
    static void emulator() {
        MicroEmuTestSupport.newMIDlet(Main::new);
        EntityManager.getInstance();
    }

    @Test
    void aStageFillsItsPlatformPoolFromTheFirstWaveOfEachRow() {
        StageTwoLane stage = new StageTwoLane();
        ChannelBank pool = stage.platforms;
        Wave top = stage.leftRows[0];
        Wave bottom = stage.rightRows[0];
        int used = 0;
        for (int i = 0; i < pool.ys.length; i++) {
            // A slot whose y equals hiddenY counts as free and must be unplaced but enabled.
            if (pool.ys[i] == GameConfig.hiddenY) {
                assertFalse(pool.laneFlag[i], "a free slot is not placed");
                assertTrue(pool.enabled[i], "a free slot is ready to be placed");
                continue;
            }
            used++;
            assertTrue(pool.laneFlag[i]);
            // The row is picked by trying the top row's columns first; for example, x = 69 gives
            // an offset of 59 from rowX 10, so it belongs to the top row.
            Wave row = isColumn(pool.xs[i] - top.rowX) ? top : bottom;
            assertTrue(isColumn(pool.xs[i] - row.rowX), "x is one of a row's three columns");
            assertTrue(contains(row, pool.ys[i]), "y is a wave position plus 57");
            // Only neighbouring slots are compared, so duplicates are found only when they sit
            // next to each other.
            if (i > 0 && pool.xs[i] == pool.xs[i - 1] && pool.ys[i] == pool.ys[i - 1])
                assertFalse(pool.enabled[i], "a second platform at the same place is not solid");
        }
        assertTrue(used >= top.ys.length + bottom.ys.length, "every wave position gets a platform");
        assertEquals(10, top.rowX);
        assertEquals(175, bottom.rowX);
        // The next wave's first y is 80 above the previous wave's last y.
        assertEquals(bottom.ys[bottom.ys.length - 1] - 80, stage.rightRows[1].ys[0], "waves chain on");
    }

    @Test
    void theLevelThreeFlyerTurnsOnceItsTimerHasCountedNotOnEveryUpdate() throws Exception {
        GameView.createInstance();
        Enemy flyer = new StageThreeLane().flyer;
        Set<Integer> turns = new HashSet<>();
        // The set collects each distinct transform, so a size of one means the flyer never turned.
        for (int i = 0; i < 10; i++) {
            flyer.update();
            turns.add(transformOf(flyer.sprite));
        }
        assertEquals(1, turns.size(), "ten updates within 500 ms keep one transform");
    }

    private static int transformOf(AnimatedSprite s) throws ReflectiveOperationException {
        // Both fields are private, so setAccessible is needed before reading them.
        Field sprite = AnimatedSprite.class.getDeclaredField("sprite");
        sprite.setAccessible(true);
        Field transform = Sprite.class.getDeclaredField("transform");
        transform.setAccessible(true);
        return transform.getInt(sprite.get(s));
    }

    private static boolean isColumn(int offset) {
        // Offsets are measured from a row's rowX, so a row at 175 has columns 179, 234 and 289.
        return offset == 4 || offset == 59 || offset == 114;
    }

    private static boolean contains(Wave w, int y) {
        for (int i = 0; i < w.ys.length; i++)
            if (w.ys[i] + 57 == y)
                return true;
        return false;
    }
}
