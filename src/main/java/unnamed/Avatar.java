/*
 * Builds one avatar from three AnimatedSprites, a level marker, a body and a base, each on its own
 * layer offset by id. The constructor picks the base image by selection and the body strip by
 * level. It then parks the base at GameConfig.hiddenY and places the other two relative to it.
 * setPosition moves the base and shows the marker, reveal then hides the marker and shows the
 * body, and reset parks everything off screen. All placement reads the base's coordinates, so the
 * base has to be positioned before the others.
 */
package unnamed;

public final class Avatar {
    public AnimatedSprite shadowSprite;
    public AnimatedSprite bodySprite;
    public AnimatedSprite baseSprite;
    /**
     * Level given at construction; it chooses both the marker image and the body strip.
     */
    public int level;
    /**
     * Body frame index: it equals level for 1 to 9 and is 0 for any other level.
     */
    public int frame;
    public int tick;
    public boolean revealed;
    /**
     * Selection from the constructor; setPosition and reveal only move sprites when it is 1, 2 or
     * 3.
     */
    private int type;

    public Avatar(int level, int id, int selection) {

        type = selection;
        this.level = level;
        tick = 0;
        revealed = false;

        shadowSprite = new AnimatedSprite(GameConfig.LAYER_AVATAR_SHADOW + id);
        // Levels below 2, including 0 and negatives, use the low marker; the marker strip has 11
        // by 2 frames and steps every 0.3 s.
        if (this.level < 2)
            shadowSprite.load(Assets.LEVEL_MARK_LOW, 11, 2, 0.3f, 0);
        else
            shadowSprite.load(Assets.LEVEL_MARK_HIGH, 11, 2, 0.3f, 0);

        shadowSprite.setVisible(true);

        bodySprite = new AnimatedSprite(GameConfig.LAYER_AVATAR_BODY + id);
        frame = level;

        baseSprite = new AnimatedSprite(GameConfig.LAYER_AVATAR_BASE + id);

        // Selections 1 and 2 get their own base and body images; any other value falls to the
        // third set.
        if (selection == 1) {

            // Bases are 31 wide, with heights 41, 45 or 56 by selection; animation is switched off
            // below, so the base stays on frame 0.
            baseSprite.load(Assets.AVATAR_BASE_1, 31, 41, 1.0f, 1);

            // Levels 1 to 9 pick the matching 51 by 46 strip at 0.1 s per frame; anything else,
            // such as 0 or 12, picks the level 0 strip.
            switch (this.level) {
            case 1:
                bodySprite.load(Assets.AVATAR1_LEVEL_1, 51, 46, 0.1f, 0);
                frame = 1;
                break;
            case 2:
                bodySprite.load(Assets.AVATAR1_LEVEL_2, 51, 46, 0.1f, 0);
                break;
            case 3:
                bodySprite.load(Assets.AVATAR1_LEVEL_3, 51, 46, 0.1f, 0);
                break;
            case 4:
                bodySprite.load(Assets.AVATAR1_LEVEL_4, 51, 46, 0.1f, 0);
                break;
            case 5:
                bodySprite.load(Assets.AVATAR1_LEVEL_5, 51, 46, 0.1f, 0);
                break;
            case 6:
                bodySprite.load(Assets.AVATAR1_LEVEL_6, 51, 46, 0.1f, 0);
                break;
            case 7:
                bodySprite.load(Assets.AVATAR1_LEVEL_7, 51, 46, 0.1f, 0);
                break;
            case 8:
                bodySprite.load(Assets.AVATAR1_LEVEL_8, 51, 46, 0.1f, 0);
                break;
            case 9:
                bodySprite.load(Assets.AVATAR1_LEVEL_9, 51, 46, 0.1f, 0);
                break;
            default:
                bodySprite.load(Assets.AVATAR1_LEVEL_0, 51, 46, 0.1f, 0);
                frame = 0;
                break;

            }
        } else if (selection == 2) {

            baseSprite.load(Assets.AVATAR_BASE_2, 31, 45, 1.0f, 1);

            switch (this.level) {
            case 1:
                bodySprite.load(Assets.AVATAR2_LEVEL_1, 51, 46, 0.1f, 0);
                frame = 1;
                break;
            case 2:
                bodySprite.load(Assets.AVATAR2_LEVEL_2, 51, 46, 0.1f, 0);
                break;
            case 3:
                bodySprite.load(Assets.AVATAR2_LEVEL_3, 51, 46, 0.1f, 0);
                break;
            case 4:
                bodySprite.load(Assets.AVATAR2_LEVEL_4, 51, 46, 0.1f, 0);
                break;
            case 5:
                bodySprite.load(Assets.AVATAR2_LEVEL_5, 51, 46, 0.1f, 0);
                break;
            case 6:
                bodySprite.load(Assets.AVATAR2_LEVEL_6, 51, 46, 0.1f, 0);
                break;
            case 7:
                bodySprite.load(Assets.AVATAR2_LEVEL_7, 51, 46, 0.1f, 0);
                break;
            case 8:
                bodySprite.load(Assets.AVATAR2_LEVEL_8, 51, 46, 0.1f, 0);
                break;
            case 9:
                bodySprite.load(Assets.AVATAR2_LEVEL_9, 51, 46, 0.1f, 0);
                break;
            default:
                bodySprite.load(Assets.AVATAR2_LEVEL_0, 51, 46, 0.1f, 0);
                frame = 0;
                break;

            }
        } else {
            baseSprite.load(Assets.AVATAR_BASE_3, 31, 56, 1.0f, 1);
            switch (this.level) {
            case 1:
                bodySprite.load(Assets.AVATAR3_LEVEL_1, 51, 46, 0.1f, 0);
                frame = 1;
                break;
            case 2:
                bodySprite.load(Assets.AVATAR3_LEVEL_2, 51, 46, 0.1f, 0);
                break;
            case 3:
                bodySprite.load(Assets.AVATAR3_LEVEL_3, 51, 46, 0.1f, 0);
                break;
            case 4:
                bodySprite.load(Assets.AVATAR3_LEVEL_4, 51, 46, 0.1f, 0);
                break;
            case 5:
                bodySprite.load(Assets.AVATAR3_LEVEL_5, 51, 46, 0.1f, 0);
                break;
            case 6:
                bodySprite.load(Assets.AVATAR3_LEVEL_6, 51, 46, 0.1f, 0);
                break;
            case 7:
                bodySprite.load(Assets.AVATAR3_LEVEL_7, 51, 46, 0.1f, 0);
                break;
            case 8:
                bodySprite.load(Assets.AVATAR3_LEVEL_8, 51, 46, 0.1f, 0);
                break;
            case 9:
                bodySprite.load(Assets.AVATAR3_LEVEL_9, 51, 46, 0.1f, 0);
                break;
            default:
                bodySprite.load(Assets.AVATAR3_LEVEL_0, 51, 46, 0.1f, 0);
                frame = 0;
                break;
            }

        }

        // The body is hidden until reveal() swaps it in, so setPosition and reveal toggle between
        // the marker and the body.
        bodySprite.setVisible(false);

        // The base is a still image: with animating false, onLateUpdate never advances its frame.
        baseSprite.setAnimating(false);
        baseSprite.setPosition(0, GameConfig.hiddenY);
        // The body starts 9 above the base and the marker 33 below the base's y, both at the
        // base's x; setPosition and reveal later apply the per-selection x and y offsets.
        bodySprite.setPosition(baseSprite.getX(), baseSprite.getY() - 9);

        shadowSprite.setPosition(baseSprite.getX(), baseSprite.getY() + 33);
    }

