/*
 * Shows a splash image, then either sends trial builds to the purchase screen or asks whether
 * sound should be on, and afterwards acts as the switch that builds and tears down every other
 * screen. The static screenId is the request: any class may set it, and each late update compares
 * it with lastScreenId. On a change, all screens that are still registered are queued for removal
 * and the one for the new id is created, set up and queued. onRender only draws the splash and the
 * sound prompt; the screens it creates draw themselves.
 */
package Control;

import engine.Core;
import engine.Entity;
import engine.EntityManager;
import engine.KeyState;
import engine.Painter;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import unnamed.AnimatedSprite;
import unnamed.Assets;
import unnamed.GameConfig;
import unnamed.ImageLoader;
import unnamed.Point;
import unnamed.TickTimer;

public final class ScreenManager extends Entity {
    private GameScreen menuScreen;
    private ShopScreen shopScreen;
    /**
     * These are the unnamed package's classes; this package has its own GameScreen, GameScene and
     * GameScene2, which serve as screens 1, 8 and 3.
     */
    private unnamed.GameScreen levelOneScreen;
    private unnamed.GameScene2 levelTwoScreen;
    private unnamed.GameScene levelThreeScreen;
    private PurchaseScreen purchaseScreen;
    private GameScene2 titleIntro;
    private GameScene cutscene;
    private UfoScene ufoScene;
    private Display display;
    private LevelScreen achievementsScreen;
    private HelpScreen helpScreen;
    /**
     * Field initialisers run before the constructor body, so the icons load ahead of the images
     * assigned there.
     */
    private Image musicIcon = ImageLoader.loadImage("/images/menu & ui/music_q.png");
    private Image musicOffIcon = ImageLoader.loadImage("/images/menu & ui/music_qoff.png");
    private Image musicOnIcon = ImageLoader.loadImage("/images/menu & ui/music_qon.png");
    private Image splashImage;
    private Image menuImage;
    private Image buyBackground;
    private Image buttonOn;
    private Image buttonOff;
    /**
     * Becomes true once the trial branch runs or sound is chosen; while false and past the splash,
     * the sound prompt takes input and is drawn.
     */
    private boolean finished;
    // 140 selects the upper button (sound off), 177 the lower one (sound on)
    private int selectedButton;
    /**
     * Built only in the trial branch of onLateUpdate, so it stays null in full builds.
     */
    public static AnimatedSprite trialSprite;
    private TickTimer timer;
    private Thread trialThread;
    public static int startScreen = 0;
    /**
     * Both start at 0, and 0 matches no case in the switch, so no screen is built until something
     * sets a value that differs from lastScreenId.
     */
    public static int screenId = 0;
    public static int lastScreenId = 0;

    public ScreenManager(Display display) {
        super(1);
        this.menuImage = ImageLoader.loadImage("/images/menu & ui/MENUCONTROL.png");
        this.splashImage = ImageLoader.loadImage("/images/agate-splash.png");
        this.buyBackground = ImageLoader.loadImage("/images/elasitas/bg_buy.png");
        this.buttonOn = ImageLoader.loadImage("/images/elasitas/b_menu_on.png");
        this.buttonOff = ImageLoader.loadImage("/images/elasitas/b_menu_off.png");
        this.timer = new TickTimer(1000);
        // The prompt opens with the upper button, sound off, selected.
        this.selectedButton = 140;
        this.display = display;
        this.timer.start();
    }

