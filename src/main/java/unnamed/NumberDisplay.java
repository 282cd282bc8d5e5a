package unnamed;

import engine.EntityManager;

//A set of digit sprites combined to form a number, similar to a seven segment display.
public final class NumberDisplay {
	//Set of sprites which comprise the number display.
	private AnimatedSprite[] sprites;

	//Frame list/sequences for each kind of digit.
	private final int[] digit1Frame = {0}, digit2Frame = {1}, digit3Frame = {2}, digit4Frame = {3},
		digit5Frame = {4}, digit6Frame = {5}, digit7Frame = {6}, digit8Frame = {7}, digit9Frame = {8};
	private final int[] digit0Frame = {9};
	private final int[] dashFrame = {10};

	//Used when outputting an actual number.
	private int[] digits;

	/** Create a new number display.
		index - the starting index for the sprite cells. all assignments below will be derived from
		this number.
	**/
	public NumberDisplay(int index) {
		//Allocate and load the sprite cells.
		sprites = new AnimatedSprite[6];

		for(int i=0; i<sprites.length; i++) {
			// Each display owns six consecutive ids starting at index*6; for example, index 2 uses
			// NUMBER_SPRITE_BASE+12 to +17, so two displays never share a sprite id.
			sprites[i] = new AnimatedSprite(GameConfig.NUMBER_SPRITE_BASE+(i+(index*sprites.length)));
			// Cells are 11 wide, which matches the 11 pixel step used when placing columns in
			// setValue.
			sprites[i].load(Assets.DIGIT_SHEET, 11, 14, 0.2f, 0);
			sprites[i].setAnimating(false);
			// Cells start on the 0 frame until setValue picks a glyph.
			sprites[i].setFrameSequence(digit0Frame);
		}

		//Allocate the digit buffer.
		digits = new int[6];
	}

	/** Set position.
		p - the position to set.
	**/
	public final void update(Point p) {
		// Every cell takes the same point here; setValue then moves cells 1 to 5 relative to their
		// neighbours, so setValue should follow update.
		for(int i=0; i<sprites.length; i++) { sprites[i].setPosition(p); }

		//First digit provides logic for others.
		if(!EntityManager.contains(sprites[0])) { EntityManager.queueAdd(sprites[0]); }
	}

