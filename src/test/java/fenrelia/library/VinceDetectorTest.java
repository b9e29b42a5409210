/*
 * Draws a black square on a white bitmap and passes it to VinceDetector. It then compares edge
 * images made with radius 0 and radius 8 by reading alpha just outside the square's left side, a
 * little further out, and at its centre.
 */
package fenrelia.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VinceDetectorTest {

    @Test
    public void edgesAreFoundAndBlurred() {
        Bitmap src = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.WHITE);
        Paint p = new Paint();
        p.setColor(Color.BLACK);
        new Canvas(src).drawRect(20, 20, 40, 40, p);
        VinceDetector detector = new VinceDetector();
        detector.setSourceImage(src);

        // With 0, column 19 is the white pixel next to the black fill that starts at x 20, and it
        // must be fully opaque. Column 17, two pixels further out, and the centre must stay
        // transparent.
        Bitmap sharp = detector.getEdgesImage(0);
        assertEquals(255, Color.alpha(sharp.getPixel(19, 30)));
        assertEquals(0, Color.alpha(sharp.getPixel(17, 30)));
        assertEquals(0, Color.alpha(sharp.getPixel(30, 30)));

        // With 8, alpha reaches out to column 17 and falls below 255 at column 19, while the
        // centre still stays at 0.
        Bitmap blurred = detector.getEdgesImage(8);
        assertTrue(Color.alpha(blurred.getPixel(17, 30)) > 0);
        assertTrue(Color.alpha(blurred.getPixel(19, 30)) < 255);
        assertEquals(0, Color.alpha(blurred.getPixel(30, 30)));
        // OR-ing in full alpha leaves only the colour channels to compare, and those must be
        // white.
        assertEquals(Color.WHITE, blurred.getPixel(19, 30) | 0xff000000);
    }
}
