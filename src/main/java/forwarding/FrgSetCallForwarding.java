/*
 * Builds the Home tab from stored preferences: the virtual number used in the activate code, and
 * the saved network-response and reply-SMS choices. Both dialogs report back through
 * catchNetworkResponseMsg and catchReplyMessage. Only the network-response choice is also sent to
 * the server through BgTask, whose result arrives at onSuccess, onError or onCancel. ussdResponse
 * is static and writes through the static tvUssdResponse, so it can be called without an instance.
 */
package forwarding;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dialog_fragment.FrgNetworkResponseDialog;
import dialog_fragment.FrgReplySmsDialog;

import org.json.JSONObject;

import tcl.app.myassistant.BgTask;
import tcl.app.myassistant.Config;
import tcl.app.myassistant.CustomToast;
import tcl.app.myassistant.R;

/**
 * Home tab: forwards missed calls to the virtual number by USSD, shows the network's reply, and
 * opens the choice of what callers hear and of the reply SMS.
 */
public class FrgSetCallForwarding extends Fragment implements FrgNetworkResponseDialog.GetNetworkResponseMsg,
        FrgReplySmsDialog.GetReplyMessage, BgTask.BgTaskInterface {

    /**
     * Static and overwritten by each onCreateView. The callbacks below use it for toasts and for
     * the ANDROID_ID lookup.
     */
    public static Context ctx;
    /**
     * Keeps pointing at the most recently inflated view until another onCreateView replaces it.
     */
    static TextView tvUssdResponse;
    TextView tvNetworkResponse, tvReplySms;
    SharedPreferences sp;
    public BgTask myAsyncTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_set_call_forwarding, container, false);
        ctx = getActivity();
        sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Read once when the view is built. If nothing is stored, the activate button dials
        // "**004*#" with no number.
        final String virtualDid = sp.getString("VirtualDid", "");

        ((TextView) view.findViewById(R.id.tvVirtualNumber)).setText(virtualDid);
        tvUssdResponse = (TextView) view.findViewById(R.id.tvUssdResponse);
        tvNetworkResponse = (TextView) view.findViewById(R.id.tvNetworkResponse);
        tvNetworkResponse.setText(sp.getString("KeySetedNetworkResponseMsg", "Not chosen yet"));
        tvReplySms = (TextView) view.findViewById(R.id.tvReplySms);
        // With no saved choice, this shows the first template from Config.getAllTemplate, the same
        // default that Config.sendMessage uses.
        tvReplySms.setText(sp.getString("KeySetedReplyMsg", Config.getAllTemplate().get(0)));

        // Forward calls when busy, unanswered or unreachable (**004*number#), or stop (##004#)
        view.findViewById(R.id.btnActivate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Config.makeCall(ctx, "**004*" + virtualDid + "#");
            }
        });
        view.findViewById(R.id.btnDeactivate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Config.makeCall(ctx, "##004#");
            }
        });
        view.findViewById(R.id.llNetworkResponse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FrgNetworkResponseDialog(FrgSetCallForwarding.this).show(getFragmentManager(), "network_response");
            }
        });
        view.findViewById(R.id.llReplySms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FrgReplySmsDialog(FrgSetCallForwarding.this).show(getFragmentManager(), "reply_sms");
            }
        });
        return view;
    }

    /** Shows the network's reply to a USSD code. */
    public static void ussdResponse(String text) {
        // Null until onCreateView has run, so a reply that arrives earlier is dropped.
        if (tvUssdResponse != null) {
            tvUssdResponse.setText(text);
        }
    }

    /** The chosen network response as "text#code": the text is kept, the code sent to the server. */
    @Override
    public void catchNetworkResponseMsg(String msg) {
        // The message must contain '#'. Splitting at the last one lets the text contain '#'
        // itself: "Busy #2#17" keeps "Busy #2" and sends the code "17".
        int split = msg.lastIndexOf('#');
        String text = msg.substring(0, split);
        // The text is saved and shown before the request is made, so it stays even if the server
        // call fails.
        sp.edit().putString("KeySetedNetworkResponseMsg", text).commit();
        tvNetworkResponse.setText(text);
        // Req_No holds the mobile number stored by Config.setRegisteredMobile and is sent as usr.
        String url = "https://service.example/appsapi/managehangupcause.php?usr=" + Uri.encode(sp.getString("Req_No", ""))
                + "&pid=" + Uri.encode(sp.getString("ProfileId", ""))
                + "&imei=" + Uri.encode(Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID))
                + "&act=set"
                + "&vdid=" + Uri.encode(sp.getString("VirtualDid", ""))
                + "&hangupcause=" + Uri.encode(msg.substring(split + 1));
        myAsyncTask = new BgTask(this, ctx, url, true);
        myAsyncTask.execute();
    }

    @Override
    public void catchReplyMessage(String msg) {
        sp.edit().putString("KeySetedReplyMsg", msg).commit();
        tvReplySms.setText(msg);
    }

    @Override
    public void onSuccess(String result, boolean Flag) {
        try {
            JSONObject reader = new JSONObject(result);
            JSONObject json = reader.getJSONObject("Response");
            boolean ok = reader.getString("Status").toLowerCase().equals("ok");
            // On success this shows Response.Message, otherwise Response.ShowMessage. Malformed
            // JSON or a missing key is only printed.
            CustomToast.show(ctx, json.getString(ok ? "Message" : "ShowMessage"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCancel() {
        if (myAsyncTask != null) {
            myAsyncTask.cancel(true);
        }
    }

    @Override
    public void onError(String message) {
        CustomToast.show(ctx, message);
    }
}
