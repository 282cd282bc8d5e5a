package unnamed;

import engine.EntityManager;

/**
 * Builds the stage with two hazards and fills the platform pool from the first wave of each row.
 */
public final class StageTwoLane
{
	public ChannelBank platforms;
	public Cursor[] drops;
	public PowerUpVisual[] hazards;
	public Avatar[] shooters;
	public ObstacleVisual trap;
	public Enemy flyer;
	public Wave[] leftRows;
	public Wave[] rightRows;
	public Indicator[] coins;
	public AnimatedSprite spring;

	// next free entry in the platform pool
	private int cursor = 0;
	public boolean finished = false;

	public StageTwoLane()
	{
		spring = new AnimatedSprite( GameConfig.SPRING_ID );
		spring.load( Assets.SPRING_2, 45, 30, 0, 0 );
		spring.setPosition( 0, GameConfig.hiddenY );
		EntityManager.queueAdd( spring );
		
		leftRows = new Wave[GameConfig.WAVE_COUNT];
		for ( int i = 0; i < leftRows.length; i++ )
		{
			leftRows[i] = new Wave();
			leftRows[i].setSide( 1 );
			if ( i == 0 )
				leftRows[i].init( 0, RandomRange.randomInt( 5, 10) );
			else
				leftRows[i].init( RandomRange.randomInt( 0, 2), RandomRange.randomInt( 5, 10 ) );
		}
		// Each wave after the first is shifted by the last position of the wave before it, so
		// waves follow one another.
		for ( int i = 1; i < leftRows.length; i++ )
			leftRows[i].shiftPositions( leftRows[i-1].ys[ leftRows[i-1].ys.length - 1 ] );

		rightRows = new Wave[GameConfig.WAVE_COUNT];
		for ( int i = 0; i < rightRows.length; i++ )
		{
			rightRows[i] = new Wave();
			rightRows[i].setSide( 2 );
			if ( i == 0 )
				rightRows[i].init( 1, RandomRange.randomInt( 5, 10) );
			else
				rightRows[i].init( RandomRange.randomInt( 0, 2), RandomRange.randomInt( 5, 10 ) );
		}
		for ( int i = 1; i < rightRows.length; i++ )
			rightRows[i].shiftPositions( rightRows[i-1].ys[ rightRows[i-1].ys.length - 1 ] );

		platforms = new ChannelBank();
		platforms.initialize( 50 );
		
		hazards = new PowerUpVisual[ 2 ];
		for ( int i = 0; i < hazards.length; i++ )
		{
			hazards[i] = new PowerUpVisual( i, 2 );
			hazards[i].sprite.setPosition( 0, GameConfig.hiddenY );
			EntityManager.queueAdd( hazards[i].sprite );
		}

		shooters = new Avatar[ 10 ];
		drops = new Cursor[ 10 ];
		for ( int i = 0; i < shooters.length; i++ )
		{ 
			shooters[i] = new Avatar( i, i, 2 );
			drops[i] = new Cursor( i );
		}

		cursor = 0;
		// Only leftRows[0] and rightRows[0] feed the platform pool; later waves are not placed here.
		for ( int i = 0; i < leftRows[0].ys.length; i++ )
		{
			// A kind outside the listed set may be placed twice, using two platform entries.
			int copies = 1;
			// these kinds are placed once, all others once or twice
			if ( leftRows[0].kinds[i] == 2 ||
				 leftRows[0].kinds[i] == 4 ||
				 leftRows[0].kinds[i] == 5 ||
				 leftRows[0].kinds[i] == 9 ||
				 leftRows[0].kinds[i] == 11 ||
				 leftRows[0].kinds[i] == 12 )
				copies = 1;
			else
				copies = RandomRange.randomInt( 1, 2 );

			for ( int j = 0; j < copies; j++ )
			{
				// The first position always uses offset 114 whatever its kind.
				if ( i == 0 )
				{ 
					platforms.xs[cursor] = leftRows[0].rowX + 114;
				}
				else
				{
					switch ( leftRows[0].kinds[i] )
					{
					case 1:
						// Offsets are 4 plus a multiple of 55, so they are 4, 59 or 114; with
						// side 1, case 1 gives 5 or 60.
						platforms.xs[cursor] = leftRows[0].rowX + ( 4 + ( RandomRange.randomInt( 0, 1 ) * 55 ) );
						break;
						
					case 2:
						platforms.xs[cursor] = leftRows[0].rowX + 114;
						break;

					case 3:
						platforms.xs[cursor] = leftRows[0].rowX + ( RandomRange.randomInt( 0, 1) == 0 ? 4 : 114 );
						break;
					case 4:
						platforms.xs[cursor] = leftRows[0].rowX + 59;
						break;
					case 5:
						platforms.xs[cursor] = leftRows[0].rowX + 4;
						break;
					case 6:
						platforms.xs[cursor] = leftRows[0].rowX + ( 4 + ( RandomRange.randomInt( 1, 2 ) * 55 ) );
						break;
					default:
						platforms.xs[cursor] = leftRows[0].rowX + ( 4 + ( RandomRange.randomInt( 0, 2) * 55 ) );
						break;
					}
				}
				// Every entry's y is its position plus 57.
				platforms.ys[cursor] = leftRows[0].ys[i] + 57;
				platforms.laneFlag[cursor] = true;
				// Only the second copy can be compared, since cursor-1 then holds the first copy
				// of the same position.
				if ( j > 0 ) // a copy with the same offset as the one before is not solid
					if ( platforms.xs[cursor] ==  platforms.xs[cursor-1] )
						platforms.enabled[cursor] = false;
				++cursor;
			}
		}

		// The bottom row places exactly one entry per position, so the j > 0 branch never runs
		// here.
		for ( int i = 0; i < rightRows[0].ys.length; i++ )
		{
			for ( int j = 0; j <= 0; j++ )
			{
				switch ( rightRows[0].kinds[i] )
				{
					case 1:
						platforms.xs[cursor] = rightRows[0].rowX + ( 4 + ( RandomRange.randomInt( 0, 1 ) * 55 ) );
						break;
						
					case 2:
						platforms.xs[cursor] = rightRows[0].rowX + 114;
						break;

					case 3:
						platforms.xs[cursor] = rightRows[0].rowX + ( RandomRange.randomInt( 0, 1) == 0 ? 4 : 114 );
						break;
					case 4:
						platforms.xs[cursor] = rightRows[0].rowX + 59;
						break;
					case 5:
						platforms.xs[cursor] = rightRows[0].rowX + 4;
						break;
					case 6:
						platforms.xs[cursor] = rightRows[0].rowX + ( 4 + ( RandomRange.randomInt( 1, 2 ) * 55 ) );
						break;
					default:
						platforms.xs[cursor] = rightRows[0].rowX + ( 4 + ( RandomRange.randomInt( 0, 2) * 55 ) );
						break;
				}
				platforms.ys[cursor] = rightRows[0].ys[i] + 57;
				platforms.laneFlag[cursor] = true;
				// a copy with the same offset as the one before is not solid
				if ( j > 0 )
					if ( platforms.xs[cursor] ==  platforms.xs[cursor-1] )
						platforms.enabled[cursor] = false;
				++cursor;
			}
		}

		coins = new Indicator[ 20 ];
		for ( int i = 0; i < coins.length; i++ )
		{
			coins[i] = new Indicator( i + 1 );
			coins[i].sprite.setPosition( 0, GameConfig.hiddenY );
			EntityManager.queueAdd( coins[i].sprite );
		}
		
		// The trap's top and bottom sprites are queued after the flyer sprite.
		trap = new ObstacleVisual( 0, 2 );
		trap.setPosition( 0, GameConfig.hiddenY );
		flyer = new Enemy( 0, 2 );
		EntityManager.queueAdd( flyer.sprite );
		
		EntityManager.queueAdd( trap.topSprite );
		EntityManager.queueAdd( trap.bottomSprite );
	}
}
