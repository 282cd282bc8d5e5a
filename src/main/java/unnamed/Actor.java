package unnamed;

//Actors are moving or somehow dynamic in the game. This makes it easier to update and maintain a
//singular reference for an actor and translate the actor.
public class Actor {
	//The actor position.
	private Point body;

	/** Create a new actor. p - the position of the actor.
	**/
	private Actor(Point p) {
		// The actor keeps its own Point, so later changes to p do not move the actor.
		body = new Point(p);
	}
	
	public Actor() { this(new Point()); }
	
	/** Returns the body (position point) of the actor.**/
	public final Point getBody() { return body; }

	/** Set/update the position. 
		p - the point to set. 
	**/
	public void setBody(Point p) { body.setPoint(p); }

	/**
	 * The base actor has no extent; subclasses that have a size report it here.
	 */
	public float getWidth() { return 0; }

	public float getHeight() { return 0; }

	//Print out info on the actor.
	public String toString() { return super.toString()+":"+body.toString(); }

}
