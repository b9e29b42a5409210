/*
 * Checks the Pref preference helpers. It covers string, long, boolean and int values with their
 * defaults, and int parsing from text. It also covers the dropping of a wrongly typed boolean,
 * saving a bitmap to a file with a changed marker, safe array indexing, and reading string and int
 * arrays by name from another package's resources.
 */
package fenrelia.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PrefTest {
    final Application c = RuntimeEnvironment.getApplication();

    @Test
    public void valuesRoundTripWithTheirDefaults() {
        // For this unset key, the one-argument get gives "true", while the two-argument form
        // returns the default it is given; removing the value brings back "true".
        assertEquals("true", Pref.get(c, "name"));
        assertEquals("none", Pref.get(c, "name", "none"));
        Pref.set(c, "name", "red");
        assertEquals("red", Pref.get(c, "name"));
        Pref.remove(c, "name");
        assertEquals("true", Pref.get(c, "name"));

        assertEquals(3L, Pref.getLong(c, "time", 3L));
        // 1L << 40 lies beyond the int range, so reading it back whole shows the full long is
        // stored.
        Pref.setLong(c, "time", 1L << 40);
        assertEquals(1L << 40, Pref.getLong(c, "time", 3L));
        Pref.set(c, "on", true);
        assertTrue(Pref.getBoolean(c, "on", false));
        Pref.setInt(c, "count", 7);
        // A value stored with setInt reads back through get with an int default.
        assertEquals(7, Pref.get(c, "count", 0));

        // The drawer background is 2 until it is set.
        assertEquals(2, Pref.getBackgroundDrawer(c));
        Pref.setBackgroundDrawer(c, 5);
        assertEquals(5, Pref.getBackgroundDrawer(c));
    }

    @Test
    public void intsParseFromTextAndFallBack() {
        // The one-argument getInt parses stored text and gives -1 when the key is missing or the
        // text does not parse. A value stored with setInt is -1 for the one-argument form but 9
        // for the two-argument form, so the two forms read it differently.
        assertEquals(-1, Pref.getInt(c, "n"));
        assertEquals(4, Pref.getInt(c, "n", 4));
        Pref.set(c, "n", "12");
        assertEquals(12, Pref.getInt(c, "n"));
        assertEquals(12, Pref.getInt(c, "n", 4));
        Pref.set(c, "n", "twelve");
        assertEquals(-1, Pref.getInt(c, "n"));
        Pref.setInt(c, "m", 9);
        assertEquals(-1, Pref.getInt(c, "m"));
        assertEquals(9, Pref.getInt(c, "m", 4));
    }

    @Test
    public void wronglyTypedBooleanIsDroppedForTheDefault() {
        Pref.set(c, "flag", "yes");
        // The text "yes" under a boolean read gives the default, and the key is removed from the
        // shared preferences.
        assertTrue(Pref.getBoolean(c, "flag", true));
        assertFalse(Pref.getSharedPreferences(c).contains("flag"));
    }

    @Test
    public void bitmapIsSavedToAFileAndMarkedChanged() {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // Setting a bitmap writes wallpaper.png to the files directory and stores a value starting
        // with "changed". Saving the same bitmap again must still change that value.
        Pref.set(c, "wallpaper", bitmap);
        String first = Pref.get(c, "wallpaper");
        assertTrue(first.startsWith("changed"));
        Bitmap saved = BitmapFactory.decodeFile(new File(c.getFilesDir(), "wallpaper.png").getPath());
        assertTrue(bitmap.sameAs(saved));
        Pref.set(c, "wallpaper", bitmap);
        assertNotEquals(first, Pref.get(c, "wallpaper"));
    }

    @Test
    public void arraysFallBackToTheDefault() {
        // An index inside the array gives its element; an index past the end, a negative index or
        // a null array gives the default.
        assertEquals(2, Pref.getFromArray(new int[]{1, 2}, 1, 9));
        assertEquals(9, Pref.getFromArray(new int[]{1, 2}, 2, 9));
        assertEquals(9, Pref.getFromArray((int[]) null, 0, 9));
        assertEquals("b", Pref.getFromArray(new String[]{"a", "b"}, 1, "z"));
        assertEquals("z", Pref.getFromArray(new String[]{"a", "b"}, -1, "z"));

        Resources system = Resources.getSystem();
        // String and int arrays are read by resource name from the named package's resources, here
        // the system's, and match what the resources return directly. An unknown name gives null.
        assertArrayEquals(system.getStringArray(android.R.array.emailAddressTypes),
                Pref.getExternalStringArray(system, "emailAddressTypes", "android"));
        assertNotNull(Pref.getExternalIntArray(system, "config_longPressVibePattern", "android"));
        assertNull(Pref.getExternalStringArray(system, "no_such_array", "android"));
        assertNull(Pref.getExternalIntArray(system, "no_such_array", "android"));
    }
}
