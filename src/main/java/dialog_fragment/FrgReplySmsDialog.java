/*
 * Shows a top-anchored dialog for choosing an SMS reply: the user's own replies marked checked in
 * the JSON stored under "KeyReplyMsg", followed by the templates from Config.getAllTemplate().
 * onCreateView loads the preferences, fills the static list through getReplyMsg, caps the list
 * height for long lists, binds ChoiceAdapter and pre-checks the row that matches the saved
 * "KeySetedReplyMsg". Taps update strReplySms and the position-to-checked map through
 * checkedUnCheckedRadioBtn. OK dismisses the dialog and passes the text to the callback, while the
 * image button dismisses it and opens ReplySmsActivity. The state is static and shared, so sp must
 * be set before getReplyMsg runs.
 */
package dialog_fragment;

import activity.ReplySmsActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import tcl.app.myassistant.Config;
import tcl.app.myassistant.R;

public class FrgReplySmsDialog extends DialogFragment {
    public ListView dialoglist;
    public static SharedPreferences sp;
    View rootView;
    public static ArrayList<String> arListShorted, arListWithoutSpace,
            arListVehicleHolder, newVehicleList;

    public static JSONArray jsonArray1;
    public static String strReplySms;
    /**
     * Holds the radio button bound at each position; onCreateView sizes it to the list before the
     * adapter is set, because getView writes into it by position.
     */
    public RadioButton[] arrayRadioButton;
    public static int intReplySmsPo;
    /**
     * Row position to checked state; getView reads it, and checkedUnCheckedRadioBtn rewrites one
     * entry per row.
     */
    public static HashMap<Integer, Boolean> hashMap = new HashMap<Integer, Boolean>();
    public ChoiceAdapter adapter;
    static android.content.SharedPreferences.Editor editor;

    GetReplyMessage myDoSomethingCallBack;

    // constructor
    public FrgReplySmsDialog(GetReplyMessage callback) {
        myDoSomethingCallBack = callback;
    }

    // The system re-creates a shown dialog through this one (after a rotation, say)
    public FrgReplySmsDialog() {
    }

    public interface GetReplyMessage {
        public void catchReplyMessage(String msg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.reply_sms_dialoglist, container,
                false);
        // Requested here, before DialogFragment sets the dialog's content, since window features
        // cannot be added after that.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setGravity(Gravity.TOP);
        WindowManager.LayoutParams params = getDialog().getWindow()
                .getAttributes();

        // Offsets the top-anchored window by the dimension values, truncated to whole pixels.
        params.x = (int) getResources().getDimension(
                R.dimen.custom_dialog_margin_right);
        params.y = (int) getResources().getDimension(
                R.dimen.custom_dialog_margin_top);
        getDialog().getWindow().setAttributes(params);

        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = sp.edit();
        arListShorted = new ArrayList<String>();
        // Runs after sp is assigned, because getReplyMsg reads the static preferences.
        getReplyMsg();
        dialoglist = (ListView) rootView.findViewById(R.id.cam_list);
        TextView tvHeader = (TextView) rootView
                .findViewById(R.id.textViewDelete);
        tvHeader.setTypeface(Config.getCustomBoldFonts(getActivity()));

        // Cap the list height for long lists (lower threshold on phones)
        boolean isDevicIsPhone = sp.getBoolean("KeyDeviceIsPhone", false);
        int get4_3_Hight = sp.getInt(Config.Key4By3Hight, 0);
        // Example: 7 rows on a phone, or 10 rows on any device, set the height to the stored
        // Key4By3Hight value, or to 0 if none was stored; 8 rows on a non-phone keep the layout's
        // own height.
        if (arListShorted.size() > 6 && isDevicIsPhone) {
            dialoglist.getLayoutParams().height = get4_3_Hight;
        } else if (arListShorted.size() > 9) {
            dialoglist.getLayoutParams().height = get4_3_Hight;
        }

