package engine;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.ImageLoader;

/**
 * Base MIDlet for a game. Subclasses override start, resume, pause and finish, and the lifecycle
 * callbacks below call them at the right moments.
 */
public class Core extends MIDlet
{
    private boolean paused;
	private static Core instance;

    public void startApp()
    {
        // startApp runs both on first launch and after every pause. The paused flag decides
        // whether to resume or to do the full one-time setup.
        if(paused)
        {
        	// Resume app
        	resume();

        	// Show the game again, which restarts the loop
        	GameView.getInstance().showNotify();

        	// Mark as resumed
        	paused = false;
        }
        else
        {
        	// Set instance
        	instance = this;

        	// Initialize static frame timer
	        FrameTimer.setFps(30);
	        // The render rate and the fixed update rate are set separately. With 30, FrameTimer
	        // holds a 33 ms tick delay and a fixed step of about 0.0333 s.
	        FrameTimer.setFixedRate(30);

	        // Initialize static key state handler
	        KeyState.init();

	        // Create game view
	        GameView.createInstance();

	        // Initialize static entity manager
            EntityManager.getInstance();

            // Initialize static image loader
            new ImageLoader();

            // Run startup code
            start();

            // Take over the display
            Display.getDisplay(this).setCurrent(GameView.getInstance());

            // Start the game view
            GameView.getInstance().start();

            // Mark as resumed
            paused = false;
        }
    }

    // Method to be implemented by child classes
    public void start()
    {
    	// Does nothing if not overridden
    }

    // Method to be implemented by child classes
    public void resume()
    {
    	// Does nothing if not overridden
    }

    /**
     * The flag is set before pause() runs, so the next startApp takes the resume path.
     */
    public void pauseApp()
    {
		// Mark as paused
        paused = true;

    	// Hide the game as the phone does, which stops the loop and pauses the levels
    	GameView.getInstance().hideNotify();

    	// Run pause code
		pause();
    }

    // Method to be implemented by child classes
    public void pause()
    {
		// Does nothing if not overridden
    }

    public void destroyApp(boolean unconditional)
    {
    	// Run finish code
		finish();
    }

    // Method to be implemented by child classes
    public void finish()
    {
		// Does nothing if not overridden
    }

    /**
     * Ends the app through the shared instance. It must only be called after startApp has stored
     * that instance.
     */
    public static void exit()
    {
    	instance.destroyApp(true);
    	instance.notifyDestroyed();
    }

    /**
     * Returns null until startApp has run for the first time.
     */
    public static Core getInstance()
    {
    	return instance;
    }

    public void initApp()
    {
    	// Initialize the app
        paused = false;
    }
}
