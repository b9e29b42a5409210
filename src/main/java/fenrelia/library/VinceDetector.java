/*
 * Builds an edge map of a bitmap. getXDiff and getYDiff turn each pixel's difference from its
 * right or lower neighbour into the alpha of a white pixel. getEdgesImage passes both maps through
 * BlurBuilder.blur and draws them repeatedly onto a transparent canvas the size of the source.
 * setSourceImage must be called first, because every helper takes its dimensions and index
 * arithmetic from sourceImage, so any image passed in must have the same size.
 */
package fenrelia.library;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import fenrelia.sltheme.redlux.myApp;

public class VinceDetector {
    Bitmap sourceImage;

    public void setSourceImage(Bitmap sourceImage) {
        this.sourceImage = sourceImage;
    }

    public  Bitmap getEdgesImage(float width)
    {
        Log.i("GetEdgesImage", "dimensions: "+sourceImage.getWidth()+"x"+sourceImage.getHeight());

        BlurBuilder blurBuilder=new BlurBuilder();
        // The blur radius argument is half of width.
        Bitmap diffX=blurBuilder.blur(myApp.getAppContext(), getXDiff(sourceImage), width*0.5f);
        Bitmap diffY=blurBuilder.blur(myApp.getAppContext(), getYDiff(sourceImage), width*0.5f);

        Bitmap result = Bitmap.createBitmap(this.sourceImage.getWidth(), this.sourceImage.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas resultCanvas = new Canvas(result);

        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);

        // Each map is drawn three times in total, once here and twice in the loop; with default
        // source-over blending the repeated draws push faint edges toward opaque.
        resultCanvas.drawBitmap(diffX, null, new Rect(0, 0, this.sourceImage.getWidth(), this.sourceImage.getHeight()), paint);
        resultCanvas.drawBitmap(diffY, null, new Rect(0, 0, this.sourceImage.getWidth(), this.sourceImage.getHeight()), paint);

        for (int i=0; i<2; i++) {
            resultCanvas.drawBitmap(diffX, null, new Rect(0, 0, this.sourceImage.getWidth(), this.sourceImage.getHeight()), paint);
            resultCanvas.drawBitmap(diffY, null, new Rect(0, 0, this.sourceImage.getWidth(), this.sourceImage.getHeight()), paint);
        }
        return result;
    }

    private Bitmap getAreaDiff(Bitmap image)
    {
        int w=image.getWidth();
        Bitmap diff=Bitmap.createBitmap(w, sourceImage.getHeight(), Bitmap.Config.ARGB_8888);

        final int [] pixels=new int[w*sourceImage.getHeight()];
        image.getPixels(pixels, 0, w, 0, 0, w, sourceImage.getHeight());

        for (int x=0; x<image.getWidth(); x++)
            for (int y=0; y<image.getHeight(); y++)
            {
                int pixel=pixels[getPixel(x, y)];
                int pixelRightSide=0;
                if (x+1<image.getWidth())
                    pixelRightSide=pixels[getPixel(x+1, y)];

                int lum=getLuminance(pixel);
                int lumPrimo=getLuminance(pixelRightSide);

                int differenza=Math.abs(lum-lumPrimo);
                // Any difference above 31 (255/8 in integer division) snaps to full 255.
                if (differenza> 255/8)
                    differenza=255;
                pixels[getPixel(x,y)]=Color.argb(differenza, 255, 255, 255);
            }
        diff.setPixels(pixels, 0, w, 0, 0, w, sourceImage.getHeight());
        return diff;
    }

    private Bitmap getXDiff(Bitmap image)
    {
        int w=image.getWidth();
        Bitmap diff=Bitmap.createBitmap(w, sourceImage.getHeight(), Bitmap.Config.ARGB_8888);

        final int [] pixels=new int[w*sourceImage.getHeight()];
        image.getPixels(pixels, 0, w, 0, 0, w, sourceImage.getHeight());

        for (int x=0; x<image.getWidth(); x++)
            for (int y=0; y<image.getHeight(); y++)
            {
                // Pixels are read and overwritten in the same array column by column, so the right
                // neighbour x+1 is still unmodified when read. At the right edge the neighbour is
                // 0, transparent black.
                int pixel=pixels[getPixel(x, y)];
                int pixelRightSide=0;
                if (x+1<image.getWidth())
                    pixelRightSide=pixels[getPixel(x+1, y)];

                int differenza=getPerceivedDifference(pixel, pixelRightSide);

                pixels[getPixel(x, y)] = Color.argb(differenza, 255, 255, 255);
            }
        diff.setPixels(pixels, 0, w, 0, 0, w, sourceImage.getHeight());
        return diff;
    }

    private Bitmap getYDiff(Bitmap image)
    {
        int w=image.getWidth();
        Bitmap diff=Bitmap.createBitmap(w, sourceImage.getHeight(), Bitmap.Config.ARGB_8888);

        final int [] pixels=new int[w*sourceImage.getHeight()];
        image.getPixels(pixels, 0, w, 0, 0, w, sourceImage.getHeight());

        for (int x=0; x<image.getWidth(); x++)
            for (int y=0; y<image.getHeight(); y++)
            {
                // Rows advance in the inner loop, so the pixel below is still unmodified when
                // read; past the bottom edge the neighbour is 0.
                int pixel=pixels[getPixel(x, y)];
                int pixelRightSide=0;
                if (y+1<image.getHeight())
                    pixelRightSide=pixels[getPixel(x, y+1)];

                int differenza=getPerceivedDifference(pixel, pixelRightSide);

                pixels[getPixel(x, y)] = Color.argb(differenza, 255, 255, 255);
            }
        diff.setPixels(pixels, 0, w, 0, 0, w, sourceImage.getHeight());
        return diff;
    }

    /**
     * return the difference between two pixels, considering their alphas and their rgb values
     * @param pixel the first pixel
     * @param pixelRightSide the second pixel
     * @return a value between 0 and 255, 0 if the two pixels are equal
     */
    int getPerceivedDifference(int pixel, int pixelRightSide)
    {
        int lum=getLuminance(pixel);
        int lumPrimo=getLuminance(pixelRightSide);
        // Alpha-weighted luminance difference plus alpha difference, capped at 255. Example:
        // opaque white beside transparent 0 gives about 254 + 255, capped to 255.
        int differenza=Math.min((int ) (Math.abs(lum*Color.alpha(pixel)/256f-lumPrimo*Color.alpha(pixelRightSide)/256f)+Math.abs(Color.alpha(pixel)-Color.alpha(pixelRightSide))), 255);
        // Two nearly opaque pixels get the value doubled: luminances 100 and 80 give (int)19.9 =
        // 19, doubled to 38.
        if (Color.alpha(pixel)>240 && Color.alpha(pixelRightSide)>240)
            differenza=Math.min((int)(differenza*2f), 255);
        return differenza;
    }

    int getLuminance(int pixel)
    {
        // Rec. 601 luma weights, giving 0 to 255.
        return (int)(0.299 * Color.red(pixel) + 0.587 * Color.green(pixel) + 0.114 * Color.blue(pixel));
    }

    /**
     * Row-major index into the pixel arrays, using sourceImage's width as the stride.
     */
    int getPixel(int x, int y)
    {
        return x + y * sourceImage.getWidth();
    }

    int getPixelColor(int[] pixels, int x, int y)
    {
        // Outside the bitmap the color is 0.
        if(x >= sourceImage.getWidth() || x < 0)
            return 0;
        if(y >= sourceImage.getHeight() || y < 0)
            return 0;

        return pixels[(y * sourceImage.getWidth()) + x];
    }

}
