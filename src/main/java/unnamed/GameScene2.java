/*
 * Runs one play session of a vertical bouncing game as a single entity. start builds the hero, the
 * HUD and a fresh StageTwoLane. The update callbacks then split the work: onFixedUpdate drains the
 * countdown and blinks the cannon warning, onLateUpdate handles physics, spawning, collisions,
 * input, the game-over menu and the achievement banner, and onRender draws the sky, rows, blocks
 * and pickups. The camera is the painter offset, which scrollWorld and moveWorld shift while
 * dragging the HUD along, and hero.distance comes from how far the camera has risen. Leaving goes
 * through removeSprites, which sets stage.finished, and then onUpdate, which frees resources and
 * picks the next screen from choice.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

import Control.ScreenManager;
import engine.Entity;
import engine.EntityManager;
import engine.GameView;
import engine.KeyState;
import engine.Painter;

/**
 * Game scene entity that runs one play session: scrolls the camera upward as the hero bounces,
 * spawns blocks, coins, hazards, shooters and pickups, drains a countdown, and on death shows a
 * retry/menu/shop panel. gameState is 0 while playing, 1 during death and the game-over panel, and
 * 2 once the top of the level is reached.
 */
public final class GameScene2 extends Entity {
    /**
     * Shown by onRemoved and hidden by resume once a key is down, so it covers the scene exactly
     * while paused is true. onUpdate releases it during teardown.
     */
    private PauseOverlay pauseOverlay = new PauseOverlay();

    // =========================================================
    // Fields
    // =========================================================

    private boolean paused;
    /**
     * Holds the level for this run: the left and right row layouts, the pooled platforms, coins,
     * hazards, shooters, drops, the trap, the flyer and the bounce surface (spring). Its finished
     * flag is the switch that stops onFixedUpdate and onRender and lets onUpdate tear the scene
     * down.
     */
    private StageTwoLane stage;
    /**
     * The MIDI player for the looping theme, replaced at game over by a one-shot failure theme. It
     * stays null when sound is off or when createPlayer fails, and onUpdate sets it to null after
     * closing it, so every use is guarded by a null check.
     */
    private Player music;

    /**
     * The HUD icons (playIcon, coinIcon) are queued in start and move with the camera through
     * scrollWorld and moveWorld. The result-screen sprites below are queued only when the
     * game-over panel opens, which is why removeSprites dequeues them only if the entity manager
     * still contains them.
     */
    private AnimatedSprite playIcon;
    private AnimatedSprite coinIcon;
    private AnimatedSprite highIcon;
    /**
     * Queued on the result screen only when the run's distance is at least the stored high score,
     * ties included.
     */
    private AnimatedSprite newHighBanner;
    private AnimatedSprite resultPanel;
    private AnimatedSprite retryLabel;
    private AnimatedSprite shopLabel;
    private AnimatedSprite menuLabel;
    private AnimatedSprite resultTitle;
    /**
     * Besides marking the selection, the left arrow's y acts as the menu cursor. The selected
     * entry is the label whose y minus 2 equals leftArrow's y, and both the up/down handling and
     * the confirm handling read it that way.
     */
    private AnimatedSprite leftArrow;
    private AnimatedSprite rightArrow;
    private AnimatedSprite messageBanner;

    /**
     * Loaded from resource paths in start, wrapped by the sprites below, and set to null in
     * onUpdate once the stage has finished.
     */
    private Image playImage;
    private Image coinImage;
    private Image highImage;
    private Image newHighImage;
    private Image blockImage;

    /**
     * Bundles the body, helmet, fall, spirit and foot sprites together with the hitbox and feetBox
     * probes, plus the run counters this scene reads and writes: distance, coins, health,
     * powerState, stateTimer and hurt.
     */
    private PlayerSprite hero;
    /**
     * Each display is repositioned with update(Point) and redrawn with setValue. All four are
     * released in onUpdate. highDisplay is placed and filled only on the game-over panel.
     */
    private NumberDisplay distanceDisplay;
    private NumberDisplay coinDisplay;
    private NumberDisplay highDisplay;
    private NumberDisplay timeDisplay;

    /**
     * The checkpoint banner. After each checkpoint it is placed past the right edge, animated
     * leftward, and parked at hiddenY once it has fully left the screen.
     */
    private Banner banner;
    /**
     * A single Point reused for every camera shift. scrollWorld writes (0, distance) into it and
     * moveWorld writes (pixels, 0), and the painter offset then gets plus(step).
     */
    private Point step;

    /**
     * Serves as the bonus clock pickup, with x, y, collected, clocksLeft, timeBonus and its cell
     * size. checkBlockCollision places it, collectClock consumes it, and onRender draws it while
     * it is at or below the camera top and not collected.
     */
    private Settings clock;

    private int gameState;
    /**
     * Frames since the game-over spirit sprite last picked a random direction. When it reaches 30,
     * a new velocity is chosen and the count restarts.
     */
    private int spiritTicks;
    /**
     * World y of the achievement banner. Each unlock sets it one screen below the camera top. The
     * overlay code then raises it 3 px a frame until it sits screenHeight-36 below the camera top.
     */
    private int messageY;
    /**
     * Frames the banner has been held at rest. When it reaches 30, the banner is parked and
     * messageShown is cleared.
     */
    private int messageTimer;

    private float speed;
    private float gravity;
    /**
     * scrollWorld sets this, and landing or bouncing clears it. While it is true, onLateUpdate
     * does not add speed to the hero's y itself, because scrollWorld has already moved the body
     * and the camera by the same amount.
     */
    private boolean scrolling;
    /**
     * Set by scrollWorld whenever the hero passes above topY. While set, onLateUpdate recomputes
     * hero.distance from the camera height. It is cleared at the top of the level once the hero
     * starts falling.
     */
    private boolean climbing;

    private int topY;
    private int choice;
    /**
     * Index of the next entry in stage.leftRows whose blocks have not yet been placed. It starts
     * at 1, so block placement skips entry 0, and it only ever increases, so each row is placed
     * once.
     */
    private int leftRowIndex;
    /**
     * The platform slot filled by the previous right-row block. When a row entry yields two
     * blocks, the second is disabled if it lands in the same column as this slot.
     */
    private int lastRightSlot;
    private int rightRowIndex;
    private int lastLeftSlot;
    /**
     * The real hit count, saved whenever a shield, invulnerability or pickup effect overwrites
     * hero.health with 1000 or 999999. It is written back when the effect ends. It is only
     * captured from values below 1000, so a sentinel is never saved as the real count.
     */
    private int savedHealth;

    /**
     * Direction of the game-over arrow swing: true while the arrows move apart, false while they
     * move back toward the selected label.
     */
    private boolean arrowsOut;
    /**
     * Blink phase for the cannon warning image. onFixedUpdate toggles it and onRender draws the
     * image while it is true.
     */
    private boolean warning;
    /**
     * Only one achievement banner runs at a time. Every unlock checks this flag first, so an
     * unlock that comes due while a banner is showing waits for a later trigger.
     */
    private boolean messageShown;

    private Progress progress;
    private TickTimer timeTicker;
    /**
     * Counts through the game-over sequence. Below 50 the camera shakes, from 50 to 74 nothing
     * happens, and at 75 or more the result panel opens and the ticker is stopped.
     */
    private TickTimer shakeTicker;

    private int previousCheckpoint;
    /**
     * The distance at which the next checkpoint refills the time and shows the banner. Each
     * checkpoint moves it forward by a random interval of 1000, 1500, 2000 or 2500.
     */
    private int nextCheckpoint;
    /**
     * Countdown in whole units, drained by timeTicker counts and raised by checkpoints and clocks.
     * Reaching 0 during play sets gameState to 1.
     */
    private int timeLeft;
    /**
     * Ticks left before the cannon warning toggles again. It is reloaded with 20 or 5 depending on
     * how far above the camera the cannon is.
     */
    private int warnDelay;

    /**
     * A compact frame-based indicator used instead of the digits once 5 or fewer units remain. It
     * is parked at hiddenY whenever the digits are showing.
     */
    private AnimatedSprite timerIcon;

    /**
     * Both streams are opened in the constructor. failedStream is only read at game over to build
     * the failure-theme player, and onUpdate closes both during teardown.
     */
    private InputStream midiStream;
    private InputStream failedStream;

    /**
     * How many more wraps of coin 0 the game-over coin shower runs. It is set to 10–15 when the
     * panel opens and counted down in the menu code.
     */
    private int showerCount;
    private boolean coinShower;
    // =========================================================
    // Initialization
    // =========================================================

    public GameScene2() {
        super(4);

        // Audio is set up only when sound is enabled. Any IOException or MediaException is printed
        // and swallowed. If createPlayer itself throws, music stays null and every later use skips
        // it.
        if (GameConfig.soundEnabled) {
            try {
                midiStream = getClass().getResourceAsStream("/audio/Main Theme.mid");
                failedStream = getClass().getResourceAsStream("/audio/Failed.mid");
                music = Manager.createPlayer(midiStream, "audio/midi");
                // In MMAPI a loop count of -1 repeats playback indefinitely, so the main theme
                // runs until teardown or game over stops it.
                music.setLoopCount(-1);
                music.prefetch();
                music.realize();
            } catch (IOException err) {
                err.printStackTrace();
            } catch (MediaException err) {
                err.printStackTrace();
            }
        }
    }

    /**
     * Builds all per-run state. The other callbacks dereference stage, hero, clock, the displays
     * and the sprites created here, so they rely on this having run first. Values carried between
     * runs come from GameConfig: savedScore, savedCoins, skinIndex, helmetCount and
     * checkpointMode.
     */
    public final void start() {
        timerIcon = new AnimatedSprite(GameConfig.baseLayer * 100);
        timerIcon.load(Assets.timerImage, 15, 20, 0f, 0);
        timerIcon.setFrameSequence(GameConfig.frame0);
        timerIcon.setAnimating(false);
        // Parking a sprite at GameConfig.hiddenY is the scene-wide way to mark it inactive. Most
        // checks below test getY() against hiddenY instead of keeping a separate flag.
        timerIcon.setPosition(0, GameConfig.hiddenY);

        banner = new Banner(2);
        // The first warning toggle comes 30 ticks after the cannon first sits above the camera
        // top. After that the delay is reloaded with 20 or 5.
        warnDelay = 30;
        paused = false;
        warning = false;

        // Every count this timer reports drains one unit of timeLeft in onFixedUpdate, so its
        // period sets how fast the countdown runs.
        timeTicker = new TickTimer(3000);
        timeTicker.start();
        // Created but not started here. The fall-off branch starts it on the first game-over
        // frame, and its counts pace the camera shake and the panel.
        shakeTicker = new TickTimer(15);

        choice = 0;
        scrolling = false;
        climbing = false;
        spiritTicks = 0;
        gameState = 0;

        if (GameConfig.soundEnabled && music != null) {
            try {
                music.start();
            } catch (MediaException err) {
                err.printStackTrace();
            }
        }

        speed = 0;
        savedHealth = 0;
        // Both row cursors start at entry 1, and both last-slot markers start at slot 0.
        leftRowIndex = 1;
        lastRightSlot = 0;
        rightRowIndex = 1;
        lastLeftSlot = 0;
        previousCheckpoint = 0;
        // The first checkpoint lies milestoneStep past the distance carried over from the previous
        // run.
        nextCheckpoint = GameConfig.savedScore + GameConfig.milestoneStep;
        timeLeft = GameConfig.startTime;
        // Starting the banner a full screen below the top keeps it out of view until an unlock
        // resets messageY relative to the current camera.
        messageY = GameConfig.screenHeight;
        messageTimer = 0;
        messageShown = false;

        messageBanner = new AnimatedSprite(GameConfig.baseLayer + 10000);
        messageBanner.load(Assets.achievementImage, 228, 37, 0f, 0);
        messageBanner.setPosition(0, GameConfig.hiddenY);
        // Each run gets a new stage. removeSprites releases its coins, hazards, shooters, drops,
        // trap and flyer, and onUpdate resets the platform pool.
        stage = new StageTwoLane();
        progress = new Progress();
        clock = new Settings();
        // gravity is added to speed every frame. speed is the hero's vertical speed,
        // where negative means moving up the screen.
        gravity = GameConfig.gravity;
        // The run opens with a full jump, so the hero rises from y 200 before the first landing.
        speed = GameConfig.jumpSpeed;
        step = new Point();

        hero = new PlayerSprite(GameConfig.skinIndex);
        hero.bodySprite.setPosition(GameConfig.screenWidth / 2, 200);
        // The helmet is drawn as an overlay on the body. Every place that moves the body copies
        // its position to helmSprite afterwards so the two stay together.
        hero.helmSprite.setPosition(hero.bodySprite.getPosition());
        hero.bodySprite.setFrameSequence(GameConfig.frame0);
        hero.helmSprite.setFrameSequence(GameConfig.frame0);
        // topY records the highest point (smallest y) the hero has reached. scrollWorld lowers
        // it and sets climbing, which in turn drives distance tracking.
        topY = hero.bodySprite.getY();

        coinImage = ImageLoader.loadImage("/images/menu & ui/ui_coin.png");
        playImage = ImageLoader.loadImage("/images/menu & ui/ui_play.png");
        highImage = ImageLoader.loadImage("/images/menu & ui/ui_high.png");
        newHighImage = ImageLoader.loadImage("/images/menu & ui/new_high.png");
        blockImage = ImageLoader.loadImage("/images/menu & ui/ui_block.png");

        coinIcon = new AnimatedSprite(GameConfig.baseLayer + 300);
        coinIcon.load(coinImage, 38, 14, 1f, 0);
        // The coin icon sits 5 px in from the right edge and 5 px from the top. The play icon
        // mirrors it at (5, 5) on the left.
        coinIcon.setPosition(GameConfig.screenWidth - coinIcon.getWidth() - 5, 5);

        playIcon = new AnimatedSprite(GameConfig.baseLayer + 5);
        playIcon.load(playImage, 56, 14, 1f, 0);
        playIcon.setPosition(5, 5);

        highIcon = new AnimatedSprite(GameConfig.hudLayer + 501);
        highIcon.load(highImage, 83, 14, 1f, 0);

        resultPanel = new AnimatedSprite(GameConfig.baseLayer + 601);
        resultPanel.load(blockImage, 124, 96, 0f, 0);

        newHighBanner = new AnimatedSprite(GameConfig.baseLayer + 600);
        newHighBanner.load(newHighImage, 202, 25, 0.1f, 0);

        retryLabel = new AnimatedSprite(GameConfig.baseLayer + 602);
        retryLabel.load(Assets.retryImage, 47, 14, 0.15f, 0);

        menuLabel = new AnimatedSprite(GameConfig.baseLayer + 603);
        menuLabel.load(Assets.menuImage, 78, 14, 0.15f, 0);

        shopLabel = new AnimatedSprite(GameConfig.baseLayer + 604);
        shopLabel.load(Assets.shopImage, 38, 14, 0.15f, 0);

        resultTitle = new AnimatedSprite(GameConfig.baseLayer + 605);
        resultTitle.load(Assets.gameOverImage, 114, 21, 0.2f, 0);

        leftArrow = new AnimatedSprite(GameConfig.baseLayer + 606);
        leftArrow.load(Assets.arrowImage, 24, 19, 0.5f, 0);

        rightArrow = new AnimatedSprite(GameConfig.baseLayer + 607);
        rightArrow.load(Assets.arrowImage, 24, 19, 0.5f, 0);
        // The right arrow uses the same image mirrored, so the pair points inward at the selected
        // label from both sides.
        rightArrow.setFlipped(true);

        distanceDisplay = new NumberDisplay(0);
        coinDisplay = new NumberDisplay(1);
        highDisplay = new NumberDisplay(2);
        timeDisplay = new NumberDisplay(3);

        // In checkpoint mode the run starts at distance 11000 whatever was saved, and the saved
        // distance is overwritten to match. hero.distance is later recomputed as savedScore plus
        // the camera's upward travel.
        if (!GameConfig.checkpointMode) {
            hero.distance = GameConfig.savedScore;
        } else {
            hero.distance = 11000;
            GameConfig.savedScore = 11000;
            nextCheckpoint = GameConfig.savedScore + GameConfig.milestoneStep;
        }

        // Coins carry over between runs through GameConfig.savedCoins. The game-over panel, the
        // menu confirm and level completion all write the new total back there.
        hero.coins = GameConfig.savedCoins;

        // The distance digits sit 5 px below the play icon. Later, scrollWorld and moveWorld keep
        // their x pinned to the camera x minus 5.
        distanceDisplay.update(new Point(
            playIcon.getX(),
            playIcon.getY() + playIcon.getHeight() + 5
        ));

        // The coin digits are anchored 10 px in from the coin icon's right edge and 5 px below it.
        // The same point is recomputed after every coin pickup.
        coinDisplay.update(new Point(
            coinIcon.getX() + coinIcon.getWidth() - 10,
            coinIcon.getY() + coinIcon.getHeight() + 5
        ));

        // The time digits start just right of screen center. Later updates place them at camera x
        // + screenWidth/2 - 11 to follow horizontal pans.
        timeDisplay.update(new Point(GameConfig.screenWidth / 2 + 5, 10f));
        timeDisplay.setValue(timeLeft, true);
        // Only the always-visible sprites are queued here. The result-panel sprites, highIcon, the
        // spirit sprite, shooters and drops are queued later, when they are needed.
        EntityManager.queueAdd(coinIcon);
        EntityManager.queueAdd(playIcon);
        EntityManager.queueAdd(hero.bodySprite);
        EntityManager.queueAdd(hero.fallSprite);
        EntityManager.queueAdd(banner.sprite);
        EntityManager.queueAdd(messageBanner);
        EntityManager.queueAdd(timerIcon);

        // Stored shields are added onto hero.health, which acts as the hit counter. The helmet
        // sprite is shown only while no power-up is active.
        if (GameConfig.helmetCount > 0 && !GameConfig.skinPowerActive) {
            EntityManager.queueAdd(hero.helmSprite);
            hero.health = hero.health + GameConfig.helmetCount;
        }
    }

    // =========================================================
    // Lifecycle
    // =========================================================

    public final void onUpdate() {
        // Teardown runs only after removeSprites has set stage.finished, on the first update that
        // follows.
        if (!stage.finished) {
            // While the stage is live this callback does nothing. All gameplay runs in
            // onFixedUpdate and onLateUpdate.
            return;
        }

        // Both MIDI streams are closed along with the player. Setting music to null afterwards
        // makes the null guards in onRemoved and resume skip the closed player.
        if (GameConfig.soundEnabled && music != null) {
            try {
                music.stop();
                music.close();
                midiStream.close();
                failedStream.close();
                music = null;
            } catch (MediaException err) {
                err.printStackTrace();
            } catch (IOException err) {
                err.printStackTrace();
            }
        }

        // The displays and the pause overlay are released before the sprite and image references
        // are dropped.
        distanceDisplay.release();
        coinDisplay.release();
        highDisplay.release();
        timeDisplay.release();
        pauseOverlay.release();

        // These references are dropped only after removeSprites has queued the sprites for
        // removal, so this callback can clear them without touching the entity manager.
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

        // The platform pool and the spring reference belong to the stage. They are cleared here
        // instead of in removeSprites, which only dequeues and releases sprites.
        stage.platforms.reset();
        stage.spring = null;

        // choice holds the choice made in the game-over menu: 0 retry, 1 menu, 2 shop, and 3 level
        // completion. In navigation mode 1 each choice goes through screen 11, with the real
        // target kept in startScreen.
        if (choice == 0) {
            // Retry and level completion also set lastScreenId to -1. The menu and shop choices
            // leave it unchanged.
            ScreenManager.lastScreenId = -1;

            // With messageMode 0 the game switches straight to the target screen. Otherwise it
            // goes through screen 11 and stores the target in startScreen.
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
            ScreenManager.lastScreenId = -1;
            // Any choice other than 0–2, which means choice 3 from level completion, goes directly
            // to screen 9 regardless of messageMode.
            ScreenManager.screenId = 9;
        }

        // The scene removes itself last, after the next screen has been chosen.
        EntityManager.queueRemove(this);
    }

