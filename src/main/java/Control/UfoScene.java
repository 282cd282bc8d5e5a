/*
 * Plays a cut-scene as an Entity in which the player bounces on a landing spot, a saucer lowers
 * and retracts three beams, and the player is then carried up across three platforms off the top
 * of the screen. The constructor loads images and builds sprites. show() must run before the first
 * frame, since it creates the background, side columns and platforms that onRender, onLateUpdate
 * and endGame use. onLateUpdate drives the whole sequence from per-frame velocities, the flags
 * beamActive and abducting, and saucerTimer. Leaving the scene, by key or by rising off-screen,
 * sets ScreenManager.screenId to 7 and calls endGame(), after which onUpdate drops the scene's
 * references.
 */
package Control;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import engine.Entity;
import engine.EntityManager;
import engine.GameView;
import engine.KeyState;
import engine.Painter;
import unnamed.AnimStateSelector;
import unnamed.AnimatedSprite;
import unnamed.Assets;
import unnamed.GameConfig;
import unnamed.ImageLoader;
import unnamed.IntroScreen;
import unnamed.PlayerSprite;
import unnamed.Point;
import unnamed.TickTimer;

/**
 * Scene that drops the player sprite onto a landing point, lowers the saucer with three beam
 * sprites, then lifts the player off past the platforms until it leaves the top of the screen.
 */
public final class UfoScene extends Entity {
    /**
     * Follows the body position every frame and flips with it, even when show() did not queue it
     * because GameConfig.helmetCount is 0 or a skin power is active.
     */
    private AnimatedSprite helmetSprite;
    private AnimatedSprite bannerSprite;
    private AnimatedSprite beamCentre;
    private AnimatedSprite beamLeft;
    private AnimatedSprite beamRight;
    private AnimatedSprite bubbleSprite;
    private AnimatedSprite bubbleBigSprite;
    /**
     * Pixels per frame added to the body's x: 3 at start, 0 after the first landing, -6 on
     * landings while abducting, and 4, -4 or 0 after platform hits.
     */
    private int velocityX;
    /**
     * Current banner y during its upward slide; bannerFrames counts the frames it has been held
     * once the slide ends.
     */
    private int bannerY;
    private int bannerFrames;
    /**
     * Kept as a float so that gravity accumulates fractions; it is truncated to an int only when
     * added to the body's y.
     */
    private float velocityY;
    private float beamFrameDelay;
    /**
     * Set only by endGame(); it stops rendering and per-frame logic and makes onUpdate release
     * resources.
     */
    private boolean gameOver;
    /**
     * Turns true once the beams have fully retracted; it enables platform collisions and the
     * leftward push on landings.
     */
    private boolean abducting;
    private boolean bannerShown;
    /**
     * Set by a hit on platform point 1; onRender draws the power effect only while this is true
     * and velocityX is not 0.
     */
    private boolean hasPowerUp;
    /**
     * Lets the beam sequence start at most once, and together with a paused saucerTimer it gates
     * the saucer and beam retraction.
     */
    private boolean beamActive = false;
    private Point[] platformPoints;
    private PlayerSprite player;
    private IntroScreen companion;
    private Image ufoImage;
    private Image helmetImage;
    private Image beamImage;
    private Image bubbleImage;
    private Image bubbleBigImage;
    private AnimatedSprite saucerSprite;
    private TickTimer timer100;
    /**
     * Started on the first landing and restarted when the beam sequence begins; a count above 3
     * lowers the saucer, and pausing it marks the beams as placed.
     */
    private TickTimer saucerTimer;
    private AnimatedSprite[] sideColumns;
    private AnimatedSprite[] platforms;
    private AnimStateSelector character;
    private StageBackground background;

