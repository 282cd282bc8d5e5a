/*
 * Shows a four-page help screen over a shop background, with an arrow cursor that keeps bouncing
 * beside a back button until the player closes the screen. Each frame, onLateUpdate moves the
 * cursor, changes the page on left or right input and, on a fire key, starts closing. onRender
 * draws the page chosen by page, and onUpdate then drops the images and sprites once closing is
 * set. Closing sets ScreenManager.screenId to 1, so ScreenManager takes this entity down and
 * builds the next screen.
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

public final class HelpScreen extends Entity {

    /**
     * The four help pages are shown one at a time as page goes from 0 to 3, and onUpdate sets all
     * of them to null once closing is set.
     */
    private Image helpPage1;

    private Image helpPage2;

    private Image helpPage3;

    private Image helpPage4;
    private Image shopBackground;
    private AnimatedSprite cursorSprite;
    private AnimatedSprite backButton;
    /**
     * visible gates all drawing and closing gates the cursor motion; both flip together when the
     * player confirms, and neither is reset afterwards.
     */
    private boolean visible;
    private boolean closing;
    /**
     * Pixels per late update, where negative moves left. It starts at -3 and gains
     * cursorAcceleration (0.4) every frame.
     */
    private double cursorVelocity;
    private double cursorAcceleration;
    /**
     * Ranges from 0 to 3; the input handling never moves it past either end.
     */
    private int page = 0;

    public HelpScreen() {
        super(20);
        this.visible = true;
        this.closing = false;
        this.cursorVelocity = -3.0d;
        this.cursorAcceleration = 0.4d;
        this.helpPage1 = ImageLoader.loadImage("/images/menu & ui/help_01.png");
        this.helpPage2 = ImageLoader.loadImage("/images/menu & ui/help_02.png");
        this.helpPage3 = ImageLoader.loadImage("/images/menu & ui/help_03.png");
        this.helpPage4 = ImageLoader.loadImage("/images/menu & ui/help_04.png");
        this.shopBackground = ImageLoader.loadImage("/images/menu & ui/shop_bg.png");
        this.cursorSprite = new AnimatedSprite(21);
        this.cursorSprite.load(Assets.arrowImage, 24, 19, 0.5f, 0);
        this.backButton = new AnimatedSprite(GameConfig.overlayLayer + 9);
        this.backButton.load(Assets.menuImage, 78, 14, 0.2f, 0);
        // Centres the button horizontally at y 300, and puts the cursor 2 pixels to the left of it
        // and 3 pixels higher.
        this.backButton.setPosition(new Point(GameConfig.screenWidth / 2 - this.backButton.getWidth() / 2, 300.0f));
        this.backButton.setFrameSequence(GameConfig.highlightSequence);
        this.cursorSprite.setPosition(this.backButton.getX() - this.cursorSprite.getWidth() - 2, this.backButton.getY() - 3);
    }

    /**
     * The cursor and button are separate entities, so they only appear once this queues them;
     * ScreenManager calls it right after construction, and onLateUpdate queues them for removal on
     * close.
     */
    public final void addSprites() {
        EntityManager.queueAdd(this.cursorSprite);
        EntityManager.queueAdd(this.backButton);
    }

    @Override // engine.Entity
    public final void onRender(Painter g) {
        if (this.visible) {
            g.drawImageAt(this.shopBackground, new Point(0.0f, 0.0f), 0);
            if (this.page == 0) {
                g.drawImageAt(this.helpPage1, new Point(GameConfig.screenWidth / 2 - this.helpPage1.getWidth() / 2, GameConfig.screenHeight / 2 - this.helpPage1.getHeight() / 2), 0);
                g.setColor(0xFFFFFF);
                g.drawString("1.00", new Point(134.0f, 125.0f), 0);
            } else if (this.page == 1) {
                g.drawImageAt(this.helpPage2, new Point(GameConfig.screenWidth / 2 - this.helpPage1.getWidth() / 2, GameConfig.screenHeight / 2 - this.helpPage1.getHeight() / 2), 0);
            } else if (this.page == 2) {
                g.drawImageAt(this.helpPage3, new Point(GameConfig.screenWidth / 2 - this.helpPage1.getWidth() / 2, GameConfig.screenHeight / 2 - this.helpPage1.getHeight() / 2), 0);
            } else if (this.page == 3) {
                // The last page is pinned to the top edge rather than centred vertically like the
                // others.
                g.drawImageAt(this.helpPage4, new Point(GameConfig.screenWidth / 2 - this.helpPage4.getWidth() / 2, 0.0f), 0);
            }
        }
    }

    @Override // engine.Entity
    public final void onLateUpdate() {
        if (!this.closing) {
            // The cursor accelerates towards the button and bounces back when it gets close to it
            this.cursorVelocity += this.cursorAcceleration;
            // The cast truncates the new x. With the cursor 2 pixels left of its right limit B and
            // a speed of -3+0.4, a cursor at 100 moves to (int)97.4 = 97. The speed then rises by
            // 0.4 a frame, so the cursor drifts left, slows, turns round and comes back towards
            // the button.
            this.cursorSprite.setPosition((int) (this.cursorSprite.getX() + this.cursorVelocity), this.cursorSprite.getY());
            if (this.cursorSprite.getX() < 40) {
                this.cursorVelocity = 0.0d;
                this.cursorSprite.setPosition(40, this.cursorSprite.getY());
            } else if (this.cursorSprite.getX() > (this.backButton.getX() - this.cursorSprite.getWidth()) - 5) {
                this.cursorVelocity = -6.0d;
                this.cursorSprite.setPosition((this.backButton.getX() - this.cursorSprite.getWidth()) - 5, this.cursorSprite.getY());
            }
        }
        // Next page; with rotatedControls the down, 8 and B keys take this role instead of right,
        // 6 and H. On page 3 nothing changes.
        if (((KeyState.isJustPressed(KeyState.KEY_RIGHT) || KeyState.isJustPressed(KeyState.KEY_6) || KeyState.isJustPressed(KeyState.KEY_H)) && !GameConfig.rotatedControls) || ((KeyState.isJustPressed(KeyState.KEY_DOWN) || KeyState.isJustPressed(KeyState.KEY_8) || KeyState.isJustPressed(KeyState.KEY_B)) && GameConfig.rotatedControls)) {
            if (this.page == 0) {
                this.page = 1;
            } else if (this.page == 1) {
                this.page = 2;
            } else if (this.page == 2) {
                this.page = 3;
            }
        } else if (((KeyState.isJustPressed(KeyState.KEY_LEFT) || KeyState.isJustPressed(KeyState.KEY_4) || KeyState.isJustPressed(KeyState.KEY_F)) && !GameConfig.rotatedControls) || ((KeyState.isJustPressed(KeyState.KEY_UP) || KeyState.isJustPressed(KeyState.KEY_2) || KeyState.isJustPressed(KeyState.KEY_T)) && GameConfig.rotatedControls)) {
            if (this.page == 1) {
                this.page = 0;
            } else if (this.page == 2) {
                this.page = 1;
            } else if (this.page == 3) {
                this.page = 2;
            }
        }
        // Confirm closes the screen on any page. The sprites are queued for removal before the
        // references are cleared in onUpdate.
        if (KeyState.isJustPressed(KeyState.KEY_5) || KeyState.isJustPressed(KeyState.KEY_FIRE) || KeyState.isJustPressed(KeyState.KEY_G)) {
            this.visible = false;
            this.closing = true;
            EntityManager.queueRemove(this.cursorSprite);
            EntityManager.queueRemove(this.backButton);
            // ScreenManager compares this against its last id on its next late update, removes
            // this entity and builds screen 1.
            ScreenManager.screenId = 1;
        }
    }

    @Override // engine.Entity
    public final void onUpdate() {
        // Once closing is set, onRender is skipped by visible and the cursor block by closing, so
        // none of these fields is used again after they are cleared.
        if (this.closing) {
            this.cursorSprite = null;
            this.backButton = null;
            this.helpPage1 = null;
            this.helpPage2 = null;
            this.helpPage3 = null;
            this.helpPage4 = null;
            this.shopBackground = null;
        }
    }
}
