/*
 * Paints the static scenery of one of three scenes once into a 260x340 off-screen image, so each
 * frame needs only a single image draw. The constructor picks a layout by scene number and draws
 * tiles from Assets through a Painter aimed at the image. Later draws cover earlier ones, so the
 * order of the calls sets what overlaps what. render draws the finished image at the origin, and
 * releaseImage drops it; render must not be called after that.
 */
package Control;

import javax.microedition.lcdui.Image;

import engine.Painter;
import unnamed.Assets;
import unnamed.Point;

public final class StageBackground {
    /**
     * Replaced by an immutable copy for scene 1; the other scenes keep the mutable image they were
     * drawn into.
     */
    private Image image;

    /**
     * Builds a 260x340 background once for a scene: 1 draws pillars, wall tiles and ground, 2 a
     * sky with clouds, 3 towers. Any other value leaves the image blank and mutable.
     */
    public StageBackground(int scene) {
        this.image = Image.createImage(260, 340);
        Painter g = new Painter(this.image.getGraphics());
        // The viewport is sized to the image rather than the screen, so positions are measured
        // inside the 260x340 image.
        g.setViewportSize(this.image.getWidth(), this.image.getHeight());
        // Columns repeat every 80 pixels: left column pieces at x 10, right ones at 175, bricks at
        // x 24, 79, 134 and 189, and platforms at y 248, 88 and 8, plus one at 168 on the right.
        if (scene == 1) {
            g.drawImageAt(Assets.leftColumnTile, new Point(10.0f, 191.0f), 0);
            g.drawImageAt(Assets.leftColumnTile, new Point(10.0f, 111.0f), 0);
            g.drawImageAt(Assets.leftColumnTileAlt, new Point(10.0f, 31.0f), 0);
            // A negative y leaves the top piece partly above the image, so the column runs up to
            // the top edge with no gap.
            g.drawImageAt(Assets.leftColumnTileTop, new Point(10.0f, -49.0f), 0);
            g.drawImageAt(Assets.brickTile, new Point(24.0f, 207.0f), 0);
            g.drawImageAt(Assets.brickTile, new Point(24.0f, 47.0f), 0);
            g.drawImageAt(Assets.brickTile, new Point(24.0f, -33.0f), 0);
            g.drawImageAt(Assets.brickTile, new Point(79.0f, 127.0f), 0);
            g.drawImageAt(Assets.brickTile, new Point(79.0f, -33.0f), 0);
            g.drawImageAt(Assets.brickTile, new Point(134.0f, 207.0f), 0);
            g.drawImageAt(Assets.brickTile, new Point(134.0f, 47.0f), 0);
            g.drawImageAt(Assets.brickTile, new Point(134.0f, -33.0f), 0);
            g.drawImageAt(Assets.rightColumnTile, new Point(175.0f, 191.0f), 0);
            g.drawImageAt(Assets.rightColumnTile, new Point(175.0f, 111.0f), 0);
            g.drawImageAt(Assets.rightColumnTile, new Point(175.0f, 31.0f), 0);
            g.drawImageAt(Assets.rightColumnTile, new Point(175.0f, -49.0f), 0);
            g.drawImageAt(Assets.brickTile, new Point(189.0f, 207.0f), 0);
            g.drawImageAt(Assets.brickTile, new Point(189.0f, 127.0f), 0);
            g.drawImageAt(Assets.brickTile, new Point(189.0f, 47.0f), 0);
            g.drawImageAt(Assets.brickTile, new Point(189.0f, -33.0f), 0);
            g.drawImageAt(Assets.platformTile, new Point(16.0f, 248.0f), 0);
            g.drawImageAt(Assets.platformTile, new Point(16.0f, 88.0f), 0);
            g.drawImageAt(Assets.platformTile, new Point(16.0f, 8.0f), 0);
            g.drawImageAt(Assets.platformTile, new Point(71.0f, 8.0f), 0);
            g.drawImageAt(Assets.platformTile, new Point(126.0f, 248.0f), 0);
            g.drawImageAt(Assets.platformTile, new Point(126.0f, 88.0f), 0);
            g.drawImageAt(Assets.platformTile, new Point(126.0f, 8.0f), 0);
            g.drawImageAt(Assets.platformTile, new Point(181.0f, 248.0f), 0);
            g.drawImageAt(Assets.platformTile, new Point(181.0f, 168.0f), 0);
            g.drawImageAt(Assets.platformTile, new Point(181.0f, 88.0f), 0);
            g.drawImageAt(Assets.platformTile, new Point(181.0f, 8.0f), 0);
            // Border tiles at x 0 follow the same 80-pixel steps as the columns, from y 191 up to
            // -49.
            g.drawImageAt(Assets.borderTile, new Point(0.0f, 191.0f), 0);
            g.drawImageAt(Assets.borderTile, new Point(0.0f, 111.0f), 0);
            g.drawImageAt(Assets.borderTile, new Point(0.0f, 31.0f), 0);
            g.drawImageAt(Assets.borderTile, new Point(0.0f, -49.0f), 0);
            g.drawImageAt(Assets.pillarTile, new Point(56.0f, 211.0f), 0);
            g.drawImageAt(Assets.pillarTile, new Point(221.0f, 211.0f), 0);
            // The ground strip starts at y 271, under the platforms at 248 and the pillars at 211.
            g.drawImageAt(Assets.groundTile, new Point(0.0f, 271.0f), 0);
            g.drawImageAt(Assets.groundTile, new Point(360.0f, 271.0f), 0);
            // Image.createImage(Image) returns an immutable copy of the painted image. g still
            // points at the old mutable image, and nothing is drawn after this.
            this.image = Image.createImage(this.image);
        } else if (scene == 2) {
            // The sky colour fills the whole image first, so every tile drawn after it is on top
            // of it.
            g.setColor(0x5BB8FF);
            g.fillRectAt(new Point(0.0f, 0.0f), 260, 340);
            g.drawImageAt(Assets.leftColumnTileAlt, new Point(10.0f, 300.0f), 0);
            g.drawImageAt(Assets.rightColumnTileAlt, new Point(175.0f, 300.0f), 0);
            g.drawImageAt(Assets.cloud, new Point(16.0f, 163.0f), 0);
            g.drawImageAt(Assets.cloudAlt, new Point(19.0f, 80.0f), 0);
            g.drawImageAt(Assets.cloud, new Point(12.0f, 3.0f), 0);
            g.drawImageAt(Assets.cloudAlt, new Point(221.0f, 243.0f), 0);
            g.drawImageAt(Assets.cloudAlt, new Point(80.0f, 63.0f), 0);
            g.drawImageAt(Assets.cloud, new Point(207.0f, 50.0f), 0);
            g.drawImageAt(Assets.cloudAlt, new Point(120.0f, 243.0f), 0);
            g.drawImageAt(Assets.cloud, new Point(150.0f, 163.0f), 0);
            g.drawImageAt(Assets.cloud, new Point(140.0f, 100.0f), 0);
            g.drawImageAt(Assets.cloud, new Point(126.0f, 3.0f), 0);
            // Alternate border tiles step up by 80 from y 208 to -32 above the plain one at 300,
            // and the two bases at y 288 are drawn last, over the column tiles at 300.
            g.drawImageAt(Assets.borderTile, new Point(0.0f, 300.0f), 0);
            g.drawImageAt(Assets.borderTileAlt, new Point(0.0f, 208.0f), 0);
            g.drawImageAt(Assets.borderTileAlt, new Point(0.0f, 128.0f), 0);
            g.drawImageAt(Assets.borderTileAlt, new Point(0.0f, 48.0f), 0);
            g.drawImageAt(Assets.borderTileAlt, new Point(0.0f, -32.0f), 0);
            g.drawImageAt(Assets.leftBase, new Point(0.0f, 288.0f), 0);
            g.drawImageAt(Assets.rightBase, new Point(175.0f, 288.0f), 0);
        } else if (scene == 3) {
            g.setColor(0x5BB8FF);
            // Only the band from y 240 to 320 gets the sky colour; the rest of the image keeps its
            // initial fill.
            g.fillRectAt(new Point(0.0f, 240.0f), 260, 80);
            // The towers stack in 80-pixel steps at y 160, 80 and 0, with the two segment variants
            // swapped between the left and right sides.
            g.drawImageAt(Assets.leftTower, new Point(10.0f, 160.0f), 0);
            g.drawImageAt(Assets.rightTower, new Point(175.0f, 160.0f), 0);
            g.drawImageAt(Assets.towerSegment, new Point(10.0f, 80.0f), 0);
            g.drawImageAt(Assets.towerSegmentAlt, new Point(175.0f, 80.0f), 0);
            g.drawImageAt(Assets.towerSegmentAlt, new Point(10.0f, 0.0f), 0);
            g.drawImageAt(Assets.towerSegment, new Point(175.0f, 0.0f), 0);
            g.drawImageAt(Assets.cloud, new Point(150.0f, 277.0f), 0);
            g.drawImageAt(Assets.cloud, new Point(71.0f, 230.0f), 0);
            g.drawImageAt(Assets.borderTileAlt, new Point(0.0f, 240.0f), 0);
            // Drawn last, so it covers the lower tower pieces and the border tile where they
            // overlap.
            g.drawImageAt(Assets.towerOverlay, new Point(0.0f, 160.0f), 0);
        }
    }

    /**
     * The offset mode is switched on before drawing, and it stays on in the painter after this
     * returns.
     */
    public final void render(Painter g) {
        g.setUseOffset(true);
        g.drawImageAt(this.image, new Point(0.0f, 0.0f), 0);
    }

    /**
     * Called when the scene ends; any later render call would pass a null image to the painter.
     */
    public final void releaseImage() {
        this.image = null;
    }
}
