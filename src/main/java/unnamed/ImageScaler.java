/*
 * Scales an image to w by h by nearest neighbour: each output pixel copies one source pixel, and
 * the result is built with alpha kept.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/** Nearest-neighbour scaling that keeps alpha. */
public final class ImageScaler {
    public static Image scaleImage(Image src, int w, int h) {
        int srcW = src.getWidth();
        int srcH = src.getHeight();
        int[] in = new int[srcW * srcH];
        src.getRGB(in, 0, srcW, 0, 0, srcW, srcH);
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            int row = (y * srcH / h) * srcW;
            for (int x = 0; x < w; x++) {
                // Integer division rounds down, so with srcW 4 and w 2, output column 1 reads
                // source column 1*4/2 = 2.
                out[y * w + x] = in[row + x * srcW / w];
            }
        }
        return Image.createRGBImage(out, w, h, true);
    }
}
