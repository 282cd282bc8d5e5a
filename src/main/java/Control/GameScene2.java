/*
 * Runs a scripted intro scene. The player walks in from the right edge, and a ball drops from
 * above onto the companion, which spins upward while the screen shakes. The ball then bounces off
 * a platform and leaves the top of the screen, and an animated title plays before the scene hands
 * over to screen 1. onLateUpdate moves everything with simple gravity and steps an integer state
 * (0 walk-in, 1 ball dropping, 2 landed, 3 ball bounced away), with tickTimer pacing each step.
 * onRender draws the background and the title phases, and ends the round on the last phase.
 * endRound queues every sprite for removal and sets gameOver, after which onUpdate drops the
 * images and sprites and stops the timers. A skip key ends the round early, and two one-time
 * achievement banners rise from the bottom while their saved flags are unset.
 */
package Control;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import engine.EntityManager;
import engine.GameView;
import engine.KeyState;
import unnamed.AnimatedSprite;
import unnamed.ImageLoader;
import unnamed.PlayerSprite;
import unnamed.Point;
import unnamed.AnimStateSelector;
import unnamed.Assets;
import unnamed.TickTimer;
import unnamed.ImageScaler;
import javax.microedition.lcdui.game.Sprite;
import unnamed.IntroScreen;
import unnamed.GameConfig;

/** Title intro scene with the helmet, the bubbles and the falling ball. */
public final class GameScene2 extends engine.Entity {

    /**
     * Used only to vibrate the device the first time the ball lands.
     */
    private Display display;
    /**
     * hitZones[1] has the same coordinates as the platform tile drawn in onRender, and the ball's
     * bounce test uses it.
     */
    private Point[] hitZones;
    private PlayerSprite player;
    private AnimatedSprite helmSprite;
    private AnimStateSelector ball;
    /**
     * The companion's sprite rotates a quarter turn per tick while it is flung upward, and its
     * frame field records which quarter it is on.
     */
    private IntroScreen companion;
    private StageBackground background;
    private Image helmImage;
    /**
     * scaledTitle stays null until the first zoom frame is drawn, then keeps the last zoomed copy
     * for the later phases; fullTitleImage03 keeps the unscaled third title image.
     */
    private Image scaledTitle, fullTitleImage03;
    private Image titleImage, titleImage02, titleImage03;
    private Image bubbleImage01, bubbleImage02a, bubbleImage02b, bubbleImage03b;
    private AnimatedSprite bubbleSpriteA, bubbleSpriteB, bubbleSpriteC, bubbleSpriteD, bannerSprite;
    /**
     * Vertical speed shared by the player, the companion and bubbles C and D, so they all rise and
     * fall together.
     */
    private float velocityY;
    /**
     * Starts at 5 because the platform bounce only fires when ballSpeedY is greater than 5.
     */
    private float ballSpeedY;
    /**
     * Horizontal speed of the player during the walk-in, and of the ball once launchOver is set.
     */
    private int velocityX;
    /**
     * tickTimer paces the state changes and, by being paused, gates the platform bounce;
     * titleTimer counts drive the title animation; vibrateTimer counts drive the screen shake.
     */
    private TickTimer tickTimer, titleTimer, vibrateTimer;
    /**
     * Scene step: 0 while walking in, 1 while the ball drops, 2 after the companion lands, 3 once
     * the ball is sent upward.
     */
    private int state;
    /**
     * 0 during the title zoom, then 1 to 3 as derived from titleTimer in onRender.
     */
    private int titlePhase;
    /**
     * Current y of the second title image, which bobs between about 48 and 72 once it has slid in.
     */
    private int titleY;

    /**
     * gameOver stops all rendering and logic and makes onUpdate release resources; launchOver
     * switches onLateUpdate from the pre-launch branch to the post-landing branch.
     */
    private boolean hitDetected, launched, titleStarted, launchOver,
            gameOver, titleMovingDown;
    /**
     * Both banner sequences share these, so when both of their conditions hold, both blocks
     * advance the same position and frame counter in one tick.
     */
    private int bannerY, bannerFrames;

