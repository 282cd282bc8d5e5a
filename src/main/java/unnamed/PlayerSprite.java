/*
 * Holds the hero's images, sprites and run counters. The constructor loads the shared sheets and
 * chooses the body, scene-body and arm images by skin number. It then creates ten sprites and
 * loads each with its image and frame size. refreshSkin later swaps the body images from the
 * global skin setting. updateState keeps the arm sprite registered with EntityManager and matched
 * to the body's flip and position, and detach takes it out again. clear drops every sprite and
 * image reference, so it must be the last call.
 */
package unnamed;

import engine.EntityManager;

import javax.microedition.lcdui.Image;

/** Application graphic element that represents a player character. */
public final class PlayerSprite
{
	private Image bodyImage;
	private Image sceneBodyImage;
	private Image legImage;
	private Image helmImage;
	private Image armImage;

	public AnimatedSprite bodySprite;
	public AnimatedSprite fallSprite;
	public AnimatedSprite legSprite;
	public AnimatedSprite helmSprite;
	public AnimatedSprite sceneBodySprite;
	public AnimatedSprite spiritSprite;
	private AnimatedSprite armSprite;
	public AnimatedSprite footSprite;
	public AnimatedSprite feetBox;
	public AnimatedSprite hitbox;

	public Image	fallImage;
	private Image	spiritImage;

	/**
	 * Set to 1 by the constructor.
	 */
	public int health;
	public int bounceCount;
	public int distance;
	public int coins;
	public int verticalSpeed;
	public int coinCount;
	public int slideTimer;
	public int landTimer;
	// ticks spent in the current power state, the row that placed the last platform landed on (0
	// top, 1 bottom), and the speed of the spirit that rises on death
	public int stateTimer;
	public int laneIndex;
	public int spiritSpeedX;
	public int spiritSpeedY;
	
	public boolean hurt = false;
	
	public boolean sliding = false;
	public int powerState = 0;

