/*
 * Checks the GraphicLibrary image operations on small bitmaps: drop shadows with and without blur
 * and mask, logo extraction from brightness and its inverse, drawable rendering, 3D distortion and
 * rect scaling. Several cases expect the very input object back when there is nothing to do.
 */
package fenrelia.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GraphicLibraryTest {

    /** A size x size bitmap, transparent but for a square of the colour from 10 to 30. */
    static Bitmap square(int size, int color) {
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint p = new Paint();
        p.setColor(color);
        // The square covers 10 to 30 on both axes, whatever the bitmap size.
        new Canvas(b).drawRect(10, 10, 30, 30, p);
        return b;
    }

    @Test
    public void shadowIsCastUnderTheSource() {
        Bitmap src = square(40, Color.RED);
        // With the third argument 0 and offsets 5 and 5, the shadow is the square moved to 15 to
        // 35. (32,32) shows only the shadow, (20,20) keeps the source drawn over it, and (5,5) is
        // empty.
        Bitmap out = GraphicLibrary.addShadow(src, Color.BLUE, 0, 5, 5);
        assertEquals(Color.RED, out.getPixel(20, 20));
        assertEquals(Color.BLUE, out.getPixel(32, 32));
        assertEquals(0, out.getPixel(5, 5));
        // A fully transparent shadow colour, 0, returns the source object itself, as does no blur
        // with no offset.
        assertSame(src, GraphicLibrary.addShadow(src, 0, 3, 5, 5));
        assertSame(src, GraphicLibrary.addShadow(src, Color.BLUE, 0, 0, 0));

        Bitmap blurred = GraphicLibrary.addShadow(src, Color.BLUE, 4, 0, 0);
        // (8,20) is 2px left of the square; a blur of 4 must give it an alpha strictly between 0
        // and 255.
        int halo = Color.alpha(blurred.getPixel(8, 20));
        assertTrue(halo > 0 && halo < 255);
    }

    @Test
    public void maskedShadowShowsOnlyOutsideTheMask() {
        Bitmap src = square(40, Color.RED);
        Bitmap mask = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        Paint p = new Paint();
        // The mask is opaque on rows 0 to 32. The shadow at (32,32) is hidden and at (32,34)
        // shown, so the shadow appears only where the mask is transparent.
        new Canvas(mask).drawRect(0, 0, 40, 33, p);
        Bitmap out = GraphicLibrary.addShadow(src, Color.BLUE, 0f, 5, 5f, mask);
        assertEquals(0, out.getPixel(32, 32));
        assertEquals(Color.BLUE, out.getPixel(32, 34));
        assertEquals(Color.RED, out.getPixel(20, 20));
    }

    @Test
    public void logosTakeTheirAlphaFromBrightness() {
        Bitmap src = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        src.setPixel(0, 0, Color.WHITE);
        src.setPixel(1, 0, Color.BLACK);
        Bitmap logo = GraphicLibrary.extractLogo(src);
        // extractLogo makes white opaque white and black transparent; extractInvertedLogo does the
        // reverse, turning black into opaque white.
        assertEquals(Color.WHITE, logo.getPixel(0, 0));
        assertEquals(0, Color.alpha(logo.getPixel(1, 0)));
        Bitmap inverted = GraphicLibrary.extractInvertedLogo(src);
        assertEquals(0, Color.alpha(inverted.getPixel(0, 0)));
        assertEquals(Color.WHITE, inverted.getPixel(1, 0));

        // A null bitmap gives null, and an RGB_565 bitmap, which has no alpha channel, is returned
        // as the same object.
        assertNull(GraphicLibrary.extractLogo(null));
        Bitmap rgb565 = Bitmap.createBitmap(2, 2, Bitmap.Config.RGB_565);
        assertSame(rgb565, GraphicLibrary.extractInvertedLogo(rgb565));
    }

    @Test
    public void faintLogosAreStretchedToFullStrength() {
        Bitmap src = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        // The brighter grey, 128, is stretched to full alpha. The 64 grey must land between 55 and
        // 70, about a quarter of 255, not the half that 64/128 would give if the stretch were
        // linear.
        src.setPixel(0, 0, Color.rgb(128, 128, 128));
        src.setPixel(1, 0, Color.rgb(64, 64, 64));
        Bitmap logo = GraphicLibrary.extractLogo(src);
        assertTrue(Color.alpha(logo.getPixel(0, 0)) >= 254);
        int quarter = Color.alpha(logo.getPixel(1, 0));
        assertTrue(quarter > 55 && quarter < 70);
        Bitmap inverted = GraphicLibrary.extractInvertedLogo(src);
        // In the inverted logo the darker pixel, 64, is the one stretched to full alpha.
        assertTrue(Color.alpha(inverted.getPixel(1, 0)) >= 254);
    }

    @Test
    public void drawableDistortionAndScaledRect() {
        // A ColorDrawable rendered at 12px fills the bitmap up to its last pixel, (11,11).
        Bitmap b = GraphicLibrary.drawableToBitmap(new ColorDrawable(Color.GREEN), 12);
        assertEquals(12, b.getWidth());
        assertEquals(Color.GREEN, b.getPixel(11, 11));

        Bitmap src = square(40, Color.RED);
        // With both angles 0 the source object is returned, while a 60 turn returns a new bitmap
        // of the same width.
        assertSame(src, GraphicLibrary.apply3Ddistortion(src, 0, 0));
        Bitmap turned = GraphicLibrary.apply3Ddistortion(src, 0, 60);
        assertEquals(40, turned.getWidth());
        // the host's Camera gives an identity matrix, so only the copy shows here
        assertNotSame(src, turned);

        // Scaling by 0.8 keeps the centre. A 100px rect becomes 80px, with 10px left on each side.
        assertEquals(new Rect(10, 10, 90, 90), GraphicLibrary.getScaledRect(new Rect(0, 0, 100, 100), 0.8f));
    }
}
