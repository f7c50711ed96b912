package activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;

import fcm.BgTaskHitFcmToken;

import forwarding.FrgSetCallForwarding;

import fragment.FrgContactList;
import fragment.FrgOtherSetting;

import talberio.FrgMissedCallList;

import org.json.JSONArray;
import org.json.JSONObject;

import tcl.app.myassistant.BgTask;
import tcl.app.myassistant.Config;
import tcl.app.myassistant.CustomToast;
import tcl.app.myassistant.DialogCallBack;
import tcl.app.myassistant.R;

public class MyAssistActivity extends AppCompatActivity implements BgTask.BgTaskInterface,BgTaskHitFcmToken.BgTaskFcmInterface,DialogCallBack.DialogCallBackInterface {
    public static StringBuffer bfr =new StringBuffer();
    public static ImageView[] imgFooter=new ImageView[4];
    public static TextView[] tvFooter=new TextView[4];
    public BgTask myAsyncTask;
    public BgTaskHitFcmToken myAsyncTaskFcm;
    public static boolean isAppRunning=false;
    ActionBar actionBar;
    ActionBar ab;
    AccessibilityManager accessibilityManager;
    public static SharedPreferences sp;
    public static SharedPreferences.Editor editor;
    public static Context ctx;
    public static int getFragmentIndex=0;
    public static int _totalPermission = 0;

    int UrlIndex=0;

    public static String profileId,vartualId;
    public static String RegNo;
    public static String UniqueSecureId;
    CallbackManager callbackManager;
    LinearLayout llHome,llContact,llMissed,llMore;
    Button btnCancel, btnSend, btnStatus, btnInterupped;
    public static TextView TextViewSend;

    EditText etCancel, etStatus, etMno;


