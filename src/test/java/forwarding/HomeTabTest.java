/*
 * Exercises the Home tab of the main screen. The activate and deactivate buttons dial
 * call-forwarding codes, and the phone's USSD reply caught by the accessibility service is shown
 * on the tab. Two list dialogs set the network response callers hear and the SMS reply sent back.
 * Before each test the profile is registered, call and contact permissions are granted, the
 * activity is started and its network fetch awaited, and earlier started intents are cleared. The
 * choose and checked helpers find a dialog fragment by its tag and tap or read its rows.
 */
package forwarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import activity.MissedCallDetailActivity;
import activity.MyAssistActivity;
import activity.ReplySmsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import standin.ContactsStandIn;
import tcl.app.myassistant.AppTestBase;
import tcl.app.myassistant.Config;
import tcl.app.myassistant.R;

public class HomeTabTest extends AppTestBase {

    /**
     * Reassigned when the screen is recreated, and the wait lambdas read this field, so they
     * always see the current activity.
     */
    MyAssistActivity main;

    @Before
    public void openHomeTab() throws Exception {
        registered("9876543210");
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS);
        ContactsStandIn.install();
        main = Robolectric.buildActivity(MyAssistActivity.class).setup().get();
        until(() -> sp.getBoolean("KeyNetWorkReplyOK", false));
        // Clearing here means the first getNextStartedActivity call in a test returns the intent
        // that test caused.
        shadowOf(app).clearNextStartedActivities();
    }

    @Test
    public void activateAndDeactivateDialTheForwardingCodes() throws Exception {
        assertEquals("9212001001", text(main, R.id.tvVirtualNumber));
        main.findViewById(R.id.btnActivate).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The # stays in the scheme-specific part but is percent-encoded in the URI string.
        // Without that, # would start a URI fragment and cut the code short.
        assertEquals("**004*9212001001#", call.getData().getSchemeSpecificPart());
        assertFalse(call.getData().toString().contains("#"));
        main.findViewById(R.id.btnDeactivate).performClick();
        assertEquals("##004#", shadowOf(app).getNextStartedActivity().getData().getSchemeSpecificPart());
    }

    @Test
    public void theNetworksUssdReplyShowsOnTheHomeTabWithoutTheDialogsButton() throws Exception {
        String message = "Call forwarding\nRegistration was successful.";
        // Builds a dialog shaped like the phone app's USSD reply: an event from com.android.phone
        // of class AlertDialog whose source node holds the message and the OK button. The service
        // must take the message text and leave out the button label.
        AlertDialog reply = new AlertDialog.Builder(main).setMessage(message).setPositiveButton("OK", null).show();
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.android.phone");
        event.setClassName("android.app.AlertDialog");
        reply.getWindow().getDecorView().dispatchPopulateAccessibilityEvent(event);
        AccessibilityNodeInfo window = AccessibilityNodeInfo.obtain();
        shadowOf(window).addChild(reply.findViewById(android.R.id.message).createAccessibilityNodeInfo());
        shadowOf(window).addChild(reply.getButton(AlertDialog.BUTTON_POSITIVE).createAccessibilityNodeInfo());
        shadowOf(event).setSourceNode(window);
        Robolectric.setupService(UssdResponseService.class).onAccessibilityEvent(event);
        // MyAssistActivity's receiver ends the reply with a period
        until(() -> text(main, R.id.tvUssdResponse).equals(message + "."));
    }

    private static boolean checked(Dialog dialog, int position) {
        ListView list = dialog.findViewById(R.id.cam_list);
        // Asks the adapter for a fresh row view at that position, so the radio state reflects the
        // adapter's selection rather than a row already on screen.
        return ((RadioButton) list.getAdapter().getView(position, null, list).findViewById(R.id.radioReplySms)).isChecked();
    }

    /** Opens a Home tab row's dialog, picks a row and taps OK. */
    private Dialog choose(int row, String tag, int position) throws Exception {
        main.findViewById(row).performClick();
        until(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        Dialog dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        // A negative position only opens the dialog and returns it, for the caller to inspect or
        // tap.
        if (position >= 0) {
            ListView list = dialog.findViewById(R.id.cam_list);
            // Clicking the row layout selects that position, and OK then applies it.
            list.getAdapter().getView(position, null, list).findViewById(R.id.LL_ReplySmsListRow).performClick();
            dialog.findViewById(R.id.btnOK).performClick();
        }
        return dialog;
    }

    @Test
    public void aChosenNetworkResponseIsStoredAndSentAndARefusalShown() throws Exception {
        // Row 1 sends hangup cause 18 for profile 1001. Its text is then stored, toasted and shown
        // on the tab.
        choose(R.id.llNetworkResponse, "network_response", 1);
        until(() -> "18".equals(server.hangupCause("1001")));
        until(() -> "Callers will hear: The number is not answering".equals(lastToast()));
        assertEquals("The number is not answering", sp.getString("KeySetedNetworkResponseMsg", null));
        assertEquals("The number is not answering", text(main, R.id.tvNetworkResponse));

        // The restarted server has not seen profile 1001, so the next choice is refused and the
        // server's message is toasted.
        startServer(new File("stubs/server/data"));
        choose(R.id.llNetworkResponse, "network_response", 2);
        until(() -> "Unknown profile.".equals(lastToast()));
    }

    @Test
    public void reopenedNetworkResponseDialogSendsTheSavedChoiceOnOk() throws Exception {
        // A saved switched-off text preselects row 2 when the dialog opens, so OK without a tap
        // still sends that row's cause, 20.
        sp.edit().putString("KeySetedNetworkResponseMsg", "The number is switched off").commit();
        Dialog dialog = choose(R.id.llNetworkResponse, "network_response", -1);
        assertTrue(checked(dialog, 2));
        dialog.findViewById(R.id.btnOK).performClick();
        until(() -> "20".equals(server.hangupCause("1001")));
        assertEquals("The number is switched off", text(main, R.id.tvNetworkResponse));
    }

    @Test
    public void bothDialogsStillTakeAChoiceAfterTheSystemRecreatesTheScreen() throws Exception {
        // This screen is built through a controller so it can be recreated, and main is pointed at
        // it in each round.
        ActivityController<MyAssistActivity> screen = Robolectric.buildActivity(MyAssistActivity.class).setup();
        String[][] dialogs = {{"network_response", "1"}, {"reply_sms", "2"}};
        int[] rows = {R.id.llNetworkResponse, R.id.llReplySms};
        for (int i = 0; i < 2; i++) {
            String tag = dialogs[i][0];
            main = screen.get();
            choose(rows[i], tag, -1);
            // After recreate the dialog fragment comes back under the same tag, and its dialog
            // must still deliver the choice to the new activity.
            main = screen.recreate().get();
            until(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
            Dialog dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
            ListView list = dialog.findViewById(R.id.cam_list);
            list.getAdapter().getView(Integer.parseInt(dialogs[i][1]), null, list).findViewById(R.id.LL_ReplySmsListRow).performClick();
            dialog.findViewById(R.id.btnOK).performClick();
        }
        until(() -> "18".equals(server.hangupCause("1001")));
        assertEquals("The number is not answering", text(main, R.id.tvNetworkResponse));
        // Reply row 2 corresponds to the entry at index 2 of Config.getAllTemplate().
        assertEquals(Config.getAllTemplate().get(2), sp.getString("KeySetedReplyMsg", null));
        assertEquals(Config.getAllTemplate().get(2), text(main, R.id.tvReplySms));
    }

    @Test
    public void aChosenReplySmsIsWhatTheCallerScreenTextsBack() throws Exception {
        String chosen = Config.getAllTemplate().get(2);
        choose(R.id.llReplySms, "reply_sms", 2);
        until(() -> chosen.equals(sp.getString("KeySetedReplyMsg", null)));
        assertEquals(chosen, text(main, R.id.tvReplySms));

        // The caller screen's send-message row opens an SMS compose intent for the caller's
        // number, with the stored reply as its body.
        MissedCallDetailActivity caller = Robolectric.buildActivity(MissedCallDetailActivity.class,
                new Intent().putExtra("name", "Unknown").putExtra("mno", "9811122233").putExtra("call_time", "Today 02:07 PM"))
                .setup().get();
        caller.findViewById(R.id.llll_SendMessage).performClick();
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:9811122233", sms.getData().toString());
        assertEquals(chosen, sms.getStringExtra("sms_body"));
    }

    @Test
    public void anOwnReplySavedIsListedFirstAndTheShownChoiceIsKeptOnOk() throws Exception {
        String template = Config.getAllTemplate().get(2);
        choose(R.id.llReplySms, "reply_sms", 2);
        choose(R.id.llReplySms, "reply_sms", -1).findViewById(R.id.imgViewGotoSmsReply).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ReplySmsActivity.class.getName(), open.getComponent().getClassName());

        ReplySmsActivity own = Robolectric.buildActivity(ReplySmsActivity.class, open).setup().get();
        // Saving an empty reply is refused with a toast.
        own.findViewById(R.id.btnSaveReplySms).performClick();
        assertEquals("Please write your reply SMS", lastToast());
        ((EditText) own.findViewById(R.id.etReplySms)).setText("In a lecture, will call at 5");
        own.findViewById(R.id.btnSaveReplySms).performClick();

        Dialog dialog = choose(R.id.llReplySms, "reply_sms", -1);
        ListView list = dialog.findViewById(R.id.cam_list);
        // The own reply is inserted at row 0 and every template moves down one, so the earlier
        // choice of template 2 now shows as checked at row 3.
        assertEquals(Config.getAllTemplate().size() + 1, list.getAdapter().getCount());
        assertEquals("In a lecture, will call at 5", text(list.getAdapter().getView(0, null, list), R.id.content));
        assertTrue(checked(dialog, 3));
        dialog.findViewById(R.id.btnOK).performClick();
        // OK with no new tap keeps the template text as the stored reply.
        assertEquals(template, sp.getString("KeySetedReplyMsg", null));

        // Row 0 now picks the own reply, which is stored and shown on the tab.
        choose(R.id.llReplySms, "reply_sms", 0);
        assertEquals("In a lecture, will call at 5", sp.getString("KeySetedReplyMsg", null));
        assertEquals("In a lecture, will call at 5", text(main, R.id.tvReplySms));
    }
}
