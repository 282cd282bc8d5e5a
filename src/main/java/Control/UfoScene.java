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
 * sprites, then lifts the player off past hazard points until it leaves the top of the screen.
 */
public final class UfoScene extends Entity {
    private AnimatedSprite helmetSprite;
    private AnimatedSprite hudBar;
    private AnimatedSprite beamLeft;
    private AnimatedSprite beamMiddle;
    private AnimatedSprite beamRight;
    private AnimatedSprite bubbleSprite;
    private AnimatedSprite bubbleBigSprite;
    private int shipSpeedX;
    private int bannerY;
    private int bannerFrames;
    private float verticalPos;
    private float beamOpacity;
    private boolean gameOver;
    private boolean abducting;
    private boolean bannerShown;
    private boolean hasPowerUp;
    private boolean beamActive = false;
    private Point[] hazardPoints;
    private PlayerSprite ufo;
    private IntroScreen stage;
    private Image ufoImage;
    private Image helmetImage;
    private Image beamImage;
    private Image bubbleImage;
    private Image bubbleBigImage;
    private AnimatedSprite saucerSprite;
    private TickTimer pool100;
    private TickTimer pool500;
    private AnimatedSprite[] lanes;
    private AnimatedSprite[] buttons;
    private AnimStateSelector background;
    private StageBackground overlay;

    public UfoScene(Display display) {
        super(998);
        bannerY = 320;
        bannerFrames = 0;
        hudBar = new AnimatedSprite(GameConfig.baseLayer + 10000);
        hudBar.load(Assets.achievementImage, 228, 37, 0.0F, 0);
        hudBar.setPosition(0, GameConfig.hiddenY);
        bannerShown = false;
        beamOpacity = 0.3F;
        hasPowerUp = false;
        pool100 = new TickTimer(100);
        pool500 = new TickTimer(500);
        gameOver = false;
        abducting = false;
        verticalPos = (float) (GameConfig.jumpSpeed - 6);
        shipSpeedX = 3;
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
        beamLeft = new AnimatedSprite(GameConfig.baseLayer + 5001);
        beamLeft.load(beamImage, 148, 415, beamOpacity, 0);
        beamMiddle = new AnimatedSprite(GameConfig.baseLayer + 5002);
        beamMiddle.load(beamImage, 148, 415, beamOpacity, 0);
        beamRight = new AnimatedSprite(GameConfig.baseLayer + 5003);
        beamRight.load(beamImage, 148, 415, beamOpacity, 0);
        ufo = new PlayerSprite(GameConfig.skinIndex);
        ufo.sceneBodySprite.setPosition(120, 320);
        ufo.sceneBodySprite.setFlipped(true);
        ufo.sceneBodySprite.setFrameSequence(GameConfig.frame0);
        stage = new IntroScreen();
        stage.marySprite.setPosition(7, 130);
        stage.marySprite.setTransform(Sprite.TRANS_ROT270);
        helmetSprite = new AnimatedSprite(GameConfig.baseLayer + 100);
        helmetSprite.load(helmetImage, 51, 73, 0.1F, 0);
        helmetSprite.setPosition(ufo.sceneBodySprite.getX(), ufo.sceneBodySprite.getY());
        helmetSprite.setFrameSequence(GameConfig.frame0);
        helmetSprite.setFlipped(true);
        // Point 0 is tested only for collisions; points 1 to 3 also place the three buttons in
        // show().
        hazardPoints = new Point[4];
        hazardPoints[0] = new Point(71.0F, 230.0F);
        hazardPoints[1] = new Point(126.0F, 168.0F);
        hazardPoints[2] = new Point(181.0F, 88.0F);
        hazardPoints[3] = new Point(126.0F, 8.0F);
        ufo.refreshSkin();
        background = new AnimStateSelector();
        background.animation.setPosition(new Point(10.0F, (float) (288 - background.animation.getHeight())));
        // Centred horizontally and 20 pixels above the top edge; lines 232 to 242 lower it to y
        // -5.
        saucerSprite.setPosition(GameConfig.screenWidth / 2 - saucerSprite.getWidth() / 2, -20);
        EntityManager.queueAdd(bubbleBigSprite);
    }

