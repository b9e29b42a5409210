/*
 * Static helpers that work from a Context. One saves a bitmap as a full-quality PNG among the
 * app's private files. One reads the screen density in dpi. One checks whether the running API
 * level is at least a given one.
 */
package fenrelia.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

public class tool {

    /**
     * Saves the bitmap as "<key>.png" in the app's private files, overwriting an earlier one.
     */
    public static void writeBitmapToFile(Context c, String key, Bitmap bitmap) {
        try (FileOutputStream out = c.openFileOutput(key + ".png", Context.MODE_PRIVATE)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A failed write is only logged, so the caller learns nothing of it and any earlier
            // file may be left as it was.
            Log.e("tool", "writeBitmapToFile " + key, e);
        }
    }

    public static int getDpi(Context c) {
        return c.getResources().getDisplayMetrics().densityDpi;
    }

    public static boolean atLeast(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }
}