	public PlayerSprite( int equippedSkin )
	{
		// Health starts at 1. Fields not set here, such as coins, the timers and laneIndex, begin
		// at Java's default 0.
		hurt = false;
		powerState = 0;
		coinCount = 0;
		distance = 0;
		bounceCount = 0;
		health = 1;
		verticalSpeed = 0;

		// fallImage (jack_01) is the sheet the levels load into fallSprite when the hero falls.
		fallImage = ImageLoader.loadImage( "/images/char/jack_01.png" );
		spiritImage = ImageLoader.loadImage( "/images/char/jack_02.png" );
		legImage = ImageLoader.loadImage( "/images/jack_03b.png" );

		// The skin number picks the body, scene-body and arm images. Values 1 to 6 are colour
		// variants that share the jack_04 arm, 99 swaps all three for the helm set, and any other
		// value, for example 0 or 7, gives the plain set.
		switch ( equippedSkin )
		{
		case 1:
			bodyImage = ImageLoader.loadImage( "/images/char/jack_01_red.png" );
			sceneBodyImage = ImageLoader.loadImage( "/images/char/jack_03_red.png" );
			armImage = ImageLoader.loadImage( "/images/jack_04.png" );
			break;
		case 2:
			bodyImage = ImageLoader.loadImage( "/images/char/jack_01_black.png" );
			sceneBodyImage = ImageLoader.loadImage( "/images/char/jack_03_black.png" );
			armImage = ImageLoader.loadImage( "/images/jack_04.png" );
			break;
		case 3:
			bodyImage = ImageLoader.loadImage( "/images/char/jack_01_blue.png" );
			sceneBodyImage = ImageLoader.loadImage( "/images/char/jack_03_blue.png" );
			armImage = ImageLoader.loadImage( "/images/jack_04.png" );
			break;
		case 4:
			bodyImage = ImageLoader.loadImage( "/images/char/jack_01_purple.png" );
			sceneBodyImage = ImageLoader.loadImage( "/images/char/jack_03_purple.png" );
			armImage = ImageLoader.loadImage( "/images/jack_04.png" );
			break;
		case 5:
			bodyImage = ImageLoader.loadImage( "/images/char/jack_01_green.png" );
			sceneBodyImage = ImageLoader.loadImage( "/images/char/jack_03_green.png" );
			armImage = ImageLoader.loadImage( "/images/jack_04.png" );
			break;
		case 6:
			bodyImage = ImageLoader.loadImage( "/images/char/jack_01_pink.png" );
			sceneBodyImage = ImageLoader.loadImage( "/images/char/jack_03_pink.png" );
			armImage = ImageLoader.loadImage( "/images/jack_04.png" );
			break;
		case 99:
			bodyImage = ImageLoader.loadImage( "/images/char/helm_03.png" );
			sceneBodyImage = ImageLoader.loadImage( "/images/char/helm_04.png" );
			armImage = ImageLoader.loadImage( "/images/char/helm_05.png" );
			break;
		default:
			bodyImage = ImageLoader.loadImage( "/images/char/jack_01.png" );
			sceneBodyImage = ImageLoader.loadImage( "/images/char/jack_03.png" );
			armImage = ImageLoader.loadImage( "/images/jack_04.png" );
			break;
		}

		helmImage = ImageLoader.loadImage( "/images/obstacle & power up/helm_01.png" );
		// Ids run from PLAYER_ID - 1 (spirit) to PLAYER_ID + 8 (helmet), one per sprite, with none
		// repeated.
		bodySprite = new AnimatedSprite( GameConfig.PLAYER_ID );
		// fallSprite is loaded by the levels, with fallImage, when the hero falls.
		fallSprite = new AnimatedSprite( GameConfig.PLAYER_ID + 4 );
		sceneBodySprite = new AnimatedSprite( GameConfig.PLAYER_ID + 5 );
		legSprite = new AnimatedSprite( GameConfig.PLAYER_ID + 6 );
		armSprite = new AnimatedSprite( GameConfig.PLAYER_ID + 7 );
		footSprite = new AnimatedSprite( GameConfig.PLAYER_ID + 1 );
		feetBox = new AnimatedSprite( GameConfig.PLAYER_ID + 2 );
		hitbox = new AnimatedSprite( GameConfig.PLAYER_ID + 3 );
		spiritSprite = new AnimatedSprite( GameConfig.PLAYER_ID - 1 );
		helmSprite = new AnimatedSprite( GameConfig.PLAYER_ID + 8 );

		// Body, scene body, leg and helmet all use 51x73 frames with the same trailing arguments
		// and are frozen; the arm and the spirit never get setAnimating(false).
		bodySprite.load( bodyImage, 51, 73, 0.5f, 1 );
		bodySprite.setAnimating( false );
		// sceneBodySprite, the body the menu and the cut-scenes show, gets the skin's second image.
		sceneBodySprite.load( sceneBodyImage, 51, 73, 0.5f, 1 );
		sceneBodySprite.setAnimating( false );
		legSprite.load( legImage, 51, 73, 0.5f, 1 );
		legSprite.setAnimating( false );
		armSprite.load( armImage, 51, 73, 0.3f, 0 );
		helmSprite.load( helmImage, 51, 73, 0.5f, 1 );
		helmSprite.setAnimating( false );
		// The spirit uses its own 58x67 frame size.
		spiritSprite.load( spiritImage, 58, 67, 0.3f, 0 );
		// The foot probe and the feet box share one image; the hitbox uses another.
		footSprite.load( Assets.lifeBar, 8, 17, 0.5f, 1 );
		footSprite.setAnimating( false );
		feetBox.load( Assets.lifeBar, 8, 17, 0.5f, 1 );
		feetBox.setAnimating( false );
		hitbox.load( Assets.coinBar, 21, 50, 0.5f, 1 );
		hitbox.setAnimating( false );
		
		// The fall sprite and the spirit start hidden; the body and the helmet stay visible.
		fallSprite.setVisible( false );
		spiritSprite.setVisible( false );
	}
	
