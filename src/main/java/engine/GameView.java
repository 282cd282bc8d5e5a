/*
 * Runs the game loop on its own thread, drawing on a full-screen canvas. start() seeds the clocks
 * and launches run(), which ticks at most once per frame delay. On each tick it measures the
 * elapsed time and, unless paused, runs in order: queued adds, late update, clearing of per-frame
 * keys, fixed steps fed from an accumulator, update, clear and render, a buffer flush, and queued
 * removals. Key events feed KeyState and pointer events feed a SlotRegistry. On a landscape
 * screen, entities draw into a 240x320 back buffer that is rotated 90 degrees onto the screen.
 */
package engine;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

import unnamed.Point;
import unnamed.SlotRegistry;

public final class GameView extends GameCanvas implements Runnable
{
    private float accumulator;
    private int clearColor;
    private Painter mainPainter;
    private SlotRegistry pointers;
    private boolean running, paused;
    private int[] frameTimes = new int[30];
    private int frameTimeSum = 0;
    private int frameIndex = 0;
    private int frameDelta;
    private long simTime;
    private long lastStamp;
    private static GameView instance;
    public boolean isPortrait;
    private Image backBuffer;
    private Painter backPainter;
    private boolean needsTick = true;

    public static void createInstance()
    {
        instance = new GameView();
    }

    public static GameView getInstance()
    {
        return instance;
    }

    private GameView()
    {
        super(false);
        this.setFullScreenMode(true);
        mainPainter = new Painter(null);
        backPainter = new Painter(null);
        pointers = new SlotRegistry();
        clearColor = 0xffffff;
        running = false;
        paused = false;
        for(int i=0; i<30; ++i)
            frameTimes[i] = 0;
        frameTimeSum = 0;
        frameIndex = 0;
        // A square screen counts as landscape.
        isPortrait = this.getHeight() > this.getWidth();
        if(!isPortrait)
            backBuffer = Image.createImage(240, 320);
        if(isPortrait)
        {
            mainPainter.setGraphics(this.getGraphics());
            mainPainter.setViewportSize(this.getWidth(), this.getHeight());
        }
        else
        {
            // In landscape, entities draw through mainPainter into the back buffer with a 240x320
            // viewport, and backPainter is the only one that touches the screen.
            mainPainter.setGraphics(backBuffer.getGraphics());
            mainPainter.setViewportSize(backBuffer.getWidth(), backBuffer.getHeight());
            backPainter.setGraphics(this.getGraphics());
        }
    }

    public final void start()
    {
        Thread runnerThread = new Thread(this);
        accumulator = 0;
        FrameTimer.setTimestamp(System.currentTimeMillis());
        lastStamp = FrameTimer.getTimestamp();
        // Both clocks start from the same reading, so the first delta is the time since start().
        simTime = FrameTimer.getTimestamp();
        running = true;
        runnerThread.start();
    }

