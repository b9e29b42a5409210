/*
 * Supplies themed bitmaps to an icon generator through IconMakerInterface. Home-screen app icons
 * come from the XML parser when it has one; otherwise the system default icon is drawn inset into
 * a square, normalized and turned into an inverted logo. Shortcut icons always take that
 * inset-and-invert path. Both home-screen paths end by multiplying in a single tint colour. The
 * parser and every resource lookup use the context from myApp, so the application object must
 * already exist before this class is built.
 */
package fenrelia.sltheme.redlux;

import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.Log;

import fenrelia.cicleiconpack.XMLParser;
import fenrelia.icongenerator.IconMakerInterface;
import fenrelia.icongenerator.config.AbstractConfig;
import fenrelia.library.GraphicLibrary;
import fenrelia.library.SystemUtilities;

public class IconMaker implements IconMakerInterface {

    private static final String TAG = "IconMaker";

    //Tags
    public static final int DIAL=0,MUSIC=1,BROWSER=2,PICTURE=3,MESSAGE=4,PHOTO=5,EMAIL=6,OTHER=7,SHORTCUT=8,FOLDER=9,WIDGET=10,EMPTY=11,SHORTCUT_DRAWER=12;
    /**
     * Packed ARGB colour multiplied over each home-screen result.
     */
    int colorFilter= -7208925;


    /**
     * Built once in the constructor and reused for every icon request.
     */
    XMLParser xmlParser;


    public IconMaker(){
        xmlParser=new XMLParser(myApp.getAppContext());
    }
    @Override
    public Bitmap getHomeScreenAppIcon( int requisite, @NonNull String packagename, @NonNull String activityname, int userid, int res, AbstractConfig config) {
        Bitmap bitmap;

        ComponentName componentName=new ComponentName(packagename,activityname);
        Log.v(TAG,"requiring icon for a "+componentName.toString());
        // A null result means the parser has no themed icon, which triggers the fallback below.
        bitmap= xmlParser.getIcon(myApp.getAppContext(), packagename, activityname, userid, res);
        if (bitmap==null){
            Drawable rightImg=SystemUtilities.getDefaultIcon(myApp.getAppContext(),packagename,activityname,userid, res);
            bitmap=Bitmap.createBitmap(res,res,Bitmap.Config.ARGB_8888);

            Canvas canvas=new Canvas(bitmap);
            // Inset of res/24 on each side; for res=96 the icon fills pixels 4 to 92, an 88-pixel
            // square. Below 24 the inset rounds to 0.
            rightImg.setBounds((res/24), (res/24), res-(res/24), res-(res/24));

            rightImg.draw(canvas);
            canvas.save();


            // Replaces the bitmap, so a new Canvas is needed because the old one still targets the
            // discarded bitmap.
            bitmap=GraphicLibrary.extractInvertedLogo(SystemUtilities.normalize(bitmap));
            canvas= new Canvas(bitmap);
            Paint p=new Paint();
            p.setAntiAlias(true);
            p.setDither(true);
            p.setFilterBitmap(true);
            // Offsets centre a res-sized square; when the bitmap is res by res both offsets are 0.
            canvas.drawBitmap(bitmap, (canvas.getWidth() - res) / 2,  (canvas.getHeight() -res) / 2, p);
            canvas.save();

        }

        Canvas c=new Canvas(bitmap);
        // MULTIPLY keeps transparent pixels transparent and tints the rest, including parser
        // icons.
        c.drawColor(colorFilter, PorterDuff.Mode.MULTIPLY);

        return bitmap;
    }

    @Override
    public Bitmap getDrawerAppIcon( String packagename, String activityname, int userid, int res ){
        return null;
    }

    @Override
    public Bitmap getHomeScreenShortcutIcon( int requisite, @NonNull String intent, @NonNull Bitmap inputBitmap, int userid, int res, AbstractConfig config) {
        // Same inset, normalize, invert and tint steps as the fallback above, always applied to
        // the given bitmap.
        Drawable rightImg=new BitmapDrawable(inputBitmap);
        Bitmap bitmap;
        bitmap=Bitmap.createBitmap(res,res,Bitmap.Config.ARGB_8888);

        Canvas canvas=new Canvas(bitmap);
        rightImg.setBounds((res/24), (res/24), res-(res/24), res-(res/24));
        rightImg.draw(canvas);
        canvas.save();

        bitmap=GraphicLibrary.extractInvertedLogo(SystemUtilities.normalize(bitmap));
        canvas=new Canvas(bitmap);
        Paint p=new Paint();
        p.setAntiAlias(true);
        p.setDither(true);
        p.setFilterBitmap(true);
        canvas.drawBitmap(bitmap, (canvas.getWidth() - res) / 2,  (canvas.getHeight() -res) / 2, p);
        canvas.save();
        canvas.drawColor(colorFilter, PorterDuff.Mode.MULTIPLY);

        return bitmap;
    }

    @Override
    public Bitmap getDrawerShortcutIcon( @NonNull String intent, @NonNull Bitmap inputIcon, int userid, int res ){
        return null;
    }

        @Override
        public Bitmap getFolderIcon(@NonNull Bitmap defaultImage, int resolution, AbstractConfig config){
            Bitmap bitmap=null;
            // Only a missing image is replaced, by the folder drawable inset by resolution/24; any
            // given image is returned untouched and untinted.
            if(defaultImage==null ){
                Drawable rightImg= myApp.getAppContext().getResources().getDrawable(R.drawable.act_folder);
                bitmap=Bitmap.createBitmap(resolution, resolution, Bitmap.Config.ARGB_8888);
                Canvas canvas=new Canvas(bitmap);
                rightImg.setBounds((resolution/24), (resolution/24), (resolution-(resolution/24)), (resolution-(resolution/24)));

                rightImg.draw(canvas);
                canvas.save();
                return bitmap;
            }
            return defaultImage;
        }

        @Override
        public Bitmap getCategoryIcon(String label) {
            return null;
        }
    }
