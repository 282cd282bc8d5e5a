/*
 * Plays a scripted scene, one frame at a time. The player jumps in moving right, lands, and hops
 * in place while bubble sprites jitter next to the player and a character. A UFO then descends and
 * extends a beam, and the character rises off the top of the screen before the UFO flies away.
 * After that the player bounces between fixed platforms until leaving the top of the screen,
 * which, like pressing 5, fire or G, picks the next screen and calls endGame. onLateUpdate holds
 * this whole state machine, driven by the player's y and velocityY, ufoTimer's count, the UFO and
 * beam positions, and the ufoLeaving and ufoGone flags. enterScene must run before rendering
 * because it creates the background that onRender draws. After endGame sets over, onUpdate
 * releases the images and sprites.
 */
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
    private AnimatedSprite bannerSprite;
    private AnimatedSprite playerBubbleAfterBeam;
    private AnimatedSprite characterBubbleAfterBeam;
    private AnimatedSprite playerBubble;
    private AnimatedSprite characterBubble;
    /**
     * Added to the body's x every frame: 3 at the start, 0 while hopping in place, then -2, 0 or 2
     * as ground and platform contacts decide.
     */
    private int velocityX;
    /**
     * Banner top in world coordinates, counted down 3 per frame while the banner scrolls in.
     */
    private int bannerY;
    private int bannerFrames;
    /**
     * Vertical speed. Gravity is added to it every frame, and each ground or platform contact
     * overwrites it with a value based on jumpSpeed.
     */
    private float velocityY;
    /**
     * Set only by endGame. It stops onLateUpdate and rendering, and it makes onUpdate release
     * resources.
     */
    private boolean over;
    /**
     * Set once the UFO is more than 10 units above the screen. From then on, ground contacts
     * become leftward jumps and platform bounces are checked.
     */
    private boolean ufoGone;
    private boolean bannerShown;
    /**
     * Each point is the left end and top y of a platform, and each platform spans 47 units to the
     * right of that x.
     */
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
    private TickTimer ufoTimer;
    /**
     * True from full beam extension until the UFO has left the screen; while set, the character
     * and then the UFO climb every frame.
     */
    private boolean ufoLeaving;
    /**
     * Toggled every ascent frame, so the character's x alternates -2 and +2 and does not drift
     * sideways over two frames.
     */
    private boolean wobbleRight;
    private AnimStateSelector character;
    private StageBackground background;
    private int randomChoice;

    public GameScene(Display display) {
        super(998);
        randomChoice = 0;
        // Placeholder only; enterScene recomputes bannerY from the current view offset before the
        // banner is shown.
        bannerY = GameConfig.screenHeight;
        bannerFrames = 0;
        bannerSprite = new AnimatedSprite(GameConfig.baseLayer + 10000);
        bannerSprite.load(Assets.achievementImage, 228, 37, 0.0f, 0);
        // Parks the banner at hiddenY until the first-entry achievement scrolls it in.
        bannerSprite.setPosition(0, GameConfig.hiddenY);
        bannerShown = false;
        wobbleRight = false;
        ufoLeaving = false;
        smallTimer = new TickTimer(100);
        ufoTimer = new TickTimer(500);
        over = false;
        ufoGone = false;
        // The player starts at y 320, and a ground contact counts only while velocityY is
        // positive. So this opening jump plus 3 per frame to the right lasts until the body comes
        // back down to y 218.
        velocityY = GameConfig.jumpSpeed - 6;
        velocityX = 3;
        helmetImage = ImageLoader.loadImage("/images/obstacle & power up/helm_02.png");
        ufoImage = ImageLoader.loadImage("/images/ufo_01.png");
        beamImage = ImageLoader.loadImage("/images/beam_01.png");
        bubbleImageA = ImageLoader.loadImage("/images/bubble_03a.png");
        bubbleImageB = ImageLoader.loadImage("/images/bubble_02a.png");
        bubbleImageC = ImageLoader.loadImage("/images/bubble_02b.png");
        bubbleImageD = ImageLoader.loadImage("/images/bubble_03b.png");

        ufoSprite = new AnimatedSprite(GameConfig.baseLayer + 5000);
        ufoSprite.load(ufoImage, 320, 109, 0.3f, 0);
        beamSprite = new AnimatedSprite(GameConfig.baseLayer + 4999);
        beamSprite.load(beamImage, 148, 415, 0.2f, 0);
        player = new PlayerSprite(GameConfig.skinIndex);
        player.sceneBodySprite.setPosition(120, 320);
        player.sceneBodySprite.setFlipped(true);
        player.sceneBodySprite.setFrameSequence(GameConfig.frame0);
        playerBubbleAfterBeam = new AnimatedSprite(GameConfig.baseLayer + 4998);
        playerBubbleAfterBeam.load(bubbleImageB, 36, 37, 0.0f, 0);
        characterBubbleAfterBeam = new AnimatedSprite(GameConfig.baseLayer + 4997);
        characterBubbleAfterBeam.load(bubbleImageC, 36, 37, 0.0f, 0);
        playerBubble = new AnimatedSprite(GameConfig.baseLayer * 10 + 3);
        playerBubble.load(bubbleImageA, 33, 38, 0.0f, 0);
        characterBubble = new AnimatedSprite(GameConfig.baseLayer * 10 + 4);
        characterBubble.load(bubbleImageD, 33, 38, 0.0f, 0);
        helmetSprite = new AnimatedSprite(GameConfig.baseLayer + 100);
        helmetSprite.load(helmetImage, 51, 73, 0.1f, 0);
        // The helmet copies the body position here and again every frame in onLateUpdate, so it
        // moves with the player even when it is not queued.
        helmetSprite.setPosition(player.sceneBodySprite.getX(), player.sceneBodySprite.getY());
        helmetSprite.setFrameSequence(GameConfig.frame0);
        helmetSprite.setFlipped(true);
        // Every platform hit resets velocityY, but only indices 4, 6, 7 and 8 also change
        // direction or jump strength.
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
        character = new AnimStateSelector();
        // Puts the animation's bottom edge at y 301 (300 - height + 1) and its x at 10. The
        // character bubble therefore lands at x 56 (10 + 46), inside its 54..58 clamp.
        character.animation.setPosition(new Point(10.0f, 300 - character.animation.getHeight() + 1));
        character.setState(2);
        // center the UFO and the beam over the animation, just above the screen
        ufoSprite.setPosition(character.animation.getX() + character.animation.getWidth() / 2 - ufoSprite.getWidth() / 2, -ufoSprite.getHeight());
        beamSprite.setPosition(ufoSprite.getX() + ufoSprite.getWidth() / 2 - beamSprite.getWidth() / 2, -beamSprite.getHeight());
    }

    public final void enterScene() {
        background = new StageBackground(2);
        EntityManager.queueAdd(character.animation);
        EntityManager.queueAdd(player.sceneBodySprite);
        // The helmet is shown only while helmets remain and the skin power is off; either way it
        // is still moved and flipped along with the body.
        if (GameConfig.helmetCount > 0 && !GameConfig.skinPowerActive) {
            EntityManager.queueAdd(helmetSprite);
        }
        EntityManager.queueAdd(ufoSprite);
        EntityManager.queueAdd(beamSprite);
        EntityManager.queueAdd(bannerSprite);
        // The banner is shown only on the first ever entry; the flag is saved right away so it
        // never shows again.
        if (GameConfig.levelTwoAchievement == 0 && !bannerShown) {
            GameConfig.levelTwoAchievement = 1;
            bannerShown = true;
            // Starting at the bottom edge of the current view makes the banner scroll in from
            // below, wherever the view is offset.
            bannerY = (int) GameView.getPainter().getOffset().getY() + GameConfig.screenHeight;
            bannerFrames = 0;
            // Saving before the banner finishes means that leaving early still counts the
            // achievement.
            GameConfig.saveData();
        }
    }

    /**
     * Once the game is over, background is released in onUpdate, so it must not be drawn.
     */
    public final void onRender(final Painter painter) {
        if (!over) {
            background.render(painter);
        }
    }

    /**
     * Step order within a frame: skip keys, gravity and movement, ground contact, UFO descent,
     * bubble jitter, beam start, beam extension, ascent, platform bounces, then the banner. A
     * phase that starts late in one frame first affects the earlier steps of the next frame.
     */
    public final void onLateUpdate() {
        if (over) return;
        // The skip keys choose the same screen as the normal exit. endGame does not return from
        // here, so the rest of this frame still runs.
        if ((KeyState.isJustPressed(KeyState.KEY_5) || KeyState.isJustPressed(KeyState.KEY_FIRE) || KeyState.isJustPressed(KeyState.KEY_G))) {
            if (!Main.trial)
                ScreenManager.screenId = 6;
            else
                ScreenManager.screenId = 11;
            endGame();
        }
        velocityY += GameConfig.gravity;
        // After a contact sets the frame2 landing pose, that pose lasts until gravity lifts
        // velocityY past jumpSpeed + 1; then body, leg and helmet return to frame0.
        if (velocityY > GameConfig.jumpSpeed + 1) {
            player.sceneBodySprite.setFrameSequence(GameConfig.frame0);
            player.legSprite.setFrameSequence(GameConfig.frame0);
            helmetSprite.setFrameSequence(GameConfig.frame0);
        }
        // A positive velocityY moves down.
        player.sceneBodySprite.setPosition(player.sceneBodySprite.getX() + velocityX, (int) (player.sceneBodySprite.getY() + velocityY));
        if (EntityManager.contains(player.legSprite)) {
            player.legSprite.setPosition(player.sceneBodySprite.getPosition());
        }
        helmetSprite.setPosition(player.sceneBodySprite.getPosition());
        // The player bubble is re-anchored at (+40, -30) from the body every frame, so the jitter
        // below is only a one-frame offset before the x clamp. Its y is never clamped.
        if (EntityManager.contains(playerBubble)) {
            playerBubble.setPosition(player.sceneBodySprite.getX() + 40, player.sceneBodySprite.getY() - 30);
        }
        if (EntityManager.contains(playerBubbleAfterBeam)) {
            playerBubbleAfterBeam.setPosition(player.sceneBodySprite.getX() + 40, player.sceneBodySprite.getY() - 30);
        }
        // Ground contact happens at y 218 while falling. The first contact starts sliding, flips
        // the sprites to face left and starts ufoTimer, which drives the UFO arrival.
        if (player.sceneBodySprite.getY() >= 218 && velocityY > 0.0f) {
            if (!player.sliding) {
                player.sliding = true;
                player.sceneBodySprite.setFlipped(false);
                helmetSprite.setFlipped(false);
                velocityX = 0;
                ufoTimer.start();
                // The bubbles appear only if the UFO is still parked at -height, which holds on
                // the first landing because ufoTimer has only just started.
                if (!EntityManager.contains(playerBubble) && ufoSprite.getY() == -ufoSprite.getHeight()) {
                    characterBubble.setPosition(character.animation.getX() + 46, character.animation.getY() - 22);
                    playerBubble.setPosition(player.sceneBodySprite.getX() + 40, player.sceneBodySprite.getY() - 30);
                    EntityManager.queueAdd(playerBubble);
                    EntityManager.queueAdd(characterBubble);
                }
            }
            // After the UFO is gone, each contact is a full jumpSpeed jump to the left. The first
            // one also removes the after-beam player bubble and the leg sprite that the ascent
            // added.
            if (ufoGone) {
                velocityX = -2;
                velocityY = GameConfig.jumpSpeed;
                if (EntityManager.contains(playerBubbleAfterBeam)) {
                    EntityManager.queueRemove(playerBubbleAfterBeam);
                    if (EntityManager.contains(player.legSprite)) {
                        EntityManager.queueRemove(player.legSprite);
                    }
                }
            } else {
                // Before the UFO leaves, each contact bounces the player in place at jumpSpeed +
                // 4.
                velocityY = GameConfig.jumpSpeed + 4;
            }
            player.sceneBodySprite.setFrameSequence(GameConfig.frame2);
            // Snapping to 217, one above the 218 threshold, makes each hop start from the same
            // height whatever overshoot gravity produced.
            player.sceneBodySprite.setPosition(player.sceneBodySprite.getX(), 217);
            if (EntityManager.contains(player.legSprite)) {
                player.legSprite.setFrameSequence(GameConfig.frame2);
                player.legSprite.setPosition(player.sceneBodySprite.getPosition());
            }
            helmetSprite.setFrameSequence(GameConfig.frame2);
            helmetSprite.setPosition(player.sceneBodySprite.getPosition());
        }
        // The UFO comes down 3 units per frame once ufoTimer's count passes 4, and stops as soon
        // as its top reaches -10 or lower.
        if (ufoTimer.getCount() > 4 && ufoSprite.getY() < -10) {
            ufoSprite.setPosition(ufoSprite.getX(), ufoSprite.getY() + 3);
        }
        if (EntityManager.contains(playerBubble)) {
            // One choice per frame moves both bubbles the same way: left and down when 0, right
            // and up when 1.
            randomChoice = RandomRange.randomInt(0, 1);
            if (randomChoice == 0) {
                playerBubble.setPosition(playerBubble.getX() - RandomRange.randomInt(0, 3), playerBubble.getY() + RandomRange.randomInt(0, 2));
                characterBubble.setPosition(characterBubble.getX() - RandomRange.randomInt(0, 3), characterBubble.getY() + RandomRange.randomInt(0, 2));
            } else {
                playerBubble.setPosition(playerBubble.getX() + RandomRange.randomInt(0, 2), playerBubble.getY() - RandomRange.randomInt(0, 3));
                characterBubble.setPosition(characterBubble.getX() + RandomRange.randomInt(0, 2), characterBubble.getY() - RandomRange.randomInt(0, 3));
            }
            // Clamp the jittering bubbles to small windows, 197..201 for the player bubble's x and
            // 54..58 and 111..115 for the character bubble, so the random walk cannot drift away.
            if (playerBubble.getX() < 197) {
                playerBubble.setPosition(197, playerBubble.getY());
            } else if (playerBubble.getX() > 201) {
                playerBubble.setPosition(201, playerBubble.getY());
            }
            if (characterBubble.getX() < 54) {
                characterBubble.setPosition(54, characterBubble.getY());
            } else if (characterBubble.getX() > 58) {
                characterBubble.setPosition(58, characterBubble.getY());
            }
            if (characterBubble.getY() < 111) {
                characterBubble.setPosition(characterBubble.getX(), 111);
            } else if (characterBubble.getY() > 115) {
                characterBubble.setPosition(characterBubble.getX(), 115);
            }
        }
        // The beam starts only once: the UFO is in place, the beam is still parked at -height, the
        // count has passed 2, and the ascent has not begun. The beam's bottom is placed at y 70,
        // and resetting ufoTimer makes the extension below wait for the count to pass 1 again.
        if (ufoSprite.getY() >= -10 && beamSprite.getY() == -beamSprite.getHeight() && ufoTimer.getCount() > 2 && !ufoLeaving) {
            ufoTimer.reset();
            beamSprite.setPosition(beamSprite.getX(), 70 - beamSprite.getHeight());
        }
        // The beam extends 3 units per frame until its top passes -128. On the first such frame
        // both bubbles are swapped for their after-beam versions at the same positions.
        if (ufoTimer.getCount() > 1 && ufoSprite.getY() >= -10 && beamSprite.getY() < -128) {
            // State 5 is set again on every extension frame, not only the first.
            character.setState(5);
            beamSprite.setPosition(beamSprite.getX(), beamSprite.getY() + 3);
            if (EntityManager.contains(playerBubble)) {
                EntityManager.queueRemove(playerBubble);
                EntityManager.queueRemove(characterBubble);
                playerBubbleAfterBeam.setPosition(playerBubble.getPosition());
                characterBubbleAfterBeam.setPosition(characterBubble.getPosition());
                EntityManager.queueAdd(playerBubbleAfterBeam);
                EntityManager.queueAdd(characterBubbleAfterBeam);
            }
        }
        // When the beam is fully extended, stop ufoTimer and begin the ascent. This also blocks
        // the beam-start branch above, which needs !ufoLeaving.
        if (beamSprite.getY() >= -128) {
            ufoTimer.reset();
            ufoTimer.stop();
            ufoLeaving = true;
            character.setState(6);
        }
        if (ufoLeaving) {
            // On the first ascent frame, the after-beam character bubble is removed and the leg
            // sprite is queued; from then on, the leg follows the body.
            if (EntityManager.contains(characterBubbleAfterBeam)) {
                EntityManager.queueRemove(characterBubbleAfterBeam);
                EntityManager.queueAdd(player.legSprite);
            }
            if (wobbleRight) {
                character.animation.setPosition(character.animation.getX() - 2, character.animation.getY() - 3);
                wobbleRight = false;
            } else {
                character.animation.setPosition(character.animation.getX() + 2, character.animation.getY() - 3);
                wobbleRight = true;
            }
            // Once the character's bottom edge is above the screen, the beam is removed and the
            // UFO's frame rate set to 0.1, both only once. The UFO then climbs 5 and moves 2 right
            // per frame.
            if (character.animation.getY() + character.animation.getHeight() < 0) {
                if (EntityManager.contains(beamSprite)) {
                    EntityManager.queueRemove(beamSprite);
                    ufoSprite.setFrameRate(0.1f);
                }
                ufoSprite.setPosition(ufoSprite.getX() + 2, ufoSprite.getY() - 5);
            }
        }
        // When the UFO is more than 10 units above the screen, the ascent ends and ufoGone
        // enables platform bouncing.
        if (ufoSprite.getY() + ufoSprite.getHeight() < -10 && ufoLeaving) {
            ufoLeaving = false;
            ufoGone = true;
        }
        if (ufoGone) {
            // The foot offset depends on the pose and facing: y +58 in frame2 or +62 otherwise,
            // and x +16 facing left or +27 when flipped.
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
            // feetBox sits 4 units above the foot sprite and is the box tested against the
            // platforms.
            player.feetBox.setPosition(player.footSprite.getX(), player.footSprite.getY() - 4);
            // bounce off any platform touched while falling
            for (int i = 0; i < platforms.length; ++i) {
                // Skip this platform unless the top of feetBox is at or above the platform top,
                // its bottom reaches it, it overlaps the 47-unit-wide span horizontally, and the
                // player is falling (velocityY > 0); rising players pass through platforms.
                if ((player.feetBox.getY() < platforms[i].getY() && player.feetBox.getY() + player.feetBox.getHeight() < platforms[i].getY()) || player.feetBox.getY() > platforms[i].getY() || ((player.feetBox.getX() < platforms[i].getX() && player.feetBox.getX() + player.feetBox.getWidth() < platforms[i].getX()) || player.feetBox.getX() > platforms[i].getX() + 47.0f) || velocityY <= 0.0f) continue;
                // The loop keeps going after a hit, so when two platforms are hit in one frame,
                // the higher index sets the final velocities.
                velocityY = GameConfig.jumpSpeed;
                // Platform 6 sends the player right and flips body and helmet to face right.
                if (i == 6) {
                    velocityX = 2;
                    player.sceneBodySprite.setFlipped(true);
                    helmetSprite.setFlipped(true);
                    continue;
                }
                // Platform 7 sends the player left and unflips them.
                if (i == 7) {
                    velocityX = -2;
                    player.sceneBodySprite.setFlipped(false);
                    helmetSprite.setFlipped(false);
                    continue;
                }
                // Platform 8 sends the player left but keeps the current facing.
                if (i == 8) {
                    velocityX = -2;
                    continue;
                }
                // Platform 4 gives a jump 2 stronger than jumpSpeed, straight up.
                if (i != 4) continue;
                velocityY = GameConfig.jumpSpeed - 2;
                velocityX = 0;
            }
            // The scene ends when the body's bottom edge is 10 or more units above the top, with
            // the same screen choice as the skip keys.
            if (player.sceneBodySprite.getY() + player.sceneBodySprite.getHeight() <= -10) {
                if (!Main.trial)
                    ScreenManager.screenId = 6;
                else
                    ScreenManager.screenId = 11;
                endGame();
            }
        }
        if (bannerShown) {
            // The banner scrolls up 3 per frame until it is 36 above the bottom of the view.
            // It then holds at 37 above for 30 frames before being hidden.
            if (bannerY > GameView.getPainter().getOffset().getY() + GameConfig.screenHeight - 36.0f) {
                bannerY -= 3;
                // The 114 offset centres the 228-wide banner sprite.
                bannerSprite.setPosition(new Point(GameView.getPainter().getOffset().getX() + GameConfig.screenWidth / 2 - 114.0f, bannerY));
            } else {
                // Counts the frames the banner holds in place. On the 30th, the banner is parked
                // at hiddenY and bannerShown is cleared, which stops this block.
                ++bannerFrames;
                if (bannerFrames < 30) {
                    bannerSprite.setPosition(new Point(GameView.getPainter().getOffset().getX() + GameConfig.screenWidth / 2 - 114.0f, GameView.getPainter().getOffset().getY() + GameConfig.screenHeight - 37.0f));
                } else {
                    bannerSprite.setPosition(0, GameConfig.hiddenY);
                    bannerShown = false;
                }
            }
        }
    }

    /**
     * Removes the banner, body and UFO directly, since enterScene queues them unconditionally;
     * every other sprite is removed only if it is present. Clearing ufoGone keeps the platform
     * block later in the same frame from running when the skip keys end the game.
     */
    private void endGame() {
        over = true;
        ufoGone = false;
        EntityManager.queueRemove(this.bannerSprite);
        if (EntityManager.contains(this.helmetSprite)) {
            EntityManager.queueRemove(this.helmetSprite);
        }
        EntityManager.queueRemove(this.player.sceneBodySprite);
        if (EntityManager.contains(this.player.legSprite)) {
            EntityManager.queueRemove(this.player.legSprite);
        }
        if (EntityManager.contains(character.animation)) {
            EntityManager.queueRemove(character.animation);
        }
        EntityManager.queueRemove(this.ufoSprite);
        if (EntityManager.contains(this.beamSprite)) {
            EntityManager.queueRemove(this.beamSprite);
        }
        if (EntityManager.contains(this.playerBubbleAfterBeam)) {
            EntityManager.queueRemove(this.playerBubbleAfterBeam);
        }
        if (EntityManager.contains(this.characterBubbleAfterBeam)) {
            EntityManager.queueRemove(this.characterBubbleAfterBeam);
        }
        if (EntityManager.contains(this.playerBubble)) {
            EntityManager.queueRemove(this.playerBubble);
        }
        if (EntityManager.contains(this.characterBubble)) {
            EntityManager.queueRemove(this.characterBubble);
        }
    }

    /**
     * While over, this runs on every update. It clears the player, stops both timers and drops
     * every sprite and image reference, after endGame has already queued those sprites for
     * removal.
     */
    public final void onUpdate() {
        if (over) {
            player.clear();
            beamSprite = null;
            character.animation = null;
            bannerSprite = null;
            helmetSprite = null;
            playerBubble = null;
            characterBubble = null;
            playerBubbleAfterBeam = null;
            characterBubbleAfterBeam = null;
            background.releaseImage();
            helmetImage = null;
            beamImage = null;
            bubbleImageA = null;
            bubbleImageB = null;
            bubbleImageC = null;
            bubbleImageD = null;
            smallTimer.stop();
            ufoTimer.stop();
            ufoImage = null;
        }
    }
}
