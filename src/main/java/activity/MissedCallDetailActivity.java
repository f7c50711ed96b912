/*
 * Shows caller details for one missed call and lets the user save the caller as a contact.
 * onCreate copies the "name" and "mno" intent extras into static fields, builds a custom action
 * bar with back and save buttons, and loads an edit fragment into the content frame. The extras
 * must be read before initActionBar runs, because the save button's visibility depends on name. On
 * Android M and later it asks for call and contacts permissions, and the save action checks
 * contacts permission again before opening the system contact-insert screen.
 */
package activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import talberio.FrgEditMissedCall;

import tcl.app.myassistant.Config;
import tcl.app.myassistant.CustomToast;
import tcl.app.myassistant.R;

public class MissedCallDetailActivity extends AppCompatActivity{

    LinearLayout llFooterOne,llHome,llContact,llMissed,llMore;


    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult,
     * so both places must use this same constant.
     */
    public static final int REQUEST_CODE_PERMISSION = 9;


    ActionBar mActionBar;
    View mCustomView;
    public TextView tvActionBar;

    Button btnStatus,btnSend,btnInterupped,btnCancel;
    Spinner spinnerCountry;

    public static StringBuffer bfr = new StringBuffer();
    ActionBar actionBar;
    public static TextView TextViewSend;
    public static boolean isDualSim = false;
    AccessibilityManager accessibilityManager;
    public static SharedPreferences.Editor editor;
    public Context ctx;
    /**
     * Static, so every new instance of this activity overwrites the caller name and number left by
     * the previous one.
     */
    public static String mno,name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.footer_bottom_fix);
        ctx=this;
        // These reads must come before initActionBar, because name.toLowerCase() there throws a
        // NullPointerException when the "name" extra is absent.
        name = getIntent().getStringExtra("name");
        mno = getIntent().getStringExtra("mno");
        initActionBar();


        llFooterOne = (LinearLayout) findViewById(R.id.llFooterOne);
        // The footer container is hidden, but the tab listeners below are still attached to their
        // layouts.
        llFooterOne.setVisibility(android.view.View.GONE);

        ActionBar ab=getSupportActionBar();
        String coloredInfo= Config.getColoredSpanned("Caller Info", "#ffffff");
        ab.setTitle(Html.fromHtml(coloredInfo));

        llHome=(LinearLayout)findViewById(R.id.linearLayoutHome);
        llContact=(LinearLayout)findViewById(R.id.linearLayoutContact);
        llMissed=(LinearLayout)findViewById(R.id.linearLayoutMissed);
        llMore=(LinearLayout)findViewById(R.id.linearLayoutMore);

        // Each tab passes its position to selectItem, which chooses the fragment shown in
        // frmLayOut.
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


        try{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] mPermission = {Manifest.permission.CALL_PHONE,
                        Manifest.permission.READ_CONTACTS};


                // Both permissions are requested together if either one is missing. The answer
                // arrives later in onRequestPermissionsResult, so the code below does not wait for
                // it.
                if(ActivityCompat.checkSelfPermission(this,mPermission[0]) != PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(this,mPermission[1]) != PackageManager.PERMISSION_GRANTED )
                    ActivityCompat.requestPermissions(this, mPermission, REQUEST_CODE_PERMISSION );
            }
        }catch (Exception e){e.printStackTrace();}

        // Loads the edit fragment at once, whatever the permission outcome turns out to be.
        selectItem(0);


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("Req Code",""+requestCode);
        // Only REQUEST_CODE_PERMISSION is handled, and its granted branch does nothing, so the
        // result is only logged.
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION:
                if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                }
                break;

        }
    }

    /**
     * Maps a tab position to a fragment, attaches an empty Bundle as its arguments, and swaps it
     * into frmLayOut. Only position 0 creates a fragment, a FrgEditMissedCall.
     */
    private void selectItem(int position) {

        Fragment fragment = null;
        Bundle args = new Bundle();

        switch (position) {
            case 0:

                fragment = new FrgEditMissedCall();
                break;



            default:
                break;
        }



        fragment.setArguments(args);

        FragmentManager frgSupport = getSupportFragmentManager();
        // replace removes whatever fragment frmLayOut already holds, so repeated calls leave just
        // one fragment in the frame.
        frgSupport.beginTransaction().replace(R.id.frmLayOut, fragment).commit();

    }


    private void initActionBar() {
        // The translucent status and navigation flags are applied only on API 19 exactly, not on
        // later versions.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        mActionBar = getSupportActionBar();
        mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ff3333")));
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);

        LayoutInflater mInflater = getLayoutInflater();
        mCustomView = mInflater.inflate(R.layout.action_bar_using_weight, null);
        mActionBar.setCustomView(mCustomView);

        // The custom view's parent is cast to the support Toolbar, so that its content insets can
        // be set to zero and the custom layout reaches the left edge.
        Toolbar parent = (Toolbar) mCustomView.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        ImageButton btnBack = (ImageButton) mCustomView.findViewById(R.id.imageButtonBack);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageButton btnSaveContact = (ImageButton) mCustomView.findViewById(R.id.actionBarimageButtonRight);
        btnSaveContact.setVisibility(View.VISIBLE);
        // The save button stays visible only when the name equals "unknown", ignoring case. For
        // example, "Unknown" keeps it visible, while any stored contact name hides it.
        if (!name.toLowerCase().equals("unknown")) {
            btnSaveContact.setVisibility(View.GONE);
        }

        // The listener reads the static name and mno when the button is clicked, not when it is
        // created.
        btnSaveContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savContact(ctx, name, mno);
            }
        });

        tvActionBar = (TextView) mCustomView.findViewById(R.id.titleTextButton);
        tvActionBar.setText("Caller Info");
        tvActionBar.setTextColor(Color.parseColor("#ffffff"));
        tvActionBar.setTypeface(Config.getCustomBoldFonts(ctx));


    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, and then finish() is called explicitly.
        super.onBackPressed();
        finish();

    }

    /**
     * Checks READ_CONTACTS, then asks Config.getContactName whether the number is already known;
     * the return value "X-X" is treated as no match. Only in that case does it open the system
     * insert-contact screen, pre-filled with the name and number.
     */
    public void savContact(Context ctx,String visitorName,String visitorMno) {


        Log.e("Reached=", "A-1");

        if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            Log.e("Reached=", "A-2");
            // Shows a toast and returns without requesting the permission, so the user must grant
            // it some other way.
            CustomToast.show(ctx, "Permission not granted");
            return;
        } else {
            Log.e("Reached=", "A-3");
            if (Config.getContactName(ctx, visitorMno).equals("X-X")) {
                Log.e("Reached=", "A-4");
                Intent contactIntent = new Intent(
                        ContactsContract.Intents.Insert.ACTION);
                contactIntent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                contactIntent
                        .putExtra(ContactsContract.Intents.Insert.NAME, visitorName)
                        .putExtra(ContactsContract.Intents.Insert.PHONE, visitorMno);


                // The result comes back with request code 1.
                startActivityForResult(contactIntent, 1);

            } else {
                Log.e("Reached=", "A-5");
                // A number that already resolves to a contact name is never inserted a second
                // time.
                CustomToast.show(ctx, "contact already exists");
            }

        }
    }

}
