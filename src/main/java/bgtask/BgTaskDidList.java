/*
 * Fetches a list of DIDs from a URL on a background thread, always behind a progress dialog, and
 * parses the JSON reply into DidListModel objects. An OK reply also replaces the contents of the
 * shared Config.arrListDidList with the same DID strings, so other code reading that list sees the
 * latest fetch. The flag has no effect here beyond travelling back through onSuccessDidList.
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

import fragment.DidListModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tcl.app.myassistant.Config;
import tcl.app.myassistant.HitUrl;
import tcl.app.myassistant.R;

public class BgTaskDidList extends AsyncTask<Void, Void, String> {

    BgTaskDidListInterface myDoSomethingCallBack;

    Context ctx;
    String Url;
    ProgressDialog barProgressDialog;
    boolean Flag;

    int myMax;


    public BgTaskDidList(BgTaskDidListInterface myCallBack, Context context, String strUrl, boolean flag) {
        this.myDoSomethingCallBack = myCallBack;
        this.ctx = context;
        this.Url = strUrl;
        this.Flag = flag;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        barProgressDialog = ProgressDialog.show(ctx, "", "");

        barProgressDialog.setContentView(R.layout.new_pro_dark22);
        barProgressDialog.getWindow().setGravity(Gravity.TOP);
        WindowManager.LayoutParams wmlp = barProgressDialog.getWindow().getAttributes();
        barProgressDialog.getWindow().setAttributes(wmlp);
        RelativeLayout relativeLayoutProgressBar = (RelativeLayout) barProgressDialog.findViewById(R.id.progressBarRelativeLayout);
        relativeLayoutProgressBar.setGravity(Gravity.CENTER);
        barProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        barProgressDialog.show();
        barProgressDialog.setCanceledOnTouchOutside(false);
        barProgressDialog.setCancelable(true);
        // Backing out calls onCancelDidList, but the task still runs on to onPostExecute, which
        // then reports its result as well.
        barProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                myDoSomethingCallBack.onCancelDidList();
            }
        });
    }

    @Override
    protected String doInBackground(Void... params1) {
        String responseString = null;
        try {
            // A thrown error leaves null, which onPostExecute reports as "Server not responding.".
            responseString = HitUrl.hitUrl(Url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseString;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // Done: closing the dialog is no cancel
        barProgressDialog.setOnCancelListener(null);
        barProgressDialog.dismiss();
        barProgressDialog.cancel();

        if (result != null && !result.trim().equals("400")) {

            try {
                JSONObject reader = new JSONObject(result);
                String status = reader.getString("Status");
                if (status.toLowerCase().equals("ok")) {

                    Log.e("Inside:", "OK");

                    JSONArray Response = reader.getJSONArray("Response");
                    ArrayList<DidListModel> obbArrayList = new ArrayList<>();
                    // The shared list is cleared only once the reply is OK, so an error, a "400"
                    // body or a null result keeps the previous contents. An empty array leaves it
                    // empty.
                    Config.arrListDidList.clear();

                    // Response is an array of plain values, and getString coerces each one to a
                    // string, so a number 1234 becomes "1234".
                    for (int i = 0; i < Response.length(); i++) {
                        String did = Response.getString(i);
                        DidListModel ob = new DidListModel();
                        ob.setDid(did);
                        obbArrayList.add(ob);

                        Config.arrListDidList.add(did);
                    }
                    myDoSomethingCallBack.onSuccessDidList(obbArrayList, Flag);
                } else {
                    // A non-OK reply carries a Response object whose ShowMessage becomes the error
                    // text. If it is absent, the catch sends the generic message instead.
                    String ShowMessage = reader.getJSONObject("Response").getString("ShowMessage");
                    myDoSomethingCallBack.onErrorDidList(ShowMessage);
                    Log.e("Inside:", String.valueOf(ShowMessage));
                }

            } catch (Exception e) {
                // A parse failure is reported as an error.
                e.printStackTrace();
                myDoSomethingCallBack.onErrorDidList("Server not responding.");
            }
        } else {
            myDoSomethingCallBack.onErrorDidList("Server not responding.");
        }
    }


    /**
     * All methods are called on the main thread, and FlagLoader is the constructor flag returned
     * unchanged.
     */
    public interface BgTaskDidListInterface {
        void onSuccessDidList(ArrayList<DidListModel> obb, boolean FlagLoader);

        void onErrorDidList(String strError);

        void onCancelDidList();
    }
}
