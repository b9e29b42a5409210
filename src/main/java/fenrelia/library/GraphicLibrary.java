/*
 * Static bitmap helpers for icon artwork: drop shadows, luminance-based logo masks, rasterizing a
 * drawable, a 3D tilt and shrinking a rect. Every bitmap helper returns either its input
 * unchanged, when there is nothing to do or the format is not handled, or a fresh ARGB_8888 bitmap
 * the same size as the input. Methods share no state, so they can be chained in any order, for
 * example extracting a logo and then shadowing or tilting it.
 */
package fenrelia.library;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;

public class GraphicLibrary {
	/**
	 * Shadow colour 0 is fully transparent, so with that colour, or with no blur and no offset,
	 * src itself is returned. Otherwise the alpha of mask (or of src when mask is null) is tinted
	 * with the shadow colour and drawn at the offset. The area under the mask is then cut out and
	 * src is drawn on top.
	 */
	public static Bitmap addShadow(Bitmap src, int mShadowColor, float radius, int shadowX, float shadowY, Bitmap mask) {
    	Bitmap bmOut;
    	
		if (mShadowColor == 0 || (radius == 0 && shadowX == 0 && shadowY == 0)) {
    		bmOut = src;
    	} else {
    	
       		bmOut = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
       		Canvas canvas = new Canvas(bmOut);
       		canvas.drawColor(0, PorterDuff.Mode.CLEAR );
    
       		// Without a mask the shadow is cast by the source itself
       		Bitmap bmAlpha= (mask != null ? mask : src).extractAlpha();

       		Paint ptAlphaColor = new Paint();
       		ptAlphaColor.setColor(mShadowColor);
       		if (radius > 0) {
       			// The blur radius is capped at 25, so a requested 40 blurs as 25.
       			radius = Math.min(25, radius);
           		ptAlphaColor.setMaskFilter(new
           				BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
       		} else {
       			// With no blur, smoothing flags are set instead so the hard-edged offset
       			// silhouette is filtered when drawn at fractional offsets.
       			ptAlphaColor.setAntiAlias(true);
       			ptAlphaColor.setDither(true);
       			ptAlphaColor.setFilterBitmap(true);
       		}

        	canvas.drawBitmap(bmAlpha, shadowX, shadowY, ptAlphaColor);
        	if(mask!=null){
        		Paint p=new Paint();
        		// DST_OUT erases shadow pixels wherever the mask is opaque, leaving the shadow
        		// visible only outside the mask's shape.
        		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        		canvas.drawBitmap(mask,0,0,p);
        	}

    		// The extracted alpha bitmap is only an intermediate, so it is recycled once drawn.
    		bmAlpha.recycle();
    		canvas.drawBitmap(src, 0, 0, null);
    	}
    	return bmOut;
    }
	
	/**
	 * Same as the float version, but the shadow always comes from src's own alpha, nothing is cut
	 * out, and no smoothing flags are set when radius is 0.
	 */
	public static Bitmap addShadow(Bitmap src, int mShadowColor, int radius, int shadowX, int shadowY) {
    	Bitmap bmOut;
    	
		if (mShadowColor == 0 || (radius == 0 && shadowX == 0 && shadowY == 0)) {
    		bmOut = src;
    	} else {
    	
       		bmOut = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
       		Canvas canvas = new Canvas(bmOut);
       		canvas.drawColor(0, PorterDuff.Mode.CLEAR );
    
       		Bitmap bmAlpha= src.extractAlpha();

       		Paint ptAlphaColor = new Paint();
       		ptAlphaColor.setColor(mShadowColor);
       		if (radius > 0) {
       			radius = Math.min(25, radius);
           		ptAlphaColor.setMaskFilter(new
           				BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
       		}

        	// Draw the shadow first (so it is underneath the original image)
        	canvas.drawBitmap(bmAlpha, shadowX, shadowY, ptAlphaColor);
    		bmAlpha.recycle();

    		// Draw the image over it
    		canvas.drawBitmap(src, 0, 0, null);
    	}
    	return bmOut;
    }
	/**
	 * Turns an ARGB_8888 image into pure white whose alpha follows brightness, so light parts
	 * become the visible logo. Null gives null, and other configs are returned unchanged.
	 */
	public static Bitmap extractLogo(Bitmap cs) {
		Bitmap newbitmap;
		if (cs == null)
			newbitmap = null;
		else
		if (cs.getConfig() == Bitmap.Config.ARGB_8888) {
			newbitmap = Bitmap.createBitmap(cs.getWidth(), cs.getHeight(), Bitmap.Config.ARGB_8888);
			int[] pixels = new int[newbitmap.getHeight() * newbitmap.getWidth()];
			
			cs.getPixels(pixels, 0, cs.getWidth(), 0, 0, cs.getWidth(), cs.getHeight());
			

			
			float luminance;
			float alpha;
			int origColor;
			int currentPixelAlpha;
			float maxValue=0;
			long startTime=System.currentTimeMillis();
			

			for (int i = 0; i < pixels.length; i++) {
				origColor = pixels[i];
				//Luminance of the pixel
				luminance = (Color.red(origColor) * 299 + 
						Color.blue(origColor) * 114 + 
						Color.green(origColor) * 587) / 1000f;
				
				currentPixelAlpha = Color.alpha(origColor);
				// Example for an opaque mid grey (128,128,128): luminance 128, squared over 255
				// gives 64.25, times 1.5 gives 96. Opaque white stays at 255. Squaring pushes dim
				// pixels down harder than bright ones.
				alpha = (luminance)*((float)currentPixelAlpha/255f);
				
				alpha = alpha*alpha/255f;
				
				//Strengthen logo pixels
				
				alpha = Math.min(255f, alpha*(1.5f));

				
				if (alpha > maxValue)
					maxValue = alpha;

				pixels[i] = Color.argb((int)alpha, 255, 255, 255);

			}
			Log.i("Time", "timer: " + (System.currentTimeMillis()-startTime));		

			// Parameters autoscaling		
			if (maxValue < 240) {				
				// When the brightest alpha stays below 240, every alpha is stretched so the
				// brightest reaches 255. For example, with maxValue 96 a pixel of alpha 96 becomes
				// 255 and one of 48 becomes 127.
				for (int i = 0; i < pixels.length; i++) {
					origColor = pixels[i];
					
					currentPixelAlpha = Color.alpha(origColor);
					alpha = (currentPixelAlpha/maxValue)*255f;
					
					pixels[i] = Color.argb((int)alpha, 255, 255, 255);
				}
			}

			newbitmap.setPixels(pixels, 0, cs.getWidth(), 0, 0, cs.getWidth(), cs.getHeight());
			
			Log.i("Time", "timer: " + (System.currentTimeMillis()-startTime));
			
			
		} else
			newbitmap = cs;
		return newbitmap;
	}
	
	/**
	 * Drawable bounds are set to the whole square, so the drawable is scaled to fill size×size.
	 * Its bounds stay changed after the call.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable,int size) {
		Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		drawable.setBounds(0, 0,size, size);
		drawable.draw(c);
		return b;
	}
	
	/**
	 * Mirror of extractLogo built on 255 minus luminance, so dark pixels become the opaque white
	 * logo. An opaque black pixel ends at alpha 255.
	 */
	public static Bitmap extractInvertedLogo(Bitmap cs) {
		Bitmap newbitmap;
		if (cs == null)
			newbitmap = null;
		else
		if (cs.getConfig() == Bitmap.Config.ARGB_8888) {
			newbitmap = Bitmap.createBitmap(cs.getWidth(), cs.getHeight(), Bitmap.Config.ARGB_8888);
			int[] pixels = new int[newbitmap.getHeight() * newbitmap.getWidth()];
			
			cs.getPixels(pixels, 0, cs.getWidth(), 0, 0, cs.getWidth(), cs.getHeight());
			

			
			float luminance;
			float alpha;
			int origColor;
			int currentPixelAlpha;
			float maxValue=0;
			long startTime=System.currentTimeMillis();
		
			for (int i = 0; i < pixels.length; i++) {
				origColor = pixels[i];
				//Luminance of the pixel
				luminance = (Color.red(origColor) * 299 + 
						Color.blue(origColor) * 114 + 
						Color.green(origColor) * 587) / 1000f;
				currentPixelAlpha = Color.alpha(origColor);
				alpha = (255-luminance)*((float)currentPixelAlpha/255f);
				
				alpha = alpha*alpha/255f;
				
				//Strengthen logo pixels
				
				alpha = Math.min(255f, alpha*(1.5f));

				
				if (alpha > maxValue)
					maxValue = alpha;

				pixels[i] = Color.argb((int)alpha, 255, 255, 255);

			}
			Log.i("Time", "timer: " + (System.currentTimeMillis()-startTime));		

			// Parameters autoscaling		
			if (maxValue < 240) {				
				for (int i = 0; i < pixels.length; i++) {
					origColor = pixels[i];
					
					currentPixelAlpha = Color.alpha(origColor);
					alpha = (currentPixelAlpha/maxValue)*255f;
					
					pixels[i] = Color.argb((int)alpha, 255, 255, 255);
				}
			}

			newbitmap.setPixels(pixels, 0, cs.getWidth(), 0, 0, cs.getWidth(), cs.getHeight());
			
			Log.i("Time", "timer: " + (System.currentTimeMillis()-startTime));
			
			
		} else
			newbitmap = cs;
		return newbitmap;
	}
	
	/**
	 * Angles are degrees for Camera. If both are 0, src is returned as is. The output keeps src's
	 * size, so anything the tilt moves past the edges is clipped.
	 */
	public static Bitmap apply3Ddistortion(Bitmap src, int mXRot, int mYRot){
		if (mXRot!=0 || mYRot!=0) {
        	Camera camera = new Camera();
        	Matrix mtx = new Matrix();
        	
        	//Center of image
        	int cx = src.getWidth() / 2;
        	int cy = src.getHeight() / 2;

        	// calculate the axis to rotate the bitmap
        	camera.save();
        	//Matrix transform
        	camera.rotateX(mXRot);
        	camera.rotateY(mYRot);
        	camera.getMatrix(mtx);
        	camera.restore();
        	
        	// Rotate around the center
        	mtx.preTranslate(-cx, -cy);
        	// The pre-translate moves the image centre to the origin before the camera transform,
        	// and the post-translate moves it back, so the tilt pivots on the centre.
        	mtx.postTranslate(cx, cy);
        	
        	Bitmap newBitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);

       		
    		Canvas canvas = new Canvas(newBitmap);
    		Paint p = new Paint();
    		p.setFilterBitmap(true);
    		p.setAntiAlias(true);
    		p.setDither(true);
    		canvas.drawBitmap(src, mtx, p);
    		return newBitmap;
    				
        }
		return src;
	}
	
	/**
	 * The width alone sets the gap on both axes, and left and top are gap/2 from 0. For example,
	 * (0,0,100,100) with factor 0.8 gives scaledWidth 80, gap 20 and (10,10,90,90).
	 */
	public static Rect getScaledRect(Rect source, float factor) {
		int scaledWidth=(int)(source.width()*factor);
		int gap = (source.width()-scaledWidth);
		Rect scaledRect=new Rect(gap/2, gap/2, source.right-gap/2, source.bottom-gap/2);
		return scaledRect;
	}
}
