/*
 * All the work is done by the constructor in one pass. The spring, hazards, coins and trap sprites
 * are each parked at GameConfig.hiddenY and then queued with EntityManager. Both sides share one
 * random split, so their waves change kind at the same rows. After the waves are chained, the
 * first wave of each side is turned into platform entries, filling ChannelBank slots from index 0
 * upward through tileIndex.
 */
package unnamed;

import engine.EntityManager;

/**
 * Builds one playfield: the left and right rows of waves, the platform pool filled from the first
 * wave of each, and pools of parked sprites.
 */
public final class Stage {
	public ChannelBank platforms;
	public Cursor[] drops;
	public PowerUpVisual[] hazards;
	public Avatar[] shooters;
	public ObstacleVisual trap;
	public Wave[] leftRows;
	public Wave[] rightRows;
	public Indicator[] coins;
	public AnimatedSprite spring;

	/**
	 * Next free platform slot; both entry loops advance it and it never wraps.
	 */
	private int tileIndex;
	private int splitRow;
	private int splitRowEnd;
	public boolean finished = false;

	public Stage() {
		tileIndex = 0;
		spring = new AnimatedSprite(GameConfig.SPRING_ID);
		// A delay of 0 keeps the spring on its first frame, since frame stepping needs a positive
		// delay.
		spring.load(Assets.SPRING_1, 45, 28, 0.0f, 0);
		spring.setPosition(0, GameConfig.hiddenY);
		EntityManager.queueAdd(spring);

		leftRows = new Wave[GameConfig.WAVE_COUNT];
		// Rows 0 to splitRow get kind 0, rows up to splitRowEnd get kind 2, and later rows get
		// kind 1; splitRowEnd is drawn from splitRow + 1 upward.
		splitRow = RandomRange.randomInt(4, 8);
		splitRowEnd = RandomRange.randomInt(splitRow + 1, 14);
		for (int i = 0; i < leftRows.length; i++) {
			leftRows[i] = new Wave();
			leftRows[i].setSide(1);
			if (i <= splitRow)
				leftRows[i].init(0, RandomRange.randomInt(5, 10));
			else if (i <= splitRowEnd)
				leftRows[i].init(2, RandomRange.randomInt(5, 10));
			else
				leftRows[i].init(1, RandomRange.randomInt(5, 10));
		}
		for (int i = 1; i < leftRows.length; i++) {
			// Each wave is shifted by the last y of the wave before it, which has already been
			// shifted, so the offsets accumulate down the chain.
			leftRows[i].shiftPositions(leftRows[i - 1].ys[leftRows[i - 1].ys.length - 1]);
		}
		rightRows = new Wave[GameConfig.WAVE_COUNT];
		for (int i = 0; i < rightRows.length; i++) {
			rightRows[i] = new Wave();
			rightRows[i].setSide(2);
			if (i <= splitRow)
				rightRows[i].init(0, RandomRange.randomInt(5, 10));
			else if (i <= splitRowEnd)
				rightRows[i].init(2, RandomRange.randomInt(5, 10));
			else
				rightRows[i].init(1, RandomRange.randomInt(5, 10));
		}
		for (int i = 1; i < rightRows.length; i++) {
			rightRows[i].shiftPositions(rightRows[i - 1].ys[rightRows[i - 1].ys.length - 1]);
		}
		platforms = new ChannelBank();
		// Both entry loops write through tileIndex with no bound check, so the bank needs room for
		// every entry of both first waves.
		platforms.initialize(50);

		hazards = new PowerUpVisual[2];
		for (int i = 0; i < hazards.length; i++) {
			hazards[i] = new PowerUpVisual(i, 1);
			hazards[i].sprite.setPosition(0, GameConfig.hiddenY);
			EntityManager.queueAdd(hazards[i].sprite);
		}

		shooters = new Avatar[10];
		drops = new Cursor[10];
		for (int i = 0; i < shooters.length; i++) {
			// Avatar level and id are both i with selection 1, so avatar 0 gets the level 0 strip
			// and avatars 1 to 9 the matching levels.
			shooters[i] = new Avatar(i, i, 1);
			drops[i] = new Cursor(i);
		}

		tileIndex = 0;
		// entries for the first column wave; some kinds allow one or two entries
		for (int i = 0; i < leftRows[0].ys.length; i++) {
			// Kinds 2, 4, 5, 9, 11 and 12 get one entry; all other kinds get one or two.
			int numBars = (leftRows[0].kinds[i] == 2 || leftRows[0].kinds[i] == 4 || leftRows[0].kinds[i] == 5
					|| leftRows[0].kinds[i] == 9 || leftRows[0].kinds[i] == 11 || leftRows[0].kinds[i] == 12) ? 1
							: RandomRange.randomInt(1, 2);
			for (int j = 0; j < numBars; j++) {
				// The first position always goes to rowX + 114 whatever its kind; 6 * 19 = 114
				// equals 2 * 55 + 4, the third column of the 4, 59, 114 grid the other cases use.
				if (i == 0)
					platforms.xs[tileIndex] = leftRows[0].rowX + 6 * 19;
				else
					switch (leftRows[0].kinds[i]) {
					case 1:
						// x follows the pattern rowX + n * 55 + 4, so with rowX 1 this gives
						// 5 or 60.
						platforms.xs[tileIndex] = leftRows[0].rowX + (RandomRange.randomInt(0, 1) * 55 + 4);
						break;
					case 2:
						platforms.xs[tileIndex] = leftRows[0].rowX + 6 * 19;
						break;
					case 3:
						if (RandomRange.randomInt(0, 1) == 0)
							platforms.xs[tileIndex] = leftRows[0].rowX + 4;
						else
							platforms.xs[tileIndex] = leftRows[0].rowX + 6 * 19;
						break;
					case 4:
						platforms.xs[tileIndex] = leftRows[0].rowX + 59;
						break;
					case 5:
						platforms.xs[tileIndex] = leftRows[0].rowX + 4;
						break;
					case 6:
						// Kind 6 picks the second or third column, 59 or 114; the default picks
						// any of the three.
						platforms.xs[tileIndex] = leftRows[0].rowX + (RandomRange.randomInt(1, 2) * 55 + 4);
						break;
					default:
						platforms.xs[tileIndex] = leftRows[0].rowX + (RandomRange.randomInt(0, 2) * 55 + 4);
						break;
					}
				// y is the position shifted down by 19 * 3 = 57.
				platforms.ys[tileIndex] = leftRows[0].ys[i] + 19 * 3;
				platforms.laneFlag[tileIndex] = true;
				// A second entry with the same x as the one before it is not solid.
				if (j > 0 && platforms.xs[tileIndex] == platforms.xs[tileIndex - 1])
					platforms.enabled[tileIndex] = false;
				tileIndex++;
			}
		}
		// entries for the first row wave, one per position
		for (int i = 0; i < rightRows[0].ys.length; i++) {
			// Positions on the right side always get exactly one entry; the x cases match the left
			// side's.
			int numBars = 1;
			for (int j = 0; j < numBars; j++) {
				switch (rightRows[0].kinds[i]) {
				case 1:
					platforms.xs[tileIndex] = rightRows[0].rowX + (RandomRange.randomInt(0, 1) * 55 + 4);
					break;
				case 2:
					platforms.xs[tileIndex] = rightRows[0].rowX + 6 * 19;
					break;
				case 3:
					if (RandomRange.randomInt(0, 1) == 0)
						platforms.xs[tileIndex] = rightRows[0].rowX + 4;
					else
						platforms.xs[tileIndex] = rightRows[0].rowX + 6 * 19;
					break;
				case 4:
					platforms.xs[tileIndex] = rightRows[0].rowX + 59;
					break;
				case 5:
					platforms.xs[tileIndex] = rightRows[0].rowX + 4;
					break;
				case 6:
					platforms.xs[tileIndex] = rightRows[0].rowX + (RandomRange.randomInt(1, 2) * 55 + 4);
					break;
				default:
					platforms.xs[tileIndex] = rightRows[0].rowX + (RandomRange.randomInt(0, 2) * 55 + 4);
					break;
				}
				platforms.ys[tileIndex] = rightRows[0].ys[i] + 19 * 3;
				platforms.laneFlag[tileIndex] = true;
				if (j > 0 && platforms.xs[tileIndex] == platforms.xs[tileIndex - 1])
					platforms.enabled[tileIndex] = false;
				tileIndex++;
			}
		}
		coins = new Indicator[20];
		for (int i = 0; i < coins.length; i++) {
			// Indicator ids run from 1 to 20.
			coins[i] = new Indicator(i + 1);
			coins[i].sprite.setPosition(0, GameConfig.hiddenY);
			EntityManager.queueAdd(coins[i].sprite);
		}

		trap = new ObstacleVisual(0, 1);
		trap.setPosition(0, GameConfig.hiddenY);
		// The trap has two sprites, and both are queued.
		EntityManager.queueAdd(trap.topSprite);
		EntityManager.queueAdd(trap.bottomSprite);
	}
}