    /** Builds the helmet bubble stage state. */
    public GameScene2(Display display) {
        super(998);
        this.display = display;
        // Banner frames are 228 by 37, and 114 (half of 228) is later used to centre it
        // horizontally.
        bannerSprite = new AnimatedSprite(GameConfig.baseLayer + 10000);
        bannerSprite.load(Assets.achievementImage, 228, 37, 0, 0);
        // Parked at hiddenY until one of the achievement sequences moves it.
        bannerSprite.setPosition(0, GameConfig.hiddenY);
        state = 0;
        hitDetected = titleMovingDown = titleStarted = launched = false;
        titlePhase = titleY = 0;
        // The banner starts its rise from the bottom of the screen.
        bannerY = GameConfig.screenHeight;
        titleTimer = new TickTimer(100);
        tickTimer = new TickTimer(500);
        vibrateTimer = new TickTimer(20);
        gameOver = launchOver = false;
        velocityY = 0;
        ballSpeedY = 5;
        velocityX = 0;
        scaledTitle = null;
        helmImage = ImageLoader.loadImage("/images/obstacle & power up/helm_02.png");
        titleImage = ImageLoader.loadImage("/images/tittle.png");
        titleImage02 = ImageLoader.loadImage("/images/menu & ui/title_02.png");
        titleImage03 = ImageLoader.loadImage("/images/menu & ui/title_03.png");
        // Keeps a reference to the unscaled image before titleImage03 is replaced by a half-size
        // copy below.
        fullTitleImage03 = titleImage03;
        bubbleImage01 = ImageLoader.loadImage("/images/bubble_01.png");
        bubbleImage02a = ImageLoader.loadImage("/images/bubble_02a.png");
        bubbleImage02b = ImageLoader.loadImage("/images/bubble_02b.png");
        bubbleImage03b = ImageLoader.loadImage("/images/bubble_03b.png");
        // The four bubble sprites use consecutive layers from baseLayer * 10.
        bubbleSpriteA = new AnimatedSprite(GameConfig.baseLayer * 10);
        bubbleSpriteA.load(bubbleImage01, 33, 30, 0.2f, 0);
        bubbleSpriteB = new AnimatedSprite(GameConfig.baseLayer * 10 + 1);
        bubbleSpriteB.load(bubbleImage02a, 36, 37, 0, 0);
        bubbleSpriteC = new AnimatedSprite(GameConfig.baseLayer * 10 + 2);
        bubbleSpriteC.load(bubbleImage02b, 36, 37, 0, 0);
        bubbleSpriteD = new AnimatedSprite(GameConfig.baseLayer * 10 + 3);
        bubbleSpriteD.load(bubbleImage03b, 33, 38, 0, 0);
        // Scale the working copy to half size. fullTitleImage03 keeps the full-size image for the
        // final frame.
        titleImage03 = ImageScaler.scaleImage(titleImage03, titleImage03.getWidth() / 2,
                titleImage03.getHeight() / 2);
        player = new PlayerSprite(GameConfig.skinIndex);
        // The player starts at the right edge, x screenWidth, on the ground line y 217 that the
        // landing clamps use.
        player.sceneBodySprite.setPosition(GameConfig.screenWidth, 217);
        player.sceneBodySprite.setFrameSequence(GameConfig.frame0);
        companion = new IntroScreen();
        companion.marySprite.setPosition(20, 227);
        helmSprite = new AnimatedSprite(GameConfig.baseLayer + 100);
        helmSprite.load(helmImage, 51, 73, 0.1f, 0);
        // The helmet always tracks the player's position, so it is moved to match after every
        // player move.
        helmSprite.setPosition(player.sceneBodySprite.getX(), player.sceneBodySprite.getY());
        helmSprite.setFrameSequence(GameConfig.frame0);
        hitZones = new Point[4];
        hitZones[0] = new Point(126, 248);
        hitZones[1] = new Point(71, 168);
        hitZones[2] = new Point(16, 88);
        hitZones[3] = new Point(71, 8);
        ball = new AnimStateSelector();
        // Phase 0 hits the default case, which sets velocityX to -3 so the player walks left.
        applyPhase(0);
        // Bubble A sits 18 pixels inside the companion's right edge and 25 pixels above its top.
        bubbleSpriteA.setPosition(companion.marySprite.getX()
                + companion.marySprite.getWidth() - 18, companion.marySprite.getY() - 25);
    }

