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
 * Level 1 (screen 5): one run up the first tower, played on Stage. The hero bounces from platform
 * to platform and the camera climbs with it; coins, bonus clocks, hazards, shooters, the trap and
 * the spring are placed as it lands, and a countdown that checkpoints refill ends the run when it
 * runs out. gameState is 0 while playing, 1 from death through the game-over panel, and 2 once the
 * top is reached, after which the hero leaves through the top and cutscene 8 follows.
 */
public final class GameScreen extends Entity {
    // Distances that award distanceAchievements[2] to [6], the same in every level.
    private static final int[] milestoneDistances = { 11000, 18000, 32000, 36000, 45000 };

    private PauseOverlay pauseOverlay = new PauseOverlay();
    private boolean paused;
    private Stage stage;
    private Player music;
    private InputStream mainTheme;
    private InputStream failedTheme;

    private AnimatedSprite playIcon;
    private AnimatedSprite coinIcon;
    private AnimatedSprite highIcon;
    private AnimatedSprite newHighBanner;
    private AnimatedSprite resultPanel;
    private AnimatedSprite resultTitle;
    private AnimatedSprite retryLabel;
    private AnimatedSprite shopLabel;
    private AnimatedSprite menuLabel;
    private AnimatedSprite leftArrow;
    private AnimatedSprite rightArrow;
    private AnimatedSprite messageBanner;
    private AnimatedSprite timerIcon;

    private Image playImage;
    private Image coinImage;
    private Image highImage;
    private Image newHighImage;
    private Image blockImage;

    private PlayerSprite hero;
    private NumberDisplay distanceDisplay;
    private NumberDisplay coinDisplay;
    private NumberDisplay highDisplay;
    private NumberDisplay timeDisplay;

    // the banner that flies across at each checkpoint, and the bonus clock
    private Banner banner;
    private Settings clock;
    private Point step;

    private int gameState;
    // the game-over choice, 0 retry, 1 menu, 2 shop, or 3 once the top is reached
    private int choice;
    // the hero's vertical speed, negative while rising
    private float speed;
    private float gravity;
    private boolean scrolling;
    private boolean climbing;
    // the highest body y reached so far
    private int topY;
    private int leftRowIndex;
    private int rightRowIndex;
    private int lastLeftSlot;
    private int lastRightSlot;
    // the hit count kept while a power state or the blink replaces it
    private int savedHealth;

    private TickTimer timeTicker;
    private TickTimer shakeTicker;
    private int timeLeft;
    private int previousCheckpoint;
    private int nextCheckpoint;

    private int warnDelay;
    private boolean warning;
    private boolean messageShown;
    private int messageY;
    private int messageTimer;
    private boolean arrowsOut;
    private int spiritTicks;
    private boolean coinShower;
    private int showerCount;

