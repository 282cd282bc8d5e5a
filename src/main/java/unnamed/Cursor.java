package unnamed;

/**
 * A shot or a pickup that a shooter throws. state is its kind: 0 a shot, which hurts, 1 the jetpack
 * pickup, 2 the shield pickup. The level adds gravity to fallSpeed and fallSpeed to its y.
 */
public final class Cursor {
	public AnimatedSprite sprite;
	
	public int state;
	public float fallSpeed;

	/** Create a cursor, intially off-screen.
		index - used to offset the one unique id for this sprite.
	**/
	public Cursor(int index) {
		sprite = new AnimatedSprite(GameConfig.CURSOR_SPRITE_BASE + index);
		// It starts parked at hiddenY until setPose places it.
		sprite.setPosition(0, GameConfig.hiddenY);
		fallSpeed = 0.0f;
		state = 0;
	}
	
	/** Load a sprite for a particular state. Position directly under the current point.
		variant - which pickup: 0 the shield, 1 the jetpack.
		x/y - where it is thrown from.
		pickup - true for a pickup, false for a shot.
	**/
	public final void setPose(int variant, int x, int y, boolean pickup) {
		if(pickup) {
			// state records the kind: 2 for the shield (variant 0), 1 for the jetpack (variant 1),
			// and 0 for a shot.
			if(variant == 0) { sprite.load(Assets.CURSOR_SELECT_A, 25, 25, 0.1f, 0); state = 2; }
			else { sprite.load(Assets.CURSOR_SELECT_B, 33, 47, 0.4f, 0); state = 1; }
		}
		else {
			// One of four idle sheets is picked at random; any result outside 1 to 3 uses idle A.
			switch(RandomRange.randomInt(0, 3)) {
				case 1:
					sprite.load(Assets.CURSOR_IDLE_B, 40, 26, 0.1f, 0);
					break;
				case 2:
					sprite.load(Assets.CURSOR_IDLE_C, 46, 44, 0.1f, 0);
					break;
				case 3:
					sprite.load(Assets.CURSOR_IDLE_D, 67, 51, 0.1f, 0);
					break;
				default:
					sprite.load(Assets.CURSOR_IDLE_A, 36, 53, 0.1f, 0);
					break;
			}
			state = 0;
		}
		
		// The position is centered using the width of the sheet just loaded, so it must follow
		// load.
		sprite.setPosition(x - (sprite.getWidth()/2), y);
		// setPose leaves it hidden; callers make it visible separately.
		sprite.setVisible(false);
	}
	
	/** Clean up the sprite on exit.**/
	public final void release() { sprite = null; }

}
