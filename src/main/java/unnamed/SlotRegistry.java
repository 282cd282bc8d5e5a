/*
 * Keeps an on/off flag for two slots, index 0 or 1 (other indices throw
 * ArrayIndexOutOfBoundsException). Each activate or deactivate call constructs a ScoreEntry for
 * the slot and position.
 */
package unnamed;

import java.util.Vector;

public final class SlotRegistry
{
	private Vector slots;
	private boolean[] slotActive = new boolean[ 2 ];

	public SlotRegistry()
	{ slots = new Vector( 0, 1 ); }

	public final void activate( int slotIndex, Point position )
	{
		// An inactive slot gets two ScoreEntry constructions on this call, an active one only one.
		if ( !slotActive[slotIndex] )
		{
			slotActive[slotIndex] = true;
			new ScoreEntry( slotIndex, position );
			for ( int i = 0, size = slots.size(); i < size; ++i )
				slots.elementAt( i );
		}
		new ScoreEntry( slotIndex, position );
		for ( int i = 0, size = slots.size(); i < size; ++i )
			slots.elementAt( i );
	}

	public final void deactivate( int slotIndex, Point position )
	{
		slotActive[slotIndex] = false;
		new ScoreEntry( slotIndex, position );
		for ( int i = 0, size = slots.size(); i < size; ++i )
			slots.elementAt( i );
	}
}
