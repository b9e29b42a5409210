/*
 * Runs the icon provider end to end through the ContentResolver. query passes a config JSON as the
 * only selection argument and expects one row that echoes the config and carries a fileuri. read
 * decodes the PNG behind that uri, and writeInput stores a launcher bitmap where a shortcut
 * config's inputFileName will find it. The tests cover apps, shortcuts, folder requests (action 9)
 * and categories on the home screen (bubble true) and in the drawer. They also check stable file
 * names, read-only served files, and the rejection of unknown paths and of names with "..".
 */
package fenrelia.icongenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import fenrelia.icongenerator.config.AbstractConfig;
import launcher.Launcher;

/**
 * The provider as the launcher reaches it: through the ContentResolver with its authority.
 */
@RunWith(RobolectricTestRunner.class)
public class IconGeneratorProviderTest {
    /**
     * The colour that processed icons are expected to be multiplied by, channel by channel,
     * through multiplied().
     */
    static final int TINT = -7208925;
    final Application app = RuntimeEnvironment.getApplication();
    final ContentResolver resolver = app.getContentResolver();

    /** A 96px icon: a light disc with a dark square in its middle. */
    static Bitmap icon() {
        Bitmap b = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        p.setColor(Color.WHITE);
        c.drawCircle(48, 48, 44, p);
        p.setColor(Color.BLACK);
        // The square spans 30 to 66, so the centre pixel (48,48) lies in it, while (48,12), 36px
        // above the centre, lies in the disc outside it. The tests probe these two points, and
        // (1,1) lies outside the disc.
        c.drawRect(30, 30, 66, 66, p);
        return b;
    }

