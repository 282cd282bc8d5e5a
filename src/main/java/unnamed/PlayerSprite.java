package unnamed;

import engine.Entity;
import engine.EntityManager;

import javax.microedition.lcdui.Image;

/** Application graphic element that represents a player character. */
public final class PlayerSprite
{
	private Image bodyImage;
	private Image bodyRedImage;
	private Image legImage;
	private Image helmImage;
	private Image armImage;

	public AnimatedSprite bodyNode;
	public AnimatedSprite bodyRedNode;
	public AnimatedSprite legNode;
	public AnimatedSprite helmNode;
	public AnimatedSprite shadowNode;
	public AnimatedSprite shadowSpriteNode;
	private AnimatedSprite jointNode;
	public Entity primaryNode;
	public Entity secondaryNode;
	public Entity tertiaryNode;
	public Entity quaternaryNode;
	public AnimatedSprite hudNodeA;
	public AnimatedSprite hudNodeB;
	public AnimatedSprite hudNodeC;
	// level 3's names for the same nodes and image
	public AnimatedSprite bodySprite, armorSprite, fallSprite, spiritSprite, footSprite, feetBox, hitbox;
	public Entity bodyEntity, fallEntity, spiritEntity;
	public Image fallImage;

	public Image	sprite;
	private Image	shadowImage;

	public int frameIndex;
	public int skinIndex;
	public int lane;
	public int score;
	public int verticalSpeed;
	public int coinCount;
	public int slideTimer;
	public int landTimer;
	// ticks spent in the current power state, the row that placed the last platform landed on (0
	// top, 1 bottom), and the speed of the spirit that rises on death
	public int stateTimer;
	public int laneIndex;
	public int shadowSpeedX;
	public int shadowSpeedY;
	
	public boolean jumping = false;
	
	public boolean sliding = false;
	public int airTime = 0;

