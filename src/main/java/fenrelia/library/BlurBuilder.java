package fenrelia.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;

public class BlurBuilder {

    /**
     * Returns a blurred copy of image, of the same size: its alpha is blurred by the radius in
     * pixels, as GraphicLibrary blurs shadows. A radius of 0 or less gives an unblurred copy.
     */
    public Bitmap blur(Context context, Bitmap image, float radius) {
        Bitmap output = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        if (radius > 0)
            paint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
        new Canvas(output).drawBitmap(image, 0, 0, paint);
        return output;
    }
}
