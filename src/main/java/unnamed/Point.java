package unnamed;

/**
 * Represents a mutable point in the plane.
 * The translating methods return a modified copy and leave this point unchanged.
 */
public final class Point
{
	private float x, y;

	public Point( float x, float y ) { this.x = x; this.y = y; }
	public Point( Point that ) { this.x = that.x; this.y = that.y; }
	public Point() {  x = 0; y = 0;  }

	public final float getX() { return x; }
	public final void setX( float x ) { this.x = x; }
	public final float getY() { return y; }
	public final void setY( float y ) { this.y = y; }

	public final void setPoint( Point point ) { setXY( point.x, point.y ); }
	public final void setXY( float x, float y ) { this.x = x; this.y = y; }
	
	/** Returns a copy of this translated by 'p' */
	public final Point plus( Point p ) { return translated( p.x, p.y ); }
	/** Returns a copy that's been translated by the specified amounts */
	public final Point translated( float x, float y )
	{
		Point point = new Point( this );
		point.x += x;
		point.y += y;
		return point;
	}
	/** Returns a copy with 'p' subtracted */
	public final Point minus( Point p )
	{
		Point point = new Point( this );
		point.x -= p.x;
		point.y -= p.y;
		return point;
	}
	
	// Object behavior
	public final String toString() { return "Point(" + x + ", " + y + ")"; }
	/**
	 * Exact float comparison with no tolerance.
	 */
	public final boolean equals( Object object )
	{
		if ( object instanceof Point )
		{
			Point temp = (Point) object;
			return x == temp.x && y == temp.y;
		}
		return false;
	}
	/**
	 * Uses the raw float bits, matching equals; adding 0.0 first turns -0.0 into 0.0, which equals
	 * it.
	 */
	public final int hashCode() { return ( 161 + Float.floatToIntBits( x + 0.0f ) ) * 23 + Float.floatToIntBits( y + 0.0f ); }
}
