package activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Calendar;

import tcl.app.myassistant.Config;
import tcl.app.myassistant.DialogCallBack;
import tcl.app.myassistant.R;

public class MyAssistantSplashActivity extends AppCompatActivity implements DialogCallBack.DialogCallBackInterface {
	public static final int REQUEST_CODE_PERMISSION = 9;
	public static SharedPreferences sp;
	public static SharedPreferences.Editor editor;
	DialogCallBack dialogCallBack;
	public Context ctx;
	/**
	 * Read only when an ID was saved; a null here makes gotoNext() show the no-SIM dialog and
	 * makes catchOKResponse just finish.
	 */
	public static String imsistring=null;
	public TextView tvCopyRight, tvVersion;
	TelephonyManager telephonyManager;
	ActionBar ab;
	/**
	 * True when no ID was saved or the saved one matches the SIM; only then does the timer
	 * navigate, and only then does onRestart start a new timer.
	 */
	public boolean gotoNext=false;
	// The running timer; onStop clears it, so the timer it ran opens nothing
	volatile Thread timerThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spash2);
		try {
			ctx = this;
			dialogCallBack = new DialogCallBack(this);
			tvCopyRight = (TextView) findViewById(R.id.tvCopyRight);
			tvVersion = (TextView) findViewById(R.id.tvAppVersion);
			tvVersion.setTypeface(Config.getCustomFonts(ctx));
			tvCopyRight.setTypeface(Config.getCustomFonts(ctx));
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			String GetVersion = pInfo.versionName;
			tvVersion.setText("V " + GetVersion);
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			tvCopyRight.setText("© " + String.valueOf(year)
					+ ", www.company.example, A Vendor Product.");
			ab = getSupportActionBar();
			ab.hide();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				Window w = getWindow();
				w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
				w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		editor = sp.edit();
		Log.e("Save=","IMSI="+sp.getString("KeyIMSI", "XXXXXXX"));
		// The default marks that no ID has been saved yet; then the SIM is never read and gotoNext
		// stays true.
		String getSaveImSi=sp.getString("KeyIMSI", "XXXXXXX");
		gotoNext=true;
		if(!getSaveImSi.equals("XXXXXXX")){
			telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			imsistring = telephonyManager.getSubscriberId();
			Log.e("GotoNext", "==inside===");
			if(imsistring!=null && imsistring.equals(getSaveImSi)){
				gotoNext=true;
			}else{
				gotoNext=false;
			}
		}
		gotoNext();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Log.e("Req Code", ""+requestCode);
		switch (requestCode) {
			case REQUEST_CODE_PERMISSION:
				int len=grantResults.length;
				if(len==5){
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED
						&& grantResults[1] == PackageManager.PERMISSION_GRANTED
						&& grantResults[2] == PackageManager.PERMISSION_GRANTED
						&& grantResults[3] == PackageManager.PERMISSION_GRANTED
						&& grantResults[4] == PackageManager.PERMISSION_GRANTED
						) {
				} 
				}
				break;
			default:
				break;
		}
	}

	/**
	 * The timer starts in both cases; when gotoNext is false it just ends after its sleep, and the
	 * dialog below decides the outcome.
	 */
	public void gotoNext() {
		Log.e("Flage=",String.valueOf(sp.getBoolean("KeyRegistrationComplete", false)));
		// The timer thread sleeps for 3000 ms. Navigation sits in finally, and runs only while this
		// is still the running timer.
		timerThread = new Thread() {
			public void run() {
				try {
					sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					// Example: the user presses home one second in, onStop nulls timerThread and
					// interrupts, the sleep throws, finally runs, the identity check fails, so no
					// screen opens.
					if(gotoNext && timerThread == this) {if(sp.getBoolean("KeyRegistrationComplete", false)){
						Intent intent = new Intent(
								MyAssistantSplashActivity.this,
								MyAssistActivity.class);
						startActivity(intent);
						finish();
					} else {
						Intent intent = new Intent(
								MyAssistantSplashActivity.this,
								AccessBilityActivity.class);
						startActivity(intent);
						finish();
					}}
				}
			}
		};
		timerThread.start();
		if(!gotoNext){
			if(imsistring==null){
				dialogCallBack.show(ctx, "No sim card detected, insert sim card in your device then try again.",true,"No Sim Card",false);
			}else{
				Log.e("New IMSI ","===>"+imsistring);
				dialogCallBack.show(ctx, "It seems that you have changed sim card, would you like to register again!?",true,"Sim Card Changed",true);
			}
		}
	}

	// Leaving the splash (back, home) stops the timer; coming back to it starts the wait again.
	@Override
	protected void onStop() {
		super.onStop();
		// Copied to a local and the field nulled before the interrupt, so the woken thread already
		// sees that it is no longer the running timer.
		Thread stopped = timerThread;
		timerThread = null;
		if (stopped != null) {
			stopped.interrupt();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (gotoNext) {
			gotoNext();
		}
	}

	/**
	 * OK on the no-SIM dialog closes the splash; OK on the changed-SIM dialog opens registration.
	 */
	@Override
	public void catchOKResponse(String Respone) {
		if(imsistring==null){
			finish();
		}else{
			Intent intent = new Intent(
					MyAssistantSplashActivity.this,
					RegisterActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void catchNOResponse(String Respone) {
		finish();
	}
	public void goto_Other(){
		Intent intent = new Intent(
				MyAssistantSplashActivity.this,
				AccessBilityActivity.class);
		startActivity(intent);
		finish();
	}
}
