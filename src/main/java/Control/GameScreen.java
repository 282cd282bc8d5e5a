/*
 * Runs the game's main menu: a five-item button list moved with direction keys, an idle player
 * sprite that can be bounced off screen to change skin, a hidden direction-key combo, a hidden
 * code-entry panel, and an exit hop up the ledges before play starts. The constructor builds every
 * sprite and image and resets the level-start flags. buildBackground bakes the static scenery into
 * one image and queues the sprites. Each frame, onLateUpdate handles input and motion, and
 * onRender draws the baked background, menu art and timed banners. close queues the sprite
 * removals and sets the next ScreenManager.screenId, and onUpdate then drops the references.
 */
package Control;

import javax.microedition.lcdui.Image;

import engine.Entity;
import engine.EntityManager;
import engine.KeyState;
import engine.Painter;
import unnamed.AnimatedSprite;
import unnamed.Assets;
import unnamed.Glyphs;
import unnamed.GameConfig;
import unnamed.ImageLoader;
import unnamed.NumberDisplay;
import unnamed.PlayerSprite;
import unnamed.Point;
import unnamed.RandomRange;
import unnamed.TickTimer;

/**
 * The menu is an Entity driven through the onRender, onLateUpdate and onUpdate overrides. Its
 * state lives in the fields below, and many of them are shared between the menu, exit-hop and
 * code-panel stages of onLateUpdate.
 */
public final class GameScreen extends Entity {
    /**
     * Arrow sprite. The button highlighted at each Y gives the mapping: 165 Play, 186 Shop, 207
     * Achievements, 228 Help and 250 Exit. Its X bobs sideways through cursorSpeed.
     */
    private AnimatedSprite cursor;
    private AnimatedSprite playButton;
    private AnimatedSprite shopButton;
    private AnimatedSprite achievementsButton;
    private AnimatedSprite helpButton;
    private AnimatedSprite exitButton;
    /**
     * Bar near the bottom edge. The high-score counter is centred just below it.
     */
    private AnimatedSprite bottomBar;
    /**
     * Title strip whose frame sequence onLateUpdate switches between titleFrames and frame0.
     */
    private AnimatedSprite titleBar;
    /**
     * Helm overlay. Every movement step copies the player's position, frame sequence and flip onto
     * it, so it must be updated in step with sceneBodySprite.
     */
    private AnimatedSprite helmetSprite;
    /**
     * Backdrop of the code entry panel. Whether EntityManager contains it is the only record of
     * whether the panel is open, and that check decides which onLateUpdate stage runs.
     */
    private AnimatedSprite codePanel;
    /**
     * Horizontal speed of the menu cursor sprite; it rises by cursorAcceleration each frame and is
     * reset at either end of its travel.
     */
    private double cursorSpeed;
    /**
     * Added to cursorSpeed every frame. After the snap to -6 the arrow slows down and reverses
     * after 15 frames, because -6 + 15 × 0.4 = 0. It then drifts right until it passes its rest
     * spot and is snapped again.
     */
    private double cursorAcceleration;
    /**
     * Horizontal player step per frame, in whole pixels. In the exit hop it also acts as state: -5
     * heads left, 5 heads right, and 0 allows leaving the top.
     */
    private int velocityX;
    /**
     * Vertical speed. Gravity is added to it each frame before it is applied to Y, and landings
     * reset it to jumpSpeed or jumpSpeed + 4.
     */
    private float velocityY;
    /**
     * Set only by close. Once true, onRender draws nothing, the menu and code-panel stages stop,
     * and onUpdate releases resources.
     */
    private boolean closed;
    /**
     * True from a confirmed Play until close. It hides the menu art in onRender and switches
     * onLateUpdate from menu handling to the ledge-hopping physics.
     */
    private boolean inExitAnimation;
    /**
     * Set by a right press so that the next floor landing bounces the player off to the right
     * instead of hopping. It is cleared once the player's X reaches screenWidth.
     */
    private boolean bounceLocked;
    /**
     * Top-left corners of the four ledges tested in the exit hop, ordered bottom to top. Each is
     * treated as 47 px wide.
     */
    private Point[] platforms;
    private PlayerSprite player;
    /**
     * Scenery pre-rendered once by buildBackground and drawn as one image per frame.
     */
    private Image backgroundImage;
    private Image pogoImage;
    private Image helmImage;
    private Image mainBlockImage;
    private Image titleImage01;
    private Image titleImage02;
    private Image titleImage03;
    private Image confTabImage;
    /**
     * cheatImage01 to cheatImage05 are the banners that onRender draws for bannerState 1 to 5.
     */
    private Image cheatImage01;
    private Image cheatImage02;
    private Image cheatImage03;
    private Image cheatImage04;
    private Image cheatImage05;
    private NumberDisplay scoreCounter;
    /**
     * Its count is compared with nextShuffleAt to decide when the title animation replays.
     */
    private TickTimer shuffleTimer;
    /**
     * Every character key in the code panel resets and restarts it. When its count reaches 2 and
     * letterGrid is armed, the pending character is committed.
     */
    private TickTimer letterTimer;
    /**
     * Shared by all banners. A banner is drawn while the count is below 2, and then onRender
     * pauses and resets the timer.
     */
    private TickTimer flashTimer;
    /**
     * Starts at 0, so the first menu frame replays the title animation at once.
     */
    private int nextShuffleAt;
    /**
     * Counts consecutive left presses. Up, down and right reset it, and confirming in the code
     * panel clears it.
     */
    private int comboCount;
    /**
     * Index of the letterGrid cell being edited, held between 0 and sprites.length - 1. It never
     * exceeds typedWord.length(), because a commit raises it by at most one while appending
     * pendingChar, and backspace cuts typedWord to it.
     */
    private int letterPos;
    /**
     * 0 shows no banner, and 1 to 5 selects the banner flashing now. Value 5 is shared by both
     * level-start words.
     */
    private int bannerState;
    private int[] titleFrames;
    private boolean centerPlatformHit;
    /**
     * Character sprites of the code panel. Their positions are set only when the panel opens, and
     * its armed flag is what allows a commit.
     */
    private Glyphs letterGrid;
    /**
     * Multi-tap position shared by all digit keys. It goes up on each digit press and returns to 0
     * only when it wraps, on a commit, or on backspace.
     */
    private int letterStep;
    /**
     * Progress through the direction-key combo, from 0 to 9. A correct direction advances it, and
     * a wrong one sends it back to 0.
     */
    private int cheatStep;
    /**
     * Characters committed in the code panel. On confirm the whole string is compared with the
     * stored words.
     */
    private String typedWord = "";
    /**
     * Stored code words. In the confirm branch of onLateUpdate each match selects one GameConfig
     * change and one banner, and a word matches only if it is identical in full.
     */
    private String coinsWord = "r4ks494nt3ng";
    private String livesWord = "w1ll14m3dun";
    private String helmetsWord = "8e493ndut";
    private String levelTwoWord = "n33n3e80nsk1";
    private String levelThreeWord = "h4p15ch1bi";
    /**
     * Holds the prefix that the combo has reached. Any reset sets it to "*", so a stale buffer
     * cannot satisfy the final compare.
     */
    private String cheatBuffer;
    /**
     * Character shown in the current cell but not yet appended to typedWord; empty means nothing
     * to commit. After a backspace it can hold several characters.
     */
    private String pendingChar;

