/*
 * Runs a three-page achievements screen. It draws a background, a centred title and one of three
 * page images, and shows a column of eight icon sprites, a back button and a bouncing arrow
 * cursor. The constructor queues the eight icons itself, while addToScene must be called to queue
 * the cursor and back button. Each onLateUpdate call moves the cursor, turns pages on direction
 * keys (resetting every icon to its locked look), highlights icons whose GameConfig flags or
 * counters are set, and on a select key queues removal of every sprite and sets
 * ScreenManager.screenId to 1. Once closing is set, onUpdate drops the held image and sprite
 * references.
 */
package Control;

import javax.microedition.lcdui.Image;

import engine.Entity;
import engine.EntityManager;
import engine.KeyState;
import engine.Painter;
import unnamed.AnimatedSprite;
import unnamed.Assets;
import unnamed.GameConfig;
import unnamed.ImageLoader;
import unnamed.Point;

public final class LevelScreen extends Entity{
    private Image shopBg;
    private Image achPage1;
    private Image achPage2;
    private Image achPage3;
    /**
     * Holds 0, 1 or 2. Only the page keys change it, and it picks both the page image drawn and
     * which set of GameConfig values lights the eight icons.
     */
    private int pageIndex = 0;

    private AnimatedSprite cursor;
    private AnimatedSprite[] slots;
    private AnimatedSprite backButton;

    /**
     * Each array is its own instance because the unlock checks compare frame sequences by
     * reference, so a fresh {3} array would not match frame3.
     */
    private int[] frame0 = {0};
    private int[] frame1 = {1};
    private int[] frame2 = {2};
    private int[] frame3 = {3};
    private int[] frame4 = {4};
    private int[] frame5 = {5};
    private int[] frame6 = {6};

    /**
     * Cursor speed in pixels per call. The acceleration is added before every move, so a leftward
     * speed shrinks, flips and turns rightward.
     */
    private double velocity = -3;
    private double acceleration = 0.4;
    private boolean visible = true;
    /**
     * Once true it stays true, ending cursor motion and icon checks in onLateUpdate and making
     * onUpdate clear references.
     */
    private boolean closing = false;

    public LevelScreen() {
        super(20);

        shopBg = ImageLoader.loadImage("/images/menu & ui/shop_bg.png");


        achPage1 = ImageLoader.loadImage("/images/menu & ui/ach_p1.png");
        achPage2 = ImageLoader.loadImage("/images/menu & ui/ach_p2.png");
        achPage3 = ImageLoader.loadImage("/images/menu & ui/ach_p3.png");

        cursor = new AnimatedSprite(21);
        cursor.load(Assets.arrowImage, 24, 19, 0.5f, 0);

        // Stacks the eight icons in one column at x 19, with y running from 30 to 240 in steps of
        // 30.
        slots = new AnimatedSprite[8];
        for (int index = 0; index < slots.length; index++) {
            slots[index] = new AnimatedSprite(GameConfig.overlayLayer + index);
            // Page 0 shows slots 0 and 7 as plain slot icons and slots 1 to 6 as item icons held
            // on frame3 until unlocked. The left-key branch rebuilds this same layout.
            if (index == 7 || index == 0) {
                slots[index].load(Assets.slotIcons, 17, 16, 0.05f, 0);
                slots[index].setFrameSequence(GameConfig.normalSequence);
            } else {
                slots[index].load(Assets.itemIcons, 17, 16, 0.05f, 0);
                slots[index].setFrameSequence(frame3);
            }
            slots[index].setPosition(new Point(19, 30 + index * 30));
            EntityManager.queueAdd(slots[index]);
        }

        backButton = new AnimatedSprite(GameConfig.overlayLayer + 9);
        backButton.load(Assets.menuImage, 78, 14, 0.2f, 0);
        // Centres the button horizontally by subtracting half its width from half the screen
        // width.
        backButton.setPosition(new Point(GameConfig.screenWidth / 2 - backButton.getWidth() / 2, 300));
        backButton.setFrameSequence(GameConfig.highlightSequence);

        // Starts the cursor 2 pixels left of the back button and 3 pixels above its top.
        cursor.setPosition(backButton.getX() - cursor.getWidth() - 2, backButton.getY() - 3);
    }

    /**
     * Only the cursor and back button are queued here, because the slots were already queued in
     * the constructor.
     */
    public final void addToScene() {
        EntityManager.queueAdd(cursor);
        EntityManager.queueAdd(backButton);
    }


    public final void onRender(Painter painter) {
        // Cleared on close so nothing is drawn while the queued removals take effect.
        if (visible) {
            painter.drawImageAt(shopBg, new Point(0, 0), 0);
            painter.drawImageAt(Assets.achievementsTitle, new Point(GameConfig.screenWidth / 2 - Assets.achievementsTitle.getWidth() / 2, 4), 0);

            if (pageIndex == 0) {
                painter.drawImageAt(achPage1, new Point(50, 32), 0);
            } else if (pageIndex == 1) {
                painter.drawImageAt(achPage2, new Point(50, 32), 0);
            } else {
                painter.drawImageAt(achPage3, new Point(50, 32), 0);
            }
        }
    }

