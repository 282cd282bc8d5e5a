package unnamed;

/**
 * A level's bonus clock: where it stands, its size, the time it adds, how many clocks are still to
 * place, and whether this one has been collected.
 */
public final class Settings {
	public int x, y, timeBonus, cellWidth, cellHeight;
	public boolean collected;
	/**
	 * This initializer is overridden by the constructor, so clocksLeft starts at 1.
	 */
	public int clocksLeft = 0;
	
	public Settings() {
		x = 0;
		y = GameConfig.hiddenY;
		clocksLeft = 1;
		timeBonus = 5;
		cellWidth = 29;
		cellHeight = 34;
		collected = false;
	}

}
