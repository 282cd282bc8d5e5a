/*
 * Wraps an LCDUI Graphics for drawing, shifting each position by subtracting either a fixed zero
 * origin or a settable offset, chosen by useOffset. It keeps a viewport box that starts 1x1 and is
 * resized by setViewportSize; drawImageAt skips images that do not overlap it. A Painter built
 * with null cannot draw until setGraphics gives it a Graphics.
 */
package engine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.BoundingBox;
import unnamed.Point;

public final class Painter
{
    private Graphics graphics;
    private Point origin = new Point(0.0f, 0.0f);
    private Point offset;
    private BoundingBox viewport;
    private boolean useOffset;  // Whether to paint at given coordinates or at coordinates shifted by the offset.

    public Painter(Graphics g)
    {
        graphics = g;
        offset = new Point();
        viewport = new BoundingBox(origin, 1.0f, 1.0f);
    }

    public final Graphics getGraphics()
    {
        return graphics;
    }

    public final void setColor(int color)
    {
        this.graphics.setColor(color);
    }

    public final void drawString(String str, Point p, int justify)
    {
        // The point is shifted by subtraction: drawing at (100, 50) with offset (80, 0) in use
        // lands at (20, 50). LCDUI treats anchor 0 as top-left.
        p = p.minus(currentOrigin());
        graphics.drawString(str, (int)p.getX(), (int)p.getY(), 0);
    }

    public final Point drawImageAt(Image img, Point p, int justify)
    {
        p = p.minus(currentOrigin());
        BoundingBox target = new BoundingBox(p, img.getWidth(), img.getHeight());
        // The shifted point is returned whether or not the image was drawn.
        if(!BoundingBox.overlaps(target, this.viewport))
            return p;
        graphics.drawImage(img, (int) p.getX(), (int) p.getY(), 0);
        return p;
    }

    public final void drawImageRegion(Image img, int xSrc, int ySrc, int w, int h, int xDest, int yDest, int rot, boolean clip)
    {
        // Anchor 20 is TOP|LEFT, and the destination is not shifted by the origin or offset.
        graphics.drawRegion(img, xSrc, ySrc, w, h, rot, xDest, yDest, 20);
    }

    public final void fillRectAt(Point p, int w, int h)
    {
        if(p == null)
            throw new NullPointerException();

        p = p.minus(currentOrigin());
        graphics.fillRect((int) p.getX(), (int) p.getY(), w, h);
    }

    final void setGraphics(Graphics g)
    {
        graphics = g;
    }

    public final void setViewportSize(int w, int h)
    {
        viewport.setRight(w);
        viewport.setBottom(h);
    }

    public final BoundingBox getViewport()
    {
        return viewport;
    }

    public final Point getOffset()
    {
        return offset;
    }

    public final void setOffset(Point o)
    {
        // The offset is copied through setPoint, so the Point returned by getOffset stays the same
        // object.
        this.offset.setPoint(o);
    }

    public final void setUseOffset(boolean val)
    {
        useOffset = val;
    }

    private Point currentOrigin()
    {
        if(useOffset)
            return offset;
        else
            return origin;
    }

    public final float getViewportWidth()
    {
        return viewport.getWidth();
    }

    public final float getViewportHeight()
    {
        return viewport.getHeight();
    }
}
