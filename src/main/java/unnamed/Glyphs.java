package unnamed;

//A set of digit sprites combined to form glyphs. Also used for displaying letters and other glyphs.
public final class Glyphs {
	//Set of sprites which comprise the number display.
	public AnimatedSprite[] sprites;
	
	//Set by the menu's code panel on a frame with no key press; a pending letter is committed only
	//while it is set.
	public boolean armed;
	
	//Frame list/sequences for each kind of digit.
	private final int[] digit1Frame = {0}, digit2Frame = {1}, digit3Frame = {2}, digit4Frame = {3},
		digit5Frame = {4}, digit6Frame = {5}, digit7Frame = {6}, digit8Frame = {7}, digit9Frame = {8};
	private final int[] digit0Frame = {9};
	private final int[] dashFrame = {10};
	
	//Frame lists for letter glyphs.
	private final int[] letterA = {0}, letterB = {1}, letterC = {2}, letterD = {3}, letterE = {4},
		letterF = {5}, letterG = {6}, letterH = {7}, letterI = {8}, letterJ = {9}, letterK = {10},
		letterL = {11}, letterM = {12}, letterN = {13}, letterO = {14}, letterP = {15}, letterQ = {16},
		letterR = {17}, letterS = {18}, letterT = {19}, letterU = {20}, letterV = {21}, letterW = {22},
		letterX = {23}, letterY = {24}, letterZ = {25};

	/** Create a new glyph display.
	**/
	public Glyphs() {
		armed = false;
		
		//Allocate and load the sprite cells.
		sprites = new AnimatedSprite[30];
		
		for(int i=0; i<sprites.length; i++) {
			// Ids are NUMBER_SPRITE_BASE*100+i, which keeps them apart from the NumberDisplay
			// range of base+0 and up for any index below base*100/6.
			sprites[i] = new AnimatedSprite(GameConfig.NUMBER_SPRITE_BASE*100+i);
			sprites[i].load(Assets.DIGIT_SHEET, 11, 14, 0.2f, 0);
			sprites[i].setAnimating(false);
			// Every cell starts on the dash frame of the digit sheet.
			sprites[i].setFrameSequence(dashFrame);
		}
		
		//Ensure first is visible to start (even if blank).
		sprites[0].setVisible(true);
	}
	
	public final void reset() {
		for(int i=0; i<sprites.length; i++) {
			// The digit sheet is reloaded because setLetter may have switched the cell to the
			// letter sheet.
			sprites[i].load(Assets.DIGIT_SHEET, 11, 14, 0.2f, 0);
			sprites[i].setFrameSequence(dashFrame);
			// After reset all 30 cells are visible and show dashes.
			sprites[i].setVisible(true); 
		}		
	}

	public final void clearCell(int i) {
		// The cell is reset to the digit sheet and dash frame; its visibility is unchanged.
		sprites[i].load(Assets.DIGIT_SHEET, 11, 14, 0.2f, 0);
		sprites[i].setFrameSequence(dashFrame);
	}

	//Return a digit using it's pre-cached frame sequence.
	/** Set the frame represented by cell i.
		i - the index of the sprite cell on the screen.
		f - the value of the glyph to display, 0-9 for numbers.
	**/
	public final void setDigit(int f, int i) {
		// The digit sheet is loaded first so a cell previously used for a letter draws from the
		// right sheet.
		sprites[i].load(Assets.DIGIT_SHEET, 11, 14, 0.2f, 0);
		
		// 0 and any other value show frame 9.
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
			//0 and anything else use frame 9.
			default:
				sprites[i].setFrameSequence(digit0Frame); break;
		}
	}
		
	/** Set the frame represented by cell i.
		i - the index of the sprite cell on the screen.
		f - the letter to display.
	**/
	public final void setLetter(char f, int i) {
		sprites[i].load(Assets.LETTER_SHEET, 11, 14, 0.2f, 0);
		
		// Only uppercase A to Z are handled; any other char leaves the previous frame, now read
		// from the letter sheet.
		switch(f) {
			case 'A':
				sprites[i].setFrameSequence(letterA); break;
			case 'B':
				sprites[i].setFrameSequence(letterB); break;
			case 'C':
				sprites[i].setFrameSequence(letterC); break;
			case 'D':
				sprites[i].setFrameSequence(letterD); break;
			case 'E':
				sprites[i].setFrameSequence(letterE); break;
			case 'F':
				sprites[i].setFrameSequence(letterF); break;
			case 'G':
				sprites[i].setFrameSequence(letterG); break;
			case 'H':
				sprites[i].setFrameSequence(letterH); break;
			case 'I':
				sprites[i].setFrameSequence(letterI); break;
			case 'J':
				sprites[i].setFrameSequence(letterJ); break;
			case 'K':
				sprites[i].setFrameSequence(letterK); break;
			case 'L':
				sprites[i].setFrameSequence(letterL); break;
			case 'M':
				sprites[i].setFrameSequence(letterM); break;
			case 'N':
				sprites[i].setFrameSequence(letterN); break;
			case 'O':
				sprites[i].setFrameSequence(letterO); break;
			case 'P':
				sprites[i].setFrameSequence(letterP); break;
			case 'Q':
				sprites[i].setFrameSequence(letterQ); break;
			case 'R':
				sprites[i].setFrameSequence(letterR); break;
			case 'S':
				sprites[i].setFrameSequence(letterS); break;
			case 'T':
				sprites[i].setFrameSequence(letterT); break;
			case 'U':
				sprites[i].setFrameSequence(letterU); break;
			case 'V':
				sprites[i].setFrameSequence(letterV); break;
			case 'W':
				sprites[i].setFrameSequence(letterW); break;
			case 'X':
				sprites[i].setFrameSequence(letterX); break;
			case 'Y':
				sprites[i].setFrameSequence(letterY); break;
			case 'Z':
				sprites[i].setFrameSequence(letterZ); break;
		}
	}

}
