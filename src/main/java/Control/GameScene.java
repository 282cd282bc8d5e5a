package Control;

import engine.Entity;
import engine.EntityManager;
import engine.GameView;
import engine.KeyState;
import engine.Painter;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import unnamed.AnimStateSelector;
import unnamed.AnimatedSprite;
import unnamed.Assets;
import unnamed.GameConfig;
import unnamed.ImageLoader;
import unnamed.PlayerSprite;
import unnamed.Point;
import unnamed.RandomRange;
import unnamed.TickTimer;

public final class GameScene extends Entity {
    private AnimatedSprite helmetSprite;
    private AnimatedSprite flashSprite;
    private AnimatedSprite bubbleLeft;
    private AnimatedSprite bubbleRight;
    private AnimatedSprite bubbleTop;
    private AnimatedSprite bubbleBottom;
    private int phase;
    private int scrollOffset;
    private int fadeCounter;
    private float altitude;
    private boolean over;
    private boolean landed;
    private boolean intro;
    private Point[] platforms;
    private PlayerSprite player;
    private Image ufoImage;
    private Image helmetImage;
    private Image beamImage;
    private Image bubbleImageA;
    private Image bubbleImageB;
    private Image bubbleImageC;
    private Image bubbleImageD;
    private AnimatedSprite ufoSprite;
    private AnimatedSprite beamSprite;
    private TickTimer smallTimer;
    private TickTimer bigTimer;
    private boolean ufoDescending;
    private boolean wobbleRight;
    private AnimStateSelector ufoAnimator;
    private StageBackground pauseLayer;
    private int randomChoice;

    public GameScene(Display display) {
        super(998);
        randomChoice = 0;
        scrollOffset = 320;
        fadeCounter = 0;
        flashSprite = new AnimatedSprite(GameConfig.baseLayer + 10000);
        flashSprite.load(Assets.achievementImage, 228, 37, 0.0f, 0);
        flashSprite.setPosition(0, GameConfig.hiddenY);
        intro = false;
        wobbleRight = false;
        ufoDescending = false;
        smallTimer = new TickTimer(100);
        bigTimer = new TickTimer(500);
        new TickTimer(20);
        over = false;
        landed = false;
        // Start just below jumpSpeed so the first frames still show the jump frames until gravity
        // passes jumpSpeed + 1.
        altitude = GameConfig.jumpSpeed - 6;
        phase = 3;
        helmetImage = ImageLoader.loadImage("/images/obstacle & power up/helm_02.png");
        ufoImage = ImageLoader.loadImage("/images/ufo_01.png");
        beamImage = ImageLoader.loadImage("/images/beam_01.png");
        bubbleImageA = ImageLoader.loadImage("/images/bubble_03a.png");
        bubbleImageB = ImageLoader.loadImage("/images/bubble_02a.png");
        bubbleImageC = ImageLoader.loadImage("/images/bubble_02b.png");
        bubbleImageD = ImageLoader.loadImage("/images/bubble_03b.png");

        /// ufo;
        ufoSprite = new AnimatedSprite(GameConfig.baseLayer + 5000);
        ufoSprite.load(ufoImage, 320, 109, 0.3f, 0);
        // beam;
        beamSprite = new AnimatedSprite(GameConfig.baseLayer + 4999);
        beamSprite.load(beamImage, 148, 415, 0.2f, 0);
        // player;
        player = new PlayerSprite(GameConfig.skinIndex);
        player.sceneBodySprite.setPosition(120, 320);
        player.sceneBodySprite.setFlipped(true);
        player.sceneBodySprite.setFrameSequence(GameConfig.frame0);
        // bubble;
        bubbleLeft = new AnimatedSprite(GameConfig.baseLayer + 4998);
        bubbleLeft.load(bubbleImageB, 36, 37, 0.0f, 0);
        bubbleRight = new AnimatedSprite(GameConfig.baseLayer + 4997);
        bubbleRight.load(bubbleImageC, 36, 37, 0.0f, 0);
        bubbleTop = new AnimatedSprite(GameConfig.baseLayer * 10 + 3);
        bubbleTop.load(bubbleImageA, 33, 38, 0.0f, 0);
        bubbleBottom = new AnimatedSprite(GameConfig.baseLayer * 10 + 4);
        bubbleBottom.load(bubbleImageD, 33, 38, 0.0f, 0);
        // helmet;
        helmetSprite = new AnimatedSprite(GameConfig.baseLayer + 100);
        helmetSprite.load(helmetImage, 51, 73, 0.1f, 0);
        helmetSprite.setPosition(player.sceneBodySprite.getX(), player.sceneBodySprite.getY());
        helmetSprite.setFrameSequence(GameConfig.frame0);
        helmetSprite.setFlipped(true);
        // platforms;
        platforms = new Point[10];
        platforms[0] = new Point(16.0f, 163.0f);
        platforms[1] = new Point(19.0f, 80.0f);
        platforms[2] = new Point(12.0f, 3.0f);
        platforms[3] = new Point(221.0f, 243.0f);
        platforms[4] = new Point(80.0f, 63.0f);
        platforms[5] = new Point(207.0f, 50.0f);
        platforms[6] = new Point(120.0f, 243.0f);
        platforms[7] = new Point(150.0f, 163.0f);
        platforms[8] = new Point(140.0f, 100.0f);
        platforms[9] = new Point(126.0f, 3.0f);
        // ufo
        ufoAnimator = new AnimStateSelector();
        // The animation is placed so its bottom edge sits at y 300.
        ufoAnimator.animation.setPosition(new Point(10.0f, 300 - ufoAnimator.animation.getHeight() + 1));
        ufoAnimator.setState(2);
        // center the UFO and the beam over the animation, just above the screen
        ufoSprite.setPosition(ufoAnimator.animation.getX() + ufoAnimator.animation.getWidth() / 2 - ufoSprite.getWidth() / 2, 0 - ufoSprite.getHeight());
        beamSprite.setPosition(ufoSprite.getX() + ufoSprite.getWidth() / 2 - beamSprite.getWidth() / 2, 0 - beamSprite.getHeight());
    }

