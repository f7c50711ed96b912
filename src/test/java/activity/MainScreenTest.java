/*
 * Drives the main screen under Robolectric and checks what it does at start and on tab taps. At
 * start it fetches the network-response codes and the SMS-reply setting into shared preferences
 * and sends the push token to the server once. When the phone withholds the subscriber id, it
 * still reads the profile. On each tab tap it swaps the fragment, the title and the icon
 * brightness. Each test first stores a registration for one mobile through registered, then builds
 * the activity and waits on the preference flags or views that the activity's background work
 * sets.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.google.firebase.iid.FirebaseInstanceId;

import forwarding.FrgSetCallForwarding;
import fragment.FrgContactList;
import fragment.FrgOtherSetting;
import talberio.FrgMissedCallList;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import tcl.app.myassistant.AppTestBase;
import tcl.app.myassistant.R;

public class MainScreenTest extends AppTestBase {

    @Test
    public void loadsTheNetworkResponsesAndSendsThePushTokenOnce() throws Exception {
        registered("9876543210");
        // Installs a package under the Play services name, so the package manager reports it
        // present before the activity starts.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);

        Robolectric.buildActivity(MyAssistActivity.class).setup();
        // The two flags come from separate background requests, so preferences are read only once
        // both are true.
        until(() -> sp.getBoolean("KeyNetWorkReplyOK", false) && sp.getBoolean("KeyFcmRegistrationOK", false));
        // The stored codes are a JSON array of four entries, and entry 0 carries the busy text.
        JSONArray codes = new JSONArray(sp.getString("KeyAllNetWorkCodes", null));
        assertEquals(4, codes.length());
        assertEquals("The number is busy", codes.getJSONObject(0).getString("HangupCauseText"));
        assertEquals("1", sp.getString("KeyEnableSmsReply", null));
        String token = FirebaseInstanceId.getInstance().getToken();
        // The token the server holds for profile 1001 must equal both the device's current token
        // and the copy kept under KeyFcmToken.
        assertEquals(token, server.pushToken("1001"));
        assertEquals(token, sp.getString("KeyFcmToken", null));

        // A server that never saw the profile would refuse a second registration of the token
        startServer(new File("stubs/server/data"));
        // Only the network flag is cleared, so the second start can be waited on.
        // KeyFcmRegistrationOK staying true against the fresh server shows the token was not
        // registered a second time.
        sp.edit().remove("KeyNetWorkReplyOK").commit();
        Robolectric.buildActivity(MyAssistActivity.class).setup();
        until(() -> sp.getBoolean("KeyNetWorkReplyOK", false));
        assertTrue(sp.getBoolean("KeyFcmRegistrationOK", false));
    }

    @Test
    public void theProfileIsReadThoughThePhoneRefusesTheSubscriberId() throws Exception {
        registered("9876543210");
        // With READ_PHONE_STATE denied the subscriber id cannot be read, so RegNo, profileId and
        // vartualId can only come from what registered stored.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        // statics outlive a test
        MyAssistActivity.RegNo = MyAssistActivity.profileId = MyAssistActivity.vartualId = null;
        Robolectric.buildActivity(MyAssistActivity.class).setup();
        assertEquals("9876543210", MyAssistActivity.RegNo);
        assertEquals("1001", MyAssistActivity.profileId);
        assertEquals("9212001001", MyAssistActivity.vartualId);
    }

    @Test
    public void eachTabOpensWithItsIconLit() throws Exception {
        registered("9876543210");
        MyAssistActivity main = Robolectric.buildActivity(MyAssistActivity.class).setup().get();
        // The four arrays are parallel. Index i gives a tab's clickable row, its icon, the
        // fragment it shows and the action bar title. Home and Contacts share the same title.
        int[] tabs = {R.id.linearLayoutHome, R.id.linearLayoutContact, R.id.linearLayoutMissed, R.id.linearLayoutMore};
        int[] icons = {R.id.imgHome, R.id.imgContactList, R.id.imgMissed, R.id.imgSetting};
        Class<?>[] screens = {FrgSetCallForwarding.class, FrgContactList.class, FrgMissedCallList.class, FrgOtherSetting.class};
        String[] titles = {"Miss Call Service", "Miss Call Service", "Missed Calls", "My Settings"};
        // The tabs are visited as More, Contacts, Missed, Home, so each click leaves a different
        // tab than the one before.
        for (int tab : new int[]{3, 1, 2, 0}) {
            main.findViewById(tabs[tab]).performClick();
            until(() -> true);
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.frmLayOut);
            assertEquals(screens[tab], shown.getClass());
            assertEquals(titles[tab], MyAssistActivity.tvActionBar.getText().toString());
            for (int i = 0; i < icons.length; i++) {
                // Only the selected tab's icon is fully opaque at alpha 255, and the other three
                // stay at 100.
                assertEquals(i == tab ? 255 : 100, ((ImageView) main.findViewById(icons[i])).getImageAlpha());
            }
        }
        // Tapping More a second time, then waiting for tv_0001, checks that the settings
        // fragment's own views are filled in.
        main.findViewById(R.id.linearLayoutMore).performClick();
        until(() -> main.findViewById(R.id.tv_0001) != null);
        assertEquals("Switch the Missed Call Service on", text(main, R.id.tv_0001));
    }
}
