/*
 * Checks two paths of the Parse helper on Robolectric. The first builds Start with the app's own
 * strings and expects Parse to stay off. It then constructs ParseHelper through a context whose
 * resources answer configured IDs, expects Parse on, and checks that channel changes show on the
 * current installation. The second sends a push broadcast and expects the app's receiver to take
 * it without posting a notification.
 */
package com.qualetor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;

import com.parse.ParseInstallation;
import com.valnelia.zeedressup.Start;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ParseHelperTest {

    @Test
    public void parseStartsOnlyWithConfiguredIdsAndKeepsChannelsOnTheInstallation() {
        // The device grants the manifest's normal permissions at install.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        // Building Start must leave a log entry under the ParseHelper tag whose message is exactly
        // this placeholder, and Parse must still be off afterwards.
        assertTrue(ShadowLog.getLogsForTag("ParseHelper").stream().anyMatch(item -> item.msg.equals("YOUR_PARSE_APPLICATION_ID")));
        assertFalse(ParseHelper.isParseInitialized());

        final Resources res = start.getResources();
        // Only getString(int) is overridden: parse_application_id gives the app ID and any other
        // ID gives the client key, so the helper sees both set while every other lookup stays
        // Start's.
        Context configured = new ContextWrapper(start) {
            @Override
            public Resources getResources() {
                return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return id == R.string.parse_application_id ? "zeedressup-app-id" : "zeedressup-client-key";
                    }
                };
            }
        };
        // The constructor alone switches Parse on; isParseInitialized is read on both sides of it.
        new ParseHelper(configured);
        assertTrue(ParseHelper.isParseInitialized());
        ParseHelper.addChannel("news");
        // Adding the same channel twice must leave one entry, not two.
        ParseHelper.addChannel("news");
        assertEquals(List.of("news"), ParseInstallation.getCurrentInstallation().getList("channels"));
        // Nothing is asserted here beyond the call not throwing; removal below still has to work
        // after it.
        ParseHelper.saveEventually();
        ParseHelper.removeChannel("news");
        // Removing the last channel leaves an empty list rather than null, which would fail this
        // equality.
        assertEquals(List.of(), ParseInstallation.getCurrentInstallation().getList("channels"));
    }

    @Test
    public void pushReachesTheReceiverAndPostsNoNotification() {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("com.parse.Data", "{\"alert\":\"New dresses\",\"title\":\"Zee\"}");
        // The manifest must register PushBroadcastReceiver for this action in the app's package,
        // or the broadcast would reach nothing.
        assertTrue(shadowOf(app).getReceiversForIntent(push).stream().anyMatch(r -> r instanceof PushBroadcastReceiver));
        app.sendBroadcast(push);
        // Broadcasts are delivered on the main looper, so it is idled before notifications are
        // counted; even with an alert in the payload none may be posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }
}
