/*
 * Moves one enemy sprite that enters from the left, the right or below the view. It rises 6 per
 * update while swaying sideways, and is parked again at GameConfig.hiddenY once it leaves through
 * the edge matching its entry. enter sets the entry state and drift centre and must come before
 * update. Kind 2 uses a taller strip, and kind 3 also turns to a random rotation whenever its
 * timer reports a count.
 */
package unnamed;

import engine.GameView;
import javax.microedition.lcdui.game.Sprite;

public class Enemy {
    public AnimatedSprite sprite;
    /**
     * 0 means parked, 1 entered from the left, 2 from the right, 3 from below; update uses it to
     * choose the exit edge.
     */
    private int state;
    private int driftCenter;
    private int kind;
    private boolean movingRight;
    private boolean fromSide;
    private int dx;
    private int dy;
    private TickTimer timer;

    /**
     * Creates no sprite or timer, so update and enter need the other constructor.
     */
    public Enemy() {
    }

    public Enemy(int id, int enemyType) {
        timer = new TickTimer(500);
        kind = enemyType;
        sprite = new AnimatedSprite(GameConfig.LAYER_ENEMY);
        if (kind == 2)
            sprite.load(Assets.ENEMY_TALL, 46, 77, 0.4f, 0);
        else
            sprite.load(Assets.ENEMY, 46, 46, 0.4f, 0);

        sprite.setPosition(0, GameConfig.hiddenY);
        state = 0;
        sprite.setVisible(true);
        movingRight = true;
        dx = 0;
        dy = 0;
        // Only kind 3 starts its timer, since only kind 3 reads the count in update.
        if (kind == 3) {
            timer.start();
        }

    }

    public void update() {
        if (kind == 3) {
            // A random transform is chosen each time the timer has counted 500 ms, and the count
            // starts again.
            if (timer.getCount() > 0) {
                timer.reset();
                switch (RandomRange.randomInt(0, 3)) {
                case 1:
                    sprite.setTransform(Sprite.TRANS_ROT180);
                    break;
                case 2:
                    sprite.setTransform(Sprite.TRANS_ROT90);
                    break;
                case 3:
                    sprite.setTransform(0);
                    break;
                default:
                    sprite.setTransform(Sprite.TRANS_ROT270);
                    break;
                }
            }
        }

        // Enemies always rise 6 per update, and the horizontal drift swings within about ±5 around
        // driftCenter.
        dy = -6;
        if (movingRight) {
            if (sprite.getX() >= driftCenter - 5) {
                // While movingRight is set, dx is -2, so x falls until it is below driftCenter -
                // 5; then dx is 2 until x reaches driftCenter + 5. The step that flips the
                // direction reuses the previous dx.
                dx = -2;
            } else {
                movingRight = false;
            }
        } else {
            if (sprite.getX() < driftCenter + 5) {
                dx = 2;
            } else {
                movingRight = true;
            }
        }

        sprite.setPosition(sprite.getX() + dx, sprite.getY() + dy);
        // An enemy from the left leaves once it is past the right edge by its width, one from the
        // right once past the left edge, and one from below once above the top by its height; a
        // hidden sprite is recycled at once and shown again.
        if ((sprite.getX() <= GameView.getPainter().getOffset().getX() - sprite.getWidth() && state == 2)
                || (sprite.getX() >= GameView.getPainter().getOffset().getX() + GameConfig.screenWidth + sprite.getWidth()
                        && state == 1)
                || (sprite.getY() <= GameView.getPainter().getOffset().getY() - sprite.getHeight() && state == 3)
                        || !sprite.isVisible()) {
            sprite.setPosition(0, GameConfig.hiddenY);
            state = 0;
            sprite.setVisible(true);
        }
    }

    /**
     * With fromSide, the enemy enters from a random side 20 outside the view at y - 50; otherwise
     * it rises from below the screen centre, and driftCenter becomes that centre x.
     */
    public void enter(int y, boolean fromSide) {
        this.fromSide = fromSide;
        driftCenter = y;

        if (fromSide) {
            if (RandomRange.randomInt(0, 1) == 0) {
                sprite.setPosition(
                        new Point(GameView.getPainter().getOffset().getX() - 20.0f, driftCenter - (100 / 2)));
                state = 1;
            } else {
                sprite.setPosition(new Point(
                        GameView.getPainter().getOffset().getX() + GameConfig.screenWidth + 20.0f, driftCenter - (100 / 2)));
                state = 2;
            }
        } else {
            // The sprite starts one screen height below y, so it rises into view from under the
            // bottom edge.
            sprite.setPosition(new Point(GameView.getPainter().getOffset().getX() + (GameConfig.screenWidth / 2),
                    driftCenter + GameConfig.screenHeight));
            state = 3;
            driftCenter = (int)GameView.getPainter().getOffset().getX() + (GameConfig.screenWidth / 2);
        }
    }

    /**
     * After this, update and enter dereference null.
     */
    public void release() {
        sprite = null;
    }
}
