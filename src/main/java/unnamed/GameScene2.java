package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

import engine.Entity;
import engine.EntityManager;
import engine.GameView;
import engine.KeyState;
import engine.Painter;

/**
 * Game scene entity that runs one play session: scrolls the camera upward as the hero bounces,
 * spawns blocks, coins, hazards, shooters and pickups, drains a countdown, and on death shows a
 * retry/menu/quit panel. gameState is 0 while playing, 1 during death and the game-over panel, and
 * 2 once the top of the level is reached.
 */
public final class GameScene2 extends Entity {
    private PauseOverlay sound = new PauseOverlay();

    // =========================================================
    // Fields
    // =========================================================

    private boolean paused;
    private StageTwoLane level;
    private Player music;

    private AnimatedSprite pauseButton;
    private AnimatedSprite coinHud;
    private AnimatedSprite highScoreBadge;
    private AnimatedSprite newHighBadge;
    private AnimatedSprite gameOverPanel;
    private AnimatedSprite retryLabel;
    private AnimatedSprite quitLabel;
    private AnimatedSprite menuLabel;
    private AnimatedSprite cursorSprite;
    private AnimatedSprite leftArrow;
    private AnimatedSprite rightArrow;
    private AnimatedSprite messageSprite;

    private Image playImage;
    private Image coinImage;
    private Image highImage;
    private Image newHighImage;
    private Image blockImage;

    private PlayerSprite hero;
    private NumberDisplay coinTally;
    private NumberDisplay scoreTally;
    private NumberDisplay levelTally;
    private NumberDisplay distanceTally;

    private Banner bulletSpawner;
    private Point cameraOffset;

    private Settings pickupState;

    private int gameState;
    private int blinkCounter;
    private int messageY;
    private int messageTimer;

    private float scrollSpeed;
    private float gravity;
    private boolean scrolling;
    private boolean dropping;

    private int groundY;
    private int stage;
    private int platformIndex;
    private int lastCoinIndex;
    private int bridgeIndex;
    private int lastBlockIndex;
    private int savedSpeed;

    private boolean leftMoving;
    private boolean warning;
    private boolean messageShown;

    private Progress progress;
    private TickTimer frameTimer;
    private TickTimer blinkTimer;

    private int previousSpawn;
    private int spawnDelay;
    private int lives;
    private int warnDelay;

    private AnimatedSprite scoreLabel;

    private InputStream midiStream;
    private InputStream failedStream;

    private int bonusTimer;
    private boolean fastMode;
    // =========================================================
    // Initialization
    // =========================================================

