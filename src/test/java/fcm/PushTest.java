/*
 * Covers the push side of the app. A missed-call data message becomes one notification whose text
 * names the caller from contacts, and tapping it opens the main screen on the Missed Calls tab. A
 * refreshed token reaches the server when the main screen next starts. Both service classes are
 * driven directly through Robolectric.setupService rather than through Firebase delivery.
 */
package fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import activity.MyAssistActivity;
import talberio.FrgMissedCallList;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.ContactsStandIn;
import tcl.app.myassistant.AppTestBase;
import tcl.app.myassistant.R;

public class PushTest extends AppTestBase {

    @Test
    public void aMissedCallPushShowsTheCallersNameAndOpensTheMissedCallsTab() throws Exception {
        // The contact is stored with a country code and spaces, while the push carries ten plain
        // digits. The name lookup therefore has to match across the two formats.
        ContactsStandIn.install().add("Asha", "+91 98765 43210");
        Map<String, String> data = new HashMap<>();
        data.put("message", "You missed a call from 9876543210");
        data.put("alertId", "7");
        data.put("alertDateTime", "2026-12-17 14:07:00");
        Robolectric.setupService(CustomFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        Notification push = shown.get(0);
        assertEquals("You missed a call from Asha", push.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // A PendingIntent can hold several intents, and the last one is the activity it brings to
        // the front, so the main screen is built from that intent.
        Intent[] opens = shadowOf(push.contentIntent).getSavedIntents();
        MyAssistActivity main = Robolectric.buildActivity(MyAssistActivity.class, opens[opens.length - 1]).setup().get();
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.frmLayOut);
        assertEquals(FrgMissedCallList.class, tab.getClass());
    }

    @Test
    public void aRefreshedTokenReachesTheServerAtTheMainScreensNextStart() throws Exception {
        registered("9876543210");
        // An earlier token with the OK flag already set makes the device look registered under an
        // old token.
        sp.edit().putString("KeyFcmToken", "an-earlier-token").putBoolean("KeyFcmRegistrationOK", true).commit();
        // Resolving the INSTANCE_ID_EVENT action checks that the manifest routes token refreshes
        // to this service.
        Intent refresh = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app.getPackageName());
        assertEquals(CustomFirebaseInstanceIDService.class.getName(),
                app.getPackageManager().resolveService(refresh, 0).serviceInfo.name);
        Robolectric.setupService(CustomFirebaseInstanceIDService.class).onTokenRefresh();

        Robolectric.buildActivity(MyAssistActivity.class).setup();
        // The new token reaches the server only after the main screen starts, so the wait is on
        // the server's copy matching the current token.
        until(() -> FirebaseInstanceId.getInstance().getToken().equals(server.pushToken("1001")));
    }
}
