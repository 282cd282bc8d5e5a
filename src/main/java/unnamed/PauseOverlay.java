/*
 * Builds a pause dialog from three single-image sprites: a background panel, a prompt and a title
 * above it. show queues all three into EntityManager, centred on the view's current offset, and
 * hide queues their removal. Whether the prompt sprite is in EntityManager is the only showing
 * flag, so a second show or hide in a row does nothing. release hides the dialog and then drops
 * every image and sprite reference, so show must not run after it.
 */
package unnamed;

import engine.EntityManager;
import engine.GameView;

import javax.microedition.lcdui.Image;

public final class PauseOverlay
{
	private Image pressAnyImage;
	private AnimatedSprite pressAnyNode;
	private Image confBgImage;
	private AnimatedSprite confNode;
	private Image pauseImage;
	private AnimatedSprite pauseNode;

	public PauseOverlay()
	{
		pressAnyImage = ImageLoader.loadImage( "/images/press_any.png" );
		pauseImage = ImageLoader.loadImage( "/images/pause.png" );
		confBgImage = ImageLoader.loadImage( "/images/menu & ui/conf_bg.png" );
		pauseNode = new AnimatedSprite( 999997 );
		pauseNode.load( pauseImage, pauseImage.getWidth(), pauseImage.getHeight(), 0, 0 );
		pressAnyNode = new AnimatedSprite( 999998 );
		pressAnyNode.load( pressAnyImage, pressAnyImage.getWidth(), pressAnyImage.getHeight(), 0, 0 );
		confNode = new AnimatedSprite( 999996 );
		confNode.load( confBgImage, confBgImage.getWidth(), confBgImage.getHeight(), 0, 0 );					
	}

	public final void show()
	{
		if ( !EntityManager.contains( pressAnyNode ) )
		{
			// centre the dialog on the current view focus
			confNode.setPosition( (int)(GameView.getPainter().getOffset().getX()) + GameConfig.screenWidth / 2 - confNode.getWidth() / 2, 
								  (int)(GameView.getPainter().getOffset().getY()) + GameConfig.screenHeight / 2 - confNode.getHeight() / 2 );
			pressAnyNode.setPosition( (int)(GameView.getPainter().getOffset().getX()) + GameConfig.screenWidth / 2 - pressAnyNode.getWidth() / 2, 
									  (int)(GameView.getPainter().getOffset().getY()) + GameConfig.screenHeight / 2 - pressAnyNode.getHeight() / 2 );
			// The title is centred across the screen but sits 10 pixels above the prompt's top, so
			// the prompt must be placed first; for example, a prompt top of 150 and a title height
			// of 80 give a title y of 60.
			pauseNode.setPosition( (int)(GameView.getPainter().getOffset().getX()) + GameConfig.screenWidth / 2 - pauseNode.getWidth() / 2, pressAnyNode.getY() - pauseNode.getHeight() - 10 );
			EntityManager.queueAdd( confNode );
			EntityManager.queueAdd( pressAnyNode );
			EntityManager.queueAdd( pauseNode );
		}
	}

	public final void hide()
	{
		if ( EntityManager.contains( pressAnyNode ) )
		{
			// closing dialog with pressAny
			EntityManager.queueRemove( confNode );
			EntityManager.queueRemove( pressAnyNode );
			EntityManager.queueRemove( pauseNode );
			// Leaves the prompt visible for the next show, whatever its visibility was when it was
			// removed.
			pressAnyNode.setVisible( true );
		}
	}

	public final void release()
	{
		if ( EntityManager.contains( pressAnyNode ) )
		{
			// closing dialog with pressAny
			EntityManager.queueRemove( confNode );
			EntityManager.queueRemove( pressAnyNode );
			EntityManager.queueRemove( pauseNode );
			pressAnyNode.setVisible( true );
		}
		confNode = null;
		pressAnyNode = null;
		pauseNode = null;
		pressAnyImage = null;
		confBgImage = null;
		pauseImage = null;
	}
}
