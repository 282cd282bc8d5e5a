/*
 * Loads an image by resource path; an IOException becomes a GameException naming the file, any
 * other exception a RuntimeException with its message.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageLoader
{
	public static Image loadImage( String fileName )
	{
		Image loadedImage = null;
		try
		{ loadedImage = Image.createImage( fileName ); }
		catch ( IOException ioe )
		{ throw new GameException( "Loader cannot load file: " + fileName ); }
		catch ( Exception e )
		{ throw new RuntimeException( e.getMessage() ); }
		return loadedImage;
	}
}
