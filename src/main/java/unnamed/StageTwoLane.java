package unnamed;

import engine.EntityManager;

/**
 * Builds the stage with two cannons and fills tileMap from the first wave of each row.
 */
public final class StageTwoLane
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

	public StageTwoLane()
	{
		background = new AnimatedSprite( GameConfig.SPRING_ID );
		background.load( Assets.SPRING_2, 45, 30, 0, 0 );
		background.setPosition( 0, GameConfig.hiddenY );
		EntityManager.queueAdd( background );
		
		topRow = new Wave[GameConfig.WAVE_COUNT];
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
		
		cannons = new PowerUpVisual[ 2 ];
		for ( int i = 0; i < cannons.length; i++ )
		{
			cannons[i] = new PowerUpVisual( i, 2 );
			cannons[i].sprite.setPosition( 0, GameConfig.hiddenY );
			EntityManager.queueAdd( cannons[i].layer );
		}

		shooters = new Avatar[ 10 ];
		hazards = new Cursor[ 10 ];
		for ( int i = 0; i < shooters.length; i++ )
		{ 
			shooters[i] = new Avatar( i, i, 2 );
			hazards[i] = new Cursor( i );
		}

		cursor = 0;
		// Only topRow[0] and bottomRow[0] feed tileMap; later waves are not placed here.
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
						// Offsets are 4 plus a multiple of 55, so they are 4, 59 or 114; with
						// delay 1, case 1 gives 5 or 60.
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
				// Every entry's y is its position plus 57.
				tileMap.ys[cursor] = topRow[0].ys[i] + 57;
				tileMap.laneFlag[cursor] = true;
				// Only the second copy can be compared, since cursor-1 then holds the first copy
				// of the same position.
				if ( j > 0 ) // a copy with the same offset as the one before is not solid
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
				// a copy with the same offset as the one before is not solid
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
			coins[i].sprite.setPosition( 0, GameConfig.hiddenY );
			EntityManager.queueAdd( coins[i].view );
		}
		
		// The boss's top and bottom sprites are queued after the effects sprite.
		boss = new ObstacleVisual( 0, 2 );
		boss.setPosition( 0, GameConfig.hiddenY );
		effects = new Enemy( 0, 2 );
		EntityManager.queueAdd( effects.sprite );
		
		EntityManager.queueAdd( boss.topSprite );
		EntityManager.queueAdd( boss.bottomSprite );
	}
}
