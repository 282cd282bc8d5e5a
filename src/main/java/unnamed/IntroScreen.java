/*
 * Loads the intro image as a 55 by 58 strip and shows only frames 1 and 2, alternating every 0.2
 * s; release drops the sprite and image references.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class IntroScreen {
    private Image image;
    public AnimatedSprite marySprite;
    private int[] frames;
    public int frame;

    public IntroScreen() {
        frames = new int[]{1, 2};
        frame = 0;
        image = ImageLoader.loadImage("/images/mary_01.png");
        marySprite = new AnimatedSprite(GameConfig.LAYER_TOP);
        marySprite.load(image, 55, 58, 0.2f, 0);
        marySprite.setFrameSequence(frames);
    }

    public final void release() {
        marySprite = null;
        image = null;
    }

}