    public final void enterScene() {
        pauseLayer = new StageBackground(2);
        EntityManager.queueAdd(ufoAnimator.animation);
        EntityManager.queueAdd(player.sceneBodySprite);
        if (GameConfig.helmetCount > 0 && !GameConfig.skinPowerActive) {
            EntityManager.queueAdd(helmetSprite);
        }
        EntityManager.queueAdd(ufoSprite);
        EntityManager.queueAdd(beamSprite);
        EntityManager.queueAdd(flashSprite);
        // The intro is shown only on the first ever entry; the flag is saved right away so it
        // never shows again.
        if (GameConfig.levelTwoAchievement == 0 && !intro) {
            GameConfig.levelTwoAchievement = 1;
            intro = true;
            scrollOffset = (int) GameView.getPainter().getOffset().getY() + GameConfig.screenHeight;
            fadeCounter = 0;
            GameConfig.saveData();
        }
    }

    /**
     * Once the game is over, pauseLayer is released in onUpdate, so it must not be drawn.
     */
    public final void onRender(final Painter painter) {
        if (!over) {
            pauseLayer.render(painter);
        }
    }

    public final void onLateUpdate() {
        if (over) return;
        // Skip keys pick the next screen by trial mode and end the scene. Processing still
        // continues for the rest of this frame.
        if ((KeyState.isJustPressed(KeyState.KEY_5) || KeyState.isJustPressed(KeyState.KEY_FIRE) || KeyState.isJustPressed(KeyState.KEY_G))) {
            if (!Main.trial)
                ScreenManager.screenId = 6;
            else
                ScreenManager.screenId = 11;
            endGame();
        }
        // Gravity is added every frame. Once past jumpSpeed + 1, the sprites switch back to jump
        // frames.
        altitude += GameConfig.gravity;
        if (altitude > GameConfig.jumpSpeed + 1) {
            player.sceneBodySprite.setFrameSequence(GameConfig.frame0);
            player.legSprite.setFrameSequence(GameConfig.frame0);
            helmetSprite.setFrameSequence(GameConfig.frame0);
        }
        // phase is the horizontal step per frame and altitude is the vertical step; positive
        // altitude moves down.
        player.sceneBodySprite.setPosition(player.sceneBodySprite.getX() + phase, (int) (player.sceneBodySprite.getY() + altitude));
        if (EntityManager.contains(player.legSprite)) {
            player.legSprite.setPosition(player.sceneBodySprite.getPosition());
        }
        helmetSprite.setPosition(player.sceneBodySprite.getPosition());
        if (EntityManager.contains(bubbleTop)) {
            bubbleTop.setPosition(player.sceneBodySprite.getX() + 40, player.sceneBodySprite.getY() - 30);
        }
        if (EntityManager.contains(bubbleLeft)) {
            bubbleLeft.setPosition(player.sceneBodySprite.getX() + 40, player.sceneBodySprite.getY() - 30);
        }
        // Ground contact happens at y 218 while falling. The first contact starts sliding, flips
        // the sprites to face left and starts bigTimer, which drives the UFO arrival.
        if (player.sceneBodySprite.getY() >= 218 && altitude > 0.0f) {
            if (!player.sliding) {
                player.sliding = true;
                player.sceneBodySprite.setFlipped(false);
                helmetSprite.setFlipped(false);
                phase = 0;
                bigTimer.start();
                // Bubbles spawn only once, and only while the UFO is still parked fully above the
                // screen.
                if (!EntityManager.contains(bubbleTop) && ufoSprite.getY() == 0 - ufoSprite.getHeight()) {
                    bubbleBottom.setPosition(ufoAnimator.animation.getX() + 46, ufoAnimator.animation.getY() - 22);
                    bubbleTop.setPosition(player.sceneBodySprite.getX() + 40, player.sceneBodySprite.getY() - 30);
                    EntityManager.queueAdd(bubbleTop);
                    EntityManager.queueAdd(bubbleBottom);
                }
            }
            // After the UFO has left, a floor hit becomes a bounce to the left; before that the
            // player keeps resting on the floor.
            if (landed) {
                phase = -2;
                altitude = GameConfig.jumpSpeed;
                if (EntityManager.contains(bubbleLeft)) {
                    EntityManager.queueRemove(bubbleLeft);
                    if (EntityManager.contains(player.legSprite)) {
                        EntityManager.queueRemove(player.legSprite);
                    }
                }
            } else {
                altitude = GameConfig.jumpSpeed + 4;
            }
            player.sceneBodySprite.setFrameSequence(GameConfig.frame2);
            // Snap to 217, one above the contact threshold, so the player does not sink into the
            // floor between frames.
            player.sceneBodySprite.setPosition(player.sceneBodySprite.getX(), 217);
            if (EntityManager.contains(player.legSprite)) {
                player.legSprite.setFrameSequence(GameConfig.frame2);
                player.legSprite.setPosition(player.sceneBodySprite.getPosition());
            }
            helmetSprite.setFrameSequence(GameConfig.frame2);
            helmetSprite.setPosition(player.sceneBodySprite.getPosition());
        }
        // After more than 4 ticks the UFO slides down 3 units per frame until its top reaches -10.
        if (bigTimer.getCount() > 4 && ufoSprite.getY() < -10) {
            ufoSprite.setPosition(ufoSprite.getX(), ufoSprite.getY() + 3);
        }
        if (EntityManager.contains(bubbleTop)) {
            randomChoice = RandomRange.randomInt(0, 1);
            if (randomChoice == 0) {
                bubbleTop.setPosition(bubbleTop.getX() - RandomRange.randomInt(0, 3), bubbleTop.getY() + RandomRange.randomInt(0, 2));
                bubbleBottom.setPosition(bubbleBottom.getX() - RandomRange.randomInt(0, 3), bubbleBottom.getY() + RandomRange.randomInt(0, 2));
            } else {
                bubbleTop.setPosition(bubbleTop.getX() + RandomRange.randomInt(0, 2), bubbleTop.getY() - RandomRange.randomInt(0, 3));
                bubbleBottom.setPosition(bubbleBottom.getX() + RandomRange.randomInt(0, 2), bubbleBottom.getY() - RandomRange.randomInt(0, 3));
            }
            // Clamp the jittering bubbles to small windows, 197..201 for the top bubble's x and
            // 54..58 and 111..115 for the bottom bubble, so the random walk cannot drift away.
            if (bubbleTop.getX() < 197) {
                bubbleTop.setPosition(197, bubbleTop.getY());
            } else if (bubbleTop.getX() > 201) {
                bubbleTop.setPosition(201, bubbleTop.getY());
            }
            if (bubbleBottom.getX() < 54) {
                bubbleBottom.setPosition(54, bubbleBottom.getY());
            } else if (bubbleBottom.getX() > 58) {
                bubbleBottom.setPosition(58, bubbleBottom.getY());
            }
            if (bubbleBottom.getY() < 111) {
                bubbleBottom.setPosition(bubbleBottom.getX(), 111);
            } else if (bubbleBottom.getY() > 115) {
                bubbleBottom.setPosition(bubbleBottom.getX(), 115);
            }
        }
        // Once the UFO is in place, start the beam once: reset the timer and move the beam so its
        // bottom edge sits at y 70.
        if (ufoSprite.getY() >= -10 && beamSprite.getY() == 0 - beamSprite.getHeight() && bigTimer.getCount() > 2 && !ufoDescending) {
            bigTimer.reset();
            beamSprite.setPosition(beamSprite.getX(), 70 - beamSprite.getHeight());
        }
        // The beam extends 3 units per frame until its top passes -128. On the first such frame
        // the top and bottom bubbles are swapped for left and right bubbles at the same positions.
        if (bigTimer.getCount() > 1 && ufoSprite.getY() >= -10 && beamSprite.getY() < -128) {
            ufoAnimator.setState(5);
            beamSprite.setPosition(beamSprite.getX(), beamSprite.getY() + 3);
            if (EntityManager.contains(bubbleTop)) {
                EntityManager.queueRemove(bubbleTop);
                EntityManager.queueRemove(bubbleBottom);
                bubbleLeft.setPosition(bubbleTop.getPosition());
                bubbleRight.setPosition(bubbleBottom.getPosition());
                EntityManager.queueAdd(bubbleLeft);
                EntityManager.queueAdd(bubbleRight);
            }
        }
        // When the beam is fully extended, stop bigTimer and begin the ascent. This also blocks
        // the beam-start branch above, which needs !ufoDescending.
        if (beamSprite.getY() >= -128) {
            bigTimer.reset();
            bigTimer.stop();
            ufoDescending = true;
            ufoAnimator.setState(6);
        }
        if (ufoDescending) {
            if (EntityManager.contains(bubbleRight)) {
                EntityManager.queueRemove(bubbleRight);
                EntityManager.queueAdd(player.legSprite);
            }
            // Alternate ±2 in x each frame while rising 3 per frame, giving a zigzag wobble.
            if (wobbleRight) {
                ufoAnimator.animation.setPosition(ufoAnimator.animation.getX() - 2, ufoAnimator.animation.getY() - 3);
                wobbleRight = false;
            } else {
                ufoAnimator.animation.setPosition(ufoAnimator.animation.getX() + 2, ufoAnimator.animation.getY() - 3);
                wobbleRight = true;
            }
            // When the animation has cleared the top of the screen, remove the beam once and fly
            // the UFO up and to the right at 5 per frame.
            if (ufoAnimator.animation.getY() + ufoAnimator.animation.getHeight() < 0) {
                if (EntityManager.contains(beamSprite)) {
                    EntityManager.queueRemove(beamSprite);
                    ufoSprite.setFrameRate(0.1f);
                }
                ufoSprite.setPosition(ufoSprite.getX() + 2, ufoSprite.getY() - 5);
            }
        }
        // When the UFO is more than 10 units above the screen, the ascent ends and landed enables
        // platform bouncing.
        if (ufoSprite.getY() + ufoSprite.getHeight() < -10 && ufoDescending) {
            ufoDescending = false;
            landed = true;
        }
        if (landed) {
            // The hud offset depends on frame set and facing: x is +16 or +27 by flip, and y is
            // +58 while landing or +62 otherwise.
            if (player.sceneBodySprite.getFrameSequence() == GameConfig.frame2) {
                if (!player.sceneBodySprite.isFlipped()) {
                    player.footSprite.setPosition(player.sceneBodySprite.getX() + 16, player.sceneBodySprite.getY() + 58);
                } else {
                    player.footSprite.setPosition(player.sceneBodySprite.getX() + 27, player.sceneBodySprite.getY() + 58);
                }
            } else if (!player.sceneBodySprite.isFlipped()) {
                player.footSprite.setPosition(player.sceneBodySprite.getX() + 16, player.sceneBodySprite.getY() + 62);
            } else {
                player.footSprite.setPosition(player.sceneBodySprite.getX() + 27, player.sceneBodySprite.getY() + 62);
            }
            player.feetBox.setPosition(player.footSprite.getX(), player.footSprite.getY() - 4);
            // bounce off any platform touched while falling
            for (int i = 0; i < platforms.length; ++i) {
                // Skip this platform unless the top of feetBox is at or above the platform top,
                // its bottom reaches it, it overlaps the 47-unit-wide span horizontally, and the
                // player is falling (altitude > 0); rising players pass through platforms.
                if ((player.feetBox.getY() < platforms[i].getY() && player.feetBox.getY() + player.feetBox.getHeight() < platforms[i].getY()) || player.feetBox.getY() > platforms[i].getY() || ((player.feetBox.getX() < platforms[i].getX() && player.feetBox.getX() + player.feetBox.getWidth() < platforms[i].getX()) || player.feetBox.getX() > platforms[i].getX() + 47.0f) || altitude <= 0.0f) continue;
                altitude = GameConfig.jumpSpeed;
                if (i == 6) {
                    phase = 2;
                    player.sceneBodySprite.setFlipped(true);
                    helmetSprite.setFlipped(true);
                    continue;
                }
                if (i == 7) {
                    phase = -2;
                    player.sceneBodySprite.setFlipped(false);
                    helmetSprite.setFlipped(false);
                    continue;
                }
                if (i == 8) {
                    phase = -2;
                    continue;
                }
                if (i != 4) continue;
                // Platform 4 overrides the bounce just set with a weaker one (jumpSpeed - 2) and
                // stops horizontal drift.
                altitude = GameConfig.jumpSpeed - 2;
                phase = 0;
            }
            // Leaving the top of the screen ends the scene, the same way as the skip keys.
            if (player.sceneBodySprite.getY() + player.sceneBodySprite.getHeight() <= -10) {
                if (!Main.trial)
                    ScreenManager.screenId = 6;
                else
                    ScreenManager.screenId = 11;
                endGame();
            }
        }
        if (intro) {
            // The intro banner scrolls up 3 per frame until it is 36 above the bottom of the view.
            // It then holds at 37 above for 30 frames before being hidden.
            if (scrollOffset > GameView.getPainter().getOffset().getY() + GameConfig.screenHeight - 36.0f) {
                scrollOffset -= 3;
                // The 114 offset centres the 228-wide flash sprite.
                flashSprite.setPosition(new Point(GameView.getPainter().getOffset().getX() + GameConfig.screenWidth / 2 - 114.0f, scrollOffset));
            } else {
                ++fadeCounter;
                if (fadeCounter < 30) {
                    flashSprite.setPosition(new Point(GameView.getPainter().getOffset().getX() + GameConfig.screenWidth / 2 - 114.0f, GameView.getPainter().getOffset().getY() + GameConfig.screenHeight - 37.0f));
                } else {
                    flashSprite.setPosition(0, GameConfig.hiddenY);
                    intro = false;
                }
            }
        }
    }

