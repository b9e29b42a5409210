package fenrelia.icongenerator;

import android.graphics.Bitmap;

import fenrelia.icongenerator.config.AbstractConfig;

/**
 * Implemented by the theme's "<packageName>.IconMaker", which IconGeneratorProvider loads by name.
 * A null result means no icon: the provider then returns an empty fileuri.
 */
public interface IconMakerInterface {

    Bitmap getHomeScreenAppIcon(int requisite, String packagename, String activityname, int userid, int res, AbstractConfig config);

    Bitmap getDrawerAppIcon(String packagename, String activityname, int userid, int res);

    Bitmap getHomeScreenShortcutIcon(int requisite, String intent, Bitmap inputBitmap, int userid, int res, AbstractConfig config);

    Bitmap getDrawerShortcutIcon(String intent, Bitmap inputIcon, int userid, int res);

    Bitmap getFolderIcon(Bitmap defaultImage, int resolution, AbstractConfig config);

    Bitmap getCategoryIcon(String label);
}
