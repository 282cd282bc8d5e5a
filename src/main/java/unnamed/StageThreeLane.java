package unnamed;

import engine.EntityManager;

/**
 * Same layout as StageTwoLane but with three cannons and stage index 3.
 */
public final class StageThreeLane
{
	public ChannelBank tileMap;
	public Cursor[] hazards;
	public PowerUpVisual[] cannons;
	public Avatar[] shooters;
	public ObstacleVisual boss;
	public Enemy effects;
	public Wave[] topRow;
	public Wave[] bottomRow;
	public Indicator[] coins;
	public AnimatedSprite background;

	// next free entry in tileMap
	private int cursor = 0;
	public boolean finished = false;

	public StageThreeLane()
	{
		background = new AnimatedSprite( GameConfig.BACKGROUND_ID );
		background.load( Assets.bg6, 45, 37, 0, 0 );
		background.setPosition2( 0, GameConfig.START_Y );
		EntityManager.queueAdd( background ); 
		
		// The top row uses a separate wave count, while the bottom row keeps WAVE_COUNT.
		topRow = new Wave[GameConfig.STAGE_THREE_WAVE_COUNT];
		for ( int i = 0; i < topRow.length; i++ )
		{
			topRow[i] = new Wave();
			topRow[i].setDelay( 1 );
			if ( i == 0 )
				topRow[i].init( 0, RandomRange.randomInt( 5, 10) );
			else
				topRow[i].init( RandomRange.randomInt( 0, 2), RandomRange.randomInt( 5, 10 ) );
		}
		// Each wave after the first is shifted by the last position of the wave before it, so
		// waves follow one another.
		for ( int i = 1; i < topRow.length; i++ )
			topRow[i].shiftPositions( topRow[i-1].ys[ topRow[i-1].ys.length - 1 ] );

		bottomRow = new Wave[GameConfig.WAVE_COUNT];
		for ( int i = 0; i < bottomRow.length; i++ )
		{
			bottomRow[i] = new Wave();
			bottomRow[i].setDelay( 2 );
			if ( i == 0 )
				bottomRow[i].init( 1, RandomRange.randomInt( 5, 10) );
			else
				bottomRow[i].init( RandomRange.randomInt( 0, 2), RandomRange.randomInt( 5, 10 ) );
		}
		for ( int i = 1; i < bottomRow.length; i++ )
			bottomRow[i].shiftPositions( bottomRow[i-1].ys[ bottomRow[i-1].ys.length - 1 ] );

		tileMap = new ChannelBank();
		tileMap.initialize( 50 );
		
		cannons = new PowerUpVisual[ 3 ];
		for ( int i = 0; i < cannons.length; i++ )
		{
			cannons[i] = new PowerUpVisual( i, 3 );
			cannons[i].sprite.setPosition2( 0, GameConfig.START_Y );
			EntityManager.queueAdd( cannons[i].layer );
		}

		shooters = new Avatar[ 10 ];
		hazards = new Cursor[ 10 ];
		for ( int i = 0; i < shooters.length; i++ )
		{ 
			shooters[i] = new Avatar( i, i, 3 );
			hazards[i] = new Cursor( i );
		}

		cursor = 0;
		// Only the first wave of each row is written into tileMap.
		for ( int i = 0; i < topRow[0].ys.length; i++ )
		{
			// A kind outside the listed set may be placed twice, using two tileMap entries.
			int copies = 1;
			// these kinds are placed once, all others once or twice
			if ( topRow[0].kinds[i] == 2 ||
				 topRow[0].kinds[i] == 4 ||
				 topRow[0].kinds[i] == 5 ||
				 topRow[0].kinds[i] == 9 ||
				 topRow[0].kinds[i] == 11 ||
				 topRow[0].kinds[i] == 12 )
				copies = 1;
			else
				copies = RandomRange.randomInt( 1, 2 );

			for ( int j = 0; j < copies; j++ )
			{
				// The first position always uses offset 114 whatever its kind.
				if ( i == 0 )
				{ 
					tileMap.xs[cursor] = topRow[0].rowX + 114;
				}
				else
				{
					switch ( topRow[0].kinds[i] )
					{
					case 1:
						// Offsets are 4 plus a multiple of 55, so 4, 59 or 114; with delay 1, case
						// 6 gives 60 or 115.
						tileMap.xs[cursor] = topRow[0].rowX + ( 4 + ( RandomRange.randomInt( 0, 1 ) * 55 ) );
						break;
						
					case 2:
						tileMap.xs[cursor] = topRow[0].rowX + 114;
						break;

					case 3:
						tileMap.xs[cursor] = topRow[0].rowX + ( RandomRange.randomInt( 0, 1) == 0 ? 4 : 114 );
						break;
					case 4:
						tileMap.xs[cursor] = topRow[0].rowX + 59;
						break;
					case 5:
						tileMap.xs[cursor] = topRow[0].rowX + 4;
						break;
					case 6:
						tileMap.xs[cursor] = topRow[0].rowX + ( 4 + ( RandomRange.randomInt( 1, 2 ) * 55 ) );
						break;
					default:
						tileMap.xs[cursor] = topRow[0].rowX + ( 4 + ( RandomRange.randomInt( 0, 2) * 55 ) );
						break;
					}
				}
				// Every entry's volume is its position plus 57.
				tileMap.ys[cursor] = topRow[0].ys[i] + 57;
				tileMap.laneFlag[cursor] = true;
				// Only the second copy can be compared, since cursor-1 then holds the first copy
				// of the same position.
				if ( j > 0 ) // a copy with the same offset as the one before is not restarted
					if ( tileMap.xs[cursor] ==  tileMap.xs[cursor-1] )
						tileMap.enabled[cursor] = false;
				++cursor;
			}
		}

		// The bottom row places exactly one entry per position, so the j > 0 branch never runs
		// here.
		for ( int i = 0; i < bottomRow[0].ys.length; i++ )
		{
			for ( int j = 0; j <= 0; j++ )
			{
				switch ( bottomRow[0].kinds[i] )
				{
					case 1:
						tileMap.xs[cursor] = bottomRow[0].rowX + ( 4 + ( RandomRange.randomInt( 0, 1 ) * 55 ) );
						break;
						
					case 2:
						tileMap.xs[cursor] = bottomRow[0].rowX + 114;
						break;

					case 3:
						tileMap.xs[cursor] = bottomRow[0].rowX + ( RandomRange.randomInt( 0, 1) == 0 ? 4 : 114 );
						break;
					case 4:
						tileMap.xs[cursor] = bottomRow[0].rowX + 59;
						break;
					case 5:
						tileMap.xs[cursor] = bottomRow[0].rowX + 4;
						break;
					case 6:
						tileMap.xs[cursor] = bottomRow[0].rowX + ( 4 + ( RandomRange.randomInt( 1, 2 ) * 55 ) );
						break;
					default:
						tileMap.xs[cursor] = bottomRow[0].rowX + ( 4 + ( RandomRange.randomInt( 0, 2) * 55 ) );
						break;
				}
				tileMap.ys[cursor] = bottomRow[0].ys[i] + 57;
				tileMap.laneFlag[cursor] = true;
				// a copy with the same offset as the one before is not restarted
				if ( j > 0 )
					if ( tileMap.xs[cursor] ==  tileMap.xs[cursor-1] )
						tileMap.enabled[cursor] = false;
				++cursor;
			}
		}

		coins = new Indicator[ 20 ];
		for ( int i = 0; i < coins.length; i++ )
		{
			coins[i] = new Indicator( i + 1 );
			coins[i].sprite.setPosition2( 0, GameConfig.START_Y );
			EntityManager.queueAdd( coins[i].view );
		}
		
		boss = new ObstacleVisual( 0, 3 );
		boss.setPosition( 0, GameConfig.START_Y );
		effects = new Enemy( 0, 3 );
		EntityManager.queueAdd( effects.sprite );
		
		EntityManager.queueAdd( boss.topSprite );
		EntityManager.queueAdd( boss.bottomSprite );
	}
}
