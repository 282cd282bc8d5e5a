package unnamed;

import engine.Entity;

//The cursor that appears above the current character to be input or modal dialog option.
public final class Cursor {
	public AnimatedSprite sprite;
	public Entity view;
	
	//Keep track of the animation state and slight width of the animation (to offset).
	public int state;
	public float offset;

	/** Create a cursor, intially off-screen.
		index - used to offset the one unique id for this sprite.
	**/
	public Cursor(int index) {
		sprite = new AnimatedSprite(GameConfig.CURSOR_SPRITE_BASE + index);
		view = sprite;
		
		// The cursor starts parked at hiddenY until setPose places it.
		sprite.setPosition(0, GameConfig.hiddenY);
		offset = 0.0f;
		state = 0;
	}
	
	/** Load a sprite for a particular state. Position directly under the current point.
		variant - the variant number to use for this pose. A = 0, B = 1.
		x/y - coords for the cursor location.
		selected - true if the point is selected/about to be selected, false if it is not.
	**/
	public final void setPose(int variant, int x, int y, boolean selected) {
		if(selected) {
			// state records the pose: 2 for select variant A, 1 for select variant B, and 0 for
			// idle.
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
		// setPose leaves the cursor hidden; callers make it visible separately.
		view.setVisible(false);
	}
	
	/** Clean up the sprite on exit.**/
	public final void release() { sprite = null; view = null; }

}
