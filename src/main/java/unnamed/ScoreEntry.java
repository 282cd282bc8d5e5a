package unnamed;

//One player score entry.
public final class ScoreEntry {
	//The actual score value.
	private int score;
	//The position where this score was achieved.
	private Point payload;

	/** Set values of a score.
		p - the payload for this score, for example the level achieved.
		s - the score value.
	**/
	public ScoreEntry(int s, Point p) {
		// p is stored as given, not copied.
		payload = p;
		score = s;
	}

	/**
	 * The output reads as the score, " : ", then the payload.
	 */
	public final String toString() { return score+" : "+payload; }
}
