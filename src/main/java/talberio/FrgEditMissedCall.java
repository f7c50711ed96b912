/*
 * Shows one call's details and lets the user act on that number. The name, number and time come
 * from the host activity's intent. If the number passes Config.isValidMno, a BgTask request is
 * sent with a token from sumMNo. The task reports back through onSuccess, which fills the
 * operator/circle and IsNdnc fields from the JSON reply. Tapping the call or message rows hands
 * the number to Config. Tapping the name works only for an "unknown" caller and runs savContact,
 * which checks the contacts permission before offering the system insert-contact screen.
 */
package talberio;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import tcl.app.myassistant.BgTask;
import tcl.app.myassistant.Config;
import tcl.app.myassistant.CustomToast;
import tcl.app.myassistant.R;

/**
 * Implements BgTask.BgTaskInterface so the request started in calledBgTask reports back through
 * onSuccess, onCancel and onError.
 */
public class FrgEditMissedCall extends Fragment implements BgTask.BgTaskInterface {
    View view;
    SharedPreferences sp;
    /**
     * Filled from tvEditCaption1 through tvEditCaption8 in onCreateView; in the code here only
     * their typeface is set.
     */
    public TextView[] tvCaption = new TextView[8];
    public static TextView[] tvCaptionFooter = new TextView[8];
    TextView tvCaptionMakeCalls, tvCaptionSendSms;
    TextView tvPersonMno, tvCallTime, tvPersonName, tvIsNdnc, tvCircle;
    RelativeLayout Rlt_SaveContact, Rlt_MakeCall, Rlt_SendMessage;
    public BgTask myAsyncTask;
    /**
     * onCreateView appends the endpoint path and the token and source query to this base.
     */
    public static final String KeyNdNcBaseUrl = "https://service.example:8181/api/";
    /**
     * Static, so the values read by the latest onCreateView are the ones every instance and every
     * click listener sees.
     */
    public static String name, MNO, TIME;
    ImageView imageViewAccessbilityStatus;
    public LinearLayout llll_MakeCall, llll_Message;
    public static LinearLayout ll_1, ll_2, ll_3;
    public static TextView tvResponse;
    Typeface font;
    public View View_MakeCall;
    public Context ctx;
    ImageButton imgButtonMakeCall;
    Spinner spinnerDidList;
    String PACKAGE_NAME;

    /**
     * Scratch total for sumMNo; reset to zero at each call and left holding the last token
     * returned.
     */
    int sum = 0;
    SharedPreferences.Editor editor;

    /**
     * Wraps value in a fresh arguments bundle under the key bString before returning the new
     * fragment.
     */
    static final FrgEditMissedCall newInstance(String value) {
        FrgEditMissedCall fragment = new FrgEditMissedCall();
        Bundle args = new Bundle();
        args.putString("bString", value);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the call data, binds the views and, for a valid number, starts the lookup request
     * before returning the inflated layout.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.edit_mno2, container, false);
        ctx = getActivity();
        font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/pts4.ttf");


        // These are read from the host activity's intent, not from this fragment's arguments. The
        // list fragment's row tap sends the same three keys.
        name = getActivity().getIntent().getStringExtra("name");
        MNO = getActivity().getIntent().getStringExtra("mno");
        TIME = getActivity().getIntent().getStringExtra("call_time");
        Log.e(name + "================", MNO);

        tvCaption[0] = (TextView) view.findViewById(R.id.tvEditCaption1);
        tvCaption[1] = (TextView) view.findViewById(R.id.tvEditCaption2);
        tvCaption[2] = (TextView) view.findViewById(R.id.tvEditCaption3);
        tvCaption[3] = (TextView) view.findViewById(R.id.tvEditCaption4);
        tvCaption[4] = (TextView) view.findViewById(R.id.tvEditCaption5);
        tvCaption[5] = (TextView) view.findViewById(R.id.tvEditCaption6);
        tvCaption[6] = (TextView) view.findViewById(R.id.tvEditCaption7);
        tvCaption[7] = (TextView) view.findViewById(R.id.tvEditCaption8);