	/**
	 * The equipped skin selects body and arm images; unknown values fall back to the default skin.
	 */
	public PlayerSprite( int equippedSkin )
	{
		jumping = false;
		airTime = 0;
		coinCount = 0;
		lane = 0;
		skinIndex = 0;
		frameIndex = 1;
		verticalSpeed = 0;

		// The field named sprite holds jack_01, which is later shown only through
		// shadowSpriteNode's image source, not through bodyNode.
		sprite = ImageLoader.loadImage( "/images/char/jack_01.png" );
		shadowImage = ImageLoader.loadImage( "/images/char/jack_02.png" );
		legImage = ImageLoader.loadImage( "/images/jack_03b.png" );

		switch ( equippedSkin )
		{
		case 1:
			bodyImage = ImageLoader.loadImage( "/images/char/jack_01_red.png" );
			bodyRedImage = ImageLoader.loadImage( "/images/char/jack_03_red.png" );
			armImage = ImageLoader.loadImage( "/images/jack_04.png" );
			break;
		case 2:
			bodyImage = ImageLoader.loadImage( "/images/char/jack_01_black.png" );
			bodyRedImage = ImageLoader.loadImage( "/images/char/jack_03_black.png" );
			armImage = ImageLoader.loadImage( "/images/jack_04.png" );
			break;
		case 3:
			bodyImage = ImageLoader.loadImage( "/images/char/jack_01_blue.png" );
			bodyRedImage = ImageLoader.loadImage( "/images/char/jack_03_blue.png" );
			armImage = ImageLoader.loadImage( "/images/jack_04.png" );
			break;
		case 4:
			bodyImage = ImageLoader.loadImage( "/images/char/jack_01_purple.png" );
			bodyRedImage = ImageLoader.loadImage( "/images/char/jack_03_purple.png" );
			armImage = ImageLoader.loadImage( "/images/jack_04.png" );
			break;
		case 5:
			bodyImage = ImageLoader.loadImage( "/images/char/jack_01_green.png" );
			bodyRedImage = ImageLoader.loadImage( "/images/char/jack_03_green.png" );
			armImage = ImageLoader.loadImage( "/images/jack_04.png" );
			break;
		case 6:
			bodyImage = ImageLoader.loadImage( "/images/char/jack_01_pink.png" );
			bodyRedImage = ImageLoader.loadImage( "/images/char/jack_03_pink.png" );
			armImage = ImageLoader.loadImage( "/images/jack_04.png" );
			break;
		// Skin 99 swaps in helmet images, including a different arm.
		case 99:
			bodyImage = ImageLoader.loadImage( "/images/char/helm_03.png" );
			bodyRedImage = ImageLoader.loadImage( "/images/char/helm_04.png" );
			armImage = ImageLoader.loadImage( "/images/char/helm_05.png" );
			break;
		default:
			bodyImage = ImageLoader.loadImage( "/images/char/jack_01.png" );
			bodyRedImage = ImageLoader.loadImage( "/images/char/jack_03.png" );
			armImage = ImageLoader.loadImage( "/images/jack_04.png" );
			break;
		}

		helmImage = ImageLoader.loadImage( "/images/obstacle & power up/helm_01.png" );
		// Ids are offsets from PLAYER_ID, -1 through +8, and must not collide with other entities.
		bodyNode = new AnimatedSprite( GameConfig.PLAYER_ID );
		// bodyRedNode is never loaded in this class, yet it becomes secondaryNode below.
		bodyRedNode = new AnimatedSprite( GameConfig.PLAYER_ID + 4 );
		shadowNode = new AnimatedSprite( GameConfig.PLAYER_ID + 5 );
		legNode = new AnimatedSprite( GameConfig.PLAYER_ID + 6 );
		jointNode = new AnimatedSprite( GameConfig.PLAYER_ID + 7 );
		hudNodeA = new AnimatedSprite( GameConfig.PLAYER_ID + 1 );
		hudNodeB = new AnimatedSprite( GameConfig.PLAYER_ID + 2 );
		hudNodeC = new AnimatedSprite( GameConfig.PLAYER_ID + 3 );
		shadowSpriteNode = new AnimatedSprite( GameConfig.PLAYER_ID - 1 );
		helmNode = new AnimatedSprite( GameConfig.PLAYER_ID + 8 );

		bodyNode.load( bodyImage, 51, 73, 0.5f, 1 );
		bodyNode.setAnimating( false );
		// shadowNode, not bodyRedNode, receives the second skin image.
		shadowNode.load( bodyRedImage, 51, 73, 0.5f, 1 );
		shadowNode.setAnimating( false );
		legNode.load( legImage, 51, 73, 0.5f, 1 );
		legNode.setAnimating( false );
		// The arm is anchored at (0.3, 0) rather than bottom-centre like the body parts.
		jointNode.load( armImage, 51, 73, 0.3f, 0 );
		helmNode.load( helmImage, 51, 73, 0.5f, 1 );
		helmNode.setAnimating( false );
		shadowSpriteNode.load( shadowImage, 58, 67, 0.3f, 0 );
		// Both life-bar nodes share the same image; only the coin bar uses a different one.
		hudNodeA.load( Assets.lifeBar, 8, 17, 0.5f, 1 );
		hudNodeA.setAnimating( false );
		hudNodeB.load( Assets.lifeBar, 8, 17, 0.5f, 1 );
		hudNodeB.setAnimating( false );
		hudNodeC.load( Assets.coinBar, 21, 50, 0.5f, 1 );
		hudNodeC.setAnimating( false );
		
		// The secondary and tertiary roles start hidden; primary and quaternary stay visible.
		primaryNode = bodyNode;
		secondaryNode = bodyRedNode;
		tertiaryNode = shadowSpriteNode;
		quaternaryNode = helmNode;
		bodySprite = bodyNode;
		armorSprite = helmNode;
		fallSprite = bodyRedNode;
		spiritSprite = shadowSpriteNode;
		footSprite = hudNodeA;
		feetBox = hudNodeB;
		hitbox = hudNodeC;
		bodyEntity = primaryNode;
		fallEntity = secondaryNode;
		spiritEntity = tertiaryNode;
		fallImage = sprite;
		secondaryNode.setVisible( false );
		tertiaryNode.setVisible( false );
	}
	
