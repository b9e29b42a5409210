/*
 * When the launcher reports a layout change, asks the icon generator for fresh home-screen icons,
 * naming this package as requester.
 */
package fenrelia.sltheme.redlux;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class updateIcons extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("UpdateIcons", "intent received "+intent);
        // Any other action is only logged.
        if (intent.getAction().equals("fenrelia.smartlauncher.quickstartLayoutChanged")) {
            Intent updated = new Intent("fenrelia.icongenerator.igReadyForUpdatedIcons");
            updated.putExtra("requester", context.getPackageName());
            updated.putExtra("placement", "homescreen");
            context.sendBroadcast(updated);
            Log.i("UpdateIcons", "sendBroadcast "+updated);
        }

    }
}
