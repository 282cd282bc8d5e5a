package unnamed;

//A coin. Its value is 1, 3 or 5, by the sheet it is drawn from.
public final class Indicator {
	public AnimatedSprite sprite;

	//Starts at 1 on each arrange and grows by 2 or 4 when a sheet of a higher value is loaded.
	public int value = 1;

	/** Create an indicator, intially not visible.
		index - used to offset the one unique id for this sprite.
	**/
	public Indicator(int index) {
		sprite = new AnimatedSprite(GameConfig.INDICATOR_SPRITE_BASE + index);
		// Sheet A is loaded up front so the sprite has a valid image before the first arrange.
		sprite.load(Assets.INDICATOR_SHEET_A, 23, 26, 0.08f, 0);
		sprite.setVisible(false);
	}

	public final void release() { sprite = null; }

	/** Load and position the arrow for the given shape relative to x/y. Offsets a shape doesn't
		use hide the indicator.
	**/
	public final void arrange(int x, int y, int offset, int shape, int forming) {
		// value resets on every call, so it reflects only the sheet loaded by this arrange.
		value = 1;

		switch(shape) {
			case 1:
				if(offset == 0) {
					sprite.load(Assets.INDICATOR_SHEET_A, 23, 26, 0.08f, 0);
					// The arrow is drawn 26 high plus a 4 pixel gap above y.
					sprite.setPosition(x+12, y-26-4);
					sprite.setVisible(true);
				}
				else if(offset == 1) {
					sprite.load(Assets.INDICATOR_SHEET_A, 23, 26, 0.08f, 0);
					sprite.setPosition(x+12, y-26-26-2);
					sprite.setVisible(true);
				}
				else {
					// Offsets a shape does not use park the arrow at hiddenY and hide it.
					sprite.setPosition(0, GameConfig.hiddenY);
					sprite.setVisible(false);
				}
				break;
			case 2:
				if(offset == 0) {
					sprite.load(Assets.INDICATOR_SHEET_A, 23, 26, 0.08f, 0);
					sprite.setPosition(x-2, y-26-4);
					sprite.setVisible(true);
				}
				else if(offset == 1) {
					sprite.load(Assets.INDICATOR_SHEET_B, 23, 26, 0.08f, 0);
					value += 2;
					// x+47-21 places the arrow over the right-hand cell of the shape.
					sprite.setPosition(x+47-21, y-26-4);
					sprite.setVisible(true);
				}
				else {
					sprite.setPosition(0, GameConfig.hiddenY);
					sprite.setVisible(false);
				}
				break;
			case 3:
				if(offset == 0) {
					sprite.load(Assets.INDICATOR_SHEET_B, 23, 26, 0.08f, 0);
					value += 2;
					sprite.setPosition(x+12, y-26-4);
					sprite.setVisible(true);
				}
				else if(offset == 1) {
					sprite.load(Assets.INDICATOR_SHEET_B, 23, 26, 0.08f, 0);
					value += 2;
					// This arrow goes below y, at 15+4, instead of above it.
					sprite.setPosition(x+12, y+15+4);
					sprite.setVisible(true);
				}
				else {
					sprite.setPosition(0, GameConfig.hiddenY);
					sprite.setVisible(false);
				}
				break;
			case 4:
				if(offset == 0) {
					sprite.load(Assets.INDICATOR_SHEET_A, 23, 26, 0.08f, 0);
					sprite.setPosition(x+12, y-26-4);
					sprite.setVisible(true);
				}
				else {
					// Even offsets use sheet A and odd offsets use sheet B, so value is 1 or 3.
					if(offset % 2 == 0) {
						sprite.load(Assets.INDICATOR_SHEET_A, 23, 26, 0.08f, 0);
					}
					else {
						sprite.load(Assets.INDICATOR_SHEET_B, 23, 26, 0.08f, 0);
						value += 2;
					}
					// Each offset lifts the arrow by one 26 high row; for example, offset 3 gives
					// y-26-78-2.
					sprite.setPosition(x+12, y-26-(offset*26)-2);
					sprite.setVisible(true);
				}
				break;
			case 5:
				if(offset == 0) {
					sprite.load(Assets.INDICATOR_SHEET_B, 23, 26, 0.08f, 0);
					value += 2;
					sprite.setPosition(x+12, y-26-4);
					sprite.setVisible(true);
				}
				else {
					sprite.setPosition(0, GameConfig.hiddenY);
					sprite.setVisible(false);
				}
				break;
			case 6:
				if(offset == 0) {
					sprite.load(Assets.INDICATOR_SHEET_B, 23, 26, 0.08f, 0);
					value += 2;
					sprite.setPosition(x-2, y-26-4);
					sprite.setVisible(true);
				}
				else if(offset == 1) {
					sprite.load(Assets.INDICATOR_SHEET_C, 23, 26, 0.08f, 0);
					value += 4;
					sprite.setPosition(x+47-21, y-26-4);
					sprite.setVisible(true);
				}
				else {
					sprite.setPosition(0, GameConfig.hiddenY);
					sprite.setVisible(false);
				}
				break;
			case 7:
				if(offset == 0) {
					sprite.load(Assets.INDICATOR_SHEET_B, 23, 26, 0.08f, 0);
					value += 2;
					sprite.setPosition(x+12, y-26-4);
					sprite.setVisible(true);
				}
				else if(offset == 1) {
					sprite.load(Assets.INDICATOR_SHEET_B, 23, 26, 0.08f, 0);
					value += 2;
					sprite.setPosition(x+12, y-26-26-2);
					sprite.setVisible(true);
				}
				else {
					sprite.setPosition(0, GameConfig.hiddenY);
					sprite.setVisible(false);
				}
				break;
			case 8:
				if(offset == 0) {
					sprite.load(Assets.INDICATOR_SHEET_B, 23, 26, 0.08f, 0);
					value += 2;
					sprite.setPosition(x+12, y-26-4);
					sprite.setVisible(true);
				}
				else {
					// Even offsets use sheet C (value 5) and odd offsets use sheet B (value 3).
					if(offset % 2 == 0) {
						sprite.load(Assets.INDICATOR_SHEET_C, 23, 26, 0.08f, 0);
						value += 4;
					}
					else {
						sprite.load(Assets.INDICATOR_SHEET_B, 23, 26, 0.08f, 0);
						value += 2;
					}
					sprite.setPosition(x+12, y-26-(offset*26)-2);
					sprite.setVisible(true);
				}
				break;
			case 9:
				if(offset == 0) {
					sprite.load(Assets.INDICATOR_SHEET_C, 23, 26, 0.08f, 0);
					value += 4;
					sprite.setPosition(x-2, y-26-4);
					sprite.setVisible(true);
				}
				else if(offset == 1) {
					sprite.load(Assets.INDICATOR_SHEET_C, 23, 26, 0.08f, 0);
					value += 4;
					sprite.setPosition(x+47-21, y-26-4);
					sprite.setVisible(true);
				}
				else {
					sprite.setPosition(0, GameConfig.hiddenY);
					sprite.setVisible(false);
				}
				break;
			case 10:
				if(offset == 0) {
					sprite.load(Assets.INDICATOR_SHEET_C, 23, 26, 0.08f, 0);
					value += 4;
					sprite.setPosition(x+12, y-26-4);
					sprite.setVisible(true);
				}
				else {
					sprite.setPosition(0, GameConfig.hiddenY);
					sprite.setVisible(false);
				}
				break;
			default:
				// Unknown shapes behave like a single-offset shape on sheet A.
				if(offset == 0) {
					sprite.load(Assets.INDICATOR_SHEET_A, 23, 26, 0.08f, 0);
					sprite.setPosition(x+12, y-26-4);
					sprite.setVisible(true);
				}
				else {
					sprite.setPosition(0, GameConfig.hiddenY);
					sprite.setVisible(false);
				}
				break;
		}
	}

}