    /**
     * Creates every sprite, image and timer but adds nothing to EntityManager. buildBackground
     * does the queuing, so it must be called after construction and before the first frame.
     */
    public GameScreen() {
        super(2);
        // Frame order for one run of the title animation; once frame 7 is reached the title goes
        // back to frame 0.
        this.titleFrames = new int[] { 0, 1, 2, 3, 4, 5, 6, 7 };
        this.cheatBuffer = "";
        this.pendingChar = "";
        // These level-start flags are cleared on each new menu. A level word entered earlier
        // therefore takes effect only if it is typed again on this screen before Play.
        GameConfig.checkpointMode = false;
        GameConfig.startAtLevelTwo = false;
        GameConfig.startAtLevelThree = false;
        this.bannerState = 0;
        this.cheatStep = 0;
        this.letterStep = 0;
        this.centerPlatformHit = false;
        this.bounceLocked = false;
        // Only shuffleTimer is started in buildBackground. letterTimer starts on the first
        // character key, and flashTimer starts whenever a banner is set.
        this.shuffleTimer = new TickTimer(1000);
        this.letterTimer = new TickTimer(750);
        this.flashTimer = new TickTimer(1000);
        this.nextShuffleAt = 0;
        this.letterPos = 0;
        this.comboCount = 0;
        // The arrow starts moving left at 3 px per frame from its rest spot beside playButton.
        this.cursorSpeed = -3.0;
        this.cursorAcceleration = 0.4;
        this.closed = false;
        this.inExitAnimation = false;
        this.velocityY = 0.0f;
        this.velocityX = 0;
        this.letterGrid = new Glyphs();
        this.helmImage = ImageLoader.loadImage("/images/obstacle & power up/helm_02.png");
        this.mainBlockImage = ImageLoader.loadImage("/images/menu & ui/main_block.png");
        this.titleImage01 = ImageLoader.loadImage("/images/menu & ui/title_01.png");
        this.titleImage02 = ImageLoader.loadImage("/images/menu & ui/title_02.png");
        this.titleImage03 = ImageLoader.loadImage("/images/menu & ui/title_03.png");
        this.confTabImage = ImageLoader.loadImage("/images/menu & ui/conf_tab.png");
        this.cheatImage01 = ImageLoader.loadImage("/images/cheat_con01.png");
        this.cheatImage02 = ImageLoader.loadImage("/images/cheat_con02.png");
        this.cheatImage03 = ImageLoader.loadImage("/images/cheat_con03.png");
        this.cheatImage04 = ImageLoader.loadImage("/images/cheat_con04.png");
        this.cheatImage05 = ImageLoader.loadImage("/images/cheat_con05.png");
        this.pogoImage = ImageLoader.loadImage("/images/menu & ui/pogo_ch.png");
        this.cursor = new AnimatedSprite(3);
        this.cursor.load(Assets.arrowImage, 24, 19, 0.5f, 0);
        this.playButton = new AnimatedSprite(4);
        this.playButton.load(Assets.playButtonImage, 38, 14, 0.2f, 0);
        // Buttons are stacked under playButton with 7 px gaps. The cursor Y values tested in
        // onLateUpdate (165, 186, 207, 228, 250) line up with these rows.
        this.playButton.setPosition(GameConfig.screenWidth / 2 - this.playButton.getWidth() / 2, 168);
        this.shopButton = new AnimatedSprite(5);
        this.shopButton.load(Assets.shopImage, 38, 14, 0.2f, 0);
        // Each following button is placed relative to the one above it. Changing a button height
        // therefore shifts every row below, and the cursor Y values in onLateUpdate would no
        // longer match.
        this.shopButton.setPosition(this.playButton.getX(), this.playButton.getY() + this.playButton.getHeight() + 7);
        this.achievementsButton = new AnimatedSprite(6);
        this.achievementsButton.load(Assets.achievementsButtonImage, 56, 14, 0.2f, 0);
        // The achievements image is 18 px wider than the others, so it is shifted 10 px left to
        // stay roughly centred.
        this.achievementsButton.setPosition(this.playButton.getX() - 10, this.shopButton.getY() + this.shopButton.getHeight() + 7);
        this.helpButton = new AnimatedSprite(8);
        this.helpButton.load(Assets.helpButtonImage, 38, 14, 0.2f, 0);
        this.helpButton.setPosition(this.playButton.getX(), this.achievementsButton.getY() + this.achievementsButton.getHeight() + 7);
        this.exitButton = new AnimatedSprite(7);
        this.exitButton.load(Assets.exitButtonImage, 38, 16, 0.2f, 0);
        this.exitButton.setPosition(this.playButton.getX(), this.helpButton.getY() + this.helpButton.getHeight() + 7);
        // The menu player starts 50 px right of centre at Y 230, beyond the 218 floor line tested
        // in onLateUpdate. The first update therefore snaps it to 217 and starts a hop.
        this.player = new PlayerSprite(GameConfig.skinIndex);
        this.player.sceneBodySprite.setPosition(GameConfig.screenWidth / 2 + 50, 230);
        this.player.sceneBodySprite.setFrameSequence(GameConfig.frame0);
        this.bottomBar = new AnimatedSprite(9);
        this.bottomBar.load(Assets.bottomBarImage, Assets.bottomBarImage.getWidth(), Assets.bottomBarImage.getHeight(), 0.2f, 0);
        this.bottomBar.setPosition(GameConfig.screenWidth / 2 - this.bottomBar.getWidth() / 2, GameConfig.screenHeight - 40);
        this.titleBar = new AnimatedSprite(10);
        this.titleBar.load(this.titleImage01, 176, 54, 0.1f, 0);
        this.titleBar.setPosition(GameConfig.screenWidth / 2 - this.titleBar.getWidth() / 2, 7);
        this.titleBar.setFrameSequence(GameConfig.frame0);
        this.helmetSprite = new AnimatedSprite(GameConfig.baseLayer + 100);
        this.helmetSprite.load(this.helmImage, 51, 73, 0.1f, 0);
        // The helm sits at the player's top-left, and each movement step puts it back there.
        this.helmetSprite.setPosition(this.player.sceneBodySprite.getX(), this.player.sceneBodySprite.getY());
        this.helmetSprite.setFrameSequence(GameConfig.frame0);
        this.codePanel = new AnimatedSprite(GameConfig.baseLayer + 101);
        this.codePanel.load(this.confTabImage, this.confTabImage.getWidth(), this.confTabImage.getHeight(), 0.0f, 0);
        // The code panel is centred on the screen, and the letter cells are laid out relative to
        // its corner when it opens.
        this.codePanel.setPosition(GameConfig.screenWidth / 2 - this.codePanel.getWidth() / 2, GameConfig.screenHeight / 2 - this.codePanel.getHeight() / 2);
        // Play starts highlighted, which matches the starting cursor Y of 165.
        this.playButton.setFrameSequence(GameConfig.highlightSequence);
        this.shopButton.setFrameSequence(GameConfig.normalSequence);
        this.achievementsButton.setFrameSequence(GameConfig.normalSequence);
        this.helpButton.setFrameSequence(GameConfig.normalSequence);
        this.exitButton.setFrameSequence(GameConfig.normalSequence);
        // The cursor's Y value is the selection state, and 165 means Play is selected.
        this.cursor.setPosition(this.playButton.getX() - this.cursor.getWidth() - 5, 165);
        this.scoreCounter = new NumberDisplay(0);
        // n sets how far left of the bar's centre the counter starts, in 11 px steps. For a
        // highScore of 500, n is 2 and the counter starts 22 px left of the centre.
        int n;
        if (GameConfig.highScore < 10) {
            n = 1;
        }
        else if (GameConfig.highScore < 1000) {
            n = 2;
        }
        else if (GameConfig.highScore < 10000) {
            n = 3;
        }
        else if (GameConfig.highScore < 100000) {
            n = 4;
        }
        else {
            n = 5;
        }
        // The counter is placed 5 px below the bottom bar.
        this.scoreCounter.update(new Point(this.bottomBar.getX() + (this.bottomBar.getWidth() / 2 - n * 11), this.bottomBar.getY() + this.bottomBar.getHeight() + 5));
        this.scoreCounter.setValue(GameConfig.highScore, true);
        // Of these four ledges, three match platform tiles baked in buildBackground. The one at
        // (71,168) is drawn separately by onRender so that it can change once hit.
        this.platforms = new Point[4];
        this.platforms[0] = new Point(126.0f, 248.0f);
        this.platforms[1] = new Point(71.0f, 168.0f);
        this.platforms[2] = new Point(16.0f, 88.0f);
        this.platforms[3] = new Point(71.0f, 8.0f);
    }

