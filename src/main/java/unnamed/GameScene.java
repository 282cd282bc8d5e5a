/*
 * Runs one climbing session: the player bounces upward on platforms spawned from two sets of row
 * data (leftRows and rightRows), picks up coins and bonus clocks, and is hurt by hazards, shooter
 * drops, a trap and a flyer, while the painter offset serves as the camera. setUp must run first,
 * since every hook reads the stage, player and HUD sprites it creates. onFixedUpdate spends
 * countdown time and blinks the hazard warning. onLateUpdate runs movement, spawning, collisions,
 * the death fall, the result menu and the level finish, and onRender draws the row graphics,
 * hangers and signs. gameState (0 playing, 1 dying, 2 level end), speed and the camera offset are
 * shared by all of them. endGame queues removals and sets stage.finished, after which onUpdate
 * closes audio and picks the next screen from choice.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

import Control.ScreenManager;
import engine.GameView;
import engine.Entity;
import engine.EntityManager;
import engine.KeyState;
import engine.Painter;

public final class GameScene extends Entity {
    /**
     * Set by onRemoved and cleared by resume only after a key press. While set, onLateUpdate skips
     * gameplay, the off-screen check, the result menu and the achievement banner.
     */
    private boolean paused;
    /**
     * Holds the row data, platform slots, coin, hazard, shooter and drop pools, the trap, the
     * flyer and the spring. Its finished flag gates onUpdate, onFixedUpdate and onRender.
     */
    private StageThreeLane stage;
    /**
     * Null when sound is off or creation failed, and every sound call checks for that. At game
     * over it is replaced by a one-shot player built on the failed-theme stream.
     */
    private Player midiPlayer;
    private AnimatedSprite playIcon;
    private AnimatedSprite coinIcon;
    private AnimatedSprite highIcon;
    private AnimatedSprite newHighBanner;
    private AnimatedSprite resultPanel;
    private AnimatedSprite retryLabel;
    private AnimatedSprite shopLabel;
    private AnimatedSprite menuLabel;
    private AnimatedSprite resultTitle;
    private AnimatedSprite leftArrow;
    private AnimatedSprite rightArrow;
    private AnimatedSprite messageBanner;
    /**
     * One pooled sprite per platform slot. Slot i of stage.platforms is drawn by
     * platformSprites[i], which follows that slot's x and y every frame.
     */
    private AnimatedSprite[] platformSprites;
    private Image playImage;
    private Image coinImage;
    private Image highImage;
    private Image newHighImage;
    private Image blockImage;
    /**
     * Carries the body, helmet, fall, foot and spirit sprites, the hitbox and feetBox that every
     * collision test reads, and the run's distance, coins, health and power state.
     */
    private PlayerSprite player;
    private NumberDisplay distanceDisplay;
    private NumberDisplay coinDisplay;
    private NumberDisplay highDisplay;
    private NumberDisplay timeDisplay;
    private Banner banner;
    /**
     * One scratch vector that both scroll methods reuse to shift the camera offset by a single
     * step.
     */
    private Point moveVec;
    /**
     * Bonus clock. A y of hiddenY means it is not placed. checkBlockCollision places it,
     * collectClock picks it up, and clocksLeft caps how many more may appear before the next
     * checkpoint refills it.
     */
    private Settings clock;
    /**
     * 0 while playing, 1 while dying or showing the result menu, 2 once the last rows are reached
     * and the player flies off the top. Countdown time is spent only in state 0.
     */
    private int gameState;
    /**
     * Frames since the spirit last picked a random velocity. At 30 it re-rolls and restarts from
     * 0.
     */
    private int spiritTicks;
    /**
     * World y of the sliding achievement banner. Each trigger sets it to the camera's bottom edge,
     * and onLateUpdate moves it up 3 px a frame.
     */
    private int messageY;
    /**
     * Frames the achievement banner has stayed at its resting place. At 30 it is hidden.
     */
    private int messageTimer;
    /**
     * Vertical velocity in px per frame. World y shrinks upward, so a negative value rises.
     * Gravity is added each frame, a landing resets it to jumpSpeed and the spring sets
     * springSpeed.
     */
    private float speed;
    private float gravity;
    /**
     * True after scrollVertical has moved the player this frame. Landings, the spring and a
     * jetpack pickup clear it.
     */
    private boolean scrolling;
    /**
     * Set by scrollVertical when the player rises above topY. While it is set, distance is
     * recomputed from the camera each frame.
     */
    private boolean climbing;
    /**
     * Smallest body y reached so far, which is the highest point. The camera follows a fall only
     * while the body is within one screen height below it.
     */
    private int topY;
    /**
     * Next-screen selector read by onUpdate: 0 retry, 1 menu, 2 shop, 3 level finished.
     */
    private int choice;
    /**
     * Index of the next left row whose platforms are still to be spawned. It starts at 1, so row 0
     * never gets platforms from the spawner.
     */
    private int leftRowIndex;
    /**
     * Slot of the last platform spawned from a left row. A second platform rolled for the same
     * entry is compared with it.
     */
    private int lastLeftSlot;
    /**
     * Right-row counterpart of leftRowIndex, advanced the same way.
     */
    private int rightRowIndex;
    private int lastRightSlot;
    /**
     * Health to restore when a power state ends. Those states overwrite health with 1000 or
     * 999999, and savedHealth is taken only while health is below 1000, so a power value is never
     * saved.
     */
    private int savedHealth;
    /**
     * Direction of the result-menu arrow pulse: true moves the arrows apart, false moves them back
     * toward the label.
     */
    private boolean arrowsOut;
    /**
     * Read by onRender to draw the warning sign over hazards[0] on the camera's top edge.
     */
    private boolean warning;
    /**
     * Only one achievement banner shows at a time. A trigger that finds this set leaves its own
     * flag or counter unmarked, so it fires on a later check.
     */
    private boolean messageShown;
    private Progress progress;
    private TickTimer timeTicker;
    private TickTimer shakeTicker;
    private int previousCheckpoint;
    /**
     * Distance at which the next checkpoint fires. Each checkpoint adds a random gap of 1000,
     * 1500, 2000 or 2500 to the one just passed.
     */
    private int nextCheckpoint;
    /**
     * Countdown in timeTicker counts. Reaching 0 while playing starts the death state. Checkpoints
     * raise it to at least startTime - 1, and clocks add timeBonus.
     */
    private int timeLeft;
    /**
     * Ticks left before the hazard warning sign next toggles.
     */
    private int warnDelay;
    private AnimatedSprite timerIcon;
    private InputStream mainThemeStream;
    private InputStream failedThemeStream;
    /**
     * Coin-rain passes still to spawn. It counts down each time coin 0 leaves the bottom of the
     * screen.
     */
    private int showerCount;
    /**
     * Whether the result screen rains coins. It is rolled once, when the panel appears.
     */
    private boolean coinShower;
    /**
     * World y of the highest wall tile pair. Recycled tiles are stacked 80 px above it.
     */
    private int topColumnY;
    /**
     * Left wall tiles. Index i always moves together with rightColumns[i].
     */
    private AnimatedSprite[] leftColumns;
    private AnimatedSprite[] rightColumns;
    /**
     * Created with the scene and released in onUpdate. onRemoved shows it and resume hides it.
     */
    private PauseOverlay pauseOverlay = new PauseOverlay();

    /**
     * Both MIDI streams are opened only when sound is enabled. The failed-theme stream stays open
     * until game over, when a second player is built from it. If either exception fires, it is
     * printed and midiPlayer may stay null, so the later sound calls skip it.
     */
    public GameScene() {
        super(4);
        if (GameConfig.soundEnabled) {
            try {
                mainThemeStream = getClass().getResourceAsStream("/audio/Main Theme.mid");
                failedThemeStream = getClass().getResourceAsStream("/audio/Failed.mid");
                midiPlayer = Manager.createPlayer(mainThemeStream, "audio/midi");
                // A loop count of -1 plays the main theme without end until it is stopped.
                midiPlayer.setLoopCount(-1);
                // prefetch brings the player to the prefetched state, so the start in setUp need
                // not load the sequence first.
                midiPlayer.prefetch();
                midiPlayer.realize();
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (MediaException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Resets every per-run field and builds the walls, platform pool, HUD, result-menu sprites,
     * stage and player. onUpdate, onFixedUpdate, onLateUpdate and onRender all read what it
     * creates, so it must run before them. Most sprites are queued with EntityManager.queueAdd
     * here, but the result-menu sprites are added only when the panel appears.
     */
    public final void setUp() {
        leftColumns = new AnimatedSprite[12];
        rightColumns = new AnimatedSprite[12];
        // Twelve wall tile pairs are placed 80 px apart, from y 400 up to 400 - 11 * 80 = -480.
        // topColumnY ends at the highest one (-480), and recycling in onLateUpdate stacks new tiles
        // above it.
        for (int i = 0; i < leftColumns.length; i++) {
            // Each tile gets its own layer number. Left and right tiles are 1000 apart, so the
            // twelve of each side never share a value.
            leftColumns[i] = new AnimatedSprite(GameConfig.wallLayer - 1000 + i);
            leftColumns[i].load(Assets.sideColumnLeftImage, 13, 80, 0.5F, 0);
            // Left tiles sit at x 0 and right tiles at x 330.
            leftColumns[i].setPosition(0, 400 - i * 80);
            rightColumns[i] = new AnimatedSprite(GameConfig.wallLayer - 2000 + i);
            rightColumns[i].load(Assets.sideColumnRightImage, 13, 80, 0.5F, 0);
            rightColumns[i].setPosition(330, 400 - i * 80);
            EntityManager.queueAdd(leftColumns[i]);
            EntityManager.queueAdd(rightColumns[i]);
            topColumnY = leftColumns[i].getY();
        }
        // Parked at hiddenY. onFixedUpdate and collectClock move it into view once 5 or fewer time
        // units remain.
        timerIcon = new AnimatedSprite(GameConfig.baseLayer * 100);
        timerIcon.load(Assets.timerImage, 15, 20, 0.0F, 0);
        timerIcon.setFrameSequence(GameConfig.frame0);
        timerIcon.setAnimating(false);
        timerIcon.setPosition(0, GameConfig.hiddenY);
        // Platform sprite pool. Index i is tied to stage.platforms slot i. onLateUpdate loops over
        // stage.platforms.xs.length and indexes platformSprites with it, so that length must not
        // exceed 50.
        platformSprites = new AnimatedSprite[50];
        for (int i = 0; i < platformSprites.length; i++) {
            // Layer numbers run from platformLayer - 1 upward, one per slot.
            platformSprites[i] = new AnimatedSprite(GameConfig.platformLayer - 1 + i);
            platformSprites[i].load(Assets.platformImage, 45, 13, 0.2F, 0);
            EntityManager.queueAdd(platformSprites[i]);
            // Every pooled platform starts hidden until a slot is spawned.
            platformSprites[i].setVisible(false);
        }
        banner = new Banner(3);
        // Delay before the warning sign first blinks. Later reloads use 20 or 5.
        warnDelay = 30;
        paused = false;
        warning = false;
        // timeTicker's count is spent from timeLeft in onFixedUpdate and then reset, so each
        // counted unit costs one unit of time.
        timeTicker = new TickTimer(3000);
        // Started here, so time counts from the moment the run is set up.
        timeTicker.start();
        // shakeTicker starts only after death and times the camera shake and the appearance of the
        // result panel.
        shakeTicker = new TickTimer(15);
        // choice 0 (retry) is the value onUpdate acts on if nothing else is picked.
        choice = 0;
        scrolling = false;
        climbing = false;
        spiritTicks = 0;
        // A new run always starts in the playing state.
        gameState = 0;
        // The player exists only if the constructor managed to create it.
        if (GameConfig.soundEnabled && midiPlayer != null) {
            try {
                midiPlayer.start();
            } catch (MediaException ex) {
                ex.printStackTrace();
            }
        }
        speed = 0.0F;
        savedHealth = 0;
        // Spawning starts at row index 1 on both sides, and the last-slot trackers start at slot
        // 0.
        leftRowIndex = 1;
        lastLeftSlot = 0;
        rightRowIndex = 1;
        lastRightSlot = 0;
        previousCheckpoint = 0;
        // The first checkpoint lies one milestoneStep past the distance the run resumes from.
        nextCheckpoint = GameConfig.savedScore + GameConfig.milestoneStep;
        timeLeft = GameConfig.startTime;
        // The screen height is only a starting value. Every banner trigger resets messageY to the
        // bottom edge of the camera.
        messageY = GameConfig.screenHeight;
        messageTimer = 0;
        messageShown = false;
        // The banner image is 228 px wide, which is why onLateUpdate centres it with an offset of
        // 114.
        messageBanner = new AnimatedSprite(GameConfig.baseLayer + 10000);
        messageBanner.load(Assets.achievementImage, 228, 37, 0.0F, 0);
        messageBanner.setPosition(0, GameConfig.hiddenY);
        stage = new StageThreeLane();
        progress = new Progress();
        clock = new Settings();
        // Gravity is copied once, and onLateUpdate applies it to both the player and falling
        // drops.
        gravity = GameConfig.gravity;
        // The run opens with the same upward velocity a landing gives.
        speed = GameConfig.jumpSpeed;
        moveVec = new Point();
        player = new PlayerSprite(GameConfig.skinIndex);
        // Starts centred horizontally at y 200. topY records this as the highest point so far.
        player.bodySprite.setPosition(GameConfig.screenWidth / 2, 200);
        player.helmSprite.setPosition(player.bodySprite.getPosition());
        player.bodySprite.setFrameSequence(GameConfig.frame0);
        player.helmSprite.setFrameSequence(GameConfig.frame0);
        topY = player.bodySprite.getY();
        coinImage = ImageLoader.loadImage("/images/menu & ui/ui_coin.png");
        playImage = ImageLoader.loadImage("/images/menu & ui/ui_play.png");
        highImage = ImageLoader.loadImage("/images/menu & ui/ui_high.png");
        newHighImage = ImageLoader.loadImage("/images/menu & ui/new_high.png");
        blockImage = ImageLoader.loadImage("/images/menu & ui/ui_block.png");
        coinIcon = new AnimatedSprite(GameConfig.baseLayer + 300);
        coinIcon.load(coinImage, 38, 14, 1.0F, 0);
        // Right-aligned 5 px from the screen edge and 5 px from the top.
        coinIcon.setPosition(GameConfig.screenWidth - coinIcon.getWidth() - 5, 5);
        playIcon = new AnimatedSprite(GameConfig.baseLayer + 5);
        playIcon.load(playImage, 56, 14, 1.0F, 0);
        playIcon.setPosition(5, 5);
        highIcon = new AnimatedSprite(GameConfig.hudLayer + 501);
        highIcon.load(highImage, 83, 14, 1.0F, 0);
        resultPanel = new AnimatedSprite(GameConfig.baseLayer + 601);
        resultPanel.load(blockImage, 124, 96, 0.0F, 0);
        newHighBanner = new AnimatedSprite(GameConfig.baseLayer + 600);
        newHighBanner.load(newHighImage, 202, 25, 0.1F, 0);
        retryLabel = new AnimatedSprite(GameConfig.baseLayer + 602);
        retryLabel.load(Assets.retryImage, 47, 14, 0.15F, 0);
        menuLabel = new AnimatedSprite(GameConfig.baseLayer + 603);
        menuLabel.load(Assets.menuImage, 78, 14, 0.15F, 0);
        shopLabel = new AnimatedSprite(GameConfig.baseLayer + 604);
        shopLabel.load(Assets.shopImage, 38, 14, 0.15F, 0);
        resultTitle = new AnimatedSprite(GameConfig.baseLayer + 605);
        resultTitle.load(Assets.gameOverImage, 114, 21, 0.2F, 0);
        leftArrow = new AnimatedSprite(GameConfig.baseLayer + 606);
        leftArrow.load(Assets.arrowImage, 24, 19, 0.5F, 0);
        rightArrow = new AnimatedSprite(GameConfig.baseLayer + 607);
        rightArrow.load(Assets.arrowImage, 24, 19, 0.5F, 0);
        rightArrow.setFlipped(true);
        distanceDisplay = new NumberDisplay(0);
        coinDisplay = new NumberDisplay(1);
        highDisplay = new NumberDisplay(2);
        timeDisplay = new NumberDisplay(3);
        // Checkpoint mode starts the run at distance 32000 and event stage 1. nextCheckpoint is
        // recomputed because savedScore changed after it was first set.
        if (!GameConfig.checkpointMode) {
            player.distance = GameConfig.savedScore;
        } else {
            player.distance = 32000;
            GameConfig.savedScore = 32000;
            GameConfig.eventStage = 1;
            nextCheckpoint = GameConfig.savedScore + GameConfig.milestoneStep;
        }
        // Coins carry over from the saved total.
        player.coins = GameConfig.savedCoins;
        // The distance and coin numbers sit 5 px below their icons. The time number starts 5 px
        // right of the screen centre at y 10, and later updates move it to the centre minus 11.
        distanceDisplay.update(new Point(playIcon.getX(), playIcon.getY() + playIcon.getHeight() + 5));
        coinDisplay.update(new Point(coinIcon.getX() + coinIcon.getWidth() - 10, coinIcon.getY() + coinIcon.getHeight() + 5));
        timeDisplay.update(new Point(GameConfig.screenWidth / 2 + 5, 10.0F));
        timeDisplay.setValue(timeLeft, true);
        EntityManager.queueAdd(coinIcon);
        EntityManager.queueAdd(playIcon);
        EntityManager.queueAdd(player.bodySprite);
        EntityManager.queueAdd(player.fallSprite);
        EntityManager.queueAdd(banner.sprite);
        EntityManager.queueAdd(messageBanner);
        EntityManager.queueAdd(timerIcon);
        // Armor adds helmetCount to health and shows the armor overlay, but only when no skin power
        // is active. Skin power protects the player by itself.
        if (GameConfig.helmetCount > 0 && !GameConfig.skinPowerActive) {
            EntityManager.queueAdd(player.helmSprite);
            player.health += GameConfig.helmetCount;
        }
    }

    /**
     * Runs the teardown only after endGame has set stage.finished. choice, which the
     * result menu or level completion sets, picks the next screen. When messageMode is nonzero,
     * the target goes into ScreenManager.startScreen and screen 11 is shown first.
     */
    public final void onUpdate() {
        if (stage.finished) {
            // Audio teardown: the player and both source streams are closed before the reference
            // is dropped. An exception from any step leaves the rest of that try block unrun.
            if (GameConfig.soundEnabled && midiPlayer != null) {
                try {
                    midiPlayer.stop();
                    midiPlayer.close();
                    mainThemeStream.close();
                    failedThemeStream.close();
                    midiPlayer = null;
                } catch (MediaException ex) {
                    ex.printStackTrace();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            // The HUD numbers and the pause overlay are released, and the per-run images and
            // sprites are dropped, so the scene holds no references to them after it leaves.
            distanceDisplay.release();
            coinDisplay.release();
            highDisplay.release();
            timeDisplay.release();
            pauseOverlay.release();
            coinImage = null;
            highImage = null;
            playImage = null;
            coinIcon = null;
            highIcon = null;
            playIcon = null;
            newHighBanner = null;
            newHighImage = null;
            blockImage = null;
            resultPanel = null;
            retryLabel = null;
            menuLabel = null;
            shopLabel = null;
            resultTitle = null;
            leftArrow = null;
            rightArrow = null;
            messageBanner = null;
            // Platform slots are reset and the spring dropped after endGame has already queued
            // their entities out.
            stage.platforms.reset();
            stage.spring = null;
            // choice 0 comes from the retry label, 1 from the menu label, 2 from the shop label,
            // and 3 from finishing the level in state 2.
            if (choice == 0) {
                // Retry and level completion set lastScreenId to -1. Menu and shop leave it
                // unchanged.
                ScreenManager.lastScreenId = -1;
                if (GameConfig.messageMode == 0) {
                    ScreenManager.screenId = 5;
                } else {
                    ScreenManager.startScreen = 5;
                    ScreenManager.screenId = 11;
                }
            } else if (choice == 1) {
                if (GameConfig.messageMode == 0) {
                    ScreenManager.screenId = 1;
                } else {
                    ScreenManager.startScreen = 1;
                    ScreenManager.screenId = 11;
                }
            } else if (choice == 2) {
                if (GameConfig.messageMode == 0) {
                    ScreenManager.screenId = 2;
                } else {
                    ScreenManager.startScreen = 2;
                    ScreenManager.screenId = 11;
                }
            } else {
                // choice 3, or any other value, goes straight to screen 7 without the messageMode
                // detour.
                ScreenManager.lastScreenId = -1;
                ScreenManager.screenId = 7;
            }
            // The scene removes itself in the same frame the next screen is chosen.
            EntityManager.queueRemove(this);
        }
    }

    /**
     * Queues removal of every entity the run added and disposes of the stage objects. Setting
     * finished hands the rest of the teardown to the next onUpdate. Removals are queued before
     * dispose, so the manager still holds valid entities when it processes the queue.
     */
    private void endGame() {
        // Pool entries are nulled after their removal is queued.
        for (int i = 0; i < platformSprites.length; i++) {
            EntityManager.queueRemove(platformSprites[i]);
            platformSprites[i] = null;
        }
        for (int i = 0; i < leftColumns.length; i++) {
            EntityManager.queueRemove(leftColumns[i]);
            EntityManager.queueRemove(rightColumns[i]);
            leftColumns[i] = null;
            rightColumns[i] = null;
        }
        player.detach();
        EntityManager.queueRemove(timerIcon);
        timerIcon = null;
        EntityManager.queueRemove(player.bodySprite);
        EntityManager.queueRemove(player.fallSprite);
        // These sprites may never have been added, or may already be queued out (the banner is
        // removed when the result panel appears), so membership is checked first.
        if (EntityManager.contains(banner.sprite)) {
            EntityManager.queueRemove(banner.sprite);
        }
        if (EntityManager.contains(player.spiritSprite)) {
            EntityManager.queueRemove(player.spiritSprite);
        }
        if (EntityManager.contains(player.helmSprite)) {
            EntityManager.queueRemove(player.helmSprite);
        }
        EntityManager.queueRemove(messageBanner);
        if (EntityManager.contains(stage.trap.topSprite)) {
            EntityManager.queueRemove(stage.trap.topSprite);
            EntityManager.queueRemove(stage.trap.bottomSprite);
        }
        // Coin sprites are queued for removal without a membership check, and each coin is then
        // released.
        for (int i = 0; i < stage.coins.length; i++) {
            EntityManager.queueRemove(stage.coins[i].sprite);
            stage.coins[i].release();
        }
        for (int i = 0; i < stage.hazards.length; i++) {
            if (EntityManager.contains(stage.hazards[i].sprite)) {
                EntityManager.queueRemove(stage.hazards[i].sprite);
            }
            stage.hazards[i].release();
        }
        // A shooter's three sprites and its drop are removed together only when its base is still
        // in the manager. Shooter index i and drop index i are paired throughout the class.
        for (int i = 0; i < stage.shooters.length; i++) {
            if (EntityManager.contains(stage.shooters[i].baseSprite)) {
                EntityManager.queueRemove(stage.shooters[i].shadowSprite);
                EntityManager.queueRemove(stage.shooters[i].bodySprite);
                EntityManager.queueRemove(stage.shooters[i].baseSprite);
                EntityManager.queueRemove(stage.drops[i].sprite);
            }
            stage.shooters[i].release();
            stage.drops[i].release();
        }
        if (EntityManager.contains(stage.spring)) {
            EntityManager.queueRemove(stage.spring);
        }
        stage.finished = true;
        EntityManager.queueRemove(stage.trap.topSprite);
        EntityManager.queueRemove(stage.trap.bottomSprite);
        EntityManager.queueRemove(stage.flyer.sprite);
        stage.trap.release();
        stage.flyer.release();
        player.clear();
        banner.sprite = null;
        // The result-menu sprites are queued for removal only if they were added, which happens
        // only on the death path.
        if (EntityManager.contains(highIcon)) {
            EntityManager.queueRemove(highIcon);
        }
        if (EntityManager.contains(resultPanel)) {
            EntityManager.queueRemove(resultPanel);
        }
        if (EntityManager.contains(newHighBanner)) {
            EntityManager.queueRemove(newHighBanner);
        }
        if (EntityManager.contains(leftArrow)) {
            EntityManager.queueRemove(leftArrow);
        }
        if (EntityManager.contains(rightArrow)) {
            EntityManager.queueRemove(rightArrow);
        }
        if (EntityManager.contains(retryLabel)) {
            EntityManager.queueRemove(retryLabel);
        }
        if (EntityManager.contains(shopLabel)) {
            EntityManager.queueRemove(shopLabel);
        }
        if (EntityManager.contains(menuLabel)) {
            EntityManager.queueRemove(menuLabel);
        }
        if (EntityManager.contains(resultTitle)) {
            EntityManager.queueRemove(resultTitle);
        }
        EntityManager.queueRemove(coinIcon);
        EntityManager.queueRemove(playIcon);
        // The camera offset returns to the origin, so the next screen draws without the run's
        // scroll.
        GameView.getPainter().setOffset(new Point(0.0F, 0.0F));
    }

    /**
     * Does nothing after teardown. Otherwise it checks for a resume, spends countdown time while
     * playing, enters the death state when time runs out, and decides whether the hazard warning
     * sign is drawn. The early returns in the warning part leave the sign as it was.
     */
    public final void onFixedUpdate() {
        if (!stage.finished) {
            // resume runs every fixed tick while the scene is shown. It unpauses only after a
            // key press.
            if (isDead()) {
                resume();
            }
            // Spend the elapsed ticks from the remaining time
            if (timeTicker.getCount() > 0 && gameState == 0) {
                // Example: with timeLeft 12 and a count of 2 since the last reset, timeLeft
                // becomes 10 and the ticker starts counting again from 0.
                timeLeft -= timeTicker.getCount();
                timeTicker.reset();
                // Above 5 the number is shown and the timer icon parked. At 5 or less the number
                // is hidden and the icon shows one frame per remaining unit: 5 gives frame0, 1
                // gives frame4, and 0 or less gives frame5.
                if (timeLeft > 5) {
                    timeDisplay.showAll();
                    timeDisplay.update(new Point(GameView.getPainter().getOffset().getX() + GameConfig.screenWidth / 2 - 11.0F, timeDisplay.getY()));
                    timeDisplay.setValue(timeLeft, true);
                    timerIcon.setPosition(0, GameConfig.hiddenY);
                } else {
                    timeDisplay.hideAll();
                    // 117 px right of and 8 px below the camera corner, in world coordinates.
                    timerIcon.setPosition((int) GameView.getPainter().getOffset().getX() + 117, (int) GameView.getPainter().getOffset().getY() + 8);
                    if (timeLeft == 5) {
                        timerIcon.setFrameSequence(GameConfig.frame0);
                    } else if (timeLeft == 4) {
                        timerIcon.setFrameSequence(GameConfig.frame1);
                    } else if (timeLeft == 3) {
                        timerIcon.setFrameSequence(GameConfig.frame2);
                    } else if (timeLeft == 2) {
                        timerIcon.setFrameSequence(GameConfig.frame3);
                    } else if (timeLeft == 1) {
                        timerIcon.setFrameSequence(GameConfig.frame4);
                    } else {
                        timerIcon.setFrameSequence(GameConfig.frame5);
                    }
                }
                // The time and distance numbers are re-anchored to the camera's x on every spend,
                // because horizontal scrolling moves the view.
                timeDisplay.update(new Point(GameView.getPainter().getOffset().getX() + GameConfig.screenWidth / 2 - 11.0F, timeDisplay.getY()));
                timeDisplay.setValue(timeLeft, true);
                distanceDisplay.update(new Point(GameView.getPainter().getOffset().getX() - 5.0F, distanceDisplay.getY()));
                distanceDisplay.setValue(player.distance, true);
            }
            // Running out of time removes the armor overlay, clamps timeLeft at 0 and enters the
            // death state, which onLateUpdate plays out.
            if (timeLeft <= 0 && gameState == 0) {
                if (EntityManager.contains(player.helmSprite)) {
                    EntityManager.queueRemove(player.helmSprite);
                }
                timeLeft = 0;
                gameState = 1;
            }
            // While hazards[0] is shown but above the camera's top edge, warnDelay counts down.
            // When it expires it reloads with 20 if the hazard is more than 200 px above the top
            // and 5 otherwise, so the sign blinks faster as it nears. Each expiry while the sign
            // is off turns it on and returns early. The next expiry falls through and turns it
            // off.
            if (stage.hazards[0].sprite.getY() != GameConfig.hiddenY && stage.hazards[0].sprite.getY() < GameView.getPainter().getOffset().getY()) {
                warnDelay--;
                if (warnDelay > 0) {
                    return;
                }
                // Example: with the camera top at -2000, a hazard at -2300 is more than 200 px
                // above, so the next blink waits 20 ticks. At -2100 it waits 5.
                if (stage.hazards[0].sprite.getY() < GameView.getPainter().getOffset().getY() - 200.0F) {
                    warnDelay = 20;
                } else {
                    warnDelay = 5;
                }
                if (!warning) {
                    warning = true;
                    return;
                }
            } else if (stage.hazards[0].sprite.getY() != GameConfig.hiddenY && !(stage.hazards[0].sprite.getY() > GameView.getPainter().getOffset().getY())) {
                // Reached only when the hazard is shown and its y equals the camera top exactly.
                // The tick then returns with the sign unchanged.
                return;
            }
            // Hazard parked or below the camera top: the sign is cleared.
            warning = false;
        }
    }

    /**
     * Runs the gameplay branch when gameState is 0 (playing) or 2 (level end) and the scene is not
     * paused. In state 1 it runs the death fall instead. The sections below it (bottom-of-screen
     * check, result menu, level finish, banner) run in every state.
     */
    public final void onLateUpdate() {
        if (gameState != 0 && gameState != 2 || paused) {
            // Dying: the first frame swaps the body for the fall animation at the same place and
            // facing. Later frames let that sprite drop.
            if (gameState == 1 && !paused) {
                if (!player.fallSprite.isVisible()) {
                    // The visibility check makes this load a one-time setup for the death fall.
                    player.fallSprite.load(player.fallImage, 51, 73, 0.6F, 1);
                    player.fallSprite.setFrameSequence(GameConfig.deathFrames);
                    player.fallSprite.setVisible(true);
                    player.fallSprite.setAnimating(true);
                    player.fallSprite.setPosition(player.bodySprite.getPosition());
                    player.bodySprite.setVisible(false);
                    player.fallSprite.setFlipped(player.bodySprite.isFlipped());
                    // speed restarts at 0 so the death body drops from rest once the animation
                    // reaches frame 1.
                    speed = 0.0F;
                }
                if (player.fallSprite.getFrame() == 1 && player.fallSprite.isVisible()) {
                    speed += gravity;
                    player.fallSprite.setPosition(player.fallSprite.getX(), (int) (player.fallSprite.getY() + speed));
                }
            }
        } else {
            // A wall tile that reaches despawnMargin below the camera top moves 80 px above the
            // highest tile. Example: with topColumnY at -480 it goes to -560, and topColumnY
            // becomes -560.
            for (int i = 0; i < leftColumns.length; i++) {
                if (leftColumns[i].getY() >= GameView.getPainter().getOffset().getY() + GameConfig.despawnMargin) {
                    leftColumns[i].setPosition(leftColumns[i].getX(), topColumnY - 80);
                    rightColumns[i].setPosition(rightColumns[i].getX(), topColumnY - 80);
                    topColumnY -= 80;
                }
            }
            // Checkpoint: counts progress toward the checkpoint achievements, refills time, rolls
            // the next gap and may advance the event banner.
            if (player.distance >= nextCheckpoint) {
                // 999 marks a counter whose achievement was already shown, so the counter stops
                // there.
                if (GameConfig.shortCheckpointCount != 999) {
                    GameConfig.shortCheckpointCount++;
                }
                if (GameConfig.longCheckpointCount != 999) {
                    GameConfig.longCheckpointCount++;
                }
                // The fifth checkpoint shows the short achievement and sets the counter to 999, so
                // it fires once. If another banner is up, the counter keeps climbing and fires at
                // a later checkpoint.
                if (GameConfig.shortCheckpointCount >= 5 && GameConfig.shortCheckpointCount < 999 && !messageShown) {
                    GameConfig.shortCheckpointCount = 999;
                    messageShown = true;
                    messageY = (int) GameView.getPainter().getOffset().getY() + GameConfig.screenHeight;
                    messageTimer = 0;
                }
                // Same rule for ten checkpoints on the long counter. Only one of the two can start
                // the banner at a given checkpoint.
                if (GameConfig.longCheckpointCount >= 10 && GameConfig.longCheckpointCount < 999 && !messageShown) {
                    GameConfig.longCheckpointCount = 999;
                    messageShown = true;
                    messageY = (int) GameView.getPainter().getOffset().getY() + GameConfig.screenHeight;
                    messageTimer = 0;
                }
                // The refill only raises time. With startTime 10, timeLeft 3 becomes 9, while 12
                // stays 12.
                if (timeLeft < GameConfig.startTime - 1) {
                    timeLeft = GameConfig.startTime - 1;
                }
                // The ticker restarts, so counts gathered before the checkpoint are not charged
                // afterward.
                timeTicker.reset();
                timeDisplay.showAll();
                timeDisplay.update(new Point(GameView.getPainter().getOffset().getX() + GameConfig.screenWidth / 2 - 11.0F, timeDisplay.getY()));
                timeDisplay.setValue(timeLeft, true);
                timerIcon.setPosition(0, GameConfig.hiddenY);
                previousCheckpoint = nextCheckpoint;
                // The roll maps to a gap: 150 to 299 gives 1000, 300 to 399 gives 1500, 400 to 499
                // gives 2000, and 500 or more gives 2500.
                nextCheckpoint = RandomRange.randomInt(150, 550);
                if (nextCheckpoint < 300) {
                    nextCheckpoint = 1000;
                } else if (nextCheckpoint < 400) {
                    nextCheckpoint = 1500;
                } else if (nextCheckpoint < 500) {
                    nextCheckpoint = 2000;
                } else {
                    nextCheckpoint = 2500;
                }
                // Only a gap of 1000 or 2000 reaches a case here. Either one makes a bonus clock
                // available through clocksLeft 2.
                switch (nextCheckpoint) {
                    case 1000:
                        clock.clocksLeft = 2;
                        break;
                    case 2000:
                        clock.clocksLeft = 2;
                        break;
                    case 3000:
                        clock.clocksLeft = 3;
                        break;
                    case 4000:
                        clock.clocksLeft = 3;
                        break;
                    default:
                        break;
                }
                // The gap is measured from the checkpoint just reached. A previous checkpoint of
                // 3000 plus a gap of 1500 puts the next one at 4500.
                nextCheckpoint += previousCheckpoint;
                // Between 31000 and 50000 the event stage advances at most once per checkpoint
                // until it reaches 5. Above 40000 it advances every time; below that, only on a
                // roll under 30.
                if (player.distance > 31000 && player.distance < 50000 && GameConfig.eventStage < 5) {
                    if (player.distance > 40000 && GameConfig.eventStage < 5) {
                        banner.setState(GameConfig.eventStage);
                        GameConfig.eventStage++;
                    } else if (RandomRange.randomInt(1, 100) < 30) {
                        banner.setState(GameConfig.eventStage);
                        GameConfig.eventStage++;
                    }
                }
                // The banner is placed 50 px above the camera top at every checkpoint, whether or
                // not its state changed.
                banner.place((int) GameView.getPainter().getOffset().getY() - 50);
            }
            // A placed banner animates until its right edge passes x 0. It is then parked and, if
            // active, reset.
            if (banner.sprite.getY() != GameConfig.hiddenY) {
                banner.animate();
                if (banner.sprite.getX() <= 0 - banner.sprite.getWidth()) {
                    banner.sprite.setPosition(0, GameConfig.hiddenY);
                    if (banner.active) {
                        banner.reset();
                    }
                }
            }
            if (stage.flyer.sprite.getY() != GameConfig.hiddenY) {
                stage.flyer.update();
                // Flyer contact. The test form (a >= b || a + h >= b) && a <= b + H, used for
                // every pickup and hit in this class, is an inclusive box overlap, so touching
                // edges count.
                if ((player.hitbox.getY() >= stage.flyer.sprite.getY() || player.hitbox.getY() + player.hitbox.getHeight() >= stage.flyer.sprite.getY())
                        && player.hitbox.getY() <= stage.flyer.sprite.getY() + stage.flyer.sprite.getHeight()
                        && (player.hitbox.getX() >= stage.flyer.sprite.getX() || player.hitbox.getX() + player.hitbox.getWidth() >= stage.flyer.sprite.getX())
                        && player.hitbox.getX() <= stage.flyer.sprite.getX() + stage.flyer.sprite.getWidth()) {
                    // Damage needs the player unhurt, with no power state and no skin power. Only
                    // a damaging hit hides the flyer.
                    if (!player.hurt && player.powerState == 0 && !GameConfig.skinPowerActive) {
                        player.health--;
                        stage.flyer.sprite.setVisible(false);
                    }
                    // The death check runs even when no damage was taken, so it also catches
                    // health that is already at 0.
                    if (player.health <= 0) {
                        gameState = 1;
                    }
                    // hurt stays set until the next landing or spring bounce, so at most one point
                    // of health is lost per bounce.
                    player.hurt = true;
                    // Armor or skin power absorbs the hit by starting a blink. The health < 100
                    // test skips hits taken while health holds a power value (1000 or 999999), so
                    // an active power state uses no armor. Example: health 3 with helmetCount 2
                    // drops to 2, helmetCount becomes 1, savedHealth becomes 2 and health 1000,
                    // and when the blink ends health is back to 2.
                    if ((EntityManager.contains(player.helmSprite) || GameConfig.skinPowerActive) && player.health < 100) {
                        if (GameConfig.skinPowerActive) {
                            if (--GameConfig.skinUses <= 0) {
                                GameConfig.skinPowerActive = false;
                                GameConfig.skinIndex = 0;
                                player.refreshSkin();
                            }
                        } else if (--GameConfig.helmetCount <= 0) {
                            EntityManager.queueRemove(player.helmSprite);
                        }
                        // savedHealth is refreshed only from a real health value, never from the
                        // 1000 of a blink.
                        if (player.health < 1000) {
                            savedHealth = player.health;
                        }
                        player.health = 1000;
                        player.powerState = 3;
                        player.stateTimer = 0;
                        // The first armor absorb shows its achievement banner.
                        if (GameConfig.armorAchievement == 0 && !messageShown) {
                            GameConfig.armorAchievement = 1;
                            messageShown = true;
                            messageY = (int) GameView.getPainter().getOffset().getY() + GameConfig.screenHeight;
                            messageTimer = 0;
                        }
                    }
                }
            }
            // A spring that has fallen despawnMargin below the camera top is parked.
            if (stage.spring.getY() > GameView.getPainter().getOffset().getY() + GameConfig.despawnMargin) {
                stage.spring.setPosition(0, GameConfig.hiddenY);
            }
            // Spring bounce: the feet are within 10 px of the spring's y and inside its 45 px
            // width while falling faster than 1 px a frame. The body is set on top, launched with
            // springSpeed, and hurt is cleared as on a landing.
            if (player.feetBox.getY() + player.feetBox.getHeight() >= stage.spring.getY() - 10 && player.feetBox.getY() <= stage.spring.getY() + 10
                    && (player.feetBox.getX() >= stage.spring.getX() || player.feetBox.getX() + player.feetBox.getWidth() >= stage.spring.getX())
                    && player.feetBox.getX() <= stage.spring.getX() + 45 && speed > 1.0F) {
                player.bodySprite.setPosition(player.bodySprite.getX(), stage.spring.getY() - player.bodySprite.getHeight());
                player.bodySprite.setFrameSequence(GameConfig.frame2);
                player.helmSprite.setFrameSequence(GameConfig.frame2);
                speed = GameConfig.springSpeed;
                player.hurt = false;
                scrolling = false;
                player.bounceCount++;
            }
            // Power state 2 lasts shieldDurations[secondUpgradeLevel] frames. Then health returns
            // to savedHealth and player.detach runs.
            if (player.powerState == 2) {
                player.stateTimer++;
                if (player.stateTimer >= GameConfig.shieldDurations[GameConfig.secondUpgradeLevel]) {
                    player.powerState = 0;
                    player.health = savedHealth;
                    player.detach();
                }
            }
            // Power state 1 lasts jetpackDurations[firstUpgradeLevel] frames. Ending with speed -1
            // leaves a small upward drift that gravity then turns around.
            if (player.powerState == 1) {
                player.stateTimer++;
                if (player.stateTimer >= GameConfig.jetpackDurations[GameConfig.firstUpgradeLevel]) {
                    player.powerState = 0;
                    player.health = savedHealth;
                    speed = -1.0F;
                }
            }
            if (player.powerState == 3) {
                player.stateTimer++;
                // Visibility flips on every even stateTimer value, so the body alternates every
                // two frames. The state ends blinkDuration - 15 frames after the hit, with the
                // body visible again and health restored.
                if (player.stateTimer % 2 == 0) {
                    if (player.bodySprite.isVisible()) {
                        player.bodySprite.setVisible(false);
                    } else {
                        player.bodySprite.setVisible(true);
                    }
                }
                if (player.stateTimer >= GameConfig.blinkDuration - 15) {
                    player.bodySprite.setVisible(true);
                    player.powerState = 0;
                    player.health = savedHealth;
                }
            }
            // A placed clock is checked for pickup each frame. It is unplaced once its y reaches
            // the camera's bottom edge, which also clears collected so the next clock can be
            // taken.
            if (clock.y != GameConfig.hiddenY) {
                collectClock();
                if (clock.y >= GameView.getPainter().getOffset().getY() + GameConfig.screenHeight) {
                    clock.y = GameConfig.hiddenY;
                    clock.collected = false;
                }
            }
            // Every platform slot is tested for a landing, synced to its sprite, checked against
            // the spring, freed when far below, and given coins once it is well above the camera.
            for (int i = 0; i < stage.platforms.xs.length; i++) {
                checkBlockCollision(i);
                // A platform that was hidden after breaking comes back once its break timer no
                // longer runs (stopped, or paused when the slot is freed). The image is reloaded because the slot's type may have
                // changed since it was last used.
                if (!platformSprites[i].isVisible() && !stage.platforms.timers[i].isRunning()) {
                    if (stage.platforms.kinds[i] == 1) {
                        platformSprites[i].load(Assets.brittlePlatformImage, 45, 13, 0.2F, 0);
                    } else {
                        platformSprites[i].load(Assets.platformImage, 45, 13, 0.2F, 0);
                    }
                    platformSprites[i].setVisible(true);
                }
                // The sprite follows its slot every frame, including parked slots at hiddenY.
                platformSprites[i].setPosition(stage.platforms.xs[i], stage.platforms.ys[i]);
                // Springs sit at column x + 6 and platforms at column x + 4, so a platform whose x
                // is the spring's minus 2 is in the same column. If it is also within 30 px above
                // the spring, it is disabled and hidden.
                if (stage.platforms.xs[i] == stage.spring.getX() - 2 && stage.platforms.ys[i] >= stage.spring.getY() - 30 && stage.platforms.ys[i] < stage.spring.getY()) {
                    stage.platforms.enabled[i] = false;
                    platformSprites[i].setVisible(false);
                }
                // Despawn frees the slot. Setting ys to hiddenY is what the row spawner searches
                // for when it needs a slot.
                if (stage.platforms.ys[i] >= GameView.getPainter().getOffset().getY() + GameConfig.despawnMargin) {
                    stage.platforms.armed[i] = false;
                    platformSprites[i].setVisible(false);
                    stage.platforms.triggered[i] = false;
                    stage.platforms.timers[i].reset();
                    stage.platforms.timers[i].setPaused(true);
                    stage.platforms.enabled[i] = true;
                    stage.platforms.ys[i] = GameConfig.hiddenY;
                }
                // Coins come in five groups of four (0-3, 4-7, 8-11, 12-15, 16-19). The first
                // group whose four coins are all parked is arranged on this platform with one
                // shared value from 6 to 10. If no group is free the platform gets none, but
                // triggered is still set, so it is not tried again until it despawns.
                if (stage.platforms.ys[i] < GameView.getPainter().getOffset().getY() - 100.0F && !stage.platforms.triggered[i]) {
                    int group0Free = 1;
                    int group1Free = 1;
                    int group2Free = 1;
                    int group3Free = 1;
                    int group4Free = 1;
                    int coinValue = RandomRange.randomInt(6, 10);
                    for (int j = 0; j < 4; j++) {
                        if (stage.coins[j].sprite.getY() != GameConfig.hiddenY) {
                            group0Free = 0;
                        }
                        if (stage.coins[j + 4].sprite.getY() != GameConfig.hiddenY) {
                            group1Free = 0;
                        }
                        if (stage.coins[j + 8].sprite.getY() != GameConfig.hiddenY) {
                            group2Free = 0;
                        }
                        if (stage.coins[j + 12].sprite.getY() != GameConfig.hiddenY) {
                            group3Free = 0;
                        }
                        if (stage.coins[j + 16].sprite.getY() != GameConfig.hiddenY) {
                            group4Free = 0;
                        }
                    }
                    if (group0Free == 1) {
                        for (int j = 0; j < 4; j++) {
                            stage.coins[j].arrange(stage.platforms.xs[i], stage.platforms.ys[i], j, coinValue, 1);
                        }
                    } else if (group1Free == 1) {
                        for (int j = 4; j < 8; j++) {
                            stage.coins[j].arrange(stage.platforms.xs[i], stage.platforms.ys[i], j - 4, coinValue, 1);
                        }
                    } else if (group2Free == 1) {
                        for (int j = 8; j < 12; j++) {
                            stage.coins[j].arrange(stage.platforms.xs[i], stage.platforms.ys[i], j - 8, coinValue, 1);
                        }
                    } else if (group3Free == 1) {
                        for (int j = 12; j < 16; j++) {
                            stage.coins[j].arrange(stage.platforms.xs[i], stage.platforms.ys[i], j - 12, coinValue, 1);
                        }
                    } else if (group4Free == 1) {
                        for (int j = 16; j < 20; j++) {
                            stage.coins[j].arrange(stage.platforms.xs[i], stage.platforms.ys[i], j - 16, coinValue, 1);
                        }
                    }
                    stage.platforms.triggered[i] = true;
                }
            }
            // Coin pickup: the coin's value is added, the achievement counters advance and the
            // coin is parked, which frees its group for a later platform.
            for (int i = 0; i < stage.coins.length; i++) {
                if ((player.hitbox.getY() >= stage.coins[i].sprite.getY() || player.hitbox.getY() + player.hitbox.getHeight() >= stage.coins[i].sprite.getY())
                        && player.hitbox.getY() <= stage.coins[i].sprite.getY() + stage.coins[i].sprite.getHeight()
                        && (player.hitbox.getX() >= stage.coins[i].sprite.getX() || player.hitbox.getX() + player.hitbox.getWidth() >= stage.coins[i].sprite.getX())
                        && player.hitbox.getX() <= stage.coins[i].sprite.getX() + stage.coins[i].sprite.getWidth() && stage.coins[i].sprite.isVisible()) {
                    player.coins += stage.coins[i].value;
                    // 9999 marks a coin counter whose achievement was shown, and counting stops
                    // there.
                    if (GameConfig.shortCoinCount < 9999) {
                        GameConfig.shortCoinCount++;
                    }
                    if (GameConfig.longCoinCount < 9999) {
                        GameConfig.longCoinCount++;
                    }
                    // The thresholds are 150 coins for the short counter and 500 for the long one.
                    // When a banner is already up, the counter keeps its value and fires on a
                    // later pickup.
                    if (GameConfig.shortCoinCount >= 150 && GameConfig.shortCoinCount < 9999 && !messageShown) {
                        GameConfig.shortCoinCount = 9999;
                        messageShown = true;
                        messageY = (int) GameView.getPainter().getOffset().getY() + GameConfig.screenHeight;
                        messageTimer = 0;
                    }
                    if (GameConfig.longCoinCount >= 500 && GameConfig.longCoinCount < 9999 && !messageShown) {
                        GameConfig.longCoinCount = 9999;
                        messageShown = true;
                        messageY = (int) GameView.getPainter().getOffset().getY() + GameConfig.screenHeight;
                        messageTimer = 0;
                    }
                    coinDisplay.update(new Point(coinIcon.getX() + coinIcon.getWidth() - 10, coinIcon.getY() + coinIcon.getHeight() + 5));
                    coinDisplay.setValue(player.coins, false);
                    stage.coins[i].sprite.setVisible(false);
                    stage.coins[i].sprite.setPosition(0, GameConfig.hiddenY);
                }
                // Coins that fall despawnMargin below the camera top are parked and hidden.
                if (stage.coins[i].sprite.getY() >= GameView.getPainter().getOffset().getY() + GameConfig.despawnMargin) {
                    stage.coins[i].sprite.setPosition(0, GameConfig.hiddenY);
                    stage.coins[i].sprite.setVisible(false);
                }
            }
            // A row is spawned once, as soon as its first entry enters the 100 px band above the
            // camera top. The index then advances, so the row is not spawned again.
            if (leftRowIndex < stage.leftRows.length && stage.leftRows[leftRowIndex].ys[0] >= GameView.getPainter().getOffset().getY() - 100.0F
                    && stage.leftRows[leftRowIndex].ys[0] < GameView.getPainter().getOffset().getY()) {
                for (int i = 0; i < stage.leftRows[leftRowIndex].ys.length; i++) {
                    // Kinds 2, 4, 5, 9, 11 and 12 get one platform per entry. Other kinds roll one
                    // or two.
                    int count = 1;
                    if (stage.leftRows[leftRowIndex].kinds[i] != 2 && stage.leftRows[leftRowIndex].kinds[i] != 4 && stage.leftRows[leftRowIndex].kinds[i] != 5
                            && stage.leftRows[leftRowIndex].kinds[i] != 9 && stage.leftRows[leftRowIndex].kinds[i] != 11 && stage.leftRows[leftRowIndex].kinds[i] != 12) {
                        count = RandomRange.randomInt(1, 2);
                    }
                    for (int j = 0; j < count; j++) {
                        // The first slot parked at hiddenY is used. If none is parked, slot stays
                        // 0 and slot 0 is overwritten.
                        int slot = 0;
                        for (int k = 0; k < stage.platforms.xs.length; k++) {
                            if (stage.platforms.ys[k] == GameConfig.hiddenY) {
                                slot = k;
                                break;
                            }
                        }
                        // Columns sit at rowX + 4, + 59 and + 114 (4 + n * 55). Kind 1 uses column
                        // 0 or 1, kind 2 column 2, kind 3 column 0 or 2, kind 4 column 1, kind 5
                        // column 0, kind 6 column 1 or 2, and any other kind any of the three.
                        switch (stage.leftRows[leftRowIndex].kinds[i]) {
                            case 1:
                                stage.platforms.xs[slot] = stage.leftRows[leftRowIndex].rowX + (RandomRange.randomInt(0, 1) * 55 + 4);
                                break;
                            case 2:
                                stage.platforms.xs[slot] = stage.leftRows[leftRowIndex].rowX + 114;
                                break;
                            case 3:
                                if (RandomRange.randomInt(0, 1) == 0) {
                                    stage.platforms.xs[slot] = stage.leftRows[leftRowIndex].rowX + 4;
                                    break;
                                }
                                stage.platforms.xs[slot] = stage.leftRows[leftRowIndex].rowX + 114;
                                break;
                            case 4:
                                stage.platforms.xs[slot] = stage.leftRows[leftRowIndex].rowX + 59;
                                break;
                            case 5:
                                stage.platforms.xs[slot] = stage.leftRows[leftRowIndex].rowX + 4;
                                break;
                            case 6:
                                stage.platforms.xs[slot] = stage.leftRows[leftRowIndex].rowX + (RandomRange.randomInt(1, 2) * 55 + 4);
                                break;
                            default:
                                stage.platforms.xs[slot] = stage.leftRows[leftRowIndex].rowX + (RandomRange.randomInt(0, 2) * 55 + 4);
                                break;
                        }
                        // Platforms sit 57 px below their entry's y.
                        stage.platforms.ys[slot] = stage.leftRows[leftRowIndex].ys[i] + 57;
                        stage.platforms.laneFlag[slot] = true;
                        // A second platform rolled for the same entry is disabled when it falls on
                        // the first one's x, or 2 px right of it.
                        if (j > 0 && (stage.platforms.xs[slot] == stage.platforms.xs[lastLeftSlot] || stage.platforms.xs[slot] == stage.platforms.xs[lastLeftSlot] + 2)) {
                            stage.platforms.enabled[slot] = false;
                        }
                        // The brittle chance grows with distance and caps at 70. Distance 4000
                        // gives 5 + 20 = 25, and 13000 or more gives 70. A roll above the chance
                        // makes a normal platform (kind 0), otherwise a brittle one (kind 1).
                        int brittleChance;
                        if ((brittleChance = 5 + player.distance / 200) > 70) {
                            brittleChance = 70;
                        }
                        if (RandomRange.randomInt(0, 100) > brittleChance) {
                            stage.platforms.kinds[slot] = 0;
                        } else {
                            stage.platforms.kinds[slot] = 1;
                        }
                        lastLeftSlot = slot;
                    }
                }
                leftRowIndex++;
            }
            // Right rows spawn exactly as left rows do, with rightRowIndex and lastRightSlot.
            if (rightRowIndex < stage.rightRows.length && stage.rightRows[rightRowIndex].ys[0] >= GameView.getPainter().getOffset().getY() - 100.0F
                    && stage.rightRows[rightRowIndex].ys[0] < GameView.getPainter().getOffset().getY()) {
                for (int i = 0; i < stage.rightRows[rightRowIndex].ys.length; i++) {
                    int count = 1;
                    if (stage.rightRows[rightRowIndex].kinds[i] != 2 && stage.rightRows[rightRowIndex].kinds[i] != 4 && stage.rightRows[rightRowIndex].kinds[i] != 5
                            && stage.rightRows[rightRowIndex].kinds[i] != 9 && stage.rightRows[rightRowIndex].kinds[i] != 11 && stage.rightRows[rightRowIndex].kinds[i] != 12) {
                        count = RandomRange.randomInt(1, 2);
                    }
                    for (int j = 0; j < count; j++) {
                        int slot = 0;
                        for (int k = 0; k < stage.platforms.xs.length; k++) {
                            if (stage.platforms.ys[k] == GameConfig.hiddenY) {
                                slot = k;
                                break;
                            }
                        }
                        switch (stage.rightRows[rightRowIndex].kinds[i]) {
                            case 1:
                                stage.platforms.xs[slot] = stage.rightRows[rightRowIndex].rowX + (RandomRange.randomInt(0, 1) * 55 + 4);
                                break;
                            case 2:
                                stage.platforms.xs[slot] = stage.rightRows[rightRowIndex].rowX + 114;
                                break;
                            case 3:
                                if (RandomRange.randomInt(0, 1) == 0) {
                                    stage.platforms.xs[slot] = stage.rightRows[rightRowIndex].rowX + 4;
                                    break;
                                }
                                stage.platforms.xs[slot] = stage.rightRows[rightRowIndex].rowX + 114;
                                break;
                            case 4:
                                stage.platforms.xs[slot] = stage.rightRows[rightRowIndex].rowX + 59;
                                break;
                            case 5:
                                stage.platforms.xs[slot] = stage.rightRows[rightRowIndex].rowX + 4;
                                break;
                            case 6:
                                stage.platforms.xs[slot] = stage.rightRows[rightRowIndex].rowX + (RandomRange.randomInt(1, 2) * 55 + 4);
                                break;
                            default:
                                stage.platforms.xs[slot] = stage.rightRows[rightRowIndex].rowX + (RandomRange.randomInt(0, 2) * 55 + 4);
                                break;
                        }
                        stage.platforms.ys[slot] = stage.rightRows[rightRowIndex].ys[i] + 57;
                        stage.platforms.laneFlag[slot] = true;
                        if (j > 0 && (stage.platforms.xs[slot] == stage.platforms.xs[lastRightSlot] || stage.platforms.xs[slot] == stage.platforms.xs[lastRightSlot] + 2)) {
                            stage.platforms.enabled[slot] = false;
                        }
                        int brittleChance;
                        if ((brittleChance = 5 + player.distance / 200) > 70) {
                            brittleChance = 70;
                        }
                        if (RandomRange.randomInt(0, 100) > brittleChance) {
                            stage.platforms.kinds[slot] = 0;
                        } else {
                            stage.platforms.kinds[slot] = 1;
                        }
                        lastRightSlot = slot;
                    }
                }
                rightRowIndex++;
            }
            // While the trap is on screen (from the camera top to despawnMargin below), it cycles
            // idle, armed, open and striking. Arming happens at once, while opening and the return
            // to idle wait until its timer count exceeds 2. Only the strike frames hurt, through
            // checkTrap.
            if (stage.trap.topSprite.getY() >= GameView.getPainter().getOffset().getY() && stage.trap.topSprite.getY() < GameView.getPainter().getOffset().getY() + GameConfig.despawnMargin) {
                checkTrap();
                if (stage.trap.topSprite.getFrameSequence() == GameConfig.trapIdleFrames) {
                    stage.trap.arm();
                }
                if (stage.trap.timer.getCount() > 2) {
                    if (stage.trap.topSprite.getFrameSequence() == stage.trap.armedFrames) {
                        stage.trap.open();
                    }
                    if (stage.trap.bottomSprite.getFrameSequence() == stage.trap.strikeFrames) {
                        stage.trap.startCalm();
                        stage.trap.topSprite.setFrameSequence(GameConfig.trapIdleFrames);
                    }
                }
                if (stage.trap.topSprite.getFrameSequence() == stage.trap.openFrames && stage.trap.bottomSprite.getFrameSequence() != stage.trap.strikeFrames) {
                    stage.trap.strike();
                }
            } else if (stage.trap.topSprite.getY() >= GameView.getPainter().getOffset().getY() + GameConfig.despawnMargin) {
                // A trap that falls below the despawn line is calmed, set back to idle and parked.
                stage.trap.startCalm();
                stage.trap.topSprite.setFrameSequence(GameConfig.trapIdleFrames);
                stage.trap.setPosition(0, GameConfig.hiddenY);
            }
            // Hazards at index 0 are skipped for activation and toggling. checkBlockCollision
            // positions index 0 together with index 1, 39 px below it.
            for (int i = 0; i < stage.hazards.length; i++) {
                // A hidden hazard other than index 0 is activated when it lies between 50 and 20
                // px above the camera top.
                if (stage.hazards[i].sprite.getY() >= GameView.getPainter().getOffset().getY() - 50.0F
                        && stage.hazards[i].sprite.getY() < GameView.getPainter().getOffset().getY() - 20.0F && !stage.hazards[i].sprite.isVisible() && i > 0) {
                    stage.hazards[i].activate(i);
                }
                // Hazards below the despawn line are parked and hidden.
                if (stage.hazards[i].sprite.getY() > GameView.getPainter().getOffset().getY() + GameConfig.despawnMargin) {
                    stage.hazards[i].sprite.setPosition(0, GameConfig.hiddenY);
                    stage.hazards[i].hide();
                }
                if (EntityManager.contains(stage.hazards[i].sprite)) {
                    checkHazardCollision(i);
                }
                // Shown hazards flip between active and idle frames every hazardToggleTime counts.
                // checkHazardCollision hurts only during the active frames.
                if (i > 0 && stage.hazards[i].sprite.isVisible() && stage.hazards[i].timer.getCount() >= GameConfig.hazardToggleTime) {
                    stage.hazards[i].timer.reset();
                    if (stage.hazards[i].sprite.getFrameSequence() == GameConfig.hazardActiveFrames) {
                        stage.hazards[i].sprite.setFrameSequence(GameConfig.hazardIdleFrames);
                    } else {
                        stage.hazards[i].sprite.setFrameSequence(GameConfig.hazardActiveFrames);
                    }
                }
            }
            // Drops are tested and moved only while visible and above world y 400.
            for (int i = 0; i < stage.drops.length; i++) {
                if (stage.drops[i].sprite.isVisible() && stage.drops[i].sprite.getY() < 400) {
                    checkDropCollision(i);
                }
                // A visible drop below the despawn line is parked, hidden, stopped and taken out
                // of the manager.
                if (stage.drops[i].sprite.isVisible() && stage.drops[i].sprite.getY() > GameView.getPainter().getOffset().getY() + GameConfig.despawnMargin) {
                    stage.drops[i].sprite.setPosition(0, GameConfig.hiddenY);
                    stage.drops[i].sprite.setVisible(false);
                    stage.drops[i].fallSpeed = 0.0F;
                    if (EntityManager.contains(stage.drops[i].sprite)) {
                        EntityManager.queueRemove(stage.drops[i].sprite);
                    }
                }
            }
            // Shooter cycle while on or below the camera's top: after 10 ticks it is revealed,
            // after 15 its drop shows, and after 30 it is placed again. Unless its level is 0 or 1,
            // it then restarts the count and fires a new drop of the kind its frame names.
            for (int i = 0; i < stage.shooters.length; i++) {
                if (EntityManager.contains(stage.shooters[i].baseSprite)) {
                    if (stage.shooters[i].baseSprite.getY() >= GameView.getPainter().getOffset().getY()) {
                        stage.shooters[i].tick++;
                        if (stage.shooters[i].tick > 10 && !stage.shooters[i].revealed) {
                            stage.shooters[i].reveal();
                        } else {
                            if (stage.shooters[i].tick > 15 && !stage.drops[i].sprite.isVisible()) {
                                stage.drops[i].sprite.setVisible(true);
                            }
                            if (stage.shooters[i].tick > 30) {
                                stage.shooters[i].setPosition(stage.shooters[i].baseSprite.getX(), stage.shooters[i].baseSprite.getY());
                                if (stage.shooters[i].level != 0 && stage.shooters[i].level != 1) {
                                    stage.shooters[i].tick = 0;
                                    stage.shooters[i].revealed = false;
                                    switch (stage.shooters[i].frame) {
                                        case 0:
                                            stage.drops[i].setPose(0, stage.shooters[i].baseSprite.getX() + stage.shooters[i].baseSprite.getWidth() / 2,
                                                    stage.shooters[i].baseSprite.getY(), true);
                                            break;
                                        case 1:
                                            stage.drops[i].setPose(1, stage.shooters[i].baseSprite.getX() + stage.shooters[i].baseSprite.getWidth() / 2,
                                                    stage.shooters[i].baseSprite.getY(), true);
                                            break;
                                        default:
                                            stage.drops[i].setPose(0, stage.shooters[i].baseSprite.getX() + stage.shooters[i].baseSprite.getWidth() / 2,
                                                    stage.shooters[i].baseSprite.getY(), false);
                                            break;
                                    }
                                    if (!EntityManager.contains(stage.drops[i].sprite)) {
                                        EntityManager.queueAdd(stage.drops[i].sprite);
                                    }
                                }
                            }
                        }
                    }
                    // A shooter below the despawn line is reset and parked, with its body 9 px
                    // above and its shadow 33 px below the base, and its three sprites are queued
                    // out. The membership check keeps this from repeating.
                    if (stage.shooters[i].baseSprite.getY() >= GameView.getPainter().getOffset().getY() + GameConfig.despawnMargin && EntityManager.contains(stage.shooters[i].baseSprite)) {
                        stage.shooters[i].reset();
                        stage.shooters[i].baseSprite.setPosition(0, GameConfig.hiddenY);
                        stage.shooters[i].bodySprite.setPosition(stage.shooters[i].baseSprite.getX(), stage.shooters[i].baseSprite.getY() - 9);
                        stage.shooters[i].shadowSprite.setPosition(stage.shooters[i].baseSprite.getX(), stage.shooters[i].baseSprite.getY() + 33);
                        EntityManager.queueRemove(stage.shooters[i].shadowSprite);
                        EntityManager.queueRemove(stage.shooters[i].bodySprite);
                        EntityManager.queueRemove(stage.shooters[i].baseSprite);
                    }
                }
            }
            // Distance is savedScore plus how far the camera has climbed. savedScore 2000 with the
            // camera at -1500 gives 3500.
            if (climbing) {
                player.distance = GameConfig.savedScore + -(int) GameView.getPainter().getOffset().getY();
                // Distance achievements fire once each (flags 2 to 6 at 11000, 18000, 32000, 36000
                // and 45000). Each one sets messageShown, so at most one starts per frame and the
                // rest wait until the banner ends.
                if (player.distance >= 11000 && GameConfig.distanceAchievements[2] == 0 && !messageShown) {
                    GameConfig.distanceAchievements[2] = 1;
                    messageShown = true;
                    messageY = (int) GameView.getPainter().getOffset().getY() + GameConfig.screenHeight;
                    messageTimer = 0;
                }
                if (player.distance >= 18000 && GameConfig.distanceAchievements[3] == 0 && !messageShown) {
                    GameConfig.distanceAchievements[3] = 1;
                    messageShown = true;
                    messageY = (int) GameView.getPainter().getOffset().getY() + GameConfig.screenHeight;
                    messageTimer = 0;
                }
                if (player.distance >= 32000 && GameConfig.distanceAchievements[4] == 0 && !messageShown) {
                    GameConfig.distanceAchievements[4] = 1;
                    messageShown = true;
                    messageY = (int) GameView.getPainter().getOffset().getY() + GameConfig.screenHeight;
                    messageTimer = 0;
                }
                if (player.distance >= 36000 && GameConfig.distanceAchievements[5] == 0 && !messageShown) {
                    GameConfig.distanceAchievements[5] = 1;
                    messageShown = true;
                    messageY = (int) GameView.getPainter().getOffset().getY() + GameConfig.screenHeight;
                    messageTimer = 0;
                }
                if (player.distance >= 45000 && GameConfig.distanceAchievements[6] == 0 && !messageShown) {
                    GameConfig.distanceAchievements[6] = 1;
                    messageShown = true;
                    messageY = (int) GameView.getPainter().getOffset().getY() + GameConfig.screenHeight;
                    messageTimer = 0;
                }
            }
            // Rising without the jetpack shows frame0, or frame3 while health is above 1000, which
            // only the 999999 of a power pickup exceeds.
            if (speed < 0.0F && player.powerState != 1) {
                if (player.health <= 1000) {
                    player.bodySprite.setFrameSequence(GameConfig.frame0);
                    player.helmSprite.setFrameSequence(GameConfig.frame0);
                } else {
                    player.bodySprite.setFrameSequence(GameConfig.frame3);
                    player.helmSprite.setFrameSequence(GameConfig.frame3);
                }
            }
            // Horizontal input. Normally LEFT, F or 4 moves left and RIGHT, H or 6 moves right.
            // With rotatedControls, UP, T or 2 moves left and DOWN, B or 8 moves right. The outer
            // test is true when no left key for the current layout is held, so left wins when both
            // are pressed.
            if ((!KeyState.isPressed(KeyState.KEY_LEFT) && !KeyState.isPressed(KeyState.KEY_F) && !KeyState.isPressed(KeyState.KEY_4) || GameConfig.rotatedControls)
                    && (!KeyState.isPressed(KeyState.KEY_UP) && !KeyState.isPressed(KeyState.KEY_T) && !KeyState.isPressed(KeyState.KEY_2) || !GameConfig.rotatedControls)) {
                if ((KeyState.isPressed(KeyState.KEY_RIGHT) || KeyState.isPressed(KeyState.KEY_H) || KeyState.isPressed(KeyState.KEY_6)) && !GameConfig.rotatedControls
                        || (KeyState.isPressed(KeyState.KEY_DOWN) || KeyState.isPressed(KeyState.KEY_B) || KeyState.isPressed(KeyState.KEY_8)) && GameConfig.rotatedControls) {
                    player.bodySprite.setFlipped(true);
                    player.helmSprite.setFlipped(true);
                    // The camera may scroll right until its x reaches 100. Before that, the player
                    // walks to the screen middle and then pushes the camera; after it, the player
                    // walks to the right edge.
                    if (GameView.getPainter().getOffset().getX() < 100.0F) {
                        if (player.bodySprite.getX() < GameView.getPainter().getOffset().getX() + GameConfig.screenWidth / 2) {
                            player.bodySprite.setPosition(player.bodySprite.getX() + GameConfig.rightStep, player.bodySprite.getY());
                            player.helmSprite.setPosition(player.bodySprite.getPosition());
                        } else {
                            scrollHorizontal(GameConfig.rightStep);
                        }
                    } else if (player.bodySprite.getX() + player.bodySprite.getWidth() < GameView.getPainter().getOffset().getX() + GameConfig.screenWidth) {
                        player.bodySprite.setPosition(player.bodySprite.getX() + GameConfig.rightStep, player.bodySprite.getY());
                        player.helmSprite.setPosition(player.bodySprite.getPosition());
                    }
                }
            } else {
                // Moving left mirrors this: the camera scrolls back toward x 0 once the player is
                // at or left of the screen middle, and at x 0 the player walks to the left edge.
                player.bodySprite.setFlipped(false);
                player.helmSprite.setFlipped(false);
                if (GameView.getPainter().getOffset().getX() > 0.0F) {
                    if (player.bodySprite.getX() > GameView.getPainter().getOffset().getX() + GameConfig.screenWidth / 2) {
                        player.bodySprite.setPosition(player.bodySprite.getX() + GameConfig.leftStep, player.bodySprite.getY());
                    } else {
                        scrollHorizontal(GameConfig.leftStep);
                    }
                } else if (player.bodySprite.getX() > 0) {
                    player.bodySprite.setPosition(player.bodySprite.getX() + GameConfig.leftStep, player.bodySprite.getY());
                    player.helmSprite.setPosition(player.bodySprite.getPosition());
                }
            }
            // The jetpack holds a fixed speed instead of accumulating gravity.
            if (player.powerState != 1) {
                speed += gravity;
            } else {
                speed = GameConfig.jetpackSpeed;
            }
            // Drops speed up by the same gravity as the player.
            for (int i = 0; i < stage.drops.length; i++) {
                if (stage.drops[i].sprite.isVisible() && stage.drops[i].sprite.getY() < 400) {
                    stage.drops[i].fallSpeed = stage.drops[i].fallSpeed + gravity;
                }
            }
            // scrolling is set by scrollVertical when the camera already moved the player this
            // frame. In that case the player is not moved again, and drops get an extra 1 px to
            // keep pace.
            if (!scrolling) {
                player.bodySprite.setPosition(player.bodySprite.getX(), (int) (player.bodySprite.getY() + speed));
                player.helmSprite.setPosition(player.bodySprite.getPosition());
                for (int i = 0; i < stage.drops.length; i++) {
                    if (stage.drops[i].sprite.isVisible() && stage.drops[i].sprite.getY() < 400) {
                        stage.drops[i].sprite.setPosition(stage.drops[i].sprite.getX(), (int) (stage.drops[i].sprite.getY() + stage.drops[i].fallSpeed));
                    }
                }
            } else {
                for (int i = 0; i < stage.drops.length; i++) {
                    if (stage.drops[i].sprite.isVisible() && stage.drops[i].sprite.getY() < 400) {
                        stage.drops[i].sprite.setPosition(stage.drops[i].sprite.getX(), (int) (stage.drops[i].sprite.getY() + stage.drops[i].fallSpeed + 1.0F));
                    }
                }
            }
            // Rising within scrollMargin + 30 px of the view's top scrolls the camera with the
            // player. This holds only while the last entries of both final rows are at least 50 px
            // above the camera top.
            if (speed < 0.0F && player.bodySprite.getY() < GameView.getPainter().getOffset().getY() + GameConfig.scrollMargin + 30.0F
                    && stage.leftRows[stage.leftRows.length - 1].ys[stage.leftRows[stage.leftRows.length - 1].ys.length - 1] <= GameView.getPainter().getOffset().getY() - 50.0F
                    && stage.rightRows[stage.rightRows.length - 1].ys[stage.rightRows[stage.rightRows.length - 1].ys.length - 1] <= GameView.getPainter().getOffset().getY() - 50.0F) {
                scrollVertical((int) speed);
            } else if (!(stage.leftRows[stage.leftRows.length - 1].ys[stage.leftRows[stage.leftRows.length - 1].ys.length - 1]
                    >= GameView.getPainter().getOffset().getY() - 50.0F) && !(stage.rightRows[stage.rightRows.length - 1].ys[stage.rightRows[stage.rightRows.length - 1].ys.length
                    - 1] >= GameView.getPainter().getOffset().getY() - 50.0F)) {
                // The level end is still ahead but there is no upward scroll this frame. A player
                // who is not rising ends climbing and scrolling, and one falling near the bottom
                // edge drags the camera down, but only while the body is within one screen below
                // topY and the camera is above the origin.
                if (speed >= 0.0F) {
                    climbing = false;
                    scrolling = false;
                }
                if (player.bodySprite.getY() + player.bodySprite.getHeight() >= GameView.getPainter().getOffset().getY() + GameConfig.screenHeight - 20.0F && speed > 0.0F
                        && player.bodySprite.getY() <= topY + GameConfig.screenHeight && GameView.getPainter().getOffset().getY() < 0.0F) {
                    scrollVertical((int) speed);
                }
            } else {
                // The final rows have come within 50 px of the camera top. The level-end state
                // starts, and from here scrollVertical moves only the player, so it rises out of
                // view.
                gameState = 2;
                scrollVertical((int) speed);
            }
            // Foot offsets depend on frame2 (58 px down, otherwise 62) and on facing (16 or 27 px
            // right). scrollVertical repeats these numbers, so both places must change together.
            if (player.bodySprite.getFrameSequence() == GameConfig.frame2) {
                if (!player.bodySprite.isFlipped()) {
                    player.footSprite.setPosition(player.bodySprite.getX() + 16, player.bodySprite.getY() + 58);
                } else {
                    player.footSprite.setPosition(player.bodySprite.getX() + 27, player.bodySprite.getY() + 58);
                }
            } else if (!player.bodySprite.isFlipped()) {
                player.footSprite.setPosition(player.bodySprite.getX() + 16, player.bodySprite.getY() + 62);
            } else {
                player.footSprite.setPosition(player.bodySprite.getX() + 27, player.bodySprite.getY() + 62);
            }
            // Hitbox offsets are 11 or 22 px right by facing, and 23 px down in frame2 or 10 px
            // otherwise.
            if (player.bodySprite.getFrameSequence() == GameConfig.frame2) {
                if (!player.bodySprite.isFlipped()) {
                    player.hitbox.setPosition(player.bodySprite.getX() + 11, player.bodySprite.getY() + 23);
                } else {
                    player.hitbox.setPosition(player.bodySprite.getX() + 22, player.bodySprite.getY() + 23);
                }
            } else if (!player.bodySprite.isFlipped()) {
                player.hitbox.setPosition(player.bodySprite.getX() + 11, player.bodySprite.getY() + 10);
            } else {
                player.hitbox.setPosition(player.bodySprite.getX() + 22, player.bodySprite.getY() + 10);
            }
            // feetBox starts halfway down the foot sprite. Every platform and spring test reads
            // it.
            player.feetBox.setPosition(player.footSprite.getX(), player.footSprite.getY() + player.footSprite.getHeight() / 2);
            // The fall sprite tracks the body, so a death animation starts where the player was.
            player.fallSprite.setPosition(player.bodySprite.getPosition());
            if (player.powerState == 2) {
                player.updateState();
            }
        }
        // Off the bottom of the screen: use an extra life or show the result panel
        if ((player.fallSprite.getY() > GameView.getPainter().getOffset().getY() + GameConfig.screenHeight + 20.0F
                || player.bodySprite.getY() >= GameView.getPainter().getOffset().getY() + GameConfig.screenHeight + 20.0F) && !paused) {
            // An extra life is spent only while playing and before the fall animation has started.
            // Skin power is used up first; otherwise extraLives drops by one.
            if (GameConfig.extraLives != 0 && !player.fallSprite.isVisible()) {
                if (gameState == 0) {
                    if (GameConfig.skinPowerActive) {
                        if (--GameConfig.skinUses <= 0) {
                            GameConfig.skinPowerActive = false;
                            GameConfig.skinIndex = 0;
                            player.refreshSkin();
                        }
                    } else {
                        GameConfig.extraLives--;
                    }
                    player.bodySprite.setPosition(player.bodySprite.getX(), player.bodySprite.getY());
                    // Upward speed is negative, so jumpSpeed - 30 relaunches the player harder
                    // than a landing bounce does.
                    speed = GameConfig.jumpSpeed - 30;
                }
            } else {
                // No extra life, or the fall animation already shown: the death state begins or
                // continues.
                gameState = 1;
                // shakeTicker starts on the first death frame. For its first 50 counts the camera
                // shakes, checking multiples of 5, 7, 9 and 11 in that order. The result panel
                // appears once the count reaches 75.
                if (shakeTicker.getCount() == 0) {
                    shakeTicker.start();
                }
                // Example: count 10 shakes right (a multiple of 5 is checked first), 14 drops the
                // view 5 px, 18 shakes left and 22 lifts the view 5 px. Counts that match none
                // leave the camera still, and horizontal shakes stay inside the 0 to 100 range.
                if (shakeTicker.getCount() < 50 && !EntityManager.contains(resultPanel)) {
                    if (shakeTicker.getCount() % 5 == 0) {
                        if (GameView.getPainter().getOffset().getX() < 100.0F) {
                            scrollHorizontal(2);
                        }
                    } else if (shakeTicker.getCount() % 7 == 0) {
                        scrollVertical(5);
                    } else if (shakeTicker.getCount() % 9 == 0) {
                        if (GameView.getPainter().getOffset().getX() > 0.0F) {
                            scrollHorizontal(-2);
                        }
                    } else if (shakeTicker.getCount() % 11 == 0) {
                        scrollVertical(-5);
                    }
                } else if (!EntityManager.contains(resultPanel) && shakeTicker.getCount() >= 75) {
                    // At count 75 the result screen is built once. The event banner is removed,
                    // the coin rain is rolled (10 to 15 passes, rain on a roll under 33), and the
                    // ticker stops.
                    if (EntityManager.contains(banner.sprite)) {
                        EntityManager.queueRemove(banner.sprite);
                    }
                    showerCount = RandomRange.randomInt(10, 15);
                    if (RandomRange.randomInt(1, 100) < 33) {
                        coinShower = true;
                    } else {
                        coinShower = false;
                    }
                    shakeTicker.stop();
                    // The main theme is replaced by the failed theme, which plays once (loop count
                    // 1).
                    if (GameConfig.soundEnabled && midiPlayer != null) {
                        try {
                            midiPlayer.stop();
                            midiPlayer.close();
                            midiPlayer = null;
                            midiPlayer = Manager.createPlayer(failedThemeStream, "audio/midi");
                            midiPlayer.setLoopCount(1);
                            midiPlayer.prefetch();
                            midiPlayer.realize();
                            midiPlayer.start();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        } catch (MediaException ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Coins are stored now and stored again when a menu option is confirmed.
                    GameConfig.savedCoins = player.coins;
                    // The panel is centred in the current view. The title sits 5 px inside it,
                    // retry 10 px below the title, and shop and menu 5 px apart below that, each
                    // centred on the panel.
                    resultPanel.setPosition((int) (GameView.getPainter().getOffset().getX() + GameConfig.screenWidth / 2 - resultPanel.getWidth() / 2),
                            (int) (GameView.getPainter().getOffset().getY() + (GameConfig.screenHeight / 2 - resultPanel.getHeight() / 2)));
                    EntityManager.queueAdd(resultPanel);
                    resultTitle.setPosition(resultPanel.getX() + 5, resultPanel.getY() + 5);
                    EntityManager.queueAdd(resultTitle);
                    // Retry starts highlighted, and the arrows frame it 2 px out to each side and
                    // 2 px up.
                    retryLabel.setFrameSequence(GameConfig.highlightSequence);
                    retryLabel.setPosition(resultPanel.getX() + resultPanel.getWidth() / 2 - retryLabel.getWidth() / 2, resultTitle.getY() + resultTitle.getHeight() + 10);
                    EntityManager.queueAdd(retryLabel);
                    shopLabel.setFrameSequence(GameConfig.normalSequence);
                    shopLabel.setPosition(resultPanel.getX() + resultPanel.getWidth() / 2 - shopLabel.getWidth() / 2, retryLabel.getY() + retryLabel.getHeight() + 5);
                    EntityManager.queueAdd(shopLabel);
                    menuLabel.setFrameSequence(GameConfig.normalSequence);
                    menuLabel.setPosition(resultPanel.getX() + resultPanel.getWidth() / 2 - menuLabel.getWidth() / 2, shopLabel.getY() + shopLabel.getHeight() + 5);
                    EntityManager.queueAdd(menuLabel);
                    arrowsOut = true;
                    leftArrow.setPosition(retryLabel.getX() - leftArrow.getWidth() - 2, retryLabel.getY() - 2);
                    EntityManager.queueAdd(leftArrow);
                    rightArrow.setPosition(retryLabel.getX() + retryLabel.getWidth() + 2, retryLabel.getY() - 2);
                    EntityManager.queueAdd(rightArrow);
                    // A tie counts as a new high score. The banner sits 25 px above the panel.
                    if (player.distance >= GameConfig.highScore) {
                        GameConfig.highScore = player.distance;
                        newHighBanner.setPosition((int) (GameView.getPainter().getOffset().getX() + GameConfig.screenWidth / 2 - newHighBanner.getWidth() / 2), resultPanel.getY() - newHighBanner.getHeight() - 25);
                        EntityManager.queueAdd(newHighBanner);
                    }
                    // digits sets where the high-score number starts: its x is the icon's centre
                    // minus digits * 11. For example, 5000 gives 3, which shifts it 33 px left.
                    int digits;
                    if (GameConfig.highScore < 10) {
                        digits = 1;
                    } else if (GameConfig.highScore < 1000) {
                        digits = 2;
                    } else if (GameConfig.highScore < 10000) {
                        digits = 3;
                    } else if (GameConfig.highScore < 100000) {
                        digits = 4;
                    } else {
                        digits = 5;
                    }
                    // Saved after highScore is updated, so the new record is stored.
                    GameConfig.saveData();
                    // The high-score icon is centred 21 px above the bottom edge, with its number
                    // 5 px below it.
                    highIcon.setPosition((int) (GameView.getPainter().getOffset().getX() + GameConfig.screenWidth / 2 - highIcon.getWidth() / 2),
                            (int) (GameView.getPainter().getOffset().getY() + (GameConfig.screenHeight - highIcon.getHeight() - 21)));
                    highDisplay.update(new Point(highIcon.getX() + (highIcon.getWidth() / 2 - digits * 11), highIcon.getY() + highIcon.getHeight() + 5));
                    EntityManager.queueAdd(highIcon);
                    highDisplay.setValue(GameConfig.highScore, true);
                }
            }
        }
        // Result menu: coin rain, arrow animation, selection and confirmation
        if (gameState == 1 && EntityManager.contains(resultPanel) && !paused) {
            // Coin rain reuses the first 12 pooled coins. Each falls 5 px a frame, and a hidden
            // coin is respawned at the camera's top with value 5 (roll under 60) or 10.
            // showerCount drops only when coin 0 leaves the bottom, so the rain ends after that
            // many of its passes.
            if (coinShower) {
                for (int i = 0; i < 12; i++) {
                    if (stage.coins[i].sprite.getY() == GameConfig.hiddenY && showerCount > 0) {
                        if (RandomRange.randomInt(1, 100) < 60) {
                            stage.coins[i].arrange((int) RandomRange.randomFloat(GameView.getPainter().getOffset().getX(), GameView.getPainter().getOffset().getX() + GameConfig.screenWidth),
                                    (int) GameView.getPainter().getOffset().getY(), 0, 5, 1);
                        } else {
                            stage.coins[i].arrange((int) RandomRange.randomFloat(GameView.getPainter().getOffset().getX(), GameView.getPainter().getOffset().getX() + GameConfig.screenWidth),
                                    (int) GameView.getPainter().getOffset().getY(), 0, 10, 1);
                        }
                        stage.coins[i].sprite.setVisible(true);
                    }
                    stage.coins[i].sprite.setPosition(stage.coins[i].sprite.getX(), stage.coins[i].sprite.getY() + 5);
                    if (stage.coins[i].sprite.getY() >= GameView.getPainter().getOffset().getY() + GameConfig.screenHeight) {
                        stage.coins[i].sprite.setPosition(stage.coins[i].sprite.getX(), GameConfig.hiddenY);
                        if (i == 0) {
                            showerCount--;
                        }
                    }
                    // A coin counts as caught when its top-left corner is inside the spirit's box.
                    // Caught coins are hidden and added to the total.
                    if (stage.coins[i].sprite.getX() >= player.spiritSprite.getX() && stage.coins[i].sprite.getX() <= player.spiritSprite.getX() + player.spiritSprite.getWidth()
                            && stage.coins[i].sprite.getY() >= player.spiritSprite.getY()
                            && stage.coins[i].sprite.getY() <= player.spiritSprite.getY() + player.spiritSprite.getHeight() && stage.coins[i].sprite.isVisible()) {
                        player.coins += stage.coins[i].value;
                        stage.coins[i].sprite.setVisible(false);
                        coinDisplay.setValue(player.coins, false);
                    }
                }
            }
            // The arrows pulse 2 px a frame: apart until the left arrow is more than 10 px left of
            // the label, then back until it is within 2 px. The bound uses the menu label on the
            // menu row and the retry label otherwise.
            if (arrowsOut) {
                leftArrow.setPosition(leftArrow.getX() - 2, leftArrow.getY());
                rightArrow.setPosition(rightArrow.getX() + 2, rightArrow.getY());
                if (leftArrow.getY() == menuLabel.getY() - 2) {
                    if (leftArrow.getX() < menuLabel.getX() - leftArrow.getWidth() - 10) {
                        arrowsOut = false;
                    }
                } else if (leftArrow.getX() < retryLabel.getX() - leftArrow.getWidth() - 10) {
                    arrowsOut = false;
                }
            } else {
                leftArrow.setPosition(leftArrow.getX() + 2, leftArrow.getY());
                rightArrow.setPosition(rightArrow.getX() - 2, rightArrow.getY());
                if (leftArrow.getY() == menuLabel.getY() - 2) {
                    if (leftArrow.getX() > menuLabel.getX() - leftArrow.getWidth() - 2) {
                        arrowsOut = true;
                    }
                } else if (leftArrow.getX() > retryLabel.getX() - leftArrow.getWidth() - 2) {
                    arrowsOut = true;
                }
            }
            // The spirit appears once, at the fall sprite's x on the bottom edge of the view,
            // rising 3 px a frame.
            if (!EntityManager.contains(player.spiritSprite)) {
                player.spiritSprite.setPosition(player.fallSprite.getX(), (int) (GameView.getPainter().getOffset().getY() + GameConfig.screenHeight - player.spiritSprite.getHeight()));
                player.spiritSprite.setVisible(true);
                EntityManager.queueAdd(player.spiritSprite);
                spiritTicks = 0;
                player.spiritSpeedX = 0;
                player.spiritSpeedY = -3;
            }
            if (EntityManager.contains(player.spiritSprite)) {
                spiritTicks++;
                // Every 30 frames the spirit picks a new direction: 6 px up or down, and 3 to 9 px
                // left or right, facing its horizontal direction.
                if (spiritTicks >= 30) {
                    switch (RandomRange.randomInt(0, 1)) {
                        case 1:
                            player.spiritSpeedY = 6;
                            break;
                        default:
                            player.spiritSpeedY = -6;
                            break;
                    }
                    switch (RandomRange.randomInt(0, 1)) {
                        case 1:
                            player.spiritSpeedX = RandomRange.randomInt(3, 9);
                            player.spiritSprite.setFlipped(true);
                            break;
                        default:
                            player.spiritSpeedX = -RandomRange.randomInt(3, 9);
                            player.spiritSprite.setFlipped(false);
                            break;
                    }
                    spiritTicks = 0;
                }
                // The spirit is kept inside the camera view on both axes.
                if (player.spiritSprite.getX() < GameView.getPainter().getOffset().getX()) {
                    player.spiritSprite.setPosition((int) GameView.getPainter().getOffset().getX(), player.spiritSprite.getY());
                } else if (player.spiritSprite.getX() + player.spiritSprite.getWidth() > GameView.getPainter().getOffset().getX() + GameConfig.screenWidth) {
                    player.spiritSprite.setPosition((int) (GameView.getPainter().getOffset().getX() + GameConfig.screenWidth - player.spiritSprite.getWidth()), player.spiritSprite.getY());
                }
                if (player.spiritSprite.getY() < GameView.getPainter().getOffset().getY()) {
                    player.spiritSprite.setPosition(player.spiritSprite.getX(), (int) GameView.getPainter().getOffset().getY());
                } else if (player.spiritSprite.getY() + player.spiritSprite.getHeight() > GameView.getPainter().getOffset().getY() + GameConfig.screenHeight) {
                    player.spiritSprite.setPosition(player.spiritSprite.getX(), (int) (GameView.getPainter().getOffset().getY() + GameConfig.screenHeight - player.spiritSprite.getHeight()));
                }
            }
            // Down (or LEFT in landscape) moves the selection retry, shop, menu, back to retry. Up
            // (or RIGHT in landscape) moves it the other way. Both ends wrap. Each move also sets
            // the frames so only the selected label is highlighted.
            selection: {
                if ((!KeyState.isJustPressed(KeyState.KEY_UP) && !KeyState.isJustPressed(KeyState.KEY_T) && !KeyState.isJustPressed(KeyState.KEY_2) || GameConfig.rotatedControls)
                        && (!KeyState.isJustPressed(KeyState.KEY_RIGHT) && !KeyState.isJustPressed(KeyState.KEY_H) && !KeyState.isJustPressed(KeyState.KEY_6) || !GameConfig.rotatedControls)) {
                    if ((!KeyState.isJustPressed(KeyState.KEY_DOWN) && !KeyState.isJustPressed(KeyState.KEY_B) && !KeyState.isJustPressed(KeyState.KEY_8) || GameConfig.rotatedControls)
                            && (!KeyState.isJustPressed(KeyState.KEY_LEFT) && !KeyState.isJustPressed(KeyState.KEY_F) && !KeyState.isJustPressed(KeyState.KEY_4) || !GameConfig.rotatedControls)) {
                        break selection;
                    }
                    if (leftArrow.getY() == retryLabel.getY() - 2) {
                        leftArrow.setPosition(shopLabel.getX() - leftArrow.getWidth() - 2, shopLabel.getY() - 2);
                        rightArrow.setPosition(shopLabel.getX() + shopLabel.getWidth() + 2, shopLabel.getY() - 2);
                        shopLabel.setFrameSequence(GameConfig.highlightSequence);
                        menuLabel.setFrameSequence(GameConfig.normalSequence);
                        retryLabel.setFrameSequence(GameConfig.normalSequence);
                        break selection;
                    }
                    if (leftArrow.getY() == menuLabel.getY() - 2) {
                        leftArrow.setPosition(retryLabel.getX() - leftArrow.getWidth() - 2, retryLabel.getY() - 2);
                        rightArrow.setPosition(retryLabel.getX() + retryLabel.getWidth() + 2, retryLabel.getY() - 2);
                        retryLabel.setFrameSequence(GameConfig.highlightSequence);
                        menuLabel.setFrameSequence(GameConfig.normalSequence);
                        shopLabel.setFrameSequence(GameConfig.normalSequence);
                        break selection;
                    }
                } else if (leftArrow.getY() != retryLabel.getY() - 2) {
                    if (leftArrow.getY() == menuLabel.getY() - 2) {
                        leftArrow.setPosition(shopLabel.getX() - leftArrow.getWidth() - 2, shopLabel.getY() - 2);
                        rightArrow.setPosition(shopLabel.getX() + shopLabel.getWidth() + 2, shopLabel.getY() - 2);
                        shopLabel.setFrameSequence(GameConfig.highlightSequence);
                        menuLabel.setFrameSequence(GameConfig.normalSequence);
                        retryLabel.setFrameSequence(GameConfig.normalSequence);
                        break selection;
                    }
                    leftArrow.setPosition(retryLabel.getX() - leftArrow.getWidth() - 2, retryLabel.getY() - 2);
                    rightArrow.setPosition(retryLabel.getX() + retryLabel.getWidth() + 2, retryLabel.getY() - 2);
                    retryLabel.setFrameSequence(GameConfig.highlightSequence);
                    menuLabel.setFrameSequence(GameConfig.normalSequence);
                    shopLabel.setFrameSequence(GameConfig.normalSequence);
                    break selection;
                }
                leftArrow.setPosition(menuLabel.getX() - leftArrow.getWidth() - 2, menuLabel.getY() - 2);
                rightArrow.setPosition(menuLabel.getX() + menuLabel.getWidth() + 2, menuLabel.getY() - 2);
                menuLabel.setFrameSequence(GameConfig.highlightSequence);
                shopLabel.setFrameSequence(GameConfig.normalSequence);
                retryLabel.setFrameSequence(GameConfig.normalSequence);
            }
            // The player steers the spirit. A left key pushes it 5 to 8 px left, a right key
            // pushes it 5 to 8 px right, and otherwise it drifts with its own velocity. With
            // rotatedControls, the up and down keys steer only once the spirit is in the manager.
            if ((!KeyState.isPressed(KeyState.KEY_LEFT) && !KeyState.isPressed(KeyState.KEY_F) && !KeyState.isPressed(KeyState.KEY_4) || GameConfig.rotatedControls)
                    && (!KeyState.isPressed(KeyState.KEY_UP) && !KeyState.isPressed(KeyState.KEY_T) && !KeyState.isPressed(KeyState.KEY_2) || !GameConfig.rotatedControls
                    || !EntityManager.contains(player.spiritSprite))) {
                if ((!KeyState.isPressed(KeyState.KEY_RIGHT) && !KeyState.isPressed(KeyState.KEY_H) && !KeyState.isPressed(KeyState.KEY_6) || GameConfig.rotatedControls)
                        && (!KeyState.isPressed(KeyState.KEY_DOWN) && !KeyState.isPressed(KeyState.KEY_B) && !KeyState.isPressed(KeyState.KEY_8) || !GameConfig.rotatedControls
                        || !EntityManager.contains(player.spiritSprite))) {
                    player.spiritSprite.setPosition(player.spiritSprite.getX() + player.spiritSpeedX, player.spiritSprite.getY() + player.spiritSpeedY);
                } else {
                    player.spiritSprite.setPosition(player.spiritSprite.getX() + RandomRange.randomInt(5, 8), player.spiritSprite.getY() + player.spiritSpeedY);
                    player.spiritSprite.setFlipped(true);
                }
            } else {
                player.spiritSprite.setPosition(player.spiritSprite.getX() - RandomRange.randomInt(5, 8), player.spiritSprite.getY() + player.spiritSpeedY);
                player.spiritSprite.setFlipped(false);
            }
            // Fire confirms the selected label: retry sets choice 0, menu 1, and shop 2.
            // Progress is saved before endGame tears the scene down.
            if (KeyState.isJustPressed(KeyState.KEY_G) || KeyState.isJustPressed(KeyState.KEY_FIRE) || KeyState.isJustPressed(KeyState.KEY_5)) {
                GameConfig.savedCoins = player.coins;
                // The arrow's row tells which label is selected. Any row other than menu and retry
                // counts as shop.
                if (leftArrow.getY() == menuLabel.getY() - 2) {
                    choice = 1;
                    GameConfig.saveData();
                    endGame();
                } else if (leftArrow.getY() == retryLabel.getY() - 2) {
                    choice = 0;
                    GameConfig.saveData();
                    endGame();
                } else {
                    choice = 2;
                    GameConfig.saveData();
                    endGame();
                }
            }
        }
        // Level finished: once the player has risen 20 px above the view, the score becomes
        // savedScore. Unless checkpointMode is set, setUp loads it as the next run's starting
        // distance, and choice 3 leads to screen 7.
        if (gameState == 2 && player.bodySprite.getY() < GameView.getPainter().getOffset().getY() - 20.0F) {
            if (GameConfig.soundEnabled && midiPlayer != null) {
                try {
                    midiPlayer.stop();
                } catch (MediaException ex) {
                    ex.printStackTrace();
                }
            }
            if (player.distance >= GameConfig.highScore) {
                GameConfig.highScore = player.distance;
            }
            GameConfig.savedScore = player.distance;
            GameConfig.savedCoins = player.coins;
            GameConfig.saveData();
            choice = 3;
            endGame();
        }
        // Achievement banner slides in from the bottom, stays briefly, then hides
        if (messageShown && !paused) {
            // Slides up 3 px a frame until it is within 36 px of the bottom edge, then holds 37 px
            // above that edge for 30 frames. The x offset of 114 is half the banner's 228 px
            // width, which centres it.
            if (messageY > GameView.getPainter().getOffset().getY() + GameConfig.screenHeight - 36.0F) {
                messageY -= 3;
                messageBanner.setPosition(new Point(GameView.getPainter().getOffset().getX() + GameConfig.screenWidth / 2 - 114.0F, messageY));
            } else {
                messageTimer++;
                if (messageTimer < 30) {
                    messageBanner.setPosition(new Point(GameView.getPainter().getOffset().getX() + GameConfig.screenWidth / 2 - 114.0F, GameView.getPainter().getOffset().getY() + GameConfig.screenHeight - 37.0F));
                } else {
                    messageBanner.setPosition(0, GameConfig.hiddenY);
                    messageShown = false;
                }
            }
        }
    }

    /**
     * Pauses the run: stops the music, pauses the countdown, shows the overlay and reinitialises
     * key state. A MediaException from stopping the music skips the remaining steps.
     */
    public final void onRemoved() {
        try {
            if (GameConfig.soundEnabled && midiPlayer != null) {
                midiPlayer.stop();
            }
            timeTicker.setPaused(true);
            paused = true;
            pauseOverlay.show();
            KeyState.init();
        } catch (MediaException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called every fixed tick while the scene runs. While paused, it restarts the music on each
     * call and lifts the pause only once KeyState reports a key pressed.
     */
    public final void resume() {
        if (paused) {
            try {
                if (GameConfig.soundEnabled && midiPlayer != null) {
                    midiPlayer.start();
                }
                if (!KeyState.noKeysPressed()) {
                    timeTicker.setPaused(false);
                    paused = false;
                    pauseOverlay.hide();
                }
            } catch (MediaException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Draws nothing after teardown. The background fill uses screen coordinates, and after
     * setUseOffset(true) everything is drawn in world coordinates.
     */
    public final void onRender(Painter renderer) {
        if (!stage.finished) {
            renderer.setColor(0x16261A);
            renderer.fillRectAt(new Point(0.0F, 0.0F), GameConfig.screenWidth, GameConfig.screenHeight);
            renderer.setUseOffset(true);
            // Only row entries from 100 px above the camera top to 200 px below its bottom edge
            // are drawn. Odd kinds use wallImage and even or unknown kinds use wallAltImage, at x
            // 10 for left rows and x 175 for right rows. For kinds 1 to 6, the segments drawn
            // (left, middle, right) match the columns the spawner may place platforms in.
            for (int i = 0; i < stage.leftRows.length; i++) {
                for (int j = 0; j < stage.leftRows[i].ys.length; j++) {
                    if (stage.leftRows[i].ys[j] >= GameView.getPainter().getOffset().getY() - 100.0F
                            && stage.leftRows[i].ys[j] < GameView.getPainter().getOffset().getY() + GameConfig.screenHeight + 200.0F) {
                        switch (stage.leftRows[i].kinds[j]) {
                            case 1:
                                renderer.drawImageAt(Assets.wallImage, new Point(10.0F, stage.leftRows[i].ys[j]), 0);
                                renderer.drawImageAt(Assets.segmentLeftImage, new Point(stage.leftRows[i].rowX, stage.leftRows[i].ys[j]), 0);
                                renderer.drawImageAt(Assets.segmentMiddleImage, new Point(stage.leftRows[i].rowX, stage.leftRows[i].ys[j]), 0);
                                break;
                            case 2:
                                renderer.drawImageAt(Assets.wallAltImage, new Point(10.0F, stage.leftRows[i].ys[j]), 0);
                                renderer.drawImageAt(Assets.segmentRightImage, new Point(stage.leftRows[i].rowX, stage.leftRows[i].ys[j]), 0);
                                break;
                            case 3:
                                renderer.drawImageAt(Assets.wallImage, new Point(10.0F, stage.leftRows[i].ys[j]), 0);
                                renderer.drawImageAt(Assets.segmentLeftImage, new Point(stage.leftRows[i].rowX, stage.leftRows[i].ys[j]), 0);
                                renderer.drawImageAt(Assets.segmentRightImage, new Point(stage.leftRows[i].rowX, stage.leftRows[i].ys[j]), 0);
                                break;
                            case 4:
                                renderer.drawImageAt(Assets.wallAltImage, new Point(10.0F, stage.leftRows[i].ys[j]), 0);
                                renderer.drawImageAt(Assets.segmentMiddleImage, new Point(stage.leftRows[i].rowX, stage.leftRows[i].ys[j]), 0);
                                break;
                            case 5:
                                renderer.drawImageAt(Assets.wallImage, new Point(10.0F, stage.leftRows[i].ys[j]), 0);
                                renderer.drawImageAt(Assets.segmentLeftImage, new Point(stage.leftRows[i].rowX, stage.leftRows[i].ys[j]), 0);
                                break;
                            case 6:
                                renderer.drawImageAt(Assets.wallAltImage, new Point(10.0F, stage.leftRows[i].ys[j]), 0);
                                renderer.drawImageAt(Assets.segmentMiddleImage, new Point(stage.leftRows[i].rowX, stage.leftRows[i].ys[j]), 0);
                                renderer.drawImageAt(Assets.segmentRightImage, new Point(stage.leftRows[i].rowX, stage.leftRows[i].ys[j]), 0);
                                break;
                            case 7:
                                renderer.drawImageAt(Assets.wallImage, new Point(10.0F, stage.leftRows[i].ys[j]), 0);
                                renderer.drawImageAt(Assets.segmentLeftImage, new Point(stage.leftRows[i].rowX, stage.leftRows[i].ys[j]), 0);
                                renderer.drawImageAt(Assets.segmentMiddleImage, new Point(stage.leftRows[i].rowX, stage.leftRows[i].ys[j]), 0);
                                renderer.drawImageAt(Assets.segmentRightImage, new Point(stage.leftRows[i].rowX, stage.leftRows[i].ys[j]), 0);
                                break;
                            case 8:
                                renderer.drawImageAt(Assets.wallAltImage, new Point(10.0F, stage.leftRows[i].ys[j]), 0);
                                renderer.drawImageAt(Assets.segmentLeftImage, new Point(stage.leftRows[i].rowX, stage.leftRows[i].ys[j]), 0);
                                renderer.drawImageAt(Assets.segmentMiddleImage, new Point(stage.leftRows[i].rowX, stage.leftRows[i].ys[j]), 0);
                                break;
                            case 9:
                                renderer.drawImageAt(Assets.wallImage, new Point(10.0F, stage.leftRows[i].ys[j]), 0);
                                renderer.drawImageAt(Assets.segmentRightImage, new Point(stage.leftRows[i].rowX, stage.leftRows[i].ys[j]), 0);
                                break;
                            case 10:
                                renderer.drawImageAt(Assets.wallAltImage, new Point(10.0F, stage.leftRows[i].ys[j]), 0);
                                renderer.drawImageAt(Assets.segmentLeftImage, new Point(stage.leftRows[i].rowX, stage.leftRows[i].ys[j]), 0);
                                renderer.drawImageAt(Assets.segmentRightImage, new Point(stage.leftRows[i].rowX, stage.leftRows[i].ys[j]), 0);
                                break;
                            case 11:
                                renderer.drawImageAt(Assets.wallImage, new Point(10.0F, stage.leftRows[i].ys[j]), 0);
                                renderer.drawImageAt(Assets.segmentMiddleImage, new Point(stage.leftRows[i].rowX, stage.leftRows[i].ys[j]), 0);
                                break;
                            case 12:
                                renderer.drawImageAt(Assets.wallAltImage, new Point(10.0F, stage.leftRows[i].ys[j]), 0);
                                renderer.drawImageAt(Assets.segmentLeftImage, new Point(stage.leftRows[i].rowX, stage.leftRows[i].ys[j]), 0);
                                break;
                            case 13:
                                renderer.drawImageAt(Assets.wallImage, new Point(10.0F, stage.leftRows[i].ys[j]), 0);
                                renderer.drawImageAt(Assets.segmentMiddleImage, new Point(stage.leftRows[i].rowX, stage.leftRows[i].ys[j]), 0);
                                renderer.drawImageAt(Assets.segmentRightImage, new Point(stage.leftRows[i].rowX, stage.leftRows[i].ys[j]), 0);
                                break;
                            default:
                                renderer.drawImageAt(Assets.wallAltImage, new Point(10.0F, stage.leftRows[i].ys[j]), 0);
                                renderer.drawImageAt(Assets.segmentLeftImage, new Point(stage.leftRows[i].rowX, stage.leftRows[i].ys[j]), 0);
                                renderer.drawImageAt(Assets.segmentMiddleImage, new Point(stage.leftRows[i].rowX, stage.leftRows[i].ys[j]), 0);
                                renderer.drawImageAt(Assets.segmentRightImage, new Point(stage.leftRows[i].rowX, stage.leftRows[i].ys[j]), 0);
                                break;
                        }
                    }
                }
            }
            for (int i = 0; i < stage.rightRows.length; i++) {
                for (int j = 0; j < stage.rightRows[i].ys.length; j++) {
                    if (stage.rightRows[i].ys[j] >= GameView.getPainter().getOffset().getY() - 100.0F
                            && stage.rightRows[i].ys[j] < GameView.getPainter().getOffset().getY() + GameConfig.screenHeight + 200.0F) {
                        switch (stage.rightRows[i].kinds[j]) {
                            case 1:
                                renderer.drawImageAt(Assets.wallImage, new Point(175.0F, stage.rightRows[i].ys[j]), 0);
                                renderer.drawImageAt(Assets.segmentLeftImage, new Point(stage.rightRows[i].rowX, stage.rightRows[i].ys[j]), 0);
                                renderer.drawImageAt(Assets.segmentMiddleImage, new Point(stage.rightRows[i].rowX, stage.rightRows[i].ys[j]), 0);
                                break;
                            case 2:
                                renderer.drawImageAt(Assets.wallAltImage, new Point(175.0F, stage.rightRows[i].ys[j]), 0);
                                renderer.drawImageAt(Assets.segmentRightImage, new Point(stage.rightRows[i].rowX, stage.rightRows[i].ys[j]), 0);
                                break;
                            case 3:
                                renderer.drawImageAt(Assets.wallImage, new Point(175.0F, stage.rightRows[i].ys[j]), 0);
                                renderer.drawImageAt(Assets.segmentLeftImage, new Point(stage.rightRows[i].rowX, stage.rightRows[i].ys[j]), 0);
                                renderer.drawImageAt(Assets.segmentRightImage, new Point(stage.rightRows[i].rowX, stage.rightRows[i].ys[j]), 0);
                                break;
                            case 4:
                                renderer.drawImageAt(Assets.wallAltImage, new Point(175.0F, stage.rightRows[i].ys[j]), 0);
                                renderer.drawImageAt(Assets.segmentMiddleImage, new Point(stage.rightRows[i].rowX, stage.rightRows[i].ys[j]), 0);
                                break;
                            case 5:
                                renderer.drawImageAt(Assets.wallImage, new Point(175.0F, stage.rightRows[i].ys[j]), 0);
                                renderer.drawImageAt(Assets.segmentLeftImage, new Point(stage.rightRows[i].rowX, stage.rightRows[i].ys[j]), 0);
                                break;
                            case 6:
                                renderer.drawImageAt(Assets.wallAltImage, new Point(175.0F, stage.rightRows[i].ys[j]), 0);
                                renderer.drawImageAt(Assets.segmentMiddleImage, new Point(stage.rightRows[i].rowX, stage.rightRows[i].ys[j]), 0);
                                renderer.drawImageAt(Assets.segmentRightImage, new Point(stage.rightRows[i].rowX, stage.rightRows[i].ys[j]), 0);
                                break;
                            case 7:
                                renderer.drawImageAt(Assets.wallImage, new Point(175.0F, stage.rightRows[i].ys[j]), 0);
                                renderer.drawImageAt(Assets.segmentLeftImage, new Point(stage.rightRows[i].rowX, stage.rightRows[i].ys[j]), 0);
                                renderer.drawImageAt(Assets.segmentMiddleImage, new Point(stage.rightRows[i].rowX, stage.rightRows[i].ys[j]), 0);
                                renderer.drawImageAt(Assets.segmentRightImage, new Point(stage.rightRows[i].rowX, stage.rightRows[i].ys[j]), 0);
                                break;
                            case 8:
                                renderer.drawImageAt(Assets.wallAltImage, new Point(175.0F, stage.rightRows[i].ys[j]), 0);
                                renderer.drawImageAt(Assets.segmentLeftImage, new Point(stage.rightRows[i].rowX, stage.rightRows[i].ys[j]), 0);
                                renderer.drawImageAt(Assets.segmentMiddleImage, new Point(stage.rightRows[i].rowX, stage.rightRows[i].ys[j]), 0);
                                break;
                            case 9:
                                renderer.drawImageAt(Assets.wallImage, new Point(175.0F, stage.rightRows[i].ys[j]), 0);
                                renderer.drawImageAt(Assets.segmentRightImage, new Point(stage.rightRows[i].rowX, stage.rightRows[i].ys[j]), 0);
                                break;
                            case 10:
                                renderer.drawImageAt(Assets.wallAltImage, new Point(175.0F, stage.rightRows[i].ys[j]), 0);
                                renderer.drawImageAt(Assets.segmentLeftImage, new Point(stage.rightRows[i].rowX, stage.rightRows[i].ys[j]), 0);
                                renderer.drawImageAt(Assets.segmentRightImage, new Point(stage.rightRows[i].rowX, stage.rightRows[i].ys[j]), 0);
                                break;
                            case 11:
                                renderer.drawImageAt(Assets.wallImage, new Point(175.0F, stage.rightRows[i].ys[j]), 0);
                                renderer.drawImageAt(Assets.segmentMiddleImage, new Point(stage.rightRows[i].rowX, stage.rightRows[i].ys[j]), 0);
                                break;
                            case 12:
                                renderer.drawImageAt(Assets.wallAltImage, new Point(175.0F, stage.rightRows[i].ys[j]), 0);
                                renderer.drawImageAt(Assets.segmentLeftImage, new Point(stage.rightRows[i].rowX, stage.rightRows[i].ys[j]), 0);
                                break;
                            case 13:
                                renderer.drawImageAt(Assets.wallImage, new Point(175.0F, stage.rightRows[i].ys[j]), 0);
                                renderer.drawImageAt(Assets.segmentMiddleImage, new Point(stage.rightRows[i].rowX, stage.rightRows[i].ys[j]), 0);
                                renderer.drawImageAt(Assets.segmentRightImage, new Point(stage.rightRows[i].rowX, stage.rightRows[i].ys[j]), 0);
                                break;
                            default:
                                renderer.drawImageAt(Assets.wallAltImage, new Point(175.0F, stage.rightRows[i].ys[j]), 0);
                                renderer.drawImageAt(Assets.segmentLeftImage, new Point(stage.rightRows[i].rowX, stage.rightRows[i].ys[j]), 0);
                                renderer.drawImageAt(Assets.segmentMiddleImage, new Point(stage.rightRows[i].rowX, stage.rightRows[i].ys[j]), 0);
                                renderer.drawImageAt(Assets.segmentRightImage, new Point(stage.rightRows[i].rowX, stage.rightRows[i].ys[j]), 0);
                                break;
                        }
                    }
                }
            }
            // The spring's hanger is drawn 6 px right of and 16 px below its position.
            if (stage.spring.getY() != GameConfig.hiddenY) {
                renderer.drawImageAt(Assets.hangerImage, new Point(stage.spring.getX() + 6, stage.spring.getY() + 16), 0);
            }
            // Brittle slots always get a hanger, plus a crack while the break timer count is above
            // 0 and below 2. Normal slots get a hanger only while enabled.
            for (int i = 0; i < stage.platforms.xs.length; i++) {
                if (stage.platforms.kinds[i] == 1) {
                    renderer.drawImageAt(Assets.hangerImage, new Point(stage.platforms.xs[i] + 8, stage.platforms.ys[i] - 41), 0);
                    if (stage.platforms.timers[i].getCount() < 2 && stage.platforms.timers[i].getCount() != 0) {
                        renderer.drawImageAt(Assets.crackImage, new Point(stage.platforms.xs[i], stage.platforms.ys[i] - 6), 0);
                    }
                } else if (stage.platforms.enabled[i]) {
                    renderer.drawImageAt(Assets.hangerImage, new Point(stage.platforms.xs[i] + 8, stage.platforms.ys[i] - 41), 0);
                }
            }
            // The warning sign sits at the hazard's x + 75 on the camera's top edge.
            if (warning) {
                renderer.drawImageAt(Assets.warningImage, new Point(stage.hazards[0].sprite.getX() + 75, GameView.getPainter().getOffset().getY()), 0);
            }
            // The clock is drawn only at or below the camera top and before pickup.
            if (clock.y >= GameView.getPainter().getOffset().getY() && !clock.collected) {
                renderer.drawImageAt(Assets.clockImage, new Point(clock.x, clock.y), 0);
            }
        }
    }

    /**
     * Moves the player and, unless in state 2, the camera and HUD by the same step, so the player
     * keeps its screen position. The jetpack overrides the step with its own speed. scrolling tells
     * onLateUpdate the player has already moved this frame.
     */
    private void scrollVertical(int amount) {
        int step = amount;
        if (player.powerState == 1) {
            step = (int) speed;
        }
        scrolling = true;
        player.bodySprite.setPosition(player.bodySprite.getX(), player.bodySprite.getY() + step);
        // These foot, hitbox and feetBox offsets match the ones in onLateUpdate's movement step,
        // and the two must stay in sync.
        if (player.bodySprite.getFrameSequence() == GameConfig.frame2) {
            if (!player.bodySprite.isFlipped()) {
                player.footSprite.setPosition(player.bodySprite.getX() + 16, player.bodySprite.getY() + 58);
            } else {
                player.footSprite.setPosition(player.bodySprite.getX() + 27, player.bodySprite.getY() + 58);
            }
        } else if (!player.bodySprite.isFlipped()) {
            player.footSprite.setPosition(player.bodySprite.getX() + 16, player.bodySprite.getY() + 62);
        } else {
            player.footSprite.setPosition(player.bodySprite.getX() + 27, player.bodySprite.getY() + 62);
        }
        if (player.bodySprite.getFrameSequence() == GameConfig.frame2) {
            if (!player.bodySprite.isFlipped()) {
                player.hitbox.setPosition(player.bodySprite.getX() + 11, player.bodySprite.getY() + 23);
            } else {
                player.hitbox.setPosition(player.bodySprite.getX() + 22, player.bodySprite.getY() + 23);
            }
        } else if (!player.bodySprite.isFlipped()) {
            player.hitbox.setPosition(player.bodySprite.getX() + 11, player.bodySprite.getY() + 10);
        } else {
            player.hitbox.setPosition(player.bodySprite.getX() + 22, player.bodySprite.getY() + 10);
        }
        player.feetBox.setPosition(player.footSprite.getX(), player.footSprite.getY() + player.footSprite.getHeight() / 2);
        player.helmSprite.setPosition(player.bodySprite.getPosition());
        // moveVec carries the step, so the painter offset shifts by exactly the player's move.
        moveVec.setXY(0.0F, step);
        if (gameState != 2) {
            GameView.getPainter().setOffset(GameView.getPainter().getOffset().plus(moveVec));
            timerIcon.setPosition(timerIcon.getX(), timerIcon.getY() + step);
            coinIcon.setPosition(coinIcon.getX(), coinIcon.getY() + step);
            playIcon.setPosition(playIcon.getX(), playIcon.getY() + step);
            distanceDisplay.update(new Point(GameView.getPainter().getOffset().getX() - 5.0F, distanceDisplay.getY() + step));
            coinDisplay.update(new Point(coinDisplay.getX(), coinDisplay.getY() + step));
            distanceDisplay.setValue(player.distance, true);
            coinDisplay.setValue(player.coins, false);
            timeDisplay.update(new Point(GameView.getPainter().getOffset().getX() + GameConfig.screenWidth / 2 - 11.0F, timeDisplay.getY() + step));
            timeDisplay.setValue(timeLeft, true);
            // A banner still sliding in is carried along with the view, so its slide stays
            // measured from the new bottom edge.
            if (messageY >= GameView.getPainter().getOffset().getY() + GameConfig.screenHeight - 37.0F) {
                messageY += step;
            }
            // With the camera moved, every platform is tested again, so a landing during the
            // scrolled step is still found.
            for (int i = 0; i < stage.platforms.xs.length; i++) {
                checkBlockCollision(i);
            }
        }
        // A new highest point sets climbing, which makes onLateUpdate recompute distance.
        if (player.bodySprite.getY() < topY) {
            climbing = true;
            topY = player.bodySprite.getY();
        }
    }

    /**
     * Shifts the player, camera and HUD sideways by amount. It serves both walking past the screen
     * middle and the death shake (plus or minus 2). Unlike scrollVertical, it runs no platform
     * tests and leaves the banner alone.
     */
    private void scrollHorizontal(int amount) {
        player.bodySprite.setPosition(player.bodySprite.getX() + amount, player.bodySprite.getY());
        player.helmSprite.setPosition(player.bodySprite.getPosition());
        moveVec.setXY(amount, 0.0F);
        GameView.getPainter().setOffset(GameView.getPainter().getOffset().plus(moveVec));
        timerIcon.setPosition(timerIcon.getX() + amount, timerIcon.getY());
        coinIcon.setPosition(coinIcon.getX() + amount, coinIcon.getY());
        playIcon.setPosition(playIcon.getX() + amount, playIcon.getY());
        distanceDisplay.update(new Point(GameView.getPainter().getOffset().getX() - 5.0F, distanceDisplay.getY()));
        coinDisplay.update(new Point(coinDisplay.getX() + amount, coinDisplay.getY()));
        distanceDisplay.setValue(player.distance, true);
        coinDisplay.setValue(player.coins, false);
        timeDisplay.update(new Point(GameView.getPainter().getOffset().getX() + GameConfig.screenWidth / 2 - 11.0F, timeDisplay.getY()));
        timeDisplay.setValue(timeLeft, true);
    }

    /**
     * Handles landing on platform `slot` and, on a landing or during jetpack contact, spawns
     * hazards, shooters, the trap, the flyer, the spring and the bonus clock. A platform catches
     * feet from its x up to x + 47 when normal, or x + 53 when brittle.
     */
    private void checkBlockCollision(int slot) {
        // While falling onto an armed platform with the feet within 5 px above it, the body shows
        // frame1 ahead of the landing.
        if (player.feetBox.getY() + player.feetBox.getHeight() >= stage.platforms.ys[slot] - 5
                && (player.feetBox.getX() >= stage.platforms.xs[slot] || player.feetBox.getX() + player.feetBox.getWidth() >= stage.platforms.xs[slot]) && (player.feetBox.getX()
                <= stage.platforms.xs[slot] + 47 && stage.platforms.kinds[slot] == 0 || player.feetBox.getX() <= stage.platforms.xs[slot] + 53 && stage.platforms.kinds[slot] == 1)
                && stage.platforms.armed[slot] && speed > 0.0F) {
            player.bodySprite.setFrameSequence(GameConfig.frame1);
            player.helmSprite.setFrameSequence(GameConfig.frame1);
        }
        // A platform arms once the feet are at or above its top, and the next test disarms it once
        // the body's top is below it, so a platform only catches the player from above. A broken
        // brittle platform (timer count not 0) or a disabled one keeps its state.
        if (player.footSprite.getY() + player.footSprite.getHeight() <= stage.platforms.ys[slot]
                && (stage.platforms.kinds[slot] == 0 || stage.platforms.kinds[slot] == 1 && stage.platforms.timers[slot].getCount() == 0) && stage.platforms.enabled[slot]) {
            stage.platforms.armed[slot] = true;
        }
        if (player.bodySprite.getY() > stage.platforms.ys[slot] && (stage.platforms.kinds[slot] == 0 || stage.platforms.kinds[slot] == 1 && stage.platforms.timers[slot].getCount() == 0)
                && stage.platforms.enabled[slot]) {
            stage.platforms.armed[slot] = false;
        }
        // Landing: the feet are within 5 px of the top and inside the platform's x span, and the
        // player is either armed and falling faster than 1 px a frame, or touching it with the
        // jetpack on.
        if (player.footSprite.getY() + player.footSprite.getHeight() + 5 >= stage.platforms.ys[slot]
                && (player.footSprite.getX() >= stage.platforms.xs[slot] || player.footSprite.getX() + player.footSprite.getWidth() >= stage.platforms.xs[slot]) && (player.feetBox.getX()
                <= stage.platforms.xs[slot] + 47 && stage.platforms.kinds[slot] == 0 || player.feetBox.getX() <= stage.platforms.xs[slot] + 53 && stage.platforms.kinds[slot] == 1)
                && (stage.platforms.armed[slot] && speed > 1.0F || player.powerState == 1)) {
            if (player.powerState != 1) {
                // The body is snapped so its bottom rests on the platform top before the bounce.
                if (player.bodySprite.getY() != stage.platforms.ys[slot] - player.bodySprite.getHeight()) {
                    player.bodySprite.setPosition(player.bodySprite.getX(), stage.platforms.ys[slot] - player.bodySprite.getHeight());
                    player.helmSprite.setPosition(player.bodySprite.getPosition());
                }
                player.bodySprite.setFrameSequence(GameConfig.frame2);
                speed = GameConfig.jumpSpeed;
                player.hurt = false;
                scrolling = false;
                player.bounceCount++;
                // A brittle platform breaks on landing: it is disabled, disarmed and hidden, and
                // its timer starts. onLateUpdate shows it again once the timer stops running.
                if (stage.platforms.kinds[slot] == 1) {
                    stage.platforms.enabled[slot] = false;
                    stage.platforms.armed[slot] = false;
                    platformSprites[slot].setVisible(false);
                    stage.platforms.timers[slot].start();
                }
            }
            // laneIndex decides whether the shooter and spring spawners below search leftRows (0)
            // or rightRows (1).
            if (stage.platforms.laneFlag[slot]) {
                player.laneIndex = 0;
            } else {
                player.laneIndex = 1;
            }
            // Hazard pair: placed on a landing at distances 1400 to 1440, 2100 to 2140 and so on
            // (mod 700 at most 40, from 750 up) while hazards[0] is parked.
            if (player.distance % 700 <= 40 && player.distance >= 750 && stage.hazards[0].sprite.getY() == GameConfig.hiddenY) {
                int row = 0;
                // The inner break only leaves the inner loop, so the last left row (not counting
                // the final one) with an entry within 200 px above the camera top is used. If none
                // is found, row 0 is used.
                for (int i = 0; i < stage.leftRows.length - 1; i++) {
                    for (int j = 0; j < stage.leftRows[i].ys.length; j++) {
                        if (stage.leftRows[i].ys[j] >= GameView.getPainter().getOffset().getY() - 200.0F
                                && stage.leftRows[i].ys[j] < GameView.getPainter().getOffset().getY()) {
                            row = i;
                            break;
                        }
                    }
                }
                int last = stage.leftRows[row].ys.length - 1;
                if (RandomRange.randomInt(0, 1) == 0) {
                    // hazards[1] goes 9 px below the row's last entry, at rowX + 12 or rowX + 122.
                    stage.hazards[1].sprite.setPosition(stage.leftRows[row].rowX + 12, stage.leftRows[row].ys[last] + 9);
                } else {
                    stage.hazards[1].sprite.setPosition(stage.leftRows[row].rowX + 122, stage.leftRows[row].ys[last] + 9);
                }
                stage.hazards[0].sprite.setPosition(stage.hazards[1].sprite.getX(), stage.hazards[1].sprite.getY() + 39);
            }
            // Shooter: placed at distances within 40 past each multiple of 300, from 50 up. A roll
            // under 60 picks a turret index from 2 up, otherwise 0 or 1, and only a parked turret
            // is placed.
            if (player.distance % 300 <= 40 && player.distance >= 50) {
                int rowEntry = 0;
                int row = 0;
                int turret;
                if (RandomRange.randomInt(0, 100) < 60) {
                    turret = RandomRange.randomInt(2, stage.shooters.length - 1);
                } else {
                    turret = RandomRange.randomInt(0, 1);
                }
                if (stage.shooters[turret].baseSprite.getY() == GameConfig.hiddenY) {
                    if (player.laneIndex == 0) {
                        // The outer loop stops at the first row whose matching entry index is not
                        // 0. A match at entry 0 lets later rows replace it.
                        for (int i = 0; i < stage.leftRows.length; i++) {
                            for (int j = 0; j < stage.leftRows[i].ys.length; j++) {
                                if (stage.leftRows[i].ys[j] >= GameView.getPainter().getOffset().getY() - 100.0F
                                        && stage.leftRows[i].ys[j] < GameView.getPainter().getOffset().getY()) {
                                    rowEntry = j;
                                    row = i;
                                    break;
                                }
                            }
                            if (rowEntry != 0) {
                                break;
                            }
                        }
                        // The entry is picked at random from the matched one to the row's last. It
                        // is skipped if it would sit level with either hazard (entry y + 9).
                        int entry = RandomRange.randomInt(rowEntry, stage.leftRows[row].ys.length - 1);
                        if (stage.leftRows[row].ys[entry] + 9 != stage.hazards[0].sprite.getY()
                                && stage.leftRows[row].ys[entry] + 9 != stage.hazards[1].sprite.getY()) {
                            // Turret x offsets are the platform columns plus 8 (rowX + 12, + 67, +
                            // 122), 15 px below the entry.
                            switch (stage.leftRows[row].kinds[entry]) {
                                case 1:
                                    stage.shooters[turret].setPosition(stage.leftRows[row].rowX + (RandomRange.randomInt(0, 1) * 55 + 12), stage.leftRows[row].ys[entry] + 15);
                                    break;
                                case 2:
                                    stage.shooters[turret].setPosition(stage.leftRows[row].rowX + 122, stage.leftRows[row].ys[entry] + 15);
                                    break;
                                case 3:
                                    if (RandomRange.randomInt(0, 1) == 0) {
                                        stage.shooters[turret].setPosition(stage.leftRows[row].rowX + 12, stage.leftRows[row].ys[entry] + 15);
                                        break;
                                    }
                                    stage.shooters[turret].setPosition(stage.leftRows[row].rowX + 122, stage.leftRows[row].ys[entry] + 15);
                                    break;
                                case 4:
                                    stage.shooters[turret].setPosition(stage.leftRows[row].rowX + 67, stage.leftRows[row].ys[entry] + 15);
                                    break;
                                case 5:
                                    stage.shooters[turret].setPosition(stage.leftRows[row].rowX + 12, stage.leftRows[row].ys[entry] + 15);
                                    break;
                                case 6:
                                    stage.shooters[turret].setPosition(stage.leftRows[row].rowX + (RandomRange.randomInt(1, 2) * 55 + 12), stage.leftRows[row].ys[entry] + 15);
                                    break;
                                case 7:
                                    stage.shooters[turret].setPosition(stage.leftRows[row].rowX + (RandomRange.randomInt(0, 2) * 55 + 12), stage.leftRows[row].ys[entry] + 15);
                                    break;
                                case 8:
                                    stage.shooters[turret].setPosition(stage.leftRows[row].rowX + (RandomRange.randomInt(0, 1) * 55 + 12), stage.leftRows[row].ys[entry] + 15);
                                    break;
                                case 9:
                                    stage.shooters[turret].setPosition(stage.leftRows[row].rowX + 122, stage.leftRows[row].ys[entry] + 15);
                                    break;
                                case 10:
                                    if (RandomRange.randomInt(0, 1) == 0) {
                                        stage.shooters[turret].setPosition(stage.leftRows[row].rowX + 12, stage.leftRows[row].ys[entry] + 15);
                                        break;
                                    }
                                    stage.shooters[turret].setPosition(stage.leftRows[row].rowX + 122, stage.leftRows[row].ys[entry] + 15);
                                    break;
                                case 11:
                                    stage.shooters[turret].setPosition(stage.leftRows[row].rowX + 67, stage.leftRows[row].ys[entry] + 15);
                                    break;
                                case 12:
                                    stage.shooters[turret].setPosition(stage.leftRows[row].rowX + 12, stage.leftRows[row].ys[entry] + 15);
                                    break;
                                case 13:
                                    stage.shooters[turret].setPosition(stage.leftRows[row].rowX + (RandomRange.randomInt(1, 2) * 55 + 12), stage.leftRows[row].ys[entry] + 15);
                                    break;
                                default:
                                    stage.shooters[turret].setPosition(stage.leftRows[row].rowX + (RandomRange.randomInt(0, 2) * 55 + 12), stage.leftRows[row].ys[entry] + 15);
                                    break;
                            }
                        }
                    } else {
                        for (int i = 0; i < stage.rightRows.length; i++) {
                            for (int j = 0; j < stage.rightRows[i].ys.length; j++) {
                                if (stage.rightRows[i].ys[j] >= GameView.getPainter().getOffset().getY() - 100.0F
                                        && stage.rightRows[i].ys[j] < GameView.getPainter().getOffset().getY()) {
                                    rowEntry = j;
                                    row = i;
                                    break;
                                }
                            }
                            if (rowEntry != 0) {
                                break;
                            }
                        }
                        int entry = RandomRange.randomInt(rowEntry, stage.rightRows[row].ys.length - 1);
                        if (stage.rightRows[row].ys[entry] + 9 != stage.hazards[0].sprite.getY() && stage.rightRows[row].ys[entry] + 9 != stage.hazards[1].sprite.getY()) {
                            switch (stage.rightRows[row].kinds[entry]) {
                                case 1:
                                    stage.shooters[turret].setPosition(stage.rightRows[row].rowX + (RandomRange.randomInt(0, 1) * 55 + 12), stage.rightRows[row].ys[entry] + 15);
                                    break;
                                case 2:
                                    stage.shooters[turret].setPosition(stage.rightRows[row].rowX + 122, stage.rightRows[row].ys[entry] + 15);
                                    break;
                                case 3:
                                    if (RandomRange.randomInt(0, 1) == 0) {
                                        stage.shooters[turret].setPosition(stage.rightRows[row].rowX + 12, stage.rightRows[row].ys[entry] + 15);
                                        break;
                                    }
                                    stage.shooters[turret].setPosition(stage.rightRows[row].rowX + 122, stage.rightRows[row].ys[entry] + 15);
                                    break;
                                case 4:
                                    stage.shooters[turret].setPosition(stage.rightRows[row].rowX + 67, stage.rightRows[row].ys[entry] + 15);
                                    break;
                                case 5:
                                    stage.shooters[turret].setPosition(stage.rightRows[row].rowX + 12, stage.rightRows[row].ys[entry] + 15);
                                    break;
                                case 6:
                                    stage.shooters[turret].setPosition(stage.rightRows[row].rowX + (RandomRange.randomInt(1, 2) * 55 + 12), stage.rightRows[row].ys[entry] + 15);
                                    break;
                                case 7:
                                    stage.shooters[turret].setPosition(stage.rightRows[row].rowX + (RandomRange.randomInt(0, 2) * 55 + 12), stage.rightRows[row].ys[entry] + 15);
                                    break;
                                case 8:
                                    stage.shooters[turret].setPosition(stage.rightRows[row].rowX + (RandomRange.randomInt(0, 1) * 55 + 12), stage.rightRows[row].ys[entry] + 15);
                                    break;
                                case 9:
                                    stage.shooters[turret].setPosition(stage.rightRows[row].rowX + 122, stage.rightRows[row].ys[entry] + 15);
                                    break;
                                case 10:
                                    if (RandomRange.randomInt(0, 1) == 0) {
                                        stage.shooters[turret].setPosition(stage.rightRows[row].rowX + 12, stage.rightRows[row].ys[entry] + 15);
                                        break;
                                    }
                                    stage.shooters[turret].setPosition(stage.rightRows[row].rowX + 122, stage.rightRows[row].ys[entry] + 15);
                                    break;
                                case 11:
                                    stage.shooters[turret].setPosition(stage.rightRows[row].rowX + 67, stage.rightRows[row].ys[entry] + 15);
                                    break;
                                case 12:
                                    stage.shooters[turret].setPosition(stage.rightRows[row].rowX + 12, stage.rightRows[row].ys[entry] + 15);
                                    break;
                                case 13:
                                    stage.shooters[turret].setPosition(stage.rightRows[row].rowX + (RandomRange.randomInt(1, 2) * 55 + 12), stage.rightRows[row].ys[entry] + 15);
                                    break;
                                default:
                                    stage.shooters[turret].setPosition(stage.rightRows[row].rowX + (RandomRange.randomInt(0, 2) * 55 + 12), stage.rightRows[row].ys[entry] + 15);
                                    break;
                            }
                        }
                    }
                    // The turret's sprites are added and its paired drop is posed by the turret's
                    // frame: frame 0 gives pose 0, frame 1 gives pose 1, and anything else gives
                    // pose 0 with the flag false. The same mapping is used when a shooter re-fires
                    // in onLateUpdate.
                    EntityManager.queueAdd(stage.shooters[turret].shadowSprite);
                    EntityManager.queueAdd(stage.shooters[turret].bodySprite);
                    EntityManager.queueAdd(stage.shooters[turret].baseSprite);
                    switch (stage.shooters[turret].frame) {
                        case 0:
                            stage.drops[turret].setPose(0, stage.shooters[turret].baseSprite.getX() + stage.shooters[turret].baseSprite.getWidth() / 2, stage.shooters[turret].baseSprite.getY(), true);
                            break;
                        case 1:
                            stage.drops[turret].setPose(1, stage.shooters[turret].baseSprite.getX() + stage.shooters[turret].baseSprite.getWidth() / 2, stage.shooters[turret].baseSprite.getY(), true);
                            break;
                        default:
                            stage.drops[turret].setPose(0, stage.shooters[turret].baseSprite.getX() + stage.shooters[turret].baseSprite.getWidth() / 2, stage.shooters[turret].baseSprite.getY(), false);
                            break;
                    }
                    if (!EntityManager.contains(stage.drops[turret].sprite)) {
                        EntityManager.queueAdd(stage.drops[turret].sprite);
                    }
                }
            }
            // Trap: placed at distances within 40 past each multiple of 100, from 50 up, while
            // parked. It goes 7 px left of rowX on the last right row with an entry in the 100 px
            // band above the camera top.
            if (player.distance % 100 <= 40 && player.distance >= 50 && stage.trap.topSprite.getY() == GameConfig.hiddenY) {
                for (int i = 0; i < stage.rightRows.length; i++) {
                    for (int j = 0; j < stage.rightRows[i].ys.length; j++) {
                        if (stage.rightRows[i].ys[j] >= GameView.getPainter().getOffset().getY() - 100.0F
                                && stage.rightRows[i].ys[j] < GameView.getPainter().getOffset().getY()) {
                            stage.trap.setPosition(stage.rightRows[i].rowX - 7, stage.rightRows[i].ys[j]);
                            break;
                        }
                    }
                }
            }
            // Flyer: uses the same distance window. It enters at the camera top, with its boolean
            // argument chosen by coin flip.
            if (player.distance % 100 <= 40 && player.distance >= 50 && stage.flyer.sprite.getY() == GameConfig.hiddenY) {
                if (RandomRange.randomInt(0, 1) == 0) {
                    stage.flyer.enter((int) GameView.getPainter().getOffset().getY(), true);
                } else {
                    stage.flyer.enter((int) GameView.getPainter().getOffset().getY(), false);
                }
            }
            // The threshold grows with distance and caps at 80, and a spring appears only when
            // randomInt(50, 100) beats it. At distance 0 every roll beats 10, at 5000 only 61 and
            // up beat 60, and from 7000 the cap leaves 81 and up.
            int springChance;
            if ((springChance = 10 + player.distance / 100) > 80) {
                springChance = 80;
            }
            if (RandomRange.randomInt(50, 100) > springChance && stage.spring.getY() == GameConfig.hiddenY) {
                int entry = 0;
                int row = 0;
                if (player.laneIndex == 0) {
                    for (int i = 0; i < stage.leftRows.length; i++) {
                        for (int j = 0; j < stage.leftRows[i].ys.length; j++) {
                            if (stage.leftRows[i].ys[j] >= GameView.getPainter().getOffset().getY() - 100.0F
                                    && stage.leftRows[i].ys[j] < GameView.getPainter().getOffset().getY()) {
                                entry = j;
                                row = i;
                                break;
                            }
                        }
                        if (entry != 0) {
                            break;
                        }
                    }
                    // The spring goes in a random column (rowX + 6, + 61 or + 116) on the matched
                    // entry.
                    stage.spring.setPosition(stage.leftRows[row].rowX + (RandomRange.randomInt(0, 2) * 55 + 6), stage.leftRows[row].ys[entry]);
                } else {
                    // In the right-row search the outer loop has no early exit, so the last row
                    // with an entry in the band wins.
                    for (int i = 0; i < stage.rightRows.length; i++) {
                        for (int j = 0; j < stage.rightRows[i].ys.length; j++) {
                            if (stage.rightRows[i].ys[j] >= GameView.getPainter().getOffset().getY() - 100.0F
                                    && stage.rightRows[i].ys[j] < GameView.getPainter().getOffset().getY()) {
                                entry = j;
                                row = i;
                                break;
                            }
                        }
                    }
                    stage.spring.setPosition(stage.rightRows[row].rowX + (RandomRange.randomInt(0, 2) * 55 + 6), stage.rightRows[row].ys[entry]);
                }
            }
            // A clock is placed when some remain and none is placed. A coin flip picks a platform
            // at x 124 or at x 179 that lies more than 50 px above the camera top, and the clock
            // sits 9 px in from the platform's x, with its bottom 3 px above the platform's top.
            // Each return ends the method, so there is at most one placement per call.
            if (clock.clocksLeft > 0 && clock.y == GameConfig.hiddenY) {
                if (RandomRange.randomInt(1, 2) == 1) {
                    for (int i = 0; i < stage.platforms.xs.length; i++) {
                        if (stage.platforms.xs[i] == 124 && stage.platforms.ys[i] < GameView.getPainter().getOffset().getY() - 50.0F && !stage.platforms.triggered[slot]) {
                            clock.x = stage.platforms.xs[i] + 9;
                            clock.y = stage.platforms.ys[i] - clock.cellHeight - 3;
                            stage.platforms.triggered[slot] = true;
                            return;
                        }
                    }
                    return;
                }
                for (int i = 0; i < stage.platforms.xs.length; i++) {
                    if (stage.platforms.xs[i] == 179 && stage.platforms.ys[i] < GameView.getPainter().getOffset().getY() - 50.0F && !stage.platforms.triggered[slot]) {
                        clock.x = stage.platforms.xs[i] + 9;
                        clock.y = stage.platforms.ys[i] - clock.cellHeight - 3;
                        stage.platforms.triggered[slot] = true;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Hurts only while the hazard shows its active frames, and the x test trims 50 px from each
     * side of the sprite. Damage, armor and blink handling match the flyer's in onLateUpdate,
     * without hiding the hazard.
     */
    private void checkHazardCollision(int index) {
        if ((player.hitbox.getY() >= stage.hazards[index].sprite.getY() || player.hitbox.getY() + player.hitbox.getHeight() >= stage.hazards[index].sprite.getY())
                && player.hitbox.getY() <= stage.hazards[index].sprite.getY() + stage.hazards[index].sprite.getHeight()
                && (player.hitbox.getX() >= stage.hazards[index].sprite.getX() + 50 || player.hitbox.getX() + player.hitbox.getWidth() >= stage.hazards[index].sprite.getX() + 50)
                && player.hitbox.getX() <= stage.hazards[index].sprite.getX() + stage.hazards[index].sprite.getWidth() - 50 && stage.hazards[index].sprite.getFrameSequence() == GameConfig.hazardActiveFrames) {
            if (!player.hurt && player.powerState == 0 && !GameConfig.skinPowerActive) {
                player.health--;
            }
            if (player.health <= 0) {
                gameState = 1;
            }
            player.hurt = true;
            if ((EntityManager.contains(player.helmSprite) || GameConfig.skinPowerActive) && player.health < 100) {
                if (GameConfig.skinPowerActive) {
                    if (--GameConfig.skinUses <= 0) {
                        GameConfig.skinPowerActive = false;
                        GameConfig.skinIndex = 0;
                        player.refreshSkin();
                    }
                } else if (--GameConfig.helmetCount <= 0) {
                    EntityManager.queueRemove(player.helmSprite);
                }
                if (player.health < 1000) {
                    savedHealth = player.health;
                }
                player.health = 1000;
                player.powerState = 3;
                player.stateTimer = 0;
            }
        }
    }

    /**
     * Hurts only during the trap's strike frames. Handling matches checkHazardCollision, plus the
     * trap achievement on the first armor absorb.
     */
    private void checkTrap() {
        if ((player.hitbox.getY() >= stage.trap.bottomSprite.getY() || player.hitbox.getY() + player.hitbox.getHeight() >= stage.trap.bottomSprite.getY())
                && player.hitbox.getY() <= stage.trap.bottomSprite.getY() + stage.trap.bottomSprite.getHeight()
                && (player.hitbox.getX() >= stage.trap.bottomSprite.getX() || player.hitbox.getX() + player.hitbox.getWidth() >= stage.trap.bottomSprite.getX())
                && player.hitbox.getX() <= stage.trap.bottomSprite.getX() + stage.trap.bottomSprite.getWidth() && stage.trap.bottomSprite.getFrameSequence() == stage.trap.strikeFrames) {
            if (!player.hurt && player.powerState == 0 && !GameConfig.skinPowerActive) {
                player.health--;
            }
            if (player.health <= 0) {
                gameState = 1;
            }
            player.hurt = true;
            if ((EntityManager.contains(player.helmSprite) || GameConfig.skinPowerActive) && player.health < 100) {
                if (GameConfig.skinPowerActive) {
                    if (--GameConfig.skinUses <= 0) {
                        GameConfig.skinPowerActive = false;
                        GameConfig.skinIndex = 0;
                        player.refreshSkin();
                    }
                } else if (--GameConfig.helmetCount <= 0) {
                    EntityManager.queueRemove(player.helmSprite);
                }
                if (player.health < 1000) {
                    savedHealth = player.health;
                }
                player.health = 1000;
                player.powerState = 3;
                player.stateTimer = 0;
                if (GameConfig.trapAchievement == 0 && !messageShown) {
                    GameConfig.trapAchievement = 1;
                    messageShown = true;
                    messageY = (int) GameView.getPainter().getOffset().getY() + GameConfig.screenHeight;
                    messageTimer = 0;
                }
            }
        }
    }

    /**
     * A drop's state decides the effect: 0 hurts like a hazard, 1 starts the jetpack (power state
     * 1), and 2 starts power state 2. Both pickups remove the drop, show the body and set health
     * to 999999.
     */
    private void checkDropCollision(int index) {
        if ((player.hitbox.getY() >= stage.drops[index].sprite.getY() || player.hitbox.getY() + player.hitbox.getHeight() >= stage.drops[index].sprite.getY())
                && player.hitbox.getY() <= stage.drops[index].sprite.getY() + stage.drops[index].sprite.getHeight()
                && (player.hitbox.getX() >= stage.drops[index].sprite.getX() || player.hitbox.getX() + player.hitbox.getWidth() >= stage.drops[index].sprite.getX())
                && player.hitbox.getX() <= stage.drops[index].sprite.getX() + stage.drops[index].sprite.getWidth()) {
            if (stage.drops[index].state == 0) {
                if (!player.hurt && player.powerState == 0 && !GameConfig.skinPowerActive) {
                    player.health--;
                }
                if (player.health <= 0) {
                    gameState = 1;
                }
                player.hurt = true;
                if ((EntityManager.contains(player.helmSprite) || GameConfig.skinPowerActive) && player.health < 100) {
                    if (GameConfig.skinPowerActive) {
                        if (--GameConfig.skinUses <= 0) {
                            GameConfig.skinPowerActive = false;
                            GameConfig.skinIndex = 0;
                            player.refreshSkin();
                        }
                    } else if (--GameConfig.helmetCount <= 0) {
                        EntityManager.queueRemove(player.helmSprite);
                    }
                    if (player.health < 1000) {
                        savedHealth = player.health;
                    }
                    player.health = 1000;
                    player.powerState = 3;
                    player.stateTimer = 0;
                }
            } else if (stage.drops[index].state == 1 && player.powerState != 1) {
                // A jetpack pickup is ignored while the jetpack already runs. speed -2 is set only
                // when no power state is active and health is below 1000.
                if (scrolling) {
                    scrolling = false;
                }
                EntityManager.queueRemove(stage.drops[index].sprite);
                if (player.powerState == 0 && player.health < 1000) {
                    savedHealth = player.health;
                    speed = -2.0F;
                }
                player.bodySprite.setVisible(true);
                player.health = 999999;
                player.powerState = 1;
                player.stateTimer = 0;
                player.bodySprite.setFrameSequence(GameConfig.frame3);
                player.helmSprite.setFrameSequence(GameConfig.frame3);
                // powerupCount is set to 999 after its achievement and stops counting there. The
                // third pickup shows it.
                if (GameConfig.powerupCount != 999) {
                    GameConfig.powerupCount++;
                }
                if (GameConfig.jetpackAchievement == 0 && !messageShown) {
                    GameConfig.jetpackAchievement = 1;
                    messageShown = true;
                    messageY = (int) GameView.getPainter().getOffset().getY() + GameConfig.screenHeight;
                    messageTimer = 0;
                }
                if (GameConfig.powerupCount >= 3 && GameConfig.powerupCount < 999 && !messageShown) {
                    GameConfig.powerupCount = 999;
                    messageShown = true;
                    messageY = (int) GameView.getPainter().getOffset().getY() + GameConfig.screenHeight;
                    messageTimer = 0;
                }
            } else if (stage.drops[index].state == 2 && player.powerState != 2) {
                // Power state 2 is not restarted while it is active. Health is saved only when it
                // is below 1000.
                EntityManager.queueRemove(stage.drops[index].sprite);
                if (player.health < 1000) {
                    savedHealth = player.health;
                }
                player.health = 999999;
                player.bodySprite.setVisible(true);
                player.powerState = 2;
                player.stateTimer = 0;
                player.bodySprite.setFrameSequence(GameConfig.frame3);
                player.helmSprite.setFrameSequence(GameConfig.frame3);
                if (GameConfig.powerupCount != 999) {
                    GameConfig.powerupCount++;
                }
                if (GameConfig.shieldAchievement == 0 && !messageShown) {
                    GameConfig.shieldAchievement = 1;
                    messageShown = true;
                    messageY = (int) GameView.getPainter().getOffset().getY() + GameConfig.screenHeight;
                    messageTimer = 0;
                }
                if (GameConfig.powerupCount >= 3 && GameConfig.powerupCount < 999 && !messageShown) {
                    GameConfig.powerupCount = 999;
                    messageShown = true;
                    messageY = (int) GameView.getPainter().getOffset().getY() + GameConfig.screenHeight;
                    messageTimer = 0;
                }
            }
        }
    }

    /**
     * Collecting the clock adds timeBonus once. The collected flag blocks a second pickup until the
     * clock is placed again, and clocksLeft counts down the clocks still to be placed. The time
     * display then switches between the number (above 5) and the timer icon, as in onFixedUpdate.
     */
    private void collectClock() {
        // The box test uses the clock's cell size as its width and height.
        if ((player.hitbox.getY() >= clock.y || player.hitbox.getY() + player.hitbox.getHeight() >= clock.y) && player.hitbox.getY() <= clock.y + clock.cellHeight
                && (player.hitbox.getX() >= clock.x || player.hitbox.getX() + player.hitbox.getWidth() >= clock.x) && player.hitbox.getX() <= clock.x + clock.cellWidth
                && !clock.collected) {
            timeLeft += clock.timeBonus;
            clock.collected = true;
            clock.clocksLeft--;
            clock.y = GameConfig.hiddenY;
            // The early return keeps the number visible. At 5 or less, the number is hidden and
            // the timer icon moves into view.
            if (timeLeft > 5) {
                timeDisplay.showAll();
                timeDisplay.update(new Point(GameView.getPainter().getOffset().getX() + GameConfig.screenWidth / 2 - 11.0F, timeDisplay.getY()));
                timeDisplay.setValue(timeLeft, true);
                timerIcon.setPosition(0, GameConfig.hiddenY);
                return;
            }
            timeDisplay.hideAll();
            timerIcon.setPosition((int) GameView.getPainter().getOffset().getX() + 117, (int) GameView.getPainter().getOffset().getY() + 8);
        }
    }
}