    @Override // engine.Entity
    public final void onLateUpdate() {
        // The timer is stopped at the end of this block, so isStarted makes it run only once, on
        // the first late update after the count exceeds 2.
        if (this.timer.getCount() > 2 && this.timer.isStarted()) {
            if (Main.trial) {
                screenId = 11;
                this.finished = true;
                trialSprite = new AnimatedSprite(GameConfig.trialFrameCount - 1);
                trialSprite.load(Assets.trialImage, Assets.trialImage.getWidth(), Assets.trialImage.getHeight(), 0.0f, 1);
                this.trialThread = new Thread(new NoopTask(this));
                this.trialThread.start();
            } else {
                this.finished = false;
            }
            this.timer.stop();
        }
        if (!this.finished && this.timer.getCount() > 2) {
            // Up and down both just flip between 140 and 177, since there are only two buttons:
            // from 140, either key gives 177, and a second press gives 140 again.
            if (((KeyState.isJustPressed(KeyState.KEY_UP) || KeyState.isJustPressed(KeyState.KEY_2) || KeyState.isJustPressed(KeyState.KEY_T)) && !GameConfig.rotatedControls) || ((KeyState.isJustPressed(KeyState.KEY_RIGHT) || KeyState.isJustPressed(KeyState.KEY_6) || KeyState.isJustPressed(KeyState.KEY_H)) && GameConfig.rotatedControls)) {
                if (this.selectedButton != 177) {
                    this.selectedButton = 177;
                } else {
                    this.selectedButton = 140;
                }
            } else if (((KeyState.isJustPressed(KeyState.KEY_DOWN) || KeyState.isJustPressed(KeyState.KEY_8) || KeyState.isJustPressed(KeyState.KEY_B)) && !GameConfig.rotatedControls) || ((KeyState.isJustPressed(KeyState.KEY_LEFT) || KeyState.isJustPressed(KeyState.KEY_4) || KeyState.isJustPressed(KeyState.KEY_F)) && GameConfig.rotatedControls)) {
                if (this.selectedButton == 140) {
                    this.selectedButton = 177;
                } else {
                    this.selectedButton = 140;
                }
            }
            // Confirm stores the choice in GameConfig.soundEnabled and asks for screen 3. The
            // switch below handles the request in this same call, because lastScreenId still holds
            // the old id.
            if (KeyState.isJustPressed(KeyState.KEY_5) || KeyState.isJustPressed(KeyState.KEY_FIRE) || KeyState.isJustPressed(KeyState.KEY_G)) {
                if (this.selectedButton == 140) {
                    GameConfig.soundEnabled = false;
                } else {
                    GameConfig.soundEnabled = true;
                }
                this.finished = true;
                screenId = 3;
                // Only the prompt's images are dropped; menuImage is kept. The prompt branch of
                // onRender is skipped once finished is true.
                this.buttonOn = null;
                this.buttonOff = null;
                this.musicIcon = null;
                this.musicOffIcon = null;
                this.musicOnIcon = null;
                this.splashImage = null;
                this.buyBackground = null;
            }
        }
        // Syncing lastScreenId first means a request is handled once, even if screenId is left
        // unchanged for many frames.
        if (lastScreenId != screenId) {
            lastScreenId = screenId;
            // Each screen is removed only if EntityManager still holds it, so screens that were
            // never built or already left are skipped; the references themselves are kept.
            if (this.menuScreen != null && EntityManager.contains(this.menuScreen)) {
                EntityManager.queueRemove(this.menuScreen);
            }
            if (this.purchaseScreen != null && EntityManager.contains(this.purchaseScreen)) {
                EntityManager.queueRemove(this.purchaseScreen);
            }
            if (this.helpScreen != null && EntityManager.contains(this.helpScreen)) {
                EntityManager.queueRemove(this.helpScreen);
            }
            if (this.shopScreen != null && EntityManager.contains(this.shopScreen)) {
                EntityManager.queueRemove(this.shopScreen);
            }
            if (this.titleIntro != null && EntityManager.contains(this.titleIntro)) {
                EntityManager.queueRemove(this.titleIntro);
            }
            if (this.achievementsScreen != null && EntityManager.contains(this.achievementsScreen)) {
                EntityManager.queueRemove(this.achievementsScreen);
            }
            if (this.cutscene != null && EntityManager.contains(this.cutscene)) {
                EntityManager.queueRemove(this.cutscene);
            }
            if (this.ufoScene != null && EntityManager.contains(this.ufoScene)) {
                EntityManager.queueRemove(this.ufoScene);
            }
            if (this.levelOneScreen != null && EntityManager.contains(this.levelOneScreen)) {
                EntityManager.queueRemove(this.levelOneScreen);
            }
            if (this.levelTwoScreen != null && EntityManager.contains(this.levelTwoScreen)) {
                EntityManager.queueRemove(this.levelTwoScreen);
            }
            if (this.levelThreeScreen != null && EntityManager.contains(this.levelThreeScreen)) {
                EntityManager.queueRemove(this.levelThreeScreen);
            }
            // Each case builds a fresh screen, runs that screen's own set-up call before queueing
            // it, and returns. Going back to an id therefore never reuses an older instance.
            switch (screenId) {
                case 1:
                    this.menuScreen = new GameScreen();
                    this.menuScreen.buildBackground();
                    EntityManager.queueAdd(this.menuScreen);
                    return;
                case 2:
                    this.shopScreen = new ShopScreen();
                    this.shopScreen.show();
                    EntityManager.queueAdd(this.shopScreen);
                    return;
                case 3:
                    this.titleIntro = new GameScene2(this.display);
                    this.titleIntro.show();
                    EntityManager.queueAdd(this.titleIntro);
                    return;
                case 4:
                    this.achievementsScreen = new LevelScreen();
                    this.achievementsScreen.addToScene();
                    EntityManager.queueAdd(this.achievementsScreen);
                    return;
                case 5:
                    this.levelOneScreen = new unnamed.GameScreen();
                    this.levelOneScreen.initLevel();
                    EntityManager.queueAdd(this.levelOneScreen);
                    return;
                case 6:
                    this.levelTwoScreen = new unnamed.GameScene2();
                    this.levelTwoScreen.start();
                    EntityManager.queueAdd(this.levelTwoScreen);
                    return;
                case 7:
                    this.levelThreeScreen = new unnamed.GameScene();
                    this.levelThreeScreen.setUp();
                    EntityManager.queueAdd(this.levelThreeScreen);
                    return;
                case 8:
                    this.cutscene = new GameScene(this.display);
                    this.cutscene.enterScene();
                    EntityManager.queueAdd(this.cutscene);
                    return;
                case 9:
                    this.ufoScene = new UfoScene(this.display);
                    this.ufoScene.show();
                    EntityManager.queueAdd(this.ufoScene);
                    return;
                case 10:
                    this.helpScreen = new HelpScreen();
                    this.helpScreen.addSprites();
                    EntityManager.queueAdd(this.helpScreen);
                    return;
                case 11:
                    this.purchaseScreen = new PurchaseScreen();
                    EntityManager.queueAdd(this.purchaseScreen);
                    return;
                // Requesting 666 ends the program through Core.exit instead of building a screen.
                case 666:
                    Core.exit();
                    return;
                // Any other id leaves no screen registered, because every screen was already
                // queued for removal above.
                default:
                    return;
            }
        }
    }

