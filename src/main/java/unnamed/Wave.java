package unnamed;

//Wave data: locations and kinds of wave items to display.
public final class Wave {
	//Other aspects of the wave stack.
	public int columns, rowX;

	//External sources may still provide values to be passed straight through.
	public int[] ys, kinds;

	/** Set the side of the stack: 1 puts rowX at 10, 2 at 175, others leave it unchanged.
		side - the side, 1 left or 2 right.
	**/
	public final void setSide(int side) {
		// Other values keep the previous rowX, which starts at 0 for a new Wave.
		if(side == 1) { rowX = 10; }
		else if(side == 2) { rowX = 175; }
	}

	/** Initialize and populate arrays with column information.
		columns - the number of columns to map this wave to.
		obstacles - the number of wave obstacles passed in as total.
	**/
	public final void init(int columns, int obstacles) {
		// Zero obstacles give empty arrays; a negative count throws NegativeArraySizeException.
		ys = new int[obstacles];
		kinds = new int[obstacles];
		this.columns = columns;

		//Set the wave item kinds to use: 7 for the last item, random kinds for the rest.
		for(int i=0; i<obstacles; i++) {
			// Only the last item gets kind 7; the other kinds come from RandomRange.randomInt(0,
			// 6).
			if(i == obstacles-1) { kinds[i] = 7; }
			else { kinds[i] = RandomRange.randomInt(0, 6); }
		}
		//Bottom to top, each position is one step of 80 above the previous.
		for(int i=0; i<obstacles; i++) {
			// Example: three items sit at 271, 191 and 111.
			if(i == 0) { ys[i] = 271; }
			else { ys[i] = ys[i-1] - 80; }
		}
	}
	
	/** Update wave item y positions. 
		y - the last y of the wave below, which this wave continues.
	**/
	public final void shiftPositions(int y) {
		for(int i=0; i<ys.length; i++) {
			// Item 0 sits 80 above y and each later item another 80 above, so y = 300 gives 220,
			// 140 and so on.
			if(i == 0) { ys[i] = y - 80; }
			else { ys[i] = ys[i-1] - 80; }
		}
	}

}
