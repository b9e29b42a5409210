/*
 * Looks up the icon and label of an activity named by package and class, and rescales icon bitmaps
 * so their visible shape fills a standard share of the square. getDefaultIcon first tries a
 * density-aware lookup: app resources for the current user, or LauncherApps through
 * findIconForUser and resolveUserHandle for another profile. It then falls back to a plain bitmap
 * decode, retrying at half resolution, and throws Resources.NotFoundException if nothing yields an
 * icon. Profiles are identified by the int from UserHandle.hashCode, which getUserHandleId also
 * returns for the calling process. normalize hands a bitmap to Normalizer, which probes opaque
 * margins in eight directions, classifies the shape and redraws it scaled about the centre.
 */
package fenrelia.library;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.UserHandle;
import android.os.UserManager;
import android.util.DisplayMetrics;
import android.util.Log;

public class SystemUtilities {
    static final String TAG="SystemUtilities";

    /**
     * Returns a non-null Drawable or throws; exceptions inside each attempt are logged and
     * swallowed so the next attempt still runs. A userid of -1 stands for the calling user.
     */
    public static Drawable getDefaultIcon(Context context, String packagename, String activityname, int userid, int scale) throws Resources.NotFoundException {
        Intent intent= new Intent();
        intent.setClassName(packagename, activityname);
        Drawable icon=null;

        // The density-aware path needs API 15; below that only the fallback decode further down
        // runs.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            try {
                PackageManager pm = context.getPackageManager();

                int density = DisplayMetrics.DENSITY_DEFAULT;
                density = density * scale * tool.getDpi(context);
                // The density finally handed to getDrawableForDensity and
                // LauncherActivityInfo.getIcon is DENSITY_XXXHIGH, asking for the largest icon
                // variant the app provides.
                density=DisplayMetrics.DENSITY_XXXHIGH;
                // Taken for userid -1, for the process's own id, or when tool.atLeast(LOLLIPOP)
                // returns false; any other id goes through findIconForUser for that profile.
                if (userid == -1 || userid == getUserHandleId() || !tool.atLeast(Build.VERSION_CODES.LOLLIPOP))
                {
                    ActivityInfo i = pm.getActivityInfo(new ComponentName(packagename, activityname), 0);

                    Resources resources = context.getPackageManager().getResourcesForApplication(i.packageName);
                    int id = i.getIconResource();

                    if (id != 0) {
                        // Equal inDensity and inTargetDensity with inScaled false decode the
                        // bitmap at its stored pixel size, without density scaling.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
                        options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
                        options.inScaled = false;
                        Bitmap decoded = BitmapFactory.decodeResource(resources, id, options);
                        if (decoded != null) {
                            icon = new BitmapDrawable(decoded);
                            Log.i("Drawable", "unaltered: " + icon.getIntrinsicWidth() + "/" + icon.getIntrinsicWidth());
                        }
                    }
                    // Reached when id is 0 or the icon is no bitmap, such as an adaptive or vector
                    // icon in XML.
                    if (icon == null) {
                        // With an id of 0, getDrawableForDensity raises
                        // Resources.NotFoundException, which the catch below logs, leaving icon
                        // null so the fallback runs.
                        icon = resources.getDrawableForDensity(id, density);
                    }
                }
                else
                {
                    icon= findIconForUser(context, packagename, activityname, userid, density);
                }
                if (icon != null)
                    Log.d(TAG, "bounds " + icon.getIntrinsicWidth());
            } catch (Exception | OutOfMemoryError e) {
                Log.e(TAG, "getDrawableForDensitityError", e.fillInStackTrace());
            }
        }
        // Fallback, and the only path below API 15: decode the icon resource with default options,
        // which scale the bitmap to the device density.
        if (icon==null) {
            try {
                PackageManager pm = context.getPackageManager();
                ActivityInfo i= pm.getActivityInfo(new ComponentName(packagename, activityname), 0);

                int id = i.getIconResource();
                Resources resources = context.getPackageManager().getResourcesForApplication(i.packageName);
                BitmapFactory.Options options=new BitmapFactory.Options();
                try {
                    Bitmap decoded = id != 0 ? BitmapFactory.decodeResource(resources, id, options) : null;
                    if (decoded != null)
                        icon = new BitmapDrawable(decoded);
                }
                catch (OutOfMemoryError exception)
                {
                }
                if (icon==null)
                {
                    try
                    {
                        // inSampleSize 2 halves width and height, a quarter of the memory, for a
                        // second try after the first decode ran out of memory or returned null.
                        options.inSampleSize=2;
                        Bitmap decoded = id != 0 ? BitmapFactory.decodeResource(resources, id, options) : null;
                        if (decoded != null)
                            icon = new BitmapDrawable(decoded);

                    }
                    catch (OutOfMemoryError exception)
                    {
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "getActivityIcon", e.fillInStackTrace());
            }
        }
    if (icon!=null)
        return icon;
    // Reached only when every path above left icon null.
    throw new Resources.NotFoundException();
    }
    /**
     * Returns null when the activity cannot be found. loadLabel falls back to the application
     * label when the activity has none of its own.
     */
    public static String getDefaultLabel(Context context, String packagename, String activityname)
    {
        String label=null;

        try {
            ComponentName cn=new ComponentName(packagename, activityname);
            PackageManager pm= context.getPackageManager();

            ActivityInfo info = pm.getActivityInfo(cn, 0);
            label = info.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return label;
    }

    /**
     * Maps an int id back to a UserHandle by comparing it with UserHandle.hashCode of each
     * profile, the same value getUserHandleId produces. An unmatched -1 gives the calling
     * process's user; any other unmatched id gives null.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static UserHandle resolveUserHandle(Context context, int userhandle)
    {
        UserManager mUserManager= (UserManager) context.getSystemService(Context.USER_SERVICE);

        for (UserHandle user : mUserManager.getUserProfiles())
            if (user.hashCode()==userhandle)
                return user;
        if (userhandle==-1)
            return android.os.Process.myUserHandle();
        return null;
    }

    /**
     * If resolveActivity finds no such activity for that user, it returns null and the getIcon
     * call throws; getDefaultIcon's catch logs this before its fallback decode.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Drawable findIconForUser(Context context, String packagename, String activityname, int userhandle, int density)
    {
        final LauncherApps mLauncherApps = (LauncherApps)context.getSystemService(Context.LAUNCHER_APPS_SERVICE);

        final UserHandle user = resolveUserHandle(context, userhandle );
        Intent intent = new Intent();
        intent.setClassName(packagename, activityname);
        LauncherActivityInfo activityInfo =
                mLauncherApps.resolveActivity(intent, user);
        return activityInfo.getIcon(density);
    }

    /**
     * Returns -1 below API 17, where Process.myUserHandle is unavailable; otherwise the hashCode
     * of the current UserHandle, the id form used throughout this class.
     */
    public static int getUserHandleId()
    {
        int uid=-1;
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1)
            uid=android.os.Process.myUserHandle().hashCode();
        return uid;
    }

    /**
     * Returns either the same bitmap or a new square ARGB_8888 bitmap, as decided in
     * Normalizer.normalize.
     */
    public static Bitmap normalize(Bitmap bitmap) {
        Normalizer normalizer=new Normalizer();
        return normalizer.normalize(bitmap);
    }

    /**
     * Shrinks an icon so that its visible shape takes a standard share of the bitmap,
     * depending on whether the shape looks like a circle, a square or a letterbox.
     */
    static class Normalizer
    {
        String TAG="Normalizer";

        /**
         * Shape classes from detectFormat: LETTERBOXV marks shapes whose side margins exceed their
         * top and bottom margins (tall shapes); LETTERBOXH marks the opposite.
         */
        private final int NOT_DETECTED=-1, SQUARE=0, CIRCLE=1, LETTERBOXH=2, LETTERBOXV=3;
        /**
         * Slack applied to the radius in areAnglesCompatibleWithCircle, so diagonal points up to
         * 5% outside the circle still count.
         */
        static final float CONST_CIRCLE_TOLLERANCE=1.05f;

        /**
         * With upscaling off, shapes smaller than their target share are returned unchanged.
         */
        static final boolean ALLOW_UPSCALING=false;
        static final boolean SHOW_GUIDELINES=false;

        /**
         * The scale factor is target share over measured share, taken on the axis where the shape
         * is larger. Example: a 192 px bitmap classed SQUARE with side margins 8 and top and
         * bottom margins 16 gives bitmapScaleX = 176/192 ≈ 0.917 and bitmapScaleY = 160/192 ≈
         * 0.833. X is larger, so mask = 0.833/0.917 ≈ 0.909, and the icon is drawn into a centred
         * 174 px square.
         */
        public Bitmap normalize(Bitmap bitmap)
        {
            // The output is a square with the input's width; the input height enters only the
            // margin and scale measurements.
            int deviceIconSize=bitmap.getWidth();
            int[] margin=getMargin(bitmap);
            int format=detectFormat(bitmap.getWidth(), bitmap.getHeight(), margin);
            float preferredScaleX=getExpectedXscale(format);
            float bitmapScaleX=(float)(bitmap.getWidth()-margin[0]-margin[4])/bitmap.getWidth();
            float preferredScaleY=getExpectedYscale(format);
            float bitmapScaleY=(float)(bitmap.getHeight()-margin[2]-margin[6])/bitmap.getHeight();

            float mask=1;
            if (bitmapScaleX>bitmapScaleY)
                mask=preferredScaleX/bitmapScaleX;
            else
                mask=preferredScaleY/bitmapScaleY;

            Bitmap newIcon = Bitmap.createBitmap(deviceIconSize, deviceIconSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newIcon);

            // Changes under 5% return the original bitmap, and newIcon goes unused.
            if (Math.abs(mask - 1)<0.05f)
                return bitmap;
            if (mask>1 && ALLOW_UPSCALING==false)
                return bitmap;

            // The destination rect is centred: for 192 and 174 it spans 9 to 183 on both axes.
            int scaledDeviceIconSize = (int) (deviceIconSize * mask );
            Paint p=new Paint();
            p.setFilterBitmap(true);
            canvas.drawBitmap(bitmap, new Rect(0, 0,
                    bitmap.getWidth(), bitmap.getHeight()), new Rect((deviceIconSize - scaledDeviceIconSize) / 2,
                    (deviceIconSize - scaledDeviceIconSize) / 2, (scaledDeviceIconSize + deviceIconSize) / 2,
                    (scaledDeviceIconSize + deviceIconSize) / 2), p);
            canvas.save();
            bitmap=newIcon;
            return bitmap;
        }

        /**
         * Target share of the width covered by the shape: 5/6 for squares, 4/6 for tall LETTERBOXV
         * shapes, and 11/12 for circles, horizontal letterboxes and NOT_DETECTED.
         */
        float getExpectedXscale(int format)
        {
            if (format==CIRCLE)
                return 11f/12f;
            else if (format==SQUARE)
                return 5f/6f;
            else if (format==LETTERBOXV)
                return 4f/6f;
            else
                return 11f/12f;
        }
        /**
         * Mirrors getExpectedXscale for height; here the 4/6 share applies to LETTERBOXH.
         */
        float getExpectedYscale(int format)
        {
            if (format==CIRCLE)
                return 11f/12f;
            else if (format==SQUARE)
                return 5f/6f;
            else if (format==LETTERBOXH)
                return 4f/6f;
            else
                return 11f/12f;
        }

        boolean arrayHasItem(int[] array, int item)
        {
            boolean isIn=false;
            for (int pixel:array)
            {
                if (pixel==item)
                    isIn=true;
            }
            return isIn;
        }
        /**
         * Only alpha 240 or more counts as part of the shape, so soft shadows and anti-aliased
         * fringes are passed over.
         */
        boolean isPixelValid(Bitmap bitmap, int x, int y)
        {
            boolean isValid=false;
            int pixel=bitmap.getPixel(x, y);
            if (Color.alpha(pixel)>=240)
                isValid=true;
            return isValid;
        }

        /**
         * Counts how many steps inward the first opaque pixel lies in eight directions, clockwise
         * from the left: 0 left middle, 1 top-left, 2 top middle, 3 top-right, 4 right middle, 5
         * bottom-right, 6 bottom middle, 7 bottom-left. Diagonal steps move one pixel on both
         * axes, so those entries count steps, not Euclidean distance.
         */
        int [] getMargin(Bitmap bitmap)  // margin=0, 45, 90, ..
        {
            int h=bitmap.getHeight();
            int w=bitmap.getWidth();

            int[] xMargin= {-1, -1, -1, -1, -1, -1, -1, -1};

            // Probing stops at w/2 steps, or earlier once all eight directions have found a pixel.
            for (int i=0; i<w/2; i++)
            {
                if (xMargin[0]==-1)
                {
                    if (isPixelValid(bitmap, i, h/2))
                        xMargin[0]=i;
                }
                if (xMargin[1]==-1)
                {
                    if (isPixelValid(bitmap, i, i))
                        xMargin[1]=i;
                }
                if (xMargin[2]==-1)
                {
                    if (isPixelValid(bitmap, w/2, i))
                        xMargin[2]=i;
                }
                if (xMargin[3]==-1)
                {
                    if (isPixelValid(bitmap, w-1-i, i))
                        xMargin[3]=i;
                }
                if (xMargin[4]==-1)
                {
                    if (isPixelValid(bitmap, w-1-i, h/2))
                        xMargin[4]=i;
                }
                if (xMargin[5]==-1)
                {
                    if (isPixelValid(bitmap, w-1-i, h-1-i))
                        xMargin[5]=i;
                }
                if (xMargin[6]==-1)
                {
                    if (isPixelValid(bitmap, w/2, h-1-i))
                        xMargin[6]=i;
                }
                if (xMargin[7]==-1)
                {
                    if (isPixelValid(bitmap, i, h-1-i))
                        xMargin[7]=i;
                }

                if (arrayHasItem(xMargin, -1)==false)
                    break;
            }
            // A direction that found nothing takes the mean of its two ring neighbours, wrapping
            // by modulo; a missing index 0 averages indices 1 and 7. A neighbour that is itself
            // still -1 enters that mean as -1.
            for (int i=0; i<xMargin.length; i++)
                if (xMargin[i]==-1)
                    xMargin[i]=(xMargin[(xMargin.length+i+1)%xMargin.length]+xMargin[(xMargin.length+i-1)%xMargin.length])/2;


            return xMargin;
        }

        /**
         * Checks whether the diagonal margins fall within the circle defined by the side margins.
         */
        boolean areAnglesCompatibleWithCircle(int iconWidth, int [] margin)
        {
            boolean circleLike=false;

            int deviceIconRadius=iconWidth/2;
            // Circle radius is half the width minus the smaller of the left and top margins,
            // widened by 5%.
            int yieldedIconRadius=(int)((deviceIconRadius-Math.min(margin[0], margin[2]))*CONST_CIRCLE_TOLLERANCE);

            int okAngles=0;
            for (int i=0; i<4; i++) // diagonals: 1, 3, 5, 7
            {
                // A diagonal hit m steps in from a corner lies sqrt(2)·(radius − m) from the
                // centre. Example: width 192, side margins 8, so the allowed distance is
                // (96−8)·1.05 = 92. A diagonal margin of 30 gives sqrt(2)·66 ≈ 93 and fails; a
                // margin of 31 gives ≈ 91 and passes.
                int y=deviceIconRadius-margin[1+i*2];
                int expectedDistance=(int)Math.sqrt(y*y+y*y);

                if (expectedDistance <= yieldedIconRadius)
                    okAngles++;
            }

            // At least three of the four diagonals must fall inside the circle.
            if (okAngles>2)
            {
                Log.i(TAG, "Circle like");
                circleLike=true;
            }
            else
                Log.i(TAG, "Square like");
            return circleLike;
        }

        public int detectFormat(int iconBitmapWidth, int iconBitmapHeight, int[] margin)
        {
            // Margins are bucketed in twelfths of the width, so small differences between opposite
            // sides compare equal. For widths under 12, unitaryDimension is 0 and the divisions
            // below throw ArithmeticException.
            int unitaryDimension=iconBitmapWidth/12;

            int W=margin[0]/unitaryDimension; int N=margin[2]/unitaryDimension; int E=margin[4]/unitaryDimension; int S=margin[6]/unitaryDimension;
            int NW=margin[1]/unitaryDimension; int NE=margin[3]/unitaryDimension; int SE=margin[5]/unitaryDimension; int SW=margin[7]/unitaryDimension;

            // Width over height of the opaque box bounded by the side margins.
            float aspectRatio=(float)(iconBitmapWidth-margin[0]-margin[4])/(float)(iconBitmapHeight-margin[2]-margin[6]);
            Log.i(TAG, "aspectRatio: " + Math.abs(aspectRatio-1));
            int format=NOT_DETECTED;

            // Symmetric buckets with an aspect ratio within 21% of 1 go to the circle/square test;
            // otherwise a ratio more than 10% from 1 is a letterbox. Asymmetric buckets with a
            // ratio within 10% stay NOT_DETECTED, which the expected-scale methods treat like a
            // circle.
            if (W==E && N==S && Math.abs(aspectRatio-1)<0.21f)     // OPTION CIRCLE
            {
                if (areAnglesCompatibleWithCircle(iconBitmapWidth, margin))
                    format = CIRCLE;
                else format=SQUARE;
            }
            else if (Math.abs(aspectRatio-1)>0.1f)   // LETTERBOX
            {
                if (W+E>N+S)
                {
                    Log.i(TAG, "letterbox vertical");
                    format = LETTERBOXV;
                }
                else
                {
                    Log.i(TAG, "letterbox horizontal");
                    format = LETTERBOXH;
                }
            }
            else {
                Log.i(TAG, "ignored at the moment");
            }

            return format;
        }
    }
}