    public final void show() {
        overlay = new StageBackground(3);
        lanes = new AnimatedSprite[2];

        int i;
        for (i = 0; i < lanes.length; ++i) {
            lanes[i] = new AnimatedSprite(i + 1000000);
            lanes[i].load(Assets.sideColumnLeftImage, 13, 80, 0.5F, 0);
            lanes[i].setPosition(0, 0 + i * 80);
            EntityManager.queueAdd(lanes[i]);
        }

        buttons = new AnimatedSprite[3];

        for (i = 0; i < buttons.length; ++i) {
            buttons[i] = new AnimatedSprite(GameConfig.platformLayer - 1 + i);
            if (i == 0) {
                buttons[i].load(Assets.ufoPlatformImage, 45, 13, 0.2F, 0);
            } else {
                buttons[i].load(Assets.platformImage, 45, 13, 0.2F, 0);
            }

            buttons[i].setPosition(hazardPoints[i + 1]);
            EntityManager.queueAdd(buttons[i]);
        }

        EntityManager.queueAdd(ufo.sceneBodySprite);
        if (GameConfig.helmetCount > 0 && !GameConfig.skinPowerActive) {
            EntityManager.queueAdd(helmetSprite);
        }

        EntityManager.queueAdd(saucerSprite);
        EntityManager.queueAdd(hudBar);
        // The banner runs only on the first show while GameConfig.levelThreeAchievement is 0;
        // setting it to 1 keeps it from showing again.
        if (GameConfig.levelThreeAchievement == 0 && !bannerShown) {
            GameConfig.levelThreeAchievement = 1;

            // Animate level transition banner
            bannerShown = true;
            // The banner starts at the painter's current vertical offset plus GameConfig.screenHeight.
            bannerY = (int) GameView.getPainter().getOffset().getY() + GameConfig.screenHeight;
            bannerFrames = 0;

            GameConfig.saveData();
        }
    }

    public final void onRender(Painter painter) {
        if (!gameOver) {
            overlay.render(painter);
            if (hasPowerUp && shipSpeedX != 0) {
                painter.drawImageAt(Assets.ufoPowerEffectImage, new Point(124.0F, 152.0F), 0);
            }
        }
    }

