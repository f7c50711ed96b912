/*
 * Checks the missed-call detail screen built from name, number and call-time extras. It looks up
 * the number's operator circle and DND status, calls back only once CALL_PHONE is granted, offers
 * to save an unknown caller, and refuses to save a number already in contacts. The last test pins
 * FrgEditMissedCall.sumMNo, a value derived from a number's digits.
 */
package talberio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.ContactsContract;

import activity.MissedCallDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.ContactsStandIn;
import tcl.app.myassistant.AppTestBase;
import tcl.app.myassistant.R;

public class CallerInfoTest extends AppTestBase {

    /**
     * Every screen gets the same call time, which the first test reads back from the screen.
     */
    private MissedCallDetailActivity callerScreen(String name, String mno) {
        return Robolectric.buildActivity(MissedCallDetailActivity.class, new Intent()
                .putExtra("name", name).putExtra("mno", mno).putExtra("call_time", "Today 02:07 PM")).setup().get();
    }

    @Test
    public void showsTheNumbersNetworkCallsBackAndSavesAnUnknownCaller() throws Exception {
        ContactsStandIn contacts = ContactsStandIn.install();
        MissedCallDetailActivity caller = callerScreen("Unknown", "9811122233");
        // Circle and DND fields fill in after the screen is up, so the checks wait for the DND
        // text to appear.
        until(() -> text(caller, R.id.tvIsNdnc).length() > 0);
        assertEquals("Unknown", text(caller, R.id.tvPersonName));
        assertEquals("Today 02:07 PM", text(caller, R.id.tvCallTime));
        assertEquals("Vodafone Idea, Delhi", text(caller, R.id.tvCircle));
        assertEquals("YES", text(caller, R.id.tvIsNdnc));

        caller.findViewById(R.id.llll_MakeCall).performClick();
        // Without CALL_PHONE the call row only shows a toast and starts nothing.
        assertEquals("Permission not granted", lastToast());
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS);
        caller.findViewById(R.id.llll_MakeCall).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The callback dials the number exactly as passed in the extra, inside a tel: URI.
        assertEquals("tel:9811122233", call.getData().toString());

        caller.findViewById(R.id.tvPersonName).performClick();
        Intent save = shadowOf(app).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, save.getAction());
        assertEquals("9811122233", save.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        // The saved contact has +91 and spaces, yet the right action-bar button still matches it
        // to 9811122233 and refuses a second save.
        contacts.add("Ravi", "+91 98111 22233");
        caller.findViewById(R.id.actionBarimageButtonRight).performClick();
        assertEquals("contact already exists", lastToast());
    }

    @Test
    public void aNumberOffTheDndListShowsNo() throws Exception {
        // A number with a +91 prefix still gets its circle looked up.
        MissedCallDetailActivity caller = callerScreen("Asha", "+919876543210");
        until(() -> text(caller, R.id.tvIsNdnc).length() > 0);
        assertEquals("Airtel, Delhi", text(caller, R.id.tvCircle));
        assertEquals("NO", text(caller, R.id.tvIsNdnc));
    }

    @Test
    public void dndTokenIsTheDigitSumTimesThreeIfEvenOrTwoIfOddPlusNine() {
        FrgEditMissedCall screen = new FrgEditMissedCall();
        // 9811122233 sums to 32, which is even, so 32*3+9 gives 105. 9876543210 sums to 45, which
        // is odd, so 45*2+9 gives 99. The + and - in the third number are skipped, giving the same
        // 99.
        assertEquals(32 * 3 + 9, screen.sumMNo("9811122233"));
        assertEquals(45 * 2 + 9, screen.sumMNo("9876543210"));
        assertEquals(45 * 2 + 9, screen.sumMNo("+98765-43210"));
    }
}