        tvPersonName = (TextView) view.findViewById(R.id.tvPersonName);
        tvPersonName.setTypeface(font);
        tvPersonMno = (TextView) view.findViewById(R.id.tvPersonMno);

        // Disabled by default. It is re-enabled only for an unknown caller, so a tap can start
        // savContact only in that case.
        tvPersonName.setEnabled(false);
        tvPersonName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savContact(ctx, name, MNO);
            }
        });
        tvCallTime = (TextView) view.findViewById(R.id.tvCallTime);
        tvPersonName.setText(name);
        tvPersonMno.setText(MNO);
        tvCallTime.setText(TIME);
        tvIsNdnc = (TextView) view.findViewById(R.id.tvIsNdnc);
        tvCircle = (TextView) view.findViewById(R.id.tvCircle);
        // These stay blank until onSuccess fills them. They remain blank when the number is not
        // valid or the reply has no usable data.
        tvIsNdnc.setText("");
        tvCircle.setText("");
        tvPersonName.setTypeface(font);
        tvPersonMno.setTypeface(font);
        tvCallTime.setTypeface(font);
        tvCircle.setTypeface(font);
        tvIsNdnc.setTypeface(font);
        tvCaption[0].setTypeface(font);
        tvCaption[1].setTypeface(font);
        tvCaption[2].setTypeface(font);
        tvCaption[3].setTypeface(font);
        tvCaption[4].setTypeface(font);
        tvCaption[5].setTypeface(font);
        tvCaption[6].setTypeface(font);
        tvCaption[7].setTypeface(font);
        String url_mainstr = "";
        // The request goes out only for a valid number. The token is built from the last ten
        // digits only, and those same digits are sent as source.
        if (Config.isValidMno(MNO)) {
            String getLast10 = Config.getLast10DigitMno(MNO);
            int token = sumMNo(getLast10);
            url_mainstr = KeyNdNcBaseUrl + "dndmulti.php?token=" + String.valueOf(token) + "&source=" + getLast10;
            calledBgTask(url_mainstr, true);
        }

        Rlt_SaveContact = (RelativeLayout) view.findViewById(R.id.RLT_SaveContact);
        View_MakeCall = view.findViewById(R.id.View_MakeCall);
        // Both the save-contact row and the make-call view start hidden, and nothing in this file
        // shows them again.
        View_MakeCall.setVisibility(View.GONE);
        Rlt_SaveContact.setVisibility(View.GONE);
        // Compared in lower case, so "Unknown" and "UNKNOWN" both get the unknown background and
        // an enabled, tappable name.
        if (name.toLowerCase().equals("unknown")) {
            tvPersonName.setBackgroundResource(R.drawable.tv_bg_unknown);
            tvPersonName.setEnabled(true);
        }


        tvCaptionMakeCalls = (TextView) view.findViewById(R.id.tvCaptionMakeCalls);
        tvCaptionSendSms = (TextView) view.findViewById(R.id.tvCaptionSendSms);
        tvCaptionMakeCalls.setTypeface(font);
        tvCaptionSendSms.setTypeface(font);

        llll_MakeCall = (LinearLayout) view.findViewById(R.id.llll_MakeCall);
        llll_Message = (LinearLayout) view.findViewById(R.id.llll_SendMessage);

        // MNO is the static field, so the call goes to the number read by the latest onCreateView.
        llll_MakeCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Config.makeCall(ctx, MNO);
            }
        });

        // Like the call row, this hands the shared static MNO to Config.
        llll_Message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Config.sendMessage(ctx, MNO);
            }
        });


        return view;
    }

    /**
     * Each call creates a new BgTask and keeps it in myAsyncTask, so onCancel can stop the latest
     * one.
     */
    public void calledBgTask(String Url, boolean flag) {
        myAsyncTask = new BgTask(this, getActivity(), Url, flag);
        myAsyncTask.execute();
    }

    /**
     * Parses the reply and fills the circle and IsNdnc views only when Status equals "ok" in any
     * letter case. A missing key throws a JSONException, which is caught and printed, so the loop
     * stops at that element and fields set before it are kept.
     */
    @Override
    public void onSuccess(String result, boolean Flag) {
        try {
            JSONObject reader = new JSONObject(result);
            String status = reader.getString("Status");
            if (status.toLowerCase().equals("ok")) {
                JSONArray Response = reader.getJSONArray("Response");
                // Every element writes to the same two views, so the last element's values are the
                // ones left on screen.
                for (int i = 0; i < Response.length(); i++) {
                    JSONObject obj = Response.getJSONObject(i);
                    String Code = obj.getString("Code").trim();
                    String IsNdnc = obj.getString("IsNdnc").trim();
                    String Source = obj.getString("Source").trim();
                    String Operator = obj.getString("Operator").trim();
                    String Circle = obj.getString("Circle").trim();
                    tvCircle.setText(Operator + ", " + Circle);
                    // Only the exact string "1" shows YES; any other value, including an empty
                    // one, shows NO.
                    if (IsNdnc.equals("1")) {
                        tvIsNdnc.setText("YES");
                    } else {
                        tvIsNdnc.setText("NO");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the stored task, if one was started, with interruption allowed.
     */
    @Override
    public void onCancel() {
        if (myAsyncTask != null) {
            myAsyncTask.cancel(true);
        }
    }

    @Override
    public void onError(String s) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * For example, ("Hi", "#FF0000") gives <font color=#FF0000><b>Hi</b></font>; the text is
     * inserted without escaping.
     */
    private String getColoredSpanned(String text, String color) {
        String input = "<font color=" + color + "><b>" + text + "</b></font>";
        return input;
    }

    /**
     * Same markup as getColoredSpanned without the bold tags, e.g. ("Hi", "#00FF00") gives <font
     * color=#00FF00>Hi</font>.
     */
    private String getColoredSpannedWithoutBorder(String text, String color) {


        String input = "<font color=" + color + ">" + text + "</font>";
        return input;
    }

    // Request token: digit sum, times 3 if even or times 2 if odd, plus 9.
    public int sumMNo(String mno) {

        // The reset is needed because sum is a field that keeps the previous token between calls.
        sum = 0;
        for (int i = 0; i < mno.length(); i++) {
            // Non-digit characters are skipped, so "98-76" adds 9, 8, 7 and 6 for a total of 30.
            if (Character.isDigit(mno.charAt(i))) {
                sum += Character.getNumericValue(mno.charAt(i));
            }
        }


        // Worked example: "9876543210" sums to 45, which is odd, so the token is 45*2+9 = 99.
        // "1111111111" sums to 10, which is even, so it gives 10*3+9 = 39.
        int x = sum % 2;
        if (x == 0) {
            sum = (sum * 3) + 9;

        } else
            sum = (sum * 2) + 9;


        return sum;
    }

    /**
     * Checks READ_CONTACTS first. Without it, only a toast is shown and no lookup or intent
     * happens.
     */
    public void savContact(Context ctx, String visitorName, String visitorMno) {
        Log.e("Reached=", "A-1");

        if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
        {
            Log.e("Reached=", "A-2");

            CustomToast.show(ctx, "Permission not granted");
        } else {

            Log.e("Reached=", "A-3");

            String contactName = Config.getContactName(ctx, visitorMno);
            // Only the marker "X-X" from Config.getContactName leads to the insert screen. Any
            // other value is treated as an existing contact.
            if (contactName.equals("X-X")) {
                Log.e("Reached=", "A-4");

                Intent contactIntent = new Intent(ContactsContract.Intents.Insert.ACTION);
                contactIntent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                contactIntent.putExtra(ContactsContract.Intents.Insert.NAME, visitorName).putExtra(ContactsContract.Intents.Insert.PHONE, visitorMno);
                // Prefills the insert screen with the given name and number and starts it with
                // request code 1.
                startActivityForResult(contactIntent, 1);
            } else {
                Log.e("Reached=", "A-5");

                CustomToast.show(ctx, "contact already exists");
            }
        }
    }

}