    /**
     * Loads every image and builds each sprite at its layer and start position; of the scene
     * sprites, only bubbleBigSprite is queued here, and show() queues the rest.
     */
    public UfoScene(Display display) {
        super(998);
        bannerY = GameConfig.screenHeight;
        bannerFrames = 0;
        bannerSprite = new AnimatedSprite(GameConfig.baseLayer + 10000);
        bannerSprite.load(Assets.achievementImage, 228, 37, 0.0F, 0);
        // Parked at GameConfig.hiddenY until show() starts the slide.
        bannerSprite.setPosition(0, GameConfig.hiddenY);
        bannerShown = false;
        beamFrameDelay = 0.3F;
        hasPowerUp = false;
        timer100 = new TickTimer(100);
        saucerTimer = new TickTimer(500);
        gameOver = false;
        abducting = false;
        velocityY = GameConfig.jumpSpeed - 6;
        velocityX = 3;
        helmetImage = ImageLoader.loadImage("/images/obstacle & power up/helm_02.png");
        ufoImage = ImageLoader.loadImage("/images/ufo_01.png");
        beamImage = ImageLoader.loadImage("/images/beam_01.png");
        bubbleImage = ImageLoader.loadImage("/images/bubble_02b.png");
        bubbleBigImage = ImageLoader.loadImage("/images/bubble_03b.png");
        bubbleSprite = new AnimatedSprite(GameConfig.baseLayer + 4997);
        bubbleSprite.load(bubbleImage, 36, 37, 0.0F, 0);
        bubbleBigSprite = new AnimatedSprite(GameConfig.baseLayer * 10 + 4);
        bubbleBigSprite.load(bubbleBigImage, 33, 38, 0.0F, 0);
        saucerSprite = new AnimatedSprite(GameConfig.baseLayer + 5000);
        saucerSprite.load(ufoImage, 320, 109, 0.3F, 0);
        beamCentre = new AnimatedSprite(GameConfig.baseLayer + 5001);
        beamCentre.load(beamImage, 148, 415, beamFrameDelay, 0);
        beamLeft = new AnimatedSprite(GameConfig.baseLayer + 5002);
        beamLeft.load(beamImage, 148, 415, beamFrameDelay, 0);
        beamRight = new AnimatedSprite(GameConfig.baseLayer + 5003);
        beamRight.load(beamImage, 148, 415, beamFrameDelay, 0);
        // The body starts at (120, 320), below the landing threshold of 218, so the landing logic
        // snaps it up to 217 on the first frame in which velocityY is positive.
        player = new PlayerSprite(GameConfig.skinIndex);
        player.sceneBodySprite.setPosition(120, 320);
        player.sceneBodySprite.setFlipped(true);
        player.sceneBodySprite.setFrameSequence(GameConfig.frame0);
        companion = new IntroScreen();
        companion.marySprite.setPosition(7, 130);
        companion.marySprite.setTransform(Sprite.TRANS_ROT270);
        helmetSprite = new AnimatedSprite(GameConfig.baseLayer + 100);
        helmetSprite.load(helmetImage, 51, 73, 0.1F, 0);
        // Starts on the body's position; onLateUpdate re-applies that position every frame after
        // moving the body.
        helmetSprite.setPosition(player.sceneBodySprite.getX(), player.sceneBodySprite.getY());
        helmetSprite.setFrameSequence(GameConfig.frame0);
        helmetSprite.setFlipped(true);
        // Point 0 is tested only for collisions; points 1 to 3 also place the three platforms in
        // show().
        platformPoints = new Point[4];
        platformPoints[0] = new Point(71.0F, 230.0F);
        platformPoints[1] = new Point(126.0F, 168.0F);
        platformPoints[2] = new Point(181.0F, 88.0F);
        platformPoints[3] = new Point(126.0F, 8.0F);
        player.refreshSkin();
        character = new AnimStateSelector();
        // Placed so that the bottom of the animation sits at y 288.
        character.animation.setPosition(new Point(10.0F, 288 - character.animation.getHeight()));
        // Centred horizontally and 20 pixels above the top edge; onLateUpdate lowers it to y -5
        // once saucerTimer passes 3.
        saucerSprite.setPosition(GameConfig.screenWidth / 2 - saucerSprite.getWidth() / 2, -20);
        EntityManager.queueAdd(bubbleBigSprite);
    }

