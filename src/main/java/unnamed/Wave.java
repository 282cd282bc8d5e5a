package unnamed;

//Wave data: locations and kinds of wave items to display.
public final class Wave {
	//Other aspects of the wave stack.
	public int columns, rowX;

	//External sources may still provide values to be passed straight through.
	public int[] ys, kinds;

	/** Set the delay for a wave type: 1 gives 10, 2 gives 175, others leave it unchanged.
		t - the wave type.
	**/
	public final void setDelay(int t) {
		// Other types keep the previous delay, which starts at 0 for a new Wave.
		if(t == 1) { rowX = 10; }
		else if(t == 2) { rowX = 175; }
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
		//Right to left, each position is one step of 80 left of the previous.
		for(int i=0; i<obstacles; i++) {
			// Example: three items sit at 271, 191 and 111.
			if(i == 0) { ys[i] = 271; }
			else { ys[i] = ys[i-1] - 80; }
		}
	}
	
	/** Update wave item x positions. 
		x - the x position of the cursor, used to calculate wave object position offsets.
	**/
	public final void shiftPositions(int x) {
		for(int i=0; i<ys.length; i++) {
			// Item 0 sits 80 left of x and each later item another 80 left, so x = 300 gives 220,
			// 140 and so on.
			if(i == 0) { ys[i] = x - 80; }
			else { ys[i] = ys[i-1] - 80; }
		}
	}

}