    public final void onLateUpdate() {
        if (!closing) {
            // The cursor bounces between x = 40 and just left of the back button
            velocity += acceleration;
            cursor.setPosition((int)(cursor.getX() + velocity), cursor.getY());
            // Example: after a kick to -6, speed rises by 0.4 per call and reaches zero after 15
            // calls, so the cursor drifts left about 42 pixels before truncation. It then returns
            // until it passes the right limit and is snapped back. Reaching x 40 instead stops it
            // at 40 with speed 0.
            if (cursor.getX() < 40) {
                velocity = 0;
                cursor.setPosition(40, cursor.getY());
            } else if (cursor.getX() > backButton.getX() - cursor.getWidth() - 5) {
                velocity = -6;
                cursor.setPosition(backButton.getX() - cursor.getWidth() - 5, cursor.getY());
            }
        }

        // rotatedControls decides whether pages turn with left/right or up/down keys
        if (((KeyState.isJustPressed(KeyState.KEY_RIGHT) || KeyState.isJustPressed(KeyState.KEY_6) || KeyState.isJustPressed(KeyState.KEY_H)) && !GameConfig.rotatedControls) ||
                ((KeyState.isJustPressed(KeyState.KEY_DOWN) || KeyState.isJustPressed(KeyState.KEY_8) || KeyState.isJustPressed(KeyState.KEY_B)) && GameConfig.rotatedControls)) {
            // Page 2 is the last page. Pressing forward there keeps the index but still resets the
            // icons below, and the checks later in this same call highlight them again.
            if (pageIndex == 0) {
                pageIndex = 1;
            } else if (pageIndex == 1) {
                pageIndex = 2;
            }
            // Pages after the first use plain slot icons for all eight positions, each starting on
            // normalSequence so the unlock checks can highlight it.
            for (int index = 0; index < slots.length; index++) {
                slots[index].load(Assets.slotIcons, 17, 16, 0.05f, 0);
                slots[index].setFrameSequence(GameConfig.normalSequence);
            }
        }

        else if (((KeyState.isJustPressed(KeyState.KEY_LEFT) || KeyState.isJustPressed(KeyState.KEY_4) || KeyState.isJustPressed(KeyState.KEY_F)) && !GameConfig.rotatedControls) ||
                ((KeyState.isJustPressed(KeyState.KEY_UP) || KeyState.isJustPressed(KeyState.KEY_2) || KeyState.isJustPressed(KeyState.KEY_T)) && GameConfig.rotatedControls)) {
            // Going back from page 1 restores the page-0 mix of slot and item icons, while going
            // back from page 2 restores the all-slot layout. On page 0 the key does nothing.
            if (pageIndex == 1) {
                pageIndex = 0;
                for (int index = 0; index < slots.length; index++) {
                    if (index != 7 && index != 0) {
                        slots[index].load(Assets.itemIcons, 17, 16, 0.05f, 0);
                        slots[index].setFrameSequence(frame3);
                    } else {
                        slots[index].load(Assets.slotIcons, 17, 16, 0.05f, 0);
                        slots[index].setFrameSequence(GameConfig.normalSequence);
                    }
                }
            } else if (pageIndex == 2) {
                pageIndex = 1;
                for (int index = 0; index < slots.length; index++) {
                    slots[index].load(Assets.slotIcons, 17, 16, 0.05f, 0);
                    slots[index].setFrameSequence(GameConfig.normalSequence);
                }
            }
        }

        // Removals are queued, not immediate. Setting closing stops the cursor motion and the slot
        // checks below, and clearing visible stops drawing.
        if (KeyState.isJustPressed(KeyState.KEY_5) || KeyState.isJustPressed(KeyState.KEY_FIRE) || KeyState.isJustPressed(KeyState.KEY_G)) {
            visible = false;
            closing = true;
            EntityManager.queueRemove(cursor);
            EntityManager.queueRemove(backButton);
            for (int index = 0; index < slots.length; index++) {
                EntityManager.queueRemove(slots[index]);
            }
            // Hands control to screen 1. This object stops drawing and reacting but is not removed
            // in this method.
            ScreenManager.screenId = 1;
        }

        if (!closing) {
            if (pageIndex == 0) {
                // Each check only fires while the icon still shows its locked sequence, so a
                // highlight is applied once rather than reassigned on every call.
                if (GameConfig.soundAchievement == 1 && slots[0].getFrameSequence() == GameConfig.normalSequence) {
                    slots[0].setFrameSequence(GameConfig.highlightSequence);
                }
                // Distance achievements 1 to 6 each swap the locked frame3 for a different single
                // item frame, so every unlocked distance shows its own icon.
                if (GameConfig.distanceAchievements[1] == 1 && slots[1].getFrameSequence() == frame3) {
                    slots[1].setFrameSequence(frame6);
                }
                if (GameConfig.distanceAchievements[2] == 1 && slots[2].getFrameSequence() == frame3) {
                    slots[2].setFrameSequence(frame0);
                }
                if (GameConfig.distanceAchievements[3] == 1 && slots[3].getFrameSequence() == frame3) {
                    slots[3].setFrameSequence(frame1);
                }
                if (GameConfig.distanceAchievements[4] == 1 && slots[4].getFrameSequence() == frame3) {
                    slots[4].setFrameSequence(frame5);
                }
                if (GameConfig.distanceAchievements[5] == 1 && slots[5].getFrameSequence() == frame3) {
                    slots[5].setFrameSequence(frame2);
                }
                if (GameConfig.distanceAchievements[6] == 1 && slots[6].getFrameSequence() == frame3) {
                    slots[6].setFrameSequence(frame4);
                }
                if (GameConfig.introAchievement == 1 && slots[7].getFrameSequence() == GameConfig.normalSequence) {
                    slots[7].setFrameSequence(GameConfig.highlightSequence);
                }
            } else if (pageIndex == 1) {
                // Counter-based achievements light only when the counter equals exactly 999 or
                // 9999, not when it is above that.
                if (GameConfig.shortCheckpointCount == 999 && slots[0].getFrameSequence() == GameConfig.normalSequence) {
                    slots[0].setFrameSequence(GameConfig.highlightSequence);
                }
                if (GameConfig.longCheckpointCount == 999 && slots[1].getFrameSequence() == GameConfig.normalSequence) {
                    slots[1].setFrameSequence(GameConfig.highlightSequence);
                }
                if (GameConfig.armorAchievement == 1 && slots[2].getFrameSequence() == GameConfig.normalSequence) {
                    slots[2].setFrameSequence(GameConfig.highlightSequence);
                }
                if (GameConfig.shortCoinCount == 9999 && slots[3].getFrameSequence() == GameConfig.normalSequence) {
                    slots[3].setFrameSequence(GameConfig.highlightSequence);
                }
                if (GameConfig.longCoinCount == 9999 && slots[4].getFrameSequence() == GameConfig.normalSequence) {
                    slots[4].setFrameSequence(GameConfig.highlightSequence);
                }
                if (GameConfig.trapAchievement == 1 && slots[5].getFrameSequence() == GameConfig.normalSequence) {
                    slots[5].setFrameSequence(GameConfig.highlightSequence);
                }
                if (GameConfig.jetpackAchievement == 1 && slots[6].getFrameSequence() == GameConfig.normalSequence) {
                    slots[6].setFrameSequence(GameConfig.highlightSequence);
                }
                if (GameConfig.powerupCount == 999 && slots[7].getFrameSequence() == GameConfig.normalSequence) {
                    slots[7].setFrameSequence(GameConfig.highlightSequence);
                }
            } else if (pageIndex == 2) {
                // Page 3 follows the same pattern: one GameConfig value per slot, highlighted when
                // it equals 1.
                if (GameConfig.shieldAchievement == 1 && slots[0].getFrameSequence() == GameConfig.normalSequence) {
                    slots[0].setFrameSequence(GameConfig.highlightSequence);
                }
                if (GameConfig.levelTwoAchievement == 1 && slots[1].getFrameSequence() == GameConfig.normalSequence) {
                    slots[1].setFrameSequence(GameConfig.highlightSequence);
                }
                if (GameConfig.levelThreeAchievement == 1 && slots[2].getFrameSequence() == GameConfig.normalSequence) {
                    slots[2].setFrameSequence(GameConfig.highlightSequence);
                }
                if (GameConfig.achievementPage3Slot4 == 1 && slots[3].getFrameSequence() == GameConfig.normalSequence) {
                    slots[3].setFrameSequence(GameConfig.highlightSequence);
                }
                if (GameConfig.achievementPage3Slot5 == 1 && slots[4].getFrameSequence() == GameConfig.normalSequence) {
                    slots[4].setFrameSequence(GameConfig.highlightSequence);
                }
                if (GameConfig.achievementPage3Slot6 == 1 && slots[5].getFrameSequence() == GameConfig.normalSequence) {
                    slots[5].setFrameSequence(GameConfig.highlightSequence);
                }
                if (GameConfig.achievementPage3Slot7 == 1 && slots[6].getFrameSequence() == GameConfig.normalSequence) {
                    slots[6].setFrameSequence(GameConfig.highlightSequence);
                }
                if (GameConfig.achievementPage3Slot8 == 1 && slots[7].getFrameSequence() == GameConfig.normalSequence) {
                    slots[7].setFrameSequence(GameConfig.highlightSequence);
                }
            }
        }
    }

    public final void onUpdate() {
        // Runs on every update after closing. It empties the slot array in place and nulls the
        // images and sprites, so this screen can no longer draw or move them.
        if (closing) {
            shopBg = null;
            cursor = null;
            backButton = null;
            achPage1 = null;
            achPage2 = null;
            achPage3 = null;
            for (int index = 0; index < slots.length; index++) {
                slots[index] = null;
            }
        }
    }
}