    /**
     * Creates the parts owned by one showing; endGame walks sideColumns and platforms, so it
     * depends on this having run.
     */
    public final void show() {
        background = new StageBackground(3);
        sideColumns = new AnimatedSprite[2];

        int i;
        for (i = 0; i < sideColumns.length; ++i) {
            // Two 13-by-80 left-column tiles on layers 1000000 and 1000001, stacked at y 0 and y
            // 80.
            sideColumns[i] = new AnimatedSprite(i + 1000000);
            sideColumns[i].load(Assets.sideColumnLeftImage, 13, 80, 0.5F, 0);
            sideColumns[i].setPosition(0, i * 80);
            EntityManager.queueAdd(sideColumns[i]);
        }

        platforms = new AnimatedSprite[3];

        for (i = 0; i < platforms.length; ++i) {
            // Layers run from GameConfig.platformLayer - 1 upward. Platform i sits at
            // platformPoints[i + 1], so platform 0, which uses the saucer platform image, sits at
            // (126, 168). That is point 1, whose hit removes platform 0.
            platforms[i] = new AnimatedSprite(GameConfig.platformLayer - 1 + i);
            if (i == 0) {
                platforms[i].load(Assets.ufoPlatformImage, 45, 13, 0.2F, 0);
            } else {
                platforms[i].load(Assets.platformImage, 45, 13, 0.2F, 0);
            }

            platforms[i].setPosition(platformPoints[i + 1]);
            EntityManager.queueAdd(platforms[i]);
        }

        EntityManager.queueAdd(player.sceneBodySprite);
        if (GameConfig.helmetCount > 0 && !GameConfig.skinPowerActive) {
            EntityManager.queueAdd(helmetSprite);
        }

        EntityManager.queueAdd(saucerSprite);
        EntityManager.queueAdd(bannerSprite);
        // The banner runs only on the first show while GameConfig.levelThreeAchievement is 0;
        // setting it to 1 keeps it from showing again.
        if (GameConfig.levelThreeAchievement == 0 && !bannerShown) {
            GameConfig.levelThreeAchievement = 1;

            // Animate level transition banner
            bannerShown = true;
            // The banner starts at the painter's current vertical offset plus the screen height.
            bannerY = (int) GameView.getPainter().getOffset().getY() + GameConfig.screenHeight;
            bannerFrames = 0;

            GameConfig.saveData();
        }
    }

    /**
     * Draws nothing once gameOver is set; the effect image is drawn at the fixed spot (124, 152),
     * whatever the player's position.
     */
    public final void onRender(Painter painter) {
        if (!gameOver) {
            background.render(painter);
            if (hasPowerUp && velocityX != 0) {
                painter.drawImageAt(Assets.ufoPowerEffectImage, new Point(124.0F, 152.0F), 0);
            }
        }
    }