    /** Populates the stage entities. */
    public final void show() {
        // The background is built here and not in the constructor; the leg sprite is queued only
        // from state 2, and the ball only from state 1.
        background = new StageBackground(1);
        EntityManager.queueAdd(player.sceneBodySprite);
        // The helmet is shown only if the player owns at least one.
        if (GameConfig.helmetCount > 0)
            EntityManager.queueAdd(helmSprite);
        EntityManager.queueAdd(companion.marySprite);
        EntityManager.queueAdd(bubbleSpriteA);
        EntityManager.queueAdd(bannerSprite);
    }

    /** Draws the stage background. */
    public final void onRender(engine.Painter painter) {
        // After endRound sets gameOver, nothing is drawn.
        if (!gameOver) {
            background.render(painter);
            // The platform tile switches to its hit version once the ball has bounced off it.
            if (!hitDetected)
                painter.drawImageAt(Assets.centerPlatformTile, new Point(71, 168), 0);
            else
                painter.drawImageAt(Assets.centerPlatformHitTile, new Point(71, 168), 0);

            if (titleStarted) {
                // For the first 10 counts the title zooms in from 4 times size and rises: count 0
                // or 1 gives factor 4 and y 37 or 34, count 2 gives factor 2, and counts 4 to 10
                // give factor 1, ending at y 7.
                if (titleTimer.getCount() <= 10) {
                    double scaleFactor = titleTimer.getCount();
                    if (scaleFactor == 0)
                        scaleFactor = 1;
                    if (scaleFactor > 4)
                        scaleFactor = 4;
                    // Turns the clamped count 1..4 into a shrinking factor, 4 / count, so the
                    // image shrinks to its real size.
                    scaleFactor = 4 / scaleFactor;
                    scaledTitle = ImageScaler.scaleImage(titleImage,
                            (int) (titleImage.getWidth() * scaleFactor),
                            (int) (titleImage.getHeight() * scaleFactor));
                    // The x value centres the image, and y falls by 3 per count from 37 (30 + 7)
                    // to 7.
                    painter.drawImageAt(scaledTitle, new Point(GameConfig.screenWidth / 2
                            - scaledTitle.getWidth() / 2, 30 - titleTimer.getCount() * 3 + 7), 0);
                } else {
                    // After count 10, the title timer drives phases: counts up to 20 are phase 1,
                    // 21 to 23 are phase 2, and later counts are phase 3, which ends the scene.
                    if (titleTimer.getCount() <= 20)
                        titlePhase = 1;
                    else if (titleTimer.getCount() <= 23)
                        titlePhase = 2;
                    else
                        titlePhase = 3;
                    painter.drawImageAt(scaledTitle, new Point(GameConfig.screenWidth / 2
                            - scaledTitle.getWidth() / 2, 7), 0);
                }
                // Phase 1 slides the second title image up from below, then bobs it.
                if (titlePhase == 1) {
                    // Counts 11 to 15 move it 64 pixels per count: count 11 gives y 318 (320 - 64
                    // + 62), and count 15 gives y 62.
                    if (titleTimer.getCount() <= 15) {
                        painter.drawImageAt(titleImage02, new Point(GameConfig.screenWidth / 2
                                - titleImage02.getWidth() / 2, 320 - ((titleTimer.getCount() - 10) << 6) + 62), 0);
                        // The last slide-in y is stored so the bobbing starts from where the slide
                        // ended.
                        titleY = 320 - ((titleTimer.getCount() - 10) << 6) + 62;
                    } else {
                        // Moves up 2 per frame until y drops below 50, then down 2 per frame until
                        // it passes 70, and repeats.
                        if (!titleMovingDown) {
                            if (titleY >= 50)
                                titleY -= 2;
                            else
                                titleMovingDown = true;
                        } else if (titleY <= 70)
                            titleY += 2;
                        else
                            titleMovingDown = false;
                        painter.drawImageAt(titleImage02, new Point(GameConfig.screenWidth / 2
                                - titleImage02.getWidth() / 2, titleY), 0);
                    }
                } else if (titlePhase == 2) {
                    painter.drawImageAt(titleImage02, new Point(GameConfig.screenWidth / 2
                            - titleImage02.getWidth() / 2, 62), 0);
                    // Counts 21, 22 and 23 give factors 1.0, 1.33 and 1.67, so the image grows on
                    // each frame drawn in this phase.
                    float scaleFactor = titleTimer.getCount() % 18 / 3.0f;
                    if (scaleFactor < 1)
                        scaleFactor = 1.0f;
                    // Growth is compounded on the working copy and stops once its width exceeds
                    // 220.
                    if (titleImage03.getWidth() <= 220)
                        titleImage03 = ImageScaler.scaleImage(titleImage03,
                                (int) (titleImage03.getWidth() * scaleFactor),
                                (int) (titleImage03.getHeight() * scaleFactor));
                    painter.drawImageAt(titleImage03, new Point(GameConfig.screenWidth / 2
                            - titleImage03.getWidth() / 2, 66), 0);
                } else if (titlePhase == 3) {
                    // The final frame shows the full-size third image, and control then passes to
                    // screen 1.
                    painter.drawImageAt(titleImage02, new Point(GameConfig.screenWidth / 2
                            - titleImage02.getWidth() / 2, 62), 0);
                    painter.drawImageAt(fullTitleImage03, new Point(GameConfig.screenWidth / 2
                            - fullTitleImage03.getWidth() / 2, 66), 0);
                    ScreenManager.screenId = 1;
                    // Sets gameOver, so this branch does not run again.
                    endRound();
                }
            }
        }
    }