    public final void onLateUpdate() {
        if (!gameOver) {
            // Any of the three keys leaves the scene straight away for screen 7.
            if (KeyState.isJustPressed(KeyState.KEY_5) || KeyState.isJustPressed(KeyState.KEY_FIRE) || KeyState.isJustPressed(KeyState.KEY_G)) {
                ScreenManager.screenId = 7;
                endGame();
                return;
            }

            verticalPos += GameConfig.gravity;
            // Once the fall speed passes GameConfig.jumpSpeed plus 1, every part of the player switches to
            // the GameConfig.frame0 frames.
            if (verticalPos > (float) (GameConfig.jumpSpeed + 1)) {
                ufo.sceneBodySprite.setFrameSequence(GameConfig.frame0);
                ufo.legSprite.setFrameSequence(GameConfig.frame0);
                helmetSprite.setFrameSequence(GameConfig.frame0);
            }

            ufo.sceneBodySprite.setPosition(ufo.sceneBodySprite.getX() + shipSpeedX, (int) ((float) ufo.sceneBodySprite.getY() + verticalPos));
            if (EntityManager.contains(ufo.legSprite)) {
                ufo.legSprite.setPosition(ufo.sceneBodySprite.getPosition());
            }

            helmetSprite.setPosition(ufo.sceneBodySprite.getPosition());
            if (EntityManager.contains(bubbleSprite)) {
                bubbleSprite.setPosition(ufo.sceneBodySprite.getX() - 20, ufo.sceneBodySprite.getY() - 30);
            }

            if (EntityManager.contains(bubbleBigSprite)) {
                bubbleBigSprite.setPosition(ufo.sceneBodySprite.getX() - 20, ufo.sceneBodySprite.getY() - 30);
            }

            // Landing at y 218 or lower while still moving down: the first time, sliding is set,
            // the ship faces the other way and pool500 starts the saucer countdown.
            if (ufo.sceneBodySprite.getY() >= 218 && verticalPos > 0.0F) {
                if (!ufo.sliding) {
                    ufo.sliding = true;
                    ufo.sceneBodySprite.setFlipped(false);
                    helmetSprite.setFlipped(false);
                    shipSpeedX = 0;
                    pool500.start();
                }

                // Once abducting, each landing pushes the ship left at 6 pixels per frame; before
                // that the beam sequence starts exactly once, guarded by beamActive.
                if (abducting) {
                    shipSpeedX = -6;
                    verticalPos = (float) GameConfig.jumpSpeed;
                } else {
                    verticalPos = (float) (GameConfig.jumpSpeed + 4);
                    if (!beamActive) {
                        beamActive = true;
                        saucerSprite.setFrameRate(0.05F);
                        EntityManager.queueAdd(ufo.legSprite);
                        bubbleSprite.setPosition(ufo.sceneBodySprite.getX() - 20, ufo.sceneBodySprite.getY() - 30);
                        EntityManager.queueAdd(bubbleSprite);
                        EntityManager.queueRemove(bubbleBigSprite);
                        pool500.start();
                    }
                }

                ufo.sceneBodySprite.setFrameSequence(GameConfig.frame2);
                // Pinned to 217, one pixel above the landing threshold, so the sprite rests just
                // clear of it.
                ufo.sceneBodySprite.setPosition(ufo.sceneBodySprite.getX(), 217);
                if (EntityManager.contains(ufo.legSprite)) {
                    ufo.legSprite.setFrameSequence(GameConfig.frame2);
                    ufo.legSprite.setPosition(ufo.sceneBodySprite.getPosition());
                }

                helmetSprite.setFrameSequence(GameConfig.frame2);
                helmetSprite.setPosition(ufo.sceneBodySprite.getPosition());
            }

            // After pool500 passes 3 the saucer sinks 1 pixel per frame until its y reaches -5,
            // then the three beams are placed below it and pool500 is paused.
            if (pool500.getCount() > 3) {
                saucerSprite.setPosition(saucerSprite.getX(), saucerSprite.getY() + 1);
                if (saucerSprite.getY() >= -5) {
                    saucerSprite.setPosition(saucerSprite.getX(), -5);
                    // The first beam is centred under the saucer with its bottom 2 pixels below
                    // the saucer's bottom edge; the other two sit one beam width to each side, 5
                    // pixels higher.
                    beamLeft.setPosition(saucerSprite.getX() + saucerSprite.getWidth() / 2 - beamLeft.getWidth() / 2, saucerSprite.getY() + saucerSprite.getHeight() + 2 - beamLeft.getHeight());
                    beamMiddle.setPosition(beamLeft.getX() - beamLeft.getWidth(), beamLeft.getY() - 5);
                    beamRight.setPosition(beamLeft.getX() + beamLeft.getWidth(), beamLeft.getY() - 5);
                    EntityManager.queueAdd(beamLeft);
                    EntityManager.queueAdd(beamMiddle);
                    EntityManager.queueAdd(beamRight);
                    pool500.setPaused(true);
                }
            }

            // A paused pool500 marks the beams as placed; the saucer then rises 30 pixels and the
            // beams 15 pixels per frame.
            if (beamActive && pool500.isPaused()) {
                if (saucerSprite.getY() + saucerSprite.getHeight() > -10) {
                    saucerSprite.setPosition(saucerSprite.getX(), saucerSprite.getY() - 30);
                }

                if (beamLeft.getY() + beamLeft.getHeight() > 0) {
                    beamLeft.setPosition(beamLeft.getX(), beamLeft.getY() - 15);
                    beamMiddle.setPosition(beamMiddle.getX(), beamMiddle.getY() - 15);
                    beamRight.setPosition(beamRight.getX(), beamRight.getY() - 15);
                } else if (!abducting) {
                    abducting = true;
                    bubbleBigSprite.setPosition(bubbleSprite.getPosition());
                    EntityManager.queueRemove(bubbleSprite);
                    EntityManager.queueRemove(ufo.legSprite);
                }
            }

            if (bannerShown) {
                // The banner slides up 3 pixels per frame to 36 pixels above the painter offset
                // plus GameConfig.screenHeight, holds for 30 frames and is then parked back at GameConfig.hiddenY.
                if (bannerY > GameView.getPainter().getOffset().getY() + (float) GameConfig.screenHeight - 36.0F) {
                    bannerY -= 3;
                    // 114 is half of the 228-pixel banner width, so the banner is centred
                    // horizontally.
                    hudBar.setPosition(new Point(GameView.getPainter().getOffset().getX() + (float) (GameConfig.screenWidth / 2) - 114.0F, (float) bannerY));
                } else {
                    ++bannerFrames;
                    if (bannerFrames < 30) {
                        hudBar.setPosition(new Point(GameView.getPainter().getOffset().getX() + (float) (GameConfig.screenWidth / 2) - 114.0F, GameView.getPainter().getOffset().getY() + (float) GameConfig.screenHeight - 37.0F));
                    } else {
                        hudBar.setPosition(0, GameConfig.hiddenY);
                        bannerShown = false;
                    }
                }
            }

            if (abducting) {

                // The offset of fallSprite depends on both the frame and the facing: 16 or 27
                // pixels across, and 58 or 62 pixels down.
                if (ufo.sceneBodySprite.getFrameSequence() == GameConfig.frame2) {
                    if (!ufo.sceneBodySprite.isFlipped()) {
                        ufo.fallSprite.setPosition(ufo.sceneBodySprite.getX() + 16, ufo.sceneBodySprite.getY() + 58);
                    } else {
                        ufo.fallSprite.setPosition(ufo.sceneBodySprite.getX() + 27, ufo.sceneBodySprite.getY() + 58);
                    }
                } else if (!ufo.sceneBodySprite.isFlipped()) {
                    ufo.fallSprite.setPosition(ufo.sceneBodySprite.getX() + 16, ufo.sceneBodySprite.getY() + 62);
                } else {
                    ufo.fallSprite.setPosition(ufo.sceneBodySprite.getX() + 27, ufo.sceneBodySprite.getY() + 62);
                }

                ufo.feetBox.setPosition(ufo.fallSprite.getX(), ufo.fallSprite.getY() - 4);

                for (int i = 0; i < hazardPoints.length; ++i) {
                    int index = i;
                    UfoScene scene = this;
                    // Overlap test against a 47-pixel-wide strip starting at each hazard point; it
                    // only fires while verticalPos is positive, so a hit that sets verticalPos to
                    // GameConfig.jumpSpeed minus 10 stops further matches on later frames.
                    if ((scene.ufo.feetBox.getY() >= scene.hazardPoints[index].getY() || scene.ufo.feetBox.getY() + scene.ufo.feetBox.getHeight() >= scene.hazardPoints[index].getY()) && scene.ufo.feetBox.getY() <= scene.hazardPoints[index].getY() && (scene.ufo.feetBox.getX() >= scene.hazardPoints[index].getX() || scene.ufo.feetBox.getX() + scene.ufo.feetBox.getWidth() >= scene.hazardPoints[index].getX()) && scene.ufo.feetBox.getX() <= scene.hazardPoints[index].getX() + 47.0F && scene.verticalPos > 0.0F) {
                        System.out.println(index);
                        scene.verticalPos = (float) GameConfig.jumpSpeed;
                        // Points 0 and 1 send the ship right, point 2 sends it left and point 3
                        // stops horizontal travel; point 1 also grants the power-up and removes
                        // the first button.
                        if (index == 0) {
                            scene.shipSpeedX = 4;
                            scene.ufo.sceneBodySprite.setFlipped(true);
                            scene.helmetSprite.setFlipped(true);
                        } else if (index == 1) {
                            scene.shipSpeedX = 4;
                            scene.ufo.sceneBodySprite.setFlipped(true);
                            scene.helmetSprite.setFlipped(true);
                            scene.hasPowerUp = true;
                            EntityManager.queueRemove(scene.buttons[0]);
                        } else if (index == 2) {
                            scene.shipSpeedX = -4;
                            scene.ufo.sceneBodySprite.setFlipped(false);
                            scene.helmetSprite.setFlipped(false);
                        } else if (index == 3) {
                            scene.verticalPos = (float) (GameConfig.jumpSpeed - 10);
                            scene.shipSpeedX = 0;
                        }
                    }
                }

                // Ends the scene once the sprite is at least 20 pixels above the top edge,
                // counting its own height.
                if (ufo.sceneBodySprite.getY() <= 0 - ufo.sceneBodySprite.getHeight() - 20) {
                    endGame();
                    ScreenManager.screenId = 7;
                }
            }

        }
    }

