package unnamed;

/**
 * A polygon whose origin is the top-left corner of the bounding box
 * that surrounds its vertices. The origin is kept as the body of the Actor.
 */
public class Polygon extends Actor
{
	// the body is the top-left corner of the bounding box;
	// the vertices are moved along with it in setBody()
	private Point[] vertices;
	/**
	 * Bounding-box size, set only by computeBounds() and not updated by setBody(), which only
	 * translates.
	 */
	private float width, height;

	/**
	 * The array is kept rather than copied, so the caller's points are replaced as the polygon
	 * moves; it must hold at least one point.
	 */
	public Polygon( Point[] points )
	{ 
		this.vertices = points;
		// This calls Actor's setBody directly, skipping the override, so the vertices are not
		// shifted on construction.
		super.setBody( computeBounds() );
	}

	/** Determines the top leftmost corner of the bounding box that surrounds this thing */
	protected final Point computeBounds()
	{
		float minX = vertices[0].getX();
		float minY = vertices[0].getY();
		float maxX = vertices[0].getX();
		float maxY = vertices[0].getY();
		
		for ( int i = 1; i < vertices.length; ++i )
		{
			final Point point = vertices[i];
			if ( minX > point.getX() ) minX = point.getX();	
			if ( minY > point.getY() ) minY = point.getY();
			if ( maxX < point.getX() ) maxX = point.getX();	
			if ( maxY < point.getY() ) maxY = point.getY();
		}
		
		width = maxX -  minX;
		height = maxY - minY;
		return new Point( minX, minY );
	}

	public final void setBody( Point body )
	{
		// The delta is taken before the body changes; e.g. moving from (2,3) to (5,7) shifts each
		// vertex by (3,4).
		Point delta = body.minus( super.getBody() );
		super.setBody( body );
		// move every vertex by the same amount as the body
		for ( int i = 0; i < vertices.length; i++ )
			vertices[i] = vertices[i].plus( delta );
	}

	/** Returns the origin, which is the body's position */
	public final Point getOrigin() { return super.getBody(); }
	public final Point[] getVertices() { return vertices; }
	public final float getHeight() { return height; }
	public final float getWidth() { return width; }

    public String toString()
    {
		// An empty vertex array throws here.
		String result = getClass().getName() + "@" + Integer.toHexString( hashCode() ) + ":";
		result += vertices[0].toString();
		for ( int i = 1; i < vertices.length; ++i )
		{
			Point point = vertices[i];
			result += ", ".concat( point.toString() );
		}
		return result;
	}
}