	/**
	 * Reloads only the body and scene-body images, from GameConfig.skinIndex, into the existing
	 * sprites. The arm image stays as the constructor picked it, so a sprite built with skin 99
	 * and refreshed to skin 2 shows the black body with the helm_05 arm.
	 */
	public final void refreshSkin()
	{
		switch ( GameConfig.skinIndex )
		{
		case 1:
			bodyImage = ImageLoader.loadImage( "/images/char/jack_01_red.png" );
			sceneBodyImage = ImageLoader.loadImage( "/images/char/jack_03_red.png" );
			break;
		case 2:
			bodyImage = ImageLoader.loadImage( "/images/char/jack_01_black.png" );
			sceneBodyImage = ImageLoader.loadImage( "/images/char/jack_03_black.png" );
			break;
		case 3:
			bodyImage = ImageLoader.loadImage( "/images/char/jack_01_blue.png" );
			sceneBodyImage = ImageLoader.loadImage( "/images/char/jack_03_blue.png" );
			break;
		case 4:
			bodyImage = ImageLoader.loadImage( "/images/char/jack_01_purple.png" );
			sceneBodyImage = ImageLoader.loadImage( "/images/char/jack_03_purple.png" );
			break;
		case 5:
			bodyImage = ImageLoader.loadImage( "/images/char/jack_01_green.png" );
			sceneBodyImage = ImageLoader.loadImage( "/images/char/jack_03_green.png" );
			break;
		case 6:
			bodyImage = ImageLoader.loadImage( "/images/char/jack_01_pink.png" );
			sceneBodyImage = ImageLoader.loadImage( "/images/char/jack_03_pink.png" );
			break;
		case 99:
			bodyImage = ImageLoader.loadImage( "/images/char/helm_03.png" );
			sceneBodyImage = ImageLoader.loadImage( "/images/char/helm_04.png" );
			break;
		default:
			bodyImage = ImageLoader.loadImage( "/images/char/jack_01.png" );
			sceneBodyImage = ImageLoader.loadImage( "/images/char/jack_03.png" );
			break;
		}
		bodySprite.load( bodyImage, 51, 73, 0.5f, 1 );
		bodySprite.setAnimating( false );
		sceneBodySprite.load( sceneBodyImage, 51, 73, 0.5f, 1 );
		sceneBodySprite.setAnimating( false );
	}

	public final void updateState()
	{
		// Queues the arm only when EntityManager does not already hold it, so repeated calls add
		// it once; after detach, the next call queues it again.
		if( !EntityManager.contains( armSprite ) )
			EntityManager.queueAdd( armSprite );
		// the arm follows the body's flip state and position
		if ( bodySprite.isFlipped() )
			armSprite.setFlipped( true );
		else
			armSprite.setFlipped( false );
		armSprite.setPosition( bodySprite.getPosition() );
	}

	/**
	 * Does nothing when the arm is not in EntityManager.
	 */
	public final void detach()
	{ if ( EntityManager.contains( armSprite ) ) EntityManager.queueRemove( armSprite ); }

	/**
	 * Only drops references and removes nothing from EntityManager, so the arm stays queued unless
	 * detach ran first; every other method would then dereference null.
	 */
	public final void clear()
	{
		footSprite = null;
		feetBox = null;
		hitbox = null;
		bodySprite = null;
		fallSprite = null;
		sceneBodySprite = null;
		legSprite = null;
		armSprite = null;
		helmSprite = null;
		spiritSprite = null;
		bodyImage = null;
		fallImage = null;
		spiritImage = null;
		sceneBodyImage = null;
		helmImage = null;
		armImage = null;
		legImage = null;
	}
}