    public final void run()
    {
        try
        {
            while(running)
            {
                if(needsTick)
                {
                    // simTime moves forward by exactly the delta measured here, so the next delta
                    // counts from this tick's reading.
                    frameDelta = (int)(System.currentTimeMillis() - simTime);

                    // Keep a rolling sum of the last 30 frame times
                    frameTimeSum -= this.frameTimes[this.frameIndex];
                    // The slot is overwritten only after its old value has left the sum, so
                    // frameTimeSum always covers the last 30 deltas.
                    this.frameTimes[this.frameIndex] = frameDelta;
                    frameTimeSum += frameDelta;
                    this.frameIndex++;
                    if(this.frameIndex >= 30) this.frameIndex = 0;
                    // A 40 ms tick gives 0.04 s.
                    FrameTimer.setDeltaSeconds(frameDelta / 1000f);
                    simTime += frameDelta;

                    // While paused, the clocks still advance but the accumulator is not fed, so no
                    // run of catch-up steps follows a resume.
                    if(!paused)
                    {
                        EntityManager.flushAdds();
                        EntityManager.lateUpdateAll();
                        // onLateUpdate is the only callback in a tick that runs before the
                        // just-pressed and just-released sets are emptied.
                        KeyState.clearFrameKeys();
                        accumulator += FrameTimer.getDeltaSeconds();
                        // With a step of 1/30 s and an accumulator of 0.07, two steps run (0.07 to
                        // 0.0367 to 0.0034), and 0.0034 carries into the next tick.
                        accumulator = EntityManager.runFixedSteps(accumulator);
                        EntityManager.updateAll();

                        // Render
                        mainPainter.setUseOffset(false);
                        mainPainter.setColor(clearColor);
                        // In landscape the width and height are swapped, so the fill matches the
                        // portrait-shaped back buffer.
                        if(this.getWidth() > this.getHeight())
                            mainPainter.fillRectAt(new Point(), this.getHeight(), this.getWidth());
                        else
                            mainPainter.fillRectAt(new Point(), this.getWidth(), this.getHeight());
                        mainPainter.setColor(0);
                        EntityManager.render(mainPainter);
                        // Anchor 20 in drawRegion is TOP|LEFT, so the rotated buffer is placed at
                        // the screen's top-left corner.
                        if(!isPortrait)
                            backPainter.drawImageRegion(this.backBuffer, 0, 0, 240, 320, 0, 0, Sprite.TRANS_ROT90, true);

                        // All drawing is done and ready to be swapped
                        flushGraphics();

                        // Now entities can be safely removed from the list of objects
                        EntityManager.flushRemovals();
                    }
                    needsTick = false;
                }

                // The loop polls the clock without sleeping; at 30 fps a new tick is allowed once
                // 33 ms have passed since the last one.
                if(System.currentTimeMillis() - lastStamp >= 1000/FrameTimer.getFps()) {
                    needsTick = true;
                    lastStamp = System.currentTimeMillis();
                }
            }
        }
        catch(Exception e) { e.printStackTrace(); /* and halt */ }
    }

    protected final void keyReleased(int key)
    {
        super.keyReleased(key);
        KeyState.onKeyReleased(key);
    }

    protected final void keyPressed(int key)
    {
        super.keyPressed(key);
        KeyState.onKeyPressed(key);
    }

    protected final void pointerPressed(int x, int y) {
        super.pointerPressed(x, y);
        int pointer = 0;
        // The pointer index comes from this system property when the device sets it, otherwise it
        // is 0.
        String phoneSupports = System.getProperty("com.nokia.pointer.number");
        if(phoneSupports != null)
            pointer = Integer.parseInt(phoneSupports);
        pointers.activate(pointer, new Point(x, y));
    }

    protected final void pointerReleased(int x, int y) {
        super.pointerReleased(x, y);
        int pointer = 0;
        String phoneSupports = System.getProperty("com.nokia.pointer.number");
        if(phoneSupports != null)
            pointer = Integer.parseInt(phoneSupports);
        pointers.deactivate(pointer, new Point(x, y));
    }

    protected final void pointerDragged(int x, int y) {
        super.pointerDragged(x, y);
        int pointer = 0;
        String phoneSupports = System.getProperty("com.nokia.pointer.number");
        if(phoneSupports != null)
            pointer = Integer.parseInt(phoneSupports);
        // A drag is recorded the same way as a press, with the new position.
        pointers.activate(pointer, new Point(x, y));
    }

    protected final void sizeChanged(int w, int h)
    {
        // Only mainPainter's viewport follows the new size; isPortrait and the back buffer set up
        // in the constructor stay as they were.
        this.mainPainter.setViewportSize(w, h);
    }

    public static Painter getPainter()
    {
        return instance.mainPainter;
    }

    protected final void showNotify()
    {
        super.showNotify();
        paused = false;
    }

    protected final void hideNotify()
    {
        super.hideNotify();
        // Every enabled entity is marked dead through markDead, which calls its onRemoved, but it
        // stays registered in EntityManager.
        paused = true;
        EntityManager.killAll();
    }
}