	/** Set the value to display.
		v - the value to output.
		rightAligned - whether to right or left align the output.
	**/
	public final void setValue(int v, boolean rightAligned) {
		//First determine a number's digits; e.g. 874 should be returned as 8, 7, 4.
		for(int i=0; i<digits.length; i++) { digits[i] = -1; }

		//Index 0 (the ones digit) is always filled in. Indices adjust up with the columns, as will
		//positions. Blank out unused indices so they can be reused for x position on next call.
		if(v < 10 && v >= 0) { digits[0] = v;
		}
		else if(v < 100 && v >= 0) { digits[1] = (int)Math.floor(v/10); digits[0] = v-(digits[1]*10);
		}
		else if(v < 1000 && v >= 0) { digits[2] = (int)Math.floor(v/100); digits[1] = (int)Math.floor((v-digits[2]*100)/10);
			digits[0] = v-((digits[2]*100)+(digits[1]*10));
		}
		else if(v < 10000 && v >= 0) { digits[3] = (int)Math.floor(v/1000); digits[2] = (int)Math.floor((v-digits[3]*1000)/100);
			digits[1] = (int)Math.floor((v-((digits[3]*1000)+(digits[2]*100)))/10);
			digits[0] = v-((digits[3]*1000)+(digits[2]*100)+(digits[1]*10));
		}
		else if(v < 100000 && v >= 0) { digits[4] = (int)Math.floor(v/10000); digits[3] = (int)Math.floor((v-digits[4]*10000)/1000);
			digits[2] = (int)Math.floor((v-((digits[4]*10000)+(digits[3]*1000)))/100);
			digits[1] = (int)Math.floor((v-((digits[4]*10000)+(digits[3]*1000)+(digits[2]*100)))/10);
			digits[0] = v-((digits[4]*10000)+(digits[3]*1000)+(digits[2]*100)+(digits[1]*10));
		}
		else if(v < 1000000 && v >= 0) { digits[5] = (int)Math.floor(v/100000); digits[4] = (int)Math.floor((v-digits[5]*100000)/10000);
			digits[3] = (int)Math.floor((v-((digits[5]*100000)+(digits[4]*10000)))/1000);
			digits[2] = (int)Math.floor((v-((digits[5]*100000)+(digits[4]*10000)+(digits[3]*1000)))/100);
			digits[1] = (int)Math.floor((v-((digits[5]*100000)+(digits[4]*10000)+(digits[3]*1000)+(digits[2]*100)))/10);
			digits[0] = v-((digits[5]*100000)+(digits[4]*10000)+(digits[3]*1000)+(digits[2]*100)+(digits[1]*10));
		}
		//Negative numbers are marked as dashes (-2) in every column.
		else if(v < 0) {
			// The alignment branches below show only half of these dashes: columns 3 to 5 when
			// right aligned, columns 0 to 2 when left aligned.
			for(int i=0; i<digits.length; i++) { digits[i] = -2; }
		}
		//Anything beyond six digits gets 9's in all cells.
		else {
			// Values of 1000000 and above fill all six columns with 9.
			for(int i=0; i<digits.length; i++) { digits[i] = 9; }
		}

		// Cell 0 is never moved here, so it anchors the row at the point given to update.
		if(rightAligned) {
			//Enable/set frames.
			for(int i=(sprites.length-1); i>=0; i--) {
				//If no filler (-1) or dash (-2), set the appropriate frame for the digit...
				if(digits[i] != -1 && digits[i] != -2) {
					setFrame(i, digits[i]);
					// Each column sits 11 to the right of the column above it, so lower digits
					// fall to the right.
					if(i < sprites.length-1) { sprites[i].setPosition(sprites[i+1].getX()+11, sprites[i+1].getY()); }
					if(!EntityManager.contains(sprites[i])) { EntityManager.queueAdd(sprites[i]); }
				}
				//...otherwise queue for remove instead. For blanks above top column, ignore. For dash, only
				//enable at appropriate column.
				else {
					if(digits[i] == -1) {
						// Removing unused columns keeps digits left over from a longer earlier
						// value from staying on screen.
						if(EntityManager.contains(sprites[i])) { EntityManager.queueRemove(sprites[i]); }
					}
					else {
						if(i > 2) {
							setFrame(i, 10);
							if(i < sprites.length-1) { sprites[i].setPosition(sprites[i+1].getX()+11, sprites[i+1].getY()); }
							if(!EntityManager.contains(sprites[i])) { EntityManager.queueAdd(sprites[i]); }
						}
						else {
							if(EntityManager.contains(sprites[i])) { EntityManager.queueRemove(sprites[i]); }
						}
					}
				}
			}
		}
		//Just the same in opposite order, updating x position relative to the last digit.
		else {
			// Ascending order matters because each cell is placed from the already placed cell at
			// i-1.
			for(int i=0; i<sprites.length; i++) {
				if(digits[i] != -1 && digits[i] != -2) {
					setFrame(i, digits[i]);
					// Each column sits 11 to the left of cell i-1, mirroring the right-aligned
					// layout.
					if(i > 0) { sprites[i].setPosition(sprites[i-1].getX()-11, sprites[i-1].getY()); }
					if(!EntityManager.contains(sprites[i])) { EntityManager.queueAdd(sprites[i]); }
				}
				else {
					if(digits[i] == -1) {
						if(EntityManager.contains(sprites[i])) { EntityManager.queueRemove(sprites[i]); }
					}
					else {
						if(i < 3) {
							setFrame(i, 10);
							if(i > 0) { sprites[i].setPosition(sprites[i-1].getX()-11, sprites[i-1].getY()); }
							if(!EntityManager.contains(sprites[i])) { EntityManager.queueAdd(sprites[i]); }
						}
						else {
							if(EntityManager.contains(sprites[i])) { EntityManager.queueRemove(sprites[i]); }
						}
					}
				}
			}
		}

	}

	//Return a digit using it's pre-cached frame sequence.
	/** Set the frame represented by cell i.
		i - the index of the sprite cell on the screen.
		f - the value of the glyph to display, 0-9 for numbers, 10 for a dash.
	**/
	private void setFrame(int i, int f) {
		// 10 selects the dash.
		switch(f) {
			case 1:
				sprites[i].setFrameSequence(digit1Frame); break;
			case 2:
				sprites[i].setFrameSequence(digit2Frame); break;
			case 3:
				sprites[i].setFrameSequence(digit3Frame); break;
			case 4:
				sprites[i].setFrameSequence(digit4Frame); break;
			case 5:
				sprites[i].setFrameSequence(digit5Frame); break;
			case 6:
				sprites[i].setFrameSequence(digit6Frame); break;
			case 7:
				sprites[i].setFrameSequence(digit7Frame); break;
			case 8:
				sprites[i].setFrameSequence(digit8Frame); break;
			case 9:
				sprites[i].setFrameSequence(digit9Frame); break;
			//10: dash
			case 10:
				sprites[i].setFrameSequence(dashFrame); break;
			//0 and anything else use frame 9.
			default:
				sprites[i].setFrameSequence(digit0Frame); break;
		}
	}

	//Some of these functions are to avoid having to expose sprites outside class.
	public final int getX() { return sprites[0].getX(); }

	public final int getY() { return sprites[0].getY(); }

	public final void hideAll() {
		// This changes visibility only; entities stay registered with the EntityManager.
		for(int i=0; i<sprites.length; i++) { sprites[i].setVisible(false); }
	}

	public final void showAll() {
		for(int i=0; i<sprites.length; i++) { sprites[i].setVisible(true); }
	}

	/** Clean up the sprites on exit.**/
	public final void release() {
		// Queued removal happens before the references are cleared; the display cannot be used
		// after this.
		for(int i=0; i<sprites.length; i++) {
			if(EntityManager.contains(sprites[i])) { EntityManager.queueRemove(sprites[i]); }
			sprites[i] = null;
		}
	}

}
