/*
 * Checks SystemUtilities under Robolectric. It covers an installed app's default icon and label,
 * resolving user ids to handles, profile icons through a shadowed LauncherApps, and normalize,
 * which scales an icon's shape to a share of the bitmap by its kind. Its last test checks that
 * normalize leaves an icon alone when the change would be small or would enlarge it.
 */
package fenrelia.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;
import android.os.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;

import fenrelia.icongenerator.IconGeneratorProviderTest;
import fenrelia.sltheme.redlux.R;
import launcher.Launcher;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SystemUtilitiesTest.ProfileLauncherApps.class)
public class SystemUtilitiesTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * User 10 stands for a work profile; the tests pass its hashCode wherever a user id is
     * expected.
     */
    static final UserHandle PROFILE = UserHandle.of(10);

    /** LauncherApps of a device with one profile user and, for it, one activity of this app. */
    @Implements(LauncherApps.class)
    public static class ProfileLauncherApps {
        @Implementation
        protected LauncherActivityInfo resolveActivity(Intent intent, UserHandle user) {
            // Any user but the profile gets no activity. For the profile, an activity of this app
            // with the camera drawable as its icon is returned.
            if (!PROFILE.equals(user))
                return null;
            Application app = RuntimeEnvironment.getApplication();
            ActivityInfo activity = new ActivityInfo();
            activity.packageName = app.getPackageName();
            activity.name = intent.getComponent().getClassName();
            activity.icon = R.drawable.camera;
            activity.applicationInfo = app.getApplicationInfo();
            // The LauncherActivityInfo is built through ReflectionHelpers.callConstructor, from
            // the context and an internal info wrapping the activity and the user.
            return ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                    ClassParameter.from(Context.class, app),
                    ClassParameter.from(LauncherActivityInfoInternal.class, new LauncherActivityInfoInternal(activity, null, user)));
        }
    }

    /**
     * Always draws on a 192px canvas. The width and height are the shape's size, and a circle uses
     * only the width, as its diameter.
     */
    static Bitmap shape(int width, int height, boolean circle) {
        Bitmap b = Bitmap.createBitmap(192, 192, Bitmap.Config.ARGB_8888);
        Paint p = new Paint();
        p.setColor(Color.BLACK);
        if (circle)
            new Canvas(b).drawCircle(96, 96, width / 2f, p);
        else
            new Canvas(b).drawRect((192 - width) / 2f, (192 - height) / 2f, (192 + width) / 2f, (192 + height) / 2f, p);
        return b;
    }

    @Test
    public void defaultIconAndLabelOfAnInstalledApp() throws IOException {
        Bitmap png = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        png.eraseColor(Color.CYAN);
        Launcher.installApp(app, "com.example.mail", "com.example.mail.Inbox", IconGeneratorProviderTest.png(png));
        // -1 means the current user. The icon keeps the PNG's intrinsic size of 30 by 20 even
        // though 96 is requested.
        Drawable icon = SystemUtilities.getDefaultIcon(app, "com.example.mail", "com.example.mail.Inbox", -1, 96);
        assertEquals(30, icon.getIntrinsicWidth());
        assertEquals(20, icon.getIntrinsicHeight());
        // Passing the current user's own id gives the same icon as -1.
        assertEquals(30, SystemUtilities.getDefaultIcon(app, "com.example.mail", "com.example.mail.Inbox", SystemUtilities.getUserHandleId(), 96).getIntrinsicWidth());
        assertNotNull(SystemUtilities.getDefaultLabel(app, "com.example.mail", "com.example.mail.Inbox"));

        // an adaptive icon is XML, which no bitmap decode reads
        ActivityInfo adaptive = new ActivityInfo();
        adaptive.packageName = app.getPackageName();
        adaptive.name = "fenrelia.sltheme.redlux.Adaptive";
        // The activity's icon is sym_def_app_icon, and its centre must come out non-transparent
        // once drawn.
        adaptive.icon = android.R.drawable.sym_def_app_icon;
        adaptive.applicationInfo = app.getApplicationInfo();
        shadowOf(app.getPackageManager()).addOrUpdateActivity(adaptive);
        Drawable xmlIcon = SystemUtilities.getDefaultIcon(app, adaptive.packageName, adaptive.name, -1, 96);
        assertNotEquals(0, Color.alpha(GraphicLibrary.drawableToBitmap(xmlIcon, 48).getPixel(24, 24)));

        // An unknown package gives a null label, but its icon lookup throws NotFoundException.
        assertNull(SystemUtilities.getDefaultLabel(app, "com.example.none", "com.example.none.Main"));
        assertThrows(Resources.NotFoundException.class, () -> SystemUtilities.getDefaultIcon(app, "com.example.none", "com.example.none.Main", -1, 96));
    }

    @Test
    public void profileUsersGetTheirIconThroughLauncherApps() {
        shadowOf((UserManager) app.getSystemService(Context.USER_SERVICE)).addUserProfile(PROFILE);
        // The profile handle's hashCode resolves to that handle and -1 to the process's own
        // handle; an id matching no user gives null.
        assertEquals(PROFILE, SystemUtilities.resolveUserHandle(app, PROFILE.hashCode()));
        assertEquals(android.os.Process.myUserHandle(), SystemUtilities.resolveUserHandle(app, -1));
        assertNull(SystemUtilities.resolveUserHandle(app, 12345));
        assertEquals(android.os.Process.myUserHandle().hashCode(), SystemUtilities.getUserHandleId());

        // For the profile user, the icon comes from the shadowed LauncherApps, so its centre has
        // the camera drawable's colour.
        Drawable icon = SystemUtilities.getDefaultIcon(app, app.getPackageName(), "fenrelia.sltheme.redlux.Work", PROFILE.hashCode(), 96);
        Bitmap drawn = GraphicLibrary.drawableToBitmap(icon, 48);
        assertEquals(Color.rgb(140, 50, 170), drawn.getPixel(24, 24));
    }

    @Test
    public void shapesAreScaledToTheirShare() {
        // a square keeps 5/6: 160 of 192, from 16
        Bitmap square = SystemUtilities.normalize(shape(192, 192, false));
        // The square's edge, moved to 16, is probed 2px on each side.
        assertEquals(0, Color.alpha(square.getPixel(14, 96)));
        assertEquals(255, Color.alpha(square.getPixel(18, 96)));
        // a circle keeps 11/12: 176 of 192, from 8
        Bitmap circle = SystemUtilities.normalize(shape(192, 192, true));
        assertEquals(0, Color.alpha(circle.getPixel(6, 96)));
        assertEquals(255, Color.alpha(circle.getPixel(12, 96)));
        // a letterbox keeps 11/12 along its long side
        Bitmap letterbox = SystemUtilities.normalize(shape(64, 192, false));
        assertEquals(0, Color.alpha(letterbox.getPixel(96, 6)));
        assertEquals(255, Color.alpha(letterbox.getPixel(96, 10)));
        assertEquals(0, Color.alpha(letterbox.getPixel(64, 96)));
    }

    @Test
    public void smallChangesAndEnlargementsReturnTheInput() {
        // A 178 circle against its 176 target is a small change, so the very same object is
        // returned. A 96 square would have to be enlarged towards 160, so it comes back unchanged
        // as well.
        Bitmap nearlyCircle = shape(178, 178, true);
        assertSame(nearlyCircle, SystemUtilities.normalize(nearlyCircle));
        Bitmap small = shape(96, 96, false);
        assertSame(small, SystemUtilities.normalize(small));
    }
}
