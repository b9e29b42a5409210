/*
 * Launcher stand-in: a plain stand-in for the home-screen launcher that uses this icon theme. It is
 * not the launcher; it plays only its part towards the app, in the Android host Robolectric: it
 * installs the apps that the requests name, writes shortcut and folder bitmaps through the
 * provider, asks the provider for each icon, saves the icons it gets and announces a layout
 * change. Not a test: run it as the README says (mvn test -Dtest=Launcher -Din=... -Dout=...).
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.util.TypedValue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import fenrelia.icongenerator.IconGeneratorProvider;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
    static final int ICON_ID = 0x7f0a0001;

    /**
     * Installs an app on the stand-in device with one activity whose icon is the given PNG file.
     */
    public static void installApp(Application app, String packageName, String activityName, File iconPng) {
        ApplicationInfo applicationInfo = new ApplicationInfo();
        applicationInfo.packageName = packageName;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = packageName;
        activity.name = activityName;
        activity.icon = ICON_ID;
        activity.applicationInfo = applicationInfo;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = applicationInfo;
        packageInfo.activities = new ActivityInfo[]{activity};
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        Resources own = app.getResources();
        ShadowPackageManager.resources.put(packageName, new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
            // This override ignores id and value and returns the given PNG for any resource id,
            // unlike Android Resources, which opens the raw resource that the id names.
            @Override
            public InputStream openRawResource(int id, TypedValue value) {
                try {
                    return new FileInputStream(iconPng);
                } catch (FileNotFoundException e) {
                    throw new NotFoundException(iconPng.getPath());
                }
            }
        });
    }

    @Test
    public void run() throws Exception {
        File in = new File(System.getProperty("in", "stubs/launcher/sample"));
        File out = new File(System.getProperty("out", "target/launcher"));
        out.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();

        for (String request : Files.readAllLines(new File(in, "requests.txt").toPath())) {
            if (request.isBlank())
                continue;
            System.out.println("request: " + request);
            try {
                JSONObject json = new JSONObject(request);
                String packageName = json.optString("packageName", null);
                if (packageName != null && new File(in, packageName + ".png").exists())
                    installApp(app, packageName, json.optString("activityName"), new File(in, packageName + ".png"));
                String input = json.optString("inputFileName", null);
                if (input != null && new File(in, input).exists()) {
                    try (OutputStream os = resolver.openOutputStream(IconGeneratorProvider.getIconUriForInput(app, input))) {
                        Files.copy(new File(in, input).toPath(), os);
                    }
                }
                try (Cursor row = resolver.query(IconGeneratorProvider.getIconUri(app), null, null, new String[]{request}, null)) {
                    row.moveToFirst();
                    String fileUri = row.getString(row.getColumnIndexOrThrow(IconGeneratorProvider.IDX_FILEURI));
                    System.out.println("  row: fileuri=" + fileUri + " config=" + row.getString(row.getColumnIndexOrThrow(IconGeneratorProvider.IDX_CONFIG)));
                    if (!fileUri.isEmpty()) {
                        Uri uri = Uri.parse(fileUri);
                        File icon = new File(out, uri.getQueryParameter(IconGeneratorProvider.OUTPUT_FILE_NAME));
                        try (InputStream is = resolver.openInputStream(uri)) {
                            Files.copy(is, icon.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        }
                        System.out.println("  icon: " + icon);
                    }
                }
            } catch (Exception e) {
                System.out.println("  error: " + e);
            }
        }

        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent reply) {
                System.out.println("reply: " + reply.getAction() + " requester=" + reply.getStringExtra("requester")
                        + " placement=" + reply.getStringExtra("placement"));
            }
        }, new IntentFilter("fenrelia.icongenerator.igReadyForUpdatedIcons"), Context.RECEIVER_EXPORTED);
        System.out.println("broadcast: fenrelia.smartlauncher.quickstartLayoutChanged");
        app.sendBroadcast(new Intent("fenrelia.smartlauncher.quickstartLayoutChanged"));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