    /**
     * Places the base at x, y and shows only the marker, 10 right of the base and 33, 36 or 37
     * below it for selection 1, 2 or 3; for other selections the marker keeps its last position.
     */
    public final void setPosition(int x, int y) {

        bodySprite.setVisible(false);
        baseSprite.setPosition(x, y);
        shadowSprite.setVisible(true);

        if (type == 1) {
            shadowSprite.setPosition(baseSprite.getX() + 10, baseSprite.getY() + 33);
        } else if (type == 2)
            shadowSprite.setPosition(baseSprite.getX() + 10, baseSprite.getY() + 36);
        else if (type == 3)
            shadowSprite.setPosition(baseSprite.getX() + 10, baseSprite.getY() + 37);


    }

    /**
     * Swaps the marker for the body, placed 10 left of the base and raised 9, 6 or 5 by set;
     * revealed is set first, so callers see it even though no sprite moves on its own.
     */
    public final void reveal() {
        revealed = true;
        shadowSprite.setVisible(false);
        if (type == 1) {
            bodySprite.setPosition(baseSprite.getX() - 10, baseSprite.getY() - 9);
        } else if (type == 2) {
            bodySprite.setPosition(baseSprite.getX() - 10, baseSprite.getY() - 6);
        } else if (type == 3) {
            bodySprite.setPosition(baseSprite.getX() - 10, baseSprite.getY() - 5);
        }

        bodySprite.setVisible(true);
    }

    /**
     * Hides the marker and the body and parks all three sprites at y = -100, above the screen, and
     * clears the tick and revealed state for reuse.
     */
    public final void reset() {
        tick = 0;
        revealed = false;
        shadowSprite.setVisible(false);
        bodySprite.setVisible(false);

        shadowSprite.setPosition(0, -100);
        bodySprite.setPosition(0, -100);
        baseSprite.setPosition(0, -100);
    }

    /**
     * After this, every other method dereferences a null sprite, so this must be the last call on
     * the avatar.
     */
    public final void release() {
        shadowSprite = null;
        bodySprite = null;
        baseSprite = null;
    }
}
