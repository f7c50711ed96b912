/*
 * Registers this device's Firebase push token with the app's server in the background, while a
 * cancellable progress dialog covers the screen. onPreExecute shows the dialog. doInBackground
 * reads the profile id, virtual id and request number from default shared preferences, takes a
 * token (the stored one first, else one from Firebase when Google Play Services is available),
 * builds a device description and sends it all in one request URL through HitUrl.hitUrl.
 * onPostExecute closes the dialog, parses the JSON reply and reports to the BgTaskFcmInterface
 * callback, saving the token under "KeyFcmToken" only after the server answers with code "000".
 */
package fcm;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;

import org.json.JSONObject;

import tcl.app.myassistant.HitUrl;
import tcl.app.myassistant.R;

public class BgTaskHitFcmToken extends AsyncTask<Void, Void, String> {

    String Pid ,Url;
    String Name;
    /**
     * Public statics that each run overwrites from preferences, so other code reading them sees
     * the values of the latest task.
     */
    public static String vartualId, profileId, RegNo;
    String UserName;
    String Token;
    String UniqueSecureId = null;

    Context ctx;
    SharedPreferences sp;
    ProgressDialog barProgressDialog;
    int myMax;

    BgTaskFcmInterface myDoSomethingCallBack;

    /**
     * The context must be able to host a dialog, since onPreExecute shows one with it, and its
     * default SharedPreferences supply every value sent.
     */
    public BgTaskHitFcmToken(BgTaskFcmInterface callback, Context context) {
        myDoSomethingCallBack = callback;
        ctx = context;
        sp = PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        barProgressDialog = ProgressDialog.show(ctx, "", "");
        barProgressDialog.setContentView(R.layout.new_pro_dark_ractangle);
        barProgressDialog.getWindow().setGravity(Gravity.TOP);
        WindowManager.LayoutParams layoutParams = barProgressDialog.getWindow().getAttributes();
        barProgressDialog.getWindow().setAttributes(layoutParams);
        RelativeLayout relativeLayout = (RelativeLayout) barProgressDialog.findViewById(R.id.progressBarRelativeLayout);
        relativeLayout.setGravity(Gravity.CENTER);
        barProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        barProgressDialog.show();
        barProgressDialog.setCanceledOnTouchOutside(false);
        barProgressDialog.setCancelable(true);
        // Back press cancels the dialog and calls fcmCancle, but the AsyncTask itself keeps
        // running, so onPostExecute still follows and reports success or error afterwards.
        barProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                myDoSomethingCallBack.fcmCancle();
            }
        });
    }

    String FcmToken;


    @Override
    protected String doInBackground(Void... params) {
        String DATA = null;
        try {
            profileId = sp.getString("ProfileId", "");
            vartualId = sp.getString("VirtualDid", "");
            RegNo= sp.getString("Req_No", "");
            // "XXXX" marks that no token is stored. A stored token is sent again as it is, and a
            // new one is fetched only when Play Services is available, so without it and without a
            // stored token the request is skipped below.
            FcmToken = sp.getString("KeyFcmToken", "XXXX");
            if (checkPlayServices(ctx)) {
                if (FcmToken.equals("XXXX")){
                    FcmToken = FirebaseInstanceId.getInstance().getToken();
                }
            }
            String manufacturer =   android.os.Build.MANUFACTURER;
            String androidOSName = "Null";
            // The name of the version code that this device runs, e.g. "LOLLIPOP". With none it
            // stays "Null".
            Field[] fields = android.os.Build.VERSION_CODES.class.getFields();
            for (Field field : fields) {
                if (Modifier.isStatic(field.getModifiers()) && field.getInt(null) == Build.VERSION.SDK_INT) {
                    androidOSName = field.getName();
                }
            }
            String Model = android.os.Build.MODEL;

            try {
                manufacturer=   URLEncoder.encode(manufacturer, "UTF-8");
                Model=   URLEncoder.encode(Model, "UTF-8");
                androidOSName=   URLEncoder.encode( androidOSName, "UTF-8");
                UniqueSecureId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Fields are joined by "^", and manufacturer and model by a comma: profile "P1", token
            // "t1", maker "Acme" and model "X1" on LOLLIPOP give "P1^t1^Acme,X1^LOLLIPOP".
            DATA= profileId + "^" + FcmToken + "^" + manufacturer + "," + Model + "^" + androidOSName;

        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = null;
        // getToken may still return null when Firebase has no token yet, so both null and the
        // placeholder skip the request and leave response null, which onPostExecute reports as
        // "registration failed".
        if (FcmToken != null && !FcmToken.equals("XXXX")) {
            String Url = "https://registration.example/appsapi/appregistration.php?usr=" + Uri.encode(RegNo) + "&pid=" + Uri.encode(profileId) + "&imei=" + Uri.encode(UniqueSecureId) + "&act=set&type=aapp&data=" + DATA;
            response = HitUrl.hitUrl(Url);
        } else {
            Log.e("Fcm-Url=", "Token is Null");
            Log.e("Fcm-Url=", "Token is Null");
            Log.e("Fcm-Url=", "Token is Null");
        }

        return response;

    }


    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Done: closing the dialog is no cancel
        barProgressDialog.setOnCancelListener(null);
        barProgressDialog.dismiss();
        barProgressDialog.cancel();
        // Success needs a JSON body whose Status is "ok" after trimming and lowercasing, and whose
        // Response.Code is "000". For example, {"Status":" OK ","Response":{"Code":"000"}} stores
        // the token and calls fcmSuccess("ok"), while any other status or code, malformed JSON or
        // a missing key calls fcmError("Error"). A null result or the exact text "400" goes to
        // fcmError("registration failed").
        if (result != null && !result.equals("400")) {
            try {
                JSONObject reader = new JSONObject(result);
                String readStatus = reader.getString("Status");
                if (readStatus.toLowerCase().trim().equals("ok")) {
                    String code = reader.getJSONObject("Response").getString("Code");
                    if (code.equals("000")) {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("KeyFcmToken", FcmToken);
                        editor.commit();
                        myDoSomethingCallBack.fcmSuccess("ok");
                    } else {
                        myDoSomethingCallBack.fcmError("Error");
                    }
                } else {
                    myDoSomethingCallBack.fcmError("Error");
                }
            } catch (Exception e) {
                e.printStackTrace();
                myDoSomethingCallBack.fcmError("Error");
            }
        } else {
            myDoSomethingCallBack.fcmError("registration failed");
        }
    }





    /**
     * Each run that reaches onPostExecute calls exactly one of fcmSuccess or fcmError, while
     * fcmCancle comes only from the dialog being cancelled and may come before either.
     */
    public interface BgTaskFcmInterface {
        public void fcmSuccess(String result);

        public void fcmError(String result);

        public void fcmCancle();
    }


    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Returns true only when Play Services reports SUCCESS, and otherwise logs and returns false
     * without offering the user any resolution.
     */
    private boolean checkPlayServices(Context ctx) {
        boolean available = true;
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(ctx);
        if (resultCode != ConnectionResult.SUCCESS) {
            Log.i("FCM=", "This device is not supported.");
            available = false;
        }
        return available;
    }
}