    /**
     * Steps run in a fixed order each frame: skip keys, gravity, movement, follower sprites,
     * landing, saucer descent, retraction, banner, then platform collisions. Landing comes after
     * movement so that the snap to 217 is what gets drawn.
     */
    public final void onLateUpdate() {
        if (!gameOver) {
            // Any one of the three keys skips the scene; the return keeps the rest of this frame
            // from touching the arrays that endGame() has just nulled.
            if (KeyState.isJustPressed(KeyState.KEY_5) || KeyState.isJustPressed(KeyState.KEY_FIRE) || KeyState.isJustPressed(KeyState.KEY_G)) {
                ScreenManager.screenId = 7;
                endGame();
                return;
            }

            // Gravity is added before the move, so the new speed already applies to this frame's
            // step.
            velocityY += GameConfig.gravity;
            // Once the fall speed passes GameConfig.jumpSpeed plus 1, every part of the player
            // switches to GameConfig.frame0.
            if (velocityY > GameConfig.jumpSpeed + 1) {
                player.sceneBodySprite.setFrameSequence(GameConfig.frame0);
                player.legSprite.setFrameSequence(GameConfig.frame0);
                helmetSprite.setFrameSequence(GameConfig.frame0);
            }

            // For example, a body at y 320 with velocityY 2.7 moves to (int) 322.7, which is 322,
            // and its x changes by the whole velocityX.
            player.sceneBodySprite.setPosition(player.sceneBodySprite.getX() + velocityX, (int) (player.sceneBodySprite.getY() + velocityY));
            // The legs are present only between the start of the beam sequence and the start of
            // the abduction, so they are moved only while queued.
            if (EntityManager.contains(player.legSprite)) {
                player.legSprite.setPosition(player.sceneBodySprite.getPosition());
            }

            helmetSprite.setPosition(player.sceneBodySprite.getPosition());
            if (EntityManager.contains(bubbleSprite)) {
                bubbleSprite.setPosition(player.sceneBodySprite.getX() - 20, player.sceneBodySprite.getY() - 30);
            }

            if (EntityManager.contains(bubbleBigSprite)) {
                bubbleBigSprite.setPosition(player.sceneBodySprite.getX() - 20, player.sceneBodySprite.getY() - 30);
            }

            // Landing at y 218 or lower while still moving down: the first time, sliding is set,
            // the player faces the other way and saucerTimer starts the saucer countdown.
            if (player.sceneBodySprite.getY() >= 218 && velocityY > 0.0F) {
                if (!player.sliding) {
                    player.sliding = true;
                    player.sceneBodySprite.setFlipped(false);
                    helmetSprite.setFlipped(false);
                    velocityX = 0;
                    saucerTimer.start();
                }

                // Once abducting, each landing pushes the player left at 6 pixels per frame; before
                // that the beam sequence starts exactly once, guarded by beamActive.
                if (abducting) {
                    velocityX = -6;
                    velocityY = GameConfig.jumpSpeed;
                } else {
                    velocityY = GameConfig.jumpSpeed + 4;
                    if (!beamActive) {
                        beamActive = true;
                        saucerSprite.setFrameRate(0.05F);
                        EntityManager.queueAdd(player.legSprite);
                        bubbleSprite.setPosition(player.sceneBodySprite.getX() - 20, player.sceneBodySprite.getY() - 30);
                        EntityManager.queueAdd(bubbleSprite);
                        EntityManager.queueRemove(bubbleBigSprite);
                        saucerTimer.start();
                    }
                }

                player.sceneBodySprite.setFrameSequence(GameConfig.frame2);
                // Snapping to 217, one pixel above the threshold of 218, means the next landing
                // again needs a downward move to reach 218.
                player.sceneBodySprite.setPosition(player.sceneBodySprite.getX(), 217);
                if (EntityManager.contains(player.legSprite)) {
                    player.legSprite.setFrameSequence(GameConfig.frame2);
                    player.legSprite.setPosition(player.sceneBodySprite.getPosition());
                }

                helmetSprite.setFrameSequence(GameConfig.frame2);
                helmetSprite.setPosition(player.sceneBodySprite.getPosition());
            }

            // After saucerTimer passes 3 the saucer sinks 1 pixel per frame until its y reaches -5,
            // then the three beams are placed below it and saucerTimer is paused.
            if (saucerTimer.getCount() > 3) {
                // Starting from y -20, the saucer reaches -5 after 15 frames of 1 pixel, and is
                // then clamped there.
                saucerSprite.setPosition(saucerSprite.getX(), saucerSprite.getY() + 1);
                if (saucerSprite.getY() >= -5) {
                    saucerSprite.setPosition(saucerSprite.getX(), -5);
                    // Centres the beam under the saucer and puts its bottom 2 pixels below the
                    // saucer's bottom. Taking the heights as the frame sizes passed to load(), y
                    // is -5 + 109 + 2 - 415, which is -309.
                    beamCentre.setPosition(saucerSprite.getX() + saucerSprite.getWidth() / 2 - beamCentre.getWidth() / 2, saucerSprite.getY() + saucerSprite.getHeight() + 2 - beamCentre.getHeight());
                    // The side beams sit one beam width to each side of the centre beam and 5
                    // pixels higher.
                    beamLeft.setPosition(beamCentre.getX() - beamCentre.getWidth(), beamCentre.getY() - 5);
                    beamRight.setPosition(beamCentre.getX() + beamCentre.getWidth(), beamCentre.getY() - 5);
                    EntityManager.queueAdd(beamCentre);
                    EntityManager.queueAdd(beamLeft);
                    EntityManager.queueAdd(beamRight);
                    saucerTimer.setPaused(true);
                }
            }

            // A paused saucerTimer marks the beams as placed; the saucer then rises 30 pixels and
            // the beams 15 pixels per frame.
            if (beamActive && saucerTimer.isPaused()) {
                // The saucer keeps rising while its bottom edge is below y -10.
                if (saucerSprite.getY() + saucerSprite.getHeight() > -10) {
                    saucerSprite.setPosition(saucerSprite.getX(), saucerSprite.getY() - 30);
                }

                // Only the centre beam's bottom is tested, and the side beams move in step with
                // it. Once that bottom is at or above y 0, the abduction starts once: the big
                // bubble takes the small bubble's place, and the small bubble and the legs are
                // removed.
                if (beamCentre.getY() + beamCentre.getHeight() > 0) {
                    beamCentre.setPosition(beamCentre.getX(), beamCentre.getY() - 15);
                    beamLeft.setPosition(beamLeft.getX(), beamLeft.getY() - 15);
                    beamRight.setPosition(beamRight.getX(), beamRight.getY() - 15);
                } else if (!abducting) {
                    abducting = true;
                    bubbleBigSprite.setPosition(bubbleSprite.getPosition());
                    EntityManager.queueRemove(bubbleSprite);
                    EntityManager.queueRemove(player.legSprite);
                }
            }

            if (bannerShown) {
                // The banner slides up 3 pixels per frame to 36 pixels above the painter offset
                // plus GameConfig.screenHeight, holds for 30 frames and is then parked back at
                // GameConfig.hiddenY.
                if (bannerY > GameView.getPainter().getOffset().getY() + GameConfig.screenHeight - 36.0F) {
                    bannerY -= 3;
                    bannerSprite.setPosition(new Point(GameView.getPainter().getOffset().getX() + GameConfig.screenWidth / 2 - 114.0F, bannerY));
                } else {
                    ++bannerFrames;
                    if (bannerFrames < 30) {
                        bannerSprite.setPosition(new Point(GameView.getPainter().getOffset().getX() + GameConfig.screenWidth / 2 - 114.0F, GameView.getPainter().getOffset().getY() + GameConfig.screenHeight - 37.0F));
                    } else {
                        bannerSprite.setPosition(0, GameConfig.hiddenY);
                        bannerShown = false;
                    }
                }
            }

            // Platform collisions and the exit check run only while abducting.
            if (abducting) {

                // The offset of fallSprite depends on both the frame and the facing: 16 or 27
                // pixels across, and 58 or 62 pixels down.
                if (player.sceneBodySprite.getFrameSequence() == GameConfig.frame2) {
                    if (!player.sceneBodySprite.isFlipped()) {
                        player.fallSprite.setPosition(player.sceneBodySprite.getX() + 16, player.sceneBodySprite.getY() + 58);
                    } else {
                        player.fallSprite.setPosition(player.sceneBodySprite.getX() + 27, player.sceneBodySprite.getY() + 58);
                    }
                } else if (!player.sceneBodySprite.isFlipped()) {
                    player.fallSprite.setPosition(player.sceneBodySprite.getX() + 16, player.sceneBodySprite.getY() + 62);
                } else {
                    player.fallSprite.setPosition(player.sceneBodySprite.getX() + 27, player.sceneBodySprite.getY() + 62);
                }

                // The collision box is placed 4 pixels above fallSprite's top-left corner; only
                // this box is tested against the platform points.
                player.feetBox.setPosition(player.fallSprite.getX(), player.fallSprite.getY() - 4);

                // All four points are tested every frame, so when two match in the same frame the
                // later index's assignments are the ones that remain.
                for (int i = 0; i < platformPoints.length; ++i) {
                    // Overlap test against a 47-pixel-wide strip starting at each platform point;
                    // it only fires while velocityY is positive, so a hit that sets velocityY to
                    // GameConfig.jumpSpeed minus 10 stops further matches on later frames.
                    if ((player.feetBox.getY() >= platformPoints[i].getY() || player.feetBox.getY() + player.feetBox.getHeight() >= platformPoints[i].getY()) && player.feetBox.getY() <= platformPoints[i].getY() && (player.feetBox.getX() >= platformPoints[i].getX() || player.feetBox.getX() + player.feetBox.getWidth() >= platformPoints[i].getX()) && player.feetBox.getX() <= platformPoints[i].getX() + 47.0F && velocityY > 0.0F) {
                        System.out.println(i);
                        // Each hit starts a fresh bounce at GameConfig.jumpSpeed before the
                        // per-point changes below.
                        velocityY = GameConfig.jumpSpeed;
                        // Points 0 and 1 send the player right, point 2 sends it left and point 3
                        // stops horizontal travel; point 1 also grants the power-up and removes
                        // the first platform.
                        if (i == 0) {
                            velocityX = 4;
                            player.sceneBodySprite.setFlipped(true);
                            helmetSprite.setFlipped(true);
                        } else if (i == 1) {
                            velocityX = 4;
                            player.sceneBodySprite.setFlipped(true);
                            helmetSprite.setFlipped(true);
                            hasPowerUp = true;
                            EntityManager.queueRemove(platforms[0]);
                        } else if (i == 2) {
                            velocityX = -4;
                            player.sceneBodySprite.setFlipped(false);
                            helmetSprite.setFlipped(false);
                        } else if (i == 3) {
                            // Point 3, the highest at y 8, replaces the bounce with
                            // GameConfig.jumpSpeed - 10 and stops sideways travel.
                            velocityY = GameConfig.jumpSpeed - 10;
                            velocityX = 0;
                        }
                    }
                }

                // The exit fires once the body's y is 20 pixels past minus its height; for a
                // 60-pixel body, that is y at or below -80.
                if (player.sceneBodySprite.getY() <= -player.sceneBodySprite.getHeight() - 20) {
                    endGame();
                    ScreenManager.screenId = 7;
                }
            }

        }
    }

