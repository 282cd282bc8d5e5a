package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** The sprite transform codes the game uses, and nearest-neighbour scaling that keeps alpha. */
public final class ImageScaler {
    public static int modeTwo = Sprite.TRANS_MIRROR;
    public static int modeThree = Sprite.TRANS_ROT180;
    public static int modeFive = Sprite.TRANS_ROT90;
    public static int modeSix = Sprite.TRANS_ROT270;

    public static Image scaleImage(Image src, int w, int h) {
        int srcW = src.getWidth();
        int srcH = src.getHeight();
        int[] in = new int[srcW * srcH];
        src.getRGB(in, 0, srcW, 0, 0, srcW, srcH);
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            int row = (y * srcH / h) * srcW;
            for (int x = 0; x < w; x++) {
                out[y * w + x] = in[row + x * srcW / w];
            }
        }
        return Image.createRGBImage(out, w, h, true);
    }
}
