/*
 * Drives EntityManager's static methods one frame at a time, in the order frame() calls them: adds
 * flushed, late update, update, render, removals flushed. Probe entities write each update and
 * render into a shared log. Each test clears the log and compares the exact order of calls. Tests
 * remove the entities they added at the end, since the manager's state is static and carries over
 * between tests.
 */
package engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import midptest.MicroEmuTestSupport;

/** EntityManager driven the way GameView drives it each frame. */
class EntityManagerTest {
    private static final List<String> log = new ArrayList<>();

    private static final class Probe extends Entity {
        private final String name;
        Probe(int key, String name) { super(key); this.name = name; }
        public void onUpdate() { log.add("update " + name); }
        public void onRender(Painter p) { log.add("render " + name); }
    }

    private static Painter painter;

    @BeforeAll
    static void emulator() {
        MicroEmuTestSupport.init();
        // An off-screen 240x320 image gives render something to draw into without touching the
        // emulated screen.
        painter = new Painter(Image.createImage(240, 320).getGraphics());
        EntityManager.getInstance();
    }

    private static void frame() {
        EntityManager.flushAdds();
        EntityManager.lateUpdateAll();
        EntityManager.updateAll();
        EntityManager.render(painter);
        EntityManager.flushRemovals();
    }

    @Test
    void queuedEntitiesJoinNextFrameDrawInDrawOrderAndLeaveAfterDrawing() {
        Probe back = new Probe(501, "back");
        Probe front = new Probe(502, "front");
        // copy has back's key 501; after a frame the log shows back and not copy, so the later add
        // with a taken key does not join.
        Probe copy = new Probe(501, "copy");
        EntityManager.queueAdd(front);
        EntityManager.queueAdd(back);
        EntityManager.queueAdd(copy);
        assertTrue(EntityManager.contains(front));

        log.clear();
        frame();
        // Front was queued first, yet back, with the lower key, runs first in both update and
        // render.
        assertEquals(List.of("update back", "update front", "render back", "render front"), log);

        front.setDrawOrder(400);
        log.clear();
        frame();
        // Draw order 400 moves front ahead of back in rendering only; updates keep key order.
        assertEquals(List.of("update back", "update front", "render front", "render back"), log);

        EntityManager.queueRemove(front);
        log.clear();
        frame();
        // Removals flush after render, so front is still drawn in the frame it leaves.
        assertTrue(log.contains("render front"), "a removed entity is still drawn in its last frame");
        assertFalse(EntityManager.contains(front));
        log.clear();
        frame();
        assertEquals(List.of("update back", "render back"), log);
        EntityManager.queueRemove(back);
        frame();
    }

    @Test
    void anEntityQueuedAndRemovedInOneFrameIsNotAddedAndLeavesTheOthersDrawn() {
        Probe shown = new Probe(601, "shown");
        EntityManager.queueAdd(shown);
        frame();
        Probe passing = new Probe(602, "passing");
        passing.setDrawOrder(601);
        // as an update would, between the frame's adds and its removals
        EntityManager.queueAdd(passing);
        EntityManager.queueRemove(passing);
        // Flushing removals before the next frame's flushAdds means the add must be skipped there,
        // since the entity is already removed.
        EntityManager.flushRemovals();
        log.clear();
        frame();
        assertEquals(List.of("update shown", "render shown"), log);
        assertFalse(EntityManager.contains(passing));
        EntityManager.queueRemove(shown);
        frame();
    }
}