	/**
	 * Reads the global selection instead of a parameter and reloads only the body and second
	 * images; the arm keeps the skin chosen at construction.
	 */
	public final void refreshSkin()
	{
		switch ( GameConfig.skinIndex )
		{
		case 1:
			bodyImage = ImageLoader.loadImage( "/images/char/jack_01_red.png" );
			bodyRedImage = ImageLoader.loadImage( "/images/char/jack_03_red.png" );
			break;
		case 2:
			bodyImage = ImageLoader.loadImage( "/images/char/jack_01_black.png" );
			bodyRedImage = ImageLoader.loadImage( "/images/char/jack_03_black.png" );
			break;
		case 3:
			bodyImage = ImageLoader.loadImage( "/images/char/jack_01_blue.png" );
			bodyRedImage = ImageLoader.loadImage( "/images/char/jack_03_blue.png" );
			break;
		case 4:
			bodyImage = ImageLoader.loadImage( "/images/char/jack_01_purple.png" );
			bodyRedImage = ImageLoader.loadImage( "/images/char/jack_03_purple.png" );
			break;
		case 5:
			bodyImage = ImageLoader.loadImage( "/images/char/jack_01_green.png" );
			bodyRedImage = ImageLoader.loadImage( "/images/char/jack_03_green.png" );
			break;
		case 6:
			bodyImage = ImageLoader.loadImage( "/images/char/jack_01_pink.png" );
			bodyRedImage = ImageLoader.loadImage( "/images/char/jack_03_pink.png" );
			break;
		case 99:
			bodyImage = ImageLoader.loadImage( "/images/char/helm_03.png" );
			bodyRedImage = ImageLoader.loadImage( "/images/char/helm_04.png" );
			break;
		default:
			bodyImage = ImageLoader.loadImage( "/images/char/jack_01.png" );
			bodyRedImage = ImageLoader.loadImage( "/images/char/jack_03.png" );
			break;
		}
		bodyNode.load( bodyImage, 51, 73, 0.5f, 1 );
		bodyNode.setAnimating( false );
		shadowNode.load( bodyRedImage, 51, 73, 0.5f, 1 );
		shadowNode.setAnimating( false );
	}

	/**
	 * Call each frame: queues the arm once and then copies the body's flip and position onto it.
	 */
	public final void updateState()
	{
		if( !EntityManager.contains( jointNode ) )
			EntityManager.queueAdd( jointNode );
		// the arm follows the body's flip state and position
		if ( bodyNode.isFlipped() )
			jointNode.setFlipped( true );
		else
			jointNode.setFlipped( false );
		jointNode.setPosition( bodyNode.getPosition() );
	}

	/**
	 * Detaches only the arm; the other nodes stay with the manager.
	 */
	public final void detach()
	{ if ( EntityManager.contains( jointNode ) ) EntityManager.queueRemove( jointNode ); }

	/**
	 * Drops references only and removes nothing from the manager, so call detach() first; the
	 * object cannot be used afterward.
	 */
	public final void clear()
	{
		hudNodeA = null;
		hudNodeB = null;
		hudNodeC = null;
		bodyNode = null;
		bodyRedNode = null;
		shadowNode = null;
		legNode = null;
		jointNode = null;
		helmNode = null;
		shadowSpriteNode = null;
		bodyImage = null;
		sprite = null;
		shadowImage = null;
		bodyRedImage = null;
		helmImage = null;
		armImage = null;
		legImage = null;
		primaryNode = null;
		secondaryNode = null;
		tertiaryNode = null;
		quaternaryNode = null;
		bodySprite = armorSprite = fallSprite = spiritSprite = footSprite = feetBox = hitbox = null;
		bodyEntity = fallEntity = spiritEntity = null;
		fallImage = null;
	}
}