        Button btnOK = (Button) rootView.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Re-created without a callback: the tab shown under the dialog takes the choice
                Fragment tab = getFragmentManager().findFragmentById(R.id.frmLayOut);
                if (myDoSomethingCallBack == null && tab instanceof GetReplyMessage) {
                    myDoSomethingCallBack = (GetReplyMessage) tab;
                }
                dismiss();
                if (myDoSomethingCallBack != null) {
                    // Only the text is handed back; it comes from getReplyMsg, from the saved
                    // choice matched above, or from the last tap.
                    myDoSomethingCallBack.catchReplyMessage(strReplySms);
                }
            }

        });

        ImageView img = (ImageView) rootView.findViewById(R.id.imgViewGotoSmsReply);
        img.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // No callback is made on this path, so the selection fields keep their values.
                dismiss();
                Intent intent = new Intent(getActivity(),
                        ReplySmsActivity.class);
                startActivity(intent);
            }

        });
        // Must come before setAdapter, since getView stores each bound button at its position.
        arrayRadioButton = new RadioButton[arListShorted.size()];
        adapter = new ChoiceAdapter(getActivity(), arListShorted);

        dialoglist.setAdapter(adapter);


        String Key_reply_po = "reply_po";
        int save_po = sp.getInt(Key_reply_po, 0);
        String strKey = "KeySetedReplyMsg";
        // With no saved choice this falls back to the first row (the checked own reply, else the
        // first template). lastIndexOf gives -1 when the saved text is no longer a row, leaving
        // every row unchecked.
        String reply_message = sp.getString(strKey, arListShorted.get(0));
        int i = arListShorted.lastIndexOf(reply_message);
        // The row shown checked is the selection, so OK without a tap keeps the saved choice.
        if (i >= 0) {
            strReplySms = reply_message;
        }

        // With i at -1 every row is written as false; notify is false because the adapter was set
        // just above.
        checkedUnCheckedRadioBtn(i, false);
        return rootView;
    }

    /**
     * Lists the checked own replies stored under "KeyReplyMsg", then Config.getAllTemplate().
     * strReplySms is the last checked own reply, or else the first stored one. A parse error is
     * printed and ends the scan early.
     */
    public static void getReplyMsg() {
        // Becomes true once the stored array has at least one entry, so the fallback to the first
        // row applies only when nothing is stored or the array is empty.
        boolean allSet = false;
        String strKEY_REPLY_MSG_CUSTOM = "KeyReplyMsg";
        try {
            arListShorted.clear();

            if (sp.getString(strKEY_REPLY_MSG_CUSTOM, null) != null) {

                jsonArray1 = new JSONArray(sp.getString(strKEY_REPLY_MSG_CUSTOM,
                        null));
                for (int i = 0; i < jsonArray1.length(); i++) {
                    JSONObject obb = jsonArray1.getJSONObject(i);
                    String isChecked = obb.getString("isChecked");
                    // The reply text is stored under the same key name as the preference itself.
                    String ReplyMsg = obb.getString(strKEY_REPLY_MSG_CUSTOM);
                    if (i == 0) {
                        strReplySms = ReplyMsg;
                    }

                    // Only the exact string "true" counts. An unchecked first entry can still
                    // become strReplySms yet is not a row. Example: entries [A false, B true, C
                    // true] give rows B, C and then the templates, with strReplySms set to C.
                    if (isChecked.equals("true")) {

                        arListShorted.add(ReplyMsg);
                        strReplySms = ReplyMsg;

                    }
                    allSet = true;
                }

            }
            // Templates come after the own replies, so own replies take the first positions and
            // the default row.
            arListShorted.addAll(Config.getAllTemplate());

            if (!allSet) {
                // With no stored replies the first template becomes the selection; if the list is
                // empty, get(0) throws, the exception is caught below, and strReplySms keeps its
                // earlier value.
                strReplySms = arListShorted.get(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ViewHolder
    static class ViewHolder {
        TextView startloc_endLoc, endloc, distance, start_time,
                triptime, totalKm, DailyAvg, stoppage;
        Button trip;
        LinearLayout LL_ReplySmsListRow;

    }

    // ///////////////////////////////////////////////// Adapter
    public class ChoiceAdapter extends BaseAdapter {

        private Activity activity;
        private ArrayList<String> data;
        private LayoutInflater inflater = null;
        HashMap<String, String> mapTone;

        public ChoiceAdapter(Activity act, ArrayList<String> list) {
            activity = act;
            data = list;
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return data.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when one is given; every call rebinds the check state and attaches
         * new listeners that capture this position.
         */
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            View vi = convertView;
            if (convertView == null)
                vi = inflater.inflate(R.layout.list_row_replysms, null);

            TextView content = (TextView) vi.findViewById(R.id.content);
            final RadioButton radioButton = (RadioButton) vi
                    .findViewById(R.id.radioReplySms);
            // Overwritten on every bind, so each slot holds the button most recently bound for
            // that position.
            arrayRadioButton[position] = radioButton;

            radioButton.setChecked(hashMap.get(position));
            content.setTypeface(Config.getCustomFonts(activity));
            content.setText(data.get(position));

            radioButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The radio button and the whole row both set the text and then redraw through
                    // the shared check map.
                    strReplySms = arListShorted.get(position);
                    checkedUnCheckedRadioBtn(position, true);

                }
            });

            final LinearLayout LL_ReplySmsListRow = (LinearLayout) vi
                    .findViewById(R.id.LL_ReplySmsListRow);

            LL_ReplySmsListRow.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.e("Item-Click", " Reply=Sms ==== ");

                    strReplySms = arListShorted.get(position);

                    checkedUnCheckedRadioBtn(position, true);
                }
            });

            return vi;
        }


    }

    // ///////////////////////////////////////////////// Unchecked all RadioButton
    public void checkedUnCheckedRadioBtn(int po, boolean notify) {
        // Example: po=0 over three rows writes {0=true, 1=false, 2=false}; with notify true, the
        // adapter redraws so only that row shows checked.
        for (int i = 0; i < arListShorted.size(); i++) {
            if (i == po) {
                hashMap.put(i, true);
            } else {
                hashMap.put(i, false);
            }
        }
        if (notify)
            adapter.notifyDataSetChanged();
        Log.e("hasMap=", hashMap.toString());
        // Logs the stored "reply_po" value, or 555 when none is stored.
        Log.e("save_po=", String.valueOf(sp.getInt("reply_po", 555)));
    }
}