    /**
     * Queues the sprites for removal and sets gameOver; onUpdate then drops the references on its
     * next pass.
     */
    private void endGame() {
        gameOver = true;
        abducting = false;

        int i;
        for (i = 0; i < lanes.length; ++i) {
            EntityManager.queueRemove(lanes[i]);
            lanes[i] = null;
        }

        for (i = 0; i < buttons.length; ++i) {
            // The first button may already be gone after the power-up pickup, so removal is
            // guarded.
            if (EntityManager.contains(buttons[i])) {
                EntityManager.queueRemove(buttons[i]);
            }

            buttons[i] = null;
        }

        EntityManager.queueRemove(hudBar);
        if (EntityManager.contains(helmetSprite)) {
            EntityManager.queueRemove(helmetSprite);
        }

        if (EntityManager.contains(ufo.legSprite)) {
            EntityManager.queueRemove(ufo.legSprite);
        }

        EntityManager.queueRemove(ufo.sceneBodySprite);
        EntityManager.queueRemove(stage.marySprite);
        if (EntityManager.contains(background.animation)) {
            EntityManager.queueRemove(background.animation);
        }

        EntityManager.queueRemove(saucerSprite);
        if (EntityManager.contains(bubbleBigSprite)) {
            EntityManager.queueRemove(bubbleBigSprite);
        }

        if (EntityManager.contains(bubbleSprite)) {
            EntityManager.queueRemove(bubbleSprite);
        }

        if (EntityManager.contains(beamLeft)) {
            EntityManager.queueRemove(beamLeft);
            EntityManager.queueRemove(beamMiddle);
            EntityManager.queueRemove(beamRight);
        }

    }

    /**
     * Runs every frame once gameOver is set, so the release calls here are repeated on each pass.
     */
    public final void onUpdate() {
        if (gameOver) {
            ufo.clear();
            stage.release();
            background.animation = null;
            hudBar = null;
            beamLeft = null;
            beamMiddle = null;
            beamRight = null;
            bubbleBigSprite = null;
            bubbleSprite = null;
            helmetSprite = null;
            overlay.releaseImage();
            helmetImage = null;
            beamImage = null;
            bubbleImage = null;
            bubbleBigImage = null;
            pool100.stop();
            pool500.stop();
            ufoImage = null;
        }
    }
}