    /**
     * Dequeues every sprite the scene or stage added and releases the stage objects, then sets
     * stage.finished. This stops the update and render passes from touching stage state, and
     * onUpdate finishes the teardown on the next tick.
     */
    private void removeSprites() {
        // timerIcon is nulled here rather than in onUpdate, so no later code path in this scene
        // can move it.
        EntityManager.queueRemove(timerIcon);
        timerIcon = null;

        // detach runs before the hero's sprites are dequeued. Sprites that may never have been
        // queued (banner, spirit, helmet) are removed only when the manager contains them.
        hero.detach();
        EntityManager.queueRemove(hero.bodySprite);
        EntityManager.queueRemove(hero.fallSprite);

        if (EntityManager.contains(banner.sprite)) {
            EntityManager.queueRemove(banner.sprite);
        }

        if (EntityManager.contains(hero.spiritSprite)) {
            EntityManager.queueRemove(hero.spiritSprite);
        }

        if (EntityManager.contains(hero.helmSprite)) {
            EntityManager.queueRemove(hero.helmSprite);
        }

        EntityManager.queueRemove(messageBanner);

        // The trap's top sprite stands in for the pair: if it is in the manager, both trap sprites
        // are dequeued.
        if (EntityManager.contains(stage.trap.topSprite)) {
            EntityManager.queueRemove(stage.trap.topSprite);
            EntityManager.queueRemove(stage.trap.bottomSprite);
        }

        int i;

        // All coin sprites are dequeued unconditionally, because start's pools are queued by the
        // stage. Each coin is then released.
        for (i = 0; i < stage.coins.length; i++) {
            EntityManager.queueRemove(stage.coins[i].sprite);
            stage.coins[i].release();
        }

        for (i = 0; i < stage.hazards.length; i++) {
            if (EntityManager.contains(stage.hazards[i].sprite)) {
                EntityManager.queueRemove(stage.hazards[i].sprite);
            }

            stage.hazards[i].release();
        }

        // drops[i] belongs to shooters[i], and both arrays are indexed together here and in the
        // shooter logic. A shooter's three sprites and its drop are dequeued only when the base
        // sprite is in the manager, but every shooter and drop is released either way.
        for (i = 0; i < stage.shooters.length; i++) {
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

        // From here on onFixedUpdate and onRender return early. onUpdate performs the rest of the
        // teardown on its next call.
        stage.finished = true;

        EntityManager.queueRemove(stage.trap.topSprite);
        EntityManager.queueRemove(stage.trap.bottomSprite);
        EntityManager.queueRemove(stage.flyer.sprite);

        stage.trap.release();
        stage.flyer.release();

        // hero.clear runs after all hero sprites have been dequeued above.
        hero.clear();

        banner.sprite = null;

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
        // The camera offset returns to the origin so whatever draws next is not shifted by this
        // run's scrolling.
        GameView.getPainter().setOffset(new Point(0f, 0f));
    }

    /**
     * Per-tick housekeeping: drains the countdown, triggers death when it reaches zero, and
     * blinks the cannon warning.
     */
    public final void onFixedUpdate() {
        // stage finished
        if (stage.finished) {
            // After removeSprites the stage parts are released, so nothing below may run.
            return;
        }

        // Despite its name, this tries to unpause every tick; resume() does nothing unless paused
        // is set and a key is pressed.
        if (isDead()) {
            resume();
        }

        // =========================================================
        // TIMER -> COUNTDOWN DRAIN
        // =========================================================
        if (timeTicker.getCount() > 0 && gameState == 0) {
            // Every drained count is subtracted at once, so a long frame removes several units of
            // time together.
            timeLeft -= timeTicker.getCount();
            // reset zeroes the count so the same ticks are not subtracted again on the next frame.
            timeTicker.reset();

            // if enough time is left, show the number display
            if (timeLeft > 5) {
                // With more than 5 units left the digits are shown and the compact icon is parked.
                // For example, at timeLeft 8 the display reads 8 and the icon goes to hiddenY.
                timeDisplay.showAll();
                timeDisplay.update(new Point(
                                         GameView.getPainter().getOffset().getX() + (GameConfig.screenWidth / 2) - 11,
                                         timeDisplay.getY()
                                     ));
                timeDisplay.setValue(timeLeft, true);
                // hidden when using number display
                timerIcon.setPosition(0, GameConfig.hiddenY);
            } else {

                // show compact sprite indicator + hide numbers
                timeDisplay.hideAll();

                // The icon is placed in world coordinates at camera x + 117 and camera y + 8, so
                // it sits at the same spot on screen wherever the camera is.
                timerIcon.setPosition(
                    (int) GameView.getPainter().getOffset().getX() + 117,
                    (int) GameView.getPainter().getOffset().getY() + 8
                );

                // map timeLeft -> timer icon frame
                if (timeLeft == 5) {
                    // Five units map to frame0 and each lower unit to the next frame: 4 → frame1,
                    // 3 → frame2, 2 → frame3, 1 → frame4. Zero or less falls through to frame5.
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

            // =========================================================
            // HUD POSITION UPDATES (ATTACHED TO CAMERA)
            // =========================================================
            timeDisplay.update(new Point(
                                     GameView.getPainter().getOffset().getX() + (GameConfig.screenWidth / 2) - 11,
                                     timeDisplay.getY()
                                 ));
            // The digits are redrawn on every drain, even when hideAll has been called above.
            timeDisplay.setValue(timeLeft, true);

            // The distance digits keep their y, which scrollWorld shifts, and take camera x minus
            // 5, so they follow horizontal pans.
            distanceDisplay.update(new Point(
                                 GameView.getPainter().getOffset().getX() - 5,
                                 distanceDisplay.getY()
                             ));

            distanceDisplay.setValue(hero.distance, true);

        }

        // =========================================================
        // TIMER -> DEATH TRIGGER
        // =========================================================
        if (timeLeft <= 0 && gameState == 0) {

            // Running out of time takes the helmet off before death, so the death animation and
            // the result screen show no helmet.
            if (EntityManager.contains(hero.helmSprite)) {
                EntityManager.queueRemove(hero.helmSprite);
            }

            // timeLeft is clamped to 0 so the digits and icon never show a negative value.
            // gameState 1 hands control to the death branch of onLateUpdate.
            timeLeft = 0;
            gameState = 1;
        }

        // =========================================================
        // CANNON WARNING SYSTEM
        // =========================================================
        // Only run warning logic when cannon is above the camera
        if (stage.hazards[0].sprite.getY() != GameConfig.hiddenY && stage.hazards[0].sprite.getY() < GameView.getPainter().getOffset().getY()) {

            // The cannon pair is hazards[0], which is placed 39 px below hazards[1] in
            // checkBlockCollision. The warning counts down only while that sprite is placed and
            // above the camera top (smaller y is higher).
            warnDelay--;

            // delay warning cycles
            if (warnDelay <= 0) {

                // determine how fast the warning blinks
                if (stage.hazards[0].sprite.getY() < GameView.getPainter().getOffset().getY() - 200) {
                    // The blink rate depends on distance. More than 200 px above the camera top it
                    // toggles every 20 ticks, and closer than that every 5. For example, with the
                    // camera top at -1000, a cannon at -1300 blinks slowly and one at -1100
                    // quickly.
                    warnDelay = 20;
                } else {
                    warnDelay = 5;
                }

                // toggle warning visibility cycle
                if (!warning) {
                    warning = true;
                } else {
                    warning = false;
                }
            }

        } else {

            // disable warning when cannon not active
            if (stage.hazards[0].sprite.getY() == GameConfig.hiddenY || stage.hazards[0].sprite.getY() > GameView.getPainter().getOffset().getY()) {

                // When the cannon is parked or below the camera top, warning is forced off, so
                // onRender stops drawing the warning image.
                warning = false;
            }
        }
    }

    /**
     * Runs the main frame in three stages gated by gameState. Play (0) and top-reached (2) run
     * checkpoints, effects, spawning, pickups, collisions, input, gravity and scrolling. Death (1)
     * runs the fall animation. Then, for any state, the fall-off check, the game-over menu, the
     * level exit and the achievement banner run in that order. Everything except the level-exit
     * check waits while paused.
     */
    public final void onLateUpdate() {
        // Used only on the game-over panel, to offset the high-score digits by 11 px per digit so
        // the number sits roughly centred under the icon.
        int digits;

        if ((gameState == 0 || gameState == 2) && !paused) {
            // =========================================================
            // SPAWN CHECKPOINT REACHED
            // =========================================================
            if (hero.distance >= nextCheckpoint) {
                // =========================================================
                // CHECKPOINT COUNTERS
                // =========================================================
                if (GameConfig.shortCheckpointCount != 999) {
                    // 999 is the sentinel for an achievement that has already fired. Once a
                    // counter holds 999 it stops counting, and the range checks below exclude it.
                    ++GameConfig.shortCheckpointCount;
                }

                if (GameConfig.longCheckpointCount != 999) {
                    ++GameConfig.longCheckpointCount;
                }

                // The short counter unlocks its banner at 5 checkpoints and the long one at 10.
                // Both share messageShown, so if both come due on the same frame the long one
                // waits for a later checkpoint.
                if (GameConfig.shortCheckpointCount >= 5 && GameConfig.shortCheckpointCount < 999 && !messageShown) {
                    GameConfig.shortCheckpointCount = 999;
                    messageShown = true;

                    // Starting the message banner one screen below the camera top lets the overlay
                    // code float it up into view.
                    messageY = (int) GameView.getPainter().getOffset().getY() + GameConfig.screenHeight;
                    messageTimer = 0;
                }

                if (GameConfig.longCheckpointCount >= 10 && GameConfig.longCheckpointCount < 999 && !messageShown) {
                    GameConfig.longCheckpointCount = 999;
                    messageShown = true;

                    messageY = (int) GameView.getPainter().getOffset().getY() + GameConfig.screenHeight;
                    messageTimer = 0;
                }

                // Refills timeLeft only up to startTime-1, never lowering a higher value.
                if (timeLeft < GameConfig.startTime - 1) {
                    // For example, if startTime were 20, a timeLeft of 8 would become 19, while 25
                    // would be kept as is.
                    timeLeft = GameConfig.startTime - 1;
                }

                timeDisplay.showAll();
                timeDisplay.update(new Point(
                                         GameView.getPainter().getOffset().getX() + (GameConfig.screenWidth / 2) - 11,
                                         timeDisplay.getY()
                                     ));
                timeDisplay.setValue(timeLeft, true);
                // hidden when using number display
                timerIcon.setPosition(0, GameConfig.hiddenY);
                // reset countdown
                timeTicker.reset();

                // previous checkpoint distance
                previousCheckpoint = nextCheckpoint;

                // generate next checkpoint interval
                nextCheckpoint = RandomRange.randomInt(150, 550);

                // clamp to tiers
                if (nextCheckpoint < 300) {
                    nextCheckpoint = 1000;
                } else if (nextCheckpoint < 400) {
                    nextCheckpoint = 1500;
                } else if (nextCheckpoint < 500) {
                    nextCheckpoint = 2000;
                } else {
                    nextCheckpoint = 2500;
                }

                // The 1000 and 2000 tiers set the number of bonus clocks to 2. The other tiers
                // leave clocksLeft as it was.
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
                }

                // The interval is added to the checkpoint just reached. For example, reaching
                // 12500 with a 1500 interval sets the next checkpoint to 14000.
                nextCheckpoint += previousCheckpoint;

                // =========================================================
                // CHECKPOINT BANNER
                // =========================================================

                // between 15000 and 25000 the banner may carry the next event state
                if (hero.distance > 15000 && hero.distance < 25000 && GameConfig.eventStage < 5) {

                    // from 20000 the first event state is certain
                    if (hero.distance >= 20000 && GameConfig.eventStage == 0) {
                        // From distance 20000, event state 0 is assigned with certainty. Every
                        // other checkpoint in range gets the next state only on a roll below 45.
                        // eventStage stops advancing at 5.
                        banner.setState(GameConfig.eventStage);
                        GameConfig.eventStage++;
                    } else {

                        if (RandomRange.randomInt(1, 100) < 45) {
                            banner.setState(GameConfig.eventStage);
                            GameConfig.eventStage++;
                        }
                    }
                }

                // start it past the right edge, 50 px above the camera top
                banner.place((int) GameView.getPainter().getOffset().getY() - 50);
            }

            // move the banner across
            if (banner.sprite.getY() != GameConfig.hiddenY) {
                // The banner is live whenever it is not parked at hiddenY.
                banner.animate();

                // park it once it has left on the left
                if (banner.sprite.getX() <= 0 - banner.sprite.getWidth()) {
                    // The banner is parked once its right edge is at or left of world x 0.
                    // banner.reset runs only if the banner was carrying an active state.
                    banner.sprite.setPosition(0, GameConfig.hiddenY);
                    if (banner.active) {
                        banner.reset();
                    }
                }
            }

            // =========================================================
            // EFFECT ENTITY SYSTEM
            // =========================================================
            if (stage.flyer.sprite.getY() != GameConfig.hiddenY) {

                // update moves the flyer. The overlap test that follows is the pattern used for
                // every pickup and hazard here: (a.y >= b.y || a.y + a.h >= b.y) reduces to a.y +
                // a.h >= b.y, and together with a.y <= b.y + b.h it forms an inclusive overlap on
                // y. The x terms do the same on x.
                stage.flyer.update();

                // collision vs player
                if ((hero.hitbox.getY() >= stage.flyer.sprite.getY() || hero.hitbox.getY()
                        + hero.hitbox.getHeight() >= stage.flyer.sprite.getY())
                        && hero.hitbox.getY() <= stage.flyer.sprite.getY()
                        + stage.flyer.sprite.getHeight()
                        && (hero.hitbox.getX() >= stage.flyer.sprite.getX() ||
                            hero.hitbox.getX() + hero.hitbox.getWidth()
                            >= stage.flyer.sprite.getX())
                        && hero.hitbox.getX() <= stage.flyer.sprite.getX()
                        + stage.flyer.sprite.getWidth()) {

                    // apply damage
                    if (!hero.hurt && hero.powerState == 0 && !GameConfig.skinPowerActive) {
                        // A hit costs one health only when the hero is not already hurt, has no
                        // effect or invulnerability (powerState 0), and has no skin power. The
                        // flyer is then hidden, but its y is left as is.
                        hero.health--;
                        stage.flyer.sprite.setVisible(false);
                    }

                    // This check runs before the shield logic below.
                    if (hero.health <= 0) {
                        gameState = 1;
                    }

                    // Setting hurt suppresses repeated damage on the following frames of the
                    // same overlap.
                    hero.hurt = true;

                    // shield intercept
                    if ((EntityManager.contains(hero.helmSprite) || GameConfig.skinPowerActive) && hero.health < 100) {

                        if (GameConfig.skinPowerActive) {
                            GameConfig.skinUses--;
                            if (GameConfig.skinUses <= 0) {
                                GameConfig.skinPowerActive = false;
                                GameConfig.skinIndex = 0;
                                hero.refreshSkin();
                            }
                        } else {
                            GameConfig.helmetCount--;
                            if (GameConfig.helmetCount <= 0) {
                                EntityManager.queueRemove(hero.helmSprite);
                            }
                        }

                        // Only a real hit count below 1000 is saved, so a hit during
                        // invulnerability cannot overwrite savedHealth with 1000.
                        if (hero.health < 1000) {
                            savedHealth = hero.health;
                        }

                        // While health is 1000, the health < 100 test fails, so the shield cannot
                        // fire again during the blink. The blink branch later restores
                        // savedHealth.
                        hero.health = 1000;

                        // powerState values: 0 is normal, 1 and 2 are pickup effects, and 3 is
                        // post-hit invulnerability.
                        hero.powerState = 3;
                        hero.stateTimer = 0;

                        // The armour achievement unlocks the first time a shield absorbs a flyer
                        // hit.
                        if (GameConfig.armorAchievement == 0 && !messageShown) {
                            GameConfig.armorAchievement = 1;
                            messageShown = true;

                            messageY = (int) GameView.getPainter().getOffset().getY() + GameConfig.screenHeight;
                            messageTimer = 0;
                        }
                    }
                }
            }

            // =========================================================
            // BOUNCE SURFACE
            // =========================================================

            // hide surface once it falls below the screen
            if (stage.spring.getY() > GameView.getPainter().getOffset().getY() + GameConfig.despawnMargin) {
                // A spring that has fallen more than despawnMargin below the camera top is parked,
                // and the placement code in checkBlockCollision can use it again.
                stage.spring.setPosition(0, GameConfig.hiddenY);
            }

            // bounce surface interaction
            if ((hero.feetBox.getY() + hero.feetBox.getHeight()
                    >= stage.spring.getY() - 10
                    && hero.feetBox.getY() <= stage.spring.getY() + 10)
                    && (hero.feetBox.getX() >= stage.spring.getX() ||
                        hero.feetBox.getX() + hero.feetBox.getWidth() >= stage.spring.getX())
                    && hero.feetBox.getX() <= stage.spring.getX() + 45) {

                // The feet box must be within 10 px above or below the spring top and within its
                // 45 px width, and the hero must be falling faster than 1 px per frame. Rising or
                // slow frames pass through without a bounce.
                if (speed > 1) {

                    // The body is snapped so its bottom rests on the spring top before the launch,
                    // and the landing pose frame2 is set.
                    hero.bodySprite.setPosition(
                        hero.bodySprite.getX(),
                        stage.spring.getY() - hero.bodySprite.getHeight()
                    );

                    hero.bodySprite.setFrameSequence(GameConfig.frame2);
                    hero.helmSprite.setFrameSequence(GameConfig.frame2);

                    // Bounce surfaces launch with springSpeed instead of the normal block
                    // jumpSpeed.
                    speed = GameConfig.springSpeed;
                    // Like a block landing, a bounce clears hurt so the next hit counts again, and
                    // stops scrolling so speed moves the hero directly.
                    hero.hurt = false;
                    scrolling = false;
                    hero.bounceCount++;
                }
            }

            // =========================================================
            // EFFECT STATE TIMER (TYPE 2)
            // =========================================================
            if (hero.powerState == 2) {

                // Effect 2 lasts shieldDurations[secondUpgradeLevel] frames. When it ends, the
                // real hit count is restored and detach is called on the hero.
                hero.stateTimer++;

                if (hero.stateTimer >= GameConfig.shieldDurations[GameConfig.secondUpgradeLevel]) {

                    hero.powerState = 0;
                    hero.health = savedHealth;
                    hero.detach();
                }
            }

            // =========================================================
            // EFFECT STATE TIMER (TYPE 1)
            // =========================================================
            if (hero.powerState == 1) {

                // Effect 1 lasts jetpackDurations[firstUpgradeLevel] frames. Ending it sets speed
                // to -1, so the hero drifts up for a moment before gravity takes over again.
                hero.stateTimer++;

                if (hero.stateTimer >= GameConfig.jetpackDurations[GameConfig.firstUpgradeLevel]) {

                    hero.powerState = 0;
                    hero.health = savedHealth;
                    speed = -1;
                }
            }

            // =========================================================
            // INVINCIBILITY FRAME BLINK SYSTEM
            // =========================================================
            if (hero.powerState == 3) {

                // stateTimer counts frames of post-hit invulnerability.
                hero.stateTimer++;

                // toggle visibility every 2 ticks
                if (hero.stateTimer % 2 == 0) {

                    // Toggling on every even tick keeps each visible or hidden phase for two
                    // frames.
                    if (hero.bodySprite.isVisible()) {
                        hero.bodySprite.setVisible(false);
                    } else {
                        hero.bodySprite.setVisible(true);
                    }
                }

                // invincibility end
                if (hero.stateTimer >= GameConfig.blinkDuration - 15) {

                    // Invulnerability ends at blinkDuration - 15 frames (45 frames if
                    // blinkDuration were 60). The body is made visible again so the hero does not
                    // stay hidden after an odd number of toggles.
                    hero.bodySprite.setVisible(true);
                    hero.powerState = 0;
                    hero.health = savedHealth;
                }
            }

            // =========================================================
            // BONUS CLOCK
            // =========================================================
            if (clock.y != GameConfig.hiddenY) {

                // collectClock adds the time bonus and parks the clock on overlap. A clock that
                // falls past the screen bottom is parked here instead, and its collected flag is
                // reset.
                collectClock();

                if (clock.y >= GameView.getPainter().getOffset().getY() + GameConfig.screenHeight) {
                    clock.y = GameConfig.hiddenY;
                    clock.collected = false;
                }
            }

            // Every platform slot is collision-tested each frame. scrollWorld repeats the test
            // after moving the hero.
            for (int i = 0; i < stage.platforms.xs.length; i++) {

                checkBlockCollision(i);

                // disable blocks overlapping the bounce surface
                if (stage.platforms.xs[i] == stage.spring.getX() - 2 &&
                        stage.platforms.ys[i] >= stage.spring.getY() - 30 &&
                        stage.platforms.ys[i] < stage.spring.getY()) {

                    stage.platforms.enabled[i] = false;
                }

                // recycle offscreen blocks
                if (stage.platforms.ys[i] >= GameView.getPainter().getOffset().getY() + GameConfig.despawnMargin) {

                    // Recycling clears every per-slot flag and timer and parks the slot at
                    // hiddenY. The row placement code picks free slots by that hiddenY value.
                    stage.platforms.armed[i] = false;
                    stage.platforms.triggered[i] = false;

                    stage.platforms.timers[i].reset();
                    stage.platforms.timers[i].setPaused(true);

                    stage.platforms.enabled[i] = true;
                    stage.platforms.ys[i] = GameConfig.hiddenY;
                }

                // place coins above blocks ahead of the camera
                if (stage.platforms.ys[i] < GameView.getPainter().getOffset().getY() - 100 &&
                        !stage.platforms.triggered[i]) {

                    // -------- coin group spawning --------
                    boolean group0Free = true;
                    boolean group1Free = true;
                    boolean group2Free = true;
                    boolean group3Free = true;
                    boolean group4Free = true;

                    // Coins in a group are spaced 5–7 apart, or 5–10 from distance 15000 on.
                    int spacing = RandomRange.randomInt(5, 7);

                    if (hero.distance >= 15000) {
                        spacing = RandomRange.randomInt(5, 10);
                    }

                    // The 20 coins form five fixed groups of four. A group is free only if all
                    // four coins are parked. The first free group is arranged above this block. If
                    // none is free, the block is still marked triggered below, so it never gets
                    // coins.
                    for (int j = 0; j < 4; j++) {
                        if (stage.coins[j].sprite.getY() != GameConfig.hiddenY) group0Free = false;

                        if (stage.coins[j + 4].sprite.getY() != GameConfig.hiddenY) group1Free = false;

                        if (stage.coins[j + 8].sprite.getY() != GameConfig.hiddenY) group2Free = false;

                        if (stage.coins[j + 12].sprite.getY() != GameConfig.hiddenY) group3Free = false;

                        if (stage.coins[j + 16].sprite.getY() != GameConfig.hiddenY) group4Free = false;
                    }

                    if (group0Free) {
                        for (int j = 0; j < 4; j++) {
                            stage.coins[j].arrange(
                                stage.platforms.xs[i],
                                stage.platforms.ys[i],
                                j,
                                spacing,
                                1
                            );
                        }
                    } else if (group1Free) {
                        for (int j = 4; j < 8; j++) {
                            stage.coins[j].arrange(
                                stage.platforms.xs[i],
                                stage.platforms.ys[i],
                                j - 4,
                                spacing,
                                1
                            );
                        }
                    } else if (group2Free) {
                        for (int j = 8; j < 12; j++) {
                            stage.coins[j].arrange(
                                stage.platforms.xs[i],
                                stage.platforms.ys[i],
                                j - 8,
                                spacing,
                                1
                            );
                        }
                    } else if (group3Free) {
                        for (int j = 12; j < 16; j++) {
                            stage.coins[j].arrange(
                                stage.platforms.xs[i],
                                stage.platforms.ys[i],
                                j - 12,
                                spacing,
                                1
                            );
                        }
                    } else if (group4Free) {
                        for (int j = 16; j < 20; j++) {
                            stage.coins[j].arrange(
                                stage.platforms.xs[i],
                                stage.platforms.ys[i],
                                j - 16,
                                spacing,
                                1
                            );
                        }
                    }

                    // Marking the block triggered means it gets coins only once until the slot is
                    // recycled.
                    stage.platforms.triggered[i] = true;
                }
            }

            // =========================================================
            // COIN PICKUP LOGIC
            // =========================================================
            for (int i = 0; i < stage.coins.length; i++) {

                // Only a visible coin pays out. After collection it is hidden and parked, so it
                // cannot pay twice.
                if ((hero.hitbox.getY() >= stage.coins[i].sprite.getY() || hero.hitbox.getY()
                        + hero.hitbox.getHeight() >= stage.coins[i].sprite.getY())
                        && hero.hitbox.getY() <= stage.coins[i].sprite.getY() + stage.coins[i].sprite.getHeight()
                        && (hero.hitbox.getX() >= stage.coins[i].sprite.getX() ||
                            hero.hitbox.getX() + hero.hitbox.getWidth() >=
                            stage.coins[i].sprite.getX())
                        && hero.hitbox.getX() <= stage.coins[i].sprite.getX() +
                        stage.coins[i].sprite.getWidth()) {

                    if (stage.coins[i].sprite.isVisible()) {

                        hero.coins += stage.coins[i].value;

                        // =========================================================
                        // COIN COUNTERS
                        // =========================================================
                        if (GameConfig.shortCoinCount < 9999) {
                            // Both coin counters stop at 9999, which doubles as the fired sentinel
                            // for their achievements.
                            GameConfig.shortCoinCount++;
                        }

                        if (GameConfig.longCoinCount < 9999) {
                            GameConfig.longCoinCount++;
                        }

                        // 150 coins unlocks the short achievement and 500 the long one. Each fires
                        // once and then sets its counter to 9999.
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

                        // update score display
                        coinDisplay.update(new Point(
                                              coinIcon.getX() + coinIcon.getWidth() - 10,
                                              coinIcon.getY() + coinIcon.getHeight() + 5
                                          ));

                        coinDisplay.setValue(hero.coins, false);

                        // remove collected coin
                        stage.coins[i].sprite.setVisible(false);
                        // A collected coin is parked, which makes its group count as free for the
                        // next block.
                        stage.coins[i].sprite.setPosition(0, GameConfig.hiddenY);
                    }
                }

                // cleanup coin offscreen
                if (stage.coins[i].sprite.getY() >= GameView.getPainter().getOffset().getY() + GameConfig.despawnMargin) {
                    // Coins that fall more than despawnMargin below the camera top are parked and
                    // hidden, so their group can be reused.
                    stage.coins[i].sprite.setPosition(0, GameConfig.hiddenY);
                    stage.coins[i].sprite.setVisible(false);
                }
            }

            // =========================================================
            // ROW PROGRESSION + BLOCK PLACEMENT
            // =========================================================

            // left row
            if (leftRowIndex < stage.leftRows.length && stage.leftRows[leftRowIndex].ys[0] >= GameView.getPainter()
                    .getOffset().getY() - 100 && stage.leftRows[leftRowIndex].ys[0] <
                    GameView.getPainter().getOffset().getY()) {

                // spawn platform blocks
                for (int i = 0; i < stage.leftRows[leftRowIndex].ys.length; i++) {

                    // A left row is laid out when its first entry lies between 100 px above the
                    // camera top and the top itself, so its blocks are placed just before they
                    // scroll into view. At most one left row is handled per frame.
                    int count = 1;

                    if (stage.leftRows[leftRowIndex].kinds[i] != 2 &&
                            stage.leftRows[leftRowIndex].kinds[i] != 4 &&
                            stage.leftRows[leftRowIndex].kinds[i] != 5 &&
                            stage.leftRows[leftRowIndex].kinds[i] != 9 &&
                            stage.leftRows[leftRowIndex].kinds[i] != 11 &&
                            stage.leftRows[leftRowIndex].kinds[i] != 12) {
                        // Kinds 2, 4, 5, 9, 11 and 12, which onRender draws with a single segment
                        // image, get one block. Every other kind gets one or two.
                        count = RandomRange.randomInt(1, 2);
                    }

                    for (int k = 0; k < count; k++) {

                        // The first slot parked at hiddenY is used. If no slot is parked, index
                        // stays 0 and slot 0 is reused.
                        int index = 0;

                        for (int z = 0; z < stage.platforms.xs.length; z++) {
                            if (stage.platforms.ys[z] == GameConfig.hiddenY) {
                                index = z;
                                break;
                            }
                        }

                        // kind-driven placement
                        switch (stage.leftRows[leftRowIndex].kinds[i]) {

                        // Block x is rowX plus a column offset of 4, 59 or 114 (55 px apart). Kind
                        // 1 picks from the first two columns, kind 2 the right one, kind 3 left or
                        // right, kind 4 the middle, kind 5 the left, kind 6 the right two, and any
                        // other kind any of the three.
                        case 1:
                            stage.platforms.xs[index] =
                                stage.leftRows[leftRowIndex].rowX +
                                (RandomRange.randomInt(0, 1) * 55 + 4);
                            break;

                        case 2:
                            stage.platforms.xs[index] =
                                stage.leftRows[leftRowIndex].rowX + 114;
                            break;

                        case 3:
                            if (RandomRange.randomInt(0, 1) == 0) {
                                stage.platforms.xs[index] =
                                    stage.leftRows[leftRowIndex].rowX + 4;
                            } else {
                                stage.platforms.xs[index] =
                                    stage.leftRows[leftRowIndex].rowX + 114;
                            }
                            break;

                        case 4:
                            stage.platforms.xs[index] =
                                stage.leftRows[leftRowIndex].rowX + 59;
                            break;

                        case 5:
                            stage.platforms.xs[index] =
                                stage.leftRows[leftRowIndex].rowX + 4;
                            break;

                        case 6:
                            stage.platforms.xs[index] =
                                stage.leftRows[leftRowIndex].rowX +
                                (RandomRange.randomInt(1, 2) * 55 + 4);
                            break;

                        default:
                            stage.platforms.xs[index] =
                                stage.leftRows[leftRowIndex].rowX +
                                (RandomRange.randomInt(0, 2) * 55 + 4);
                            break;
                        }

                        // Blocks sit 57 px below the row entry they belong to.
                        stage.platforms.ys[index] =
                            stage.leftRows[leftRowIndex].ys[i] + 57;

                        // Every placed block gets laneFlag true, so landings always set
                        // hero.laneIndex to 0.
                        stage.platforms.laneFlag[index] = true;

                        // prevent stacked overlap
                        if (k > 0 &&
                                (stage.platforms.xs[index] == stage.platforms.xs[lastLeftSlot] ||
                                 stage.platforms.xs[index] ==
                                 stage.platforms.xs[lastLeftSlot] + 2)) {
                            // The previous slot may come from the same entry or the one before.
                            // Either way, a second block in the same column, or 2 px right of it,
                            // is placed but left disabled.
                            stage.platforms.enabled[index] = false;
                        }

                        // The chance of a crumbling block (kind 1) grows with distance: 5% plus 1
                        // per 200 units, capped at 70. For example, at distance 6000 the value is
                        // 5+30 = 35.
                        int chance = 5 + (hero.distance / 200);
                        if (chance > 70) {
                            chance = 70;
                        }

                        // A roll above the chance gives a normal block (kind 0), and otherwise a
                        // crumbling block (kind 1).
                        if (RandomRange.randomInt(0, 100) > chance) {
                            stage.platforms.kinds[index] = 0;
                        } else {
                            stage.platforms.kinds[index] = 1;
                        }

                        // The slot is recorded for the overlap check on the next block.
                        lastLeftSlot = index;
                    }
                }

                // The cursor moves on after the row is done, and the leftRows.length guard stops
                // placement after the last row.
                leftRowIndex++;
            }

            // right row
            if (rightRowIndex < stage.rightRows.length &&
                    stage.rightRows[rightRowIndex].ys[0] >= GameView.getPainter().getOffset().getY() - 100 &&
                    stage.rightRows[rightRowIndex].ys[0] < GameView.getPainter().getOffset().getY()) {

                // Right rows use the same trigger window, block counts, column offsets, overlap
                // rule and crumble chance as the left rows, with their own cursor and last-slot
                // marker.
                for (int i = 0; i < stage.rightRows[rightRowIndex].ys.length; i++) {

                    int count = 1;

                    if (stage.rightRows[rightRowIndex].kinds[i] != 2 &&
                            stage.rightRows[rightRowIndex].kinds[i] != 4 &&
                            stage.rightRows[rightRowIndex].kinds[i] != 5 &&
                            stage.rightRows[rightRowIndex].kinds[i] != 9 &&
                            stage.rightRows[rightRowIndex].kinds[i] != 11 &&
                            stage.rightRows[rightRowIndex].kinds[i] != 12) {
                        count = RandomRange.randomInt(1, 2);
                    }

                    for (int k = 0; k < count; k++) {

                        int index = 0;

                        for (int z = 0; z < stage.platforms.xs.length; z++) {
                            if (stage.platforms.ys[z] == GameConfig.hiddenY) {
                                index = z;
                                break;
                            }
                        }

                        switch (stage.rightRows[rightRowIndex].kinds[i]) {

                        case 1:
                            stage.platforms.xs[index] =
                                stage.rightRows[rightRowIndex].rowX +
                                (RandomRange.randomInt(0, 1) * 55 + 4);
                            break;

                        case 2:
                            stage.platforms.xs[index] =
                                stage.rightRows[rightRowIndex].rowX + 114;
                            break;

                        case 3:
                            if (RandomRange.randomInt(0, 1) == 0) {
                                stage.platforms.xs[index] =
                                    stage.rightRows[rightRowIndex].rowX + 4;
                            } else {
                                stage.platforms.xs[index] =
                                    stage.rightRows[rightRowIndex].rowX + 114;
                            }
                            break;

                        case 4:
                            stage.platforms.xs[index] =
                                stage.rightRows[rightRowIndex].rowX + 59;
                            break;

                        case 5:
                            stage.platforms.xs[index] =
                                stage.rightRows[rightRowIndex].rowX + 4;
                            break;

                        case 6:
                            stage.platforms.xs[index] =
                                stage.rightRows[rightRowIndex].rowX +
                                (RandomRange.randomInt(1, 2) * 55 + 4);
                            break;

                        default:
                            stage.platforms.xs[index] =
                                stage.rightRows[rightRowIndex].rowX +
                                (RandomRange.randomInt(0, 2) * 55 + 4);
                            break;
                        }

                        stage.platforms.ys[index] =
                            stage.rightRows[rightRowIndex].ys[i] + 57;

                        stage.platforms.laneFlag[index] = true;

                        // prevent stacked overlap
                        if (k > 0 &&
                                (stage.platforms.xs[index] == stage.platforms.xs[lastRightSlot] ||
                                 stage.platforms.xs[index] ==
                                 stage.platforms.xs[lastRightSlot] + 2)) {
                            stage.platforms.enabled[index] = false;
                        }

                        int chance = 5 + (hero.distance / 200);
                        if (chance > 70) {
                            chance = 70;
                        }

                        if (RandomRange.randomInt(0, 100) > chance) {
                            stage.platforms.kinds[index] = 0;
                        } else {
                            stage.platforms.kinds[index] = 1;
                        }

                        // The slot is recorded for the right-row overlap check.
                        lastRightSlot = index;
                    }
                }

                // The right cursor moves on after the row is done.
                rightRowIndex++;
            }

            // =========================================================
            // TRAP STATE MACHINE
            // =========================================================
            if (stage.trap.topSprite.getY() >= GameView.getPainter().getOffset().getY() &&
                    stage.trap.topSprite.getY() < GameView.getPainter().getOffset().getY() + GameConfig.despawnMargin) {

                // The trap runs only while its top sprite is between the camera top and
                // despawnMargin below it. Its cycle goes: idle frames call arm(); once the timer
                // count exceeds 2, armed frames open; open frames trigger strike; and after the
                // timer passes 2 again with the strike showing, it calms and returns to the idle
                // frames.
                checkTrap();

                // startup state
                if (stage.trap.topSprite.getFrameSequence() == GameConfig.trapIdleFrames) {
                    stage.trap.arm();
                }

                // hit timing phase
                if (stage.trap.timer.getCount() > 2) {

                    if (stage.trap.topSprite.getFrameSequence() == stage.trap.armedFrames) {
                        stage.trap.open();
                    }

                    if (stage.trap.bottomSprite.getFrameSequence() == stage.trap.strikeFrames) {
                        stage.trap.startCalm();
                        stage.trap.topSprite.setFrameSequence(GameConfig.trapIdleFrames);
                    }
                }

                // alert phase
                if (stage.trap.topSprite.getFrameSequence() == stage.trap.openFrames &&
                        stage.trap.bottomSprite.getFrameSequence() != stage.trap.strikeFrames) {
                    stage.trap.strike();
                }

            } else if (stage.trap.topSprite.getY() >= GameView.getPainter().getOffset().getY() +
                       GameConfig.despawnMargin) {

                // reset the trap when offscreen
                stage.trap.startCalm();
                stage.trap.topSprite.setFrameSequence(GameConfig.trapIdleFrames);
                stage.trap.setPosition(0, GameConfig.hiddenY);
            }

            // =========================================================
            // CANNON SYSTEM
            // =========================================================
            for (int i = 0; i < stage.hazards.length; i++) {

                // cannon activation trigger
                if (stage.hazards[i].sprite.getY() >= GameView.getPainter().getOffset().getY() - 50 &&
                        stage.hazards[i].sprite.getY() < GameView.getPainter().getOffset().getY() - 20 &&
                        !stage.hazards[i].sprite.isVisible() && i > 0) {

                    // Hazards above index 0 activate once when they enter the band 20–50 px above
                    // the camera top while still invisible. hazards[0] is never activated here. It
                    // is only placed by the cannon placement code and used as the warning anchor.
                    stage.hazards[i].activate(i);
                }

                // offscreen cleanup
                if (stage.hazards[i].sprite.getY() > GameView.getPainter().getOffset().getY() + GameConfig.despawnMargin) {
                    // A hazard past the despawn line is parked and hidden, which makes hazards[0]
                    // available again for cannon placement.
                    stage.hazards[i].sprite.setPosition(0, GameConfig.hiddenY);
                    stage.hazards[i].hide();
                }

                // collision with player
                if (EntityManager.contains(stage.hazards[i].sprite)) {
                    // checkHazard hurts only while the hazard shows hazardActiveFrames. The frame
                    // toggle below alternates that state every hazardToggleTime timer counts.
                    checkHazard(i);
                }

                // animation cycling (fire state toggling)
                if (i > 0 && stage.hazards[i].sprite.isVisible() &&
                        stage.hazards[i].timer.getCount() >= GameConfig.hazardToggleTime) {

                    stage.hazards[i].timer.reset();

                    if (stage.hazards[i].sprite.getFrameSequence() == GameConfig.hazardActiveFrames) {
                        stage.hazards[i].sprite.setFrameSequence(GameConfig.hazardIdleFrames);
                    } else {
                        stage.hazards[i].sprite.setFrameSequence(GameConfig.hazardActiveFrames);
                    }
                }
            }

            // =========================================================
            // HAZARD / PICKUP PROJECTILE SYSTEM
            // =========================================================
            for (int i = 0; i < stage.drops.length; i++) {

                // active projectile interaction
                if (stage.drops[i].sprite.isVisible() && stage.drops[i].sprite.getY() < 400) {

                    // Drops are tested only while visible and at a world y below 400.
                    checkPickup(i);
                }

                // offscreen cleanup
                if (stage.drops[i].sprite.isVisible() &&
                        stage.drops[i].sprite.getY() > GameView.getPainter().getOffset().getY() + GameConfig.despawnMargin) {

                    // A drop past the despawn line is parked, hidden, stopped and dequeued. Its
                    // shooter re-queues it on its next firing cycle.
                    stage.drops[i].sprite.setPosition(0, GameConfig.hiddenY);
                    stage.drops[i].sprite.setVisible(false);
                    stage.drops[i].fallSpeed = 0;

                    if (EntityManager.contains(stage.drops[i].sprite)) {
                        EntityManager.queueRemove(stage.drops[i].sprite);
                    }
                }
            }

            // =========================================================
            // SHOOTER ENTITIES
            // =========================================================
            for (int i = 0; i < stage.shooters.length; i++) {

                // Shooters run only while queued and at or below the camera top. tick counts
                // frames: after 10 the shooter reveals once, after 15 its drop is shown, and after
                // 35 the shooter is re-seated on its base.
                if (EntityManager.contains(stage.shooters[i].baseSprite)) {

                    // active phase
                    if (stage.shooters[i].baseSprite.getY() >= GameView.getPainter().getOffset().getY()) {

                        stage.shooters[i].tick++;

                        // fire sequence
                        if (stage.shooters[i].tick > 10 && !stage.shooters[i].revealed) {

                            stage.shooters[i].reveal();

                        } else {

                            // visual readiness stage
                            if (stage.shooters[i].tick > 15 && !stage.drops[i].sprite.isVisible()) {
                                stage.drops[i].sprite.setVisible(true);
                            }

                            // projectile finalize
                            if (stage.shooters[i].tick > 35) {

                                stage.shooters[i].setPosition(
                                    stage.shooters[i].baseSprite.getX(),
                                    stage.shooters[i].baseSprite.getY()
                                );

                                // Shooters of level 0 or 1 stop after one shot, because their tick
                                // is never reset. Other levels restart the cycle and re-pose the
                                // drop at the base centre.
                                if (stage.shooters[i].level != 0 && stage.shooters[i].level != 1) {

                                    stage.shooters[i].tick = 0;
                                    stage.shooters[i].revealed = false;

                                    // projectile type selection
                                    switch (stage.shooters[i].frame) {

                                    case 0:
                                        stage.drops[i].setPose(
                                            0,
                                            stage.shooters[i].baseSprite.getX() +
                                            stage.shooters[i].baseSprite.getWidth() / 2,
                                            stage.shooters[i].baseSprite.getY(),
                                            true
                                        );
                                        break;

                                    case 1:
                                        stage.drops[i].setPose(
                                            1,
                                            stage.shooters[i].baseSprite.getX() +
                                            stage.shooters[i].baseSprite.getWidth() / 2,
                                            stage.shooters[i].baseSprite.getY(),
                                            true
                                        );
                                        break;

                                    default:
                                        stage.drops[i].setPose(
                                            0,
                                            stage.shooters[i].baseSprite.getX() +
                                            stage.shooters[i].baseSprite.getWidth() / 2,
                                            stage.shooters[i].baseSprite.getY(),
                                            false
                                        );
                                        break;
                                    }

                                    // The drop may have been dequeued by the offscreen cleanup or
                                    // a pickup, so it is queued again when missing.
                                    if (!EntityManager.contains(stage.drops[i].sprite)) {
                                        EntityManager.queueAdd(stage.drops[i].sprite);
                                    }
                                }
                            }
                        }
                    }

                    // exit cleanup
                    if (stage.shooters[i].baseSprite.getY() >= GameView.getPainter().getOffset().getY() +
                            GameConfig.despawnMargin && EntityManager.contains(stage.shooters[i].baseSprite)) {

                        // A shooter past the despawn line is reset and parked. Its body and shadow
                        // are placed 9 px above and 33 px below the base, and all three sprites
                        // are dequeued, which makes it available for placement again.
                        stage.shooters[i].reset();
                        stage.shooters[i].baseSprite.setPosition(0, GameConfig.hiddenY);

                        stage.shooters[i].bodySprite.setPosition(
                            stage.shooters[i].baseSprite.getX(),
                            stage.shooters[i].baseSprite.getY() - 9
                        );

                        stage.shooters[i].shadowSprite.setPosition(
                            stage.shooters[i].baseSprite.getX(),
                            stage.shooters[i].baseSprite.getY() + 33
                        );

                        EntityManager.queueRemove(stage.shooters[i].shadowSprite);
                        EntityManager.queueRemove(stage.shooters[i].bodySprite);
                        EntityManager.queueRemove(stage.shooters[i].baseSprite);
                    }
                }
            }

            // =========================================================
            // DISTANCE + MILESTONES
            // =========================================================
            if (climbing) {
                // Distance is savedScore plus how far the camera has risen, because the camera y
                // only goes negative while scrolling up. For example, with savedScore 11000 and
                // camera y -2500, distance is 13500.
                hero.distance = GameConfig.savedScore + -(int) GameView.getPainter().getOffset().getY();

                // The distance achievements unlock at 11000, 18000, 32000, 36000 and 45000
                // (indices 2 to 6). Since each one sets messageShown, at most one fires per frame
                // and the rest wait.
                if (hero.distance >= 11000 && GameConfig.distanceAchievements[2] == 0 && !messageShown) {
                    GameConfig.distanceAchievements[2] = 1;
                    messageShown = true;

                    messageY = (int) GameView.getPainter().getOffset().getY() + GameConfig.screenHeight;
                    messageTimer = 0;
                }

                if (hero.distance >= 18000 && GameConfig.distanceAchievements[3] == 0 && !messageShown) {
                    GameConfig.distanceAchievements[3] = 1;
                    messageShown = true;

                    messageY = (int) GameView.getPainter().getOffset().getY() + GameConfig.screenHeight;
                    messageTimer = 0;
                }

                if (hero.distance >= 32000 && GameConfig.distanceAchievements[4] == 0 && !messageShown) {
                    GameConfig.distanceAchievements[4] = 1;
                    messageShown = true;

                    messageY = (int) GameView.getPainter().getOffset().getY() + GameConfig.screenHeight;
                    messageTimer = 0;
                }

                if (hero.distance >= 36000 && GameConfig.distanceAchievements[5] == 0 && !messageShown) {
                    GameConfig.distanceAchievements[5] = 1;
                    messageShown = true;

                    messageY = (int) GameView.getPainter().getOffset().getY() + GameConfig.screenHeight;
                    messageTimer = 0;
                }

                if (hero.distance >= 45000 && GameConfig.distanceAchievements[6] == 0 && !messageShown) {
                    GameConfig.distanceAchievements[6] = 1;
                    messageShown = true;

                    messageY = (int) GameView.getPainter().getOffset().getY() + GameConfig.screenHeight;
                    messageTimer = 0;
                }
            }

            // rising pose selection
            if (speed < 0 && hero.powerState != 1) {

                // A health above 1000 means a pickup effect (999999), which uses the frame3
                // sprite while rising.
                if (hero.health <= 1000) {
                    hero.bodySprite.setFrameSequence(GameConfig.frame0);
                    hero.helmSprite.setFrameSequence(GameConfig.frame0);
                } else {
                    hero.bodySprite.setFrameSequence(GameConfig.frame3);
                    hero.helmSprite.setFrameSequence(GameConfig.frame3);
                }
            }

            if ((KeyState.isPressed(KeyState.KEY_LEFT) || KeyState.isPressed(KeyState.KEY_4) || KeyState.isPressed(
                        KeyState.KEY_F)) && !GameConfig.rotatedControls ||
                    (KeyState.isPressed(KeyState.KEY_UP) || KeyState.isPressed(KeyState.KEY_2) || KeyState.isPressed(
                         KeyState.KEY_T)) && GameConfig.rotatedControls) {

                // Pressing left faces the hero left (unflipped). When rotatedControls is set, the
                // up keys act as left instead.
                hero.bodySprite.setFlipped(false);
                hero.helmSprite.setFlipped(false);

                // The camera pans only within x 0 to 100. When it can pan left, the hero walks on
                // its own while right of screen centre, and at or left of centre moveWorld shifts
                // hero and camera together. When the camera is at 0, the hero walks until x 0.
                if (GameView.getPainter().getOffset().getX() > 0) {
                    if (hero.bodySprite.getX() > GameView.getPainter().getOffset().getX() +
                            (GameConfig.screenWidth / 2)) {

                        // This branch does not sync helmSprite, unlike the other movement branches.
                        hero.bodySprite.setPosition(
                            hero.bodySprite.getX() + GameConfig.leftStep,
                            hero.bodySprite.getY()
                        );

                    } else {
                        moveWorld(GameConfig.leftStep);
                    }

                } else if (hero.bodySprite.getX() > 0) {

                    hero.bodySprite.setPosition(
                        hero.bodySprite.getX() + GameConfig.leftStep,
                        hero.bodySprite.getY()
                    );

                    hero.helmSprite.setPosition(hero.bodySprite.getPosition());
                }

            } else if ((KeyState.isPressed(KeyState.KEY_RIGHT) || KeyState.isPressed(KeyState.KEY_6) ||
                        KeyState.isPressed(KeyState.KEY_H)) && !GameConfig.rotatedControls ||
                       (KeyState.isPressed(KeyState.KEY_DOWN) || KeyState.isPressed(KeyState.KEY_8) ||
                        KeyState.isPressed(KeyState.KEY_B)) && GameConfig.rotatedControls) {

                // Right mirrors left. The camera pans right while its x is below 100 and the hero
                // is at or past screen centre. Otherwise the hero walks until its right edge
                // reaches the screen's right edge.
                hero.bodySprite.setFlipped(true);
                hero.helmSprite.setFlipped(true);

                if (GameView.getPainter().getOffset().getX() < 100) {

                    if (hero.bodySprite.getX() < GameView.getPainter().getOffset().getX() +
                            (GameConfig.screenWidth / 2)) {

                        hero.bodySprite.setPosition(
                            hero.bodySprite.getX() + GameConfig.rightStep,
                            hero.bodySprite.getY()
                        );

                        hero.helmSprite.setPosition(hero.bodySprite.getPosition());

                    } else {
                        moveWorld(GameConfig.rightStep);
                    }

                } else if (hero.bodySprite.getX() + hero.bodySprite.getWidth() <
                           GameView.getPainter().getOffset().getX() + GameConfig.screenWidth) {

                    hero.bodySprite.setPosition(
                        hero.bodySprite.getX() + GameConfig.rightStep,
                        hero.bodySprite.getY()
                    );

                    hero.helmSprite.setPosition(hero.bodySprite.getPosition());
                }
            }

            // Effect 1 replaces gravity with a constant jetpackSpeed.
            if (hero.powerState != 1) {
                // During effect 1 speed is pinned to jetpackSpeed. Otherwise gravity accumulates
                // into speed every frame.
                speed = speed + gravity;
            } else {
                speed = GameConfig.jetpackSpeed;
            }

            for (int i = 0; i < stage.drops.length; i++) {
                if (stage.drops[i].sprite.isVisible() && stage.drops[i].sprite.getY() < 400) {
                    // Visible drops above world y 400 accelerate with the same gravity as the
                    // hero.
                    stage.drops[i].fallSpeed = stage.drops[i].fallSpeed + gravity;
                }
            }

            if (!scrolling) {

                // The new y is truncated to an int after adding speed. At y 100, a speed of -2.7
                // gives 97 and a speed of 2.7 gives 102.
                hero.bodySprite.setPosition(hero.bodySprite.getX(), (int) (hero.bodySprite.getY() + speed));

                hero.helmSprite.setPosition(hero.bodySprite.getPosition());

                for (int i = 0; i < stage.drops.length; i++) {
                    if (stage.drops[i].sprite.isVisible() && stage.drops[i].sprite.getY() < 400) {
                        stage.drops[i].sprite.setPosition(
                            stage.drops[i].sprite.getX(),
                            (int) (stage.drops[i].sprite.getY() + stage.drops[i].fallSpeed)
                        );
                    }
                }

            } else {

                // While scrollWorld is moving the camera, the hero is not moved here, and drops
                // fall 1 px faster than their own speed.
                for (int i = 0; i < stage.drops.length; i++) {
                    if (stage.drops[i].sprite.isVisible() && stage.drops[i].sprite.getY() < 400) {
                        stage.drops[i].sprite.setPosition(
                            stage.drops[i].sprite.getX(),
                            (int) (stage.drops[i].sprite.getY() + stage.drops[i].fallSpeed + 1)
                        );
                    }
                }
            }

            // =========================================================
            // WORLD OFFSET SCROLLING / LEVEL END CONDITION
            // =========================================================
            if (speed < 0 && hero.bodySprite.getY() < GameView.getPainter().getOffset().getY() +
                    GameConfig.scrollMargin + 30 &&
                    stage.leftRows[stage.leftRows.length - 1].ys[stage.leftRows[stage.leftRows.length -
                            1].ys.length - 1] <=
                    GameView.getPainter().getOffset().getY() - 50 &&
                    stage.rightRows[stage.rightRows.length - 1].ys[stage.rightRows[stage.rightRows.length -
                            1].ys.length - 1] <=
                    GameView.getPainter().getOffset().getY() - 50) {

                // The camera scrolls up while the hero rises within scrollMargin + 30 of the
                // camera top, as long as the last entries of both final rows are still at least 50
                // px above the camera top. In other words, the end of the level is still ahead.
                scrollWorld((int) speed);

            } else {

                if (!(stage.leftRows[stage.leftRows.length - 1].ys[stage.leftRows[stage.leftRows.length -
                        1].ys.length - 1] >=
                        GameView.getPainter().getOffset().getY() - 50) &&
                        !(stage.rightRows[stage.rightRows.length - 1].ys[stage.rightRows[stage.rightRows.length -
                                1].ys.length - 1] >=
                                GameView.getPainter().getOffset().getY() - 50)) {

                    // Falling at the top of the level ends both the climbing and the scroll
                    // states.
                    if (speed >= 0) {
                        climbing = false;
                        scrolling = false;
                    }

                    if (hero.bodySprite.getY() + hero.bodySprite.getHeight() >= GameView.getPainter().getOffset().getY() +
                            GameConfig.screenHeight - 20 && speed > 0 &&
                            hero.bodySprite.getY() <= topY + GameConfig.screenHeight &&
                            GameView.getPainter().getOffset().getY() < 0) {

                        // The camera follows a falling hero down only when the hero's bottom is
                        // within 20 px of the screen bottom, the hero is no more than a screen
                        // below topY, and the camera y is below 0, so it never scrolls past the
                        // starting view.
                        scrollWorld((int) speed);
                    }

                } else {
                    // Once either final row entry is within 50 px of the camera top, the level is
                    // over. scrollWorld still moves the hero but no longer the camera in state 2,
                    // so the hero rises off screen until the completion check fires.
                    gameState = 2;
                    scrollWorld((int) speed);
                }
            }

            // =========================================================
            // PROBE ALIGNMENT
            // =========================================================

            // foot probe alignment
            if (hero.bodySprite.getFrameSequence() == GameConfig.frame2) {

                // The foot probe is 58 px below the body top in the landing pose (frame2) and 62
                // px otherwise, and 16 px or 27 px in from the body's left edge depending on
                // facing. scrollWorld repeats these offsets and must be kept in step with them.
                if (!hero.bodySprite.isFlipped()) {
                    hero.footSprite.setPosition(hero.bodySprite.getX() + 16, hero.bodySprite.getY() + 58);
                } else {
                    hero.footSprite.setPosition(hero.bodySprite.getX() + 27, hero.bodySprite.getY() + 58);
                }

            } else {

                if (!hero.bodySprite.isFlipped()) {
                    hero.footSprite.setPosition(hero.bodySprite.getX() + 16, hero.bodySprite.getY() + 62);
                } else {
                    hero.footSprite.setPosition(hero.bodySprite.getX() + 27, hero.bodySprite.getY() + 62);
                }
            }

            // main collision probe alignment
            if (hero.bodySprite.getFrameSequence() == GameConfig.frame2) {

                // The hitbox sits 23 px down in the landing pose and 10 px otherwise, at x +11
                // facing left or +22 facing right. scrollWorld repeats these offsets.
                if (!hero.bodySprite.isFlipped()) {
                    hero.hitbox.setPosition(hero.bodySprite.getX() + 11, hero.bodySprite.getY() + 23);
                } else {
                    hero.hitbox.setPosition(hero.bodySprite.getX() + 22, hero.bodySprite.getY() + 23);
                }

            } else {

                if (!hero.bodySprite.isFlipped()) {
                    hero.hitbox.setPosition(hero.bodySprite.getX() + 11, hero.bodySprite.getY() + 10);
                } else {
                    hero.hitbox.setPosition(hero.bodySprite.getX() + 22, hero.bodySprite.getY() + 10);
                }
            }

            // lower foot probe
            hero.feetBox.setPosition(
                hero.footSprite.getX(),
                hero.footSprite.getY() + hero.footSprite.getHeight() / 2
            );

            // The fall sprite tracks the body, so the death animation starts exactly where the
            // hero was.
            hero.fallSprite.setPosition(hero.bodySprite.getPosition());

            if (hero.powerState == 2) {
                // Effect 2 gets a per-frame hero update for as long as it lasts.
                hero.updateState();
            }
        } else if (gameState == 1 && !paused) {

            // =========================================================
            // DEATH ANIMATION
            // =========================================================
            if (!hero.fallSprite.isVisible()) {
                // The fall sprite is still hidden on the first death frame, so this setup runs
                // once. The body is hidden, the facing is copied, and speed is zeroed so the fall
                // starts from rest.
                hero.fallSprite.load(hero.fallImage, 51, 73, 0.6f, 1);
                hero.fallSprite.setFrameSequence(GameConfig.deathFrames);
                hero.fallSprite.setVisible(true);
                hero.fallSprite.setAnimating(true);
                hero.fallSprite.setPosition(hero.bodySprite.getPosition());
                hero.bodySprite.setVisible(false);
                hero.fallSprite.setFlipped(hero.bodySprite.isFlipped());
                speed = 0;
            }

            // The fall sprite only drops under gravity once its animation shows frame 1.
            if (hero.fallSprite.getFrame() == 1 && hero.fallSprite.isVisible()) {
                speed += gravity;
                hero.fallSprite.setPosition(hero.fallSprite.getX(), (int) (hero.fallSprite.getY() + speed));
            }
        }

        // =========================================================
        // FALL OUT OF SCREEN
        // =========================================================
        if ((hero.fallSprite.getY() > GameView.getPainter().getOffset().getY() + GameConfig.screenHeight + 20 ||
                hero.bodySprite.getY() >= GameView.getPainter().getOffset().getY() + GameConfig.screenHeight + 20) &&
                !paused) {

            // continue system (respawn mechanic)
            if (GameConfig.extraLives != 0 && !hero.fallSprite.isVisible()) {

                // A spare life is used only while still playing, and only before the death
                // animation has started. A skin power use is spent before a life. Speed is then
                // set to jumpSpeed minus 30 to launch the hero back up.
                if (gameState == 0) {

                    if (GameConfig.skinPowerActive) {
                        GameConfig.skinUses--;

                        if (GameConfig.skinUses <= 0) {
                            GameConfig.skinPowerActive = false;
                            GameConfig.skinIndex = 0;
                            hero.refreshSkin();
                        }
                    } else {
                        GameConfig.extraLives--;
                    }

                    hero.bodySprite.setPosition(hero.bodySprite.getX(), hero.bodySprite.getY());

                    // revive bounce
                    speed = GameConfig.jumpSpeed - 30;
                }

            } else {

                // game over sequence start
                gameState = 1;

                // The shake ticker is started on the first game-over frame whose count is still 0.
                if (shakeTicker.getCount() == 0) {
                    shakeTicker.start();
                }

                // camera shake phase
                if (shakeTicker.getCount() < 50 && !EntityManager.contains(resultPanel)) {

                    // Each shake frame is chosen by the ticker count: a multiple of 5 pans right 2
                    // (if the camera x is below 100), of 7 scrolls 5, of 9 pans left 2 (if above
                    // 0), and of 11 scrolls -5. For example, counts 10, 14, 18 and 22 hit each
                    // case in turn.
                    if (shakeTicker.getCount() % 5 == 0) {

                        if (GameView.getPainter().getOffset().getX() < 100) {
                            moveWorld(2);
                        }

                    } else if (shakeTicker.getCount() % 7 == 0) {

                        scrollWorld(5);

                    } else if (shakeTicker.getCount() % 9 == 0) {

                        if (GameView.getPainter().getOffset().getX() > 0) {
                            moveWorld(-2);
                        }

                    } else if (shakeTicker.getCount() % 11 == 0) {

                        scrollWorld(-5);
                    }

                } else {

                    // GAME OVER UI ACTIVATION
                    if (!EntityManager.contains(resultPanel) && shakeTicker.getCount() >= 75) {

                        // take the banner off
                        if (EntityManager.contains(banner.sprite)) {
                            EntityManager.queueRemove(banner.sprite);
                        }

                        // The coin shower, if chosen, lasts 10–15 wraps of coin 0.
                        showerCount = RandomRange.randomInt(10, 15);

                        // About a third of game overs get the falling coin shower, which lasts
                        // showerCount cycles of coin 0.
                        if (RandomRange.randomInt(1, 100) < 33) {
                            coinShower = true;
                        } else {
                            coinShower = false;
                        }

                        // Stopping the ticker freezes its count at 75 or more. Because the panel
                        // is now contained, this block does not run again.
                        shakeTicker.stop();

                        // music swap failure theme
                        if (GameConfig.soundEnabled && music != null) {
                            // The main theme is closed and a new player is built from failedStream
                            // that plays once (loop count 1). A failure is printed and the panel
                            // still opens.
                            try {
                                music.stop();
                                music.close();
                                music = null;

                                music = Manager.createPlayer(failedStream, "audio/midi");
                                music.setLoopCount(1);
                                music.prefetch();
                                music.realize();
                                music.start();

                            } catch (IOException err) {
                                err.printStackTrace();
                            } catch (MediaException err) {
                                err.printStackTrace();
                            }
                        }

                        // Coins are saved as soon as the panel opens, before any menu choice is
                        // made.
                        GameConfig.savedCoins = hero.coins;

                        // center panel
                        resultPanel.setPosition(
                            (int) (GameView.getPainter().getOffset().getX() + (GameConfig.screenWidth / 2) - resultPanel.getWidth() / 2),
                            (int) (GameView.getPainter().getOffset().getY() + (GameConfig.screenHeight / 2 - resultPanel.getHeight() / 2))
                        );

                        EntityManager.queueAdd(resultPanel);

                        // result title
                        resultTitle.setPosition(resultPanel.getX() + 5, resultPanel.getY() + 5);
                        EntityManager.queueAdd(resultTitle);

                        // retry button
                        retryLabel.setFrameSequence(GameConfig.highlightSequence);
                        retryLabel.setPosition(
                            resultPanel.getX() + (resultPanel.getWidth() / 2) - (retryLabel.getWidth() / 2),
                            resultTitle.getY() + resultTitle.getHeight() + 10
                        );
                        EntityManager.queueAdd(retryLabel);

                        // shop button
                        shopLabel.setFrameSequence(GameConfig.normalSequence);
                        shopLabel.setPosition(
                            resultPanel.getX() + (resultPanel.getWidth() / 2) - (shopLabel.getWidth() / 2),
                            retryLabel.getY() + retryLabel.getHeight() + 5
                        );
                        EntityManager.queueAdd(shopLabel);

                        // menu button
                        menuLabel.setFrameSequence(GameConfig.normalSequence);
                        menuLabel.setPosition(
                            resultPanel.getX() + (resultPanel.getWidth() / 2) - (menuLabel.getWidth() / 2),
                            shopLabel.getY() + shopLabel.getHeight() + 5
                        );
                        EntityManager.queueAdd(menuLabel);

                        // arrow UI
                        arrowsOut = true;
                        leftArrow.setPosition(
                            retryLabel.getX() - leftArrow.getWidth() - 2,
                            retryLabel.getY() - 2
                        );
                        EntityManager.queueAdd(leftArrow);

                        rightArrow.setPosition(
                            retryLabel.getX() + retryLabel.getWidth() + 2,
                            retryLabel.getY() - 2
                        );
                        EntityManager.queueAdd(rightArrow);

                        // high score display logic
                        if (hero.distance >= GameConfig.highScore) {
                            GameConfig.highScore = hero.distance;

                            newHighBanner.setPosition(
                                (int) (GameView.getPainter().getOffset().getX() + (GameConfig.screenWidth / 2) - newHighBanner.getWidth() / 2),
                                resultPanel.getY() - newHighBanner.getHeight() - 25
                            );

                            EntityManager.queueAdd(newHighBanner);
                        }

                        // digit count used to center the number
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

                        // The high score and coins are persisted when the panel opens. Confirming
                        // a menu choice saves again.
                        GameConfig.saveData();

                        // The high-score icon sits centred 21 px above the screen bottom, with its
                        // digits 5 px below it.
                        highIcon.setPosition(
                            (int) (GameView.getPainter().getOffset().getX() + (GameConfig.screenWidth / 2) - highIcon.getWidth() / 2),
                            (int) (GameView.getPainter().getOffset().getY() + (GameConfig.screenHeight - highIcon.getHeight() - 21))
                        );

                        highDisplay.update(new Point(
                                              highIcon.getX() + (highIcon.getWidth() / 2 - (digits * 11)),
                                              highIcon.getY() + highIcon.getHeight() + 5
                                          ));

                        EntityManager.queueAdd(highIcon);

                        highDisplay.setValue(GameConfig.highScore, true);
                    }
                }
            }
        }

        // =========================================================
        // GAME OVER MENU SYSTEM
        // =========================================================
        if (gameState == 1 && EntityManager.contains(resultPanel) && !paused) {

            // coin shower
            if (coinShower) {

                // The shower reuses coins 0–11. A parked coin respawns at a random x across the
                // screen at the camera top while showerCount is above 0. A roll below 60 arranges
                // it with spacing 0, and any other roll with spacing 5.
                for (int i = 0; i < 12; i++) {

                    if (stage.coins[i].sprite.getY() == GameConfig.hiddenY && showerCount > 0) {

                        if (RandomRange.randomInt(1, 100) < 60) {

                            stage.coins[i].arrange(
                                (int) RandomRange.randomFloat(
                                    GameView.getPainter().getOffset().getX(),
                                    GameView.getPainter().getOffset().getX() + GameConfig.screenWidth
                                ),
                                (int) GameView.getPainter().getOffset().getY(),
                                0,
                                0,
                                1
                            );

                        } else {

                            stage.coins[i].arrange(
                                (int) RandomRange.randomFloat(
                                    GameView.getPainter().getOffset().getX(),
                                    GameView.getPainter().getOffset().getX() + GameConfig.screenWidth
                                ),
                                (int) GameView.getPainter().getOffset().getY(),
                                0,
                                5,
                                1
                            );
                        }

                        // Respawned coins are made visible explicitly, because pickup and cleanup
                        // left them hidden.
                        stage.coins[i].sprite.setVisible(true);
                    }

                    // downward drift
                    stage.coins[i].sprite.setPosition(
                        stage.coins[i].sprite.getX(),
                        stage.coins[i].sprite.getY() + 5
                    );

                    // offscreen reset
                    if (stage.coins[i].sprite.getY() >= GameView.getPainter().getOffset().getY() +
                            GameConfig.screenHeight) {

                        stage.coins[i].sprite.setPosition(
                            stage.coins[i].sprite.getX(),
                            GameConfig.hiddenY
                        );

                        // Coin 0 wrapping around marks one shower cycle, which reduces showerCount.
                        if (i == 0) {
                            showerCount--;
                        }
                    }

                    // catch by the bouncing sprite
                    if (stage.coins[i].sprite.getX() >= hero.spiritSprite.getX() &&
                            stage.coins[i].sprite.getX() <=
                            hero.spiritSprite.getX() + hero.spiritSprite.getWidth() &&
                            stage.coins[i].sprite.getY() >= hero.spiritSprite.getY() &&
                            stage.coins[i].sprite.getY() <=
                            hero.spiritSprite.getY() + hero.spiritSprite.getHeight() &&
                            stage.coins[i].sprite.isVisible()) {

                        // A coin is caught when its top-left point lies inside the spirit sprite.
                        // It pays its value and is hidden but keeps drifting, so the hidden check
                        // prevents a second payment.
                        hero.coins += stage.coins[i].value;

                        stage.coins[i].sprite.setVisible(false);

                        coinDisplay.setValue(hero.coins, false);
                    }
                }
            }

            // arrow swing animation
            if (arrowsOut) {

                // The arrows swing apart 2 px per frame until the left arrow is more than 10 px
                // out from its label. They then close in until it is within 2 px. The menu label
                // is used when it is selected, and retryLabel is used as the reference in every
                // other case.
                leftArrow.setPosition(leftArrow.getX() - 2, leftArrow.getY());
                rightArrow.setPosition(rightArrow.getX() + 2, rightArrow.getY());

                if (leftArrow.getY() == menuLabel.getY() - 2) {
                    if (leftArrow.getX() < menuLabel.getX() - leftArrow.getWidth() - 10) {
                        arrowsOut = false;
                    }
                } else {
                    if (leftArrow.getX() < retryLabel.getX() - leftArrow.getWidth() - 10) {
                        arrowsOut = false;
                    }
                }

            } else {

                leftArrow.setPosition(leftArrow.getX() + 2, leftArrow.getY());
                rightArrow.setPosition(rightArrow.getX() - 2, rightArrow.getY());

                if (leftArrow.getY() == menuLabel.getY() - 2) {
                    if (leftArrow.getX() > menuLabel.getX() - leftArrow.getWidth() - 2) {
                        arrowsOut = true;
                    }
                } else {
                    if (leftArrow.getX() > retryLabel.getX() - leftArrow.getWidth() - 2) {
                        arrowsOut = true;
                    }
                }
            }

            // bouncing preview sprite
            if (!EntityManager.contains(hero.spiritSprite)) {

                // The spirit sprite appears once per game over, at the fall sprite's x on the
                // bottom edge of the screen, moving up at 3 px per frame.
                hero.spiritSprite.setPosition(
                    hero.fallSprite.getX(),
                    (int) (GameView.getPainter().getOffset().getY() + GameConfig.screenHeight - hero.spiritSprite.getHeight())
                );

                hero.spiritSprite.setVisible(true);
                EntityManager.queueAdd(hero.spiritSprite);

                spiritTicks = 0;
                hero.spiritSpeedX = 0;
                hero.spiritSpeedY = -3;
            }

            if (EntityManager.contains(hero.spiritSprite)) {

                spiritTicks++;

                // random bounce vector change
                if (spiritTicks >= 30) {

                    // Every 30 ticks a new direction is rolled: vertical ±6, horizontal 3–9 in
                    // either direction. The sprite is flipped to face the way it moves.
                    switch (RandomRange.randomInt(0, 1)) {
                    case 1:
                        hero.spiritSpeedY = 6;
                        break;
                    default:
                        hero.spiritSpeedY = -6;
                        break;
                    }

                    switch (RandomRange.randomInt(0, 1)) {
                    case 1:
                        hero.spiritSpeedX = RandomRange.randomInt(3, 9);
                        hero.spiritSprite.setFlipped(true);
                        break;
                    default:
                        hero.spiritSpeedX = -RandomRange.randomInt(3, 9);
                        hero.spiritSprite.setFlipped(false);
                        break;
                    }

                    spiritTicks = 0;
                }

                // X bounds clamp
                if (hero.spiritSprite.getX() < GameView.getPainter().getOffset().getX()) {

                    // The spirit is clamped inside the visible screen on both axes after each
                    // move.
                    hero.spiritSprite.setPosition(
                        (int) GameView.getPainter().getOffset().getX(),
                        hero.spiritSprite.getY()
                    );

                } else if (hero.spiritSprite.getX() + hero.spiritSprite.getWidth() >
                           GameView.getPainter().getOffset().getX() + GameConfig.screenWidth) {

                    hero.spiritSprite.setPosition(
                        (int) (GameView.getPainter().getOffset().getX() + GameConfig.screenWidth - hero.spiritSprite.getWidth()),
                        hero.spiritSprite.getY()
                    );
                }

                // Y bounds clamp
                if (hero.spiritSprite.getY() < GameView.getPainter().getOffset().getY()) {

                    hero.spiritSprite.setPosition(
                        hero.spiritSprite.getX(),
                        (int) GameView.getPainter().getOffset().getY()
                    );

                } else if (hero.spiritSprite.getY() + hero.spiritSprite.getHeight() >
                           GameView.getPainter().getOffset().getY() + GameConfig.screenHeight) {

                    hero.spiritSprite.setPosition(
                        hero.spiritSprite.getX(),
                        (int) (GameView.getPainter().getOffset().getY() + GameConfig.screenHeight - hero.spiritSprite.getHeight())
                    );
                }
            }

            // menu selection input
            if ((KeyState.isJustPressed(KeyState.KEY_UP) || KeyState.isJustPressed(KeyState.KEY_2) ||
                    KeyState.isJustPressed(KeyState.KEY_T)) && !GameConfig.rotatedControls ||
                    (KeyState.isJustPressed(KeyState.KEY_RIGHT) || KeyState.isJustPressed(KeyState.KEY_6) ||
                     KeyState.isJustPressed(KeyState.KEY_H)) && GameConfig.rotatedControls) {

                // Up cycles retry → menu → shop → retry, and down runs the reverse. The current
                // entry is identified by the left arrow's y matching a label's y-2.
                if (leftArrow.getY() == retryLabel.getY() - 2) {

                    // retry -> menu
                    leftArrow.setPosition(
                        menuLabel.getX() - leftArrow.getWidth() - 2,
                        menuLabel.getY() - 2
                    );

                    // The right arrow mirrors the left one on the other side of the newly selected
                    // label.
                    rightArrow.setPosition(
                        menuLabel.getX() + menuLabel.getWidth() + 2,
                        menuLabel.getY() - 2
                    );

                    menuLabel.setFrameSequence(GameConfig.highlightSequence);
                    shopLabel.setFrameSequence(GameConfig.normalSequence);
                    retryLabel.setFrameSequence(GameConfig.normalSequence);

                } else if (leftArrow.getY() == menuLabel.getY() - 2) {

                    // menu -> shop
                    leftArrow.setPosition(
                        shopLabel.getX() - leftArrow.getWidth() - 2,
                        shopLabel.getY() - 2
                    );

                    rightArrow.setPosition(
                        shopLabel.getX() + shopLabel.getWidth() + 2,
                        shopLabel.getY() - 2
                    );

                    shopLabel.setFrameSequence(GameConfig.highlightSequence);
                    menuLabel.setFrameSequence(GameConfig.normalSequence);
                    retryLabel.setFrameSequence(GameConfig.normalSequence);

                } else {

                    // shop -> retry
                    leftArrow.setPosition(
                        retryLabel.getX() - leftArrow.getWidth() - 2,
                        retryLabel.getY() - 2
                    );

                    rightArrow.setPosition(
                        retryLabel.getX() + retryLabel.getWidth() + 2,
                        retryLabel.getY() - 2
                    );

                    retryLabel.setFrameSequence(GameConfig.highlightSequence);
                    menuLabel.setFrameSequence(GameConfig.normalSequence);
                    shopLabel.setFrameSequence(GameConfig.normalSequence);
                }

            } else if ((KeyState.isJustPressed(KeyState.KEY_DOWN) || KeyState.isJustPressed(KeyState.KEY_8) ||
                        KeyState.isJustPressed(KeyState.KEY_B)) && !GameConfig.rotatedControls ||
                       (KeyState.isJustPressed(KeyState.KEY_LEFT) || KeyState.isJustPressed(KeyState.KEY_4) ||
                        KeyState.isJustPressed(KeyState.KEY_F)) && GameConfig.rotatedControls) {

                if (leftArrow.getY() == retryLabel.getY() - 2) {

                    // retry -> shop
                    leftArrow.setPosition(
                        shopLabel.getX() - leftArrow.getWidth() - 2,
                        shopLabel.getY() - 2
                    );

                    rightArrow.setPosition(
                        shopLabel.getX() + shopLabel.getWidth() + 2,
                        shopLabel.getY() - 2
                    );

                    shopLabel.setFrameSequence(GameConfig.highlightSequence);
                    menuLabel.setFrameSequence(GameConfig.normalSequence);
                    retryLabel.setFrameSequence(GameConfig.normalSequence);

                } else if (leftArrow.getY() == menuLabel.getY() - 2) {

                    // menu -> retry
                    leftArrow.setPosition(
                        retryLabel.getX() - leftArrow.getWidth() - 2,
                        retryLabel.getY() - 2
                    );

                    rightArrow.setPosition(
                        retryLabel.getX() + retryLabel.getWidth() + 2,
                        retryLabel.getY() - 2
                    );

                    retryLabel.setFrameSequence(GameConfig.highlightSequence);
                    menuLabel.setFrameSequence(GameConfig.normalSequence);
                    shopLabel.setFrameSequence(GameConfig.normalSequence);

                } else {

                    // shop -> menu
                    leftArrow.setPosition(
                        menuLabel.getX() - leftArrow.getWidth() - 2,
                        menuLabel.getY() - 2
                    );

                    rightArrow.setPosition(
                        menuLabel.getX() + menuLabel.getWidth() + 2,
                        menuLabel.getY() - 2
                    );

                    menuLabel.setFrameSequence(GameConfig.highlightSequence);
                    shopLabel.setFrameSequence(GameConfig.normalSequence);
                    retryLabel.setFrameSequence(GameConfig.normalSequence);
                }
            }

            // continuous input movement
            if ((KeyState.isPressed(KeyState.KEY_LEFT) || KeyState.isPressed(KeyState.KEY_4) || KeyState.isPressed(
                        KeyState.KEY_F)) && !GameConfig.rotatedControls ||
                    (KeyState.isPressed(KeyState.KEY_UP) || KeyState.isPressed(KeyState.KEY_2) || KeyState.isPressed(
                         KeyState.KEY_T)) && GameConfig.rotatedControls &&
                    EntityManager.contains(hero.spiritSprite)) {

                // random horizontal step
                hero.spiritSprite.setPosition(
                    hero.spiritSprite.getX() - RandomRange.randomInt(5, 8),
                    hero.spiritSprite.getY() + hero.spiritSpeedY
                );

                // Holding left or right nudges the spirit 5–8 px that way instead of using its own
                // horizontal speed. Its vertical speed still applies.
                hero.spiritSprite.setFlipped(false);

            } else if ((KeyState.isPressed(KeyState.KEY_RIGHT) || KeyState.isPressed(KeyState.KEY_6) ||
                        KeyState.isPressed(KeyState.KEY_H)) && !GameConfig.rotatedControls ||
                       (KeyState.isPressed(KeyState.KEY_DOWN) || KeyState.isPressed(KeyState.KEY_8) ||
                        KeyState.isPressed(KeyState.KEY_B)) && GameConfig.rotatedControls &&
                       EntityManager.contains(hero.spiritSprite)) {

                hero.spiritSprite.setPosition(
                    hero.spiritSprite.getX() + RandomRange.randomInt(5, 8),
                    hero.spiritSprite.getY() + hero.spiritSpeedY
                );

                hero.spiritSprite.setFlipped(true);

            } else {

                hero.spiritSprite.setPosition(
                    hero.spiritSprite.getX() + hero.spiritSpeedX,
                    hero.spiritSprite.getY() + hero.spiritSpeedY
                );
            }

            // confirm selection input
            if (KeyState.isJustPressed(KeyState.KEY_5) || KeyState.isJustPressed(KeyState.KEY_FIRE) ||
                    KeyState.isJustPressed(KeyState.KEY_G)) {

                // The coin total is stored before the choice is made. Each choice then saves and
                // calls removeSprites, which ends play and lets onUpdate switch screens.
                GameConfig.savedCoins = hero.coins;

                // Confirming stores the pick in choice; removeSprites then sets stage.finished
                // so onUpdate leaves to the matching screen.
                if (leftArrow.getY() == menuLabel.getY() - 2) {
                    choice = 1;
                    GameConfig.saveData();
                    removeSprites();

                } else if (leftArrow.getY() == retryLabel.getY() - 2) {
                    choice = 0;
                    GameConfig.saveData();
                    removeSprites();

                } else {
                    choice = 2;
                    GameConfig.saveData();
                    removeSprites();
                }
            }
        }

        // =========================================================
        // LEVEL COMPLETION SYSTEM (state 2 -> transition out)
        // =========================================================
        if (gameState == 2 && hero.bodySprite.getY() < GameView.getPainter().getOffset().getY() - 20) {

            // Level completion triggers once the hero has risen 20 px above the camera top in
            // state 2.
            if (GameConfig.soundEnabled && music != null) {
                try {
                    music.stop();
                } catch (MediaException err) {
                    err.printStackTrace();
                }
            }

            // high score capture
            if (hero.distance >= GameConfig.highScore) {
                GameConfig.highScore = hero.distance;
            }

            // savedScore becomes this run's distance, so the next run starts its distance and
            // first checkpoint from here.
            GameConfig.savedScore = hero.distance;
            GameConfig.savedCoins = hero.coins;
            GameConfig.saveData();

            // choice 3 makes onUpdate go to screen 9.
            choice = 3;

            removeSprites();
        }

        // =========================================================
        // MESSAGE OVERLAY SYSTEM (rising alert banner)
        // =========================================================
        if (messageShown && !paused) {

            // float upward
            if (messageY > GameView.getPainter().getOffset().getY() + GameConfig.screenHeight - 36) {

                // The banner rises 3 px per frame, centred by subtracting 114 (half its 228 px
                // width) from the screen centre.
                messageY -= 3;

                messageBanner.setPosition(new Point(
                    GameView.getPainter().getOffset().getX() + (GameConfig.screenWidth / 2) - 114,
                    messageY
                ));

            } else {

                // hold time
                messageTimer++;

                // Once risen, the banner is held for 30 frames at screenHeight-37 below the camera
                // top, following the camera, and then parked.
                if (messageTimer < 30) {

                    messageBanner.setPosition(new Point(
                        GameView.getPainter().getOffset().getX() + (GameConfig.screenWidth / 2) - 114,
                        GameView.getPainter().getOffset().getY() + GameConfig.screenHeight - 37
                    ));

                } else {

                    // clear message
                    messageBanner.setPosition(0, GameConfig.hiddenY);
                    messageShown = false;
                }
            }
        }
    }

    /**
     * Pauses the run: music stops, the countdown ticker is paused, the overlay is shown and the
     * key state is reinitialised. While paused is true, onLateUpdate's gameplay branches are
     * skipped, and onFixedUpdate calls resume every tick.
     */
    public final void onRemoved() {
        try {
            if (GameConfig.soundEnabled && music != null) {
                music.stop();
            }

            timeTicker.setPaused(true);
            paused = true;
            pauseOverlay.show();
            KeyState.init();

        } catch (MediaException err) {
            err.printStackTrace();
        }
    }

    /**
     * Unpausing waits for a key press (the overlay's "press any key"). Music restarts even when
     * the unpause is deferred.
     */
    public final void resume() {
        if (paused) {
            try {
                if (GameConfig.soundEnabled && music != null) {
                    music.start();
                }

                // Unpausing happens only on a frame where some key is down. Music restarts on
                // every call while paused, even before that.
                if (!KeyState.noKeysPressed()) {
                    timeTicker.setPaused(false);
                    paused = false;
                    pauseOverlay.hide();
                }

            } catch (MediaException err) {
                err.printStackTrace();
            }
        }
    }

    // =========================================================
    // RENDERING
    // =========================================================
    public final void onRender(Painter painter) {
        // Draws only while the stage is live. The sky fill is issued before setUseOffset(true),
        // and everything after it is positioned in world coordinates through the camera offset.
        int i;
        int k;

        if (!stage.finished) {

            painter.setColor(0x5BB8FF);
            painter.fillRectAt(new Point(0, 0), GameConfig.screenWidth, GameConfig.screenHeight);

            painter.setUseOffset(true);

            for (i = 0; i < stage.leftRows.length; i++) {
                for (k = 0; k < stage.leftRows[i].ys.length; k++) {
                    // Rows are drawn from 100 px above the camera top to 200 px below the screen
                    // bottom. Each kind maps to a fixed combination of left, middle and right
                    // segment images.
                    if (stage.leftRows[i].ys[k] >= GameView.getPainter().getOffset().getY() - 100 &&
                            stage.leftRows[i].ys[k] < GameView.getPainter().getOffset().getY() + GameConfig.screenHeight +
                            200) {
                        // Each kind is drawn as a combination of the three segment images, all at
                        // the row origin.
                        switch (stage.leftRows[i].kinds[k]) {
                        case 1:
                            painter.drawImageAt(Assets.segmentLeftImage, new Point(
                                              stage.leftRows[i].rowX,
                                              stage.leftRows[i].ys[k]
                                          ), 0);

                            painter.drawImageAt(Assets.segmentMiddleImage, new Point(
                                              stage.leftRows[i].rowX,
                                              stage.leftRows[i].ys[k]
                                          ), 0);
                            break;
                        case 2:
                            painter.drawImageAt(Assets.segmentRightImage, new Point(
                                              stage.leftRows[i].rowX,
                                              stage.leftRows[i].ys[k]
                                          ), 0);
                            break;
                        case 3:
                            painter.drawImageAt(Assets.segmentLeftImage, new Point(
                                              stage.leftRows[i].rowX,
                                              stage.leftRows[i].ys[k]
                                          ), 0);

                            painter.drawImageAt(Assets.segmentRightImage, new Point(
                                              stage.leftRows[i].rowX,
                                              stage.leftRows[i].ys[k]
                                          ), 0);
                            break;
                        case 4:
                            painter.drawImageAt(Assets.segmentMiddleImage, new Point(
                                              stage.leftRows[i].rowX,
                                              stage.leftRows[i].ys[k]
                                          ), 0);
                            break;
                        case 5:
                            painter.drawImageAt(Assets.segmentLeftImage, new Point(
                                              stage.leftRows[i].rowX,
                                              stage.leftRows[i].ys[k]
                                          ), 0);
                            break;
                        case 6:
                            painter.drawImageAt(Assets.segmentMiddleImage, new Point(
                                              stage.leftRows[i].rowX,
                                              stage.leftRows[i].ys[k]
                                          ), 0);

                            painter.drawImageAt(Assets.segmentRightImage, new Point(
                                              stage.leftRows[i].rowX,
                                              stage.leftRows[i].ys[k]
                                          ), 0);
                            break;
                        case 7:
                            painter.drawImageAt(Assets.segmentLeftImage, new Point(
                                              stage.leftRows[i].rowX,
                                              stage.leftRows[i].ys[k]
                                          ), 0);

                            painter.drawImageAt(Assets.segmentMiddleImage, new Point(
                                              stage.leftRows[i].rowX,
                                              stage.leftRows[i].ys[k]
                                          ), 0);

                            painter.drawImageAt(Assets.segmentRightImage, new Point(
                                              stage.leftRows[i].rowX,
                                              stage.leftRows[i].ys[k]
                                          ), 0);
                            break;
                        case 8:
                            painter.drawImageAt(Assets.segmentLeftImage, new Point(
                                              stage.leftRows[i].rowX,
                                              stage.leftRows[i].ys[k]
                                          ), 0);

                            painter.drawImageAt(Assets.segmentMiddleImage, new Point(
                                              stage.leftRows[i].rowX,
                                              stage.leftRows[i].ys[k]
                                          ), 0);
                            break;
                        case 9:
                            painter.drawImageAt(Assets.segmentRightImage, new Point(
                                              stage.leftRows[i].rowX,
                                              stage.leftRows[i].ys[k]
                                          ), 0);
                            break;
                        case 10:
                            painter.drawImageAt(Assets.segmentLeftImage, new Point(
                                              stage.leftRows[i].rowX,
                                              stage.leftRows[i].ys[k]
                                          ), 0);

                            painter.drawImageAt(Assets.segmentRightImage, new Point(
                                              stage.leftRows[i].rowX,
                                              stage.leftRows[i].ys[k]
                                          ), 0);
                            break;
                        case 11:
                            painter.drawImageAt(Assets.segmentMiddleImage, new Point(
                                              stage.leftRows[i].rowX,
                                              stage.leftRows[i].ys[k]
                                          ), 0);
                            break;
                        case 12:
                            painter.drawImageAt(Assets.segmentLeftImage, new Point(
                                              stage.leftRows[i].rowX,
                                              stage.leftRows[i].ys[k]
                                          ), 0);
                            break;
                        case 13:
                            painter.drawImageAt(Assets.segmentMiddleImage, new Point(
                                              stage.leftRows[i].rowX,
                                              stage.leftRows[i].ys[k]
                                          ), 0);

                            painter.drawImageAt(Assets.segmentRightImage, new Point(
                                              stage.leftRows[i].rowX,
                                              stage.leftRows[i].ys[k]
                                          ), 0);
                            break;
                        default:
                            painter.drawImageAt(Assets.segmentLeftImage, new Point(
                                              stage.leftRows[i].rowX,
                                              stage.leftRows[i].ys[k]
                                          ), 0);

                            painter.drawImageAt(Assets.segmentMiddleImage, new Point(
                                              stage.leftRows[i].rowX,
                                              stage.leftRows[i].ys[k]
                                          ), 0);

                            painter.drawImageAt(Assets.segmentRightImage, new Point(
                                              stage.leftRows[i].rowX,
                                              stage.leftRows[i].ys[k]
                                          ), 0);
                            break;
                        }
                        // Each visible left-row entry also draws the left lane image at x 0.
                        painter.drawImageAt(Assets.laneLeft, new Point(
                                          0f,
                                          stage.leftRows[i].ys[k]
                                      ), 0);
                    }
                }
            }

            for (i = 0; i < stage.rightRows.length; i++) {
                for (k = 0; k < stage.rightRows[i].ys.length; k++) {
                    if (stage.rightRows[i].ys[k] >= GameView.getPainter().getOffset().getY() - 100 &&
                            stage.rightRows[i].ys[k] < GameView.getPainter().getOffset().getY() + GameConfig.screenHeight +
                            200) {
                        switch (stage.rightRows[i].kinds[k]) {
                        case 1:
                            painter.drawImageAt(Assets.segmentLeftImage, new Point(
                                              stage.rightRows[i].rowX,
                                              stage.rightRows[i].ys[k]
                                          ), 0);

                            painter.drawImageAt(Assets.segmentMiddleImage, new Point(
                                              stage.rightRows[i].rowX,
                                              stage.rightRows[i].ys[k]
                                          ), 0);
                            break;
                        case 2:
                            painter.drawImageAt(Assets.segmentRightImage, new Point(
                                              stage.rightRows[i].rowX,
                                              stage.rightRows[i].ys[k]
                                          ), 0);
                            break;
                        case 3:
                            painter.drawImageAt(Assets.segmentLeftImage, new Point(
                                              stage.rightRows[i].rowX,
                                              stage.rightRows[i].ys[k]
                                          ), 0);

                            painter.drawImageAt(Assets.segmentRightImage, new Point(
                                              stage.rightRows[i].rowX,
                                              stage.rightRows[i].ys[k]
                                          ), 0);
                            break;
                        case 4:
                            painter.drawImageAt(Assets.segmentMiddleImage, new Point(
                                              stage.rightRows[i].rowX,
                                              stage.rightRows[i].ys[k]
                                          ), 0);
                            break;
                        case 5:
                            painter.drawImageAt(Assets.segmentLeftImage, new Point(
                                              stage.rightRows[i].rowX,
                                              stage.rightRows[i].ys[k]
                                          ), 0);
                            break;
                        case 6:
                            painter.drawImageAt(Assets.segmentMiddleImage, new Point(
                                              stage.rightRows[i].rowX,
                                              stage.rightRows[i].ys[k]
                                          ), 0);

                            painter.drawImageAt(Assets.segmentRightImage, new Point(
                                              stage.rightRows[i].rowX,
                                              stage.rightRows[i].ys[k]
                                          ), 0);
                            break;
                        case 7:
                            painter.drawImageAt(Assets.segmentLeftImage, new Point(
                                              stage.rightRows[i].rowX,
                                              stage.rightRows[i].ys[k]
                                          ), 0);

                            painter.drawImageAt(Assets.segmentMiddleImage, new Point(
                                              stage.rightRows[i].rowX,
                                              stage.rightRows[i].ys[k]
                                          ), 0);

                            painter.drawImageAt(Assets.segmentRightImage, new Point(
                                              stage.rightRows[i].rowX,
                                              stage.rightRows[i].ys[k]
                                          ), 0);
                            break;
                        case 8:
                            painter.drawImageAt(Assets.segmentLeftImage, new Point(
                                              stage.rightRows[i].rowX,
                                              stage.rightRows[i].ys[k]
                                          ), 0);

                            painter.drawImageAt(Assets.segmentMiddleImage, new Point(
                                              stage.rightRows[i].rowX,
                                              stage.rightRows[i].ys[k]
                                          ), 0);
                            break;
                        case 9:
                            painter.drawImageAt(Assets.segmentRightImage, new Point(
                                              stage.rightRows[i].rowX,
                                              stage.rightRows[i].ys[k]
                                          ), 0);
                            break;
                        case 10:
                            painter.drawImageAt(Assets.segmentLeftImage, new Point(
                                              stage.rightRows[i].rowX,
                                              stage.rightRows[i].ys[k]
                                          ), 0);

                            painter.drawImageAt(Assets.segmentRightImage, new Point(
                                              stage.rightRows[i].rowX,
                                              stage.rightRows[i].ys[k]
                                          ), 0);
                            break;
                        case 11:
                            painter.drawImageAt(Assets.segmentMiddleImage, new Point(
                                              stage.rightRows[i].rowX,
                                              stage.rightRows[i].ys[k]
                                          ), 0);
                            break;
                        case 12:
                            painter.drawImageAt(Assets.segmentLeftImage, new Point(
                                              stage.rightRows[i].rowX,
                                              stage.rightRows[i].ys[k]
                                          ), 0);
                            break;
                        case 13:
                            painter.drawImageAt(Assets.segmentMiddleImage, new Point(
                                              stage.rightRows[i].rowX,
                                              stage.rightRows[i].ys[k]
                                          ), 0);

                            painter.drawImageAt(Assets.segmentRightImage, new Point(
                                              stage.rightRows[i].rowX,
                                              stage.rightRows[i].ys[k]
                                          ), 0);
                            break;
                        default:
                            painter.drawImageAt(Assets.segmentLeftImage, new Point(
                                              stage.rightRows[i].rowX,
                                              stage.rightRows[i].ys[k]
                                          ), 0);

                            painter.drawImageAt(Assets.segmentMiddleImage, new Point(
                                              stage.rightRows[i].rowX,
                                              stage.rightRows[i].ys[k]
                                          ), 0);

                            painter.drawImageAt(Assets.segmentRightImage, new Point(
                                              stage.rightRows[i].rowX,
                                              stage.rightRows[i].ys[k]
                                          ), 0);
                            break;
                        }

                        // Each visible right-row entry also draws the right lane image at x 315.
                        painter.drawImageAt(Assets.laneRight, new Point(
                                          315f,
                                          stage.rightRows[i].ys[k]
                                      ), 0);
                    }
                }
            }

            // The spring gets a hanger image offset 6 px right and 16 px down from its position.
            if (stage.spring.getY() != GameConfig.hiddenY) {
                painter.drawImageAt(Assets.hangerImage, new Point(
                                  stage.spring.getX() + 6,
                                  stage.spring.getY() + 16
                              ), 0);
            }

            for (i = 0; i < stage.platforms.xs.length; i++) {
                // Crumbling blocks (kind 1) draw crumblingBlockImage while ready, crackImage for
                // one timer count after being used, and then nothing. Normal blocks draw only
                // while enabled.
                if (stage.platforms.kinds[i] == 1) {
                    // Crumbling blocks always draw their hanger, even after the block itself has
                    // crumbled.
                    painter.drawImageAt(Assets.hangerImage, new Point(
                                      stage.platforms.xs[i] + 8,
                                      stage.platforms.ys[i] - 41
                                  ), 0);

                    if (stage.platforms.timers[i].getCount() == 0 && stage.platforms.enabled[i]) {
                        painter.drawImageAt(Assets.crumblingBlockImage, new Point(
                                          stage.platforms.xs[i],
                                          stage.platforms.ys[i] - 6
                                      ), 0);
                    } else if (stage.platforms.timers[i].getCount() < 2 && stage.platforms.timers[i].getCount() != 0) {
                        painter.drawImageAt(Assets.crackImage, new Point(
                                          stage.platforms.xs[i],
                                          stage.platforms.ys[i] - 6
                                      ), 0);
                    }
                } else if (stage.platforms.enabled[i]) {
                    painter.drawImageAt(Assets.hangerImage, new Point(
                                      stage.platforms.xs[i] + 8,
                                      stage.platforms.ys[i] - 41
                                  ), 0);

                    painter.drawImageAt(Assets.normalBlockImage, new Point(
                                      stage.platforms.xs[i],
                                      stage.platforms.ys[i] - 6
                                  ), 0);
                }
            }

            // The warning image appears at the top edge of the screen, 75 px right of the cannon
            // pair's x.
            if (warning) {
                painter.drawImageAt(Assets.warningImage, new Point(
                                        stage.hazards[0].sprite.getX() + 75,
                                        GameView.getPainter().getOffset().getY()
                                    ), 0);
            }

            // The clock is drawn only while at or below the camera top and not yet collected.
            if (clock.y >= GameView.getPainter().getOffset().getY() && !clock.collected) {
                painter.drawImageAt(Assets.clockImage, new Point(
                                        clock.x,
                                        clock.y
                                    ), 0);
            }
        }
    }

    /**
     * Shifts the hero and, outside state 2, the camera and HUD vertically by the same amount, so
     * the hero keeps its screen position while the world scrolls. During effect 1 the current
     * speed replaces the given amount. The probes are realigned straight away, and every block is
     * collision-tested again against the moved probes.
     */
    private void scrollWorld(int pixels) {
        int distance;
        int i;

        distance = pixels;
        if (hero.powerState == 1) {
            distance = (int) speed;
        }

        // This marks the scroll as the hero's movement for the frame, so onLateUpdate does not
        // also add speed to the body.
        scrolling = true;

        hero.bodySprite.setPosition(hero.bodySprite.getX(), hero.bodySprite.getY() + distance);

        if (hero.bodySprite.getFrameSequence() == GameConfig.frame2) {
            if (!hero.bodySprite.isFlipped()) {
                hero.footSprite.setPosition(hero.bodySprite.getX() + 16, hero.bodySprite.getY() + 58);
            } else {
                hero.footSprite.setPosition(hero.bodySprite.getX() + 27, hero.bodySprite.getY() + 58);
            }
        } else {
            if (!hero.bodySprite.isFlipped()) {
                hero.footSprite.setPosition(hero.bodySprite.getX() + 16, hero.bodySprite.getY() + 62);
            } else {
                hero.footSprite.setPosition(hero.bodySprite.getX() + 27, hero.bodySprite.getY() + 62);
            }
        }

        if (hero.bodySprite.getFrameSequence() == GameConfig.frame2) {
            if (!hero.bodySprite.isFlipped()) {
                hero.hitbox.setPosition(hero.bodySprite.getX() + 11, hero.bodySprite.getY() + 23);
            } else {
                hero.hitbox.setPosition(hero.bodySprite.getX() + 22, hero.bodySprite.getY() + 23);
            }
        } else {
            if (!hero.bodySprite.isFlipped()) {
                hero.hitbox.setPosition(hero.bodySprite.getX() + 11, hero.bodySprite.getY() + 10);
            } else {
                hero.hitbox.setPosition(hero.bodySprite.getX() + 22, hero.bodySprite.getY() + 10);
            }
        }

        hero.feetBox.setPosition(hero.footSprite.getX(), hero.footSprite.getY() + hero.footSprite.getHeight() / 2);

        hero.helmSprite.setPosition(hero.bodySprite.getPosition());
        // The camera delta is vertical only. moveWorld handles horizontal pans.
        step.setXY(0, distance);

        if (gameState != 2) {

            GameView.getPainter().setOffset(GameView.getPainter().getOffset().plus(step));

            // The timer icon, coin icon and play icon move by the same delta as the camera, so
            // they stay fixed on screen.
            timerIcon.setPosition(timerIcon.getX(), timerIcon.getY() + distance);
            coinIcon.setPosition(coinIcon.getX(), coinIcon.getY() + distance);
            playIcon.setPosition(playIcon.getX(), playIcon.getY() + distance);

            // The distance digits keep camera x minus 5 and move down with the scroll. The coin
            // and time digits shift by the same delta.
            distanceDisplay.update(new Point(
                                 GameView.getPainter().getOffset().getX() - 5,
                                 distanceDisplay.getY() + distance
                             ));

            coinDisplay.update(new Point(coinDisplay.getX(), coinDisplay.getY() + distance));

            distanceDisplay.setValue(hero.distance, true);
            coinDisplay.setValue(hero.coins, false);

            timeDisplay.update(new Point(
                                     GameView.getPainter().getOffset().getX() + (GameConfig.screenWidth / 2) - 11,
                                     timeDisplay.getY() + distance
                                 ));

            timeDisplay.setValue(timeLeft, true);

            // The message banner moves with the camera only once it is on screen, so a rising
            // banner keeps its own motion.
            if (messageY >= GameView.getPainter().getOffset().getY() + GameConfig.screenHeight - 37) {
                messageY += distance;
            }

            // Block checks rerun after the hero has moved with the camera, and each successful
            // landing also runs the spawn logic in checkBlockCollision.
            for (i = 0; i < stage.platforms.xs.length; i++) {
                checkBlockCollision(i);
            }
        }

        // A new highest point turns climbing on, which lets onLateUpdate recompute distance from
        // the camera height.
        if (hero.bodySprite.getY() < topY) {
            climbing = true;
            topY = hero.bodySprite.getY();
        }
    }

    /**
     * Pans the camera horizontally by pixels and moves the hero, helmet and HUD by the same
     * amount, so the hero keeps its screen position. Probes are not realigned here; onLateUpdate
     * realigns them later in the frame. The game-over shake also uses it.
     */
    private void moveWorld(int pixels) {
        hero.bodySprite.setPosition(hero.bodySprite.getX() + pixels, hero.bodySprite.getY());
        hero.helmSprite.setPosition(hero.bodySprite.getPosition());
        step.setXY(pixels, 0);

        GameView.getPainter().setOffset(GameView.getPainter().getOffset().plus(step));

        // The HUD icons move by the same x delta. The distance and time digits are re-anchored to
        // the new camera x instead.
        timerIcon.setPosition(timerIcon.getX() + pixels, timerIcon.getY());
        coinIcon.setPosition(coinIcon.getX() + pixels, coinIcon.getY());
        playIcon.setPosition(playIcon.getX() + pixels, playIcon.getY());

        distanceDisplay.update(new Point(
                             GameView.getPainter().getOffset().getX() - 5,
                             distanceDisplay.getY()
                         ));

        coinDisplay.update(
            new Point(coinDisplay.getX() + pixels, coinDisplay.getY())
        );

        distanceDisplay.setValue(hero.distance, true);
        coinDisplay.setValue(hero.coins, false);

        timeDisplay.update(new Point(
                                 GameView.getPainter().getOffset().getX() + (GameConfig.screenWidth / 2) - 11,
                                 timeDisplay.getY()
                             ));

        timeDisplay.setValue(timeLeft, true);
    }

    /**
     * Per-block landing logic. On a successful landing it also places hazards, shooters, the trap,
     * effects, the bounce surface and bonus clocks, so spawning only happens as the hero lands.
     * slot is the tile slot index.
     */
    private void checkBlockCollision(int slot) {
        int slotA;
        int slotB;
        int column;
        int rowA;
        int rarity;
        int shooterIndex;
        int blockId;
        int n;
        int q;

        // Changes the pose to frame1 just before touchdown. Normal blocks are 47 px wide and
        // crumbling blocks 53.
        if ((hero.feetBox.getY() + hero.feetBox.getHeight() >= stage.platforms.ys[slot] - 5) &&
                (hero.feetBox.getX() >= stage.platforms.xs[slot] ||
                 hero.feetBox.getX() + hero.feetBox.getWidth() >= stage.platforms.xs[slot]) &&
                ((hero.feetBox.getX() <= stage.platforms.xs[slot] + 47 &&
                  stage.platforms.kinds[slot] == 0) || (hero.feetBox.getX() <= stage.platforms.xs[slot] +
                         53 && stage.platforms.kinds[slot] == 1)) &&
                stage.platforms.armed[slot] && speed > 0) {
            hero.bodySprite.setFrameSequence(GameConfig.frame1);
            hero.helmSprite.setFrameSequence(GameConfig.frame1);
        }

        // A block arms once the foot probe's bottom is at or above its top. Only normal blocks, or
        // crumbling blocks whose timer has not started, can arm, and only while enabled.
        if (hero.footSprite.getY() + hero.footSprite.getHeight() <=
                stage.platforms.ys[slot] && (stage.platforms.kinds[slot] == 0 ||
                                                (stage.platforms.kinds[slot] == 1 &&
                                                 stage.platforms.timers[slot].getCount() == 0)) &&
                stage.platforms.enabled[slot]) {
            stage.platforms.armed[slot] = true;
        }

        // When the body top drops below the block top, the hero has passed underneath, so the
        // block disarms. A block only catches a hero that came down onto it from above.
        if (hero.bodySprite.getY() >
                stage.platforms.ys[slot] && (stage.platforms.kinds[slot] == 0 ||
                                                (stage.platforms.kinds[slot] == 1 &&
                                                 stage.platforms.timers[slot].getCount() == 0)) &&
                stage.platforms.enabled[slot]) {
            stage.platforms.armed[slot] = false;
        }

        // A landing needs the foot probe within 5 px of the block top, horizontal overlap within
        // the block width (47 normal, 53 crumbling), and an armed block hit while falling faster
        // than 1 px per frame. During effect 1, any overlapping block counts, armed or not.
        if ((hero.footSprite.getY() + hero.footSprite.getHeight() + 5 >= stage.platforms.ys[slot]) &&
                (hero.footSprite.getX() >= stage.platforms.xs[slot] ||
                 hero.footSprite.getX() + hero.footSprite.getWidth() >= stage.platforms.xs[slot]) &&
                ((hero.feetBox.getX() <= stage.platforms.xs[slot] + 47 &&
                  stage.platforms.kinds[slot] == 0) || (hero.feetBox.getX() <= stage.platforms.xs[slot] +
                         53 && stage.platforms.kinds[slot] == 1)) &&
                ((stage.platforms.armed[slot] && speed > 1) || hero.powerState == 1)) {

            // During effect 1 the hero flies through without bouncing, but the spawn logic below
            // still runs for the touched block.
            if (hero.powerState != 1) {
                if (hero.bodySprite.getY() != stage.platforms.ys[slot] - hero.bodySprite.getHeight()) {
                    hero.bodySprite.setPosition(
                        hero.bodySprite.getX(),
                        stage.platforms.ys[slot] - hero.bodySprite.getHeight()
                    );

                    hero.helmSprite.setPosition(hero.bodySprite.getPosition());
                }

                hero.bodySprite.setFrameSequence(GameConfig.frame2);
                // The landing snaps the body onto the block top, sets the landing pose and
                // launches with jumpSpeed. It also clears hurt and stops scrolling, as a spring
                // bounce does.
                speed = GameConfig.jumpSpeed;

                hero.hurt = false;
                scrolling = false;
                hero.bounceCount++;

                // A crumbling block is disabled and disarmed the moment it is used. Its timer
                // starts, and onRender shows the crack image for the first count and nothing after
                // that.
                if (stage.platforms.kinds[slot] == 1) {
                    stage.platforms.enabled[slot] = false;
                    stage.platforms.armed[slot] = false;
                    stage.platforms.timers[slot].start();
                }
            }

            // laneFlag picks which row (left or right) later spawns look in; every placed block
            // gets laneFlag set to true.
            if (stage.platforms.laneFlag[slot]) {
                hero.laneIndex = 0;
            } else {
                hero.laneIndex = 1;
            }

            // cannon placement
            if ((hero.distance % 700) <= 40 && hero.distance >= 750 && stage.hazards[0].sprite.getY() == GameConfig.hiddenY) {

                // The cannon is placed when distance is within 40 past a multiple of 700, at least
                // 750, and the pair is parked. For example, 1400–1440 and 2100–2140 qualify, while
                // 700–740 does not.
                slotA = 0;
                // The inner break stops at the first entry within 200 px above the camera top, but
                // the outer loop goes on. The last matching row before the final one wins, and row
                // 0 is used if none matches.
                for (n = 0; n < (stage.leftRows.length - 1); n++) {
                    for (q = 0; q < stage.leftRows[n].ys.length; q++) {
                        if (stage.leftRows[n].ys[q] >= GameView.getPainter().getOffset().getY() - 200 &&
                                stage.leftRows[n].ys[q] < GameView.getPainter().getOffset().getY()) {
                            slotA = n;
                            break;
                        }
                    }
                }

                slotB = stage.leftRows[slotA].ys.length - 1;

                // The cannon pair goes on the row's last entry, 9 px below it, at x rowX+12 or
                // rowX+122. hazards[0] sits 39 px below hazards[1] and starts invisible.
                if (RandomRange.randomInt(0, 1) == 0) {
                    stage.hazards[1].sprite.setPosition(
                        stage.leftRows[slotA].rowX + 12,
                        stage.leftRows[slotA].ys[slotB] + 9
                    );
                } else {
                    stage.hazards[1].sprite.setPosition(
                        stage.leftRows[slotA].rowX + 122,
                        stage.leftRows[slotA].ys[slotB] + 9
                    );
                }

                stage.hazards[0].sprite.setPosition(
                    stage.hazards[1].sprite.getX(),
                    stage.hazards[1].sprite.getY() + 39
                );

                stage.hazards[0].sprite.setVisible(false);
            }

            // shooter placement
            if ((hero.distance % 300) <= 40 && hero.distance >= 50) {

                // Shooters are placed when distance is within 40 past a multiple of 300 and at
                // least 50. For example, 300–340 and 600–640 qualify.
                n = 0;
                q = 0;

                // A roll below 60 picks from shooters 2 and up, and any other roll picks shooter 0
                // or 1. Nothing is placed if the chosen shooter is already in use.
                if (RandomRange.randomInt(0, 100) < 60) {
                    shooterIndex = RandomRange.randomInt(2, stage.shooters.length - 1);
                } else {
                    shooterIndex = RandomRange.randomInt(0, 1);
                }

                if (stage.shooters[shooterIndex].baseSprite.getY() == GameConfig.hiddenY) {
                    if (hero.laneIndex == 0) {
                        // The search stops at the first entry within 100 px above the camera top.
                        // n doubles as the found flag, so the outer loop stops only when the match
                        // is at an entry index above 0.
                        for (slotA = 0; slotA < stage.leftRows.length; slotA++) {
                            for (slotB = 0; slotB < stage.leftRows[slotA].ys.length; slotB++) {
                                if (stage.leftRows[slotA].ys[slotB] >= GameView.getPainter().getOffset().getY() - 100 &&
                                        stage.leftRows[slotA].ys[slotB] < GameView.getPainter().getOffset().getY()) {
                                    n = slotB;
                                    q = slotA;
                                    break;
                                }
                            }

                            if (n != 0) {
                                break;
                            }
                        }

                        // A random entry from the match onward is chosen. It is skipped if its y +
                        // 9 equals either cannon sprite's y, which is the offset the cannon uses.
                        blockId = RandomRange.randomInt(n, stage.leftRows[q].ys.length - 1);

                        if (stage.leftRows[q].ys[blockId] + 9 != stage.hazards[0].sprite.getY() &&
                                stage.leftRows[q].ys[blockId] + 9 != stage.hazards[1].sprite.getY()) {
                            // Shooter x offsets are the block columns plus 8: 12, 67 or 122. y is
                            // the entry plus 15. Kinds 8–13 use the same column choices as kinds
                            // 1–6, and any other kind may use any column.
                            switch (stage.leftRows[q].kinds[blockId]) {
                            case 1:
                                stage.shooters[shooterIndex].setPosition(
                                    stage.leftRows[q].rowX + (RandomRange.randomInt(0, 1) * 55 + 12),
                                    stage.leftRows[q].ys[blockId] + 15
                                );
                                break;
                            case 2:
                                stage.shooters[shooterIndex].setPosition(
                                    stage.leftRows[q].rowX + 122,
                                    stage.leftRows[q].ys[blockId] + 15
                                );
                                break;
                            case 3:
                                if (RandomRange.randomInt(0, 1) == 0) {
                                    stage.shooters[shooterIndex].setPosition(
                                        stage.leftRows[q].rowX + 12,
                                        stage.leftRows[q].ys[blockId] + 15
                                    );
                                } else {
                                    stage.shooters[shooterIndex].setPosition(
                                        stage.leftRows[q].rowX + 122,
                                        stage.leftRows[q].ys[blockId] + 15
                                    );
                                }
                                break;
                            case 4:
                                stage.shooters[shooterIndex].setPosition(
                                    stage.leftRows[q].rowX + 67,
                                    stage.leftRows[q].ys[blockId] + 15
                                );
                                break;
                            case 5:
                                stage.shooters[shooterIndex].setPosition(
                                    stage.leftRows[q].rowX + 12,
                                    stage.leftRows[q].ys[blockId] + 15
                                );
                                break;
                            case 6:
                                stage.shooters[shooterIndex].setPosition(
                                    stage.leftRows[q].rowX + (RandomRange.randomInt(1, 2) * 55 + 12),
                                    stage.leftRows[q].ys[blockId] + 15
                                );
                                break;
                            case 7:
                                stage.shooters[shooterIndex].setPosition(
                                    stage.leftRows[q].rowX + (RandomRange.randomInt(0, 2) * 55 + 12),
                                    stage.leftRows[q].ys[blockId] + 15
                                );
                                break;
                            case 8:
                                stage.shooters[shooterIndex].setPosition(
                                    stage.leftRows[q].rowX + (RandomRange.randomInt(0, 1) * 55 + 12),
                                    stage.leftRows[q].ys[blockId] + 15
                                );
                                break;
                            case 9:
                                stage.shooters[shooterIndex].setPosition(
                                    stage.leftRows[q].rowX + 122,
                                    stage.leftRows[q].ys[blockId] + 15
                                );
                                break;
                            case 10:
                                if (RandomRange.randomInt(0, 1) == 0) {
                                    stage.shooters[shooterIndex].setPosition(
                                        stage.leftRows[q].rowX + 12,
                                        stage.leftRows[q].ys[blockId] + 15
                                    );
                                } else {
                                    stage.shooters[shooterIndex].setPosition(
                                        stage.leftRows[q].rowX + 122,
                                        stage.leftRows[q].ys[blockId] + 15
                                    );
                                }
                                break;
                            case 11:
                                stage.shooters[shooterIndex].setPosition(
                                    stage.leftRows[q].rowX + 67,
                                    stage.leftRows[q].ys[blockId] + 15
                                );
                                break;
                            case 12:
                                stage.shooters[shooterIndex].setPosition(
                                    stage.leftRows[q].rowX + 12,
                                    stage.leftRows[q].ys[blockId] + 15
                                );
                                break;
                            case 13:
                                stage.shooters[shooterIndex].setPosition(
                                    stage.leftRows[q].rowX + (RandomRange.randomInt(1, 2) * 55 + 12),
                                    stage.leftRows[q].ys[blockId] + 15
                                );
                                break;
                            default:
                                stage.shooters[shooterIndex].setPosition(
                                    stage.leftRows[q].rowX + (RandomRange.randomInt(0, 2) * 55 + 12),
                                    stage.leftRows[q].ys[blockId] + 15
                                );
                                break;
                            }
                        }
                    } else {
                        for (slotA = 0; slotA < stage.rightRows.length; slotA++) {
                            for (slotB = 0; slotB < stage.rightRows[slotA].ys.length; slotB++) {
                                if (stage.rightRows[slotA].ys[slotB] >=
                                        GameView.getPainter().getOffset().getY() - 100 && stage.rightRows[
                                            slotA].ys[slotB] < GameView.getPainter().getOffset().getY()) {
                                    n = slotB;
                                    q = slotA;
                                    break;
                                }
                            }

                            if (n != 0) {
                                break;
                            }
                        }

                        blockId = RandomRange.randomInt(n, stage.rightRows[q].ys.length - 1);

                        if (stage.rightRows[q].ys[blockId] + 9 != stage.hazards[
                                0].sprite.getY() && stage.rightRows[q].ys[blockId] + 9 !=
                                stage.hazards[1].sprite.getY()) {
                            switch (stage.rightRows[q].kinds[blockId]) {
                            case 1:
                                stage.shooters[shooterIndex].setPosition(
                                    stage.rightRows[q].rowX + (RandomRange.randomInt(0, 1) * 55 + 12),
                                    stage.rightRows[q].ys[blockId] + 15
                                );
                                break;
                            case 2:
                                stage.shooters[shooterIndex].setPosition(
                                    stage.rightRows[q].rowX + 122,
                                    stage.rightRows[q].ys[blockId] + 15
                                );
                                break;
                            case 3:
                                if (RandomRange.randomInt(0, 1) == 0) {
                                    stage.shooters[shooterIndex].setPosition(
                                        stage.rightRows[q].rowX + 12,
                                        stage.rightRows[q].ys[blockId] + 15
                                    );
                                } else {
                                    stage.shooters[shooterIndex].setPosition(
                                        stage.rightRows[q].rowX + 122,
                                        stage.rightRows[q].ys[blockId] + 15
                                    );
                                }
                                break;
                            case 4:
                                stage.shooters[shooterIndex].setPosition(
                                    stage.rightRows[q].rowX + 67,
                                    stage.rightRows[q].ys[blockId] + 15
                                );
                                break;
                            case 5:
                                stage.shooters[shooterIndex].setPosition(
                                    stage.rightRows[q].rowX + 12,
                                    stage.rightRows[q].ys[blockId] + 15
                                );
                                break;
                            case 6:
                                stage.shooters[shooterIndex].setPosition(
                                    stage.rightRows[q].rowX + (RandomRange.randomInt(1, 2) * 55 + 12),
                                    stage.rightRows[q].ys[blockId] + 15
                                );
                                break;
                            case 7:
                                stage.shooters[shooterIndex].setPosition(
                                    stage.rightRows[q].rowX + (RandomRange.randomInt(0, 2) * 55 + 12),
                                    stage.rightRows[q].ys[blockId] + 15
                                );
                                break;
                            case 8:
                                stage.shooters[shooterIndex].setPosition(
                                    stage.rightRows[q].rowX + (RandomRange.randomInt(0, 1) * 55 + 12),
                                    stage.rightRows[q].ys[blockId] + 15
                                );
                                break;
                            case 9:
                                stage.shooters[shooterIndex].setPosition(
                                    stage.rightRows[q].rowX + 122,
                                    stage.rightRows[q].ys[blockId] + 15
                                );
                                break;
                            case 10:
                                if (RandomRange.randomInt(0, 1) == 0) {
                                    stage.shooters[shooterIndex].setPosition(
                                        stage.rightRows[q].rowX + 12,
                                        stage.rightRows[q].ys[blockId] + 15
                                    );
                                } else {
                                    stage.shooters[shooterIndex].setPosition(
                                        stage.rightRows[q].rowX + 122,
                                        stage.rightRows[q].ys[blockId] + 15
                                    );
                                }
                                break;
                            case 11:
                                stage.shooters[shooterIndex].setPosition(
                                    stage.rightRows[q].rowX + 67,
                                    stage.rightRows[q].ys[blockId] + 15
                                );
                                break;
                            case 12:
                                stage.shooters[shooterIndex].setPosition(
                                    stage.rightRows[q].rowX + 12,
                                    stage.rightRows[q].ys[blockId] + 15
                                );
                                break;
                            case 13:
                                stage.shooters[shooterIndex].setPosition(
                                    stage.rightRows[q].rowX + (RandomRange.randomInt(1, 2) * 55 + 12),
                                    stage.rightRows[q].ys[blockId] + 15
                                );
                                break;
                            default:
                                stage.shooters[shooterIndex].setPosition(
                                    stage.rightRows[q].rowX + (RandomRange.randomInt(0, 2) * 55 + 12),
                                    stage.rightRows[q].ys[blockId] + 15
                                );
                                break;
                            }
                        }
                    }

                    // The shooter's three sprites are queued, and its paired drop is posed at the
                    // base centre according to the shooter frame.
                    EntityManager.queueAdd(stage.shooters[shooterIndex].shadowSprite);
                    EntityManager.queueAdd(stage.shooters[shooterIndex].bodySprite);
                    EntityManager.queueAdd(stage.shooters[shooterIndex].baseSprite);

                    switch (stage.shooters[shooterIndex].frame) {
                    case 0:
                        stage.drops[shooterIndex].setPose(
                            0,
                            stage.shooters[shooterIndex].baseSprite.getX() +
                            stage.shooters[shooterIndex].baseSprite.getWidth() / 2,
                            stage.shooters[shooterIndex].baseSprite.getY(),
                            true
                        );
                        break;
                    case 1:
                        stage.drops[shooterIndex].setPose(
                            1,
                            stage.shooters[shooterIndex].baseSprite.getX() +
                            stage.shooters[shooterIndex].baseSprite.getWidth() / 2,
                            stage.shooters[shooterIndex].baseSprite.getY(),
                            true
                        );
                        break;
                    default:
                        stage.drops[shooterIndex].setPose(
                            0,
                            stage.shooters[shooterIndex].baseSprite.getX() +
                            stage.shooters[shooterIndex].baseSprite.getWidth() / 2,
                            stage.shooters[shooterIndex].baseSprite.getY(),
                            false
                        );
                        break;
                    }

                    if (!EntityManager.contains(stage.drops[shooterIndex].sprite)) {
                        EntityManager.queueAdd(stage.drops[shooterIndex].sprite);
                    }
                }
            }

            // trap placement
            if ((hero.distance % 100) <= 40 && hero.distance >= 50 && stage.trap.topSprite.getY() == GameConfig.hiddenY) {

                // A trap is placed when distance is within 40 past a multiple of 100 and at least
                // 50, for example at 100–140 or 200–240, while the trap is parked. It goes 7 px
                // left of the row x, at the entry's y.
                for (n = 0; n < stage.rightRows.length; n++) {
                    for (q = 0; q < stage.rightRows[n].ys.length; q++) {
                        if (stage.rightRows[n].ys[q] >= GameView.getPainter().getOffset().getY() - 100 &&
                                stage.rightRows[n].ys[q] < GameView.getPainter().getOffset().getY()) {
                            stage.trap.setPosition(stage.rightRows[n].rowX - 7, stage.rightRows[n].ys[q]);
                            // This break leaves only the inner loop, so the last visible
                            // right-row entry decides the trap position.
                            break;
                        }
                    }
                }
            }

            // effect placement
            if ((hero.distance % 100) <= 40 && hero.distance >= 50 && stage.flyer.sprite.getY() == GameConfig.hiddenY) {
                // The flyer enters at the camera top. A coin flip picks which boolean it is given.
                if (RandomRange.randomInt(0, 1) == 0) {
                    stage.flyer.enter((int) GameView.getPainter().getOffset().getY(), true);
                } else {
                    stage.flyer.enter((int) GameView.getPainter().getOffset().getY(), false);
                }
            }

            // bounce surface placement, rarer with distance
            rarity = 10 + hero.distance / 100;
            if (rarity > 80) {
                rarity = 80;
            }

            // The spring threshold is 10 + distance/100, capped at 80. It is compared with a roll
            // from 50 to 100. Up to distance 4000 (threshold 50) the spring is placed whenever it
            // is parked. At 6000 (threshold 70) only rolls above 70 pass, and from 7000 on only
            // rolls above 80 pass.
            if (RandomRange.randomInt(50, 100) > rarity && stage.spring.getY() == GameConfig.hiddenY) {

                n = 0;
                q = 0;

                if (hero.laneIndex == 0) {
                    for (rowA = 0; rowA < stage.leftRows.length; rowA++) {
                        for (blockId = 0; blockId < stage.leftRows[rowA].ys.length; blockId++) {
                            if (stage.leftRows[rowA].ys[blockId] >= GameView.getPainter().getOffset().getY() - 100 &&
                                    stage.leftRows[rowA].ys[blockId] < GameView.getPainter().getOffset().getY()) {
                                n = blockId;
                                q = rowA;
                                break;
                            }
                        }

                        if (n != 0) {
                            break;
                        }
                    }

                    // The spring sits on the matched row entry's own y, at rowX plus 6, 61 or 116.
                    stage.spring.setPosition(
                        stage.leftRows[q].rowX + (RandomRange.randomInt(0, 2) * 55 + 6),
                        stage.leftRows[q].ys[n]
                    );
                } else {
                    // There is no outer break here, so the last right row with a match supplies
                    // the position.
                    for (rowA = 0; rowA < stage.rightRows.length; rowA++) {
                        for (blockId = 0; blockId < stage.rightRows[rowA].ys.length; blockId++) {
                            if (stage.rightRows[rowA].ys[blockId] >= GameView.getPainter().getOffset().getY() - 100 &&
                                    stage.rightRows[rowA].ys[blockId] < GameView.getPainter().getOffset().getY()) {
                                n = blockId;
                                q = rowA;
                                break;
                            }
                        }
                    }

                    stage.spring.setPosition(
                        stage.rightRows[q].rowX + (RandomRange.randomInt(0, 2) * 55 + 6),
                        stage.rightRows[q].ys[n]
                    );
                }
            }

            // Bonus clocks are placed on blocks in column x 124 or 179 above the camera. The
            // triggered check and flag use the landed block's index, not the candidate n.
            if (clock.clocksLeft > 0 && clock.y == GameConfig.hiddenY) {

                column = RandomRange.randomInt(1, 2);

                if (column == 1) {
                    for (n = 0; n < stage.platforms.xs.length; n++) {
                        if (stage.platforms.xs[n] == 124 &&
                                stage.platforms.ys[n] < GameView.getPainter().getOffset().getY() - 50 &&
                                !stage.platforms.triggered[slot]) {

                            // The clock is centred over the block with a 9 px inset, sitting its
                            // cell height plus 3 px above the block top.
                            clock.x = stage.platforms.xs[n] + 9;
                            clock.y = stage.platforms.ys[n] - clock.cellHeight - 3;
                            stage.platforms.triggered[slot] = true;
                            break;
                        }
                    }
                } else {
                    for (n = 0; n < stage.platforms.xs.length; n++) {
                        if (stage.platforms.xs[n] == 179 &&
                                stage.platforms.ys[n] < GameView.getPainter().getOffset().getY() - 50 &&
                                !stage.platforms.triggered[slot]) {

                            clock.x = stage.platforms.xs[n] + 9;
                            clock.y = stage.platforms.ys[n] - clock.cellHeight - 3;
                            stage.platforms.triggered[slot] = true;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Cannon hit test: the hit box is the sprite minus 50 px on each side, and it only hurts while
     * in hazardActiveFrames. The damage and shield rules match the effect hit in onLateUpdate.
     */
    private void checkHazard(int i) {
        // For example, a hazard at x 100 that is 150 px wide hurts only when the hitbox reaches
        // into x 150–200.
        if ((hero.hitbox.getY() >= stage.hazards[i].sprite.getY() || hero.hitbox.getY() +
                hero.hitbox.getHeight() >= stage.hazards[i].sprite.getY()) &&
                hero.hitbox.getY() <= stage.hazards[i].sprite.getY() +
                stage.hazards[i].sprite.getHeight() &&
                (hero.hitbox.getX() >= stage.hazards[i].sprite.getX() + 50 ||
                 hero.hitbox.getX() + hero.hitbox.getWidth() >=
                 stage.hazards[i].sprite.getX() + 50) &&
                hero.hitbox.getX() <= stage.hazards[i].sprite.getX() +
                stage.hazards[i].sprite.getWidth() - 50 &&
                stage.hazards[i].sprite.getFrameSequence() == GameConfig.hazardActiveFrames) {

            // apply hit
            if (!hero.hurt && hero.powerState == 0 && !GameConfig.skinPowerActive) {
                // The health loss, the death check and the shield handling follow the same order
                // and conditions as the flyer hit.
                hero.health--;
            }

            if (hero.health <= 0) {
                gameState = 1;
            }

            hero.hurt = true;

            // shield interception layer
            if ((EntityManager.contains(hero.helmSprite) || GameConfig.skinPowerActive) && hero.health < 100) {

                if (GameConfig.skinPowerActive) {
                    GameConfig.skinUses--;

                    if (GameConfig.skinUses <= 0) {
                        GameConfig.skinPowerActive = false;
                        GameConfig.skinIndex = 0;
                        hero.refreshSkin();
                    }
                } else {
                    GameConfig.helmetCount--;

                    if (GameConfig.helmetCount <= 0) {
                        EntityManager.queueRemove(hero.helmSprite);
                    }
                }

                if (hero.health < 1000) {
                    savedHealth = hero.health;
                }

                hero.health = 1000;
                // The shield swaps in 1000 and starts the post-hit blink. savedHealth is restored
                // when it ends.
                hero.powerState = 3;
                hero.stateTimer = 0;
            }
        }
    }

    /**
     * Trap hit test against the bottom sprite, which only hurts in strikeFrames. A shielded hit
     * also unlocks the trap achievement.
     */
    private void checkTrap() {

        // The bottom sprite is the hitting part, and it hurts only while its frame sequence is
        // strikeFrames.
        if ((hero.hitbox.getY() >= stage.trap.bottomSprite.getY() || hero.hitbox.getY() +
                hero.hitbox.getHeight() >= stage.trap.bottomSprite.getY()) &&
                hero.hitbox.getY() <= stage.trap.bottomSprite.getY() + stage.trap.bottomSprite.getHeight() &&
                (hero.hitbox.getX() >= stage.trap.bottomSprite.getX() ||
                 hero.hitbox.getX() + hero.hitbox.getWidth() >= stage.trap.bottomSprite.getX()) &&
                hero.hitbox.getX() <= stage.trap.bottomSprite.getX() + stage.trap.bottomSprite.getWidth() &&
                stage.trap.bottomSprite.getFrameSequence() == stage.trap.strikeFrames) {

            // damage / shield handling
            if (!hero.hurt && hero.powerState == 0 && !GameConfig.skinPowerActive) {
                // A trap hit costs health under the same conditions as the other hazards.
                hero.health--;
            }

            if (hero.health <= 0) {
                gameState = 1;
            }

            hero.hurt = true;

            // shield interception
            if ((EntityManager.contains(hero.helmSprite) || GameConfig.skinPowerActive) && hero.health < 100) {

                if (GameConfig.skinPowerActive) {
                    GameConfig.skinUses--;

                    if (GameConfig.skinUses <= 0) {
                        GameConfig.skinPowerActive = false;
                        GameConfig.skinIndex = 0;
                        hero.refreshSkin();
                    }
                } else {
                    GameConfig.helmetCount--;

                    if (GameConfig.helmetCount <= 0) {
                        EntityManager.queueRemove(hero.helmSprite);
                    }
                }

                if (hero.health < 1000) {
                    savedHealth = hero.health;
                }

                // The shielded hit starts the same 1000-health invulnerability blink.
                hero.health = 1000;
                hero.powerState = 3;
                hero.stateTimer = 0;

                // trap achievement unlock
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
     * Handles overlap with drops[slot]. State 0 is a damaging shot handled like the other hazards.
     * States 1 and 2 are pickups that start effect 1 or effect 2 and count toward the power-up
     * achievement.
     */
    private void checkPickup(int slot) {

        if ((hero.hitbox.getY() >= stage.drops[slot].sprite.getY() ||
                hero.hitbox.getY() + hero.hitbox.getHeight() >= stage.drops[slot].sprite.getY()) &&
                hero.hitbox.getY() <= stage.drops[slot].sprite.getY() + stage.drops[slot].sprite.getHeight() &&
                (hero.hitbox.getX() >= stage.drops[slot].sprite.getX() ||
                 hero.hitbox.getX() + hero.hitbox.getWidth() >= stage.drops[slot].sprite.getX()) &&
                hero.hitbox.getX() <= stage.drops[slot].sprite.getX() + stage.drops[slot].sprite.getWidth()) {

            // TYPE 0 - damaging projectile
            if (stage.drops[slot].state == 0) {

                // A damaging drop stays in place after a hit, and hurt stops it from costing more
                // health on the following frames.
                if (!hero.hurt && hero.powerState == 0 && !GameConfig.skinPowerActive) {
                    hero.health--;
                }

                if (hero.health <= 0) {
                    gameState = 1;
                }

                hero.hurt = true;

                // shield intercept layer
                if ((EntityManager.contains(hero.helmSprite) || GameConfig.skinPowerActive) && hero.health < 100) {

                    if (GameConfig.skinPowerActive) {
                        GameConfig.skinUses--;

                        if (GameConfig.skinUses <= 0) {
                            GameConfig.skinPowerActive = false;
                            GameConfig.skinIndex = 0;
                            hero.refreshSkin();
                        }
                    } else {
                        GameConfig.helmetCount--;

                        if (GameConfig.helmetCount <= 0) {
                            EntityManager.queueRemove(hero.helmSprite);
                        }
                    }

                    if (hero.health < 1000) {
                        savedHealth = hero.health;
                    }

                    hero.health = 1000;
                    hero.powerState = 3;
                    hero.stateTimer = 0;
                }

                // TYPE 1 - pickup effect 1
            } else if (stage.drops[slot].state == 1 && hero.powerState != 1) {

                // scrolling is cleared, so on the next frame onLateUpdate moves the hero by the
                // pinned jetpack speed itself.
                if (scrolling) {
                    scrolling = false;
                }

                // The drop is dequeued but stays visible at its y, so the drop loop keeps testing
                // it. The powerState != 1 condition stops it from being picked up again.
                EntityManager.queueRemove(stage.drops[slot].sprite);

                // The hit count is saved and speed set only when starting from a normal state, so
                // taking effect 1 during invulnerability keeps the earlier saved value.
                if (hero.powerState == 0 && hero.health < 1000) {
                    savedHealth = hero.health;
                    // Starting from normal play, speed -2 gives a small upward push before
                    // jetpackSpeed takes over on the next frame.
                    speed = -2;
                }

                // 999999 marks an active pickup effect. It also blocks damage and the shield
                // logic, whose checks require health below 100.
                hero.health = 999999;
                // powerState 1 replaces gravity with jetpackSpeed and lets the hero pass through
                // blocks, which still trigger spawns, until its duration runs out.
                hero.powerState = 1;
                hero.stateTimer = 0;

                hero.bodySprite.setFrameSequence(GameConfig.frame3);
                hero.helmSprite.setFrameSequence(GameConfig.frame3);
                hero.bodySprite.setVisible(true);

                // powerupCount shares the 999 fired sentinel and triggers its achievement at 3.
                if (GameConfig.powerupCount != 999) {
                    GameConfig.powerupCount++;
                }

                // The first effect-1 pickup unlocks its own achievement. The power-up counter may
                // unlock the shared one on a later pickup.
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

                // TYPE 2 - pickup effect 2
            } else if (stage.drops[slot].state == 2 && hero.powerState != 2) {

                // Unlike effect 1, the hit count is saved whenever health is below 1000, whatever
                // the current state.
                EntityManager.queueRemove(stage.drops[slot].sprite);

                if (hero.health < 1000) {
                    savedHealth = hero.health;
                }

                hero.health = 999999;
                // powerState 2 runs its timer in onLateUpdate and calls updateState every frame
                // until shieldDurations[secondUpgradeLevel] frames have passed.
                hero.powerState = 2;
                hero.stateTimer = 0;

                hero.bodySprite.setFrameSequence(GameConfig.frame3);
                hero.helmSprite.setFrameSequence(GameConfig.frame3);
                hero.bodySprite.setVisible(true);

                if (GameConfig.powerupCount != 999) {
                    GameConfig.powerupCount++;
                }

                // The first effect-2 pickup unlocks its achievement. The shared counter reaches
                // its unlock at 3 pickups of either type.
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

    // =========================================================
    // BONUS CLOCK PICKUP
    // =========================================================
    private void collectClock() {

        // collision test between player probe and active pickup
        if ((hero.hitbox.getY() >= clock.y || hero.hitbox.getY() + hero.hitbox.getHeight() >=
                clock.y) && hero.hitbox.getY() <= clock.y + clock.cellHeight &&
                (hero.hitbox.getX() >= clock.x ||
                 hero.hitbox.getX() + hero.hitbox.getWidth() >= clock.x) &&
                hero.hitbox.getX() <= clock.x + clock.cellWidth && !clock.collected) {

            // Collecting adds clock.timeBonus to the countdown, uses up one of the clocks left for
            // this checkpoint interval and parks the clock, so placement can put it on another
            // block.
            timeLeft = timeLeft + clock.timeBonus;
            clock.collected = true;

            clock.clocksLeft--;

            clock.y = GameConfig.hiddenY;
            // The display switch matches onFixedUpdate: more than 5 units shows the digits and
            // parks the icon, and otherwise the icon is shown at camera x + 117, y + 8. The icon's
            // frame is left for the next countdown drain to update.
            if (timeLeft > 5) {
                timeDisplay.showAll();
                timeDisplay.update(new Point(
                                         GameView.getPainter().getOffset().getX() + (GameConfig.screenWidth / 2) - 11,
                                         timeDisplay.getY()
                                     ));
                timeDisplay.setValue(timeLeft, true);
                // hidden when using number display
                timerIcon.setPosition(0, GameConfig.hiddenY);
            } else {
                timeDisplay.hideAll();

                timerIcon.setPosition(
                    (int) GameView.getPainter().getOffset().getX() + 117,
                    (int) GameView.getPainter().getOffset().getY() + 8
                );
            }
        }
    }

}