    @Override // engine.Entity
    public final void onRender(Painter g) {
        // While the count is 2 or less, only the centred splash is drawn.
        if (this.timer.getCount() <= 2) {
            g.setColor(0xFFFFFF);
            g.drawImageAt(this.splashImage, new Point(GameConfig.screenWidth / 2 - this.splashImage.getWidth() / 2, GameConfig.screenHeight / 2 - this.splashImage.getHeight() / 2), 0);
        }
        // The background is centred horizontally and top-aligned; the two buttons sit at y 137 and
        // 172, and whichever one selectedButton names is drawn with the on image.
        if (!this.finished && this.timer.getCount() > 2) {
            g.drawImageAt(this.buyBackground, new Point(GameConfig.screenWidth / 2 - this.buyBackground.getWidth() / 2, 0.0f), 0);
            if (this.selectedButton == 140) {
                g.drawImageAt(this.buttonOn, new Point(GameConfig.screenWidth / 2 - this.buttonOff.getWidth() / 2, 137.0f), 0);
            } else {
                g.drawImageAt(this.buttonOff, new Point(GameConfig.screenWidth / 2 - this.buttonOff.getWidth() / 2, 137.0f), 0);
            }
            if (this.selectedButton == 177) {
                g.drawImageAt(this.buttonOn, new Point(GameConfig.screenWidth / 2 - this.buttonOff.getWidth() / 2, 172.0f), 0);
            } else {
                g.drawImageAt(this.buttonOff, new Point(GameConfig.screenWidth / 2 - this.buttonOff.getWidth() / 2, 172.0f), 0);
            }
            // The icons are placed from the screen centre: the music icon 50 pixels above a
            // musicIcon height above it and nudged 4 right, the off icon just above the centre,
            // the on icon one musicIcon height below it, and menuImage a further 70 below.
            g.drawImageAt(this.musicIcon, new Point(GameConfig.screenWidth / 2 - this.musicIcon.getWidth() / 2 + 4, GameConfig.screenHeight / 2 - this.musicIcon.getHeight() - 50), 0);
            g.drawImageAt(this.musicOffIcon, new Point(GameConfig.screenWidth / 2 - this.musicOffIcon.getWidth() / 2, GameConfig.screenHeight / 2 - this.musicIcon.getHeight()), 0);
            g.drawImageAt(this.musicOnIcon, new Point(GameConfig.screenWidth / 2 - this.musicOnIcon.getWidth() / 2, GameConfig.screenHeight / 2 + this.musicIcon.getHeight()), 0);
            g.drawImageAt(this.menuImage, new Point(GameConfig.screenWidth / 2 - this.menuImage.getWidth() / 2, GameConfig.screenHeight / 2 + this.musicIcon.getHeight() + 70), 0);
        }
    }
}
