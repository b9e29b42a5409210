package fenrelia.library;

import android.content.Context;
import android.graphics.Bitmap;

public class BlurBuilder {

    /**
     * Returns a blurred copy of image, of the same size, whose pixels spread about radius pixels
     * far: three box blurs of a third of the radius each, close to a gaussian. Outside the image
     * counts as transparent. A radius under 1.5 gives an unblurred copy.
     */
    public Bitmap blur(Context context, Bitmap image, float radius) {
        int w = image.getWidth(), h = image.getHeight();
        int[] pixels = new int[w * h];
        int[] blurredRows = new int[w * h];
        image.getPixels(pixels, 0, w, 0, 0, w, h);
        int box = Math.round(radius / 3);
        for (int pass = 0; box > 0 && pass < 3; pass++) {
            boxBlur(pixels, blurredRows, w, h, box, 1, w);
            boxBlur(blurredRows, pixels, h, w, box, w, 1);
        }
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        output.setPixels(pixels, 0, w, 0, 0, w, h);
        return output;
    }

    /**
     * Averages each pixel, weighted by alpha, with the box neighbours on each side of it along
     * lines of the given length; step is the distance between two pixels of a line, lineStep
     * between the starts of two lines.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int box, int step, int lineStep) {
        for (int l = 0; l < lines; l++) {
            int start = l * lineStep;
            for (int i = 0; i < length; i++) {
                long a = 0, r = 0, g = 0, b = 0;
                for (int k = Math.max(0, i - box); k <= Math.min(length - 1, i + box); k++) {
                    int p = in[start + k * step];
                    int alpha = p >>> 24;
                    a += alpha;
                    r += (p >> 16 & 0xff) * alpha;
                    g += (p >> 8 & 0xff) * alpha;
                    b += (p & 0xff) * alpha;
                }
                out[start + i * step] = a == 0 ? 0 : (int) (a / (2 * box + 1)) << 24
                        | (int) (r / a) << 16 | (int) (g / a) << 8 | (int) (b / a);
            }
        }
    }
}
