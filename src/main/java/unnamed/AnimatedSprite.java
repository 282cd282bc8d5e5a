/*
 * Wraps a MIDP Sprite as an engine entity that steps its frames on a time budget and draws itself
 * only when its box meets the painter's viewport. load must run before any accessor that reads the
 * Sprite; until then, rendering only waits. load creates or reuses the Sprite and a BoundingBox
 * sized to one frame, and resets the timing and loop state. onLateUpdate advances frames from the
 * elapsed seconds. onRender turns the world position into screen coordinates by subtracting the
 * painter offset, then runs the visibility test.
 */
package unnamed;

import engine.Entity;
import engine.FrameTimer;
import engine.Painter;
import engine.GameView;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class AnimatedSprite extends Entity {
    private Sprite sprite;
    /**
     * Seconds each frame is shown, not frames per second; zero or less stops all frame stepping.
     */
    private float frameRate;
    private float frameTimer;
    /**
     * Number of passes through the sequence before stopping; 0 means the sequence repeats forever.
     */
    private int loops;
    private int remainingLoops;
    private int[] frameSequence;
    private boolean animating;
    private boolean flipped;
    /**
     * Set by the first render that finds both sprite and bounds present, so that render draws
     * nothing.
     */
    private boolean initialized;
    private Point position;
    private BoundingBox bounds;

    public AnimatedSprite(int layerIndex) {
        super(layerIndex);
        this.position = new Point();
        this.initialized = false;
    }

    @Override
    public final void onLateUpdate() {
        // Time accumulates across calls and the leftover carries over: with a 0.1 s delay and 0.25
        // s elapsed, two frames advance and 0.05 s remains.
        this.frameTimer += FrameTimer.getDeltaSeconds();

        while (this.frameTimer > this.frameRate && this.frameRate > 0.0f && this.animating) {
            if (this.sprite != null) {
                // Stopping happens on the step after the count runs out, leaving the last frame
                // shown; with loops 1, reaching the last frame drops remainingLoops to 0 and the
                // next step ends the animation.
                if (this.loops > 0 && this.remainingLoops == 0) {
                    this.animating = false;
                    return;
                }
                this.sprite.nextFrame();
                if (this.sprite.getFrame() == this.sprite.getFrameSequenceLength() - 1 && this.loops > 0) {
                    --this.remainingLoops;
                }
            }
            this.frameTimer -= this.frameRate;
        }
    }

    @Override
    public final void onRender(final Painter painter) {
        if (this.initialized) {
            // The box is moved to screen coordinates on every render, because it holds its own
            // copies of the corners and does not follow position.
            final Point screenPos = this.position.minus(painter.getOffset());
            this.bounds.setBody(screenPos);
            // When the global painter's viewport is wider than it is tall, the passed painter gets
            // the two sizes swapped before the overlap test.
            if (GameView.getPainter().getViewportWidth() > GameView.getPainter().getViewportHeight()) {
                painter.setViewportSize((int) GameView.getPainter().getViewportHeight(),
                        (int) GameView.getPainter().getViewportWidth());
            }

            // Touching edges count as overlap, so a sprite lying exactly at the viewport edge is
            // still drawn.
            if (BoundingBox.overlaps(this.bounds, painter.getViewport())) {
                final int x = (int) (screenPos.getX());
                final int y = (int) (screenPos.getY());
                this.sprite.setPosition(x, y);
                this.sprite.paint(painter.getGraphics());
            }
        } else {
            this.initialized = (this.sprite != null && this.bounds != null);
        }
    }

    public final void setFlipped(final boolean flipped) {
        if (this.flipped != flipped) {
            // The assignment inside the test stores the new state and branches on it; either
            // branch replaces any transform set through setTransform.
            if (this.flipped = flipped) {
                this.sprite.setTransform(Sprite.TRANS_MIRROR);
            } else {
                this.sprite.setTransform(0);
            }
        }
    }

    public final void setTransform(int m) {
        this.sprite.setTransform(m);
    }

    public final boolean isFlipped() {
        return this.flipped;
    }

    public final void load(final Image image, final int width, final int height, float delaySeconds,
            final int numLoops) {
        if (this.sprite == null) {
            this.sprite = new Sprite(image, width, height);
        } else {
            // The existing Sprite is given the new strip and restarted at frame 0 rather than
            // recreated.
            this.sprite.setImage(image, width, height);
            this.sprite.setFrame(0);
        }

        if (this.bounds == null) {
            this.bounds = new BoundingBox(this.position, this.sprite.getWidth(),
                    this.sprite.getHeight());
        } else {
            // Width and height are measured from the box origin, so the right and bottom edges
            // follow the new frame size.
            this.bounds.setBody(this.position);
            this.bounds.setRight(this.sprite.getWidth());
            this.bounds.setBottom(this.sprite.getHeight());
        }

        this.sprite.setVisible(this.isVisible());
        // If flipped is already false this changes nothing, so a transform set earlier through
        // setTransform stays in place.
        this.setFlipped(false);
        this.setAnimating(true);
        this.setFrameRate(delaySeconds);
        this.loops = numLoops;
        this.frameTimer = 0.0f;
        this.remainingLoops = this.loops;
    }

    public final void setAnimating(final boolean state) {
        this.animating = state;
    }

    public final void setFrameRate(final float rate) {
        this.frameRate = rate;
    }

    @Override
    public final void setVisible(final boolean visible) {
        super.setVisible(visible);
        if (this.sprite != null) {
            this.sprite.setVisible(visible);
        }
    }

    public final void setPosition(final int x, final int y) {
        this.position.setXY(x, y);
    }

    public final void setPosition(final Point originPoint) {
        this.position.setPoint(originPoint);
    }

    /**
     * Returns the live Point, so changing it moves the sprite on the next render.
     */
    public final Point getPosition() {
        return this.position;
    }

    public final int getY() {
        return (int) (this.position.getY());
    }

    public final int getX() {
        return (int) (this.position.getX());
    }

    public final int getWidth() {
        return this.sprite.getWidth();
    }

    public final int getHeight() {
        return this.sprite.getHeight();
    }

    public final int getFrame() {
        return this.sprite.getFrame();
    }

    /**
     * The array is kept by reference for getFrameSequence as well as handed to the Sprite.
     */
    public final void setFrameSequence(final int[] frameIndices) {
        this.frameSequence = frameIndices;
        this.sprite.setFrameSequence(this.frameSequence);
    }

    public final int[] getFrameSequence() {
        return this.frameSequence;
    }
}
