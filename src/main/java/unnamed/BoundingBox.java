/*
 * Axis-aligned rectangle kept as a four-vertex Polygon, with the corners ordered origin,
 * top-right, bottom-right, bottom-left.
 */
package unnamed;

public final class BoundingBox extends Polygon {
    public BoundingBox(final Point point, final float width, final float height) {
        this(point, point.translated(width, 0.0f), point.translated(width, height), point.translated(0.0f, height));
    }

    private BoundingBox(final Point point1, final Point point2, final Point point3, final Point point4) {
        // Each corner is copied, so the box never shares a Point with its caller and must be moved
        // explicitly.
        super(new Point[]{new Point(point1), new Point(point2), new Point(point3), new Point(point4)});
    }

    /**
     * Takes a width, not a coordinate: vertices 1 and 2 are set to origin x plus x.
     */
    public final void setRight(final float x) {
        this.getVertices()[1].setX(this.getOrigin().getX() + x);
        this.getVertices()[2].setX(this.getOrigin().getX() + x);
        this.computeBounds();
    }

    public final void setBottom(final float y) {
        this.getVertices()[2].setY(this.getOrigin().getY() + y);
        this.getVertices()[3].setY(this.getOrigin().getY() + y);
        this.computeBounds();
    }

    public static boolean overlaps(final BoundingBox a, final BoundingBox b) {
        // Edges compare inclusively, so boxes that only touch count as overlapping: a starting at
        // x 0 with width 10 and b starting at x 10 give true.
        if (a.getOrigin().getX() + a.getWidth() >= b.getOrigin().getX()
                && a.getOrigin().getY() + a.getHeight() >= b.getOrigin().getY()
                && a.getOrigin().getX() <= b.getOrigin().getX() + b.getWidth()
                && a.getOrigin().getY() <= b.getOrigin().getY() + b.getHeight()) {
            return true;
        }
        return false;
    }
}
