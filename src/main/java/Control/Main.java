/*
 * Sets up the game: it resets the trial and pause flags, chooses rotated controls for landscape,
 * fixes the frame rate at 17, and queues a ScreenManager. It then opens the "JJ RMS" record store
 * and loads the saved data.
 */
package Control;

import engine.Core;
import engine.EntityManager;
import engine.FrameTimer;
import engine.GameView;

import javax.microedition.lcdui.Display;

import unnamed.GameConfig;

public class Main extends Core {
    private ScreenManager screenManager;
    private Display display;
    public static boolean trial = false;
    public static int actState;
    public static String actKey;

    public void start() {
        if (GameConfig.unlockState == 0) trial = false;
        GameConfig.paused = false;
        this.display = Display.getDisplay(this);

        // Controls are rotated whenever the view is not in portrait.
        if (!GameView.getInstance().isPortrait)
            GameConfig.rotatedControls = true;
        else
            GameConfig.rotatedControls = false;

        FrameTimer.setFps(17);
        FrameTimer.setFixedRate(17);
        this.screenManager = new ScreenManager(display);
        EntityManager.queueAdd(this.screenManager);
        // The store is initialised and opened before loadData reads from it.
        GameConfig.initStore("JJ RMS");
        GameConfig.openStore("JJ RMS");
        GameConfig.loadData();
    }
}
