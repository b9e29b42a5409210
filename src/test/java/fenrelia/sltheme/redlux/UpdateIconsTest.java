/*
 * Checks that a layout-change broadcast sent to the app is answered with a ready-for-updated-icons
 * broadcast carrying requester and placement extras, and that updateIcons sends nothing for
 * another action.
 */
package fenrelia.sltheme.redlux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateIconsTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void layoutChangeIsAnsweredWithReadyForUpdatedIcons() {
        app.sendBroadcast(new Intent("fenrelia.smartlauncher.quickstartLayoutChanged"));
        // Broadcasts are delivered on the main looper, so idling it runs the receiver before the
        // sent intents are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last intent is taken because the list also records the layout-change broadcast this
        // test sent itself.
        Intent reply = sent.get(sent.size() - 1);
        assertEquals("fenrelia.icongenerator.igReadyForUpdatedIcons", reply.getAction());
        assertEquals("fenrelia.sltheme.redlux", reply.getStringExtra("requester"));
        assertEquals("homescreen", reply.getStringExtra("placement"));
    }

    @Test
    public void otherActionsGetNoReply() {
        // Calling onReceive directly skips delivery, so only the receiver's own sends could appear
        // in the list.
        new updateIcons().onReceive(app, new Intent("fenrelia.smartlauncher.other"));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }
}