    /** The bitmap as a PNG file, as an installed app's icon. */
    public static File png(Bitmap bitmap) throws IOException {
        File file = File.createTempFile("icon", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    String query(String config) {
        // Projection, selection and sort order are null; the cursor is closed by
        // try-with-resources even when an assertion fails.
        try (Cursor row = resolver.query(IconGeneratorProvider.getIconUri(app), null, null, new String[]{config}, null)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            // The row echoes the request, so a caller can pair each answer with its config.
            assertEquals(config, row.getString(row.getColumnIndexOrThrow("config")));
            return row.getString(row.getColumnIndexOrThrow("fileuri"));
        }
    }

    Bitmap read(String fileUri) throws IOException {
        try (InputStream in = resolver.openInputStream(Uri.parse(fileUri))) {
            return BitmapFactory.decodeStream(in);
        }
    }

    void writeInput(String name, Bitmap bitmap) throws IOException {
        // The name given here must match the inputFileName of a later shortcut config for the
        // provider to find the bitmap.
        try (OutputStream out = resolver.openOutputStream(IconGeneratorProvider.getIconUriForInput(app, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void assertColor(int expected, int actual) {
        // Compares blue, green, red and alpha in turn with a tolerance of 2 per channel, allowing
        // for rounding. For example, 0xFF102030 against 0xFF112030 passes, and the failure message
        // shows the actual colour in hex.
        for (int shift = 0; shift < 32; shift += 8)
            assertTrue(Integer.toHexString(actual), Math.abs((expected >>> shift & 0xff) - (actual >>> shift & 0xff)) <= 2);
    }

    /**
     * Scales each colour channel by TINT's channel over 255 with integer division and keeps alpha.
     * A channel of 255, as in white, comes out as TINT's own channel.
     */
    static int multiplied(int color) {
        return Color.argb(Color.alpha(color), Color.red(color) * Color.red(TINT) / 255,
                Color.green(color) * Color.green(TINT) / 255, Color.blue(color) * Color.blue(TINT) / 255);
    }

    @Test
    public void appInTheAppfilterComesBackAsItsThemeDrawableTinted() throws IOException {
        String config = "{\"type\":\"app\",\"packageName\":\"com.android.dialer\",\"activityName\":\"com.android.dialer.main.impl.MainActivity\",\"size\":96,\"bubble\":true}";
        Bitmap icon = read(query(config));
        assertEquals(96, icon.getWidth());
        assertColor(multiplied(Color.rgb(46, 160, 67)), icon.getPixel(48, 48));
        assertEquals(0, Color.alpha(icon.getPixel(1, 1)));
        // each query closes the file that it writes
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++)
            query(config);
        assertTrue(new File("/proc/self/fd").list().length < open + 20);
    }

    @Test
    public void installedAppGetsItsOwnIconAsATintedInvertedLogo() throws IOException {
        // Makes com.example.notes known with the PNG of icon() as its icon, so the provider has no
        // appfilter drawable and must use that icon.
        Launcher.installApp(app, "com.example.notes", "com.example.notes.Main", png(icon()));
        Bitmap icon = read(query("{\"type\":\"app\",\"packageName\":\"com.example.notes\",\"activityName\":\"com.example.notes.Main\",\"size\":96,\"bubble\":true}"));
        // the dark square becomes the opaque logo, the light disc around it transparent
        assertColor(multiplied(Color.WHITE), icon.getPixel(48, 48));
        // (48,12) lies in the light disc, which must end up fully transparent.
        assertEquals(0, Color.alpha(icon.getPixel(48, 12)));

        // For a package that is not installed, the lookup's NotFoundException reaches the caller
        // of query.
        assertThrows(Resources.NotFoundException.class, () -> query("{\"type\":\"app\",\"packageName\":\"com.example.none\",\"activityName\":\"com.example.none.Main\",\"size\":96,\"bubble\":true}"));
    }

    @Test
    public void drawerAppHasNoIconFile() {
        String config = "{\"type\":\"app\",\"packageName\":\"com.android.dialer\",\"activityName\":\"com.android.dialer.main.impl.MainActivity\",\"size\":96,\"bubble\":false}";
        // A drawer request gets an empty fileuri, and no file exists under the name its config
        // would hash to.
        assertEquals("", query(config));
        Uri output = IconGeneratorProvider.getIconUri(app, AbstractConfig.getInstanceFromJson(config).fileName());
        assertThrows(FileNotFoundException.class, () -> resolver.openInputStream(output));
    }

    @Test
    public void shortcutIconIsProcessedOnTheHomeScreenOnly() throws IOException {
        writeInput("shortcut.png", icon());
        // The inputFileName names the bitmap just written; action 8 with bubble true gives the
        // processed logo.
        Bitmap home = read(query("{\"type\":\"shortcut\",\"intent\":\"#Intent;component=a/.B;end\",\"inputFileName\":\"shortcut.png\",\"action\":8,\"size\":96,\"bubble\":true}"));
        assertColor(multiplied(Color.WHITE), home.getPixel(48, 48));
        assertEquals(0, Color.alpha(home.getPixel(48, 12)));

        // The same shortcut for the drawer gets no file.
        assertEquals("", query("{\"type\":\"shortcut\",\"intent\":\"#Intent;component=a/.B;end\",\"inputFileName\":\"shortcut.png\",\"action\":8,\"size\":96,\"bubble\":false}"));
        // An inputFileName that was never written fails the whole query with exactly this message.
        RuntimeException missing = assertThrows(RuntimeException.class,
                () -> query("{\"type\":\"shortcut\",\"intent\":\"x\",\"inputFileName\":\"missing.png\",\"action\":8,\"size\":96,\"bubble\":true}"));
        assertEquals("input file not found", missing.getMessage());
    }

    @Test
    public void folderIsActFolderWithoutAnImageAndTheImageWithOne() throws IOException {
        // none.png was never written, so the result is drawn rather than taken from an input. The
        // asserts check its centre colour and an edge between x 9 and 13.
        Bitmap drawn = read(query("{\"type\":\"shortcut\",\"intent\":\"folder\",\"inputFileName\":\"none.png\",\"action\":9,\"size\":96,\"bubble\":true}"));
        assertEquals(96, drawn.getWidth());
        assertColor(Color.rgb(240, 180, 20), drawn.getPixel(48, 48));
        assertEquals(0, Color.alpha(drawn.getPixel(9, 48)));
        assertEquals(255, Color.alpha(drawn.getPixel(13, 48)));

        Bitmap image = icon();
        writeInput("folder.png", image);
        // Although size 48 is asked for, the 96px input comes back pixel for pixel unchanged.
        Bitmap given = read(query("{\"type\":\"shortcut\",\"intent\":\"folder\",\"inputFileName\":\"folder.png\",\"action\":9,\"size\":48,\"bubble\":true}"));
        assertTrue(image.sameAs(given));
    }

    @Test
    public void categoryHasNoIconFile() {
        // Category requests produce no file: the fileuri is empty.
        assertEquals("", query("{\"type\":\"category\",\"categoryName\":\"Games\",\"size\":96,\"bubble\":true}"));
    }

    @Test
    public void iconFilesAndUris() throws IOException {
        String app1 = "{\"type\":\"app\",\"packageName\":\"com.android.chrome\",\"activityName\":\"com.google.android.apps.chrome.Main\",\"size\":64,\"bubble\":true}";
        // "64" occurs only in the size value, so the second config differs only in size. The same
        // config must give the same uri, and a different one a different uri.
        String app2 = app1.replace("64", "72");
        String uri = query(app1);
        assertEquals(uri, query(app1));
        assertNotEquals(uri, query(app2));
        try (ParcelFileDescriptor served = resolver.openFileDescriptor(Uri.parse(uri), "r")) {
            // The descriptor is opened "r", so writing through it must throw.
            assertThrows(IOException.class, () -> new FileOutputStream(served.getFileDescriptor()).write(1));
        }
        assertEquals(IconGeneratorProvider.ICON_ITEM_TYPE, resolver.getType(Uri.parse(uri)));

        // A path other than the icon paths gets null from query and IllegalArgumentException from
        // getType and openInputStream.
        Uri unknown = Uri.parse("content://" + IconGeneratorProvider.getAuthority(app) + "/other");
        assertNull(resolver.query(unknown, null, null, new String[]{app1}, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.getType(unknown));
        assertThrows(IllegalArgumentException.class, () -> resolver.openInputStream(unknown));
        // The icon uri without a file name cannot be opened as a file.
        assertThrows(IllegalArgumentException.class, () -> resolver.openInputStream(IconGeneratorProvider.getIconUri(app)));
        // Names that climb out with ".." are refused both when writing an input and when reading
        // an icon.
        assertThrows(IllegalArgumentException.class, () -> resolver.openOutputStream(IconGeneratorProvider.getIconUriForInput(app, "../x")));
        assertThrows(IllegalArgumentException.class, () -> resolver.openInputStream(IconGeneratorProvider.getIconUri(app, "../icons2/x")));
    }
}
