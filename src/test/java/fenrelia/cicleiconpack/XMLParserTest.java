/*
 * Runs XMLParser under Robolectric against this theme's own resources. It checks that parseAll
 * lists the theme's drawables, that getExternalResId finds a drawable in the theme package named
 * by a preference, and that getIcon maps an app's component through the parsed appfilter items to
 * a sized bitmap.
 */
package fenrelia.cicleiconpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import fenrelia.library.GraphicLibrary;
import fenrelia.library.Pref;
import fenrelia.sltheme.redlux.R;

@RunWith(RobolectricTestRunner.class)
public class XMLParserTest {
    /**
     * A component in the ComponentInfo{package/activity} form; the test gives it to an extra
     * appfilter item.
     */
    static final String DIALER = "ComponentInfo{com.android.dialer/com.android.dialer.main.impl.MainActivity}";
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void parseAllListsTheThemesDrawables() {
        List<Pair<Integer, String>> all = XMLParser.parseAll(app, app.getResources(), app.getPackageName());
        // Four drawables are expected: phone comes first and act_folder is fourth.
        assertEquals(4, all.size());
        assertEquals(R.drawable.phone, (int) all.get(0).first);
        assertEquals("act_folder", all.get(3).second);
        // a theme with no drawable list, appfilter or drawable.xml, with none in this app either
        assertNull(XMLParser.parseAll(app, Resources.getSystem(), "android"));
    }

    @Test
    public void externalDrawableComesFromTheThemeInThePreferences() {
        // The second argument is a preference key, and the drawable is looked up in the package
        // that preference holds. Here it is drawn at 48px and its centre pixel is compared with
        // the colour the theme's camera drawable has.
        Bitmap camera = GraphicLibrary.drawableToBitmap(XMLParser.getExternalResId("camera", "theme", app), 48);
        assertEquals(Color.rgb(140, 50, 170), camera.getPixel(24, 24));
        assertNull(XMLParser.getExternalResId("no_such_drawable", "theme", app));
        // With the preference pointing at a package that is not installed, even a known drawable
        // name gives null.
        Pref.set(app, "theme", "com.example.nosuchtheme");
        assertNull(XMLParser.getExternalResId("camera", "theme", app));
    }

    @Test
    public void appfilterItemsAreCollectedAndTheFirstMatchWins() {
        XMLParser parser = new XMLParser(app);
        List<XMLParser.ItemMaster> items = parser.myXMLHandler.getItemsList();
        assertEquals(3, items.size());
        // The extra item repeats the dialer component but names the camera drawable, and it is
        // appended after the parsed items. The expected centre colour below is the one the first,
        // parsed match gives, so an earlier item must win over a later duplicate.
        XMLParser.ItemMaster duplicate = parser.new ItemMaster();
        duplicate.setComponent(DIALER);
        duplicate.setResourceName("camera");
        items.add(duplicate);

        // -1 asks for the current user and 64 for the pixel size; an activity of the same package
        // with no item gives null.
        Bitmap icon = parser.getIcon(app, "com.android.dialer", "com.android.dialer.main.impl.MainActivity", -1, 64);
        assertEquals(64, icon.getWidth());
        assertEquals(Color.rgb(46, 160, 67), icon.getPixel(32, 32));
        assertNull(parser.getIcon(app, "com.android.dialer", "com.android.dialer.Other", -1, 64));
        // the bitmap is never under 8dp
        float eightDp = Resources.getSystem().getDisplayMetrics().density * 8;
        // The expected width is 8dp truncated to whole pixels, computed from the system density,
        // although only 2 was asked for.
        assertEquals((int) eightDp, parser.getIcon(app, "com.android.dialer", "com.android.dialer.main.impl.MainActivity", -1, 2).getWidth());
    }
}