    /**
     * Both MIDI streams are opened when sound is on; the failed theme is played from its stream at
     * game over.
     */
    public GameScreen() {
        super(4);
        if (GameConfig.soundEnabled) {
            try {
                mainTheme = getClass().getResourceAsStream("/audio/Main Theme.mid");
                failedTheme = getClass().getResourceAsStream("/audio/Failed.mid");
                music = Manager.createPlayer(mainTheme, "audio/midi");
                // The main theme loops until it is stopped.
                music.setLoopCount(-1);
                music.prefetch();
                music.realize();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the stage, the hero, the HUD and the result panel for a fresh run. Everything is
     * queued, so it appears once the manager takes its queue.
     */
    public final void initLevel() {
        // Key 500000 (baseLayer * 100) puts the timer icon above every other sprite. It stays
        // parked until five units of time remain.
        timerIcon = new AnimatedSprite(GameConfig.baseLayer * 100);
        timerIcon.load(Assets.timerImage, 15, 20, 0f, 0);
        timerIcon.setFrameSequence(GameConfig.frame0);
        timerIcon.setAnimating(false);
        timerIcon.setPosition(0, GameConfig.hiddenY);

        banner = new Banner(1);
        warnDelay = 30;
        paused = false;
        warning = false;
        // Each count of timeTicker costs one unit of time; shakeTicker times the death shake and
        // the result panel.
        timeTicker = new TickTimer(3000);
        // Only timeTicker runs from the start; shakeTicker is started once the hero dies.
        timeTicker.start();
        shakeTicker = new TickTimer(15);

        choice = 0;
        scrolling = false;
        climbing = false;
        spiritTicks = 0;
        gameState = 0;
        // music is null when sound is off or the player could not be built, so every use tests it.
        if (GameConfig.soundEnabled && music != null) {
            try {
                music.start();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }

        savedHealth = 0;
        leftRowIndex = 1;
        lastLeftSlot = 0;
        rightRowIndex = 1;
        lastRightSlot = 0;
        previousCheckpoint = 0;
        // A run starts here: levels 2 and 3 carry savedScore on, level 1 starts it at 0 unless a
        // code word's checkpoint start set it.
        if (!GameConfig.checkpointMode) {
            GameConfig.savedScore = 0;
        }
        // For example, a fresh level 1 run has its first checkpoint at 1000, and a run carrying
        // savedScore 11000 has it at 12000.
        nextCheckpoint = GameConfig.savedScore + GameConfig.milestoneStep;
        timeLeft = GameConfig.startTime;
        messageY = GameConfig.screenHeight;
        messageTimer = 0;
        messageShown = false;

        messageBanner = new AnimatedSprite(GameConfig.baseLayer + 10000);
        messageBanner.load(Assets.achievementImage, 228, 37, 0f, 0);
        messageBanner.setPosition(0, GameConfig.hiddenY);
        stage = new Stage();
        clock = new Settings();
        gravity = GameConfig.gravity;
        // The run starts with a jump, so the hero rises on the first frame.
        speed = GameConfig.jumpSpeed;
        step = new Point();

        hero = new PlayerSprite(GameConfig.skinIndex);
        // The hero starts at x 120, y 200, and topY takes that y as the height to beat.
        hero.bodySprite.setPosition(GameConfig.screenWidth / 2, 200);
        hero.helmSprite.setPosition(hero.bodySprite.getPosition());
        hero.bodySprite.setFrameSequence(GameConfig.frame0);
        hero.helmSprite.setFrameSequence(GameConfig.frame0);
        topY = hero.bodySprite.getY();

        coinImage = ImageLoader.loadImage("/images/menu & ui/ui_coin.png");
        playImage = ImageLoader.loadImage("/images/menu & ui/ui_play.png");
        highImage = ImageLoader.loadImage("/images/menu & ui/ui_high.png");
        newHighImage = ImageLoader.loadImage("/images/menu & ui/new_high.png");
        blockImage = ImageLoader.loadImage("/images/menu & ui/ui_block.png");

        coinIcon = new AnimatedSprite(GameConfig.baseLayer + 300);
        coinIcon.load(coinImage, 38, 14, 1f, 0);
        // The coin icon sits 5 px from the right edge: 240 - 38 - 5 = 197.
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
        // Both arrows use the same image, and the right one is mirrored.
        rightArrow.setFlipped(true);

        distanceDisplay = new NumberDisplay(0);
        coinDisplay = new NumberDisplay(1);
        highDisplay = new NumberDisplay(2);
        timeDisplay = new NumberDisplay(3);

        // hero.distance is savedScore plus the camera's climb.
        hero.distance = GameConfig.savedScore;
        hero.coins = GameConfig.savedCoins;
        distanceDisplay.update(new Point(playIcon.getX(), playIcon.getY() + playIcon.getHeight() + 5));
        // The coin digits start 10 px left of the icon's right edge and 5 px below it.
        coinDisplay.update(new Point(coinIcon.getX() + coinIcon.getWidth() - 10, coinIcon.getY() + coinIcon.getHeight() + 5));
        timeDisplay.update(new Point(GameConfig.screenWidth / 2 + 5, 10f));
        timeDisplay.setValue(timeLeft, true);

        // The result panel, its labels, the arrows and the high-score bar are built here but are
        // queued only by showResult.
        EntityManager.queueAdd(coinIcon);
        EntityManager.queueAdd(playIcon);
        EntityManager.queueAdd(hero.bodySprite);
        EntityManager.queueAdd(hero.fallSprite);
        EntityManager.queueAdd(banner.sprite);
        EntityManager.queueAdd(messageBanner);
        EntityManager.queueAdd(timerIcon);
        // Helmets add to the hit count and show the helmet, unless skin power protects the hero.
        if (GameConfig.helmetCount > 0 && !GameConfig.skinPowerActive) {
            EntityManager.queueAdd(hero.helmSprite);
            // Each helmet adds one to the hit count, and hit() removes one helmet per charge used.
            hero.health = hero.health + GameConfig.helmetCount;
        }
    }

    // =========================================================
    // Lifecycle
    // =========================================================

    /**
     * Once removeSprites has set stage.finished, closes the music, releases the rest and leaves to
     * the screen that choice names, removing itself in the same update.
     */
    public final void onUpdate() {
        // Only removeSprites sets finished, so nothing here runs while the level is being played.
        if (!stage.finished) {
            return;
        }
        if (GameConfig.soundEnabled && music != null) {
            try {
                music.stop();
                music.close();
                // Both streams are closed here, including the failed theme's, which its player
                // read at game over.
                mainTheme.close();
                failedTheme.close();
                music = null;
            } catch (MediaException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        distanceDisplay.release();
        coinDisplay.release();
        highDisplay.release();
        timeDisplay.release();
        pauseOverlay.release();
        coinImage = null;
        highImage = null;
        playImage = null;
        newHighImage = null;
        blockImage = null;
        coinIcon = null;
        highIcon = null;
        playIcon = null;
        newHighBanner = null;
        resultPanel = null;
        resultTitle = null;
        retryLabel = null;
        menuLabel = null;
        shopLabel = null;
        leftArrow = null;
        rightArrow = null;
        messageBanner = null;
        // reset drops the platform arrays. This is only possible because the update and render
        // steps return once finished is set.
        stage.platforms.reset();
        stage.spring = null;

        // In navigation mode each choice goes through screen 11, with the target in startScreen.
        if (choice == 0) {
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
            // Reaching the top goes straight to screen 8, whatever messageMode is.
            ScreenManager.lastScreenId = -1;
            ScreenManager.screenId = 8;
        }
        // The removal is queued, so the manager drops this screen on its next pass.
        EntityManager.queueRemove(this);
    }

    /**
     * Queues the removal of everything the run added and releases the stage's parts, then sets
     * stage.finished so that the update, fixed update and render leave the stage alone and
     * onUpdate finishes the teardown.
     */
    private void removeSprites() {
        EntityManager.queueRemove(timerIcon);
        timerIcon = null;
        hero.detach();
        EntityManager.queueRemove(hero.bodySprite);
        EntityManager.queueRemove(hero.fallSprite);
        EntityManager.queueRemove(banner.sprite);
        EntityManager.queueRemove(hero.spiritSprite);
        EntityManager.queueRemove(hero.helmSprite);
        EntityManager.queueRemove(messageBanner);
        for (int i = 0; i < stage.coins.length; i++) {
            EntityManager.queueRemove(stage.coins[i].sprite);
            stage.coins[i].release();
        }
        for (int i = 0; i < stage.hazards.length; i++) {
            EntityManager.queueRemove(stage.hazards[i].sprite);
            stage.hazards[i].release();
        }
        // A shooter and the shot at the same index leave together.
        for (int i = 0; i < stage.shooters.length; i++) {
            // Shooters that left the view were already removed, so only those still in the manager
            // are queued here.
            if (EntityManager.contains(stage.shooters[i].baseSprite)) {
                EntityManager.queueRemove(stage.shooters[i].shadowSprite);
                EntityManager.queueRemove(stage.shooters[i].bodySprite);
                EntityManager.queueRemove(stage.shooters[i].baseSprite);
            }
            EntityManager.queueRemove(stage.drops[i].sprite);
            stage.shooters[i].release();
            stage.drops[i].release();
        }
        EntityManager.queueRemove(stage.spring);
        stage.finished = true;
        EntityManager.queueRemove(stage.trap.topSprite);
        EntityManager.queueRemove(stage.trap.bottomSprite);
        stage.trap.release();
        hero.clear();
        banner.sprite = null;

        EntityManager.queueRemove(highIcon);
        EntityManager.queueRemove(resultPanel);
        EntityManager.queueRemove(newHighBanner);
        EntityManager.queueRemove(leftArrow);
        EntityManager.queueRemove(rightArrow);
        EntityManager.queueRemove(retryLabel);
        EntityManager.queueRemove(shopLabel);
        EntityManager.queueRemove(menuLabel);
        EntityManager.queueRemove(resultTitle);
        EntityManager.queueRemove(coinIcon);
        EntityManager.queueRemove(playIcon);
        // The camera goes back to the origin, so the next screen is not drawn shifted.
        GameView.getPainter().setOffset(new Point(0f, 0f));
    }

    /**
     * Resumes after a pause, spends the countdown, ends the run when it is out, and blinks the
     * warning while the hazard that hazards[0] marks is above the view.
     */
    public final void onFixedUpdate() {
        if (stage.finished) {
            return;
        }
        // Once the canvas was hidden this runs every tick; resume() does nothing unless paused.
        if (isDead()) {
            resume();
        }
        // The countdown runs only in state 0, so both death and leaving through the top stop it.
        if (timeTicker.getCount() > 0 && gameState == 0) {
            // Every count is spent at once, so a long frame can cost several units.
            timeLeft -= timeTicker.getCount();
            timeTicker.reset();
            showTimeLeft();
            // The distance digits sit 5 px left of the camera's x.
            distanceDisplay.update(new Point(cameraX() - 5, distanceDisplay.getY()));
            distanceDisplay.setValue(hero.distance, true);
        }
        // Running out of time removes the helmet sprite and ends the run directly, without using a
        // charge or an extra life.
        if (timeLeft <= 0 && gameState == 0) {
            EntityManager.queueRemove(hero.helmSprite);
            timeLeft = 0;
            gameState = 1;
        }
        // The warning blinks every 20 ticks while the hazard is more than 200 px above the view,
        // every 5 when it is nearer.
        int markY = stage.hazards[0].sprite.getY();
        // For example, with the camera at y -1000, a mark at -1250 blinks every 20 ticks and one
        // at -1100 every 5. A mark exactly at the view top matches neither branch, so the warning
        // keeps its state.
        if (markY != GameConfig.hiddenY && markY < cameraY()) {
            warnDelay--;
            if (warnDelay <= 0) {
                if (markY < cameraY() - 200) {
                    warnDelay = 20;
                } else {
                    warnDelay = 5;
                }
                warning = !warning;
            }
        } else if (markY == GameConfig.hiddenY || markY > cameraY()) {
            warning = false;
        }
    }

    /**
     * The play step: in states 0 and 2 checkpoints, pickups, platforms, hazards, steering, gravity
     * and the camera; in state 1 the death animation. Then, in every state, falling out of the
     * view, the game-over panel, leaving through the top and the message banner.
     */
    public final void onLateUpdate() {
        // While paused the whole play step is skipped. The checks further down also test paused
        // themselves.
        if ((gameState == 0 || gameState == 2) && !paused) {
            // hero.distance only changes while climbing, so checkpoints are reached only on the
            // way up.
            if (hero.distance >= nextCheckpoint) {
                reachCheckpoint();
            }

            // The banner flies across until it has left by the left edge.
            if (banner.sprite.getY() != GameConfig.hiddenY) {
                banner.animate();
                // An x of minus the banner's width or less means the banner has fully left the
                // screen.
                if (banner.sprite.getX() <= 0 - banner.sprite.getWidth()) {
                    banner.sprite.setPosition(0, GameConfig.hiddenY);
                    if (banner.active) {
                        banner.reset();
                    }
                }
            }

            // The spring launches with springSpeed.
            if (stage.spring.getY() > cameraY() + GameConfig.despawnMargin) {
                stage.spring.setPosition(0, GameConfig.hiddenY);
            }
            // A spring bounce needs the feet within 10 px of the spring's top and over its 45 px,
            // and the hero falling faster than 1 px a frame.
            if (hero.feetBox.getY() + hero.feetBox.getHeight() >= stage.spring.getY() - 10
                    && hero.feetBox.getY() <= stage.spring.getY() + 10
                    && (hero.feetBox.getX() >= stage.spring.getX()
                        || hero.feetBox.getX() + hero.feetBox.getWidth() >= stage.spring.getX())
                    && hero.feetBox.getX() <= stage.spring.getX() + 45 && speed > 1) {
                // The body is set standing on the spring before the launch.
                hero.bodySprite.setPosition(hero.bodySprite.getX(), stage.spring.getY() - hero.bodySprite.getHeight());
                hero.bodySprite.setFrameSequence(GameConfig.frame2);
                hero.helmSprite.setFrameSequence(GameConfig.frame2);
                speed = GameConfig.springSpeed;
                hero.hurt = false;
                scrolling = false;
                hero.bounceCount++;
            }

            // powerState: 0 none, 1 jetpack, 2 shield, 3 the blink after a hit.
            if (hero.powerState == 2) {
                hero.stateTimer++;
                // The shield lasts by secondUpgradeLevel, e.g. 100 frames at level 0. The jetpack
                // below lasts by firstUpgradeLevel.
                if (hero.stateTimer >= GameConfig.shieldDurations[GameConfig.secondUpgradeLevel]) {
                    hero.powerState = 0;
                    // savedHealth was stored when the power state began, so the hit count comes
                    // back unchanged.
                    hero.health = savedHealth;
                    hero.detach();
                }
            }
            if (hero.powerState == 1) {
                hero.stateTimer++;
                if (hero.stateTimer >= GameConfig.jetpackDurations[GameConfig.firstUpgradeLevel]) {
                    hero.powerState = 0;
                    hero.health = savedHealth;
                    // The jetpack ends with a small upward speed.
                    speed = -1;
                }
            }
            if (hero.powerState == 3) {
                hero.stateTimer++;
                // Visibility flips every second frame.
                if (hero.stateTimer % 2 == 0) {
                    hero.bodySprite.setVisible(!hero.bodySprite.isVisible());
                }
                // Health stays 1000 during the blink (set by hit()), which keeps the helmet and
                // further hits from costing anything.
                if (hero.stateTimer >= GameConfig.blinkDuration - 15) {
                    hero.bodySprite.setVisible(true);
                    hero.powerState = 0;
                    hero.health = savedHealth;
                }
            }

            if (clock.y != GameConfig.hiddenY) {
                collectClock();
                // A clock left behind is dropped once it is below the view.
                if (clock.y >= cameraY() + GameConfig.screenHeight) {
                    clock.y = GameConfig.hiddenY;
                    // Dropping a clock does not use up clocksLeft, so another can be placed.
                    clock.collected = false;
                }
            }

            for (int i = 0; i < stage.platforms.xs.length; i++) {
                checkBlockCollision(i);
                // A platform just under the spring is not solid.
                if (stage.platforms.xs[i] == stage.spring.getX() - 2 && stage.platforms.ys[i] >= stage.spring.getY() - 30
                        && stage.platforms.ys[i] < stage.spring.getY()) {
                    // The spring is placed 2 px right of its column's platform x, so this picks
                    // the platform in the spring's column whose y is up to 30 px above the
                    // spring's.
                    stage.platforms.enabled[i] = false;
                }
                // Platforms below the view free their slot.
                if (stage.platforms.ys[i] >= cameraY() + GameConfig.despawnMargin) {
                    stage.platforms.armed[i] = false;
                    stage.platforms.triggered[i] = false;
                    stage.platforms.timers[i].reset();
                    stage.platforms.timers[i].setPaused(true);
                    // A freed slot is made solid again, so its next placement starts enabled.
                    // placeWave overwrites its kind.
                    stage.platforms.enabled[i] = true;
                    stage.platforms.ys[i] = GameConfig.hiddenY;
                }
                // A platform gets coins once it is more than 100 px above the view top. triggered
                // keeps it from getting more until its slot is freed.
                if (stage.platforms.ys[i] < cameraY() - 100 && !stage.platforms.triggered[i]) {
                    placeCoins(i);
                }
            }

            for (int i = 0; i < stage.coins.length; i++) {
                // Only a visible coin scores, so a coin is not counted again before it is parked.
                if (touches(hero.hitbox, stage.coins[i].sprite.getX(), stage.coins[i].sprite.getY(),
                        stage.coins[i].sprite.getWidth(), stage.coins[i].sprite.getHeight())
                        && stage.coins[i].sprite.isVisible()) {
                    hero.coins += stage.coins[i].value;
                    // Both counters count coins, not coin value, and stop at 9999, which also
                    // marks their award as given.
                    if (GameConfig.shortCoinCount < 9999) {
                        GameConfig.shortCoinCount++;
                    }
                    if (GameConfig.longCoinCount < 9999) {
                        GameConfig.longCoinCount++;
                    }
                    // While another message shows, the award waits. The counter stays below 9999,
                    // so a later coin grants it.
                    if (GameConfig.shortCoinCount >= 150 && GameConfig.shortCoinCount < 9999 && !messageShown) {
                        GameConfig.shortCoinCount = 9999;
                        showMessage();
                    }
                    if (GameConfig.longCoinCount >= 500 && GameConfig.longCoinCount < 9999 && !messageShown) {
                        GameConfig.longCoinCount = 9999;
                        showMessage();
                    }
                    coinDisplay.update(new Point(coinIcon.getX() + coinIcon.getWidth() - 10, coinIcon.getY() + coinIcon.getHeight() + 5));
                    coinDisplay.setValue(hero.coins, false);
                    stage.coins[i].sprite.setVisible(false);
                    stage.coins[i].sprite.setPosition(0, GameConfig.hiddenY);
                }
                // Coins that fall 400 px below the view top are parked.
                if (stage.coins[i].sprite.getY() >= cameraY() + GameConfig.despawnMargin) {
                    stage.coins[i].sprite.setPosition(0, GameConfig.hiddenY);
                    stage.coins[i].sprite.setVisible(false);
                }
            }

            // The next wave of each row is placed as its first position comes within 100 px above
            // the view.
            if (leftRowIndex < stage.leftRows.length && nearTop(stage.leftRows[leftRowIndex].ys[0])) {
                // Both row indexes start at 1, so this never places wave 0. At most one wave per
                // row is placed each frame.
                lastLeftSlot = placeWave(stage.leftRows[leftRowIndex], lastLeftSlot);
                leftRowIndex++;
            }
            if (rightRowIndex < stage.rightRows.length && nearTop(stage.rightRows[rightRowIndex].ys[0])) {
                lastRightSlot = placeWave(stage.rightRows[rightRowIndex], lastRightSlot);
                rightRowIndex++;
            }

            // The trap cycles idle, armed, open, striking and calm while in view.
            ObstacleVisual trap = stage.trap;
            // "In view" here spans from the view top to 400 px below it, more than the 320 px
            // screen.
            if (trap.topSprite.getY() >= cameraY() && trap.topSprite.getY() < cameraY() + GameConfig.despawnMargin) {
                checkTrap();
                if (trap.topSprite.getFrameSequence() == GameConfig.trapIdleFrames) {
                    trap.arm();
                }
                // Opening and calming wait until the trap's timer has passed 2 counts.
                if (trap.timer.getCount() > 2) {
                    if (trap.topSprite.getFrameSequence() == trap.armedFrames) {
                        trap.open();
                    }
                    if (trap.bottomSprite.getFrameSequence() == trap.strikeFrames) {
                        trap.startCalm();
                        trap.topSprite.setFrameSequence(GameConfig.trapIdleFrames);
                    }
                }
                // Striking follows opening in the same frame, without waiting for the timer.
                if (trap.topSprite.getFrameSequence() == trap.openFrames && trap.bottomSprite.getFrameSequence() != trap.strikeFrames) {
                    trap.strike();
                }
            } else if (trap.topSprite.getY() >= cameraY() + GameConfig.despawnMargin) {
                // Parking the trap at hiddenY frees it, so checkBlockCollision can place it again.
                trap.startCalm();
                trap.topSprite.setFrameSequence(GameConfig.trapIdleFrames);
                trap.setPosition(0, GameConfig.hiddenY);
            }

            // Hazards: hazards[0] only marks where the warning shows; the others
            // switch on as they come into view and toggle between idle and active.
            for (int i = 0; i < stage.hazards.length; i++) {
                PowerUpVisual hazard = stage.hazards[i];
                // A hazard switches on while it is 20 to 50 px above the view top: with the camera
                // at -1000, a y from -1050 up to -1021.
                if (hazard.sprite.getY() >= cameraY() - 50 && hazard.sprite.getY() < cameraY() - 20 && !hazard.sprite.isVisible() && i > 0) {
                    hazard.activate(i);
                }
                if (hazard.sprite.getY() > cameraY() + GameConfig.despawnMargin) {
                    hazard.sprite.setPosition(0, GameConfig.hiddenY);
                    hazard.hide();
                }
                if (EntityManager.contains(hazard.sprite)) {
                    checkHazard(i);
                }
                // Active hazards flip between idle and active every hazardToggleTime counts of
                // their timer.
                if (i > 0 && hazard.sprite.isVisible() && hazard.timer.getCount() >= GameConfig.hazardToggleTime) {
                    hazard.timer.reset();
                    if (hazard.sprite.getFrameSequence() == GameConfig.hazardActiveFrames) {
                        hazard.sprite.setFrameSequence(GameConfig.hazardIdleFrames);
                    } else {
                        hazard.sprite.setFrameSequence(GameConfig.hazardActiveFrames);
                    }
                }
            }

            // Shots and pickups that the shooters throw.
            for (int i = 0; i < stage.drops.length; i++) {
                Cursor shot = stage.drops[i];
                // Parked shots sit at hiddenY 2000, and the camera climbs into negative y, so a y
                // under 400 selects shots in play.
                if (shot.sprite.isVisible() && shot.sprite.getY() < 400) {
                    checkPickup(i);
                }
                if (shot.sprite.isVisible() && shot.sprite.getY() > cameraY() + GameConfig.despawnMargin) {
                    shot.sprite.setPosition(0, GameConfig.hiddenY);
                    shot.sprite.setVisible(false);
                    shot.fallSpeed = 0;
                    // A shot below the view leaves the manager; throwShot adds it again.
                    EntityManager.queueRemove(shot.sprite);
                }
            }

            // Shooters: show themselves after 10 ticks, reveal their shot after
            // 15 and, from level 2 up, throw it again after 35.
            for (int i = 0; i < stage.shooters.length; i++) {
                Avatar shooter = stage.shooters[i];
                // A shooter outside the manager is skipped entirely, despawn check included.
                if (!EntityManager.contains(shooter.baseSprite)) {
                    continue;
                }
                // A shooter's ticks count only while its base is at or below the view top.
                if (shooter.baseSprite.getY() >= cameraY()) {
                    shooter.tick++;
                    // The reveal comes at tick 11. The shot shows from tick 16, and the frame of
                    // the reveal skips that check.
                    if (shooter.tick > 10 && !shooter.revealed) {
                        shooter.reveal();
                    } else {
                        if (shooter.tick > 15 && !stage.drops[i].sprite.isVisible()) {
                            stage.drops[i].sprite.setVisible(true);
                        }
                        if (shooter.tick > 35) {
                            shooter.setPosition(shooter.baseSprite.getX(), shooter.baseSprite.getY());
                            // A repeating shooter goes back to tick 0, reveals at 11 and throws
                            // again after 35, so it throws every 36 ticks.
                            if (shooter.level != 0 && shooter.level != 1) {
                                shooter.tick = 0;
                                shooter.revealed = false;
                                throwShot(i);
                            }
                        }
                    }
                }
                if (shooter.baseSprite.getY() >= cameraY() + GameConfig.despawnMargin) {
                    shooter.reset();
                    shooter.baseSprite.setPosition(0, GameConfig.hiddenY);
                    // The body sits 9 px above the base and the shadow 33 px below it. All three
                    // are parked together.
                    shooter.bodySprite.setPosition(shooter.baseSprite.getX(), shooter.baseSprite.getY() - 9);
                    shooter.shadowSprite.setPosition(shooter.baseSprite.getX(), shooter.baseSprite.getY() + 33);
                    EntityManager.queueRemove(shooter.shadowSprite);
                    EntityManager.queueRemove(shooter.bodySprite);
                    EntityManager.queueRemove(shooter.baseSprite);
                }
            }

            // The distance is savedScore plus the camera's climb (its y goes negative).
            if (climbing) {
                // For example, savedScore 11000 with the camera at y -2500 gives a distance of
                // 13500.
                hero.distance = GameConfig.savedScore - (int) cameraY();
                for (int i = 0; i < milestoneDistances.length; i++) {
                    // Milestone i awards distanceAchievements[i + 2]. Once one shows a message,
                    // the others wait for a later frame.
                    if (hero.distance >= milestoneDistances[i] && GameConfig.distanceAchievements[i + 2] == 0 && !messageShown) {
                        GameConfig.distanceAchievements[i + 2] = 1;
                        showMessage();
                    }
                }
            }

            // Rising pose; a power state (health 999999) rises on frame 3.
            if (speed < 0 && hero.powerState != 1) {
                // 1000 covers normal hit counts and the blink, so only power states (999999) rise
                // on frame 3.
                if (hero.health <= 1000) {
                    hero.bodySprite.setFrameSequence(GameConfig.frame0);
                    hero.helmSprite.setFrameSequence(GameConfig.frame0);
                } else {
                    hero.bodySprite.setFrameSequence(GameConfig.frame3);
                    hero.helmSprite.setFrameSequence(GameConfig.frame3);
                }
            }

            steer();

            // The jetpack replaces gravity with a steady climb.
            if (hero.powerState != 1) {
                // Gravity is added before the move, so the first frame after a bounce moves 23.5
                // px up, not 27.
                speed = speed + gravity;
            } else {
                speed = GameConfig.jetpackSpeed;
            }
            for (int i = 0; i < stage.drops.length; i++) {
                if (stage.drops[i].sprite.isVisible() && stage.drops[i].sprite.getY() < 400) {
                    // Shots speed up by the same gravity with no limit.
                    stage.drops[i].fallSpeed = stage.drops[i].fallSpeed + gravity;
                }
            }
            // While the camera scrolls the world moves instead of the hero, and shots fall 1 px
            // more.
            for (int i = 0; i < stage.drops.length; i++) {
                Cursor shot = stage.drops[i];
                if (shot.sprite.isVisible() && shot.sprite.getY() < 400) {
                    shot.sprite.setPosition(shot.sprite.getX(), (int) (shot.sprite.getY() + shot.fallSpeed + (scrolling ? 1 : 0)));
                }
            }
            // While scrolling, scrollWorld moves the body, so it is not moved here as well.
            if (!scrolling) {
                hero.bodySprite.setPosition(hero.bodySprite.getX(), (int) (hero.bodySprite.getY() + speed));
                hero.helmSprite.setPosition(hero.bodySprite.getPosition());
            }

            // The camera follows the rising hero while the top of both rows is more than 50 px
            // above the view; once it is not, the top is reached (state 2) and the hero climbs out.
            float limit = cameraY() - 50;
            int leftTop = lastPosition(stage.leftRows);
            int rightTop = lastPosition(stage.rightRows);
            // Scrolling starts once the rising body is within 130 px (scrollMargin + 30) of the
            // view top, e.g. above y -870 with the camera at -1000.
            if (speed < 0 && hero.bodySprite.getY() < cameraY() + GameConfig.scrollMargin + 30 && leftTop <= limit && rightTop <= limit) {
                // The cast truncates toward zero, so a speed of -23.5 scrolls 23 px.
                scrollWorld((int) speed);
            } else if (leftTop < limit && rightTop < limit) {
                if (speed >= 0) {
                    climbing = false;
                    scrolling = false;
                }
                // Falling near the bottom, the camera follows down while it is above its start.
                if (hero.bodySprite.getY() + hero.bodySprite.getHeight() >= cameraY() + GameConfig.screenHeight - 20 && speed > 0
                        && hero.bodySprite.getY() <= topY + GameConfig.screenHeight && cameraY() < 0) {
                    scrollWorld((int) speed);
                }
            } else {
                // State 2 holds from here on. scrollWorld then moves only the hero, so the camera
                // stops and the hero climbs out through the top.
                gameState = 2;
                scrollWorld((int) speed);
            }

            alignProbes();
            // The death sprite follows the body, so the death animation starts where the hero is.
            hero.fallSprite.setPosition(hero.bodySprite.getPosition());
            if (hero.powerState == 2) {
                hero.updateState();
            }
        } else if (gameState == 1 && !paused) {
            // The death animation starts once: the death frames replace the body, which stops.
            if (!hero.fallSprite.isVisible()) {
                // The death sheet is loaded on every death, in 51x73 frames.
                hero.fallSprite.load(hero.fallImage, 51, 73, 0.6f, 1);
                hero.fallSprite.setFrameSequence(GameConfig.deathFrames);
                hero.fallSprite.setVisible(true);
                hero.fallSprite.setAnimating(true);
                hero.fallSprite.setPosition(hero.bodySprite.getPosition());
                hero.bodySprite.setVisible(false);
                hero.fallSprite.setFlipped(hero.bodySprite.isFlipped());
                speed = 0;
            }
            // It falls once the animation reaches its second frame.
            if (hero.fallSprite.getFrame() == 1 && hero.fallSprite.isVisible()) {
                speed += gravity;
                hero.fallSprite.setPosition(hero.fallSprite.getX(), (int) (hero.fallSprite.getY() + speed));
            }
        }

        // Below the view: an extra life (or a skin-power charge) bounces the hero back up,
        // otherwise the view shakes and the result panel follows.
        if ((hero.fallSprite.getY() > cameraY() + GameConfig.screenHeight + 20
                || hero.bodySprite.getY() >= cameraY() + GameConfig.screenHeight + 20) && !paused) {
            // An extra life is used only before the death animation starts and only in state 0.
            // With skin power on, a charge is used instead, but only while extraLives is not 0.
            if (GameConfig.extraLives != 0 && !hero.fallSprite.isVisible()) {
                if (gameState == 0) {
                    if (GameConfig.skinPowerActive) {
                        useSkinCharge();
                    } else {
                        GameConfig.extraLives--;
                    }
                    // The bounce back starts at -57 px a frame.
                    speed = GameConfig.jumpSpeed - 30;
                }
            } else {
                gameState = 1;
                // shakeTicker starts once. Its count drives the shake for 50 counts and brings the
                // result panel from count 75.
                if (shakeTicker.getCount() == 0) {
                    shakeTicker.start();
                }
                // For example, count 35 is divisible by both 5 and 7 and moves the view sideways.
                // Count 14 scrolls it down 5 px.
                if (shakeTicker.getCount() < 50 && !EntityManager.contains(resultPanel)) {
                    // The count picks a nudge; a count divisible by more than one takes the first.
                    if (shakeTicker.getCount() % 5 == 0) {
                        if (cameraX() < 100) {
                            moveWorld(2);
                        }
                    } else if (shakeTicker.getCount() % 7 == 0) {
                        scrollWorld(5);
                    } else if (shakeTicker.getCount() % 9 == 0) {
                        if (cameraX() > 0) {
                            moveWorld(-2);
                        }
                    } else if (shakeTicker.getCount() % 11 == 0) {
                        scrollWorld(-5);
                    }
                } else if (!EntityManager.contains(resultPanel) && shakeTicker.getCount() >= 75) {
                    // Between counts 50 and 74 the view holds still.
                    showResult();
                }
            }
        }

        // The panel is queued, so this starts one frame after showResult.
        if (gameState == 1 && EntityManager.contains(resultPanel) && !paused) {
            runResult();
        }

        // Leaving through the top ends the level: the distance carries on to level 2.
        if (gameState == 2 && hero.bodySprite.getY() < cameraY() - 20) {
            if (GameConfig.soundEnabled && music != null) {
                try {
                    music.stop();
                } catch (MediaException e) {
                    e.printStackTrace();
                }
            }
            // The top-reached path saves the high score, distance and coins before the teardown.
            if (hero.distance >= GameConfig.highScore) {
                GameConfig.highScore = hero.distance;
            }
            // Levels 2 and 3 start from these values.
            GameConfig.savedScore = hero.distance;
            GameConfig.savedCoins = hero.coins;
            GameConfig.saveData();
            choice = 3;
            removeSprites();
        }

        // The message banner rises from the bottom of the view, holds for 30 frames and goes.
        if (messageShown && !paused) {
            // The banner rises 3 px a frame from the view's bottom to 36 px above it, which takes
            // 12 frames.
            if (messageY > cameraY() + GameConfig.screenHeight - 36) {
                messageY -= 3;
                // 240 / 2 - 114 = 6, which centres the 228 px banner.
                messageBanner.setPosition(new Point(cameraX() + GameConfig.screenWidth / 2 - 114, messageY));
            } else {
                messageTimer++;
                if (messageTimer < 30) {
                    // It holds 37 px above the bottom, 1 px higher than where the rise stops.
                    messageBanner.setPosition(new Point(cameraX() + GameConfig.screenWidth / 2 - 114,
                            cameraY() + GameConfig.screenHeight - 37));
                } else {
                    messageBanner.setPosition(0, GameConfig.hiddenY);
                    messageShown = false;
                }
            }
        }
    }

    /**
     * Called when the canvas is hidden: stops the music and the countdown and shows the pause
     * overlay.
     */
    public final void onRemoved() {
        try {
            if (GameConfig.soundEnabled && music != null) {
                music.stop();
            }
            // Only the countdown is paused; shakeTicker and the platform timers keep counting.
            timeTicker.setPaused(true);
            paused = true;
            pauseOverlay.show();
            KeyState.init();
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    /**
     * Music starts again as soon as this runs while paused; play goes on once a key is pressed.
     */
    public final void resume() {
        if (paused) {
            try {
                if (GameConfig.soundEnabled && music != null) {
                    music.start();
                }
                // Any key held down resumes play.
                if (!KeyState.noKeysPressed()) {
                    timeTicker.setPaused(false);
                    paused = false;
                    pauseOverlay.hide();
                }
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
    }

    // =========================================================
    // Rendering
    // =========================================================

    /**
     * Draws the backdrop, then in camera space the rows' walls near the view, the spring's
     * hanger, the platforms, the warning sign and the bonus clock.
     */
    public final void onRender(Painter painter) {
        if (stage.finished) {
            return;
        }
        // The tower's backdrop, blank as under the title menu and the intro.
        painter.setColor(0xFFFFFF);
        painter.fillRectAt(new Point(0, 0), GameConfig.screenWidth, GameConfig.screenHeight);
        painter.setUseOffset(true);
        for (int i = 0; i < stage.leftRows.length; i++) {
            drawWave(painter, stage.leftRows[i], Assets.laneLeft, 0f);
        }
        for (int i = 0; i < stage.rightRows.length; i++) {
            drawWave(painter, stage.rightRows[i], Assets.laneRight, 315f);
        }
        if (stage.spring.getY() != GameConfig.hiddenY) {
            painter.drawImageAt(Assets.hangerImage, new Point(stage.spring.getX() + 6, stage.spring.getY() + 16), 0);
        }
        // A crumbling platform shows ready until landed on, then cracked for one count of its
        // timer, then nothing; a normal platform shows while it is solid.
        for (int i = 0; i < stage.platforms.xs.length; i++) {
            if (stage.platforms.kinds[i] == 1) {
                painter.drawImageAt(Assets.hangerImage, new Point(stage.platforms.xs[i] + 8, stage.platforms.ys[i] - 41), 0);
                // A crumbling platform that has been landed on draws no block before its timer's
                // first count. The same goes for one disabled under the spring.
                if (stage.platforms.timers[i].getCount() == 0 && stage.platforms.enabled[i]) {
                    painter.drawImageAt(Assets.crumblingBlockImage, new Point(stage.platforms.xs[i], stage.platforms.ys[i] - 6), 0);
                } else if (stage.platforms.timers[i].getCount() < 2 && stage.platforms.timers[i].getCount() != 0) {
                    // Only count 1 shows the crack.
                    painter.drawImageAt(Assets.crackImage, new Point(stage.platforms.xs[i], stage.platforms.ys[i] - 6), 0);
                }
            } else if (stage.platforms.enabled[i]) {
                painter.drawImageAt(Assets.hangerImage, new Point(stage.platforms.xs[i] + 8, stage.platforms.ys[i] - 41), 0);
                painter.drawImageAt(Assets.normalBlockImage, new Point(stage.platforms.xs[i], stage.platforms.ys[i] - 6), 0);
            }
        }
        if (warning) {
            // The sign is drawn at the view top, 75 px right of the mark.
            painter.drawImageAt(Assets.warningImage, new Point(stage.hazards[0].sprite.getX() + 75, cameraY()), 0);
        }
        if (clock.y >= cameraY() && !clock.collected) {
            painter.drawImageAt(Assets.clockImage, new Point(clock.x, clock.y), 0);
        }
    }

    /**
     * Draws a wave's wall pieces for its positions from 100 px above to 200 px below the view:
     * the left, middle and right pieces stand for the columns a position's kind allows.
     */
    private void drawWave(Painter painter, Wave wave, Image lane, float laneX) {
        for (int k = 0; k < wave.ys.length; k++) {
            // Positions are drawn from 100 px above the view top to 520 px below it.
            if (wave.ys[k] < cameraY() - 100 || wave.ys[k] >= cameraY() + GameConfig.screenHeight + 200) {
                continue;
            }
            Point at = new Point(wave.rowX, wave.ys[k]);
            int kind = wave.kinds[k];
            // The pieces match columnOffset's columns. Kind 1 draws left and middle, 2 right, 3
            // left and right, 4 middle, 5 left, 6 middle and right, and any other kind all three.
            if (kind != 2 && kind != 4 && kind != 6) {
                painter.drawImageAt(Assets.segmentLeftImage, at, 0);
            }
            if (kind != 2 && kind != 3 && kind != 5) {
                painter.drawImageAt(Assets.segmentMiddleImage, at, 0);
            }
            if (kind != 1 && kind != 4 && kind != 5) {
                painter.drawImageAt(Assets.segmentRightImage, at, 0);
            }
            painter.drawImageAt(lane, new Point(laneX, wave.ys[k]), 0);
        }
    }

    // =========================================================
    // Camera
    // =========================================================

    private static float cameraX() {
        // The painter's offset is the view's top-left in world coordinates.
        return GameView.getPainter().getOffset().getX();
    }

    private static float cameraY() {
        return GameView.getPainter().getOffset().getY();
    }

    /**
     * Moves the hero by pixels and, outside state 2, the camera and the HUD with it; the
     * jetpack's speed overrides pixels. Collisions are checked again after the move.
     */
    private void scrollWorld(int pixels) {
        int distance = pixels;
        if (hero.powerState == 1) {
            // During the jetpack the move is always its speed of -8, whatever pixels says.
            distance = (int) speed;
        }
        scrolling = true;
        hero.bodySprite.setPosition(hero.bodySprite.getX(), hero.bodySprite.getY() + distance);
        alignProbes();
        hero.helmSprite.setPosition(hero.bodySprite.getPosition());
        step.setXY(0, distance);
        // In state 2 the camera and HUD stay put while the hero moves on.
        if (gameState != 2) {
            GameView.getPainter().setOffset(GameView.getPainter().getOffset().plus(step));
            timerIcon.setPosition(timerIcon.getX(), timerIcon.getY() + distance);
            coinIcon.setPosition(coinIcon.getX(), coinIcon.getY() + distance);
            playIcon.setPosition(playIcon.getX(), playIcon.getY() + distance);
            distanceDisplay.update(new Point(cameraX() - 5, distanceDisplay.getY() + distance));
            coinDisplay.update(new Point(coinDisplay.getX(), coinDisplay.getY() + distance));
            distanceDisplay.setValue(hero.distance, true);
            coinDisplay.setValue(hero.coins, false);
            timeDisplay.update(new Point(cameraX() + GameConfig.screenWidth / 2 - 11, timeDisplay.getY() + distance));
            timeDisplay.setValue(timeLeft, true);
            // A banner that has reached its place moves with the camera; a rising one keeps its
            // own motion.
            if (messageY >= cameraY() + GameConfig.screenHeight - 37) {
                messageY += distance;
            }
            for (int i = 0; i < stage.platforms.xs.length; i++) {
                checkBlockCollision(i);
            }
        }
        // climbing turns on only once the body goes above the highest y so far.
        if (hero.bodySprite.getY() < topY) {
            climbing = true;
            topY = hero.bodySprite.getY();
        }
    }

    /**
     * Moves the hero, the camera and the HUD sideways; callers keep the camera x within 0..100.
     */
    private void moveWorld(int pixels) {
        hero.bodySprite.setPosition(hero.bodySprite.getX() + pixels, hero.bodySprite.getY());
        hero.helmSprite.setPosition(hero.bodySprite.getPosition());
        step.setXY(pixels, 0);
        GameView.getPainter().setOffset(GameView.getPainter().getOffset().plus(step));
        timerIcon.setPosition(timerIcon.getX() + pixels, timerIcon.getY());
        coinIcon.setPosition(coinIcon.getX() + pixels, coinIcon.getY());
        playIcon.setPosition(playIcon.getX() + pixels, playIcon.getY());
        distanceDisplay.update(new Point(cameraX() - 5, distanceDisplay.getY()));
        coinDisplay.update(new Point(coinDisplay.getX() + pixels, coinDisplay.getY()));
        distanceDisplay.setValue(hero.distance, true);
        coinDisplay.setValue(hero.coins, false);
        timeDisplay.update(new Point(cameraX() + GameConfig.screenWidth / 2 - 11, timeDisplay.getY()));
        timeDisplay.setValue(timeLeft, true);
    }

    /**
     * Left (up when the controls are rotated) steers left and right (down) steers right; the
     * camera follows sideways within 0..100 once the hero passes the middle of the view.
     */
    private void steer() {
        // && binds tighter than ||, so each key group counts only under its own controls setting.
        if ((KeyState.isPressed(KeyState.KEY_LEFT) || KeyState.isPressed(KeyState.KEY_4) || KeyState.isPressed(KeyState.KEY_F))
                && !GameConfig.rotatedControls
                || (KeyState.isPressed(KeyState.KEY_UP) || KeyState.isPressed(KeyState.KEY_2) || KeyState.isPressed(KeyState.KEY_T))
                && GameConfig.rotatedControls) {
            hero.bodySprite.setFlipped(false);
            hero.helmSprite.setFlipped(false);
            // With the camera right of 0, the hero steps alone while right of the view's middle,
            // and the camera moves with it otherwise. At camera 0 the hero walks left until x 0.
            if (cameraX() > 0) {
                if (hero.bodySprite.getX() > cameraX() + GameConfig.screenWidth / 2) {
                    hero.bodySprite.setPosition(hero.bodySprite.getX() + GameConfig.leftStep, hero.bodySprite.getY());
                    hero.helmSprite.setPosition(hero.bodySprite.getPosition());
                } else {
                    moveWorld(GameConfig.leftStep);
                }
            } else if (hero.bodySprite.getX() > 0) {
                hero.bodySprite.setPosition(hero.bodySprite.getX() + GameConfig.leftStep, hero.bodySprite.getY());
                hero.helmSprite.setPosition(hero.bodySprite.getPosition());
            }
        } else if ((KeyState.isPressed(KeyState.KEY_RIGHT) || KeyState.isPressed(KeyState.KEY_6) || KeyState.isPressed(KeyState.KEY_H))
                && !GameConfig.rotatedControls
                || (KeyState.isPressed(KeyState.KEY_DOWN) || KeyState.isPressed(KeyState.KEY_8) || KeyState.isPressed(KeyState.KEY_B))
                && GameConfig.rotatedControls) {
            hero.bodySprite.setFlipped(true);
            hero.helmSprite.setFlipped(true);
            if (cameraX() < 100) {
                if (hero.bodySprite.getX() < cameraX() + GameConfig.screenWidth / 2) {
                    hero.bodySprite.setPosition(hero.bodySprite.getX() + GameConfig.rightStep, hero.bodySprite.getY());
                    hero.helmSprite.setPosition(hero.bodySprite.getPosition());
                } else {
                    moveWorld(GameConfig.rightStep);
                }
            } else if (hero.bodySprite.getX() + hero.bodySprite.getWidth() < cameraX() + GameConfig.screenWidth) {
                // At camera x 100 the hero stops where its right edge reaches the view's right
                // edge.
                hero.bodySprite.setPosition(hero.bodySprite.getX() + GameConfig.rightStep, hero.bodySprite.getY());
                hero.helmSprite.setPosition(hero.bodySprite.getPosition());
            }
        }
    }

    /**
     * Places the probes on the body: the foot probe and the feet box under the feet (higher on the
     * landing frame), the hitbox over the body, each mirrored with it.
     */
    private void alignProbes() {
        // Facing right (flipped) shifts both probes 11 px right.
        int footX = hero.bodySprite.isFlipped() ? 27 : 16;
        int bodyX = hero.bodySprite.isFlipped() ? 22 : 11;
        // The landing frame puts the foot probe 4 px higher (58 instead of 62) and the hitbox 13
        // px lower (23 instead of 10).
        if (hero.bodySprite.getFrameSequence() == GameConfig.frame2) {
            hero.footSprite.setPosition(hero.bodySprite.getX() + footX, hero.bodySprite.getY() + 58);
            hero.hitbox.setPosition(hero.bodySprite.getX() + bodyX, hero.bodySprite.getY() + 23);
        } else {
            hero.footSprite.setPosition(hero.bodySprite.getX() + footX, hero.bodySprite.getY() + 62);
            hero.hitbox.setPosition(hero.bodySprite.getX() + bodyX, hero.bodySprite.getY() + 10);
        }
        hero.feetBox.setPosition(hero.footSprite.getX(), hero.footSprite.getY() + hero.footSprite.getHeight() / 2);
    }

    private static boolean nearTop(int y) {
        // The band is the 100 px above the view, with the view top itself left out.
        return y >= cameraY() - 100 && y < cameraY();
    }

    /**
     * The wave and the position in it of the first position just above the view. A match on a
     * wave's first position leaves the position at 0, so the search goes on; with no match both
     * are 0.
     */
    private static int[] nearTopPosition(Wave[] waves) {
        int[] found = { 0, 0 };
        for (int a = 0; a < waves.length; a++) {
            for (int b = 0; b < waves[a].ys.length; b++) {
                if (nearTop(waves[a].ys[b])) {
                    found[0] = a;
                    found[1] = b;
                    break;
                }
            }
            if (found[1] != 0) {
                break;
            }
        }
        return found;
    }

    /** The highest (last) position of a row's last wave, the top of the level. */
    private static int lastPosition(Wave[] waves) {
        Wave last = waves[waves.length - 1];
        return last.ys[last.ys.length - 1];
    }

    // =========================================================
    // Checkpoints, HUD and messages
    // =========================================================

    /**
     * A checkpoint refills the countdown to at least startTime - 1, makes bonus clocks available,
     * sets the next checkpoint 1000 to 2500 further on and sends the banner across.
     */
    private void reachCheckpoint() {
        // Both counters stop at 999, which marks their award as given. Awards come at 5 and 10
        // checkpoints.
        if (GameConfig.shortCheckpointCount != 999) {
            ++GameConfig.shortCheckpointCount;
        }
        if (GameConfig.longCheckpointCount != 999) {
            ++GameConfig.longCheckpointCount;
        }
        if (GameConfig.shortCheckpointCount >= 5 && GameConfig.shortCheckpointCount < 999 && !messageShown) {
            GameConfig.shortCheckpointCount = 999;
            showMessage();
        }
        if (GameConfig.longCheckpointCount >= 10 && GameConfig.longCheckpointCount < 999 && !messageShown) {
            GameConfig.longCheckpointCount = 999;
            showMessage();
        }
        // The time is topped up to 9 but never lowered.
        if (timeLeft < GameConfig.startTime - 1) {
            timeLeft = GameConfig.startTime - 1;
        }
        showTimeLeft();
        // The reset drops any partly counted unit.
        timeTicker.reset();
        previousCheckpoint = nextCheckpoint;
        // Draws under 300 give a gap of 1000, 300 to 399 give 1500, 400 to 499 give 2000, and the
        // rest 2500. For example, a checkpoint at 1000 with a draw of 420 sets the next at 3000
        // and makes two clocks available.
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
        // Gaps of 1000 and 2000 make two clocks available; the others keep what is left.
        if (nextCheckpoint == 1000 || nextCheckpoint == 2000) {
            clock.clocksLeft = 2;
        }
        nextCheckpoint += previousCheckpoint;
        // The banner starts 50 px above the view top.
        banner.place((int) cameraY() - 50);
    }

    /** Above 5 the time left shows as a number; from 5 down the timer icon shows it instead. */
    private void showTimeLeft() {
        if (timeLeft > 5) {
            timeDisplay.showAll();
            timerIcon.setPosition(0, GameConfig.hiddenY);
        } else {
            timeDisplay.hideAll();
            // The icon sits at camera x + 117, camera y + 8.
            timerIcon.setPosition((int) cameraX() + 117, (int) cameraY() + 8);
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
                // Frame 5 covers 0 and, before onFixedUpdate clamps it, any negative time.
                timerIcon.setFrameSequence(GameConfig.frame5);
            }
        }
        timeDisplay.update(new Point(cameraX() + GameConfig.screenWidth / 2 - 11, timeDisplay.getY()));
        timeDisplay.setValue(timeLeft, true);
    }

    /** Starts the achievement banner one view below the camera; it rises into view from there. */
    private void showMessage() {
        // Callers skip an award while a message shows, and their counters let it fire later.
        messageShown = true;
        messageY = (int) cameraY() + GameConfig.screenHeight;
        messageTimer = 0;
    }

    // =========================================================
    // Game over
    // =========================================================

    /**
     * Shows the result panel with retry selected, plays the failed theme, and records the coins
     * and a new high score.
     */
    private void showResult() {
        EntityManager.queueRemove(banner.sprite);
        // About a third of game overs get a shower of coins lasting showerCount passes of coin 0.
        showerCount = RandomRange.randomInt(10, 15);
        // The shower starts for a draw under 33.
        coinShower = RandomRange.randomInt(1, 100) < 33;
        shakeTicker.stop();
        if (GameConfig.soundEnabled && music != null) {
            try {
                music.stop();
                music.close();
                music = null;
                music = Manager.createPlayer(failedTheme, "audio/midi");
                // The failed theme plays once.
                music.setLoopCount(1);
                music.prefetch();
                music.realize();
                music.start();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
        // Only the coins are saved here. savedScore keeps the run's starting value.
        GameConfig.savedCoins = hero.coins;

        resultPanel.setPosition((int) (cameraX() + GameConfig.screenWidth / 2 - resultPanel.getWidth() / 2),
                (int) (cameraY() + (GameConfig.screenHeight / 2 - resultPanel.getHeight() / 2)));
        EntityManager.queueAdd(resultPanel);
        resultTitle.setPosition(resultPanel.getX() + 5, resultPanel.getY() + 5);
        EntityManager.queueAdd(resultTitle);
        // From the top: retry, shop, menu.
        retryLabel.setFrameSequence(GameConfig.highlightSequence);
        retryLabel.setPosition(resultPanel.getX() + resultPanel.getWidth() / 2 - retryLabel.getWidth() / 2,
                resultTitle.getY() + resultTitle.getHeight() + 10);
        EntityManager.queueAdd(retryLabel);
        shopLabel.setFrameSequence(GameConfig.normalSequence);
        shopLabel.setPosition(resultPanel.getX() + resultPanel.getWidth() / 2 - shopLabel.getWidth() / 2,
                retryLabel.getY() + retryLabel.getHeight() + 5);
        EntityManager.queueAdd(shopLabel);
        menuLabel.setFrameSequence(GameConfig.normalSequence);
        menuLabel.setPosition(resultPanel.getX() + resultPanel.getWidth() / 2 - menuLabel.getWidth() / 2,
                shopLabel.getY() + shopLabel.getHeight() + 5);
        EntityManager.queueAdd(menuLabel);
        arrowsOut = true;
        pointArrowsAt(retryLabel);
        EntityManager.queueAdd(leftArrow);
        EntityManager.queueAdd(rightArrow);

        // The high score is updated before the digits are counted, so this run's score is the one
        // shown.
        if (hero.distance >= GameConfig.highScore) {
            GameConfig.highScore = hero.distance;
            newHighBanner.setPosition((int) (cameraX() + GameConfig.screenWidth / 2 - newHighBanner.getWidth() / 2),
                    resultPanel.getY() - newHighBanner.getHeight() - 25);
            EntityManager.queueAdd(newHighBanner);
        }
        // A digit count, to centre the high score under its label.
        int digits;
        // For example, 4500 gives 3, so the number starts 33 px left of the bar's centre.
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
        GameConfig.saveData();
        // The high-score bar sits 21 px above the view bottom.
        highIcon.setPosition((int) (cameraX() + GameConfig.screenWidth / 2 - highIcon.getWidth() / 2),
                (int) (cameraY() + (GameConfig.screenHeight - highIcon.getHeight() - 21)));
        highDisplay.update(new Point(highIcon.getX() + (highIcon.getWidth() / 2 - digits * 11), highIcon.getY() + highIcon.getHeight() + 5));
        EntityManager.queueAdd(highIcon);
        highDisplay.setValue(GameConfig.highScore, true);
    }

    private void pointArrowsAt(AnimatedSprite label) {
        leftArrow.setPosition(label.getX() - leftArrow.getWidth() - 2, label.getY() - 2);
        rightArrow.setPosition(label.getX() + label.getWidth() + 2, label.getY() - 2);
    }

    /** Selects a label: the arrows point at it and it shows its selected frames. */
    private void select(AnimatedSprite label) {
        pointArrowsAt(label);
        retryLabel.setFrameSequence(label == retryLabel ? GameConfig.highlightSequence : GameConfig.normalSequence);
        shopLabel.setFrameSequence(label == shopLabel ? GameConfig.highlightSequence : GameConfig.normalSequence);
        menuLabel.setFrameSequence(label == menuLabel ? GameConfig.highlightSequence : GameConfig.normalSequence);
    }

    /**
     * The result panel: the coin shower, the swinging arrows, the hero's spirit that bounces
     * around and catches coins, and the choice. The arrows' y tells which label is selected.
     */
    private void runResult() {
        if (coinShower) {
            // Only the first twelve coins fall.
            for (int i = 0; i < 12; i++) {
                Indicator coin = stage.coins[i];
                // A parked coin comes back at the view top at a random x while passes remain.
                // Coins then fall 5 px a frame.
                if (coin.sprite.getY() == GameConfig.hiddenY && showerCount > 0) {
                    coin.arrange((int) RandomRange.randomFloat(cameraX(), cameraX() + GameConfig.screenWidth), (int) cameraY(), 0,
                            RandomRange.randomInt(1, 100) < 60 ? 0 : 5, 1);
                    coin.sprite.setVisible(true);
                }
                coin.sprite.setPosition(coin.sprite.getX(), coin.sprite.getY() + 5);
                if (coin.sprite.getY() >= cameraY() + GameConfig.screenHeight) {
                    coin.sprite.setPosition(coin.sprite.getX(), GameConfig.hiddenY);
                    if (i == 0) {
                        showerCount--;
                    }
                }
                AnimatedSprite spirit = hero.spiritSprite;
                // A coin counts when its top-left point is inside the spirit's box. A caught coin
                // falls on hidden, then is parked and can fall again.
                if (coin.sprite.getX() >= spirit.getX() && coin.sprite.getX() <= spirit.getX() + spirit.getWidth()
                        && coin.sprite.getY() >= spirit.getY() && coin.sprite.getY() <= spirit.getY() + spirit.getHeight()
                        && coin.sprite.isVisible()) {
                    hero.coins += coin.value;
                    coin.sprite.setVisible(false);
                    coinDisplay.setValue(hero.coins, false);
                }
            }
        }

        // The arrows swing 2 px a frame between 2 and 10 px beside the selected label.
        AnimatedSprite selected = leftArrow.getY() == menuLabel.getY() - 2 ? menuLabel : retryLabel;
        if (arrowsOut) {
            leftArrow.setPosition(leftArrow.getX() - 2, leftArrow.getY());
            rightArrow.setPosition(rightArrow.getX() + 2, rightArrow.getY());
            // The arrows move out until 10 px from the label, then back until 2 px.
            if (leftArrow.getX() < selected.getX() - leftArrow.getWidth() - 10) {
                arrowsOut = false;
            }
        } else {
            leftArrow.setPosition(leftArrow.getX() + 2, leftArrow.getY());
            rightArrow.setPosition(rightArrow.getX() - 2, rightArrow.getY());
            if (leftArrow.getX() > selected.getX() - leftArrow.getWidth() - 2) {
                arrowsOut = true;
            }
        }

        // The spirit appears at the bottom under the body and changes course every 30 frames.
        AnimatedSprite spirit = hero.spiritSprite;
        if (!EntityManager.contains(hero.spiritSprite)) {
            // The spirit starts at the death sprite's x, standing on the view bottom, and moving
            // up 3 px a frame.
            spirit.setPosition(hero.fallSprite.getX(), (int) (cameraY() + GameConfig.screenHeight - spirit.getHeight()));
            hero.spiritSprite.setVisible(true);
            EntityManager.queueAdd(hero.spiritSprite);
            spiritTicks = 0;
            hero.spiritSpeedX = 0;
            hero.spiritSpeedY = -3;
        }
        if (EntityManager.contains(hero.spiritSprite)) {
            spiritTicks++;
            if (spiritTicks >= 30) {
                // Every 30 frames the spirit takes a new course: 6 px a frame up or down and 3 to
                // 9 px sideways.
                hero.spiritSpeedY = RandomRange.randomInt(0, 1) == 1 ? 6 : -6;
                if (RandomRange.randomInt(0, 1) == 1) {
                    hero.spiritSpeedX = RandomRange.randomInt(3, 9);
                    spirit.setFlipped(true);
                } else {
                    hero.spiritSpeedX = -RandomRange.randomInt(3, 9);
                    spirit.setFlipped(false);
                }
                spiritTicks = 0;
            }
            // It stays inside the view.
            if (spirit.getX() < cameraX()) {
                spirit.setPosition((int) cameraX(), spirit.getY());
            } else if (spirit.getX() + spirit.getWidth() > cameraX() + GameConfig.screenWidth) {
                spirit.setPosition((int) (cameraX() + GameConfig.screenWidth - spirit.getWidth()), spirit.getY());
            }
            if (spirit.getY() < cameraY()) {
                spirit.setPosition(spirit.getX(), (int) cameraY());
            } else if (spirit.getY() + spirit.getHeight() > cameraY() + GameConfig.screenHeight) {
                spirit.setPosition(spirit.getX(), (int) (cameraY() + GameConfig.screenHeight - spirit.getHeight()));
            }
        }

        // Up goes retry, menu, shop, retry (the list wraps upwards); down the other way.
        if ((KeyState.isJustPressed(KeyState.KEY_UP) || KeyState.isJustPressed(KeyState.KEY_2) || KeyState.isJustPressed(KeyState.KEY_T))
                && !GameConfig.rotatedControls
                || (KeyState.isJustPressed(KeyState.KEY_RIGHT) || KeyState.isJustPressed(KeyState.KEY_6) || KeyState.isJustPressed(KeyState.KEY_H))
                && GameConfig.rotatedControls) {
            // The left arrow sits 2 px above the selected label, so its y tells which label is
            // selected.
            if (leftArrow.getY() == retryLabel.getY() - 2) {
                select(menuLabel);
            } else if (leftArrow.getY() == menuLabel.getY() - 2) {
                select(shopLabel);
            } else {
                select(retryLabel);
            }
        } else if ((KeyState.isJustPressed(KeyState.KEY_DOWN) || KeyState.isJustPressed(KeyState.KEY_8) || KeyState.isJustPressed(KeyState.KEY_B))
                && !GameConfig.rotatedControls
                || (KeyState.isJustPressed(KeyState.KEY_LEFT) || KeyState.isJustPressed(KeyState.KEY_4) || KeyState.isJustPressed(KeyState.KEY_F))
                && GameConfig.rotatedControls) {
            if (leftArrow.getY() == retryLabel.getY() - 2) {
                select(shopLabel);
            } else if (leftArrow.getY() == menuLabel.getY() - 2) {
                select(retryLabel);
            } else {
                select(menuLabel);
            }
        }

        // Left and right push the spirit along; otherwise it drifts on its own course.
        if ((KeyState.isPressed(KeyState.KEY_LEFT) || KeyState.isPressed(KeyState.KEY_4) || KeyState.isPressed(KeyState.KEY_F))
                && !GameConfig.rotatedControls
                || (KeyState.isPressed(KeyState.KEY_UP) || KeyState.isPressed(KeyState.KEY_2) || KeyState.isPressed(KeyState.KEY_T))
                && GameConfig.rotatedControls && EntityManager.contains(hero.spiritSprite)) {
            spirit.setPosition(spirit.getX() - RandomRange.randomInt(5, 8), spirit.getY() + hero.spiritSpeedY);
            spirit.setFlipped(false);
        } else if ((KeyState.isPressed(KeyState.KEY_RIGHT) || KeyState.isPressed(KeyState.KEY_6) || KeyState.isPressed(KeyState.KEY_H))
                && !GameConfig.rotatedControls
                || (KeyState.isPressed(KeyState.KEY_DOWN) || KeyState.isPressed(KeyState.KEY_8) || KeyState.isPressed(KeyState.KEY_B))
                && GameConfig.rotatedControls && EntityManager.contains(hero.spiritSprite)) {
            spirit.setPosition(spirit.getX() + RandomRange.randomInt(5, 8), spirit.getY() + hero.spiritSpeedY);
            spirit.setFlipped(true);
        } else {
            spirit.setPosition(spirit.getX() + hero.spiritSpeedX, spirit.getY() + hero.spiritSpeedY);
        }

        // Confirming saves the coins, including those the spirit caught, before leaving.
        if (KeyState.isJustPressed(KeyState.KEY_5) || KeyState.isJustPressed(KeyState.KEY_FIRE) || KeyState.isJustPressed(KeyState.KEY_G)) {
            GameConfig.savedCoins = hero.coins;
            if (leftArrow.getY() == menuLabel.getY() - 2) {
                choice = 1;
            } else if (leftArrow.getY() == retryLabel.getY() - 2) {
                choice = 0;
            } else {
                choice = 2;
            }
            GameConfig.saveData();
            removeSprites();
        }
    }

    // =========================================================
    // Platforms and placement
    // =========================================================

    /**
     * Places one platform (or two for most kinds) for each position of a wave, in the first free
     * slots of the pool, 57 px below the position. The farther the climb, the more of them
     * crumble. Returns the slot last used.
     */
    private int placeWave(Wave wave, int last) {
        ChannelBank map = stage.platforms;
        for (int i = 0; i < wave.ys.length; i++) {
            int kind = wave.kinds[i];
            int count = 1;
            // Kinds 2, 4, 5, 9, 11 and 12 get one platform, the others one or two.
            if (kind != 2 && kind != 4 && kind != 5 && kind != 9 && kind != 11 && kind != 12) {
                count = RandomRange.randomInt(1, 2);
            }
            for (int k = 0; k < count; k++) {
                // With no free slot, slot 0 is taken.
                int slot = 0;
                for (int z = 0; z < map.xs.length; z++) {
                    if (map.ys[z] == GameConfig.hiddenY) {
                        slot = z;
                        break;
                    }
                }
                // The platform x is rowX + 4 + column * 55.
                map.xs[slot] = wave.rowX + columnOffset(kind, 4);
                map.ys[slot] = wave.ys[i] + 57;
                map.laneFlag[slot] = true;
                // A second platform on the first one's place is not solid.
                if (k > 0 && (map.xs[slot] == map.xs[last] || map.xs[slot] == map.xs[last] + 2)) {
                    // A second platform at the previous one's x, or 2 px right of it, is placed
                    // but not solid.
                    map.enabled[slot] = false;
                }
                // Crumbling: 5 in 100, one more for every 200 climbed, at most 70.
                int chance = 5 + hero.distance / 200;
                // For example, distance 3000 gives a chance of 20. The 70 cap is reached at 13000.
                if (chance > 70) {
                    chance = 70;
                }
                // A draw at or below the chance makes the platform crumble.
                if (RandomRange.randomInt(0, 100) > chance) {
                    map.kinds[slot] = 0;
                } else {
                    map.kinds[slot] = 1;
                }
                // The last slot is returned, and the caller passes it back in for the row's next
                // wave.
                last = slot;
            }
        }
        return last;
    }

    /**
     * The x offset in a row of the column a position's kind allows, one of three 55 px apart from
     * base (4 for platforms, 12 for shooters), picked at random where a kind allows several.
     */
    private static int columnOffset(int kind, int base) {
        switch (kind) {
        case 1:
            // With base 4, kind 1 gives 4 or 59, and kind 6 gives 59 or 114.
            return RandomRange.randomInt(0, 1) * 55 + base;
        case 2:
            return 110 + base;
        case 3:
            return RandomRange.randomInt(0, 1) == 0 ? base : 110 + base;
        case 4:
            return 55 + base;
        case 5:
            return base;
        case 6:
            return RandomRange.randomInt(1, 2) * 55 + base;
        default:
            return RandomRange.randomInt(0, 2) * 55 + base;
        }
    }

    /**
     * Puts a group of four coins over a platform ahead of the view: coins come in five groups of
     * four, and the first group that is all parked is used. The platform counts as served even
     * when no group is free.
     */
    private void placeCoins(int slot) {
        // Coin shapes 5 to 7, and from distance 15000 on 5 to 10.
        int shape = RandomRange.randomInt(5, 7);
        if (hero.distance >= 15000) {
            shape = RandomRange.randomInt(5, 10);
        }
        // Groups are four coins each, so the coin count must be a multiple of 4.
        for (int group = 0; group < stage.coins.length; group += 4) {
            boolean free = true;
            for (int j = 0; j < 4; j++) {
                if (stage.coins[group + j].sprite.getY() != GameConfig.hiddenY) {
                    free = false;
                }
            }
            if (free) {
                for (int j = 0; j < 4; j++) {
                    stage.coins[group + j].arrange(stage.platforms.xs[slot], stage.platforms.ys[slot], j, shape, 1);
                }
                break;
            }
        }
        stage.platforms.triggered[slot] = true;
    }

    /**
     * One platform: the landing pose just before touching down, arming while the feet are above
     * it, and the landing, which bounces the hero, starts a crumbling platform's timer and places
     * the hazards, shooters, trap, spring and bonus clocks ahead.
     */
    private void checkBlockCollision(int slot) {
        ChannelBank map = stage.platforms;
        // Normal platforms are 47 px wide, crumbling ones 53.
        int width = map.kinds[slot] == 1 ? 53 : 47;
        // The landing pose shows while falling with the feet within 5 px of an armed platform's
        // top.
        if (hero.feetBox.getY() + hero.feetBox.getHeight() >= map.ys[slot] - 5
                && (hero.feetBox.getX() >= map.xs[slot] || hero.feetBox.getX() + hero.feetBox.getWidth() >= map.xs[slot])
                && hero.feetBox.getX() <= map.xs[slot] + width && map.armed[slot] && speed > 0) {
            hero.bodySprite.setFrameSequence(GameConfig.frame1);
            hero.helmSprite.setFrameSequence(GameConfig.frame1);
        }
        // Armed only while the feet are above it, so the hero passes up through platforms.
        boolean solid = (map.kinds[slot] == 0 || map.kinds[slot] == 1 && map.timers[slot].getCount() == 0) && map.enabled[slot];
        if (hero.footSprite.getY() + hero.footSprite.getHeight() <= map.ys[slot] && solid) {
            map.armed[slot] = true;
        }
        // Once the body's top is below the platform, the platform stops being armed.
        if (hero.bodySprite.getY() > map.ys[slot] && solid) {
            map.armed[slot] = false;
        }
        // The jetpack passes every platform it touches without bouncing.
        if (!(hero.footSprite.getY() + hero.footSprite.getHeight() + 5 >= map.ys[slot]
                && (hero.footSprite.getX() >= map.xs[slot] || hero.footSprite.getX() + hero.footSprite.getWidth() >= map.xs[slot])
                && hero.feetBox.getX() <= map.xs[slot] + width
                && (map.armed[slot] && speed > 1 || hero.powerState == 1))) {
            // Without a landing this platform places nothing this frame.
            return;
        }
        // The jetpack passes through platforms but still places the things below.
        if (hero.powerState != 1) {
            // The body is moved so its bottom is on the platform's y.
            if (hero.bodySprite.getY() != map.ys[slot] - hero.bodySprite.getHeight()) {
                hero.bodySprite.setPosition(hero.bodySprite.getX(), map.ys[slot] - hero.bodySprite.getHeight());
                hero.helmSprite.setPosition(hero.bodySprite.getPosition());
            }
            hero.bodySprite.setFrameSequence(GameConfig.frame2);
            speed = GameConfig.jumpSpeed;
            hero.hurt = false;
            scrolling = false;
            hero.bounceCount++;
            // A crumbling platform stops being solid at the first landing, and its timer starts
            // the crack.
            if (map.kinds[slot] == 1) {
                map.enabled[slot] = false;
                map.armed[slot] = false;
                map.timers[slot].start();
            }
        }
        // The row that later placements look in; every placed platform has laneFlag set.
        hero.laneIndex = map.laneFlag[slot] ? 0 : 1;

        // A hazard every 700 of distance from 750 on, on the last position of a left-row wave just
        // above the view, with hazards[0] 39 px under it to mark it.
        if (hero.distance % 700 <= 40 && hero.distance >= 750 && stage.hazards[0].sprite.getY() == GameConfig.hiddenY) {
            // For example, hazards come at distances 1400 to 1440, 2100 to 2140 and so on, and
            // only while hazards[0] is parked.
            int waveIndex = 0;
            for (int w = 0; w < stage.leftRows.length - 1; w++) {
                for (int p = 0; p < stage.leftRows[w].ys.length; p++) {
                    // break leaves only the inner loop, so the last matching wave wins. The last
                    // wave is never tried, and with no match wave 0 is used.
                    if (stage.leftRows[w].ys[p] >= cameraY() - 200 && stage.leftRows[w].ys[p] < cameraY()) {
                        waveIndex = w;
                        break;
                    }
                }
            }
            Wave wave = stage.leftRows[waveIndex];
            // 12 and 122 are columns 0 and 2 for base 12.
            int x = RandomRange.randomInt(0, 1) == 0 ? 12 : 122;
            // The hazard goes 9 px below the wave's last position. The shooter test below compares
            // with this offset.
            stage.hazards[1].sprite.setPosition(wave.rowX + x, wave.ys[wave.ys.length - 1] + 9);
            // The mark goes 39 px below the hazard, hidden; only its y drives the warning.
            stage.hazards[0].sprite.setPosition(stage.hazards[1].sprite.getX(), stage.hazards[1].sprite.getY() + 39);
            stage.hazards[0].sprite.setVisible(false);
        }

        // A shooter every 300 of distance, on a position just above the view.
        if (hero.distance % 300 <= 40 && hero.distance >= 50) {
            // Shooters come at distances 300 to 340, 600 to 640 and so on.
            int index;
            if (RandomRange.randomInt(0, 100) < 60) {
                index = RandomRange.randomInt(2, stage.shooters.length - 1);
            } else {
                index = RandomRange.randomInt(0, 1);
            }
            Avatar shooter = stage.shooters[index];
            if (shooter.baseSprite.getY() == GameConfig.hiddenY) {
                Wave[] waves = hero.laneIndex == 0 ? stage.leftRows : stage.rightRows;
                int[] found = nearTopPosition(waves);
                int w = found[0];
                int p = found[1];
                // The shooter's position is picked from the found one to the wave's end.
                int at = RandomRange.randomInt(p, waves[w].ys.length - 1);
                // Not on the position that holds the hazard.
                if (waves[w].ys[at] + 9 != stage.hazards[0].sprite.getY() && waves[w].ys[at] + 9 != stage.hazards[1].sprite.getY()) {
                    shooter.setPosition(waves[w].rowX + columnOffset(waves[w].kinds[at], 12), waves[w].ys[at] + 15);
                }
                EntityManager.queueAdd(shooter.shadowSprite);
                EntityManager.queueAdd(shooter.bodySprite);
                EntityManager.queueAdd(shooter.baseSprite);
                throwShot(index);
            }
        }

        // The trap every 100 of distance, between the rows on the last row position above the
        // view.
        if (hero.distance % 100 <= 40 && hero.distance >= 50 && stage.trap.topSprite.getY() == GameConfig.hiddenY) {
            // The trap comes at distances 100 to 140, 200 to 240 and so on. As with hazards, the
            // last matching wave wins.
            for (int w = 0; w < stage.rightRows.length; w++) {
                for (int p = 0; p < stage.rightRows[w].ys.length; p++) {
                    if (nearTop(stage.rightRows[w].ys[p])) {
                        // The trap sits 7 px left of the right row's x.
                        stage.trap.setPosition(stage.rightRows[w].rowX - 7, stage.rightRows[w].ys[p]);
                        break;
                    }
                }
            }
        }

        // The spring, rarer the farther the climb.
        int rarity = 10 + hero.distance / 100;
        // rarity = 10 + distance / 100, e.g. 30 at distance 2000, capped at 80 from 7000.
        if (rarity > 80) {
            rarity = 80;
        }
        if (RandomRange.randomInt(50, 100) > rarity && stage.spring.getY() == GameConfig.hiddenY) {
            Wave[] waves = hero.laneIndex == 0 ? stage.leftRows : stage.rightRows;
            int[] found = nearTopPosition(waves);
            int w = found[0];
            int p = found[1];
            // The spring goes 2 px right of the platform x in its column, which the solidity check
            // in onLateUpdate relies on.
            stage.spring.setPosition(waves[w].rowX + RandomRange.randomInt(0, 2) * 55 + 6, waves[w].ys[p]);
        }

        // A bonus clock on a platform in the column at x 124 or 179 above the view. The landed
        // platform's flag is the one tested and set.
        if (clock.clocksLeft > 0 && clock.y == GameConfig.hiddenY) {
            int columnX = RandomRange.randomInt(1, 2) == 1 ? 124 : 179;
            for (int s = 0; s < map.xs.length; s++) {
                if (map.xs[s] == columnX && map.ys[s] < cameraY() - 50 && !map.triggered[slot]) {
                    clock.x = map.xs[s] + 9;
                    // The clock sits 9 px in from the platform's x and 3 px above it.
                    clock.y = map.ys[s] - clock.cellHeight - 3;
                    map.triggered[slot] = true;
                    break;
                }
            }
        }
    }

    /**
     * Puts shooter i's shot (or pickup) on it: a shooter on frame 0 throws a shot, on frame 1 a
     * pickup, others an idle one.
     */
    private void throwShot(int i) {
        Avatar shooter = stage.shooters[i];
        // Shots start at the base's horizontal centre and top.
        int x = shooter.baseSprite.getX() + shooter.baseSprite.getWidth() / 2;
        if (shooter.frame == 0) {
            stage.drops[i].setPose(0, x, shooter.baseSprite.getY(), true);
        } else if (shooter.frame == 1) {
            stage.drops[i].setPose(1, x, shooter.baseSprite.getY(), true);
        } else {
            stage.drops[i].setPose(0, x, shooter.baseSprite.getY(), false);
        }
        // The shot is added only when absent, so one is never queued twice.
        if (!EntityManager.contains(stage.drops[i].sprite)) {
            EntityManager.queueAdd(stage.drops[i].sprite);
        }
    }

    // =========================================================
    // Hits and pickups
    // =========================================================

    /** Whether the probe's box touches the box at x, y of w by h, edges included. */
    private static boolean touches(AnimatedSprite probe, int x, int y, int w, int h) {
        // The first test comes down to the probe's bottom edge reaching y.
        return (probe.getY() >= y || probe.getY() + probe.getHeight() >= y) && probe.getY() <= y + h
                && (probe.getX() >= x || probe.getX() + probe.getWidth() >= x) && probe.getX() <= x + w;
    }

    /**
     * A hit costs one of the hit count unless the hero is already hurt (until the next bounce),
     * in a power state or in skin power; none left ends the run. A helmet or skin-power charge
     * takes the hit instead and starts the blink. Returns whether a charge took it.
     */
    private boolean hit() {
        // Once hurt, the hero takes no more damage until the next bounce or spring.
        if (!hero.hurt && hero.powerState == 0 && !GameConfig.skinPowerActive) {
            hero.health--;
        }
        // gameState is set before the charge check, so a charge taking the last hit does not undo
        // it.
        if (hero.health <= 0) {
            gameState = 1;
        }
        hero.hurt = true;
        // Power states (1000 and 999999) are above 100 and take no charge.
        if ((EntityManager.contains(hero.helmSprite) || GameConfig.skinPowerActive) && hero.health < 100) {
            // A charge is used even when this hit cost nothing because the hero was already hurt.
            if (GameConfig.skinPowerActive) {
                useSkinCharge();
            } else {
                GameConfig.helmetCount--;
                if (GameConfig.helmetCount <= 0) {
                    EntityManager.queueRemove(hero.helmSprite);
                }
            }
            // The count is kept only when it is a real one, so a second blink keeps the count from
            // before the first.
            if (hero.health < 1000) {
                savedHealth = hero.health;
            }
            hero.health = 1000;
            hero.powerState = 3;
            hero.stateTimer = 0;
            return true;
        }
        return false;
    }

    /** Uses one charge of skin power; the last one ends it and puts the default skin back. */
    private void useSkinCharge() {
        GameConfig.skinUses--;
        if (GameConfig.skinUses <= 0) {
            GameConfig.skinPowerActive = false;
            GameConfig.skinIndex = 0;
            hero.refreshSkin();
        }
    }

    /** A hazard hurts inside its box less 50 px on each side, and only on its active frames. */
    private void checkHazard(int i) {
        AnimatedSprite sprite = stage.hazards[i].sprite;
        // For example, a 200 px wide hazard hurts only over its middle 100 px.
        if (touches(hero.hitbox, sprite.getX() + 50, sprite.getY(), sprite.getWidth() - 100, sprite.getHeight())
                && sprite.getFrameSequence() == GameConfig.hazardActiveFrames) {
            hit();
        }
    }

    /** The trap's lower part hurts while it strikes; a charge taking the hit earns an award. */
    private void checkTrap() {
        AnimatedSprite sprite = stage.trap.bottomSprite;
        if (touches(hero.hitbox, sprite.getX(), sprite.getY(), sprite.getWidth(), sprite.getHeight())
                && sprite.getFrameSequence() == stage.trap.strikeFrames) {
            if (hit() && GameConfig.trapAchievement == 0 && !messageShown) {
                GameConfig.trapAchievement = 1;
                showMessage();
            }
        }
    }

    /**
     * A shot in state 0 hurts; states 1 and 2 are pickups that start the jetpack and the shield,
     * each ignored while it is already on.
     */
    private void checkPickup(int i) {
        Cursor shot = stage.drops[i];
        if (!touches(hero.hitbox, shot.sprite.getX(), shot.sprite.getY(), shot.sprite.getWidth(), shot.sprite.getHeight())) {
            return;
        }
        if (shot.state == 0) {
            hit();
        } else if (shot.state == 1 && hero.powerState != 1) {
            scrolling = false;
            EntityManager.queueRemove(shot.sprite);
            // The hit count and a small rise are kept only when starting from no power state.
            if (hero.powerState == 0 && hero.health < 1000) {
                savedHealth = hero.health;
                speed = -2;
            }
            startPower(1);
            if (GameConfig.jetpackAchievement == 0 && !messageShown) {
                GameConfig.jetpackAchievement = 1;
                showMessage();
            }
            countPowerUp();
        } else if (shot.state == 2 && hero.powerState != 2) {
            EntityManager.queueRemove(shot.sprite);
            if (hero.health < 1000) {
                savedHealth = hero.health;
            }
            startPower(2);
            if (GameConfig.shieldAchievement == 0 && !messageShown) {
                GameConfig.shieldAchievement = 1;
                showMessage();
            }
            countPowerUp();
        }
    }

    /** A power state: health 999999 blocks damage and charges while it lasts. */
    private void startPower(int state) {
        hero.health = 999999;
        hero.powerState = state;
        hero.stateTimer = 0;
        hero.bodySprite.setFrameSequence(GameConfig.frame3);
        hero.helmSprite.setFrameSequence(GameConfig.frame3);
        hero.bodySprite.setVisible(true);
    }

    /** The third power-up earns an award; 999 marks it given. */
    private void countPowerUp() {
        if (GameConfig.powerupCount != 999) {
            GameConfig.powerupCount++;
        }
        if (GameConfig.powerupCount >= 3 && GameConfig.powerupCount < 999 && !messageShown) {
            GameConfig.powerupCount = 999;
            showMessage();
        }
    }

    /** Touching the bonus clock adds its time once. */
    private void collectClock() {
        if (touches(hero.hitbox, clock.x, clock.y, clock.cellWidth, clock.cellHeight) && !clock.collected) {
            // The time is not capped.
            timeLeft = timeLeft + clock.timeBonus;
            clock.collected = true;
            // Only a pickup uses up a clock.
            clock.clocksLeft--;
            clock.y = GameConfig.hiddenY;
            showTimeLeft();
        }
    }
}
