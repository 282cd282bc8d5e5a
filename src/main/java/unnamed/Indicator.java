package unnamed;

import engine.Entity;

//The indicator arrow that appears above a point.
public final class Indicator {
	public AnimatedSprite sprite;
	public Entity view;

	//Starts at 1 on each arrange and grows by 2 or 4 when a wider arrow sheet is loaded.
	public int step = 1;

	/** Create an indicator, intially not visible.
		index - used to offset the one unique id for this sprite.
	**/
	public Indicator(int index) {
		sprite = new AnimatedSprite(GameConfig.INDICATOR_SPRITE_BASE + index);
		// Sheet A is loaded up front so the sprite has a valid image before the first arrange.
		sprite.load(Assets.INDICATOR_SHEET_A, 23, 26, 0.08f, 0);
		view = sprite;
		view.setVisible(false);
	}

	public final void release() { sprite = null; view = null; }

	/** Load and position the arrow for the given shape relative to x/y. Offsets a shape doesn't
		use hide the indicator.
	**/
	public final void arrange(int x, int y, int offset, int shape, int forming) {
		// step resets on every call, so it reflects only the sheet loaded by this arrange.
		step = 1;

		switch(shape) {
			case 1:
				if(offset == 0) {
					sprite.load(Assets.INDICATOR_SHEET_A, 23, 26, 0.08f, 0);
					// The arrow is drawn 26 high plus a 4 pixel gap above y.
					sprite.setPosition(x+12, y-26-4);
					view.setVisible(true);
				}
				else if(offset == 1) {
					sprite.load(Assets.INDICATOR_SHEET_A, 23, 26, 0.08f, 0);
					sprite.setPosition(x+12, y-26-26-2);
					view.setVisible(true);
				}
				else {
					// Offsets a shape does not use park the arrow at hiddenY and hide it.
					sprite.setPosition(0, GameConfig.hiddenY);
					view.setVisible(false);
				}
				break;
			case 2:
				if(offset == 0) {
					sprite.load(Assets.INDICATOR_SHEET_A, 23, 26, 0.08f, 0);
					sprite.setPosition(x-2, y-26-4);
					view.setVisible(true);
				}
				else if(offset == 1) {
					sprite.load(Assets.INDICATOR_SHEET_B, 23, 26, 0.08f, 0);
					step += 2;
					// x+47-21 places the arrow over the right-hand cell of the shape.
					sprite.setPosition(x+47-21, y-26-4);
					view.setVisible(true);
				}
				else {
					sprite.setPosition(0, GameConfig.hiddenY);
					view.setVisible(false);
				}
				break;
			case 3:
				if(offset == 0) {
					sprite.load(Assets.INDICATOR_SHEET_B, 23, 26, 0.08f, 0);
					step += 2;
					sprite.setPosition(x+12, y-26-4);
					view.setVisible(true);
				}
				else if(offset == 1) {
					sprite.load(Assets.INDICATOR_SHEET_B, 23, 26, 0.08f, 0);
					step += 2;
					// This arrow goes below y, at 15+4, instead of above it.
					sprite.setPosition(x+12, y+15+4);
					view.setVisible(true);
				}
				else {
					sprite.setPosition(0, GameConfig.hiddenY);
					view.setVisible(false);
				}
				break;
			case 4:
				if(offset == 0) {
					sprite.load(Assets.INDICATOR_SHEET_A, 23, 26, 0.08f, 0);
					sprite.setPosition(x+12, y-26-4);
					view.setVisible(true);
				}
				else {
					// Even offsets use sheet A and odd offsets use sheet B, so step is 1 or 3.
					if(offset % 2 == 0) {
						sprite.load(Assets.INDICATOR_SHEET_A, 23, 26, 0.08f, 0);
					}
					else {
						sprite.load(Assets.INDICATOR_SHEET_B, 23, 26, 0.08f, 0);
						step += 2;
					}
					// Each offset lifts the arrow by one 26 high row; for example, offset 3 gives
					// y-26-78-2.
					sprite.setPosition(x+12, y-26-(offset*26)-2);
					view.setVisible(true);
				}
				break;
			case 5:
				if(offset == 0) {
					sprite.load(Assets.INDICATOR_SHEET_B, 23, 26, 0.08f, 0);
					step += 2;
					sprite.setPosition(x+12, y-26-4);
					view.setVisible(true);
				}
				else {
					sprite.setPosition(0, GameConfig.hiddenY);
					view.setVisible(false);
				}
				break;
			case 6:
				if(offset == 0) {
					sprite.load(Assets.INDICATOR_SHEET_B, 23, 26, 0.08f, 0);
					step += 2;
					sprite.setPosition(x-2, y-26-4);
					view.setVisible(true);
				}
				else if(offset == 1) {
					sprite.load(Assets.INDICATOR_SHEET_C, 23, 26, 0.08f, 0);
					step += 4;
					sprite.setPosition(x+47-21, y-26-4);
					view.setVisible(true);
				}
				else {
					sprite.setPosition(0, GameConfig.hiddenY);
					view.setVisible(false);
				}
				break;
			case 7:
				if(offset == 0) {
					sprite.load(Assets.INDICATOR_SHEET_B, 23, 26, 0.08f, 0);
					step += 2;
					sprite.setPosition(x+12, y-26-4);
					view.setVisible(true);
				}
				else if(offset == 1) {
					sprite.load(Assets.INDICATOR_SHEET_B, 23, 26, 0.08f, 0);
					step += 2;
					sprite.setPosition(x+12, y-26-26-2);
					view.setVisible(true);
				}
				else {
					sprite.setPosition(0, GameConfig.hiddenY);
					view.setVisible(false);
				}
				break;
			case 8:
				if(offset == 0) {
					sprite.load(Assets.INDICATOR_SHEET_B, 23, 26, 0.08f, 0);
					step += 2;
					sprite.setPosition(x+12, y-26-4);
					view.setVisible(true);
				}
				else {
					// Even offsets use sheet C (step 5) and odd offsets use sheet B (step 3).
					if(offset % 2 == 0) {
						sprite.load(Assets.INDICATOR_SHEET_C, 23, 26, 0.08f, 0);
						step += 4;
					}
					else {
						sprite.load(Assets.INDICATOR_SHEET_B, 23, 26, 0.08f, 0);
						step += 2;
					}
					sprite.setPosition(x+12, y-26-(offset*26)-2);
					view.setVisible(true);
				}
				break;
			case 9:
				if(offset == 0) {
					sprite.load(Assets.INDICATOR_SHEET_C, 23, 26, 0.08f, 0);
					step += 4;
					sprite.setPosition(x-2, y-26-4);
					view.setVisible(true);
				}
				else if(offset == 1) {
					sprite.load(Assets.INDICATOR_SHEET_C, 23, 26, 0.08f, 0);
					step += 4;
					sprite.setPosition(x+47-21, y-26-4);
					view.setVisible(true);
				}
				else {
					sprite.setPosition(0, GameConfig.hiddenY);
					view.setVisible(false);
				}
				break;
			case 10:
				if(offset == 0) {
					sprite.load(Assets.INDICATOR_SHEET_C, 23, 26, 0.08f, 0);
					step += 4;
					sprite.setPosition(x+12, y-26-4);
					view.setVisible(true);
				}
				else {
					sprite.setPosition(0, GameConfig.hiddenY);
					view.setVisible(false);
				}
				break;
			default:
				// Unknown shapes behave like a single-offset shape on sheet A.
				if(offset == 0) {
					sprite.load(Assets.INDICATOR_SHEET_A, 23, 26, 0.08f, 0);
					sprite.setPosition(x+12, y-26-4);
					view.setVisible(true);
				}
				else {
					sprite.setPosition(0, GameConfig.hiddenY);
					view.setVisible(false);
				}
				break;
		}
	}

}