    /**
     * Queues every scene sprite for removal and empties both arrays. Sprites that may never have
     * been queued, or may already be gone, are checked first. Setting gameOver stops further frame
     * logic and hands cleanup to onUpdate.
     */
    private void endGame() {
        gameOver = true;
        abducting = false;

        int i;
        for (i = 0; i < sideColumns.length; ++i) {
            EntityManager.queueRemove(sideColumns[i]);
            sideColumns[i] = null;
        }

        for (i = 0; i < platforms.length; ++i) {
            // The first platform may already be gone after the power-up pickup, so removal is
            // guarded.
            if (EntityManager.contains(platforms[i])) {
                EntityManager.queueRemove(platforms[i]);
            }

            // Nulling the entries leaves both arrays holding no sprites after the scene ends.
            platforms[i] = null;
        }

        EntityManager.queueRemove(bannerSprite);
        if (EntityManager.contains(helmetSprite)) {
            EntityManager.queueRemove(helmetSprite);
        }

        if (EntityManager.contains(player.legSprite)) {
            EntityManager.queueRemove(player.legSprite);
        }

        EntityManager.queueRemove(player.sceneBodySprite);
        EntityManager.queueRemove(companion.marySprite);
        if (EntityManager.contains(character.animation)) {
            EntityManager.queueRemove(character.animation);
        }

        EntityManager.queueRemove(saucerSprite);
        if (EntityManager.contains(bubbleBigSprite)) {
            EntityManager.queueRemove(bubbleBigSprite);
        }

        if (EntityManager.contains(bubbleSprite)) {
            EntityManager.queueRemove(bubbleSprite);
        }

        // The three beams are always queued together, so the centre beam's presence stands for all
        // three.
        if (EntityManager.contains(beamCentre)) {
            EntityManager.queueRemove(beamCentre);
            EntityManager.queueRemove(beamLeft);
            EntityManager.queueRemove(beamRight);
        }

    }

    /**
     * Runs on every update while gameOver is true, not just once; it drops the sprite and image
     * references, releases the background and companion images and stops both timers.
     */
    public final void onUpdate() {
        if (gameOver) {
            player.clear();
            companion.release();
            character.animation = null;
            bannerSprite = null;
            beamCentre = null;
            beamLeft = null;
            beamRight = null;
            bubbleBigSprite = null;
            bubbleSprite = null;
            helmetSprite = null;
            background.releaseImage();
            helmetImage = null;
            beamImage = null;
            bubbleImage = null;
            bubbleBigImage = null;
            timer100.stop();
            saucerTimer.stop();
            ufoImage = null;
        }
    }
}