    /**
     * Renders the fixed scenery into an off-screen image once, then queues the menu sprites.
     * backgroundImage is assigned only here and is drawn by onRender, so this must run before the
     * first render.
     */
    public final void buildBackground() {
        // A mutable screen-sized image is created so that a Graphics can be taken from it and
        // drawn into.
        this.backgroundImage = Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight);
        final Painter painter = new Painter(this.backgroundImage.getGraphics());
        painter.setViewportSize(this.backgroundImage.getWidth(), this.backgroundImage.getHeight());
        // Left wall column. The tiles are 80 px apart from Y 191 up to -49, so the top tile is
        // partly above the screen; the right column at X 175 repeats the spacing.
        painter.drawImageAt(Assets.leftColumnTile, new Point(10.0f, 191.0f), 0);
        painter.drawImageAt(Assets.leftColumnTile, new Point(10.0f, 111.0f), 0);
        painter.drawImageAt(Assets.leftColumnTileAlt, new Point(10.0f, 31.0f), 0);
        painter.drawImageAt(Assets.leftColumnTileTop, new Point(10.0f, -49.0f), 0);
        // Brick fill between the columns. These bricks share the 80 px vertical rhythm but are
        // offset 16 px from the column tiles.
        painter.drawImageAt(Assets.brickTile, new Point(24.0f, 207.0f), 0);
        painter.drawImageAt(Assets.brickTile, new Point(24.0f, 47.0f), 0);
        painter.drawImageAt(Assets.brickTile, new Point(24.0f, -33.0f), 0);
        painter.drawImageAt(Assets.brickTile, new Point(79.0f, 127.0f), 0);
        painter.drawImageAt(Assets.brickTile, new Point(79.0f, -33.0f), 0);
        painter.drawImageAt(Assets.brickTile, new Point(134.0f, 207.0f), 0);
        painter.drawImageAt(Assets.brickTile, new Point(134.0f, 47.0f), 0);
        painter.drawImageAt(Assets.brickTile, new Point(134.0f, -33.0f), 0);
        painter.drawImageAt(Assets.rightColumnTile, new Point(175.0f, 191.0f), 0);
        painter.drawImageAt(Assets.rightColumnTile, new Point(175.0f, 111.0f), 0);
        painter.drawImageAt(Assets.rightColumnTile, new Point(175.0f, 31.0f), 0);
        painter.drawImageAt(Assets.rightColumnTile, new Point(175.0f, -49.0f), 0);
        painter.drawImageAt(Assets.brickTile, new Point(189.0f, 207.0f), 0);
        painter.drawImageAt(Assets.brickTile, new Point(189.0f, 127.0f), 0);
        painter.drawImageAt(Assets.brickTile, new Point(189.0f, 47.0f), 0);
        painter.drawImageAt(Assets.brickTile, new Point(189.0f, -33.0f), 0);
        // Platform tiles sit on a grid 55 px apart horizontally (16, 71, 126, 181) and 80 px apart
        // vertically (248, 168, 88, 8). Only some grid spots get a tile.
        painter.drawImageAt(Assets.platformTile, new Point(16.0f, 248.0f), 0);
        painter.drawImageAt(Assets.platformTile, new Point(16.0f, 88.0f), 0);
        painter.drawImageAt(Assets.platformTile, new Point(16.0f, 8.0f), 0);
        painter.drawImageAt(Assets.platformTile, new Point(71.0f, 8.0f), 0);
        painter.drawImageAt(Assets.platformTile, new Point(126.0f, 248.0f), 0);
        painter.drawImageAt(Assets.platformTile, new Point(126.0f, 88.0f), 0);
        painter.drawImageAt(Assets.platformTile, new Point(126.0f, 8.0f), 0);
        painter.drawImageAt(Assets.platformTile, new Point(181.0f, 248.0f), 0);
        painter.drawImageAt(Assets.platformTile, new Point(181.0f, 168.0f), 0);
        painter.drawImageAt(Assets.platformTile, new Point(181.0f, 88.0f), 0);
        painter.drawImageAt(Assets.platformTile, new Point(181.0f, 8.0f), 0);
        painter.drawImageAt(Assets.borderTile, new Point(0.0f, 191.0f), 0);
        painter.drawImageAt(Assets.borderTile, new Point(0.0f, 111.0f), 0);
        painter.drawImageAt(Assets.borderTile, new Point(0.0f, 31.0f), 0);
        painter.drawImageAt(Assets.borderTile, new Point(0.0f, -49.0f), 0);
        painter.drawImageAt(Assets.pillarTile, new Point(56.0f, 211.0f), 0);
        painter.drawImageAt(Assets.pillarTile, new Point(221.0f, 211.0f), 0);
        // Two ground tiles at X 0 and 360 cover the floor strip at Y 271.
        painter.drawImageAt(Assets.groundTile, new Point(0.0f, 271.0f), 0);
        painter.drawImageAt(Assets.groundTile, new Point(360.0f, 271.0f), 0);
        painter.drawImageAt(this.pogoImage, new Point(183.0f, 300.0f), 0);
        // Replaces the mutable canvas with an immutable copy of it. The Painter and its Graphics
        // are not used after this.
        this.backgroundImage = Image.createImage(this.backgroundImage);
        // All menu sprites and the player body are queued here. The helm is queued only in the
        // case checked below.
        EntityManager.queueAdd(this.cursor);
        EntityManager.queueAdd(this.playButton);
        EntityManager.queueAdd(this.shopButton);
        EntityManager.queueAdd(this.achievementsButton);
        EntityManager.queueAdd(this.exitButton);
        EntityManager.queueAdd(this.helpButton);
        EntityManager.queueAdd(this.bottomBar);
        EntityManager.queueAdd(this.titleBar);
        EntityManager.queueAdd(this.player.sceneBodySprite);
        // The helm overlay is only shown when a helm is owned and the skinPowerActive mode is off.
        if (GameConfig.helmetCount > 0 && !GameConfig.skinPowerActive) {
            EntityManager.queueAdd(this.helmetSprite);
        }
        // Starting shuffleTimer here lets onLateUpdate begin the random title replays.
        this.shuffleTimer.start();
    }

    /**
     * Draws nothing once the screen is closed, because onUpdate then nulls the images used here.
     */
    @Override
    public final void onRender(final Painter painter) {
        if (!this.closed) {
            // The baked background goes first, so the centre ledge, menu art and banners drawn
            // after it appear on top.
            painter.drawImageAt(this.backgroundImage, new Point(0.0f, 0.0f), 0);
            // The centre platform is not in the background image. After centerPlatformHit it is
            // drawn as the hit tile only while velocityX is -5; at any other speed it is not drawn.
            if (!this.centerPlatformHit) {
                painter.drawImageAt(Assets.centerPlatformTile, new Point(71.0f, 168.0f), 0);
            }
            else if (this.velocityX == -5) {
                painter.drawImageAt(Assets.centerPlatformHitTile, new Point(71.0f, 168.0f), 0);
            }
            // Menu art is hidden during the exit hop. Because banners are drawn and timed only in
            // this block, a banner still flashing when Play is confirmed stops with it.
            if (!this.inExitAnimation) {
                painter.drawImageAt(this.mainBlockImage, new Point(GameConfig.screenWidth / 2 - this.mainBlockImage.getWidth() / 2, 158.0f), 0);
                // titleImage02 and titleImage03 are placed 1 and 5 px below the animated titleBar,
                // so moving the title bar moves them too.
                painter.drawImageAt(this.titleImage02, new Point(GameConfig.screenWidth / 2 - this.titleImage02.getWidth() / 2, this.titleBar.getY() + this.titleBar.getHeight() + 1), 0);
                painter.drawImageAt(this.titleImage03, new Point(GameConfig.screenWidth / 2 - this.titleImage03.getWidth() / 2, this.titleBar.getY() + this.titleBar.getHeight() + 5), 0);
                // Each banner branch draws its image 65 px from the top while flashTimer counts 0
                // or 1. At count 2 it pauses and resets the timer and clears bannerState, so
                // ending a banner depends on onRender being called. Whichever code sets the next
                // bannerState restarts the timer.
                if (this.bannerState == 1) {
                    if (this.flashTimer.getCount() < 2) {
                        painter.drawImageAt(this.cheatImage01, new Point(GameConfig.screenWidth / 2 - this.cheatImage01.getWidth() / 2, 65.0f), 0);
                    }
                    else {
                        this.flashTimer.setPaused(true);
                        this.bannerState = 0;
                        this.flashTimer.reset();
                    }
                }
                if (this.bannerState == 2) {
                    if (this.flashTimer.getCount() < 2) {
                        painter.drawImageAt(this.cheatImage02, new Point(GameConfig.screenWidth / 2 - this.cheatImage02.getWidth() / 2, 65.0f), 0);
                    }
                    else {
                        this.flashTimer.setPaused(true);
                        this.bannerState = 0;
                        this.flashTimer.reset();
                    }
                }
                if (this.bannerState == 3) {
                    if (this.flashTimer.getCount() < 2) {
                        painter.drawImageAt(this.cheatImage03, new Point(GameConfig.screenWidth / 2 - this.cheatImage03.getWidth() / 2, 65.0f), 0);
                    }
                    else {
                        this.flashTimer.setPaused(true);
                        this.bannerState = 0;
                        this.flashTimer.reset();
                    }
                }
                if (this.bannerState == 4) {
                    if (this.flashTimer.getCount() < 2) {
                        painter.drawImageAt(this.cheatImage04, new Point(GameConfig.screenWidth / 2 - this.cheatImage04.getWidth() / 2, 65.0f), 0);
                    }
                    else {
                        this.flashTimer.setPaused(true);
                        this.bannerState = 0;
                        this.flashTimer.reset();
                    }
                }
                if (this.bannerState == 5) {
                    if (this.flashTimer.getCount() < 2) {
                        painter.drawImageAt(this.cheatImage05, new Point(GameConfig.screenWidth / 2 - this.cheatImage05.getWidth() / 2, 65.0f), 0);
                    }
                    else {
                        this.flashTimer.setPaused(true);
                        this.bannerState = 0;
                        this.flashTimer.reset();
                    }
                }
            }
        }
    }

    /**
     * Runs three stages each frame. Menu input and idle motion run while the menu is open and the
     * panel is closed, the exit hop runs while inExitAnimation is set, and typing runs while the
     * panel is open. A close() in an earlier stage sets closed and clears inExitAnimation, so the
     * later stages are skipped in that same frame.
     */
    @Override
    public final void onLateUpdate() {
        if (!this.closed && !this.inExitAnimation && !EntityManager.contains(this.codePanel)) {
            // Replays the title animation after a random delay of 2 to 7 shuffleTimer counts.
            if (this.shuffleTimer.getCount() >= this.nextShuffleAt) {
                // titleFrames plays once per trigger. The check below puts the title back on
                // frame0 as soon as frame 7 is shown.
                this.titleBar.setFrameSequence(this.titleFrames);
                this.nextShuffleAt = RandomRange.randomInt(2, 7);
                this.shuffleTimer.reset();
            }
            if (this.titleBar.getFrame() == 7) {
                this.titleBar.setFrameSequence(GameConfig.frame0);
            }
            // With rotated controls the direction keys are remapped.
            if ((KeyState.isJustPressed(KeyState.KEY_UP) || KeyState.isJustPressed(KeyState.KEY_2) || KeyState.isJustPressed(KeyState.KEY_T)) && !GameConfig.rotatedControls
                    || (KeyState.isJustPressed(KeyState.KEY_RIGHT) || KeyState.isJustPressed(KeyState.KEY_6) || KeyState.isJustPressed(KeyState.KEY_H)) && GameConfig.rotatedControls) {
                this.comboCount = 0;
                if (this.cursor.getY() == 165) {
                    this.playButton.setFrameSequence(GameConfig.normalSequence);
                    this.shopButton.setFrameSequence(GameConfig.normalSequence);
                    this.exitButton.setFrameSequence(GameConfig.highlightSequence);
                    this.achievementsButton.setFrameSequence(GameConfig.normalSequence);
                    this.helpButton.setFrameSequence(GameConfig.normalSequence);
                    this.cursor.setPosition(this.cursor.getX(), 250);
                }
                else if (this.cursor.getY() == 186) {
                    this.cursor.setPosition(this.cursor.getX(), 165);
                    this.playButton.setFrameSequence(GameConfig.highlightSequence);
                    this.shopButton.setFrameSequence(GameConfig.normalSequence);
                    this.achievementsButton.setFrameSequence(GameConfig.normalSequence);
                    this.exitButton.setFrameSequence(GameConfig.normalSequence);
                    this.helpButton.setFrameSequence(GameConfig.normalSequence);
                }
                else if (this.cursor.getY() == 207) {
                    this.cursor.setPosition(this.cursor.getX(), 186);
                    this.playButton.setFrameSequence(GameConfig.normalSequence);
                    this.shopButton.setFrameSequence(GameConfig.highlightSequence);
                    this.achievementsButton.setFrameSequence(GameConfig.normalSequence);
                    this.exitButton.setFrameSequence(GameConfig.normalSequence);
                    this.helpButton.setFrameSequence(GameConfig.normalSequence);
                }
                else if (this.cursor.getY() == 228) {
                    this.cursor.setPosition(this.cursor.getX(), 207);
                    this.playButton.setFrameSequence(GameConfig.normalSequence);
                    this.shopButton.setFrameSequence(GameConfig.normalSequence);
                    this.achievementsButton.setFrameSequence(GameConfig.highlightSequence);
                    this.exitButton.setFrameSequence(GameConfig.normalSequence);
                    this.helpButton.setFrameSequence(GameConfig.normalSequence);
                }
                else {
                    this.cursor.setPosition(this.cursor.getX(), 228);
                    this.playButton.setFrameSequence(GameConfig.normalSequence);
                    this.shopButton.setFrameSequence(GameConfig.normalSequence);
                    this.helpButton.setFrameSequence(GameConfig.highlightSequence);
                    this.achievementsButton.setFrameSequence(GameConfig.normalSequence);
                    this.exitButton.setFrameSequence(GameConfig.normalSequence);
                }
                // Up is the expected key at combo steps 1 and 6. The buffer is overwritten with
                // the prefix reached so far rather than appended to.
                if (this.cheatStep == 1) {
                    this.cheatBuffer = "do";
                    ++this.cheatStep;
                }
                else if (this.cheatStep == 6) {
                    this.cheatBuffer = "dovahki";
                    ++this.cheatStep;
                }
                else {
                    this.cheatBuffer = "*";
                    this.cheatStep = 0;
                }
            }
            else if ((KeyState.isJustPressed(KeyState.KEY_DOWN) || KeyState.isJustPressed(KeyState.KEY_8) || KeyState.isJustPressed(KeyState.KEY_B)) && !GameConfig.rotatedControls
                    || (KeyState.isJustPressed(KeyState.KEY_LEFT) || KeyState.isJustPressed(KeyState.KEY_4) || KeyState.isJustPressed(KeyState.KEY_F)) && GameConfig.rotatedControls) {
                this.comboCount = 0;
                if (this.cursor.getY() == 165) {
                    this.cursor.setPosition(this.cursor.getX(), 186);
                    this.playButton.setFrameSequence(GameConfig.normalSequence);
                    this.shopButton.setFrameSequence(GameConfig.highlightSequence);
                    this.achievementsButton.setFrameSequence(GameConfig.normalSequence);
                    this.exitButton.setFrameSequence(GameConfig.normalSequence);
                    this.helpButton.setFrameSequence(GameConfig.normalSequence);
                }
                else if (this.cursor.getY() == 186) {
                    this.cursor.setPosition(this.cursor.getX(), 207);
                    this.playButton.setFrameSequence(GameConfig.normalSequence);
                    this.shopButton.setFrameSequence(GameConfig.normalSequence);
                    this.achievementsButton.setFrameSequence(GameConfig.highlightSequence);
                    this.exitButton.setFrameSequence(GameConfig.normalSequence);
                    this.helpButton.setFrameSequence(GameConfig.normalSequence);
                }
                else if (this.cursor.getY() == 207) {
                    this.cursor.setPosition(this.cursor.getX(), 228);
                    this.playButton.setFrameSequence(GameConfig.normalSequence);
                    this.shopButton.setFrameSequence(GameConfig.normalSequence);
                    this.achievementsButton.setFrameSequence(GameConfig.normalSequence);
                    this.exitButton.setFrameSequence(GameConfig.normalSequence);
                    this.helpButton.setFrameSequence(GameConfig.highlightSequence);
                }
                else if (this.cursor.getY() == 228) {
                    this.cursor.setPosition(this.cursor.getX(), 250);
                    this.playButton.setFrameSequence(GameConfig.normalSequence);
                    this.shopButton.setFrameSequence(GameConfig.normalSequence);
                    this.achievementsButton.setFrameSequence(GameConfig.normalSequence);
                    this.helpButton.setFrameSequence(GameConfig.normalSequence);
                    this.exitButton.setFrameSequence(GameConfig.highlightSequence);
                }
                else {
                    this.cursor.setPosition(this.cursor.getX(), 165);
                    this.playButton.setFrameSequence(GameConfig.highlightSequence);
                    this.shopButton.setFrameSequence(GameConfig.normalSequence);
                    this.achievementsButton.setFrameSequence(GameConfig.normalSequence);
                    this.helpButton.setFrameSequence(GameConfig.normalSequence);
                    this.exitButton.setFrameSequence(GameConfig.normalSequence);
                }
                // Down is expected at combo steps 2, 3 and 7. Any other step restarts the combo.
                if (this.cheatStep == 2 || this.cheatStep == 3) {
                    this.cheatBuffer = "dova";
                    ++this.cheatStep;
                }
                else if (this.cheatStep == 7) {
                    this.cheatBuffer = "dovahkii";
                    ++this.cheatStep;
                }
                else {
                    this.cheatBuffer = "*";
                    this.cheatStep = 0;
                }
            }
            else if ((KeyState.isJustPressed(KeyState.KEY_RIGHT) || KeyState.isJustPressed(KeyState.KEY_6) || KeyState.isJustPressed(KeyState.KEY_H)) && !GameConfig.rotatedControls
                    || (KeyState.isJustPressed(KeyState.KEY_DOWN) || KeyState.isJustPressed(KeyState.KEY_8) || KeyState.isJustPressed(KeyState.KEY_B)) && GameConfig.rotatedControls) {
                this.comboCount = 0;
                // The full combo is right, up, down, down, left, left, up, down, left and then
                // right. This takes cheatStep from 0 to 9 and leaves cheatBuffer equal to
                // "dovahkiin" for the compare below.
                if (this.cheatStep == 0) {
                    this.cheatBuffer = "d";
                    ++this.cheatStep;
                }
                else {
                    // The combo takes effect only once; after that skinPowerActive blocks it.
                    if (this.cheatBuffer.compareTo("dovahkiin") == 0 && !GameConfig.skinPowerActive && this.cheatStep == 9) {
                        MusicPlayer.getInstance().play("/audio/Game Over Theme.mid", "audio/midi");
                        // On success the counters are assigned fixed values rather than added to.
                        // skinIndex is forced to 99, which also makes the skin-cycling code below
                        // skip.
                        GameConfig.skinPowerActive = true;
                        GameConfig.skinUses = 30;
                        GameConfig.helmetCount = 1;
                        GameConfig.extraLives = 1;
                        GameConfig.skinIndex = 99;
                    }
                    // Whether or not it matched, any right press after step 0 ends the combo.
                    this.cheatBuffer = "*";
                    this.cheatStep = 0;
                }
                // The bounce is armed only when the player is upright, not sliding, not already
                // locked and still on screen. bounceLocked then blocks further right presses from
                // advancing the skin until the player has left the screen.
                if (!this.player.sliding && !this.player.sceneBodySprite.isFlipped() && !this.bounceLocked && this.player.sceneBodySprite.getX() < GameConfig.screenWidth) {
                    this.bounceLocked = true;
                    if (!GameConfig.skinPowerActive) {
                        // Without skinPowerActive, skinIndex advances by one and falls back to 0
                        // past the end of skinStates or on an entry of 0. For example, with
                        // entries {1, 1, 0} and skinIndex 1, it becomes 2, finds 0 and goes back
                        // to 0.
                        if (++GameConfig.skinIndex > GameConfig.skinStates.length - 1) {
                            GameConfig.skinIndex = 0;
                        }
                        else if (GameConfig.skinStates[GameConfig.skinIndex] == 0) {
                            GameConfig.skinIndex = 0;
                        }
                    }
                }
            }
            else if ((KeyState.isJustPressed(KeyState.KEY_LEFT) || KeyState.isJustPressed(KeyState.KEY_4) || KeyState.isJustPressed(KeyState.KEY_F)) && !GameConfig.rotatedControls
                    || (KeyState.isJustPressed(KeyState.KEY_UP) || KeyState.isJustPressed(KeyState.KEY_2) || KeyState.isJustPressed(KeyState.KEY_T)) && GameConfig.rotatedControls) {
                ++this.comboCount;
                // Repeated presses open the code entry panel.
                if (this.comboCount > 2 && !Main.trial) {
                    EntityManager.queueAdd(this.codePanel);
                    // Letter cells are placed 15 per row, 11 px apart, in rows 12 and 28 px below
                    // the panel top. For example, cell 17 lands at panel X + 8 + 2 × 11 = panel X
                    // + 30 on the second row.
                    for (int i = 0; i < this.letterGrid.sprites.length; ++i) {
                        if (i < 15) {
                            this.letterGrid.sprites[i].setPosition(this.codePanel.getX() + 8 + i * 11, this.codePanel.getY() + 12);
                        }
                        else {
                            this.letterGrid.sprites[i].setPosition(this.codePanel.getX() + 8 + (i - 15) * 11, this.codePanel.getY() + 28);
                        }
                        EntityManager.queueAdd(this.letterGrid.sprites[i]);
                    }
                }
                if (this.cheatStep == 4 || this.cheatStep == 5) {
                    this.cheatBuffer = "dovahk";
                    ++this.cheatStep;
                }
                else if (this.cheatStep == 8) {
                    this.cheatBuffer = "dovahkiin";
                    ++this.cheatStep;
                }
                else {
                    this.cheatBuffer = "*";
                    this.cheatStep = 0;
                }
            }
            // Past the right edge the lock is cleared. While the bounce keeps sliding set, the
            // re-entry below does not fire, so the player first makes one normal landing off
            // screen, which clears sliding.
            if (this.player.sceneBodySprite.getX() >= GameConfig.screenWidth) {
                this.bounceLocked = false;
                if (!this.player.sliding && this.player.sceneBodySprite.isFlipped()) {
                    this.player.sliding = true;
                    this.player.sceneBodySprite.setFlipped(false);
                    this.helmetSprite.setFlipped(false);
                    this.player.sceneBodySprite.setFrameSequence(GameConfig.frame2);
                    this.helmetSprite.setFrameSequence(GameConfig.frame2);
                    // Re-entry unflips the player, jumps it with hopSpeed and sets sliding.
                    // refreshSkin is called at this point, so a skin chosen by the right press
                    // shows as the player comes back.
                    this.velocityY = GameConfig.jumpSpeed;
                    this.velocityX = GameConfig.hopSpeed;
                    this.player.refreshSkin();
                    // With skinPowerActive on, each re-entry flashes banner 1.
                    if (GameConfig.skinPowerActive) {
                        this.bannerState = 1;
                        this.flashTimer.start();
                    }
                }
            }
            // Shared vertical motion. Once the speed has climbed more than 1 above jumpSpeed,
            // the sprites switch from the landing frame to the rising one.
            this.velocityY += GameConfig.gravity;
            if (this.velocityY > GameConfig.jumpSpeed + 1) {
                this.player.sceneBodySprite.setFrameSequence(GameConfig.frame0);
                this.helmetSprite.setFrameSequence(GameConfig.frame0);
            }
            // Velocity is a float but the sprite stores ints, so the fractional part of each step
            // is truncated away.
            this.player.sceneBodySprite.setPosition(this.player.sceneBodySprite.getX() + this.velocityX, (int)(this.player.sceneBodySprite.getY() + this.velocityY));
            this.helmetSprite.setPosition(this.player.sceneBodySprite.getPosition());
            // This ends the re-entry slide. The sliding, unflipped player stops moving sideways
            // once its X is under 180, and its next landing clears sliding.
            if (this.player.sceneBodySprite.getX() < 180 && this.player.sliding && !this.player.sceneBodySprite.isFlipped()) {
                this.velocityX = 0;
            }
            // 218 is the floor line. Landings snap Y to 217 so that the next frame starts just
            // above it and the landing is not detected twice.
            if (this.player.sceneBodySprite.getY() >= 218) {
                if (!this.bounceLocked) {
                    this.player.sliding = false;
                    // A normal landing starts a smaller hop, 4 above jumpSpeed.
                    this.velocityY = GameConfig.jumpSpeed + 4;
                    this.velocityX = 0;
                    this.player.sceneBodySprite.setFrameSequence(GameConfig.frame2);
                    this.player.sceneBodySprite.setPosition(this.player.sceneBodySprite.getX(), 217);
                    this.helmetSprite.setFrameSequence(GameConfig.frame2);
                    this.helmetSprite.setPosition(this.player.sceneBodySprite.getPosition());
                }
                else {
                    this.velocityX = GameConfig.bounceSpeed;
                    this.player.sliding = true;
                    this.player.sceneBodySprite.setFlipped(true);
                    this.helmetSprite.setFlipped(true);
                    this.player.sceneBodySprite.setFrameSequence(GameConfig.frame2);
                    this.player.sceneBodySprite.setPosition(this.player.sceneBodySprite.getX(), 217);
                    this.helmetSprite.setFrameSequence(GameConfig.frame2);
                    this.helmetSprite.setPosition(this.player.sceneBodySprite.getPosition());
                    this.velocityY = GameConfig.jumpSpeed;
                }
            }
            // Cursor bob. The speed grows by 0.4 per frame, reaching X 60 on the left stops the
            // arrow there, and passing its rest spot beside playButton snaps it back with speed
            // -6.
            this.cursorSpeed += this.cursorAcceleration;
            this.cursor.setPosition((int)(this.cursor.getX() + this.cursorSpeed), this.cursor.getY());
            if (this.cursor.getX() < 60) {
                this.cursorSpeed = 0.0;
                this.cursor.setPosition(60, this.cursor.getY());
            }
            else if (this.cursor.getX() > this.playButton.getX() - this.cursor.getWidth() - 5) {
                this.cursorSpeed = -6.0;
                this.cursor.setPosition(this.playButton.getX() - this.cursor.getWidth() - 5, this.cursor.getY());
            }
            // Confirm is 5, FIRE or G. Every item except Play closes the menu and sets the next
            // screenId: Shop at 186 sets 2, Achievements at 207 sets 4, Help at 228 sets 10 and
            // Exit at 250 sets 666.
            if (KeyState.isJustPressed(KeyState.KEY_5) || KeyState.isJustPressed(KeyState.KEY_FIRE) || KeyState.isJustPressed(KeyState.KEY_G)) {
                if (this.cursor.getY() == 186) {
                    this.close();
                    ScreenManager.screenId = 2;
                }
                else if (this.cursor.getY() == 165 && !this.player.sliding) {
                    EntityManager.queueRemove(this.cursor);
                    EntityManager.queueRemove(this.playButton);
                    EntityManager.queueRemove(this.shopButton);
                    EntityManager.queueRemove(this.achievementsButton);
                    EntityManager.queueRemove(this.exitButton);
                    EntityManager.queueRemove(this.helpButton);
                    EntityManager.queueRemove(this.bottomBar);
                    EntityManager.queueRemove(this.titleBar);
                    // The counter is released here because close() releases it only while the
                    // cursor is still in EntityManager.
                    this.scoreCounter.release();
                    this.inExitAnimation = true;
                    this.player.sceneBodySprite.setFrameSequence(GameConfig.frame2);
                    this.helmetSprite.setFrameSequence(GameConfig.frame2);
                    this.velocityY = GameConfig.jumpSpeed;
                    // The player is placed at (170,225) and launched left with velocityX -5. This
                    // matches the centerPlatformHit drawing check in onRender.
                    this.velocityX = -5;
                    this.player.sceneBodySprite.setPosition(170, 225);
                    this.helmetSprite.setPosition(this.player.sceneBodySprite.getPosition());
                }
                else if (this.cursor.getY() == 250) {
                    this.close();
                    ScreenManager.screenId = 666;
                }
                else if (this.cursor.getY() == 207) {
                    this.close();
                    ScreenManager.screenId = 4;
                }
                else if (this.cursor.getY() == 228) {
                    this.close();
                    ScreenManager.screenId = 10;
                }
            }
        }
        // The exit hop uses the same gravity and movement as the idle player, plus a landing test
        // against each ledge in platforms.
        if (this.inExitAnimation) {
            this.velocityY += GameConfig.gravity;
            if (this.velocityY > GameConfig.jumpSpeed + 1) {
                this.player.sceneBodySprite.setFrameSequence(GameConfig.frame0);
                this.helmetSprite.setFrameSequence(GameConfig.frame0);
            }
            this.player.sceneBodySprite.setPosition(this.player.sceneBodySprite.getX() + this.velocityX, (int)(this.player.sceneBodySprite.getY() + this.velocityY));
            this.helmetSprite.setPosition(this.player.sceneBodySprite.getPosition());
            // The collision probe footSprite follows the player with a different X offset when
            // flipped and a different Y offset for the jump frames. feetBox covers the lower half
            // of that probe.
            if (this.player.sceneBodySprite.getFrameSequence() == GameConfig.frame2) {
                if (!this.player.sceneBodySprite.isFlipped()) {
                    this.player.footSprite.setPosition(this.player.sceneBodySprite.getX() + 16, this.player.sceneBodySprite.getY() + 58);
                }
                else {
                    this.player.footSprite.setPosition(this.player.sceneBodySprite.getX() + 27, this.player.sceneBodySprite.getY() + 58);
                }
            }
            else if (!this.player.sceneBodySprite.isFlipped()) {
                this.player.footSprite.setPosition(this.player.sceneBodySprite.getX() + 16, this.player.sceneBodySprite.getY() + 62);
            }
            else {
                this.player.footSprite.setPosition(this.player.sceneBodySprite.getX() + 27, this.player.sceneBodySprite.getY() + 62);
            }
            this.player.feetBox.setPosition(this.player.footSprite.getX(), this.player.footSprite.getY() + this.player.footSprite.getHeight() / 2);
            for (int i = 0; i < this.platforms.length; ++i) {
                // A landing counts only while falling (velocityY > 0), with the probe top inside
                // the 47 px wide platform. Platform 0 only bounces the player; platform 1 also
                // marks the centre tile as hit.
                if ((this.player.feetBox.getY() >= this.platforms[i].getY() || this.player.feetBox.getY() + this.player.feetBox.getHeight() >= this.platforms[i].getY()) && this.player.feetBox.getY() <= this.platforms[i].getY() && (this.player.feetBox.getX() >= this.platforms[i].getX() || this.player.feetBox.getX() + this.player.feetBox.getWidth() >= this.platforms[i].getX()) && this.player.feetBox.getX() <= this.platforms[i].getX() + 47.0f && this.velocityY > 0.0f) {
                    this.player.sceneBodySprite.setFrameSequence(GameConfig.frame0);
                    this.helmetSprite.setFrameSequence(GameConfig.frame0);
                    // Only a real fall with velocityY above 1 restarts the jump and clears
                    // player.hurt. A touch with velocityY between 0 and 1 just shows frame0.
                    if (this.velocityY > 1.0f) {
                        this.player.sceneBodySprite.setFrameSequence(GameConfig.frame2);
                        this.helmetSprite.setFrameSequence(GameConfig.frame2);
                        this.velocityY = GameConfig.jumpSpeed;
                        this.player.hurt = false;
                    }
                    // The velocityX values chain the ledges. Platform 0 keeps the leftward -5,
                    // platform 1 keeps -5 and marks the centre tile hit, platform 2 turns the
                    // player right at 5 and flips it, and platform 3 stops sideways motion so it
                    // can rise off the top.
                    if (i == 2) {
                        this.velocityX = 5;
                        this.player.sceneBodySprite.setFlipped(true);
                        this.helmetSprite.setFlipped(true);
                    }
                    else if (i == 1) {
                        this.velocityX = -5;
                        this.centerPlatformHit = true;
                    }
                    else if (i == 3) {
                        this.velocityX = 0;
                        this.player.sceneBodySprite.setFlipped(false);
                        this.helmetSprite.setFlipped(false);
                    }
                }
            }
            // Leaving the top requires velocityX 0, which only platform 3 sets.
            if (this.player.sceneBodySprite.getY() < -10 && this.velocityX == 0) {
                this.close();
                // When both code-word flags are set, startAtLevelTwo takes priority.
                if (!GameConfig.startAtLevelTwo && !GameConfig.startAtLevelThree) {
                    ScreenManager.screenId = 5;
                }
                else {
                    // checkpointMode is set only for the two level-start routes. Otherwise play
                    // starts with screenId 5.
                    GameConfig.checkpointMode = true;
                    if (GameConfig.startAtLevelTwo) {
                        ScreenManager.screenId = 6;
                    }
                    else if (GameConfig.startAtLevelThree) {
                        ScreenManager.screenId = 7;
                    }
                }
            }
        }
        // Code panel input. It runs only while the panel is open and the screen is not closed.
        if (!this.closed && EntityManager.contains(this.codePanel)) {
            // Confirm removes the panel and every cell sprite, resets the typing position, and
            // then tests typedWord. A match plays the same MIDI file, changes one GameConfig value
            // and starts a banner.
            if (KeyState.isJustPressed(KeyState.KEY_FIRE) || KeyState.isJustPressed(KeyState.KEY_ENTER)) {
                EntityManager.queueRemove(this.codePanel);
                for (int i = 0; i < this.letterGrid.sprites.length; ++i) {
                    this.letterTimer.reset();
                    this.letterTimer.setPaused(true);
                    this.letterPos = 0;
                    this.letterGrid.reset();
                    EntityManager.queueRemove(this.letterGrid.sprites[i]);
                }
                // bannerState is cleared first, so a failed entry also cancels any banner that was
                // still flashing.
                this.bannerState = 0;
                // typedWord must match one of the stored words exactly, including length; anything
                // else only clears the entry. levelTwoWord and levelThreeWord work only once per
                // screen.
                if (this.typedWord.compareTo(this.coinsWord) == 0) {
                    MusicPlayer.getInstance().play("/audio/Game Over Theme.mid", "audio/midi");
                    // coinsWord adds creditCheatBonus each time, so repeating it keeps adding.
                    // livesWord and helmetsWord assign fixed values, so repeating them changes
                    // nothing further.
                    GameConfig.savedCoins += GameConfig.creditCheatBonus;
                    this.flashTimer.start();
                    this.bannerState = 3;
                }
                else if (this.typedWord.compareTo(this.livesWord) == 0) {
                    MusicPlayer.getInstance().play("/audio/Game Over Theme.mid", "audio/midi");
                    GameConfig.extraLives = GameConfig.powerCheatValue;
                    this.flashTimer.start();
                    this.bannerState = 2;
                }
                else if (this.typedWord.compareTo(this.helmetsWord) == 0) {
                    MusicPlayer.getInstance().play("/audio/Game Over Theme.mid", "audio/midi");
                    GameConfig.helmetCount = GameConfig.helmCheatAmount;
                    // The helm overlay is queued if buildBackground skipped it, so the helm
                    // appears on the menu player at once.
                    if (!EntityManager.contains(this.helmetSprite)) {
                        EntityManager.queueAdd(this.helmetSprite);
                    }
                    this.flashTimer.start();
                    this.bannerState = 4;
                }
                else if (this.typedWord.compareTo(this.levelTwoWord) == 0) {
                    // Both level words share banner 5. Each does nothing while its flag is already
                    // set, so neither can restart the jingle.
                    if (!GameConfig.startAtLevelTwo) {
                        MusicPlayer.getInstance().play("/audio/Game Over Theme.mid", "audio/midi");
                        GameConfig.startAtLevelTwo = true;
                        this.flashTimer.start();
                        this.bannerState = 5;
                    }
                }
                else if (this.typedWord.compareTo(this.levelThreeWord) == 0 && !GameConfig.startAtLevelThree) {
                    MusicPlayer.getInstance().play("/audio/Game Over Theme.mid", "audio/midi");
                    GameConfig.startAtLevelThree = true;
                    this.flashTimer.start();
                    this.bannerState = 5;
                }
                // Whatever matched, the typed text, pending character and left-press count are
                // cleared, so reopening the panel starts empty. letterPos was already reset in the
                // loop above.
                this.typedWord = "";
                this.pendingChar = "";
                this.comboCount = 0;
            }
            // letterGrid.armed is re-armed only on a frame with no new key press, so a commit
            // never happens on the same frame as a key press.
            if (KeyState.noKeysJustPressed()) {
                // Once armed, the flag stays set until a commit or backspace clears it.
                this.letterGrid.armed = true;
            }
            // Keys 0 and 1 enter only their digit. Keys 2 to 9 cycle through letters and then the
            // digit.
            if (KeyState.isJustPressed(KeyState.KEY_0)) {
                this.letterTimer.reset();
                this.letterTimer.start();
                this.letterGrid.setDigit(0, this.letterPos);
                this.pendingChar = "0";
            }
            else if (KeyState.isJustPressed(KeyState.KEY_1)) {
                this.letterTimer.reset();
                this.letterTimer.start();
                this.letterGrid.setDigit(1, this.letterPos);
                this.pendingChar = "1";
            }
            else if (KeyState.isJustPressed(KeyState.KEY_2)) {
                this.letterTimer.reset();
                this.letterTimer.start();
                if (this.letterStep == 3) {
                    this.letterGrid.setDigit(2, this.letterPos);
                    this.pendingChar = "2";
                }
                else if (this.letterStep == 0) {
                    this.letterGrid.setLetter('A', this.letterPos);
                    this.pendingChar = "a";
                }
                else if (this.letterStep == 1) {
                    this.letterGrid.setLetter('B', this.letterPos);
                    this.pendingChar = "b";
                }
                else {
                    this.letterGrid.setLetter('C', this.letterPos);
                    this.pendingChar = "c";
                }
                // After the digit state, letterStep wraps to 0, so a fifth press of 2 gives A
                // again.
                ++this.letterStep;
                if (this.letterStep > 3) {
                    this.letterStep = 0;
                }
            }
            else if (KeyState.isJustPressed(KeyState.KEY_3)) {
                this.letterTimer.reset();
                this.letterTimer.start();
                if (this.letterStep == 3) {
                    this.letterGrid.setDigit(3, this.letterPos);
                    this.pendingChar = "3";
                }
                else if (this.letterStep == 0) {
                    this.letterGrid.setLetter('D', this.letterPos);
                    this.pendingChar = "d";
                }
                else if (this.letterStep == 1) {
                    this.letterGrid.setLetter('E', this.letterPos);
                    this.pendingChar = "e";
                }
                else {
                    this.letterGrid.setLetter('F', this.letterPos);
                    this.pendingChar = "f";
                }
                ++this.letterStep;
                if (this.letterStep > 3) {
                    this.letterStep = 0;
                }
            }
            else if (KeyState.isJustPressed(KeyState.KEY_4)) {
                this.letterTimer.reset();
                this.letterTimer.start();
                if (this.letterStep == 3) {
                    this.letterGrid.setDigit(4, this.letterPos);
                    this.pendingChar = "4";
                }
                else if (this.letterStep == 0) {
                    this.letterGrid.setLetter('G', this.letterPos);
                    this.pendingChar = "g";
                }
                else if (this.letterStep == 1) {
                    this.letterGrid.setLetter('H', this.letterPos);
                    this.pendingChar = "h";
                }
                else {
                    this.letterGrid.setLetter('I', this.letterPos);
                    this.pendingChar = "i";
                }
                ++this.letterStep;
                if (this.letterStep > 3) {
                    this.letterStep = 0;
                }
            }
            else if (KeyState.isJustPressed(KeyState.KEY_5)) {
                this.letterTimer.reset();
                this.letterTimer.start();
                if (this.letterStep == 3) {
                    this.letterGrid.setDigit(5, this.letterPos);
                    this.pendingChar = "5";
                }
                else if (this.letterStep == 0) {
                    this.letterGrid.setLetter('J', this.letterPos);
                    this.pendingChar = "j";
                }
                else if (this.letterStep == 1) {
                    this.letterGrid.setLetter('K', this.letterPos);
                    this.pendingChar = "k";
                }
                else {
                    this.letterGrid.setLetter('L', this.letterPos);
                    this.pendingChar = "l";
                }
                ++this.letterStep;
                if (this.letterStep > 3) {
                    this.letterStep = 0;
                }
            }
            else if (KeyState.isJustPressed(KeyState.KEY_6)) {
                this.letterTimer.reset();
                this.letterTimer.start();
                if (this.letterStep == 3) {
                    this.letterGrid.setDigit(6, this.letterPos);
                    this.pendingChar = "6";
                }
                else if (this.letterStep == 0) {
                    this.letterGrid.setLetter('M', this.letterPos);
                    this.pendingChar = "m";
                }
                else if (this.letterStep == 1) {
                    this.letterGrid.setLetter('N', this.letterPos);
                    this.pendingChar = "n";
                }
                else {
                    this.letterGrid.setLetter('O', this.letterPos);
                    this.pendingChar = "o";
                }
                ++this.letterStep;
                if (this.letterStep > 3) {
                    this.letterStep = 0;
                }
            }
            else if (KeyState.isJustPressed(KeyState.KEY_7)) {
                this.letterTimer.reset();
                this.letterTimer.start();
                if (this.letterStep == 4) {
                    this.letterGrid.setDigit(7, this.letterPos);
                    this.pendingChar = "7";
                }
                else if (this.letterStep == 0) {
                    this.letterGrid.setLetter('P', this.letterPos);
                    this.pendingChar = "p";
                }
                else if (this.letterStep == 1) {
                    this.letterGrid.setLetter('Q', this.letterPos);
                    this.pendingChar = "q";
                }
                else if (this.letterStep == 2) {
                    this.letterGrid.setLetter('R', this.letterPos);
                    this.pendingChar = "r";
                }
                else {
                    this.letterGrid.setLetter('S', this.letterPos);
                    this.pendingChar = "s";
                }
                ++this.letterStep;
                if (this.letterStep > 4) {
                    this.letterStep = 0;
                }
            }
            else if (KeyState.isJustPressed(KeyState.KEY_8)) {
                this.letterTimer.reset();
                this.letterTimer.start();
                if (this.letterStep == 3) {
                    this.letterGrid.setDigit(8, this.letterPos);
                    this.pendingChar = "8";
                }
                else if (this.letterStep == 0) {
                    this.letterGrid.setLetter('T', this.letterPos);
                    this.pendingChar = "t";
                }
                else if (this.letterStep == 1) {
                    this.letterGrid.setLetter('U', this.letterPos);
                    this.pendingChar = "u";
                }
                else {
                    this.letterGrid.setLetter('V', this.letterPos);
                    this.pendingChar = "v";
                }
                ++this.letterStep;
                if (this.letterStep > 3) {
                    this.letterStep = 0;
                }
            }
            else if (KeyState.isJustPressed(KeyState.KEY_9)) {
                this.letterTimer.reset();
                this.letterTimer.start();
                if (this.letterStep == 4) {
                    this.letterGrid.setDigit(9, this.letterPos);
                    this.pendingChar = "9";
                }
                else if (this.letterStep == 0) {
                    this.letterGrid.setLetter('W', this.letterPos);
                    this.pendingChar = "w";
                }
                else if (this.letterStep == 1) {
                    this.letterGrid.setLetter('X', this.letterPos);
                    this.pendingChar = "x";
                }
                else if (this.letterStep == 2) {
                    this.letterGrid.setLetter('Y', this.letterPos);
                    this.pendingChar = "y";
                }
                else {
                    this.letterGrid.setLetter('Z', this.letterPos);
                    this.pendingChar = "z";
                }
                ++this.letterStep;
                if (this.letterStep > 4) {
                    this.letterStep = 0;
                }
            }
            else if (KeyState.isJustPressed(KeyState.KEY_A)) {
                this.letterTimer.reset();
                this.letterTimer.start();
                this.letterGrid.setLetter('A', this.letterPos);
                this.pendingChar = "a";
            }
            else if (KeyState.isJustPressed(KeyState.KEY_B)) {
                this.letterTimer.reset();
                this.letterTimer.start();
                this.letterGrid.setLetter('B', this.letterPos);
                this.pendingChar = "b";
            }
            else if (KeyState.isJustPressed(KeyState.KEY_C)) {
                this.letterTimer.reset();
                this.letterTimer.start();
                this.letterGrid.setLetter('C', this.letterPos);
                this.pendingChar = "c";
            }
            else if (KeyState.isJustPressed(KeyState.KEY_D)) {
                this.letterTimer.reset();
                this.letterTimer.start();
                this.letterGrid.setLetter('D', this.letterPos);
                this.pendingChar = "d";
            }
            else if (KeyState.isJustPressed(KeyState.KEY_E)) {
                this.letterTimer.reset();
                this.letterTimer.start();
                this.letterGrid.setLetter('E', this.letterPos);
                this.pendingChar = "e";
            }
            else if (KeyState.isJustPressed(KeyState.KEY_F)) {
                this.letterTimer.reset();
                this.letterTimer.start();
                this.letterGrid.setLetter('F', this.letterPos);
                this.pendingChar = "f";
            }
            else if (KeyState.isJustPressed(KeyState.KEY_G)) {
                this.letterTimer.reset();
                this.letterTimer.start();
                this.letterGrid.setLetter('G', this.letterPos);
                this.pendingChar = "g";
            }
            else if (KeyState.isJustPressed(KeyState.KEY_H)) {
                this.letterTimer.reset();
                this.letterTimer.start();
                this.letterGrid.setLetter('H', this.letterPos);
                this.pendingChar = "h";
            }
            else if (KeyState.isJustPressed(KeyState.KEY_I)) {
                this.letterTimer.reset();
                this.letterTimer.start();
                this.letterGrid.setLetter('I', this.letterPos);
                this.pendingChar = "i";
            }
            else if (KeyState.isJustPressed(KeyState.KEY_J)) {
                this.letterTimer.reset();
                this.letterTimer.start();
                this.letterGrid.setLetter('J', this.letterPos);
                this.pendingChar = "j";
            }
            else if (KeyState.isJustPressed(KeyState.KEY_K)) {
                this.letterTimer.reset();
                this.letterTimer.start();
                this.letterGrid.setLetter('K', this.letterPos);
                this.pendingChar = "k";
            }
            else if (KeyState.isJustPressed(KeyState.KEY_L)) {
                this.letterTimer.reset();
                this.letterTimer.start();
                this.letterGrid.setLetter('L', this.letterPos);
                this.pendingChar = "l";
            }
            else if (KeyState.isJustPressed(KeyState.KEY_M)) {
                this.letterTimer.reset();
                this.letterTimer.start();
                this.letterGrid.setLetter('M', this.letterPos);
                this.pendingChar = "m";
            }
            else if (KeyState.isJustPressed(KeyState.KEY_N)) {
                this.letterTimer.reset();
                this.letterTimer.start();
                this.letterGrid.setLetter('N', this.letterPos);
                this.pendingChar = "n";
            }
            else if (KeyState.isJustPressed(KeyState.KEY_O)) {
                this.letterTimer.reset();
                this.letterTimer.start();
                this.letterGrid.setLetter('O', this.letterPos);
                this.pendingChar = "o";
            }
            else if (KeyState.isJustPressed(KeyState.KEY_P)) {
                this.letterTimer.reset();
                this.letterTimer.start();
                this.letterGrid.setLetter('P', this.letterPos);
                this.pendingChar = "p";
            }
            else if (KeyState.isJustPressed(KeyState.KEY_Q)) {
                this.letterTimer.reset();
                this.letterTimer.start();
                this.letterGrid.setLetter('Q', this.letterPos);
                this.pendingChar = "q";
            }
            else if (KeyState.isJustPressed(KeyState.KEY_R)) {
                this.letterTimer.reset();
                this.letterTimer.start();
                this.letterGrid.setLetter('R', this.letterPos);
                this.pendingChar = "r";
            }
            else if (KeyState.isJustPressed(KeyState.KEY_S)) {
                this.letterTimer.reset();
                this.letterTimer.start();
                this.letterGrid.setLetter('S', this.letterPos);
                this.pendingChar = "s";
            }
            else if (KeyState.isJustPressed(KeyState.KEY_T)) {
                this.letterTimer.reset();
                this.letterTimer.start();
                this.letterGrid.setLetter('T', this.letterPos);
                this.pendingChar = "t";
            }
            else if (KeyState.isJustPressed(KeyState.KEY_U)) {
                this.letterTimer.reset();
                this.letterTimer.start();
                this.letterGrid.setLetter('U', this.letterPos);
                this.pendingChar = "u";
            }
            else if (KeyState.isJustPressed(KeyState.KEY_V)) {
                this.letterTimer.reset();
                this.letterTimer.start();
                this.letterGrid.setLetter('V', this.letterPos);
                this.pendingChar = "v";
            }
            else if (KeyState.isJustPressed(KeyState.KEY_W)) {
                this.letterTimer.reset();
                this.letterTimer.start();
                this.letterGrid.setLetter('W', this.letterPos);
                this.pendingChar = "w";
            }
            else if (KeyState.isJustPressed(KeyState.KEY_X)) {
                this.letterTimer.reset();
                this.letterTimer.start();
                this.letterGrid.setLetter('X', this.letterPos);
                this.pendingChar = "x";
            }
            else if (KeyState.isJustPressed(KeyState.KEY_Y)) {
                this.letterTimer.reset();
                this.letterTimer.start();
                this.letterGrid.setLetter('Y', this.letterPos);
                this.pendingChar = "y";
            }
            else if (KeyState.isJustPressed(KeyState.KEY_Z)) {
                this.letterTimer.reset();
                this.letterTimer.start();
                this.letterGrid.setLetter('Z', this.letterPos);
                this.pendingChar = "z";
            }
            // A commit needs letterTimer at 2 and letterGrid armed. It shows the cell, appends
            // pendingChar and moves to the next cell. For example, a pending "b" at letterPos 3
            // adds "b" to typedWord and moves letterPos to 4.
            if (this.letterTimer.getCount() == 2 && this.letterGrid.armed) {
                this.letterGrid.sprites[this.letterPos].setVisible(true);
                // If no character is pending, pendingChar is "" and typedWord and the cursor stay
                // the same, so the cursor never runs ahead of the typed text.
                if (this.pendingChar.length() > 0) {
                    ++this.letterPos;
                }
                this.typedWord += this.pendingChar;
                this.pendingChar = "";
                // At the last cell the position stays put. Later characters are still appended to
                // typedWord while the display keeps showing that last cell.
                if (this.letterPos >= this.letterGrid.sprites.length) {
                    this.letterPos = this.letterGrid.sprites.length - 1;
                }
                this.letterTimer.reset();
                this.letterGrid.armed = false;
                this.letterStep = 0;
            }
            else if (this.letterGrid.sprites[this.letterPos].isVisible()) {
                this.letterGrid.sprites[this.letterPos].setVisible(false);
            }
            else {
                this.letterGrid.sprites[this.letterPos].setVisible(true);
            }
            // Backspace clears the current cell and moves back one cell, never going below 0.
            // typedWord is cut to the new position, and the removed tail goes into pendingChar.
            if (KeyState.isJustPressed(KeyState.KEY_BACKSPACE) || KeyState.isJustPressed(KeyState.KEY_SOFT_RIGHT)) {
                this.letterGrid.clearCell(this.letterPos);
                this.letterGrid.sprites[this.letterPos].setVisible(true);
                --this.letterPos;
                if (this.letterPos < 0) {
                    this.letterPos = 0;
                }
                // With typedWord "abc" and letterPos 3, backspace clears cell 3, moves to 2, sets
                // pendingChar to "c" and cuts typedWord to "ab". pendingChar keeps that tail until
                // a key press replaces it or a commit appends it.
                this.pendingChar = this.typedWord.substring(this.letterPos, this.typedWord.length());
                this.typedWord = this.typedWord.substring(0, this.letterPos);
                this.letterGrid.armed = false;
                this.letterTimer.reset();
                this.letterStep = 0;
            }
        }
    }

    /**
     * Marks the screen closed and queues the removal of whatever is still in EntityManager. It is
     * called from a menu choice or at the end of the exit hop, and the caller sets screenId
     * afterwards.
     */
    private void close() {
        this.closed = true;
        // Clearing inExitAnimation stops the exit-hop stage from moving the player any further.
        this.inExitAnimation = false;
        if (EntityManager.contains(this.codePanel)) {
            EntityManager.queueRemove(this.codePanel);
        }
        // The menu sprites may already have been removed by the exit animation, so they are only
        // removed again when the cursor is still present.
        if (EntityManager.contains(this.cursor)) {
            this.scoreCounter.release();
            EntityManager.queueRemove(this.cursor);
            EntityManager.queueRemove(this.playButton);
            EntityManager.queueRemove(this.shopButton);
            EntityManager.queueRemove(this.achievementsButton);
            EntityManager.queueRemove(this.exitButton);
            EntityManager.queueRemove(this.helpButton);
            EntityManager.queueRemove(this.titleBar);
            EntityManager.queueRemove(this.bottomBar);
        }
        // The helm is removed only if it was queued, either by buildBackground or by helmetsWord.
        if (EntityManager.contains(this.helmetSprite)) {
            EntityManager.queueRemove(this.helmetSprite);
        }
        // The player body is queued for removal in every case, since both the menu and the exit
        // hop keep it on screen.
        EntityManager.queueRemove(this.player.sceneBodySprite);
    }

    /**
     * Once the screen is closed, the sprites, images and timers are released so the next screen
     * does not keep them alive.
     */
    @Override
    public final void onUpdate() {
        if (this.closed) {
            // This block runs on every update while closed, so player.clear and the timer stops
            // are repeated on each frame.
            this.player.clear();
            for (int i = 0; i < this.letterGrid.sprites.length; ++i) {
                this.letterGrid.sprites[i] = null;
            }
            // None of these fields is read after close. onRender and the menu and panel stages
            // check closed first, and the exit stage checks inExitAnimation, which close clears.
            this.cursor = null;
            this.playButton = null;
            this.shopButton = null;
            this.achievementsButton = null;
            this.exitButton = null;
            this.helpButton = null;
            this.bottomBar = null;
            this.titleBar = null;
            this.mainBlockImage = null;
            this.titleImage01 = null;
            this.titleImage02 = null;
            this.titleImage03 = null;
            this.helmetSprite = null;
            this.backgroundImage = null;
            this.helmImage = null;
            this.codePanel = null;
            this.confTabImage = null;
            this.cheatImage01 = null;
            this.cheatImage02 = null;
            this.cheatImage03 = null;
            this.cheatImage04 = null;
            this.cheatImage05 = null;
            this.pogoImage = null;
            this.shuffleTimer.stop();
            this.letterTimer.stop();
        }
    }
}
