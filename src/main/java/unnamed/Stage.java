package unnamed;

import engine.EntityManager;

/**
 * Builds one playfield: wave columns and rows, the platform pool filled from the first wave of
 * each, and pools of parked sprites.
 */
public final class Stage {
	public ChannelBank map;
	public Cursor[] obstacles;
	public PowerUpVisual[] ships;
	public Avatar[] heroes;
	public ObstacleVisual overlay;
	public Wave[] columns;
	public Wave[] rows;
	public Indicator[] clouds;
	public AnimatedSprite background;

	private int tileIndex;
	private int splitRow;
	private int splitRowEnd;
	public boolean started = false;

	public Stage() {
		tileIndex = 0;
		background = new AnimatedSprite(GameConfig.SPRING_ID);
		background.load(Assets.SPRING_1, 45, 28, 0.0f, 0);
		background.setPosition(0, GameConfig.hiddenY);
		EntityManager.queueAdd(background);

		columns = new Wave[GameConfig.WAVE_COUNT];
		// Waves up to splitRow use kind 0, those up to splitRowEnd (at most 14) use kind 2, and
		// the rest use kind 1.
		splitRow = RandomRange.randomInt(4, 8);
		splitRowEnd = RandomRange.randomInt(splitRow + 1, 14);
		for (int i = 0; i < columns.length; i++) {
			columns[i] = new Wave();
			columns[i].setDelay(1);
			if (i <= splitRow)
				columns[i].init(0, RandomRange.randomInt(5, 10));
			else if (i <= splitRowEnd)
				columns[i].init(2, RandomRange.randomInt(5, 10));
			else
				columns[i].init(1, RandomRange.randomInt(5, 10));
		}
		// Each wave starts where the previous one's last position ends, so the chain is
		// continuous; this must run after every init.
		for (int i = 1; i < columns.length; i++) {
			columns[i].shiftPositions(columns[i - 1].ys[columns[i - 1].ys.length - 1]);
		}
		rows = new Wave[GameConfig.WAVE_COUNT];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = new Wave();
			rows[i].setDelay(2);
			if (i <= splitRow)
				rows[i].init(0, RandomRange.randomInt(5, 10));
			else if (i <= splitRowEnd)
				rows[i].init(2, RandomRange.randomInt(5, 10));
			else
				rows[i].init(1, RandomRange.randomInt(5, 10));
		}
		for (int i = 1; i < rows.length; i++) {
			rows[i].shiftPositions(rows[i - 1].ys[rows[i - 1].ys.length - 1]);
		}
		map = new ChannelBank();
		// The entries below fill tileIndex from 0 and assume at most 50 in total, or the arrays
		// overflow.
		map.initialize(50);

		ships = new PowerUpVisual[2];
		for (int i = 0; i < ships.length; i++) {
			ships[i] = new PowerUpVisual(i, 1);
			ships[i].sprite.setPosition(0, GameConfig.hiddenY);
			EntityManager.queueAdd(ships[i].layer);
		}

		heroes = new Avatar[10];
		obstacles = new Cursor[10];
		for (int i = 0; i < heroes.length; i++) {
			heroes[i] = new Avatar(i, i, 1);
			obstacles[i] = new Cursor(i);
		}

		tileIndex = 0;
		// entries for the first column wave; some kinds allow one or two entries
		for (int i = 0; i < columns[0].ys.length; i++) {
			// These kinds get exactly one entry; the others get one or two.
			int numBars = (columns[0].kinds[i] == 2 || columns[0].kinds[i] == 4 || columns[0].kinds[i] == 5
					|| columns[0].kinds[i] == 9 || columns[0].kinds[i] == 11 || columns[0].kinds[i] == 12) ? 1
							: RandomRange.randomInt(1, 2);
			for (int j = 0; j < numBars; j++) {
				if (i == 0)
					map.xs[tileIndex] = columns[0].rowX + 6 * 19;
				else
					switch (columns[0].kinds[i]) {
					case 1:
						// x follows the pattern rowX + n * 55 + 4, so with rowX 1 this gives
						// 5 or 60.
						map.xs[tileIndex] = columns[0].rowX + (RandomRange.randomInt(0, 1) * 55 + 4);
						break;
					case 2:
						map.xs[tileIndex] = columns[0].rowX + 6 * 19;
						break;
					case 3:
						if (RandomRange.randomInt(0, 1) == 0)
							map.xs[tileIndex] = columns[0].rowX + 4;
						else
							map.xs[tileIndex] = columns[0].rowX + 6 * 19;
						break;
					case 4:
						map.xs[tileIndex] = columns[0].rowX + 59;
						break;
					case 5:
						map.xs[tileIndex] = columns[0].rowX + 4;
						break;
					case 6:
						map.xs[tileIndex] = columns[0].rowX + (RandomRange.randomInt(1, 2) * 55 + 4);
						break;
					default:
						map.xs[tileIndex] = columns[0].rowX + (RandomRange.randomInt(0, 2) * 55 + 4);
						break;
					}
				// y is the position shifted down by 19 * 3 = 57.
				map.ys[tileIndex] = columns[0].ys[i] + 19 * 3;
				map.laneFlag[tileIndex] = true;
				// A second entry with the same x as the one before it is not solid.
				if (j > 0 && map.xs[tileIndex] == map.xs[tileIndex - 1])
					map.enabled[tileIndex] = false;
				tileIndex++;
			}
		}
		// entries for the first row wave, one per position
		for (int i = 0; i < rows[0].ys.length; i++) {
			// Rows always get one entry each, so the duplicate check below never fires.
			int numBars = 1;
			for (int j = 0; j < numBars; j++) {
				switch (rows[0].kinds[i]) {
				case 1:
					map.xs[tileIndex] = rows[0].rowX + (RandomRange.randomInt(0, 1) * 55 + 4);
					break;
				case 2:
					map.xs[tileIndex] = rows[0].rowX + 6 * 19;
					break;
				case 3:
					if (RandomRange.randomInt(0, 1) == 0)
						map.xs[tileIndex] = rows[0].rowX + 4;
					else
						map.xs[tileIndex] = rows[0].rowX + 6 * 19;
					break;
				case 4:
					map.xs[tileIndex] = rows[0].rowX + 59;
					break;
				case 5:
					map.xs[tileIndex] = rows[0].rowX + 4;
					break;
				case 6:
					map.xs[tileIndex] = rows[0].rowX + (RandomRange.randomInt(1, 2) * 55 + 4);
					break;
				default:
					map.xs[tileIndex] = rows[0].rowX + (RandomRange.randomInt(0, 2) * 55 + 4);
					break;
				}
				map.ys[tileIndex] = rows[0].ys[i] + 19 * 3;
				map.laneFlag[tileIndex] = true;
				if (j > 0 && map.xs[tileIndex] == map.xs[tileIndex - 1])
					map.enabled[tileIndex] = false;
				tileIndex++;
			}
		}
		clouds = new Indicator[20];
		for (int i = 0; i < clouds.length; i++) {
			clouds[i] = new Indicator(i + 1);
			clouds[i].sprite.setPosition(0, GameConfig.hiddenY);
			EntityManager.queueAdd(clouds[i].view);
		}

		overlay = new ObstacleVisual(0, 1);
		overlay.setPosition(0, GameConfig.hiddenY);
		EntityManager.queueAdd(overlay.topSprite);
		EntityManager.queueAdd(overlay.bottomSprite);
	}
}
