/*
 * Checks how FolderBitmap places the four quadrants of one 40px source into four slots of a 100px
 * canvas, for target 80 and space 4. The plain draw and the 45-degree form must give the same
 * slots, and a masked draw must keep only the parts where the mask is opaque.
 */
package fenrelia.library;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FolderBitmapTest {
    /**
     * Quadrant i lies in column i % 2 and row i / 2, in the same order as this array.
     */
    static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    /** Four icons in the quadrants of a 40px folder bitmap: red, green / blue, yellow. */
    static FolderBitmap folder() {
        Bitmap src = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(src);
        Paint p = new Paint();
        for (int i = 0; i < 4; i++) {
            p.setColor(COLORS[i]);
            // For i = 3, x and y both run from 20 to 40, which puts yellow in the lower right; i =
            // 1 gives x 20 to 40 and y 0 to 20 for green.
            c.drawRect(i % 2 * 20, i / 2 * 20, i % 2 * 20 + 20, i / 2 * 20 + 20, p);
        }
        return new FolderBitmap(src);
    }

    /** Slot centres for a 100px canvas, target 80, space 4: UL, UR, LL, LR. */
    static void assertQuadrants(Bitmap out) {
        int[][] centres = {{28, 28}, {72, 28}, {28, 72}, {72, 72}};
        for (int i = 0; i < 4; i++)
            assertEquals(COLORS[i], out.getPixel(centres[i][0], centres[i][1]));
        // The centre falls in the gap between the slots, and (5,5) falls outside them; both must
        // stay transparent.
        assertEquals(0, out.getPixel(50, 50));
        assertEquals(0, out.getPixel(5, 5));
    }

    @Test
    public void quadrantsAreDrawnIntoTheirSlots() {
        // Form 0 uses draw and form 1 uses draw45degree; both are held to the same centres.
        for (int form = 0; form < 2; form++) {
            Bitmap out = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            if (form == 0)
                folder().draw(new Canvas(out), 80, 4);
            else
                folder().draw45degree(new Canvas(out), 80, 4);
            assertQuadrants(out);
        }
    }

    @Test
    public void maskKeepsTheIconsOnlyWhereItIsOpaque() {
        Bitmap out = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        out.setPixel(1, 1, Color.WHITE);
        Bitmap mask = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // The default Paint is opaque black, so the mask is opaque only on its left half, x 0 to
        // 50.
        new Canvas(mask).drawRect(0, 0, 50, 100, new Paint());
        folder().draw(new Canvas(out), 80, 4, mask);
        assertEquals(Color.RED, out.getPixel(28, 28));
        assertEquals(Color.BLUE, out.getPixel(28, 72));
        // The right-hand slots fall where the mask is transparent and stay empty.
        assertEquals(0, out.getPixel(72, 28));
        assertEquals(0, out.getPixel(72, 72));
        // A pixel set before drawing survives, so the masked draw does not clear the canvas.
        assertEquals(Color.WHITE, out.getPixel(1, 1));
    }
}
