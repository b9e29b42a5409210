/*
 * Exposes icon generation through a content provider. A client queries the icon URI with a JSON
 * config as the first selection argument. The config is decoded into an app, shortcut or category
 * config, and a reflectively loaded IconMaker renders the bitmap. The bitmap is written as PNG
 * under cache/icons, and the returned row carries the config together with an "output" URI that
 * the client opens through openFile. For shortcuts, the client must first open an "input" URI for
 * writing and store the source image, because query reads it back by file name. Every file name is
 * confined to the icons directory.
 */
package fenrelia.icongenerator;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import fenrelia.icongenerator.config.AbstractConfig;
import fenrelia.icongenerator.config.AppConfig;
import fenrelia.icongenerator.config.CategoryConfig;
import fenrelia.icongenerator.config.ShortcutConfig;
import fenrelia.icongenerator.makers.CategoryMakerDefault;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Receives an icon config in json format and returns the generated icon stored to disk
 */
public class IconGeneratorProvider extends ContentProvider {
    private static final int ICON_ITEM_CODE = 1;
    public static final String ICON_ITEM_TYPE = "vnd.android.cursor.item/vnd.fenrelia.icongenerator.provider.icon";

    public static final String INPUT_FILE_NAME = "input";
    public static final String OUTPUT_FILE_NAME = "output";
    public static final String IDX_CONFIG = "config";
    public static final String IDX_FILEURI = "fileuri";
    /**
     * Defines the cursor column order: the file URI first, then the config.
     */
    private static final String[] COLUMN_NAMES = new String[]{IDX_FILEURI, IDX_CONFIG};

    private File baseDir;
    private CategoryMakerDefault categoryMaker;
    private IconMakerInterface iconMaker;

    private static final String TAG = "IconGeneratorProvider";
    private UriMatcher uriMatcher;

    public static String getAuthority(Context context) {
        // The authority is derived from the hosting package, so each app that includes this
        // provider gets its own authority.
        return context.getPackageName() + ".iconprovider";
    }

    public static Uri getBaseUri(Context context) {
        return Uri.parse("content://" + getAuthority(context));
    }

    public static Uri getIconUri(Context context) {
        return Uri.withAppendedPath(getBaseUri(context), "icon");
    }

    @Override
    public boolean onCreate() {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = getAuthority(getContext());
        uriMatcher.addURI(authority, "icon/", ICON_ITEM_CODE);
        uriMatcher.addURI(authority, "icon/*", ICON_ITEM_CODE);

        Context context = getContext();
        if (context == null) {
            Log.wtf(TAG, "Context is null");
            // Returning false marks the provider as failed to start.
            return false;
        }
        // Icons live in the cache directory, which the system may clear, so earlier output URIs
        // can stop resolving.
        baseDir = context.getCacheDir();
        if (!baseDir.exists()) {
            baseDir.mkdirs();
        }
        initMakers();
        return true;
    }

