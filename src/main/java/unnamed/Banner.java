/*
 * Drives a banner sprite that enters just past the right edge of the view and moves left while
 * bobbing around a base line. setState switches it to one of six state strips and marks it active,
 * which slows both the scroll and the bob. reset returns it to its idle strip and clears active.
 */
package unnamed;

import engine.GameView;

public final class Banner {
    public AnimatedSprite sprite;
    public boolean active;
    private boolean bobbingUp;
    private int baseY;

    /**
     * Kinds 1 and 2 use the common strip and kind 3 the special one; other kinds load no image.
     */
    private int kind;

    public Banner(int i) {
        kind = i;

        bobbingUp = true;
        active = false;

        sprite = new AnimatedSprite(GameConfig.LAYER_TOP + 1000);
        if (i == 1 || i == 2)
            sprite.load(Assets.BANNER_COMMON, 276, 60, 0.2f, 0);
        else if (i == 3)
            sprite.load(Assets.BANNER_SPECIAL, 276, 60, 0.2f, 0);

        sprite.setPosition(0, GameConfig.hiddenY);
    }

    public final void setState(final int animationFrame) {

        active = true;
        switch (animationFrame) {
        case 0:
            sprite.load(Assets.BANNER_STATE_0, 299, 60, 0.1f, 0);
            return;
        case 1:
            sprite.load(Assets.BANNER_STATE_1, 299, 60, 0.1f, 0);
            return;
        case 2:
            sprite.load(Assets.BANNER_STATE_2, 299, 60, 0.1f, 0);
            return;
        case 3:
            sprite.load(Assets.BANNER_STATE_3, 299, 60, 0.1f, 0);
            return;
        case 4:
            sprite.load(Assets.BANNER_STATE_4, 299, 60, 0.1f, 0);
            return;
        case 5:
            sprite.load(Assets.BANNER_STATE_5, 299, 60, 0.1f, 0);
            return;
        }
    }

    public final void reset() {
        active = false;
        if (kind == 1 || kind == 2)
            sprite.load(Assets.BANNER_COMMON, 276, 60, 0.2f, 0);
        else if (kind == 3)
            sprite.load(Assets.BANNER_SPECIAL, 276, 60, 0.2f, 0);
    }

    public final void place(final int y) {
        // x is the camera offset plus the screen width, so the banner starts just off the right
        // side of the view.
        sprite.setPosition((int) (GameView.getPainter().getOffset().getX() + GameConfig.screenWidth), y);
        baseY = y;
    }

    public final void animate() {
        // Idle banners move 3 per step and turn once past baseY - 5 or baseY + 5, so from a start
        // at baseY they range from baseY - 6 to baseY + 6. Active banners move 1 per step and turn
        // past baseY ± 2, ranging ± 3. The step that turns does not move.
        if (bobbingUp) {
            if (!active) {
                if (sprite.getY() >= baseY - 5) {
                    sprite.setPosition(sprite.getX(), sprite.getY() - 3);
                } else {
                    bobbingUp = false;
                }
            } else {
                if (sprite.getY() >= baseY - 2) {
                    sprite.setPosition(sprite.getX(), sprite.getY() - 1);
                } else {
                    bobbingUp = false;
                }
            }
        } else if (!active) {
            if (sprite.getY() <= baseY + 5) {
                sprite.setPosition(sprite.getX(), sprite.getY() + 3);
            } else {
                bobbingUp = true;
            }
        } else if (sprite.getY() <= baseY + 2) {
            sprite.setPosition(sprite.getX(), sprite.getY() + 1);
        } else {
            bobbingUp = true;
        }

        // Idle banners scroll left 8 per step, active ones 4.
        if (!active)
            sprite.setPosition(sprite.getX() - 4 * 2, sprite.getY());
        else
            sprite.setPosition(sprite.getX() - 4, sprite.getY());
    }
}