    /**
     * Marks the scene over and queues removal of every sprite. The check before each optional
     * sprite avoids removing one that was never added.
     */
    private void endGame() {
        over = true;
        landed = false;
        EntityManager.queueRemove(this.flashSprite);
        if (EntityManager.contains(this.helmetSprite)) {
            EntityManager.queueRemove(this.helmetSprite);
        }
        EntityManager.queueRemove(this.player.sceneBodySprite);
        if (EntityManager.contains(this.player.legSprite)) {
            EntityManager.queueRemove(this.player.legSprite);
        }
        if (EntityManager.contains(ufoAnimator.animation)) {
            EntityManager.queueRemove(ufoAnimator.animation);
        }
        EntityManager.queueRemove(this.ufoSprite);
        if (EntityManager.contains(this.beamSprite)) {
            EntityManager.queueRemove(this.beamSprite);
        }
        if (EntityManager.contains(this.bubbleLeft)) {
            EntityManager.queueRemove(this.bubbleLeft);
        }
        if (EntityManager.contains(this.bubbleRight)) {
            EntityManager.queueRemove(this.bubbleRight);
        }
        if (EntityManager.contains(this.bubbleTop)) {
            EntityManager.queueRemove(this.bubbleTop);
        }
        if (EntityManager.contains(this.bubbleBottom)) {
            EntityManager.queueRemove(this.bubbleBottom);
        }
    }

    /**
     * References are dropped here, after endGame has queued removals, so sprites leave the manager
     * before their fields are nulled.
     */
    public final void onUpdate() {
        if (over) {
            player.clear();
            beamSprite = null;
            ufoAnimator.animation = null;
            flashSprite = null;
            helmetSprite = null;
            bubbleTop = null;
            bubbleBottom = null;
            bubbleLeft = null;
            bubbleRight = null;
            pauseLayer.releaseImage();
            helmetImage = null;
            beamImage = null;
            bubbleImageA = null;
            bubbleImageB = null;
            bubbleImageC = null;
            bubbleImageD = null;
            smallTimer.stop();
            bigTimer.stop();
            ufoImage = null;
        }
    }
}