    public GameScene2() {
        // Passes 4 to the Entity base constructor; the meaning of the argument is defined there.
        super(4);

        // Both MIDI streams are opened here even though only the main theme is played now. The
        // failure theme stream is kept open so the game-over branch can build a player from it
        // later.
        if (GameConfig.soundEnabled) {
            try {
                midiStream = getClass().getResourceAsStream("/audio/Main Theme.mid");
                failedStream = getClass().getResourceAsStream("/audio/Failed.mid");
                music = Manager.createPlayer(midiStream, "audio/midi");
                // A loop count of -1 loops the main theme until it is stopped.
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
     * Builds every sprite and counter for a fresh run. Sprites are only queued with EntityManager
     * here, so they appear once the manager applies its queue.
     */
    public final void start() {
        scoreLabel = new AnimatedSprite(GameConfig.baseLayer * 100);
        scoreLabel.load(Assets.timerImage, 15, 20, 0f, 0);
        scoreLabel.setFrameSequence(GameConfig.frame0);
        scoreLabel.setAnimating(false);
        // Parking a sprite at GameConfig.hiddenY is the scene-wide way to mark it inactive. Most
        // checks below test getY() against hiddenY instead of keeping a separate flag.
        scoreLabel.setPosition(0, GameConfig.hiddenY);

        bulletSpawner = new Banner(2);
        warnDelay = 30;
        paused = false;
        warning = false;

        Runtime.getRuntime();
        // Every count this timer reports drains one unit of lives in onFixedUpdate, so its period
        // sets how fast the countdown runs.
        frameTimer = new TickTimer(3000);
        frameTimer.start();
        blinkTimer = new TickTimer(15);

        stage = 0;
        scrolling = false;
        dropping = false;
        blinkCounter = 0;
        gameState = 0;

        if (GameConfig.soundEnabled && music != null) {
            try {
                music.start();
            } catch (MediaException err) {
                err.printStackTrace();
            }
        }

        scrollSpeed = 0;
        savedSpeed = 0;
        platformIndex = 1;
        lastCoinIndex = 0;
        bridgeIndex = 1;
        lastBlockIndex = 0;
        previousSpawn = 0;
        // The first checkpoint lies milestoneStep past the distance carried over from the previous
        // run.
        spawnDelay = GameConfig.savedScore + GameConfig.milestoneStep;
        lives = GameConfig.startTime;
        // Starts the message banner off screen; it is repositioned whenever a message is
        // triggered.
        messageY = 320;
        messageTimer = 0;
        messageShown = false;

        messageSprite = new AnimatedSprite(GameConfig.baseLayer + 10000);
        messageSprite.load(Assets.achievementImage, 228, 37, 0f, 0);
        messageSprite.setPosition(0, GameConfig.hiddenY);
        level = new StageTwoLane();
        progress = new Progress();
        pickupState = new Settings();
        // gravity is added to scrollSpeed every frame. scrollSpeed is the hero's vertical speed,
        // where negative means moving up the screen.
        gravity = GameConfig.gravity;
        scrollSpeed = GameConfig.jumpSpeed;
        cameraOffset = new Point();

        hero = new PlayerSprite(GameConfig.skinIndex);
        hero.bodySprite.setPosition(GameConfig.screenWidth / 2, 200);
        hero.helmSprite.setPosition(hero.bodySprite.getPosition());
        hero.bodySprite.setFrameSequence(GameConfig.frame0);
        hero.helmSprite.setFrameSequence(GameConfig.frame0);
        // groundY records the highest point (smallest y) the hero has reached. scrollWorld lowers
        // it and sets dropping, which in turn drives distance tracking.
        groundY = hero.bodySprite.getY();

        coinImage = ImageLoader.loadImage("/images/menu & ui/ui_coin.png");
        playImage = ImageLoader.loadImage("/images/menu & ui/ui_play.png");
        highImage = ImageLoader.loadImage("/images/menu & ui/ui_high.png");
        newHighImage = ImageLoader.loadImage("/images/menu & ui/new_high.png");
        blockImage = ImageLoader.loadImage("/images/menu & ui/ui_block.png");

        coinHud = new AnimatedSprite(GameConfig.baseLayer + 300);
        coinHud.load(coinImage, 38, 14, 1f, 0);
        coinHud.setPosition(GameConfig.screenWidth - coinHud.getWidth() - 5, 5);

        pauseButton = new AnimatedSprite(GameConfig.baseLayer + 5);
        pauseButton.load(playImage, 56, 14, 1f, 0);
        pauseButton.setPosition(5, 5);

        highScoreBadge = new AnimatedSprite(GameConfig.hudLayer + 501);
        highScoreBadge.load(highImage, 83, 14, 1f, 0);

        gameOverPanel = new AnimatedSprite(GameConfig.baseLayer + 601);
        gameOverPanel.load(blockImage, 124, 96, 0f, 0);

        newHighBadge = new AnimatedSprite(GameConfig.baseLayer + 600);
        newHighBadge.load(newHighImage, 202, 25, 0.1f, 0);

        retryLabel = new AnimatedSprite(GameConfig.baseLayer + 602);
        retryLabel.load(Assets.retryImage, 47, 14, 0.15f, 0);

        menuLabel = new AnimatedSprite(GameConfig.baseLayer + 603);
        menuLabel.load(Assets.menuImage, 78, 14, 0.15f, 0);

        quitLabel = new AnimatedSprite(GameConfig.baseLayer + 604);
        quitLabel.load(Assets.shopImage, 38, 14, 0.15f, 0);

        cursorSprite = new AnimatedSprite(GameConfig.baseLayer + 605);
        cursorSprite.load(Assets.gameOverImage, 114, 21, 0.2f, 0);

        leftArrow = new AnimatedSprite(GameConfig.baseLayer + 606);
        leftArrow.load(Assets.arrowImage, 24, 19, 0.5f, 0);

        rightArrow = new AnimatedSprite(GameConfig.baseLayer + 607);
        rightArrow.load(Assets.arrowImage, 24, 19, 0.5f, 0);
        rightArrow.setFlipped(true);

        coinTally = new NumberDisplay(0);
        scoreTally = new NumberDisplay(1);
        levelTally = new NumberDisplay(2);
        distanceTally = new NumberDisplay(3);

        // In checkpoint mode the run starts at distance 11000 whatever was saved, and the saved
        // distance is overwritten to match. hero.distance is later recomputed as savedScore plus
        // the camera's upward travel.
        if (!GameConfig.checkpointMode) {
            hero.distance = GameConfig.savedScore;
        } else {
            hero.distance = 11000;
            GameConfig.savedScore = 11000;
            spawnDelay = GameConfig.savedScore + GameConfig.milestoneStep;
        }

        hero.coins = GameConfig.savedCoins;

        coinTally.update(new Point(
            pauseButton.getX(),
            pauseButton.getY() + pauseButton.getHeight() + 5
        ));

        scoreTally.update(new Point(
            coinHud.getX() + coinHud.getWidth() - 10,
            coinHud.getY() + coinHud.getHeight() + 5
        ));

        distanceTally.update(new Point(GameConfig.screenWidth / 2 + 5, 10f));
        // distanceTally displays the lives countdown, not distance.
        distanceTally.setValue(lives, true);
        EntityManager.queueAdd(coinHud);
        EntityManager.queueAdd(pauseButton);
        EntityManager.queueAdd(hero.bodySprite);
        EntityManager.queueAdd(hero.fallSprite);
        EntityManager.queueAdd(bulletSpawner.sprite);
        EntityManager.queueAdd(messageSprite);
        EntityManager.queueAdd(scoreLabel);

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
        // Teardown runs only after removeSprites has set level.finished, on the first update that
        // follows.
        if (!level.finished) {
            return;
        }

        // The stop, close and release order matters: music is nulled, so nothing may touch it
        // after this point.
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

        coinTally.release();
        scoreTally.release();
        levelTally.release();
        distanceTally.release();
        sound.release();

        coinImage = null;
        highImage = null;
        playImage = null;
        coinHud = null;
        highScoreBadge = null;
        pauseButton = null;
        newHighBadge = null;
        newHighImage = null;
        blockImage = null;
        gameOverPanel = null;
        retryLabel = null;
        menuLabel = null;
        quitLabel = null;
        cursorSprite = null;
        leftArrow = null;
        rightArrow = null;
        messageSprite = null;

        // Only the tile map and bounce surface are cleared here; everything else in the level was
        // already released in removeSprites.
        StageTwoLane level;
        level = this.level;
        level.platforms.reset();
        level.spring = null;

        // stage holds the choice made in the game-over menu: 0 retry, 1 menu, 2 quit, and 3 level
        // completion. In navigation mode 1 each choice goes through screen 11, with the real
        // target kept in startScreen.
        if (stage == 0) {
            Control.ScreenManager.lastScreenId = -1;

            if (GameConfig.messageMode == 0) {
                Control.ScreenManager.screenId = 5;
            } else {
                Control.ScreenManager.startScreen = 5;
                Control.ScreenManager.screenId = 11;
            }
        } else if (stage == 1) {
            if (GameConfig.messageMode == 0) {
                Control.ScreenManager.screenId = 1;
            } else {
                Control.ScreenManager.startScreen = 1;
                Control.ScreenManager.screenId = 11;
            }
        } else if (stage == 2) {
            if (GameConfig.messageMode == 0) {
                Control.ScreenManager.screenId = 2;
            } else {
                Control.ScreenManager.startScreen = 2;
                Control.ScreenManager.screenId = 11;
            }
        } else {
            Control.ScreenManager.lastScreenId = -1;
            Control.ScreenManager.screenId = 9;
        }

        // The scene removes itself last, after it has already chosen the next screen.
        EntityManager.queueRemove(this);
    }

    /**
     * Dequeues every sprite the scene or level added and releases the level objects, then sets
     * level.finished. This stops the update and render passes from touching level state, and
     * onUpdate finishes the teardown on the next tick.
     */
    private void removeSprites() {
        EntityManager.queueRemove(scoreLabel);
        scoreLabel = null;

        hero.detach();
        EntityManager.queueRemove(hero.bodySprite);
        EntityManager.queueRemove(hero.fallSprite);

        // Several of these sprites are queued only some of the time, so they are removed only when
        // present.
        if (EntityManager.contains(bulletSpawner.sprite)) {
            EntityManager.queueRemove(bulletSpawner.sprite);
        }

        if (EntityManager.contains(hero.spiritSprite)) {
            EntityManager.queueRemove(hero.spiritSprite);
        }

        if (EntityManager.contains(hero.helmSprite)) {
            EntityManager.queueRemove(hero.helmSprite);
        }

        EntityManager.queueRemove(messageSprite);

        if (EntityManager.contains(level.trap.topSprite)) {
            EntityManager.queueRemove(level.trap.topSprite);
            EntityManager.queueRemove(level.trap.bottomSprite);
        }

        StageTwoLane level;
        int i;

        level = this.level;

        for (i = 0; i < level.coins.length; i++) {
            EntityManager.queueRemove(level.coins[i].sprite);
            level.coins[i].release();
        }

        for (i = 0; i < level.hazards.length; i++) {
            if (EntityManager.contains(level.hazards[i].sprite)) {
                EntityManager.queueRemove(level.hazards[i].sprite);
            }

            level.hazards[i].release();
        }

        for (i = 0; i < level.shooters.length; i++) {
            if (EntityManager.contains(level.shooters[i].baseSprite)) {
                EntityManager.queueRemove(level.shooters[i].shadowSprite);
                EntityManager.queueRemove(level.shooters[i].bodySprite);
                EntityManager.queueRemove(level.shooters[i].baseSprite);
                // A hazard is paired with the shooter at the same index, so both are removed
                // together.
                EntityManager.queueRemove(level.drops[i].sprite);
            }

            level.shooters[i].release();
            level.drops[i].release();
        }

        if (EntityManager.contains(level.spring)) {
            EntityManager.queueRemove(level.spring);
        }

        // Set before the remaining releases so the early-return guards in onFixedUpdate and
        // onRender take effect from the next frame.
        level.finished = true;

        EntityManager.queueRemove(level.trap.topSprite);
        EntityManager.queueRemove(level.trap.bottomSprite);
        EntityManager.queueRemove(level.flyer.sprite);

        level.trap.release();
        level.flyer.release();

        hero.clear();

        Banner spawner;
        spawner = this.bulletSpawner;
        spawner.sprite = null;

        if (EntityManager.contains(highScoreBadge)) {
            EntityManager.queueRemove(highScoreBadge);
        }

        if (EntityManager.contains(gameOverPanel)) {
            EntityManager.queueRemove(gameOverPanel);
        }

        if (EntityManager.contains(newHighBadge)) {
            EntityManager.queueRemove(newHighBadge);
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

        if (EntityManager.contains(quitLabel)) {
            EntityManager.queueRemove(quitLabel);
        }

        if (EntityManager.contains(menuLabel)) {
            EntityManager.queueRemove(menuLabel);
        }

        if (EntityManager.contains(cursorSprite)) {
            EntityManager.queueRemove(cursorSprite);
        }

        EntityManager.queueRemove(coinHud);
        EntityManager.queueRemove(pauseButton);
        // Resets the painter offset so the next screen is not drawn shifted by this scene's
        // camera.
        GameView.getPainter().setOffset(new Point(0f, 0f));
    }

    /**
     * Per-tick housekeeping: drains the lives countdown, triggers death when it reaches zero, and
     * blinks the cannon warning.
     */
    public final void onFixedUpdate() {
        // level finished
        if (level.finished) {
            return;
        }

        // Despite its name, this tries to unpause every tick; resume() does nothing unless paused
        // is set and a key is pressed.
        if (isDead()) {
            resume();
        }

        // =========================================================
        // TIMER -> LIVES DRAIN
        // =========================================================
        if (frameTimer.getCount() > 0 && gameState == 0) {
            // Every drained count is subtracted at once, so a long frame removes several units of
            // lives together.
            lives -= frameTimer.getCount();
            frameTimer.reset();

            // if lives are high enough, show the number display
            if (lives > 5) {
                distanceTally.showAll();
                distanceTally.update(new Point(
                                         GameView.getPainter().getOffset().getX() + (GameConfig.screenWidth / 2) - 11,
                                         distanceTally.getY()
                                     ));
                distanceTally.setValue(lives, true);
                // hidden when using number display
                scoreLabel.setPosition(0, GameConfig.hiddenY);
            } else {

                // show compact sprite indicator + hide numbers
                distanceTally.hideAll();

                // The +117/+8 offsets pin the icon at a fixed screen position by adding them to
                // the camera offset.
                scoreLabel.setPosition(
                    (int) GameView.getPainter().getOffset().getX() + 117,
                    (int) GameView.getPainter().getOffset().getY() + 8
                );

                // map lives -> sprite icon
                if (lives == 5) {
                    scoreLabel.setFrameSequence(GameConfig.frame0);
                } else if (lives == 4) {
                    scoreLabel.setFrameSequence(GameConfig.frame1);
                } else if (lives == 3) {
                    scoreLabel.setFrameSequence(GameConfig.frame2);
                } else if (lives == 2) {
                    scoreLabel.setFrameSequence(GameConfig.frame3);
                } else if (lives == 1) {
                    scoreLabel.setFrameSequence(GameConfig.frame4);
                } else {
                    scoreLabel.setFrameSequence(GameConfig.frame5);
                }
            }

            // =========================================================
            // HUD POSITION UPDATES (ATTACHED TO CAMERA)
            // =========================================================
            distanceTally.update(new Point(
                                     GameView.getPainter().getOffset().getX() + (GameConfig.screenWidth / 2) - 11,
                                     distanceTally.getY()
                                 ));
            distanceTally.setValue(lives, true);

            coinTally.update(new Point(
                                 GameView.getPainter().getOffset().getX() - 5,
                                 coinTally.getY()
                             ));

            coinTally.setValue(hero.distance, true);

        }

        // =========================================================
        // TIMER -> DEATH TRIGGER
        // =========================================================
        if (lives <= 0 && gameState == 0) {

            if (EntityManager.contains(hero.helmSprite)) {
                EntityManager.queueRemove(hero.helmSprite);
            }

            // Clamped so the display never shows a negative value after a multi-count drain.
            lives = 0;
            gameState = 1;
        }

        // =========================================================
        // CANNON WARNING SYSTEM
        // =========================================================
        // Only run warning logic when cannon is above the camera
        if (level.hazards[0].sprite.getY() != GameConfig.hiddenY && level.hazards[0].sprite.getY() < GameView.getPainter().getOffset().getY()) {

            warnDelay--;

            // delay warning cycles
            if (warnDelay <= 0) {

                // determine how fast the warning blinks
                if (level.hazards[0].sprite.getY() < GameView.getPainter().getOffset().getY() - 200) {
                    // Blinks slowly (every 20 ticks) while the cannon is more than 200 px above
                    // the camera, and fast (every 5 ticks) when it is closer.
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
            if (level.hazards[0].sprite.getY() == GameConfig.hiddenY || level.hazards[0].sprite.getY() > GameView.getPainter().getOffset().getY()) {

                warning = false;
            }
        }
    }

    /**
     * Main gameplay step. It runs while playing or climbing out (states 0 and 2), and separately
     * handles the death animation, the game-over menu, level exit and the message banner.
     */
    public final void onLateUpdate() {
        int highScore;

        // Everything in this block stops while paused, because onRemoved sets paused and this is
        // the only guard.
        if ((gameState == 0 || gameState == 2) && !paused) {
            // =========================================================
            // SPAWN CHECKPOINT REACHED
            // =========================================================
            if (hero.distance >= spawnDelay) {
                // =========================================================
                // CHECKPOINT COUNTERS
                // =========================================================
                if (GameConfig.shortCheckpointCount != 999) {
                    ++GameConfig.shortCheckpointCount;
                }

                if (GameConfig.longCheckpointCount != 999) {
                    ++GameConfig.longCheckpointCount;
                }

                if (GameConfig.shortCheckpointCount >= 5 && GameConfig.shortCheckpointCount < 999 && !messageShown) {
                    GameConfig.shortCheckpointCount = 999;
                    messageShown = true;

                    // Starting the banner one screen below the camera top lets the overlay code
                    // float it up into view.
                    messageY = (int) GameView.getPainter().getOffset().getY() + GameConfig.screenHeight;
                    messageTimer = 0;
                }

                if (GameConfig.longCheckpointCount >= 10 && GameConfig.longCheckpointCount < 999 && !messageShown) {
                    GameConfig.longCheckpointCount = 999;
                    messageShown = true;

                    messageY = (int) GameView.getPainter().getOffset().getY() + GameConfig.screenHeight;
                    messageTimer = 0;
                }

                // Refills lives only up to startTime-1, never lowering a higher value.
                if (lives < GameConfig.startTime - 1) {
                    lives = GameConfig.startTime - 1;
                }

                distanceTally.showAll();
                distanceTally.update(new Point(
                                         GameView.getPainter().getOffset().getX() + (GameConfig.screenWidth / 2) - 11,
                                         distanceTally.getY()
                                     ));
                distanceTally.setValue(lives, true);
                // hidden when using number display
                scoreLabel.setPosition(0, GameConfig.hiddenY);
                // reset countdown
                frameTimer.reset();

                // previous checkpoint distance
                previousSpawn = spawnDelay;

                // generate next checkpoint interval
                spawnDelay = RandomRange.randomInt(150, 550);

                // clamp to tiers
                if (spawnDelay < 300) {
                    spawnDelay = 1000;
                } else if (spawnDelay < 400) {
                    spawnDelay = 1500;
                } else if (spawnDelay < 500) {
                    spawnDelay = 2000;
                } else {
                    spawnDelay = 2500;
                }

                // Only 1000 and 2000 can occur here. The 3000 and 4000 cases are never reached,
                // and for 1500 or 2500 the remaining pickup count is left unchanged.
                switch (spawnDelay) {
                case 1000:
                    pickupState.clocksLeft = 2;
                    break;
                case 2000:
                    pickupState.clocksLeft = 2;
                    break;
                case 3000:
                    pickupState.clocksLeft = 3;
                    break;
                case 4000:
                    pickupState.clocksLeft = 3;
                    break;
                }

                // Adds the interval onto the previous checkpoint to turn it into the next absolute
                // target.
                spawnDelay += previousSpawn;

                // =========================================================
                // BULLET / PROJECTILE SPAWN SYSTEM
                // =========================================================

                // random scatter projectiles
                if (hero.distance > 15000 && hero.distance < 25000 && GameConfig.eventStage < 5) {

                    // guaranteed first projectile
                    if (hero.distance >= 20000 && GameConfig.eventStage == 0) {
                        bulletSpawner.setState(GameConfig.eventStage);
                        GameConfig.eventStage++;
                    } else {

                        if (RandomRange.randomInt(1, 100) < 45) {
                            bulletSpawner.setState(GameConfig.eventStage);
                            GameConfig.eventStage++;
                        }
                    }
                }

                // align spawn height with camera
                bulletSpawner.place((int) GameView.getPainter().getOffset().getY() - 50);
            }

            // update projectile motion
            if (bulletSpawner.sprite.getY() != GameConfig.hiddenY) {
                bulletSpawner.animate();

                // remove offscreen projectiles
                if (bulletSpawner.sprite.getX() <= 0 - bulletSpawner.sprite.getWidth()) {
                    bulletSpawner.sprite.setPosition(0, GameConfig.hiddenY);
                    if (bulletSpawner.active) {
                        bulletSpawner.reset();
                    }
                }
            }

            // =========================================================
            // EFFECT ENTITY SYSTEM
            // =========================================================
            if (level.flyer.sprite.getY() != GameConfig.hiddenY) {

                level.flyer.update();

                // collision vs player
                if ((hero.hitbox.getY() >= level.flyer.sprite.getY() || hero.hitbox.getY()
                        + hero.hitbox.getHeight() >= level.flyer.sprite.getY())
                        && hero.hitbox.getY() <= level.flyer.sprite.getY()
                        + level.flyer.sprite.getHeight()
                        && (hero.hitbox.getX() >= level.flyer.sprite.getX() ||
                            hero.hitbox.getX() + hero.hitbox.getWidth()
                            >= level.flyer.sprite.getX())
                        && hero.hitbox.getX() <= level.flyer.sprite.getX()
                        + level.flyer.sprite.getWidth()) {

                    // apply damage
                    if (!hero.hurt && hero.powerState == 0 && !GameConfig.skinPowerActive) {
                        hero.health--;
                        level.flyer.sprite.setVisible(false);
                    }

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

                        // The real hit count is saved before being replaced by the 1000 marker,
                        // then restored when the blink ends.
                        if (hero.health < 1000) {
                            savedSpeed = hero.health;
                        }

                        hero.health = 1000;

                        // powerState values: 0 is normal, 1 and 2 are pickup effects, and 3 is
                        // post-hit invulnerability.
                        hero.powerState = 3;
                        hero.stateTimer = 0;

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
            if (level.spring.getY() > GameView.getPainter().getOffset().getY() + GameConfig.despawnMargin) {
                level.spring.setPosition(0, GameConfig.hiddenY);
            }

            // bounce surface interaction
            if ((hero.feetBox.getY() + hero.feetBox.getHeight()
                    >= level.spring.getY() - 10
                    && hero.feetBox.getY() <= level.spring.getY() + 10)
                    && (hero.feetBox.getX() >= level.spring.getX() ||
                        hero.feetBox.getX() + hero.feetBox.getWidth() >= level.spring.getX())
                    && hero.feetBox.getX() <= level.spring.getX() + 45) {

                if (scrollSpeed > 1) {

                    hero.bodySprite.setPosition(
                        hero.bodySprite.getX(),
                        level.spring.getY() - hero.bodySprite.getHeight()
                    );

                    hero.bodySprite.setFrameSequence(GameConfig.frame2);
                    hero.helmSprite.setFrameSequence(GameConfig.frame2);

                    // Bounce surfaces launch with springSpeed instead of the normal block
                    // jumpSpeed.
                    scrollSpeed = GameConfig.springSpeed;
                    hero.hurt = false;
                    scrolling = false;
                    hero.bounceCount++;
                }
            }

            // =========================================================
            // EFFECT STATE TIMER (TYPE 2)
            // =========================================================
            if (hero.powerState == 2) {

                hero.stateTimer++;

                if (hero.stateTimer >= GameConfig.shieldDurations[GameConfig.secondUpgradeLevel]) {

                    hero.powerState = 0;
                    // Restores the hit count that was saved when the effect began.
                    hero.health = savedSpeed;
                    hero.detach();
                }
            }

            // =========================================================
            // EFFECT STATE TIMER (TYPE 1)
            // =========================================================
            if (hero.powerState == 1) {

                hero.stateTimer++;

                if (hero.stateTimer >= GameConfig.jetpackDurations[GameConfig.firstUpgradeLevel]) {

                    hero.powerState = 0;
                    hero.health = savedSpeed;
                    // Ending effect 1 leaves a small upward speed instead of zero.
                    scrollSpeed = -1;
                }
            }

            // =========================================================
            // INVINCIBILITY FRAME BLINK SYSTEM
            // =========================================================
            if (hero.powerState == 3) {

                hero.stateTimer++;

                // toggle visibility every 2 ticks
                if (hero.stateTimer % 2 == 0) {

                    if (hero.bodySprite.isVisible()) {
                        hero.bodySprite.setVisible(false);
                    } else {
                        hero.bodySprite.setVisible(true);
                    }
                }

                // invincibility end
                if (hero.stateTimer >= GameConfig.blinkDuration - 15) {

                    hero.bodySprite.setVisible(true);
                    hero.powerState = 0;
                    hero.health = savedSpeed;
                }
            }

            // =========================================================
            // ITEM COLLECTION SYSTEM
            // =========================================================
            if (pickupState.y != GameConfig.hiddenY) {

                collectCoin();

                // An uncollected pickup is dropped once it falls below the bottom of the screen.
                if (pickupState.y >= GameView.getPainter().getOffset().getY() + GameConfig.screenHeight) {
                    pickupState.y = GameConfig.hiddenY;
                    pickupState.collected = false;
                }
            }

            for (int i = 0; i < level.platforms.xs.length; i++) {

                checkBlockCollision(i);

                // disable blocks overlapping the bounce surface
                if (level.platforms.xs[i] == level.spring.getX() - 2 &&
                        level.platforms.ys[i] >= level.spring.getY() - 30 &&
                        level.platforms.ys[i] < level.spring.getY()) {

                    level.platforms.enabled[i] = false;
                }

                // recycle offscreen blocks
                if (level.platforms.ys[i] >= GameView.getPainter().getOffset().getY() + GameConfig.despawnMargin) {

                    level.platforms.armed[i] = false;
                    level.platforms.triggered[i] = false;

                    level.platforms.timers[i].reset();
                    level.platforms.timers[i].setPaused(true);

                    level.platforms.enabled[i] = true;
                    level.platforms.ys[i] = GameConfig.hiddenY;
                }

                // place coins above blocks ahead of the camera
                if (level.platforms.ys[i] < GameView.getPainter().getOffset().getY() - 100 &&
                        !level.platforms.triggered[i]) {

                    // -------- coin group spawning --------
                    boolean laneAHidden = true;
                    boolean laneBHidden = true;
                    boolean laneCHidden = true;
                    boolean laneDHidden = true;
                    boolean laneEHidden = true;

                    int spacing = RandomRange.randomInt(5, 7);

                    if (hero.distance >= 15000) {
                        spacing = RandomRange.randomInt(5, 10);
                    }

                    // Coins form five fixed groups of four (indices 0-3, 4-7, … 16-19). A group is
                    // reused only when all four of its coins are hidden, and the first free group
                    // wins. When no group is free the block still gets marked triggered and
                    // receives no coins.
                    for (int j = 0; j < 4; j++) {
                        if (level.coins[j].sprite.getY() != GameConfig.hiddenY) laneAHidden = false;

                        if (level.coins[j + 4].sprite.getY() != GameConfig.hiddenY) laneBHidden = false;

                        if (level.coins[j + 8].sprite.getY() != GameConfig.hiddenY) laneCHidden = false;

                        if (level.coins[j + 12].sprite.getY() != GameConfig.hiddenY) laneDHidden = false;

                        if (level.coins[j + 16].sprite.getY() != GameConfig.hiddenY) laneEHidden = false;
                    }

                    if (laneAHidden) {
                        for (int j = 0; j < 4; j++) {
                            level.coins[j].arrange(
                                level.platforms.xs[i],
                                level.platforms.ys[i],
                                j,
                                spacing,
                                1
                            );
                        }
                    } else if (laneBHidden) {
                        for (int j = 4; j < 8; j++) {
                            level.coins[j].arrange(
                                level.platforms.xs[i],
                                level.platforms.ys[i],
                                j - 4,
                                spacing,
                                1
                            );
                        }
                    } else if (laneCHidden) {
                        for (int j = 8; j < 12; j++) {
                            level.coins[j].arrange(
                                level.platforms.xs[i],
                                level.platforms.ys[i],
                                j - 8,
                                spacing,
                                1
                            );
                        }
                    } else if (laneDHidden) {
                        for (int j = 12; j < 16; j++) {
                            level.coins[j].arrange(
                                level.platforms.xs[i],
                                level.platforms.ys[i],
                                j - 12,
                                spacing,
                                1
                            );
                        }
                    } else if (laneEHidden) {
                        for (int j = 16; j < 20; j++) {
                            level.coins[j].arrange(
                                level.platforms.xs[i],
                                level.platforms.ys[i],
                                j - 16,
                                spacing,
                                1
                            );
                        }
                    }

                    level.platforms.triggered[i] = true;
                }
            }

            // =========================================================
            // COIN PICKUP LOGIC
            // =========================================================
            for (int i = 0; i < level.coins.length; i++) {

                // The visibility test below stops a coin from being scored again on the frames
                // before it is moved away.
                if ((hero.hitbox.getY() >= level.coins[i].sprite.getY() || hero.hitbox.getY()
                        + hero.hitbox.getHeight() >= level.coins[i].sprite.getY())
                        && hero.hitbox.getY() <= level.coins[i].sprite.getY() + level.coins[i].sprite.getHeight()
                        && (hero.hitbox.getX() >= level.coins[i].sprite.getX() ||
                            hero.hitbox.getX() + hero.hitbox.getWidth() >=
                            level.coins[i].sprite.getX())
                        && hero.hitbox.getX() <= level.coins[i].sprite.getX() +
                        level.coins[i].sprite.getWidth()) {

                    if (level.coins[i].sprite.isVisible()) {

                        hero.coins += level.coins[i].value;

                        // =========================================================
                        // COIN COUNTERS
                        // =========================================================
                        if (GameConfig.shortCoinCount < 9999) {
                            GameConfig.shortCoinCount++;
                        }

                        if (GameConfig.longCoinCount < 9999) {
                            GameConfig.longCoinCount++;
                        }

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
                        scoreTally.update(new Point(
                                              coinHud.getX() + coinHud.getWidth() - 10,
                                              coinHud.getY() + coinHud.getHeight() + 5
                                          ));

                        scoreTally.setValue(hero.coins, false);

                        // remove collected coin
                        level.coins[i].sprite.setVisible(false);
                        level.coins[i].sprite.setPosition(0, GameConfig.hiddenY);
                    }
                }

                // cleanup coin offscreen
                if (level.coins[i].sprite.getY() >= GameView.getPainter().getOffset().getY() + GameConfig.despawnMargin) {
                    level.coins[i].sprite.setPosition(0, GameConfig.hiddenY);
                    level.coins[i].sprite.setVisible(false);
                }
            }

            // =========================================================
            // ROW PROGRESSION + BLOCK PLACEMENT
            // =========================================================

            // top row
            if (platformIndex < level.leftRows.length && level.leftRows[platformIndex].ys[0] >= GameView.getPainter()
                    .getOffset().getY() - 100 && level.leftRows[platformIndex].ys[0] <
                    GameView.getPainter().getOffset().getY()) {

                // spawn platform blocks
                for (int i = 0; i < level.leftRows[platformIndex].ys.length; i++) {

                    int count = 1;

                    // Kinds 2, 4, 5, 9, 11 and 12 always get one block; any other kind gets one or
                    // two.
                    if (level.leftRows[platformIndex].kinds[i] != 2 &&
                            level.leftRows[platformIndex].kinds[i] != 4 &&
                            level.leftRows[platformIndex].kinds[i] != 5 &&
                            level.leftRows[platformIndex].kinds[i] != 9 &&
                            level.leftRows[platformIndex].kinds[i] != 11 &&
                            level.leftRows[platformIndex].kinds[i] != 12) {
                        count = RandomRange.randomInt(1, 2);
                    }

                    for (int k = 0; k < count; k++) {

                        int index = 0;

                        // Takes the first free slot (y == hiddenY). If none is free, index stays 0
                        // and slot 0 is overwritten.
                        for (int z = 0; z < level.platforms.xs.length; z++) {
                            if (level.platforms.ys[z] == GameConfig.hiddenY) {
                                index = z;
                                break;
                            }
                        }

                        // kind-driven placement
                        switch (level.leftRows[platformIndex].kinds[i]) {

                        case 1:
                            // Block columns sit 55 px apart starting at rowX+4, which gives
                            // offsets 4, 59 and 114. Each kind limits which columns may be used.
                            level.platforms.xs[index] =
                                level.leftRows[platformIndex].rowX +
                                (RandomRange.randomInt(0, 1) * 55 + 4);
                            break;

                        case 2:
                            level.platforms.xs[index] =
                                level.leftRows[platformIndex].rowX + 114;
                            break;

                        case 3:
                            if (RandomRange.randomInt(0, 1) == 0) {
                                level.platforms.xs[index] =
                                    level.leftRows[platformIndex].rowX + 4;
                            } else {
                                level.platforms.xs[index] =
                                    level.leftRows[platformIndex].rowX + 114;
                            }
                            break;

                        case 4:
                            level.platforms.xs[index] =
                                level.leftRows[platformIndex].rowX + 59;
                            break;

                        case 5:
                            level.platforms.xs[index] =
                                level.leftRows[platformIndex].rowX + 4;
                            break;

                        case 6:
                            level.platforms.xs[index] =
                                level.leftRows[platformIndex].rowX +
                                (RandomRange.randomInt(1, 2) * 55 + 4);
                            break;

                        default:
                            level.platforms.xs[index] =
                                level.leftRows[platformIndex].rowX +
                                (RandomRange.randomInt(0, 2) * 55 + 4);
                            break;
                        }

                        // Blocks sit 57 px below their row entry.
                        level.platforms.ys[index] =
                            level.leftRows[platformIndex].ys[i] + 57;

                        level.platforms.laneFlag[index] = true;

                        // prevent stacked overlap
                        if (k > 0 &&
                                (level.platforms.xs[index] == level.platforms.xs[lastBlockIndex] ||
                                 level.platforms.xs[index] ==
                                 level.platforms.xs[lastBlockIndex] + 2)) {
                            level.platforms.enabled[index] = false;
                        }

                        // The chance of a crumbling block (kind 1) grows with distance: 5% plus 1
                        // per 200 units, capped at 70. For example, at distance 6000 the value is 5+30
                        // = 35.
                        int chance = 5 + (hero.distance / 200);
                        if (chance > 70) {
                            chance = 70;
                        }

                        if (RandomRange.randomInt(0, 100) > chance) {
                            level.platforms.kinds[index] = 0;
                        } else {
                            level.platforms.kinds[index] = 1;
                        }

                        lastBlockIndex = index;
                    }
                }

                platformIndex++;
            }

            // bottom row
            if (bridgeIndex < level.rightRows.length &&
                    level.rightRows[bridgeIndex].ys[0] >= GameView.getPainter().getOffset().getY() - 100 &&
                    level.rightRows[bridgeIndex].ys[0] < GameView.getPainter().getOffset().getY()) {

                for (int i = 0; i < level.rightRows[bridgeIndex].ys.length; i++) {

                    int count = 1;

                    if (level.rightRows[bridgeIndex].kinds[i] != 2 &&
                            level.rightRows[bridgeIndex].kinds[i] != 4 &&
                            level.rightRows[bridgeIndex].kinds[i] != 5 &&
                            level.rightRows[bridgeIndex].kinds[i] != 9 &&
                            level.rightRows[bridgeIndex].kinds[i] != 11 &&
                            level.rightRows[bridgeIndex].kinds[i] != 12) {
                        count = RandomRange.randomInt(1, 2);
                    }

                    for (int k = 0; k < count; k++) {

                        int index = 0;

                        for (int z = 0; z < level.platforms.xs.length; z++) {
                            if (level.platforms.ys[z] == GameConfig.hiddenY) {
                                index = z;
                                break;
                            }
                        }

                        switch (level.rightRows[bridgeIndex].kinds[i]) {

                        case 1:
                            level.platforms.xs[index] =
                                level.rightRows[bridgeIndex].rowX +
                                (RandomRange.randomInt(0, 1) * 55 + 4);
                            break;

                        case 2:
                            level.platforms.xs[index] =
                                level.rightRows[bridgeIndex].rowX + 114;
                            break;

                        case 3:
                            if (RandomRange.randomInt(0, 1) == 0) {
                                level.platforms.xs[index] =
                                    level.rightRows[bridgeIndex].rowX + 4;
                            } else {
                                level.platforms.xs[index] =
                                    level.rightRows[bridgeIndex].rowX + 114;
                            }
                            break;

                        case 4:
                            level.platforms.xs[index] =
                                level.rightRows[bridgeIndex].rowX + 59;
                            break;

                        case 5:
                            level.platforms.xs[index] =
                                level.rightRows[bridgeIndex].rowX + 4;
                            break;

                        case 6:
                            level.platforms.xs[index] =
                                level.rightRows[bridgeIndex].rowX +
                                (RandomRange.randomInt(1, 2) * 55 + 4);
                            break;

                        default:
                            level.platforms.xs[index] =
                                level.rightRows[bridgeIndex].rowX +
                                (RandomRange.randomInt(0, 2) * 55 + 4);
                            break;
                        }

                        level.platforms.ys[index] =
                            level.rightRows[bridgeIndex].ys[i] + 57;

                        level.platforms.laneFlag[index] = true;

                        // prevent stacked overlap
                        if (k > 0 &&
                                (level.platforms.xs[index] == level.platforms.xs[lastCoinIndex] ||
                                 level.platforms.xs[index] ==
                                 level.platforms.xs[lastCoinIndex] + 2)) {
                            level.platforms.enabled[index] = false;
                        }

                        int chance = 5 + (hero.distance / 200);
                        if (chance > 70) {
                            chance = 70;
                        }

                        if (RandomRange.randomInt(0, 100) > chance) {
                            level.platforms.kinds[index] = 0;
                        } else {
                            level.platforms.kinds[index] = 1;
                        }

                        lastCoinIndex = index;
                    }
                }

                bridgeIndex++;
            }

            // =========================================================
            // BOSS / ENEMY STATE MACHINE
            // =========================================================
            if (level.trap.topSprite.getY() >= GameView.getPainter().getOffset().getY() &&
                    level.trap.topSprite.getY() < GameView.getPainter().getOffset().getY() + GameConfig.despawnMargin) {

                checkPlatform();

                // startup state
                if (level.trap.topSprite.getFrameSequence() == GameConfig.trapIdleFrames) {
                    level.trap.arm();
                }

                // hit timing phase
                if (level.trap.timer.getCount() > 2) {

                    if (level.trap.topSprite.getFrameSequence() == level.trap.armedFrames) {
                        level.trap.open();
                    }

                    if (level.trap.bottomSprite.getFrameSequence() == level.trap.strikeFrames) {
                        level.trap.startCalm();
                        level.trap.topSprite.setFrameSequence(GameConfig.trapIdleFrames);
                    }
                }

                // alert phase
                if (level.trap.topSprite.getFrameSequence() == level.trap.openFrames &&
                        level.trap.bottomSprite.getFrameSequence() != level.trap.strikeFrames) {
                    level.trap.strike();
                }

            } else if (level.trap.topSprite.getY() >= GameView.getPainter().getOffset().getY() +
                       GameConfig.despawnMargin) {

                // reset the trap when offscreen
                level.trap.startCalm();
                level.trap.topSprite.setFrameSequence(GameConfig.trapIdleFrames);
                level.trap.setPosition(0, GameConfig.hiddenY);
            }

            // =========================================================
            // CANNON SYSTEM
            // =========================================================
            for (int i = 0; i < level.hazards.length; i++) {

                // cannon activation trigger
                if (level.hazards[i].sprite.getY() >= GameView.getPainter().getOffset().getY() - 50 &&
                        level.hazards[i].sprite.getY() < GameView.getPainter().getOffset().getY() - 20 &&
                        !level.hazards[i].sprite.isVisible() && i > 0) {

                    level.hazards[i].activate(i);
                }

                // offscreen cleanup
                if (level.hazards[i].sprite.getY() > GameView.getPainter().getOffset().getY() + GameConfig.despawnMargin) {
                    level.hazards[i].sprite.setPosition(0, GameConfig.hiddenY);
                    level.hazards[i].hide();
                }

                // collision with player
                if (EntityManager.contains(level.hazards[i].sprite)) {
                    checkHazard(i);
                }

                // animation cycling (fire state toggling)
                if (i > 0 && level.hazards[i].sprite.isVisible() &&
                        level.hazards[i].timer.getCount() >= GameConfig.hazardToggleTime) {

                    level.hazards[i].timer.reset();

                    if (level.hazards[i].sprite.getFrameSequence() == GameConfig.hazardActiveFrames) {
                        level.hazards[i].sprite.setFrameSequence(GameConfig.hazardIdleFrames);
                    } else {
                        level.hazards[i].sprite.setFrameSequence(GameConfig.hazardActiveFrames);
                    }
                }
            }

            // =========================================================
            // HAZARD / PICKUP PROJECTILE SYSTEM
            // =========================================================
            for (int i = 0; i < level.drops.length; i++) {

                // active projectile interaction
                if (level.drops[i].sprite.isVisible() && level.drops[i].sprite.getY() < 400) {

                    checkPickup(i);
                }

                // offscreen cleanup
                if (level.drops[i].sprite.isVisible() &&
                        level.drops[i].sprite.getY() > GameView.getPainter().getOffset().getY() + GameConfig.despawnMargin) {

                    level.drops[i].sprite.setPosition(0, GameConfig.hiddenY);
                    level.drops[i].sprite.setVisible(false);
                    level.drops[i].fallSpeed = 0;

                    if (EntityManager.contains(level.drops[i].sprite)) {
                        EntityManager.queueRemove(level.drops[i].sprite);
                    }
                }
            }

            // =========================================================
            // SHOOTER ENTITIES
            // =========================================================
            for (int i = 0; i < level.shooters.length; i++) {

                if (EntityManager.contains(level.shooters[i].baseSprite)) {

                    // active phase
                    if (level.shooters[i].baseSprite.getY() >= GameView.getPainter().getOffset().getY()) {

                        // Shooter cycle: fire after 10 ticks; if paused, reveal the hazard after
                        // 15 and re-arm after 35. Shooters at level 0 or 1 are never re-armed.
                        level.shooters[i].tick++;

                        // fire sequence
                        if (level.shooters[i].tick > 10 && !level.shooters[i].revealed) {

                            level.shooters[i].reveal();

                        } else {

                            // visual readiness stage
                            if (level.shooters[i].tick > 15 && !level.drops[i].sprite.isVisible()) {
                                level.drops[i].sprite.setVisible(true);
                            }

                            // projectile finalize
                            if (level.shooters[i].tick > 35) {

                                level.shooters[i].setPosition(
                                    level.shooters[i].baseSprite.getX(),
                                    level.shooters[i].baseSprite.getY()
                                );

                                if (level.shooters[i].level != 0 && level.shooters[i].level != 1) {

                                    level.shooters[i].tick = 0;
                                    level.shooters[i].revealed = false;

                                    // projectile type selection
                                    switch (level.shooters[i].frame) {

                                    case 0:
                                        level.drops[i].setPose(
                                            0,
                                            level.shooters[i].baseSprite.getX() +
                                            level.shooters[i].baseSprite.getWidth() / 2,
                                            level.shooters[i].baseSprite.getY(),
                                            true
                                        );
                                        break;

                                    case 1:
                                        level.drops[i].setPose(
                                            1,
                                            level.shooters[i].baseSprite.getX() +
                                            level.shooters[i].baseSprite.getWidth() / 2,
                                            level.shooters[i].baseSprite.getY(),
                                            true
                                        );
                                        break;

                                    default:
                                        level.drops[i].setPose(
                                            0,
                                            level.shooters[i].baseSprite.getX() +
                                            level.shooters[i].baseSprite.getWidth() / 2,
                                            level.shooters[i].baseSprite.getY(),
                                            false
                                        );
                                        break;
                                    }

                                    if (!EntityManager.contains(level.drops[i].sprite)) {
                                        EntityManager.queueAdd(level.drops[i].sprite);
                                    }
                                }
                            }
                        }
                    }

                    // exit cleanup
                    if (level.shooters[i].baseSprite.getY() >= GameView.getPainter().getOffset().getY() +
                            GameConfig.despawnMargin && EntityManager.contains(level.shooters[i].baseSprite)) {

                        level.shooters[i].reset();
                        level.shooters[i].baseSprite.setPosition(0, GameConfig.hiddenY);

                        level.shooters[i].bodySprite.setPosition(
                            level.shooters[i].baseSprite.getX(),
                            level.shooters[i].baseSprite.getY() - 9
                        );

                        level.shooters[i].shadowSprite.setPosition(
                            level.shooters[i].baseSprite.getX(),
                            level.shooters[i].baseSprite.getY() + 33
                        );

                        EntityManager.queueRemove(level.shooters[i].shadowSprite);
                        EntityManager.queueRemove(level.shooters[i].bodySprite);
                        EntityManager.queueRemove(level.shooters[i].baseSprite);
                    }
                }
            }

            // =========================================================
            // DISTANCE + MILESTONES
            // =========================================================
            if (dropping) {
                // Distance equals the carried-over distance plus how far the camera has risen (its
                // y offset goes negative as it climbs).
                hero.distance = GameConfig.savedScore + -(int) GameView.getPainter().getOffset().getY();

                // Only one milestone banner can start per frame, and only when none is showing. A
                // milestone that is blocked will fire on a later frame.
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
            if (scrollSpeed < 0 && hero.powerState != 1) {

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

            // Left (or up with inverted controls) steers left. The camera follows only while its x
            // offset is above 0 and the hero has reached the screen centre.
            if ((KeyState.isPressed(KeyState.KEY_LEFT) || KeyState.isPressed(KeyState.KEY_4) || KeyState.isPressed(
                        KeyState.KEY_F)) && !GameConfig.rotatedControls ||
                    (KeyState.isPressed(KeyState.KEY_UP) || KeyState.isPressed(KeyState.KEY_2) || KeyState.isPressed(
                         KeyState.KEY_T)) && GameConfig.rotatedControls) {

                hero.bodySprite.setFlipped(false);
                hero.helmSprite.setFlipped(false);

                // The horizontal camera range is 0..100 px. Outside it the hero moves on screen
                // but stays within the world bounds.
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
                scrollSpeed = scrollSpeed + gravity;
            } else {
                scrollSpeed = GameConfig.jetpackSpeed;
            }

            for (int i = 0; i < level.drops.length; i++) {
                if (level.drops[i].sprite.isVisible() && level.drops[i].sprite.getY() < 400) {
                    level.drops[i].fallSpeed = level.drops[i].fallSpeed + gravity;
                }
            }

            // While scrolling, the world moves instead of the hero. Hazards then get an extra 1
            // px, apparently to match the camera.
            if (!scrolling) {

                hero.bodySprite.setPosition(hero.bodySprite.getX(), (int) (hero.bodySprite.getY() + scrollSpeed));

                hero.helmSprite.setPosition(hero.bodySprite.getPosition());

                for (int i = 0; i < level.drops.length; i++) {
                    if (level.drops[i].sprite.isVisible() && level.drops[i].sprite.getY() < 400) {
                        level.drops[i].sprite.setPosition(
                            level.drops[i].sprite.getX(),
                            (int) ((float) level.drops[i].sprite.getY() + level.drops[i].fallSpeed)
                        );
                    }
                }

            } else {

                for (int i = 0; i < level.drops.length; i++) {
                    if (level.drops[i].sprite.isVisible() && level.drops[i].sprite.getY() < 400) {
                        level.drops[i].sprite.setPosition(
                            level.drops[i].sprite.getX(),
                            (int) ((float) level.drops[i].sprite.getY() + level.drops[i].fallSpeed + 1)
                        );
                    }
                }
            }

            // =========================================================
            // WORLD OFFSET SCROLLING / LEVEL END CONDITION
            // =========================================================
            if (scrollSpeed < 0 && hero.bodySprite.getY() < GameView.getPainter().getOffset().getY() +
                    GameConfig.scrollMargin + 30 &&
                    level.leftRows[level.leftRows.length - 1].ys[level.leftRows[level.leftRows.length -
                            1].ys.length - 1] <=
                    GameView.getPainter().getOffset().getY() - 50 &&
                    level.rightRows[level.rightRows.length - 1].ys[level.rightRows[level.rightRows.length -
                            1].ys.length - 1] <=
                    GameView.getPainter().getOffset().getY() - 50) {

                scrollWorld((int) scrollSpeed);

            } else {

                // While either row's last entry has not yet passed above the camera-50 line, the
                // camera also follows the hero down, but only while the camera is still above its
                // start (offset y below 0).
                if (!(level.leftRows[level.leftRows.length - 1].ys[level.leftRows[level.leftRows.length -
                        1].ys.length - 1] >=
                        GameView.getPainter().getOffset().getY() - 50) &&
                        !(level.rightRows[level.rightRows.length - 1].ys[level.rightRows[level.rightRows.length -
                                1].ys.length - 1] >=
                                GameView.getPainter().getOffset().getY() - 50)) {

                    if (scrollSpeed >= 0) {
                        dropping = false;
                        scrolling = false;
                    }

                    if (hero.bodySprite.getY() + hero.bodySprite.getHeight() >= GameView.getPainter().getOffset().getY() +
                            GameConfig.screenHeight - 20 && scrollSpeed > 0 &&
                            hero.bodySprite.getY() <= groundY + GameConfig.screenHeight &&
                            GameView.getPainter().getOffset().getY() < 0) {

                        scrollWorld((int) scrollSpeed);
                    }

                } else {
                    // Once both final rows are below that line, the level is complete: state 2
                    // keeps scrolling without moving the HUD until the hero leaves through the
                    // top.
                    gameState = 2;
                    scrollWorld((int) scrollSpeed);
                }
            }

            // =========================================================
            // PROBE ALIGNMENT
            // =========================================================

            // foot probe alignment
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

            // main collision probe alignment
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

            // lower foot probe
            hero.feetBox.setPosition(
                hero.footSprite.getX(),
                hero.footSprite.getY() + hero.footSprite.getHeight() / 2
            );

            // The death sprite node tracks the body so the death animation starts where the hero
            // stood.
            hero.fallSprite.setPosition(hero.bodySprite.getPosition());

            if (hero.powerState == 2) {
                hero.updateState();
            }
        } else if (gameState == 1 && !paused) {

            // =========================================================
            // DEATH ANIMATION
            // =========================================================
            if (!hero.fallSprite.isVisible()) {
                // Starts the death animation once: it swaps in the death frames, hides the normal
                // sprite and zeroes the speed.
                hero.fallSprite.load(hero.fallImage, 51, 73, 0.6f, 1);
                hero.fallSprite.setFrameSequence(GameConfig.deathFrames);
                hero.fallSprite.setVisible(true);
                hero.fallSprite.setAnimating(true);
                hero.fallSprite.setPosition(hero.bodySprite.getPosition());
                hero.bodySprite.setVisible(false);
                hero.fallSprite.setFlipped(hero.bodySprite.isFlipped());
                scrollSpeed = 0;
            }

            // The death sprite only starts falling once the animation reaches frame 1.
            if (hero.fallSprite.getFrame() == 1 && hero.fallSprite.isVisible()) {
                scrollSpeed += gravity;
                hero.fallSprite.setPosition(hero.fallSprite.getX(), (int) (hero.fallSprite.getY() + scrollSpeed));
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
                    scrollSpeed = GameConfig.jumpSpeed - 30;
                }

            } else {

                // game over sequence start
                gameState = 1;

                if (blinkTimer.getCount() == 0) {
                    blinkTimer.start();
                }

                // camera shake phase
                if (blinkTimer.getCount() < 50 && !EntityManager.contains(gameOverPanel)) {

                    // Camera shake for the first 50 timer counts: the moduli pick nudges in x and
                    // y. Values divisible by more than one use only the first matching branch.
                    if (blinkTimer.getCount() % 5 == 0) {

                        if (GameView.getPainter().getOffset().getX() < 100) {
                            moveWorld(2);
                        }

                    } else if (blinkTimer.getCount() % 7 == 0) {

                        scrollWorld(5);

                    } else if (blinkTimer.getCount() % 9 == 0) {

                        if (GameView.getPainter().getOffset().getX() > 0) {
                            moveWorld(-2);
                        }

                    } else if (blinkTimer.getCount() % 11 == 0) {

                        scrollWorld(-5);
                    }

                } else {

                    // GAME OVER UI ACTIVATION
                    if (!EntityManager.contains(gameOverPanel) && blinkTimer.getCount() >= 75 &&
                            !EntityManager.contains(gameOverPanel)) {

                        // remove bullet entity instantly
                        if (EntityManager.contains(bulletSpawner.sprite)) {
                            EntityManager.queueRemove(bulletSpawner.sprite);
                        }

                        bonusTimer = RandomRange.randomInt(10, 15);

                        // About a third of game overs get the falling coin shower, which lasts
                        // bonusTimer cycles of coin 0.
                        if (RandomRange.randomInt(1, 100) < 33) {
                            fastMode = true;
                        } else {
                            fastMode = false;
                        }

                        blinkTimer.stop();

                        // music swap failure theme
                        if (GameConfig.soundEnabled && music != null) {
                            try {
                                music.stop();
                                music.close();
                                music = null;

                                // Reuses the failure stream opened in the constructor, so this
                                // swap works only once per scene.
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

                        GameConfig.savedCoins = hero.coins;

                        // center panel
                        gameOverPanel.setPosition(
                            (int) (GameView.getPainter().getOffset().getX() + (GameConfig.screenWidth / 2) - gameOverPanel.getWidth() / 2),
                            (int) (GameView.getPainter().getOffset().getY() + (GameConfig.screenHeight / 2 - gameOverPanel.getHeight() / 2))
                        );

                        EntityManager.queueAdd(gameOverPanel);

                        // cursor anchor
                        cursorSprite.setPosition(gameOverPanel.getX() + 5, gameOverPanel.getY() + 5);
                        EntityManager.queueAdd(cursorSprite);

                        // retry button
                        retryLabel.setFrameSequence(GameConfig.highlightSequence);
                        retryLabel.setPosition(
                            gameOverPanel.getX() + (gameOverPanel.getWidth() / 2) - (retryLabel.getWidth() / 2),
                            cursorSprite.getY() + cursorSprite.getHeight() + 10
                        );
                        EntityManager.queueAdd(retryLabel);

                        // quit button
                        quitLabel.setFrameSequence(GameConfig.normalSequence);
                        quitLabel.setPosition(
                            gameOverPanel.getX() + (gameOverPanel.getWidth() / 2) - (quitLabel.getWidth() / 2),
                            retryLabel.getY() + retryLabel.getHeight() + 5
                        );
                        EntityManager.queueAdd(quitLabel);

                        // menu button
                        menuLabel.setFrameSequence(GameConfig.normalSequence);
                        menuLabel.setPosition(
                            gameOverPanel.getX() + (gameOverPanel.getWidth() / 2) - (menuLabel.getWidth() / 2),
                            quitLabel.getY() + quitLabel.getHeight() + 5
                        );
                        EntityManager.queueAdd(menuLabel);

                        // arrow UI
                        leftMoving = true;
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

                            newHighBadge.setPosition(
                                (int) (GameView.getPainter().getOffset().getX() + (GameConfig.screenWidth / 2) - newHighBadge.getWidth() / 2),
                                gameOverPanel.getY() - newHighBadge.getHeight() - 25
                            );

                            EntityManager.queueAdd(newHighBadge);
                        }

                        // digit count used to center the number
                        if (GameConfig.highScore < 10) {
                            highScore = 1;
                        } else if (GameConfig.highScore < 1000) {
                            highScore = 2;
                        } else if (GameConfig.highScore < 10000) {
                            highScore = 3;
                        } else if (GameConfig.highScore < 100000) {
                            highScore = 4;
                        } else {
                            highScore = 5;
                        }

                        GameConfig.saveData();

                        highScoreBadge.setPosition(
                            (int) (GameView.getPainter().getOffset().getX() + (GameConfig.screenWidth / 2) - highScoreBadge.getWidth() / 2),
                            (int) (GameView.getPainter().getOffset().getY() + (GameConfig.screenHeight - highScoreBadge.getHeight() - 21))
                        );

                        levelTally.update(new Point(
                                              highScoreBadge.getX() + (highScoreBadge.getWidth() / 2 - (highScore * 11)),
                                              highScoreBadge.getY() + highScoreBadge.getHeight() + 5
                                          ));

                        EntityManager.queueAdd(highScoreBadge);

                        levelTally.setValue(GameConfig.highScore, true);
                    }
                }
            }
        }

        // =========================================================
        // GAME OVER MENU SYSTEM
        // =========================================================
        if (gameState == 1 && EntityManager.contains(gameOverPanel) && !paused) {

            // coin shower
            if (fastMode) {

                // Only coin groups 0–2 (indices 0–11) take part in the shower.
                for (int i = 0; i < 12; i++) {

                    if (level.coins[i].sprite.getY() == GameConfig.hiddenY && bonusTimer > 0) {

                        if (RandomRange.randomInt(1, 100) < 60) {

                            level.coins[i].arrange(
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

                            level.coins[i].arrange(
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

                        level.coins[i].sprite.setVisible(true);
                    }

                    // downward drift
                    level.coins[i].sprite.setPosition(
                        level.coins[i].sprite.getX(),
                        level.coins[i].sprite.getY() + 5
                    );

                    // offscreen reset
                    if (level.coins[i].sprite.getY() >= GameView.getPainter().getOffset().getY() +
                            GameConfig.screenHeight) {

                        level.coins[i].sprite.setPosition(
                            level.coins[i].sprite.getX(),
                            GameConfig.hiddenY
                        );

                        // Coin 0 wrapping around marks one shower cycle, which reduces bonusTimer.
                        if (i == 0) {
                            bonusTimer--;
                        }
                    }

                    // catch by the bouncing sprite
                    if (level.coins[i].sprite.getX() >= hero.spiritSprite.getX() &&
                            level.coins[i].sprite.getX() <=
                            hero.spiritSprite.getX() + hero.spiritSprite.getWidth() &&
                            level.coins[i].sprite.getY() >= hero.spiritSprite.getY() &&
                            level.coins[i].sprite.getY() <=
                            hero.spiritSprite.getY() + hero.spiritSprite.getHeight() &&
                            level.coins[i].sprite.isVisible()) {

                        hero.coins += level.coins[i].value;

                        level.coins[i].sprite.setVisible(false);

                        scoreTally.setValue(hero.coins, false);
                    }
                }
            }

            // arrow swing animation
            if (leftMoving) {

                leftArrow.setPosition(leftArrow.getX() - 2, leftArrow.getY());
                rightArrow.setPosition(rightArrow.getX() + 2, rightArrow.getY());

                // The arrows swing 2 px a frame out to 10 px beside the selected label and back to
                // 2 px. The selection is read from the left arrow's y.
                if (leftArrow.getY() == menuLabel.getY() - 2) {
                    if (leftArrow.getX() < menuLabel.getX() - leftArrow.getWidth() - 10) {
                        leftMoving = false;
                    }
                } else {
                    if (leftArrow.getX() < retryLabel.getX() - leftArrow.getWidth() - 10) {
                        leftMoving = false;
                    }
                }

            } else {

                leftArrow.setPosition(leftArrow.getX() + 2, leftArrow.getY());
                rightArrow.setPosition(rightArrow.getX() - 2, rightArrow.getY());

                if (leftArrow.getY() == menuLabel.getY() - 2) {
                    if (leftArrow.getX() > menuLabel.getX() - leftArrow.getWidth() - 2) {
                        leftMoving = true;
                    }
                } else {
                    if (leftArrow.getX() > retryLabel.getX() - leftArrow.getWidth() - 2) {
                        leftMoving = true;
                    }
                }
            }

            // bouncing preview sprite
            if (!EntityManager.contains(hero.spiritSprite)) {

                hero.spiritSprite.setPosition(
                    hero.fallSprite.getX(),
                    (int) (GameView.getPainter().getOffset().getY() + GameConfig.screenHeight - hero.spiritSprite.getHeight())
                );

                hero.spiritSprite.setVisible(true);
                EntityManager.queueAdd(hero.spiritSprite);

                blinkCounter = 0;
                hero.spiritSpeedX = 0;
                hero.spiritSpeedY = -3;
            }

            if (EntityManager.contains(hero.spiritSprite)) {

                blinkCounter++;

                // random bounce vector change
                if (blinkCounter >= 30) {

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

                    blinkCounter = 0;
                }

                // X bounds clamp
                if (hero.spiritSprite.getX() < GameView.getPainter().getOffset().getX()) {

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

                // Up cycles retry → menu → quit → retry, and down runs the reverse. The current
                // entry is identified by the left arrow's y matching a label's y-2.
                if (leftArrow.getY() == retryLabel.getY() - 2) {

                    // retry -> menu
                    leftArrow.setPosition(
                        menuLabel.getX() - leftArrow.getWidth() - 2,
                        menuLabel.getY() - 2
                    );

                    rightArrow.setPosition(
                        menuLabel.getX() + menuLabel.getWidth() + 2,
                        menuLabel.getY() - 2
                    );

                    menuLabel.setFrameSequence(GameConfig.highlightSequence);
                    quitLabel.setFrameSequence(GameConfig.normalSequence);
                    retryLabel.setFrameSequence(GameConfig.normalSequence);

                } else if (leftArrow.getY() == menuLabel.getY() - 2) {

                    // menu -> quit
                    leftArrow.setPosition(
                        quitLabel.getX() - leftArrow.getWidth() - 2,
                        quitLabel.getY() - 2
                    );

                    rightArrow.setPosition(
                        quitLabel.getX() + quitLabel.getWidth() + 2,
                        quitLabel.getY() - 2
                    );

                    quitLabel.setFrameSequence(GameConfig.highlightSequence);
                    menuLabel.setFrameSequence(GameConfig.normalSequence);
                    retryLabel.setFrameSequence(GameConfig.normalSequence);

                } else {

                    // quit -> retry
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
                    quitLabel.setFrameSequence(GameConfig.normalSequence);
                }

            } else if ((KeyState.isJustPressed(KeyState.KEY_DOWN) || KeyState.isJustPressed(KeyState.KEY_8) ||
                        KeyState.isJustPressed(KeyState.KEY_B)) && !GameConfig.rotatedControls ||
                       (KeyState.isJustPressed(KeyState.KEY_LEFT) || KeyState.isJustPressed(KeyState.KEY_4) ||
                        KeyState.isJustPressed(KeyState.KEY_F)) && GameConfig.rotatedControls) {

                if (leftArrow.getY() == retryLabel.getY() - 2) {

                    // retry -> quit
                    leftArrow.setPosition(
                        quitLabel.getX() - leftArrow.getWidth() - 2,
                        quitLabel.getY() - 2
                    );

                    rightArrow.setPosition(
                        quitLabel.getX() + quitLabel.getWidth() + 2,
                        quitLabel.getY() - 2
                    );

                    quitLabel.setFrameSequence(GameConfig.highlightSequence);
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
                    quitLabel.setFrameSequence(GameConfig.normalSequence);

                } else {

                    // quit -> menu
                    leftArrow.setPosition(
                        menuLabel.getX() - leftArrow.getWidth() - 2,
                        menuLabel.getY() - 2
                    );

                    rightArrow.setPosition(
                        menuLabel.getX() + menuLabel.getWidth() + 2,
                        menuLabel.getY() - 2
                    );

                    menuLabel.setFrameSequence(GameConfig.highlightSequence);
                    quitLabel.setFrameSequence(GameConfig.normalSequence);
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

                GameConfig.savedCoins = hero.coins;

                // Confirming records the choice in stage; removeSprites then sets level.finished
                // so onUpdate leaves to the matching screen.
                if (leftArrow.getY() == menuLabel.getY() - 2) {
                    stage = 1;
                    GameConfig.saveData();
                    removeSprites();

                } else if (leftArrow.getY() == retryLabel.getY() - 2) {
                    stage = 0;
                    GameConfig.saveData();
                    removeSprites();

                } else {
                    stage = 2;
                    GameConfig.saveData();
                    removeSprites();
                }
            }
        }

        // =========================================================
        // LEVEL COMPLETION SYSTEM (state 2 -> transition out)
        // =========================================================
        if (gameState == 2 && hero.bodySprite.getY() < GameView.getPainter().getOffset().getY() - 20) {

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

            GameConfig.savedScore = hero.distance;
            GameConfig.savedCoins = hero.coins;
            GameConfig.saveData();

            stage = 3;

            removeSprites();
        }

        // =========================================================
        // MESSAGE OVERLAY SYSTEM (rising alert banner)
        // =========================================================
        if (messageShown && !paused) {

            // float upward
            if (messageY > GameView.getPainter().getOffset().getY() + GameConfig.screenHeight - 36) {

                messageY -= 3;

                messageSprite.setPosition(new Point(
                    GameView.getPainter().getOffset().getX() + (GameConfig.screenWidth / 2) - 114,
                    messageY
                ));

            } else {

                // hold time
                messageTimer++;

                if (messageTimer < 30) {

                    messageSprite.setPosition(new Point(
                        GameView.getPainter().getOffset().getX() + (GameConfig.screenWidth / 2) - 114,
                        GameView.getPainter().getOffset().getY() + GameConfig.screenHeight - 37
                    ));

                } else {

                    // clear message
                    messageSprite.setPosition(0, GameConfig.hiddenY);
                    messageShown = false;
                }
            }
        }

        if (!paused && !level.finished) {
            // The return value is ignored; only the call itself has any effect here.
            KeyState.isJustPressed(KeyState.KEY_Z);
        }
    }

    /**
     * Called when the scene is removed or interrupted: it pauses music and the countdown and shows
     * the pause overlay.
     */
    public final void onRemoved() {
        try {
            if (GameConfig.soundEnabled && music != null) {
                music.stop();
            }

            frameTimer.setPaused(true);
            paused = true;
            sound.show();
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

                if (!KeyState.noKeysPressed()) {
                    frameTimer.setPaused(false);
                    paused = false;
                    sound.hide();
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
        int i;
        int k;

        if (!level.finished) {

            painter.setColor(0x5BB8FF);
            painter.fillRectAt(new Point(0, 0), GameConfig.screenWidth, GameConfig.screenHeight);

            StageTwoLane level;
            Painter p;
            level = this.level;

            p = painter;
            p.setUseOffset(true);

            for (i = 0; i < level.leftRows.length; i++) {
                for (k = 0; k < level.leftRows[i].ys.length; k++) {
                    // Only rows from 100 px above to 200 px below the visible area are drawn.
                    if (level.leftRows[i].ys[k] >= GameView.getPainter().getOffset().getY() - 100 &&
                            level.leftRows[i].ys[k] < GameView.getPainter().getOffset().getY() + GameConfig.screenHeight +
                            200) {
                        // Each kind is drawn as a combination of the three hazard images, all at
                        // the row origin.
                        switch (level.leftRows[i].kinds[k]) {
                        case 1:
                            p.drawImageAt(Assets.segmentLeftImage, new Point(
                                              level.leftRows[i].rowX,
                                              level.leftRows[i].ys[k]
                                          ), 0);

                            p.drawImageAt(Assets.segmentMiddleImage, new Point(
                                              level.leftRows[i].rowX,
                                              level.leftRows[i].ys[k]
                                          ), 0);
                            break;
                        case 2:
                            p.drawImageAt(Assets.segmentRightImage, new Point(
                                              level.leftRows[i].rowX,
                                              level.leftRows[i].ys[k]
                                          ), 0);
                            break;
                        case 3:
                            p.drawImageAt(Assets.segmentLeftImage, new Point(
                                              level.leftRows[i].rowX,
                                              level.leftRows[i].ys[k]
                                          ), 0);

                            p.drawImageAt(Assets.segmentRightImage, new Point(
                                              level.leftRows[i].rowX,
                                              level.leftRows[i].ys[k]
                                          ), 0);
                            break;
                        case 4:
                            p.drawImageAt(Assets.segmentMiddleImage, new Point(
                                              level.leftRows[i].rowX,
                                              level.leftRows[i].ys[k]
                                          ), 0);
                            break;
                        case 5:
                            p.drawImageAt(Assets.segmentLeftImage, new Point(
                                              level.leftRows[i].rowX,
                                              level.leftRows[i].ys[k]
                                          ), 0);
                            break;
                        case 6:
                            p.drawImageAt(Assets.segmentMiddleImage, new Point(
                                              level.leftRows[i].rowX,
                                              level.leftRows[i].ys[k]
                                          ), 0);

                            p.drawImageAt(Assets.segmentRightImage, new Point(
                                              level.leftRows[i].rowX,
                                              level.leftRows[i].ys[k]
                                          ), 0);
                            break;
                        case 7:
                            p.drawImageAt(Assets.segmentLeftImage, new Point(
                                              level.leftRows[i].rowX,
                                              level.leftRows[i].ys[k]
                                          ), 0);

                            p.drawImageAt(Assets.segmentMiddleImage, new Point(
                                              level.leftRows[i].rowX,
                                              level.leftRows[i].ys[k]
                                          ), 0);

                            p.drawImageAt(Assets.segmentRightImage, new Point(
                                              level.leftRows[i].rowX,
                                              level.leftRows[i].ys[k]
                                          ), 0);
                            break;
                        case 8:
                            p.drawImageAt(Assets.segmentLeftImage, new Point(
                                              level.leftRows[i].rowX,
                                              level.leftRows[i].ys[k]
                                          ), 0);

                            p.drawImageAt(Assets.segmentMiddleImage, new Point(
                                              level.leftRows[i].rowX,
                                              level.leftRows[i].ys[k]
                                          ), 0);
                            break;
                        case 9:
                            p.drawImageAt(Assets.segmentRightImage, new Point(
                                              level.leftRows[i].rowX,
                                              level.leftRows[i].ys[k]
                                          ), 0);
                            break;
                        case 10:
                            p.drawImageAt(Assets.segmentLeftImage, new Point(
                                              level.leftRows[i].rowX,
                                              level.leftRows[i].ys[k]
                                          ), 0);

                            p.drawImageAt(Assets.segmentRightImage, new Point(
                                              level.leftRows[i].rowX,
                                              level.leftRows[i].ys[k]
                                          ), 0);
                            break;
                        case 11:
                            p.drawImageAt(Assets.segmentMiddleImage, new Point(
                                              level.leftRows[i].rowX,
                                              level.leftRows[i].ys[k]
                                          ), 0);
                            break;
                        case 12:
                            p.drawImageAt(Assets.segmentLeftImage, new Point(
                                              level.leftRows[i].rowX,
                                              level.leftRows[i].ys[k]
                                          ), 0);
                            break;
                        case 13:
                            p.drawImageAt(Assets.segmentMiddleImage, new Point(
                                              level.leftRows[i].rowX,
                                              level.leftRows[i].ys[k]
                                          ), 0);

                            p.drawImageAt(Assets.segmentRightImage, new Point(
                                              level.leftRows[i].rowX,
                                              level.leftRows[i].ys[k]
                                          ), 0);
                            break;
                        default:
                            p.drawImageAt(Assets.segmentLeftImage, new Point(
                                              level.leftRows[i].rowX,
                                              level.leftRows[i].ys[k]
                                          ), 0);

                            p.drawImageAt(Assets.segmentMiddleImage, new Point(
                                              level.leftRows[i].rowX,
                                              level.leftRows[i].ys[k]
                                          ), 0);

                            p.drawImageAt(Assets.segmentRightImage, new Point(
                                              level.leftRows[i].rowX,
                                              level.leftRows[i].ys[k]
                                          ), 0);
                            break;
                        }
                        p.drawImageAt(Assets.laneLeft, new Point(
                                          0f,
                                          level.leftRows[i].ys[k]
                                      ), 0);
                    }
                }
            }

            for (i = 0; i < level.rightRows.length; i++) {
                for (k = 0; k < level.rightRows[i].ys.length; k++) {
                    if (level.rightRows[i].ys[k] >= GameView.getPainter().getOffset().getY() - 100 &&
                            level.rightRows[i].ys[k] < GameView.getPainter().getOffset().getY() + GameConfig.screenHeight +
                            200) {
                        switch (level.rightRows[i].kinds[k]) {
                        case 1:
                            p.drawImageAt(Assets.segmentLeftImage, new Point(
                                              level.rightRows[i].rowX,
                                              level.rightRows[i].ys[k]
                                          ), 0);

                            p.drawImageAt(Assets.segmentMiddleImage, new Point(
                                              level.rightRows[i].rowX,
                                              level.rightRows[i].ys[k]
                                          ), 0);
                            break;
                        case 2:
                            p.drawImageAt(Assets.segmentRightImage, new Point(
                                              level.rightRows[i].rowX,
                                              level.rightRows[i].ys[k]
                                          ), 0);
                            break;
                        case 3:
                            p.drawImageAt(Assets.segmentLeftImage, new Point(
                                              level.rightRows[i].rowX,
                                              level.rightRows[i].ys[k]
                                          ), 0);

                            p.drawImageAt(Assets.segmentRightImage, new Point(
                                              level.rightRows[i].rowX,
                                              level.rightRows[i].ys[k]
                                          ), 0);
                            break;
                        case 4:
                            p.drawImageAt(Assets.segmentMiddleImage, new Point(
                                              level.rightRows[i].rowX,
                                              level.rightRows[i].ys[k]
                                          ), 0);
                            break;
                        case 5:
                            p.drawImageAt(Assets.segmentLeftImage, new Point(
                                              level.rightRows[i].rowX,
                                              level.rightRows[i].ys[k]
                                          ), 0);
                            break;
                        case 6:
                            p.drawImageAt(Assets.segmentMiddleImage, new Point(
                                              level.rightRows[i].rowX,
                                              level.rightRows[i].ys[k]
                                          ), 0);

                            p.drawImageAt(Assets.segmentRightImage, new Point(
                                              level.rightRows[i].rowX,
                                              level.rightRows[i].ys[k]
                                          ), 0);
                            break;
                        case 7:
                            p.drawImageAt(Assets.segmentLeftImage, new Point(
                                              level.rightRows[i].rowX,
                                              level.rightRows[i].ys[k]
                                          ), 0);

                            p.drawImageAt(Assets.segmentMiddleImage, new Point(
                                              level.rightRows[i].rowX,
                                              level.rightRows[i].ys[k]
                                          ), 0);

                            p.drawImageAt(Assets.segmentRightImage, new Point(
                                              level.rightRows[i].rowX,
                                              level.rightRows[i].ys[k]
                                          ), 0);
                            break;
                        case 8:
                            p.drawImageAt(Assets.segmentLeftImage, new Point(
                                              level.rightRows[i].rowX,
                                              level.rightRows[i].ys[k]
                                          ), 0);

                            p.drawImageAt(Assets.segmentMiddleImage, new Point(
                                              level.rightRows[i].rowX,
                                              level.rightRows[i].ys[k]
                                          ), 0);
                            break;
                        case 9:
                            p.drawImageAt(Assets.segmentRightImage, new Point(
                                              level.rightRows[i].rowX,
                                              level.rightRows[i].ys[k]
                                          ), 0);
                            break;
                        case 10:
                            p.drawImageAt(Assets.segmentLeftImage, new Point(
                                              level.rightRows[i].rowX,
                                              level.rightRows[i].ys[k]
                                          ), 0);

                            p.drawImageAt(Assets.segmentRightImage, new Point(
                                              level.rightRows[i].rowX,
                                              level.rightRows[i].ys[k]
                                          ), 0);
                            break;
                        case 11:
                            p.drawImageAt(Assets.segmentMiddleImage, new Point(
                                              level.rightRows[i].rowX,
                                              level.rightRows[i].ys[k]
                                          ), 0);
                            break;
                        case 12:
                            p.drawImageAt(Assets.segmentLeftImage, new Point(
                                              level.rightRows[i].rowX,
                                              level.rightRows[i].ys[k]
                                          ), 0);
                            break;
                        case 13:
                            p.drawImageAt(Assets.segmentMiddleImage, new Point(
                                              level.rightRows[i].rowX,
                                              level.rightRows[i].ys[k]
                                          ), 0);

                            p.drawImageAt(Assets.segmentRightImage, new Point(
                                              level.rightRows[i].rowX,
                                              level.rightRows[i].ys[k]
                                          ), 0);
                            break;
                        default:
                            p.drawImageAt(Assets.segmentLeftImage, new Point(
                                              level.rightRows[i].rowX,
                                              level.rightRows[i].ys[k]
                                          ), 0);

                            p.drawImageAt(Assets.segmentMiddleImage, new Point(
                                              level.rightRows[i].rowX,
                                              level.rightRows[i].ys[k]
                                          ), 0);

                            p.drawImageAt(Assets.segmentRightImage, new Point(
                                              level.rightRows[i].rowX,
                                              level.rightRows[i].ys[k]
                                          ), 0);
                            break;
                        }

                        p.drawImageAt(Assets.laneRight, new Point(
                                          315f,
                                          level.rightRows[i].ys[k]
                                      ), 0);
                    }
                }
            }

            if (level.spring.getY() != GameConfig.hiddenY) {
                p.drawImageAt(Assets.hangerImage, new Point(
                                  level.spring.getX() + 6,
                                  level.spring.getY() + 16
                              ), 0);
            }

            for (i = 0; i < level.platforms.xs.length; i++) {
                // Crumbling blocks (kind 1) show the alert image while ready, the warn image for
                // one timer count after being used, and then nothing. Normal blocks draw only
                // while enabled.
                if (level.platforms.kinds[i] == 1) {
                    p.drawImageAt(Assets.hangerImage, new Point(
                                      level.platforms.xs[i] + 8,
                                      level.platforms.ys[i] - 41
                                  ), 0);

                    if (level.platforms.timers[i].getCount() == 0 && level.platforms.enabled[i]) {
                        p.drawImageAt(Assets.crumblingBlockImage, new Point(
                                          level.platforms.xs[i],
                                          level.platforms.ys[i] - 6
                                      ), 0);
                    } else if (level.platforms.timers[i].getCount() < 2 && level.platforms.timers[i].getCount() != 0) {
                        p.drawImageAt(Assets.crackImage, new Point(
                                          level.platforms.xs[i],
                                          level.platforms.ys[i] - 6
                                      ), 0);
                    }
                } else if (level.platforms.enabled[i]) {
                    p.drawImageAt(Assets.hangerImage, new Point(
                                      level.platforms.xs[i] + 8,
                                      level.platforms.ys[i] - 41
                                  ), 0);

                    p.drawImageAt(Assets.normalBlockImage, new Point(
                                      level.platforms.xs[i],
                                      level.platforms.ys[i] - 6
                                  ), 0);
                }
            }

            if (warning) {
                painter.drawImageAt(Assets.warningImage, new Point(
                                        level.hazards[0].sprite.getX() + 75,
                                        GameView.getPainter().getOffset().getY()
                                    ), 0);
            }

            if (pickupState.y >= GameView.getPainter().getOffset().getY() && !pickupState.collected) {
                painter.drawImageAt(Assets.clockImage, new Point(
                                        pickupState.x,
                                        pickupState.y
                                    ), 0);
            }
        }
    }

    /**
     * Moves the hero and, outside state 2, the camera and HUD by the same amount. While effect 1
     * is active the current speed overrides the requested amount.
     */
    private void scrollWorld(int pixels) {
        int distance;
        int i;

        distance = pixels;
        if (hero.powerState == 1) {
            distance = (int) scrollSpeed;
        }

        scrolling = true;

        hero.bodySprite.setPosition(hero.bodySprite.getX(), hero.bodySprite.getY() + distance);

        // The probe re-alignment must match the block in onLateUpdate, so any offset change has to
        // be made in both places.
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
        cameraOffset.setXY(0, distance);

        if (gameState != 2) {

            GameView.getPainter().setOffset(GameView.getPainter().getOffset().plus(cameraOffset));

            scoreLabel.setPosition(scoreLabel.getX(), scoreLabel.getY() + distance);
            coinHud.setPosition(coinHud.getX(), coinHud.getY() + distance);
            pauseButton.setPosition(pauseButton.getX(), pauseButton.getY() + distance);

            coinTally.update(new Point(
                                 GameView.getPainter().getOffset().getX() - 5,
                                 coinTally.getY() + distance
                             ));

            scoreTally.update(new Point(scoreTally.getX(), scoreTally.getY() + distance));

            coinTally.setValue(hero.distance, true);
            scoreTally.setValue(hero.coins, false);

            distanceTally.update(new Point(
                                     GameView.getPainter().getOffset().getX() + (GameConfig.screenWidth / 2) - 11,
                                     distanceTally.getY() + distance
                                 ));

            distanceTally.setValue(lives, true);

            // The banner moves with the camera only once it is on screen, so a rising banner keeps
            // its own motion.
            if (messageY >= GameView.getPainter().getOffset().getY() + GameConfig.screenHeight - 37) {
                messageY += distance;
            }

            // Collisions are rechecked after the shift so a block passed during the scroll still
            // registers.
            for (i = 0; i < level.platforms.xs.length; i++) {
                checkBlockCollision(i);
            }
        }

        if (hero.bodySprite.getY() < groundY) {
            dropping = true;
            groundY = hero.bodySprite.getY();
        }
    }

    /**
     * Shifts the hero, camera and HUD horizontally; callers keep the camera within 0..100.
     */
    private void moveWorld(int pixels) {
        hero.bodySprite.setPosition(hero.bodySprite.getX() + pixels, hero.bodySprite.getY());
        hero.helmSprite.setPosition(hero.bodySprite.getPosition());
        cameraOffset.setXY(pixels, 0);

        GameView.getPainter().setOffset(GameView.getPainter().getOffset().plus(cameraOffset));

        scoreLabel.setPosition(scoreLabel.getX() + pixels, scoreLabel.getY());
        coinHud.setPosition(coinHud.getX() + pixels, coinHud.getY());
        pauseButton.setPosition(pauseButton.getX() + pixels, pauseButton.getY());

        coinTally.update(new Point(
                             GameView.getPainter().getOffset().getX() - 5,
                             coinTally.getY()
                         ));

        scoreTally.update(
            new Point(scoreTally.getX() + pixels, scoreTally.getY())
        );

        coinTally.setValue(hero.distance, true);
        scoreTally.setValue(hero.coins, false);

        distanceTally.update(new Point(
                                 GameView.getPainter().getOffset().getX() + (GameConfig.screenWidth / 2) - 11,
                                 distanceTally.getY()
                             ));

        distanceTally.setValue(lives, true);
    }

    /**
     * Per-block landing logic. On a successful landing it also places hazards, shooters, the trap,
     * effects, the bounce surface and lives pickups, so spawning only happens as the hero lands.
     * blockView is the tile slot index.
     */
    private void checkBlockCollision(int blockView) {
        int slotA;
        int slotB;
        int laneIndex;
        int rowA;
        int empty;
        int shooterIndex;
        int blockId;
        int n;
        int q;

        // Changes the pose to frame1 just before touchdown. Normal blocks are 47 px wide and
        // crumbling blocks 53.
        if ((hero.feetBox.getY() + hero.feetBox.getHeight() >= level.platforms.ys[blockView] - 5) &&
                (hero.feetBox.getX() >= level.platforms.xs[blockView] ||
                 hero.feetBox.getX() + hero.feetBox.getWidth() >= level.platforms.xs[blockView]) &&
                ((hero.feetBox.getX() <= level.platforms.xs[blockView] + 47 &&
                  level.platforms.kinds[blockView] == 0) || (hero.feetBox.getX() <= level.platforms.xs[blockView] +
                         53 && level.platforms.kinds[blockView] == 1)) &&
                level.platforms.armed[blockView] && scrollSpeed > 0) {
            hero.bodySprite.setFrameSequence(GameConfig.frame1);
            hero.helmSprite.setFrameSequence(GameConfig.frame1);
        }

        // A block is armed only while the foot probe is above it, so the hero passes up through
        // blocks and lands only when coming down.
        if (hero.footSprite.getY() + hero.footSprite.getHeight() <=
                level.platforms.ys[blockView] && (level.platforms.kinds[blockView] == 0 ||
                                                (level.platforms.kinds[blockView] == 1 &&
                                                 level.platforms.timers[blockView].getCount() == 0)) &&
                level.platforms.enabled[blockView]) {
            level.platforms.armed[blockView] = true;
        }

        if (hero.bodySprite.getY() >
                level.platforms.ys[blockView] && (level.platforms.kinds[blockView] == 0 ||
                                                (level.platforms.kinds[blockView] == 1 &&
                                                 level.platforms.timers[blockView].getCount() == 0)) &&
                level.platforms.enabled[blockView]) {
            level.platforms.armed[blockView] = false;
        }

        // Landing needs an armed block and a downward speed above 1. Effect 1 lands on any block
        // it overlaps but skips the bounce.
        if ((hero.footSprite.getY() + hero.footSprite.getHeight() + 5 >= level.platforms.ys[blockView]) &&
                (hero.footSprite.getX() >= level.platforms.xs[blockView] ||
                 hero.footSprite.getX() + hero.footSprite.getWidth() >= level.platforms.xs[blockView]) &&
                ((hero.feetBox.getX() <= level.platforms.xs[blockView] + 47 &&
                  level.platforms.kinds[blockView] == 0) || (hero.feetBox.getX() <= level.platforms.xs[blockView] +
                         53 && level.platforms.kinds[blockView] == 1)) &&
                ((level.platforms.armed[blockView] && scrollSpeed > 1) || hero.powerState == 1)) {

            if (hero.powerState != 1) {
                if (hero.bodySprite.getY() != level.platforms.ys[blockView] - hero.bodySprite.getHeight()) {
                    hero.bodySprite.setPosition(
                        hero.bodySprite.getX(),
                        level.platforms.ys[blockView] - hero.bodySprite.getHeight()
                    );

                    hero.helmSprite.setPosition(hero.bodySprite.getPosition());
                }

                hero.bodySprite.setFrameSequence(GameConfig.frame2);
                scrollSpeed = GameConfig.jumpSpeed;

                hero.hurt = false;
                scrolling = false;
                hero.bounceCount++;

                // Crumbling blocks disable themselves and start their timer after one landing.
                if (level.platforms.kinds[blockView] == 1) {
                    level.platforms.enabled[blockView] = false;
                    level.platforms.armed[blockView] = false;
                    level.platforms.timers[blockView].start();
                }
            }

            // laneFlag picks which row (top or bottom) later spawns look in; every placed block
            // gets laneFlag set to true.
            if (level.platforms.laneFlag[blockView]) {
                hero.laneIndex = 0;
            } else {
                hero.laneIndex = 1;
            }

            // cannon placement
            if ((hero.distance % 700) <= 40 && hero.distance >= 750 && level.hazards[0].sprite.getY() == GameConfig.hiddenY) {

                slotA = 0;
                for (n = 0; n < (level.leftRows.length - 1); n++) {
                    for (q = 0; q < level.leftRows[n].ys.length; q++) {
                        if (level.leftRows[n].ys[q] >= GameView.getPainter().getOffset().getY() - 200 &&
                                level.leftRows[n].ys[q] < GameView.getPainter().getOffset().getY()) {
                            slotA = n;
                            break;
                        }
                    }
                }

                slotB = level.leftRows[slotA].ys.length - 1;

                if (RandomRange.randomInt(0, 1) == 0) {
                    level.hazards[1].sprite.setPosition(
                        level.leftRows[slotA].rowX + 12,
                        level.leftRows[slotA].ys[slotB] + 9
                    );
                } else {
                    level.hazards[1].sprite.setPosition(
                        level.leftRows[slotA].rowX + 122,
                        level.leftRows[slotA].ys[slotB] + 9
                    );
                }

                // Cannon 0 (the warning marker) sits 39 px below cannon 1.
                level.hazards[0].sprite.setPosition(
                    level.hazards[1].sprite.getX(),
                    level.hazards[1].sprite.getY() + 39
                );

                level.hazards[0].sprite.setVisible(false);
            }

            // shooter placement
            if ((hero.distance % 300) <= 40 && hero.distance >= 50) {

                n = 0;
                q = 0;

                if (RandomRange.randomInt(0, 100) < 60) {
                    shooterIndex = RandomRange.randomInt(2, level.shooters.length - 1);
                } else {
                    shooterIndex = RandomRange.randomInt(0, 1);
                }

                if (level.shooters[shooterIndex].baseSprite.getY() == GameConfig.hiddenY) {
                    if (hero.laneIndex == 0) {
                        for (slotA = 0; slotA < level.leftRows.length; slotA++) {
                            for (slotB = 0; slotB < level.leftRows[slotA].ys.length; slotB++) {
                                if (level.leftRows[slotA].ys[slotB] >= GameView.getPainter().getOffset().getY() - 100 &&
                                        level.leftRows[slotA].ys[slotB] < GameView.getPainter().getOffset().getY()) {
                                    n = slotB;
                                    q = slotA;
                                    break;
                                }
                            }

                            // n stays 0 when the match is the row's first entry, so the outer loop
                            // keeps going and the last row with a match at entry 0 wins.
                            if (n != 0) {
                                break;
                            }
                        }

                        blockId = RandomRange.randomInt(n, level.leftRows[q].ys.length - 1);

                        // Shooters are skipped on entries holding a cannon; then the sprites are
                        // still queued at their parked position.
                        if (level.leftRows[q].ys[blockId] + 9 != level.hazards[0].sprite.getY() &&
                                level.leftRows[q].ys[blockId] + 9 != level.hazards[1].sprite.getY()) {
                            // Shooter columns match the block columns with +8 (12, 67, 122) and a
                            // 15 px drop.
                            switch (level.leftRows[q].kinds[blockId]) {
                            case 1:
                                level.shooters[shooterIndex].setPosition(
                                    level.leftRows[q].rowX + (RandomRange.randomInt(0, 1) * 55 + 12),
                                    level.leftRows[q].ys[blockId] + 15
                                );
                                break;
                            case 2:
                                level.shooters[shooterIndex].setPosition(
                                    level.leftRows[q].rowX + 122,
                                    level.leftRows[q].ys[blockId] + 15
                                );
                                break;
                            case 3:
                                if (RandomRange.randomInt(0, 1) == 0) {
                                    level.shooters[shooterIndex].setPosition(
                                        level.leftRows[q].rowX + 12,
                                        level.leftRows[q].ys[blockId] + 15
                                    );
                                } else {
                                    level.shooters[shooterIndex].setPosition(
                                        level.leftRows[q].rowX + 122,
                                        level.leftRows[q].ys[blockId] + 15
                                    );
                                }
                                break;
                            case 4:
                                level.shooters[shooterIndex].setPosition(
                                    level.leftRows[q].rowX + 67,
                                    level.leftRows[q].ys[blockId] + 15
                                );
                                break;
                            case 5:
                                level.shooters[shooterIndex].setPosition(
                                    level.leftRows[q].rowX + 12,
                                    level.leftRows[q].ys[blockId] + 15
                                );
                                break;
                            case 6:
                                level.shooters[shooterIndex].setPosition(
                                    level.leftRows[q].rowX + (RandomRange.randomInt(1, 2) * 55 + 12),
                                    level.leftRows[q].ys[blockId] + 15
                                );
                                break;
                            case 7:
                                level.shooters[shooterIndex].setPosition(
                                    level.leftRows[q].rowX + (RandomRange.randomInt(0, 2) * 55 + 12),
                                    level.leftRows[q].ys[blockId] + 15
                                );
                                break;
                            case 8:
                                level.shooters[shooterIndex].setPosition(
                                    level.leftRows[q].rowX + (RandomRange.randomInt(0, 1) * 55 + 12),
                                    level.leftRows[q].ys[blockId] + 15
                                );
                                break;
                            case 9:
                                level.shooters[shooterIndex].setPosition(
                                    level.leftRows[q].rowX + 122,
                                    level.leftRows[q].ys[blockId] + 15
                                );
                                break;
                            case 10:
                                if (RandomRange.randomInt(0, 1) == 0) {
                                    level.shooters[shooterIndex].setPosition(
                                        level.leftRows[q].rowX + 12,
                                        level.leftRows[q].ys[blockId] + 15
                                    );
                                } else {
                                    level.shooters[shooterIndex].setPosition(
                                        level.leftRows[q].rowX + 122,
                                        level.leftRows[q].ys[blockId] + 15
                                    );
                                }
                                break;
                            case 11:
                                level.shooters[shooterIndex].setPosition(
                                    level.leftRows[q].rowX + 67,
                                    level.leftRows[q].ys[blockId] + 15
                                );
                                break;
                            case 12:
                                level.shooters[shooterIndex].setPosition(
                                    level.leftRows[q].rowX + 12,
                                    level.leftRows[q].ys[blockId] + 15
                                );
                                break;
                            case 13:
                                level.shooters[shooterIndex].setPosition(
                                    level.leftRows[q].rowX + (RandomRange.randomInt(1, 2) * 55 + 12),
                                    level.leftRows[q].ys[blockId] + 15
                                );
                                break;
                            default:
                                level.shooters[shooterIndex].setPosition(
                                    level.leftRows[q].rowX + (RandomRange.randomInt(0, 2) * 55 + 12),
                                    level.leftRows[q].ys[blockId] + 15
                                );
                                break;
                            }
                        }
                    } else {
                        for (slotA = 0; slotA < level.rightRows.length; slotA++) {
                            for (slotB = 0; slotB < level.rightRows[slotA].ys.length; slotB++) {
                                if (level.rightRows[slotA].ys[slotB] >=
                                        GameView.getPainter().getOffset().getY() - 100 && level.rightRows[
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

                        blockId = RandomRange.randomInt(n, level.rightRows[q].ys.length - 1);

                        if (level.rightRows[q].ys[blockId] + 9 != level.hazards[
                                0].sprite.getY() && level.rightRows[q].ys[blockId] + 9 !=
                                level.hazards[1].sprite.getY()) {
                            switch (level.rightRows[q].kinds[blockId]) {
                            case 1:
                                level.shooters[shooterIndex].setPosition(
                                    level.rightRows[q].rowX + (RandomRange.randomInt(0, 1) * 55 + 12),
                                    level.rightRows[q].ys[blockId] + 15
                                );
                                break;
                            case 2:
                                level.shooters[shooterIndex].setPosition(
                                    level.rightRows[q].rowX + 122,
                                    level.rightRows[q].ys[blockId] + 15
                                );
                                break;
                            case 3:
                                if (RandomRange.randomInt(0, 1) == 0) {
                                    level.shooters[shooterIndex].setPosition(
                                        level.rightRows[q].rowX + 12,
                                        level.rightRows[q].ys[blockId] + 15
                                    );
                                } else {
                                    level.shooters[shooterIndex].setPosition(
                                        level.rightRows[q].rowX + 122,
                                        level.rightRows[q].ys[blockId] + 15
                                    );
                                }
                                break;
                            case 4:
                                level.shooters[shooterIndex].setPosition(
                                    level.rightRows[q].rowX + 67,
                                    level.rightRows[q].ys[blockId] + 15
                                );
                                break;
                            case 5:
                                level.shooters[shooterIndex].setPosition(
                                    level.rightRows[q].rowX + 12,
                                    level.rightRows[q].ys[blockId] + 15
                                );
                                break;
                            case 6:
                                level.shooters[shooterIndex].setPosition(
                                    level.rightRows[q].rowX + (RandomRange.randomInt(1, 2) * 55 + 12),
                                    level.rightRows[q].ys[blockId] + 15
                                );
                                break;
                            case 7:
                                level.shooters[shooterIndex].setPosition(
                                    level.rightRows[q].rowX + (RandomRange.randomInt(0, 2) * 55 + 12),
                                    level.rightRows[q].ys[blockId] + 15
                                );
                                break;
                            case 8:
                                level.shooters[shooterIndex].setPosition(
                                    level.rightRows[q].rowX + (RandomRange.randomInt(0, 1) * 55 + 12),
                                    level.rightRows[q].ys[blockId] + 15
                                );
                                break;
                            case 9:
                                level.shooters[shooterIndex].setPosition(
                                    level.rightRows[q].rowX + 122,
                                    level.rightRows[q].ys[blockId] + 15
                                );
                                break;
                            case 10:
                                if (RandomRange.randomInt(0, 1) == 0) {
                                    level.shooters[shooterIndex].setPosition(
                                        level.rightRows[q].rowX + 12,
                                        level.rightRows[q].ys[blockId] + 15
                                    );
                                } else {
                                    level.shooters[shooterIndex].setPosition(
                                        level.rightRows[q].rowX + 122,
                                        level.rightRows[q].ys[blockId] + 15
                                    );
                                }
                                break;
                            case 11:
                                level.shooters[shooterIndex].setPosition(
                                    level.rightRows[q].rowX + 67,
                                    level.rightRows[q].ys[blockId] + 15
                                );
                                break;
                            case 12:
                                level.shooters[shooterIndex].setPosition(
                                    level.rightRows[q].rowX + 12,
                                    level.rightRows[q].ys[blockId] + 15
                                );
                                break;
                            case 13:
                                level.shooters[shooterIndex].setPosition(
                                    level.rightRows[q].rowX + (RandomRange.randomInt(1, 2) * 55 + 12),
                                    level.rightRows[q].ys[blockId] + 15
                                );
                                break;
                            default:
                                level.shooters[shooterIndex].setPosition(
                                    level.rightRows[q].rowX + (RandomRange.randomInt(0, 2) * 55 + 12),
                                    level.rightRows[q].ys[blockId] + 15
                                );
                                break;
                            }
                        }
                    }

                    EntityManager.queueAdd(level.shooters[shooterIndex].shadowSprite);
                    EntityManager.queueAdd(level.shooters[shooterIndex].bodySprite);
                    EntityManager.queueAdd(level.shooters[shooterIndex].baseSprite);

                    switch (level.shooters[shooterIndex].frame) {
                    case 0:
                        level.drops[shooterIndex].setPose(
                            0,
                            level.shooters[shooterIndex].baseSprite.getX() +
                            level.shooters[shooterIndex].baseSprite.getWidth() / 2,
                            level.shooters[shooterIndex].baseSprite.getY(),
                            true
                        );
                        break;
                    case 1:
                        level.drops[shooterIndex].setPose(
                            1,
                            level.shooters[shooterIndex].baseSprite.getX() +
                            level.shooters[shooterIndex].baseSprite.getWidth() / 2,
                            level.shooters[shooterIndex].baseSprite.getY(),
                            true
                        );
                        break;
                    default:
                        level.drops[shooterIndex].setPose(
                            0,
                            level.shooters[shooterIndex].baseSprite.getX() +
                            level.shooters[shooterIndex].baseSprite.getWidth() / 2,
                            level.shooters[shooterIndex].baseSprite.getY(),
                            false
                        );
                        break;
                    }

                    if (!EntityManager.contains(level.drops[shooterIndex].sprite)) {
                        EntityManager.queueAdd(level.drops[shooterIndex].sprite);
                    }
                }
            }

            // trap placement
            if ((hero.distance % 100) <= 40 && hero.distance >= 50 && level.trap.topSprite.getY() == GameConfig.hiddenY) {

                for (n = 0; n < level.rightRows.length; n++) {
                    for (q = 0; q < level.rightRows[n].ys.length; q++) {
                        if (level.rightRows[n].ys[q] >= GameView.getPainter().getOffset().getY() - 100 &&
                                level.rightRows[n].ys[q] < GameView.getPainter().getOffset().getY()) {
                            level.trap.setPosition(level.rightRows[n].rowX - 7, level.rightRows[n].ys[q]);
                            // This break leaves only the inner loop, so the last visible
                            // bottom-row entry decides the trap position.
                            break;
                        }
                    }
                }
            }

            // effect placement
            if ((hero.distance % 100) <= 40 && hero.distance >= 50 && level.flyer.sprite.getY() == GameConfig.hiddenY) {
                if (RandomRange.randomInt(0, 1) == 0) {
                    level.flyer.enter((int) GameView.getPainter().getOffset().getY(), true);
                } else {
                    level.flyer.enter((int) GameView.getPainter().getOffset().getY(), false);
                }
            }

            // bounce surface placement, rarer with distance
            empty = 10 + hero.distance / 100;
            if (empty > 80) {
                empty = 80;
            }

            if (RandomRange.randomInt(50, 100) > empty && level.spring.getY() == GameConfig.hiddenY) {

                n = 0;
                q = 0;

                if (hero.laneIndex == 0) {
                    for (rowA = 0; rowA < level.leftRows.length; rowA++) {
                        for (blockId = 0; blockId < level.leftRows[rowA].ys.length; blockId++) {
                            if (level.leftRows[rowA].ys[blockId] >= GameView.getPainter().getOffset().getY() - 100 &&
                                    level.leftRows[rowA].ys[blockId] < GameView.getPainter().getOffset().getY()) {
                                n = blockId;
                                q = rowA;
                                break;
                            }
                        }

                        if (n != 0) {
                            break;
                        }
                    }

                    level.spring.setPosition(
                        level.leftRows[q].rowX + (RandomRange.randomInt(0, 2) * 55 + 6),
                        level.leftRows[q].ys[n]
                    );
                } else {
                    for (rowA = 0; rowA < level.rightRows.length; rowA++) {
                        for (blockId = 0; blockId < level.rightRows[rowA].ys.length; blockId++) {
                            if (level.rightRows[rowA].ys[blockId] >= GameView.getPainter().getOffset().getY() - 100 &&
                                    level.rightRows[rowA].ys[blockId] < GameView.getPainter().getOffset().getY()) {
                                n = blockId;
                                q = rowA;
                                break;
                            }
                        }
                    }

                    level.spring.setPosition(
                        level.rightRows[q].rowX + (RandomRange.randomInt(0, 2) * 55 + 6),
                        level.rightRows[q].ys[n]
                    );
                }
            }

            // Lives pickups are placed on blocks in column x 124 or 179 above the camera. The
            // triggered check and flag use the landed block's index, not the candidate n.
            if (pickupState.clocksLeft > 0 && pickupState.y == GameConfig.hiddenY) {

                laneIndex = RandomRange.randomInt(1, 2);

                if (laneIndex == 1) {
                    for (n = 0; n < level.platforms.xs.length; n++) {
                        if (level.platforms.xs[n] == 124 &&
                                level.platforms.ys[n] < GameView.getPainter().getOffset().getY() - 50 &&
                                !level.platforms.triggered[blockView]) {

                            pickupState.x = level.platforms.xs[n] + 9;
                            pickupState.y = level.platforms.ys[n] - pickupState.cellHeight - 3;
                            level.platforms.triggered[blockView] = true;
                            break;
                        }
                    }
                } else {
                    for (n = 0; n < level.platforms.xs.length; n++) {
                        if (level.platforms.xs[n] == 179 &&
                                level.platforms.ys[n] < GameView.getPainter().getOffset().getY() - 50 &&
                                !level.platforms.triggered[blockView]) {

                            pickupState.x = level.platforms.xs[n] + 9;
                            pickupState.y = level.platforms.ys[n] - pickupState.cellHeight - 3;
                            level.platforms.triggered[blockView] = true;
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
    private void checkHazard(int cannonView) {
        if ((hero.hitbox.getY() >= level.hazards[cannonView].sprite.getY() || hero.hitbox.getY() +
                hero.hitbox.getHeight() >= level.hazards[cannonView].sprite.getY()) &&
                hero.hitbox.getY() <= level.hazards[cannonView].sprite.getY() +
                level.hazards[cannonView].sprite.getHeight() &&
                (hero.hitbox.getX() >= level.hazards[cannonView].sprite.getX() + 50 ||
                 hero.hitbox.getX() + hero.hitbox.getWidth() >=
                 level.hazards[cannonView].sprite.getX() + 50) &&
                hero.hitbox.getX() <= level.hazards[cannonView].sprite.getX() +
                level.hazards[cannonView].sprite.getWidth() - 50 &&
                level.hazards[cannonView].sprite.getFrameSequence() == GameConfig.hazardActiveFrames) {

            // apply hit
            if (!hero.hurt && hero.powerState == 0 && !GameConfig.skinPowerActive) {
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
                    savedSpeed = hero.health;
                }

                hero.health = 1000;
                hero.powerState = 3;
                hero.stateTimer = 0;
            }
        }
    }

    /**
     * Trap hit test against the bottom sprite, which only hurts in strikeFrames. A shielded hit also
     * unlocks the trap achievement.
     */
    private void checkPlatform() {

        if ((hero.hitbox.getY() >= level.trap.bottomSprite.getY() || hero.hitbox.getY() +
                hero.hitbox.getHeight() >= level.trap.bottomSprite.getY()) &&
                hero.hitbox.getY() <= level.trap.bottomSprite.getY() + level.trap.bottomSprite.getHeight() &&
                (hero.hitbox.getX() >= level.trap.bottomSprite.getX() ||
                 hero.hitbox.getX() + hero.hitbox.getWidth() >= level.trap.bottomSprite.getX()) &&
                hero.hitbox.getX() <= level.trap.bottomSprite.getX() + level.trap.bottomSprite.getWidth() &&
                level.trap.bottomSprite.getFrameSequence() == level.trap.strikeFrames) {

            // damage / shield handling
            if (!hero.hurt && hero.powerState == 0 && !GameConfig.skinPowerActive) {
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
                    savedSpeed = hero.health;
                }

                hero.health = 1000;
                hero.powerState = 3;
                hero.stateTimer = 0;

                // milestone unlock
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
     * Hazards with state 0 hurt like other hits; states 1 and 2 are pickups that start timed
     * effects. A pickup is ignored while its own effect is already running.
     */
    private void checkPickup(int slot) {

        if ((hero.hitbox.getY() >= level.drops[slot].sprite.getY() ||
                hero.hitbox.getY() + hero.hitbox.getHeight() >= level.drops[slot].sprite.getY()) &&
                hero.hitbox.getY() <= level.drops[slot].sprite.getY() + level.drops[slot].sprite.getHeight() &&
                (hero.hitbox.getX() >= level.drops[slot].sprite.getX() ||
                 hero.hitbox.getX() + hero.hitbox.getWidth() >= level.drops[slot].sprite.getX()) &&
                hero.hitbox.getX() <= level.drops[slot].sprite.getX() + level.drops[slot].sprite.getWidth()) {

            // TYPE 0 - damaging projectile
            if (level.drops[slot].state == 0) {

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
                        savedSpeed = hero.health;
                    }

                    hero.health = 1000;
                    hero.powerState = 3;
                    hero.stateTimer = 0;
                }

                // TYPE 1 - pickup effect 1
            } else if (level.drops[slot].state == 1 && hero.powerState != 1) {

                if (scrolling) {
                    scrolling = false;
                }

                EntityManager.queueRemove(level.drops[slot].sprite);

                // The hit count and speed are saved only when starting from a normal state, so
                // taking effect 1 during invulnerability keeps the earlier saved value.
                if (hero.powerState == 0 && hero.health < 1000) {
                    savedSpeed = hero.health;
                    scrollSpeed = -2;
                }

                // 999999 marks an active pickup effect. It also blocks damage and the shield
                // logic, whose checks require health below 100.
                hero.health = 999999;
                hero.powerState = 1;
                hero.stateTimer = 0;

                hero.bodySprite.setFrameSequence(GameConfig.frame3);
                hero.helmSprite.setFrameSequence(GameConfig.frame3);
                hero.bodySprite.setVisible(true);

                // powerupCount shares the 999 fired sentinel and triggers its achievement at 3.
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

                // TYPE 2 - pickup effect 2
            } else if (level.drops[slot].state == 2 && hero.powerState != 2) {

                EntityManager.queueRemove(level.drops[slot].sprite);

                if (hero.health < 1000) {
                    savedSpeed = hero.health;
                }

                hero.health = 999999;
                hero.powerState = 2;
                hero.stateTimer = 0;

                hero.bodySprite.setFrameSequence(GameConfig.frame3);
                hero.helmSprite.setFrameSequence(GameConfig.frame3);
                hero.bodySprite.setVisible(true);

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

    // =========================================================
    // PICKUP COLLECTION LOGIC
    // =========================================================
    private void collectCoin() {

        // collision test between player probe and active pickup
        if ((hero.hitbox.getY() >= pickupState.y || hero.hitbox.getY() + hero.hitbox.getHeight() >=
                pickupState.y) && hero.hitbox.getY() <= pickupState.y + pickupState.cellHeight &&
                (hero.hitbox.getX() >= pickupState.x ||
                 hero.hitbox.getX() + hero.hitbox.getWidth() >= pickupState.x) &&
                hero.hitbox.getX() <= pickupState.x + pickupState.cellWidth && !pickupState.collected) {

            lives = lives + pickupState.timeBonus;
            pickupState.collected = true;

            pickupState.clocksLeft--;

            pickupState.y = GameConfig.hiddenY;
            if (lives > 5) {
                distanceTally.showAll();
                distanceTally.update(new Point(
                                         GameView.getPainter().getOffset().getX() + (GameConfig.screenWidth / 2) - 11,
                                         distanceTally.getY()
                                     ));
                distanceTally.setValue(lives, true);
                // hidden when using number display
                scoreLabel.setPosition(0, GameConfig.hiddenY);
            } else {
                distanceTally.hideAll();

                scoreLabel.setPosition(
                    (int) GameView.getPainter().getOffset().getX() + 117,
                    (int) GameView.getPainter().getOffset().getY() + 8
                );
            }
        }
    }

}
