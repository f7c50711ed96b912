/*
 * Fetches call details for a DID from a URL on a background thread and parses the JSON reply on
 * the main thread into DidDetailModel objects. The flag decides whether a progress dialog is shown
 * and is handed back to onSuccessDidDetail. HitUrl.hitUrl performs the request in doInBackground.
 * onPostExecute closes the dialog if one was shown, then reports either success or an error.
 * Backing out of the dialog calls onCancelDidDetail but does not stop the task.
 */
package bgtask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import fragment.DidDetailModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tcl.app.myassistant.HitUrl;
import tcl.app.myassistant.R;

public class BgTaskDidDetail extends AsyncTask<Void, Void, String> {

    BgTaskDidDetailInterface myDoSomethingCallBack;

    Context ctx;
    String Url;
    ProgressDialog barProgressDialog;
    boolean Flag;

    int myMax;


    public BgTaskDidDetail(BgTaskDidDetailInterface myCallBack, Context context, String strUrl, boolean flag) {
        this.myDoSomethingCallBack = myCallBack;
        this.ctx = context;
        this.Url = strUrl;
        this.Flag = flag;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // With the flag false no dialog is created, so barProgressDialog stays null, and every
        // later use of it sits behind the same check.
        if (Flag) {
            barProgressDialog = ProgressDialog.show(ctx, "", "");

            barProgressDialog.setContentView(R.layout.new_pro_dark_ractangle);
            barProgressDialog.getWindow().setGravity(Gravity.TOP);
            WindowManager.LayoutParams wmlp = barProgressDialog.getWindow().getAttributes();
            barProgressDialog.getWindow().setAttributes(wmlp);
            RelativeLayout relativeLayoutProgressBar = (RelativeLayout) barProgressDialog.findViewById(R.id.progressBarRelativeLayout);
            relativeLayoutProgressBar.setGravity(Gravity.CENTER);
            barProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            barProgressDialog.show();
            barProgressDialog.setCanceledOnTouchOutside(false);
            barProgressDialog.setCancelable(true);
            barProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    myDoSomethingCallBack.onCancelDidDetail();
                }
            });
        }
    }

    @Override
    protected String doInBackground(Void... params1) {
        // This stays null if the request throws, and onPostExecute treats null the same as a "400"
        // body.
        String responseString = null;
        try {
            responseString = HitUrl.hitUrl(Url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseString;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if (Flag) {
            // Done: closing the dialog is no cancel
            barProgressDialog.setOnCancelListener(null);
            barProgressDialog.dismiss();
            barProgressDialog.cancel();
        }

        // A body of "400", ignoring surrounding whitespace, counts as a failure, as does null.
        if (result != null && !result.trim().equals("400")) {

            try {
                JSONObject reader = new JSONObject(result);
                String status = reader.getString("Status");
                // Status is matched case-insensitively, so "OK" and "ok" both succeed. Any other
                // value means Response is an object carrying ShowMessage rather than an array.
                if (status.toLowerCase().equals("ok")) {

                    JSONArray Response = reader.getJSONArray("Response");
                    ArrayList<DidDetailModel> obbArrayList = new ArrayList<>();

                    // Each element must be an object with CallerNumber and CallTime. A missing key
                    // throws, so the whole list is dropped and the generic error is sent instead.
                    // An empty array yields an empty list.
                    for (int i = 0; i < Response.length(); i++) {
                        JSONObject obj = Response.getJSONObject(i);
                        String CallerNumber = obj.getString("CallerNumber").trim();
                        String CallTime = obj.getString("CallTime").trim();

                        DidDetailModel ob = new DidDetailModel();
                        ob.setCallerNumber(CallerNumber);
                        ob.setCallTime(CallTime);
                        obbArrayList.add(ob);
                    }
                    myDoSomethingCallBack.onSuccessDidDetail(obbArrayList, Flag);
                } else {
                    String ShowMessage = reader.getJSONObject("Response").getString("ShowMessage");
                    myDoSomethingCallBack.onErrorDidDetail(ShowMessage);
                    Log.e("Inside:", String.valueOf(ShowMessage));
                }

            } catch (Exception e) {
                // A malformed body or a missing key is reported as an error.
                e.printStackTrace();
                myDoSomethingCallBack.onErrorDidDetail("Server not responding.");
            }
        } else {
            myDoSomethingCallBack.onErrorDidDetail("Server not responding.");
        }
    }


    /**
     * Called on the main thread, and FlagLoader echoes the constructor flag.
     */
    public interface BgTaskDidDetailInterface {
        void onSuccessDidDetail(ArrayList<DidDetailModel> obb, boolean FlagLoader);

        void onErrorDidDetail(String strError);

        void onCancelDidDetail();
    }
}