    /** Updates the helmet stage logic. */
    public final void onLateUpdate() {
        if (!gameOver) {
            // Until launchOver is set, this branch handles the walk-in, the ball's drop and the
            // companion launch; after that, the launchOver block below runs instead.
            if (!launchOver) {
                if (GameConfig.soundAchievement == 0 && GameConfig.soundEnabled) {
                    // The banner rises 3 pixels per tick until it sits 36 pixels above the
                    // bottom of the visible area. It then holds there for 30 ticks before being
                    // parked off screen and the flag is set so it never plays again.
                    if (bannerY > GameView.getPainter().getOffset().getY() + GameConfig.screenHeight - 36) {
                        bannerY -= 3;
                        bannerSprite.setPosition(new Point(GameView.getPainter().getOffset().getX()
                                + GameConfig.screenWidth / 2 - 114, bannerY));
                    } else {
                        bannerFrames++;
                        if (bannerFrames < 30)
                            bannerSprite.setPosition(new Point(GameView.getPainter().getOffset().getX()
                                    + GameConfig.screenWidth / 2 - 114, GameView.getPainter().getOffset().getY()
                                    + GameConfig.screenHeight - 37));
                        else {
                            bannerSprite.setPosition(0, GameConfig.hiddenY);
                            GameConfig.soundAchievement = 1;
                            GameConfig.saveData();
                            bannerFrames = 0;
                        }
                    }
                }

                // Same rise-and-hold sequence as above, but gated by introAchievement and
                // introAchievementBlocked instead of soundAchievement and soundEnabled.
                if (GameConfig.introAchievement == 0 && GameConfig.introAchievementBlocked == 0) {
                    if (bannerY > GameView.getPainter().getOffset().getY() + GameConfig.screenHeight - 36) {
                        bannerY -= 3;
                        bannerSprite.setPosition(new Point(GameView.getPainter().getOffset().getX()
                                + GameConfig.screenWidth / 2 - 114, bannerY));
                    } else {
                        bannerFrames++;
                        if (bannerFrames < 30)
                            bannerSprite.setPosition(new Point(GameView.getPainter().getOffset().getX()
                                    + GameConfig.screenWidth / 2 - 114, GameView.getPainter().getOffset().getY()
                                    + GameConfig.screenHeight - 37));
                        else {
                            bannerSprite.setPosition(0, GameConfig.hiddenY);
                            GameConfig.introAchievement = 1;
                            GameConfig.saveData();
                            bannerFrames = 0;
                        }
                    }
                }

                // Any of the three skip keys ends the scene and switches to screen 1 at once; the
                // return skips the rest of this tick.
                if (KeyState.isJustPressed(KeyState.KEY_5) || KeyState.isJustPressed(KeyState.KEY_FIRE) || KeyState.isJustPressed(KeyState.KEY_G)) {
                    ScreenManager.screenId = 1;
                    endRound();
                    return;
                }

                // Only after the walk-in (state not 0), a flipped player at or past the right edge
                // turns around, and sliding blocks this until the ground clamp clears it.
                if (player.sceneBodySprite.getX() >= GameConfig.screenWidth && state != 0 && !player.sliding) {
                    if (player.sceneBodySprite.isFlipped()) {
                        player.sliding = true;
                        player.sceneBodySprite.setFlipped(false);
                        helmSprite.setFlipped(false);

                        player.sceneBodySprite.setFrameSequence(GameConfig.frame2);
                        if (EntityManager.contains(player.legSprite))
                            player.legSprite.setFrameSequence(GameConfig.frame2);
                        // On the rebound it takes the landing frames while velocityY and velocityX
                        // are reset from GameConfig, so it arcs up and heads back toward the left.
                        helmSprite.setFrameSequence(GameConfig.frame2);
                        velocityY = GameConfig.jumpSpeed;
                        velocityX = GameConfig.hopSpeed;
                    }
                }

                // Gravity is added every tick; once the speed exceeds jumpSpeed + 1, the falling
                // frames replace the landing frames.
                velocityY += GameConfig.gravity;
                if (velocityY > GameConfig.jumpSpeed + 1) {
                    player.sceneBodySprite.setFrameSequence(GameConfig.frame0);
                    if (EntityManager.contains(player.legSprite))
                        player.legSprite.setFrameSequence(GameConfig.frame0);
                    helmSprite.setFrameSequence(GameConfig.frame0);
                }
                // The ball falls only after applyPhase(1) has queued it, and its speed grows by
                // gravity each tick.
                if (EntityManager.contains(ball.animation)) {
                    ballSpeedY += GameConfig.gravity;
                    ball.animation.setPosition(ball.animation.getX(), (int) (ball.animation.getY() + ballSpeedY));
                }

                // velocityX moves the player only in this pre-launch branch, and the helmet and
                // leg are snapped to the new position.
                player.sceneBodySprite.setPosition(player.sceneBodySprite.getX() + velocityX, (int) (player.sceneBodySprite.getY() + velocityY));
                helmSprite.setPosition(player.sceneBodySprite.getPosition());
                if (EntityManager.contains(player.legSprite))
                    player.legSprite.setPosition(player.sceneBodySprite.getPosition());
                // Bubble A is removed once the ball's bottom edge reaches its top.
                if (ball.animation.getY() + ball.animation.getHeight() >= bubbleSpriteA.getY()) {
                    if (EntityManager.contains(bubbleSpriteA))
                        EntityManager.queueRemove(bubbleSpriteA);
                }

                // Clamp the ball at y 141 so it never sinks below 142. The first time it gets
                // there, the player launches upward with velocityY = jumpSpeed - 12, the device
                // vibrates for 1000 ms and the screen shake timer starts.
                if (ball.animation.getY() > 142) {
                    ball.animation.setPosition(ball.animation.getX(), 141);
                    if (!launched) {
                        // Only the first landing sets the ball state, launches the player and
                        // starts the shake, because launched guards it.
                        ball.setState(0);
                        launched = true;
                        velocityY = GameConfig.jumpSpeed - 12;
                        // If vibration throws, the trace is printed and the scene carries on.
                        try {
                            display.vibrate(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        vibrateTimer.start();
                        // The companion's frame sequence is reset to frame0 as it is launched.
                        companion.marySprite.setFrameSequence(GameConfig.frame0);
                    }
                }

                // Screen shake while the vibration timer runs
                if (vibrateTimer.getCount() > 0) {
                    int step = 2;
                    if (vibrateTimer.getCount() % 2 == 0)
                        GameView.getPainter().setOffset(new Point(0, step));
                    else if (vibrateTimer.getCount() % 3 == 0)
                        GameView.getPainter().setOffset(new Point(step, 0));
                }
                // The shake ends after count 77, and the offset is reset so later drawing is
                // unshifted.
                if (vibrateTimer.getCount() > 77) {
                    vibrateTimer.stop();
                    GameView.getPainter().setOffset(new Point(0, 0));
                }

                // Ground line: clamp the player to y 217 and reset velocityY to jumpSpeed + 4 so
                // it rests instead of sinking below 218.
                if (player.sceneBodySprite.getY() >= 218) {
                    player.sliding = false;
                    velocityY = GameConfig.jumpSpeed + 4;
                    player.sceneBodySprite.setFrameSequence(GameConfig.frame2);
                    if (EntityManager.contains(player.legSprite))
                        player.legSprite.setFrameSequence(GameConfig.frame2);
                    player.sceneBodySprite.setPosition(player.sceneBodySprite.getX(), 217);
                    helmSprite.setFrameSequence(GameConfig.frame2);
                    helmSprite.setPosition(player.sceneBodySprite.getPosition());
                }
            }

            // After landing, only vertical motion applies to the player; bubbles C and D ride
            // along with the same velocityY.
            if (launchOver) {
                velocityY += GameConfig.gravity;
                player.sceneBodySprite.setPosition(player.sceneBodySprite.getX(), (int) (player.sceneBodySprite.getY() + velocityY));
                if (EntityManager.contains(bubbleSpriteC))
                    bubbleSpriteC.setPosition(bubbleSpriteC.getX(), (int) (bubbleSpriteC.getY() + velocityY));
                if (EntityManager.contains(bubbleSpriteD))
                    bubbleSpriteD.setPosition(bubbleSpriteD.getX(), (int) (bubbleSpriteD.getY() + velocityY));
                if (EntityManager.contains(player.legSprite)) {
                    player.legSprite.setPosition(player.sceneBodySprite.getPosition());
                }
                helmSprite.setPosition(player.sceneBodySprite.getPosition());
                if (player.sceneBodySprite.getY() >= 218) {
                    player.sliding = false;
                    velocityY = GameConfig.jumpSpeed + 4;
                    player.sceneBodySprite.setFrameSequence(GameConfig.frame2);
                    player.sceneBodySprite.setPosition(player.sceneBodySprite.getX(), 217);
                    if (EntityManager.contains(bubbleSpriteC))
                        bubbleSpriteC.setPosition(bubbleSpriteC.getX(), 187);
                    if (EntityManager.contains(bubbleSpriteD))
                        bubbleSpriteD.setPosition(bubbleSpriteD.getX(), 187);
                    if (EntityManager.contains(player.legSprite))
                        player.legSprite.setPosition(player.sceneBodySprite.getPosition());
                    if (EntityManager.contains(player.legSprite))
                        player.legSprite.setFrameSequence(GameConfig.frame2);
                    helmSprite.setFrameSequence(GameConfig.frame2);
                    helmSprite.setPosition(player.sceneBodySprite.getPosition());
                }

                // While the ball is still above its top exit (y > -height - 10), it keeps falling
                // and bouncing. Once it has left the screen upward, the title sequence starts.
                if (ball.animation.getY() > -ball.animation.getHeight() - 10) {
                    ballSpeedY += GameConfig.gravity;
                    // Same frame rule as before launch: speed above jumpSpeed + 1 shows the
                    // falling frames.
                    if (velocityY > GameConfig.jumpSpeed + 1) {
                        player.sceneBodySprite.setFrameSequence(GameConfig.frame0);
                        if (EntityManager.contains(player.legSprite))
                            player.legSprite.setFrameSequence(GameConfig.frame0);
                        helmSprite.setFrameSequence(GameConfig.frame0);
                    }
                    // The ball moves sideways by velocityX, which applyPhase(2) sets to 3, so it
                    // drifts right after state 3.
                    ball.animation.setPosition(ball.animation.getX() + velocityX, (int) (ball.animation.getY() + ballSpeedY));
                    // The ball state is set to 3 only in step 3 and only while its speed is above
                    // jumpSpeed.
                    if (ballSpeedY > GameConfig.jumpSpeed && state == 3)
                        ball.setState(3);
                    // Clamps the ball at y 141, the same limit used before launch.
                    if (ball.animation.getY() > 142)
                        ball.animation.setPosition(ball.animation.getX(), 141);

                    // True when the ball's vertical span crosses y 168 and its horizontal span
                    // overlaps x 71 to 118 (71 + 47), the platform's box.
                    if (((ball.animation.getY() >= hitZones[1].getY() || ball.animation.getY()
                            + ball.animation.getHeight() >= hitZones[1].getY())
                            && ball.animation.getY() <= hitZones[1].getY())
                            && ((ball.animation.getX() >= hitZones[1].getX() || ball.animation.getX()
                            + ball.animation.getWidth() >= hitZones[1].getX()) && ball.animation.getX() <= hitZones[1].getX() + 47)) {
                        // The bounce needs a downward speed above 5 and a paused tickTimer, which
                        // holds only after the step to state 3; it sends the ball up with
                        // jumpSpeed - 20.
                        if (ballSpeedY > 5 && tickTimer.isPaused()) {
                            ballSpeedY = GameConfig.jumpSpeed - 20;
                            hitDetected = true;
                            ball.setState(4);
                        }
                    }
                } else {
                    // This else runs on every tick after the ball has left; it starts the title
                    // and removes bubble D and the leg.
                    titleTimer.start();
                    titleStarted = true;
                    if (EntityManager.contains(bubbleSpriteD))
                        EntityManager.queueRemove(bubbleSpriteD);
                    if (EntityManager.contains(player.legSprite))
                        EntityManager.queueRemove(player.legSprite);
                }
            }

            if (!gameOver) {
                if (state == 0) {
                    // The walk-in stops once the player reaches x 172 or less: it is snapped to
                    // 170, stops moving and starts tickTimer.
                    if (player.sceneBodySprite.getX() <= 172) {
                        player.sceneBodySprite.setPosition(170, player.sceneBodySprite.getY());
                        if (EntityManager.contains(player.legSprite))
                            player.legSprite.setPosition(player.sceneBodySprite.getPosition());
                        velocityX = 0;
                        tickTimer.start();
                    }
                }

                // After more than 2 counts, step 1 queues the ball above the screen; the timer is
                // reset and paused so that it can be restarted for step 2.
                if (state == 0 && tickTimer.getCount() > 2) {
                    state = 1;
                    applyPhase(state);
                    tickTimer.reset();
                    tickTimer.setPaused(true);
                }

                // While the companion is above y 110 or still rising, each tick in step 1 turns it
                // a further 90 degrees and moves it by the shared velocityY.
                if (launched && (companion.marySprite.getY() < 110 || velocityY < 0)) {
                    if (state == 1) {
                        // The four transforms cycle 0, 90, 180, 270 and back to 0 degrees, and
                        // frame records the next one.
                        if (companion.frame == 0) {
                            companion.marySprite.setTransform(Sprite.TRANS_ROT90);
                            companion.frame = 1;
                        } else if (companion.frame == 1) {
                            companion.marySprite.setTransform(Sprite.TRANS_ROT180);
                            companion.frame = 2;
                        } else if (companion.frame == 2) {
                            companion.marySprite.setTransform(Sprite.TRANS_ROT270);
                            companion.frame = 3;
                        } else if (companion.frame == 3) {
                            companion.marySprite.setTransform(Sprite.TRANS_NONE);
                            companion.frame = 0;
                        }
                        companion.marySprite.setPosition(companion.marySprite.getX(), (int) (companion.marySprite.getY() + velocityY));
                    }
                } else {
                    // This runs once: it moves to state 2, sets launchOver and shows the leg and
                    // bubbles B and C. Entities are queued, so they appear on a later frame.
                    if (launched && state == 1) {
                        if (EntityManager.contains(companion.marySprite))
                            EntityManager.queueRemove(companion.marySprite);
                        state = 2;
                        launchOver = true;
                        ball.setState(2);
                        tickTimer.start();
                        // Zeroing the ball's speed here lets the launchOver branch accelerate it
                        // from rest with gravity.
                        ballSpeedY = 0;
                        bubbleSpriteB.setPosition(43, 137);
                        // Bubble C is placed 20 pixels left of and 30 pixels above the player.
                        bubbleSpriteC.setPosition(player.sceneBodySprite.getX() - 20, player.sceneBodySprite.getY() - 30);
                        // The leg is moved to the body before queuing, so it does not appear at a
                        // stale position.
                        player.legSprite.setPosition(player.sceneBodySprite.getPosition());
                        EntityManager.queueAdd(player.legSprite);
                        EntityManager.queueAdd(bubbleSpriteB);
                        EntityManager.queueAdd(bubbleSpriteC);
                    }

                    // After more than 3 counts, the player turns right and the ball gets an upward
                    // speed of jumpSpeed - 5. Bubble D replaces C at C's position.
                    if (state == 2 && tickTimer.getCount() > 3) {
                        ballSpeedY = GameConfig.jumpSpeed - 5;
                        applyPhase(2);
                        tickTimer.reset();
                        tickTimer.setPaused(true);
                        state = 3;
                        if (EntityManager.contains(bubbleSpriteB))
                            EntityManager.queueRemove(bubbleSpriteB);
                        if (EntityManager.contains(bubbleSpriteC))
                            EntityManager.queueRemove(bubbleSpriteC);
                        // D takes C's current position, which has been moving with velocityY since
                        // step 2.
                        bubbleSpriteD.setPosition(bubbleSpriteC.getPosition());
                        EntityManager.queueAdd(bubbleSpriteD);
                    }
                }
            }
        }
    }

    /**
     * Marks the scene finished and queues every sprite that may be live for removal; the resources
     * themselves are released later in onUpdate.
     */
    private void endRound() {
        gameOver = true;
        launchOver = false;
        // A skip during the screen shake stops it and puts the painter back at (0, 0).
        vibrateTimer.stop();
        // Puts the painter back at (0, 0) and queues the banner for removal without checking
        // whether it is present.
        GameView.getPainter().setOffset(new Point(0, 0));
        EntityManager.queueRemove(bannerSprite);
        // If the soundAchievement sequence never finished, mark it done now so skipping does not
        // leave it pending.
        if (GameConfig.soundEnabled) {
            if (GameConfig.soundAchievement == 0) {
                GameConfig.soundAchievement = 1;
                GameConfig.saveData();
            }
        }
        // The contains checks are needed because the helmet, leg, ball and bubbles are queued only
        // in some steps or conditions; the body sprite is queued unconditionally in show.
        if (EntityManager.contains(helmSprite))
            EntityManager.queueRemove(helmSprite);
        if (EntityManager.contains(player.legSprite))
            EntityManager.queueRemove(player.legSprite);
        EntityManager.queueRemove(player.sceneBodySprite);
        if (EntityManager.contains(companion.marySprite))
            EntityManager.queueRemove(companion.marySprite);
        if (EntityManager.contains(ball.animation))
            EntityManager.queueRemove(ball.animation);
        if (EntityManager.contains(bubbleSpriteA))
            EntityManager.queueRemove(bubbleSpriteA);
        if (EntityManager.contains(bubbleSpriteB))
            EntityManager.queueRemove(bubbleSpriteB);
        if (EntityManager.contains(bubbleSpriteC))
            EntityManager.queueRemove(bubbleSpriteC);
        if (EntityManager.contains(bubbleSpriteD))
            EntityManager.queueRemove(bubbleSpriteD);
    }

    /**
     * On every update after gameOver, drops sprite and image references, releases the player,
     * companion and background, and stops the title and tick timers.
     */
    public final void onUpdate() {
        if (gameOver) {
            player.clear();
            companion.release();
            bannerSprite = null;
            ball.animation = null;
            titleImage = titleImage02 = titleImage03 = null;
            helmSprite = null;
            background.releaseImage();
            bubbleSpriteA = bubbleSpriteB = bubbleSpriteC = bubbleSpriteD = null;
            helmImage = scaledTitle = fullTitleImage03 = null;
            bubbleImage01 = bubbleImage02a = bubbleImage02b = bubbleImage03b = null;
            titleTimer.stop();
            tickTimer.stop();
        }
    }

    /**
     * Phase 1 places the ball at (0, -100), above the screen, and queues it; phase 2 sends things
     * right with velocityX 3; any other phase, including 0, sets velocityX to -3.
     */
    private void applyPhase(int phase) {
        switch (phase) {
            default:
                velocityX = -3;
                break;
            case 1:
                ball.animation.setPosition(0, -100);
                EntityManager.queueAdd(ball.animation);
                break;
            case 2:
                velocityX = 3;
                break;
        }
    }
}