    private void initMakers() {
        try {
            // Expects a class named IconMaker in the app's package, with a public no-argument
            // constructor, that implements IconMakerInterface. If loading fails, iconMaker stays
            // null and icon generation in query fails later.
            Class<?> iconMakerClass = Class.forName(getContext().getPackageName() + ".IconMaker");
            iconMaker = (IconMakerInterface) iconMakerClass.newInstance();
        } catch (Exception e) {
            Log.w(TAG, "initMakers: unable to init iconMaker", e.fillInStackTrace());
        }
        categoryMaker = new CategoryMakerDefault();
        categoryMaker.setBackgroundColor(Color.GREEN);
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        switch (uriMatcher.match(uri)) {
            case ICON_ITEM_CODE:
                return ICON_ITEM_TYPE;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        Log.d(TAG, "Uri " + uri);
        final MatrixCursor cursor;
        // Any URI that does not match yields a null cursor rather than an exception.
        if (uriMatcher.match(uri) == ICON_ITEM_CODE) {
            // The JSON config must be the first selection argument; the selection string itself is
            // not read.
            String configString = args[0];
            AbstractConfig config = AbstractConfig.getInstanceFromJson(configString);
            cursor = new MatrixCursor(COLUMN_NAMES, 1);
            final String[] columns = new String[COLUMN_NAMES.length];
            // Generation, naming and saving happen in this order. If the bitmap is null or the
            // write fails, the row is still returned, with an empty file URI.
            Bitmap iconBitmap = getIconFromConfig(config);
            File iconFile = getIconFile(config);
            boolean iconFileCreated = saveBitmapToFile(iconBitmap, iconFile);
            String fileURI = "";
            if (iconFileCreated) {
                fileURI = getIconUri(getContext(), iconFile.getName()).toString();
                Log.d(TAG, "fileURI: " + fileURI);
            }
            // Indexes are looked up by name, so reordering COLUMN_NAMES keeps the values in the
            // right columns.
            columns[cursor.getColumnIndex(IDX_CONFIG)] = configString;
            columns[cursor.getColumnIndex(IDX_FILEURI)] = fileURI;
            cursor.addRow(columns);
        } else {
            cursor = null;
        }
        return cursor;
    }

    @Nullable
    private Bitmap getIconFromConfig(AbstractConfig config) {
        Bitmap iconBitmap = null;
        // For app configs, a null package gives no icon, a bubble config gives the home-screen
        // variant, and anything else gives the drawer variant.
        if (config instanceof AppConfig) {
            final AppConfig appConfig = (AppConfig) config;
            if (appConfig.getPackageName() == null) {
                iconBitmap = null;
            } else if (config.isBubble()) {
                iconBitmap = iconMaker.getHomeScreenAppIcon(appConfig.getAction(), appConfig.getPackageName(),
                        appConfig.getActivityName(), appConfig.getUserid(), (int) appConfig.getSize(), appConfig);
            } else {
                iconBitmap = iconMaker.getDrawerAppIcon(appConfig.getPackageName(), appConfig.getActivityName(),
                        appConfig.getUserid(), (int) appConfig.getSize());
            }
        } else if (config instanceof ShortcutConfig) {
            final ShortcutConfig shortcutConfig = (ShortcutConfig) config;
            File inputIconFile = getIconFile(shortcutConfig.getInputFileName());
            Bitmap inputBitmap = readBitmapFromFile(inputIconFile);
            // action 9 is a folder
            if (shortcutConfig.getAction() == 9) {
                iconBitmap = iconMaker.getFolderIcon(inputBitmap, (int) shortcutConfig.getSize(), shortcutConfig);
            } else {
                if (inputBitmap == null) {
                    throw new RuntimeException("input file not found");
                } else if (config.isBubble()) {
                    iconBitmap = iconMaker.getHomeScreenShortcutIcon(shortcutConfig.getAction(), shortcutConfig.getIntent(),
                            inputBitmap, shortcutConfig.getUserid(), (int) shortcutConfig.getSize(), shortcutConfig);
                } else {
                    iconBitmap = iconMaker.getDrawerShortcutIcon(shortcutConfig.getIntent(),
                            inputBitmap, shortcutConfig.getUserid(), (int) shortcutConfig.getSize());
                }
            }
        } else if (config instanceof CategoryConfig) {
            // A category icon needs only the category name, with no input file or size.
            iconBitmap = iconMaker.getCategoryIcon(((CategoryConfig) config).getCategoryName());
        }
        return iconBitmap;
    }

    public static Uri getIconUri(@NonNull Context context, @NonNull String fileName) {
        return getIconUri(context).buildUpon().appendQueryParameter(OUTPUT_FILE_NAME, fileName).build();
    }

    @NonNull
    public static Uri getIconUriForInput(@NonNull Context context, @NonNull String fileName) {
        return getIconUri(context).buildUpon().appendQueryParameter(INPUT_FILE_NAME, fileName).build();
    }

    private boolean saveBitmapToFile(@Nullable Bitmap icon, File file) {
        boolean result = false;
        if (icon != null) {
            try (FileOutputStream f = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument of 0 has no effect.
                icon.compress(Bitmap.CompressFormat.PNG, 0, f);
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Nullable
    private Bitmap readBitmapFromFile(@Nullable File file) {
        Bitmap iconBitmap = null;
        try {
            if (file != null) {
                try (FileInputStream f = new FileInputStream(file)) {
                    iconBitmap = BitmapFactory.decodeStream(f);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iconBitmap;
    }

    @NonNull
    private File getIconFile(AbstractConfig config) {
        return getIconFile(config.fileName());
    }

    /**
     * Creates the icons directory on demand. A name is accepted only if its canonical path stays
     * inside that directory: "a.png" resolves to icons/a.png and is allowed, while "../a.png"
     * escapes it and throws IllegalArgumentException.
     */
    private File getIconFile(String fileName) {
        File dir = new File(baseDir, "icons");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        try {
            String dirPath = dir.getCanonicalPath() + File.separator;
            if (!file.getCanonicalPath().startsWith(dirPath)) {
                throw new IllegalArgumentException("Invalid file name: " + fileName);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Invalid file name: " + fileName, e);
        }
        return file;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        // Insert, delete and update are no-ops; icons are only produced through query and read or
        // written through openFile.
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }


    @Nullable
    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        switch (uriMatcher.match(uri)) {
            case ICON_ITEM_CODE:
                String inputFileName = uri.getQueryParameter(INPUT_FILE_NAME);
                String outputFileName = uri.getQueryParameter(OUTPUT_FILE_NAME);
                Log.d(TAG, "openFile: inputFileName " + inputFileName + " outputFileName " + outputFileName);
                final ParcelFileDescriptor parcelFileDescriptor;
                // If both parameters are present, the input file takes precedence.
                if (inputFileName != null) { // the input file is created if missing so the caller can write it
                    parcelFileDescriptor = ParcelFileDescriptor.open(
                            getIconFile(inputFileName),
                            ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
                } else if (outputFileName != null) {
                    // Output files are opened read-only and must already exist, which means a
                    // prior query must have created them.
                    parcelFileDescriptor = ParcelFileDescriptor.open(
                            getIconFile(outputFileName), ParcelFileDescriptor.MODE_READ_ONLY);
                } else {
                    throw new IllegalArgumentException("Unknown URI " + uri);
                }
                return parcelFileDescriptor;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }
}