    public  static String imsistring;
    public static TelephonyManager telephonyManager;
    public static boolean isSim1Ready=false;
    public static boolean isSim2Ready=false;
    public static boolean isDualSim=false;
    public static  boolean OverLayPermission=false;
    public static final int REQUEST_CODE_PERMISSION= 9;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.footer_bottom_fix);
        try{

            checkDrawOverlayPermission();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] mPermission = {Manifest.permission.CALL_PHONE, Manifest.permission
                        .RECEIVE_SMS, Manifest.permission.READ_CONTACTS,
                        Manifest.permission.SEND_SMS,
                        Manifest.permission.READ_SMS};

                if ((ActivityCompat.checkSelfPermission(this, mPermission[0])
                        != PackageManager.PERMISSION_GRANTED)||
                        (ActivityCompat.checkSelfPermission(this, mPermission[1])
                                != PackageManager.PERMISSION_GRANTED)||
                        (ActivityCompat.checkSelfPermission(this, mPermission[2])
                                != PackageManager.PERMISSION_GRANTED)||
                        (ActivityCompat.checkSelfPermission(this, mPermission[3])
                                != PackageManager.PERMISSION_GRANTED)||
                        (ActivityCompat.checkSelfPermission(this, mPermission[4])
                                != PackageManager.PERMISSION_GRANTED)) {

                    ActivityCompat.requestPermissions(this, mPermission, REQUEST_CODE_PERMISSION);
                }
            }


            sp = PreferenceManager.getDefaultSharedPreferences(this);
            editor = sp.edit();
            getFragmentIndex=getIntent().getIntExtra("My_Fcm",0);
            ctx = this;

            initActionBar();

            telephonyManager=(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // Refused without the phone-state permission (always on newer systems); the ids below
            // are read all the same.
            try {
                imsistring = telephonyManager.getSubscriberId();
                editor.putString("KeyIMSI",imsistring);
                editor.commit();
            } catch (SecurityException e) {
                e.printStackTrace();
            }


            UniqueSecureId = Settings.Secure.getString(this.getContentResolver(),
                    Settings.Secure.ANDROID_ID);


            profileId=sp.getString("ProfileId","");
            vartualId=sp.getString("VirtualDid","");
            RegNo=sp.getString("Req_No","");
        }catch (Exception e){
            e.printStackTrace();
        }

        Config.setDeviceType(ctx);
        set4BY3Hight( ctx);

        llHome  = (LinearLayout) findViewById(R.id.linearLayoutHome);
        llContact  = (LinearLayout) findViewById(R.id.linearLayoutContact);
        llMissed  = (LinearLayout) findViewById(R.id.linearLayoutMissed);
        llMore  = (LinearLayout) findViewById(R.id.linearLayoutMore);

        llHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(0);
            }
        });

        llContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(1);
            }
        });

        llMissed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(2);
            }
        });

        llMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(3);
            }
        });


        imgFooter[0] = (ImageView) findViewById(R.id.imgHome);
        imgFooter[1] = (ImageView) findViewById(R.id.imgContactList);
        imgFooter[2] = (ImageView) findViewById(R.id.imgMissed);
        imgFooter[3] = (ImageView) findViewById(R.id.imgSetting);

        tvFooter[0] = (TextView) findViewById(R.id.tvHome);
        tvFooter[1] = (TextView) findViewById(R.id.tvContactList);
        tvFooter[2] = (TextView) findViewById(R.id.tvMissed);
        tvFooter[3] = (TextView) findViewById(R.id.tvSetting);
        tvFooter[0].setTypeface(Config.getCustomFonts(ctx));
        tvFooter[1].setTypeface(Config.getCustomFonts(ctx));
        tvFooter[2].setTypeface(Config.getCustomFonts(ctx));
        tvFooter[3].setTypeface(Config.getCustomFonts(ctx));

        imgFooter[0].setImageAlpha(255);
        imgFooter[1].setImageAlpha(100);
        imgFooter[2].setImageAlpha(100);
        imgFooter[3].setImageAlpha(100);


        boolean KeyFcmRegistrationOK=sp.getBoolean("KeyFcmRegistrationOK",false);
        Log.e("Fcm-Status=>", String.valueOf(KeyFcmRegistrationOK));
        String FcmToken=sp.getString("KeyFcmToken","XXXX");
        if(!KeyFcmRegistrationOK || FcmToken.equals("XXXX")){
            hitFcmTokenToServer();
        }

        String NetWorkResponse = "https://service.example/appsapi/managehangupcause.php?usr=" + Uri.encode(RegNo)
                + "&pid=" + Uri.encode(profileId)
                + "&imei="+ Uri.encode(UniqueSecureId)
                + "&act=get"
                +"&vdid="+ Uri.encode(vartualId);


        sp.getBoolean("KeyNetWorkReplyOK", false);
        calledBgTask(0, NetWorkResponse,false);


        if(getFragmentIndex==2){
            selectItem(2);
        }else {
            selectItem(0);
        }


        mIntentFilter = new IntentFilter("activity.MyAssistActivity");
        MyAssistActivity.this.registerReceiver(UssdResponseCatcherReceiver, mIntentFilter);
        isReceiverRegistered = true;
    }

    public int REQUEST_CODE_PERMISSION_OverlayPermission = 5469;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Check that the result was from the permission
        if (requestCode == REQUEST_CODE_PERMISSION) {
            if (grantResults.length == 5 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED
                    && grantResults[3] == PackageManager.PERMISSION_GRANTED
                    && grantResults[4] == PackageManager.PERMISSION_GRANTED) {

            }
        }
    }
    private void selectItem(int position) {
        ab = getSupportActionBar();
        String title = "Miss Call Service";
        Fragment fragment = null;
        Bundle args = new Bundle();
        switch (position) {
            case 0:
                fragment = new FrgSetCallForwarding();
                changeFooterIcon(0);
                break;
            case 1:
                fragment = new FrgContactList();
                changeFooterIcon(1);
                break;
            case 2:
                title = "Missed Calls";
                fragment = new FrgMissedCallList();
                changeFooterIcon(2);
                break;
            case 3:
                title = "My Settings";
                fragment = new FrgOtherSetting();
                changeFooterIcon(3);
                break;
            default:
                break;
        }
        tvActionBar.setText(title);
        String colored = Config.getColoredSpanned(title, "#ffffff");
        ab.setTitle(Html.fromHtml(colored));
        fragment.setArguments(args);
        FragmentManager frgSupport = getSupportFragmentManager();
        frgSupport.beginTransaction().replace(R.id.frmLayOut, fragment).commit();
    }



    public void set4BY3Hight(Context ctx){
        sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        editor = sp.edit();
        WindowManager w = getWindowManager();
        Display d = w.getDefaultDisplay();
        int y = Math.round((d.getWidth()/4)*3);
        editor.putInt(Config.Key4By3Hight, y);
        editor.commit();
    }

    public void changeFooterIcon(int Index){

        llHome.setBackgroundColor(Color.parseColor("#ff3333"));
        llContact.setBackgroundColor(Color.parseColor("#ff3333"));
        llMissed.setBackgroundColor(Color.parseColor("#ff3333"));
        llMore.setBackgroundColor(Color.parseColor("#ff3333"));
        for (int i=0;i<tvFooter.length;i++){
            imgFooter[i].setImageAlpha(100);
            if(i==Index){
                imgFooter[i].setImageAlpha(255);
                tvFooter[i].setTextColor(Color.parseColor("#FFFFFF"));

                if(i ==0){
                    llHome.setBackgroundColor(Color.parseColor("#b30000"));
                }else if(i==1){
                    llContact.setBackgroundColor(Color.parseColor("#b30000"));
                }else if(i==2){
                    llMissed.setBackgroundColor(Color.parseColor("#b30000"));
                }else if(i==3){
                    llMore.setBackgroundColor(Color.parseColor("#b30000"));
                }

            }
        }

    }

    public void hitFcmTokenToServer() {
        myAsyncTaskFcm=new BgTaskHitFcmToken(this, ctx);
        myAsyncTaskFcm.execute();
    }
    @Override
    public void fcmSuccess(String responseVal) {
        editor.putBoolean("KeyFcmRegistrationOK", true);
        editor.commit();
    }
    @Override
    public void fcmCancle() {
        if(myAsyncTaskFcm!=null){
            myAsyncTaskFcm.cancel(true);
        }
    }
    @Override
    public void fcmError(String txt) {
        editor.putBoolean("KeyFcmRegistrationOK", false);
        editor.commit();
    }

    public void calledBgTask(int UrlIndexP,String myQuery,boolean flag){
        UrlIndex=UrlIndexP;
        myAsyncTask = new BgTask(this, ctx, myQuery,flag);
        myAsyncTask.execute();
    }

    @Override
    public void onSuccess(String txt, boolean Flag) {
        try {
            JSONObject reader = new JSONObject(txt);
            String Status = reader.getString("Status");
            if (Status.toLowerCase().equals("ok")) {
                JSONArray json = reader.getJSONArray("Response");

                JSONObject obj = json.getJSONObject(0);
                String HangupCauseText = obj.getString("HangupCauseText");
                String HangupCause = obj.getString("HangupCause");
                Log.e(HangupCauseText,HangupCause);


                String EnableSmsReply = reader.getString("EnableSmsReply");
                String EnableSms =  reader.getString("EnableSms");
                Log.e(EnableSmsReply,EnableSms);

                editor.putString("KeyEnableSmsReply", EnableSmsReply);
                editor.putString("KeyEnableSms", EnableSms);
                editor.putString("KeyAllNetWorkCodes", json.toString());
                editor.putBoolean("KeyNetWorkReplyOK", true);
                editor.commit();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    @Override
    public void onCancel() {
        if(myAsyncTask!=null){
            myAsyncTask.cancel(true);
        }
    }
    @Override
    public void onError(String txt) {}

    ActionBar mActionBar;
    View mCustomView;
    public static TextView tvActionBar;
    private void initActionBar() {

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }


        mActionBar = getSupportActionBar();
        mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ff3333")));
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);

        mCustomView = getLayoutInflater().inflate(R.layout.action_bar_using_weight, null);
        mActionBar.setCustomView(mCustomView);
        Toolbar parent = (Toolbar) mCustomView.getParent();
        parent.setContentInsetsAbsolute(0, 0);


        ImageButton actionBarimageButtonRight = (ImageButton) mCustomView
                .findViewById(R.id.actionBarimageButtonRight);
        actionBarimageButtonRight.setVisibility(View.GONE);
        actionBarimageButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        ImageButton imageButtonBack=(ImageButton) mCustomView.findViewById(R.id.imageButtonBack);
        imageButtonBack.setVisibility(View.GONE);
        imageButtonBack.setImageResource(R.mipmap.back_white);
        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        LinearLayout backHome=(LinearLayout) mCustomView.findViewById(R.id.linearLayoutHome);
        backHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("=>","Click EventListActivity backHome");
            }
        });


        tvActionBar = (TextView) mCustomView.findViewById(R.id.titleTextButton);
        tvActionBar.setText("Miss Call Service");
        tvActionBar.setTextColor(Color.parseColor("#ffffff"));
        tvActionBar.setTypeface(Config.getCustomBoldFonts(ctx));

    }

    @Override
    protected void onResume() {
        super.onResume();
        isAppRunning = true;
        // The first resume follows onCreate, which registered the receiver already
        if (!isReceiverRegistered) {
            MyAssistActivity.this.registerReceiver(UssdResponseCatcherReceiver, mIntentFilter);
        }
        isReceiverRegistered = true;
        Log.e("==>", "onResume :Footer Activity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        isAppRunning = false;
        Log.e("==>", "onPause :Footer Activity");
        try{
            if(UssdResponseCatcherReceiver!=null){
                MyAssistActivity.this.unregisterReceiver(UssdResponseCatcherReceiver);
            }
        }catch (Exception e1){
            e1.printStackTrace();
        }
        isReceiverRegistered = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            if(UssdResponseCatcherReceiver!=null){
                MyAssistActivity.this.unregisterReceiver(UssdResponseCatcherReceiver);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static IntentFilter mIntentFilter;
    boolean isReceiverRegistered = false;
    public BroadcastReceiver UssdResponseCatcherReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                intent.getStringExtra("extra_package");
                String getResponseText = intent.getStringExtra("extra_message");

                FrgSetCallForwarding.ussdResponse(getResponseText+".");



            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    public void catchOKResponse(String Respone) {}

    @Override
    public void catchNOResponse(String Respone) {}

    public void checkDrawOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, REQUEST_CODE_PERMISSION_OverlayPermission);
                }catch (Exception e){

                }
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQUEST_CODE_PERMISSION_OverlayPermission) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    CustomToast.show(ctx, "Permission not granted");
                    OverLayPermission=false;
                }else {
                    CustomToast.show(ctx, "Permission granted");
                    OverLayPermission=true;
                }
            }
        }
    }
}
