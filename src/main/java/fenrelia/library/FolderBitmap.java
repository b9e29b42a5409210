package fenrelia.library;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * A Class ad hoc for folder icons.
 */
public class FolderBitmap {
	Bitmap bitmap;
	/**
	 * Quadrants of the source bitmap in the order upper-left, upper-right, lower-left,
	 * lower-right; both draw methods pair them with target slots by this index.
	 */
	Rect []rects;	
	boolean mask=false;

	
	/**
	 * Creates a new FolderBitmap object from a folder icon Bitmap.
	 * @param bitmap
	 */
	public FolderBitmap(Bitmap bitmap) {
		this.bitmap=bitmap;
		rects= new Rect[4];
		
		// Integer halves: with an odd width such as 101 the left column spans 0 to 50 and the
		// right 50 to 101, so the right and lower quadrants get the extra pixel.
		rects[0] = new Rect(0, 0, bitmap.getWidth()/2, bitmap.getHeight()/2);
		rects[1] = new Rect(bitmap.getWidth()/2, 0, bitmap.getWidth(), bitmap.getHeight()/2);
		rects[2] = new Rect(0, bitmap.getHeight()/2, bitmap.getWidth()/2, bitmap.getHeight());
		rects[3] = new Rect(bitmap.getWidth()/2, bitmap.getHeight()/2, bitmap.getWidth(), bitmap.getHeight());
	}
	/**
	 * Get Rectangles for the 4 icons to be drawn at draw() time.
	 */
	public Rect []getIconRect(){
		return rects;
	}
	/**
	 * Draws the four icons, the same you can use with getIconRect but without the need to know how to use them.
	 * Does not draw the midground/background.
	 * @param output
	 * @param targetSize
	 * @param space
	 */
	public void draw(Canvas output, int targetSize, int space){
		// Only the width is read, so the canvas is taken as square. The four slots tile a centered
		// targetSize square with a 2*space gap: size 100, targetSize 80, space 4 gives UL
		// (10,10,46,46) and UR (54,10,90,46).
		int size=output.getWidth();
		Paint p=new Paint();
		p.setFilterBitmap(true);
		// UL
		Rect targetRect=new Rect((size-targetSize)/2, (size-targetSize)/2, size/2-space, size/2-space);
		output.drawBitmap( bitmap, rects[0], targetRect, p);
		// UR
		Rect targetRect1=new Rect(size/2+space, (size-targetSize)/2, (size+targetSize)/2, size/2-space);
		output.drawBitmap( bitmap, rects[1], targetRect1, p);
		// LL
		Rect targetRect2=new Rect((size-targetSize)/2, size/2+space, size/2-space, (size+targetSize)/2);
		output.drawBitmap( bitmap, rects[2], targetRect2, p);
		// LR
		Rect targetRect3=new Rect(size/2+space, size/2+space, (size+targetSize)/2, (size+targetSize)/2);
		output.drawBitmap( bitmap, rects[3], targetRect3, p);
		
	}
	public void draw45degree(Canvas output, int targetSize, int space){
		int size=output.getWidth();
		Paint p=new Paint();
		p.setFilterBitmap(true);
		// UL
		Rect targetRect=new Rect((size-targetSize)/2, (size-targetSize)/2, size/2-space, size/2-space);
		output.drawBitmap( bitmap, rects[0], targetRect, p);
		// UR
		Rect targetRect1=new Rect(size/2+space, (size-targetSize)/2, (size+targetSize)/2, size/2-space);
		output.drawBitmap( bitmap, rects[1], targetRect1, p);
		// LL
		Rect targetRect2=new Rect((size-targetSize)/2, size/2+space, size/2-space, (size+targetSize)/2);
		output.drawBitmap( bitmap, rects[2], targetRect2, p);
		// LR
		Rect targetRect3=new Rect(size/2+space, size/2+space, (size+targetSize)/2, (size+targetSize)/2);
		output.drawBitmap( bitmap, rects[3], targetRect3, p);
		
	}
	
	/**
	 * Places the final folder artwork onto output, with the circleMask applied.
	 * @param output
	 * @param targetSize
	 * @param space
	 * @param circleMask 
	 */
	public void draw(Canvas output, int targetSize, int space, Bitmap circleMask){
		// The icons are first drawn on a transparent layer of the output's size so the mask
		// applies to them alone, not to what output already holds.
		Bitmap canvasBitmap = Bitmap.createBitmap(output.getWidth(), output.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(canvasBitmap);
		draw(c,targetSize,space);
		
		// Apply the mask
		Bitmap rBitmap = Bitmap.createBitmap(output.getWidth(), output.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas rCanvas = new Canvas(rBitmap);
		// The mask goes down first because SRC_IN keeps the icons only where this destination has
		// alpha, scaled by it. It is drawn unscaled from the origin, so it should match the output
		// size; areas it does not cover end up transparent.
		rCanvas.drawBitmap(circleMask, 0, 0, null);
		
		// Compose the icon and the mask
		Paint paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		rCanvas.drawBitmap(canvasBitmap, 0, 0, paint);
		// Draw the final folder
		output.drawBitmap(rBitmap, 0, 0, null);		
}
}
