package unnamed;

//Provides access to various global settings used throughout the game.
public final class Settings {
	public int score, baseY, lives, cellWidth, cellHeight;
	public boolean paused;
	/**
	 * This initializer is overridden by the constructor, so level starts at 1.
	 */
	public int level = 0;
	
	public Settings() {
		score = 0;
		baseY = GameConfig.hiddenY;
		level = 1;
		lives = 5;
		cellWidth = 29;
		cellHeight = 34;
		paused = false;
	}

}
