/*
 * OTP verification screen for the mobile number saved under Req_No. A static ThreadResendOtp
 * counts down from 60 and posts each second to mHandlerResendOtp, which updates the label and, at
 * 0, sets resendFlage so the button requests a new OTP instead of verifying one. Button taps run
 * BgTask, whose replies arrive in onSuccess, onCancel or onError; getMyCurrentOtp verifies an OTP
 * handed in from outside through the inner BgTaskGotoNext. A verified reply stores ProfileId,
 * VirtualDid and Did, sets KeyRegistrationComplete and opens MyAssistActivity, while refusals
 * restart the countdown. Activity, countdown thread and handler share state through static fields.
 */
package activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

import tcl.app.myassistant.BgTask;
import tcl.app.myassistant.Config;
import tcl.app.myassistant.CustomToast;
import tcl.app.myassistant.HitUrl;
import tcl.app.myassistant.R;

public class OtpActivity extends AppCompatActivity implements BgTask.BgTaskInterface {
	/**
	 * Built in onCreate on the main thread, so the countdown thread's ticks are handled there and
	 * may touch views.
	 */
	public static Handler mHandlerResendOtp;
	public static Context ctx;
	public static StringBuffer bfr = new StringBuffer();
	public static TextView tvCaptionOtp, tvResendOtp, tvActionBar;
	public static Button btnClickResend;
	ProgressDialog barProgressDialog;
	EditText etCancel, etStatus, etMno;
	public static EditText  editTextOtp;
	public static SharedPreferences sp;
	public static SharedPreferences.Editor editor;
	public static boolean OtpActivityIsRunning = false;
	public static String getRegMobile = null;

	public static String UniqueSecureId;
	/**
	 * Request number from the latest registration reply, also saved under "RequestNo"; it is sent
	 * as reqid with every verification.
	 */
	public static int RequestNo = 0;
	/**
	 * Set true only by the tick that carries 0 and cleared by every other tick and by
	 * getMyCurrentOtp; it selects both what a tap sends and how onSuccess reads the reply.
	 */
	public static boolean resendFlage = false;
	public static int reSendSecond = 0;
	/**
	 * Clearing this ends the running countdown at its next tick without a message for that second.
	 */
	public static boolean resendThreadRunning = false;
	public BgTask myAsyncTask;
	BgTaskGotoNext bgTaskGoToNext;

	public static final int REQUEST_CODE_PERMISSION = 9;
	public static ThreadResendOtp threadRecTime;
	public static PowerManager.WakeLock mWakeLock;
	ActionBar actionBar;
	ActionBar mActionBar;
	View mCustomView;
	AccessibilityManager accessibilityManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.otp);
		ctx = this;
		try {

			initActionBar();
			PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
			// The screen-bright wake lock is held while the screen is in front: onPause releases it and
			// onResume takes it again.
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
			mWakeLock.acquire();

			tvCaptionOtp = (TextView) findViewById(R.id.tvCaptionOtp);
			tvResendOtp = (TextView) findViewById(R.id.tvResendOtp);
			tvCaptionOtp.setTypeface(Config.getCustomFonts(ctx));
			tvResendOtp.setTypeface(Config.getCustomFonts(ctx));

			// The device's ANDROID_ID is what every request sends as the imei parameter.
			UniqueSecureId = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
			

			sp = PreferenceManager.getDefaultSharedPreferences(ctx);
			editor = sp.edit();

			// The default is the current static value, so a number from an earlier instance
			// survives when nothing is stored.
			RequestNo = sp.getInt("RequestNo", RequestNo);
			getRegMobile = sp.getString("Req_No", null);

			Log.e("RequestNo=", String.valueOf(RequestNo));
			Log.e("getRegMobile=", String.valueOf(getRegMobile));

			Log.e("getRegMobile=", String.valueOf(getRegMobile));
			editTextOtp = (EditText) findViewById(R.id.etOtp);
			editTextOtp.setText("");

		} catch (Exception e) {
			e.printStackTrace();
		}

		actionBar = getSupportActionBar();
		actionBar.setTitle("OTP Verification");

		btnClickResend = (Button) findViewById(R.id.btnClick);
		btnClickResend.setTypeface(Config.getCustomBoldFonts(ctx));
		btnClickResend.setOnClickListener(new View.OnClickListener() {
			private long mLastClickTime = 0;

			public void onClick(View v) {
				// ignore repeated taps within two seconds
				if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				// Resend mode: the label reads "Proceed" before the request goes out, so the next
				// tap after a good reply verifies.
				if (resendFlage) {
					btnClickResend.setText("Proceed");
					String url = "https://service.example/appsapi/registrationrequest.php?mobile="
							+ Uri.encode(getRegMobile) + "&imei=" + Uri.encode(UniqueSecureId);
					calledBgTask(url, true);

				} else {
					String otp = editTextOtp.getEditableText()
							.toString().trim();
					// Only text that Config.isNumeric accepts is sent; anything else, including an
					// empty field, just shows a toast.
					if (Config.isNumeric(otp)) {
						String url = "https://service.example/appsapi/verifyregistrationrequest.php?mobile="
								+ Uri.encode(getRegMobile) + "&imei=" + Uri.encode(UniqueSecureId)
								+ "&otp=" + otp + "&reqid="
								+ String.valueOf(RequestNo);
						calledBgTask(url, true);
					} else {
						CustomToast.show(ctx, "Please Enter OTP");

					}

				}

			}
		});

		mHandlerResendOtp = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Every tick leaves resend mode and re-enables the button and field, including
				// those disabled by calledBgTask.
				resendFlage = false;
				Bundle bundle = msg.getData();
				Integer second = bundle.getInt("second");

				btnClickResend.setEnabled(true);
				editTextOtp.setEnabled(true);
				tvResendOtp.setVisibility(View.VISIBLE);

				tvResendOtp.setText("Resend OTP in " + second + " seconds");
				// The last tick carries 0. It clears the running flag, hides the label and turns the
				// button into "Resend OTP".
				if (second == 0) {
					resendThreadRunning = false;
					tvResendOtp.setText("");
					tvResendOtp.setVisibility(View.GONE);
					btnClickResend.setText("Resend OTP");
					resendFlage = true;
				}
			}
		};

		// Start in verify mode with the countdown running, so a resend is offered only after 60
		// seconds.
		resendFlage = false;
		editTextOtp.setEnabled(true);
		btnClickResend.setEnabled(true);
		resendFlage = false;
		startResendThread();

	}

	/**
	 * Flag is passed to BgTask and handed back with onSuccess; the reply branch there is chosen by
	 * resendFlage, not by Flag.
	 */
	public void calledBgTask(String Url, boolean Flag) {
		// Clearing resendThreadRunning ends any running countdown at its next tick. The button stays
		// disabled until onSuccess, onCancel, onError or a countdown tick re-enables it.
		resendThreadRunning = false;
		btnClickResend.setEnabled(false);
		myAsyncTask = new BgTask(this, ctx, Url, Flag);
		myAsyncTask.execute();

		
	}

	/**
	 * Example: the countdown reaches 0, resendFlage is true, a tap asks for a new OTP, and here
	 * RequestNo is read and saved and the countdown restarts; its first tick, 59, clears
	 * resendFlage.
	 */
	@Override
	public void onSuccess(String result, boolean Flag) {

		btnClickResend.setEnabled(true);
		try {

			Log.e("resendFlage=", String.valueOf(resendFlage));
			if (resendFlage) {
				try {
					JSONObject reader = new JSONObject(result);
					String status = reader.getString("Status");
					if (status.toLowerCase().equals("ok")) {
						JSONObject json = reader.getJSONObject("Response");
						String Code = json.getString("Code");
						String Message = json.getString("Message");
						// Kept in the static and in preferences, so the next verification, typed or
						// from the SMS, sends the new request number.
						RequestNo = json.getInt("RequestNo");
						Log.e("=-=-=-=-=->", "Last_Request_No: "
								+ String.valueOf(RequestNo));
						Log.e("=-=-=-=-=->", "Last_Request_No: "
								+ String.valueOf(RequestNo));
						Log.e("=-=-=-=-=->", "Last_Request_No: "
								+ String.valueOf(RequestNo));
						editor.putInt("RequestNo", RequestNo);
						editor.commit();
						CustomToast.show(ctx, Message);
						startResendThread();
					} else {
						// Refused resend: resendFlage stays true, so the button still requests a
						// new OTP.
						btnClickResend.setText("Resend OTP");
						CustomToast.show(ctx, "Error in registration request");
					}
				} catch (Exception e) {
					e.printStackTrace();
					btnClickResend.setText("Resend OTP");
					CustomToast.show(ctx, "Error in registration request");
				}
			} else {
				Log.e("=>", result );
				// Verify reply: on "ok" every listed key must be present. Otherwise getString
				// throws, the catch below shows "Error", and nothing is saved.
				JSONObject reader = new JSONObject(result);
				String status = reader.getString("Status");
				if (status.toLowerCase().equals("ok")) {
					JSONObject json = reader.getJSONObject("Response");
					String Code = json.getString("Code");
					String Message = json.getString("Message");
					String ProfileId = json.getString("ProfileId");
					String VirtualDid = json.getString("VirtualDid");
					String Did = json.getString("Did");

					// Values go to Config and to the default preferences; KeyRegistrationComplete
					// is what the splash screen checks to skip registration.
					Config.setRegisteredMobile(ctx, getRegMobile);
					Config.setProfileId(ctx, ProfileId);
					Config.setVirtualId(ctx, VirtualDid);
					Config.setDid(ctx, Did);

					editor.putString("ProfileId", ProfileId);
					editor.putString("VirtualDid", VirtualDid);
					editor.putString("Did", Did);
					editor.putBoolean("KeyRegistrationComplete", true);
					editor.commit();

					Intent intent = new Intent(ctx, MyAssistActivity.class);
					startActivity(intent);
					CustomToast.show(ctx, Message);
					finish();

				} else {
					// Refused: the countdown runs again, so the resend is offered when it ends.
					startResendThread();
					JSONObject json = reader.getJSONObject("Response");
					String ShowMessage = json.getString("ShowMessage");
					// getString throws when the key is absent, so that case reaches the catch, which
					// shows "Error" as an empty string does.
					if (ShowMessage == null || ShowMessage.length() == 0) {
						CustomToast.show(ctx, "Error");
					} else {
						CustomToast.show(ctx, ShowMessage);

					}
				}

			}
		} catch (Exception e) {
			// A reply that can't be read is a refusal too: the countdown runs again.
			e.printStackTrace();
			startResendThread();
			CustomToast.show(ctx, "Error");
		}

	}

	@Override
	public void onCancel() {
		btnClickResend.setEnabled(true);
		if (!resendFlage) {
			startResendThread();
		} else {
			// The resend did not go through: the button offers it again
			btnClickResend.setText("Resend OTP");
		}
		if (myAsyncTask != null) {
			myAsyncTask.cancel(true);
		}

	}

	@Override
	public void onError(String message) {
		btnClickResend.setEnabled(true);
		if (!resendFlage) {
			startResendThread();
		} else {
			// The resend did not go through: the button offers it again
			btnClickResend.setText("Resend OTP");
		}
		CustomToast.show(ctx, message);

	}

	/**
	 * Takes an OTP from outside the screen, stops the countdown and verifies at once. RequestNo is
	 * read from preferences, not the static, and the reply goes to BgTaskGotoNext.onPostExecute,
	 * not onSuccess.
	 */
	public void getMyCurrentOtp(String Otp) {
		Log.e("_Here your otp is=", "***");

		editTextOtp.setText(Otp);
		resendThreadRunning = false;
		tvResendOtp.setVisibility(View.GONE);
		tvResendOtp.setText("");

		editTextOtp.setEnabled(true);
		btnClickResend.setEnabled(true);
		btnClickResend.setText("Proceed");

		resendFlage = false;
		RequestNo = sp.getInt("RequestNo", 0);
		String url = "https://service.example/appsapi/verifyregistrationrequest.php?mobile=" + Uri.encode(getRegMobile)
				+ "&imei=" + Uri.encode(UniqueSecureId) + "&otp=" + Uri.encode(Otp) + "&reqid="
				+ String.valueOf(RequestNo);
		bgTaskGoToNext = new BgTaskGotoNext(url);
		bgTaskGoToNext.execute();

	}

	/**
	 * Verification task for getMyCurrentOtp with its own progress dialog; cancelling the dialog
	 * cancels the task, which leads to onCancelled and a new countdown.
	 */
	public class BgTaskGotoNext extends AsyncTask<Void, Void, String> {
		String Url;
		boolean Flag;
		int myMax;

		public BgTaskGotoNext(String Url) {
			this.Url = Url;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Dialog shown at the top with a transparent window and a custom layout; back cancels
			// it but a touch outside does not.
			barProgressDialog = ProgressDialog.show(ctx, "", "");
			barProgressDialog.setContentView(R.layout.new_pro_dark_ractangle);
			barProgressDialog.getWindow().setGravity(Gravity.TOP);
			WindowManager.LayoutParams layoutParams = barProgressDialog
					.getWindow().getAttributes();
			barProgressDialog.getWindow().setAttributes(layoutParams);
			RelativeLayout relativeLayoutProgressBar = (RelativeLayout) barProgressDialog
					.findViewById(R.id.progressBarRelativeLayout);
			relativeLayoutProgressBar.setGravity(Gravity.CENTER);
			barProgressDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));
			barProgressDialog.show();
			barProgressDialog.setCanceledOnTouchOutside(false);
			barProgressDialog.setCancelable(true);
			barProgressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// Cancels whatever task bgTaskGoToNext refers to, which is this one
							// unless getMyCurrentOtp has started another.
							bgTaskGoToNext.cancel(true);
						}
					});

		}

		@Override
		protected String doInBackground(Void... params) {
			String response = null;
			try {
				Thread.sleep(0);
				// Any exception leaves the response null, which onPostExecute treats as a failure.
				response = HitUrl.hitUrl(Url);
			} catch (Exception e) {
				e.printStackTrace();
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

			// A null result means HitUrl failed or threw. A body of exactly "400" is also treated
			// as failure: neither case shows a message, and the countdown runs again.
			if (result != null && !result.trim().equals("400"))
				try {

					Log.e("GoToNext=>",result );
					JSONObject reader = new JSONObject(result);
					String status = reader.getString("Status");
					if (status.toLowerCase().equals("ok")) {
						JSONObject json = reader.getJSONObject("Response");
						String Code = json.getString("Code");
						String Message = json.getString("Message");
						String ProfileId = json.getString("ProfileId");
						String VirtualDid = json.getString("VirtualDid");
						String Did = json.getString("Did");

						Config.setRegisteredMobile(ctx, getRegMobile);
						Config.setProfileId(ctx, ProfileId);
						Config.setVirtualId(ctx, VirtualDid);
						Config.setDid(ctx, Did);

						editor.putString("ProfileId", ProfileId);
						editor.putString("VirtualDid", VirtualDid);
						editor.putString("Did", Did);
						editor.putBoolean("KeyRegistrationComplete", true);
						editor.commit();

						Intent intent = new Intent(ctx, MyAssistActivity.class);
						// CLEAR_TASK with NEW_TASK removes this screen and every other activity in
						// the task, so no finish() call is needed here.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
								| Intent.FLAG_ACTIVITY_NEW_TASK);
						ctx.startActivity(intent);
						CustomToast.show(ctx, Message);
						Log.e("=>", "BgTaskGotoNext Complete");

					} else {
						startResendThread();
						JSONObject json = reader.getJSONObject("Response");
						String ShowMessage = json.getString("ShowMessage");
						if (ShowMessage == null || ShowMessage.length() == 0) {
							CustomToast.show(ctx, "Error in register mobile");
						} else {
							CustomToast.show(ctx, ShowMessage);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					startResendThread();
					CustomToast.show(ctx, "Error in register mobile");
				}
			else
				startResendThread();

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			startResendThread();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// True only between onResume and onPause.
		OtpActivityIsRunning = false;
		// Leaving the screen stops the countdown; onResume restarts it from 60.
		resendThreadRunning = false;
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		OtpActivityIsRunning = true;
		// The static context is pointed back at this instance each time it comes to the front.
		ctx = this;
		if (mWakeLock != null && !mWakeLock.isHeld()) {
			mWakeLock.acquire();
		}
		// Back on the screen while no resend is offered: onPause ended the countdown, so run it again.
		if (!resendFlage && !resendThreadRunning) {
			startResendThread();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super already finishes the activity; the flag stops the countdown thread at its next
		// tick.
		resendThreadRunning = false;
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The field is nulled only when a held lock is released; a lock already released by
		// onPause stays referenced.
		if (mWakeLock != null) {
			Log.e("Release", "WakeLock 1");
			if (mWakeLock.isHeld()) {
				Log.e("Release", "WakeLock 2");
				mWakeLock.release();
				mWakeLock = null;
			}
		}
		finish();
	}


	/**
	 * Translucent bars only on exactly KitKat; the action bar shows a custom title view with its
	 * back button hidden.
	 */
	private void initActionBar() {
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
			Window w1 = getWindow();
			w1.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			w1.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		mActionBar = getSupportActionBar();
		mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ff3333")));
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(false);

		LayoutInflater mInflater = getLayoutInflater();
		mCustomView = mInflater.inflate(R.layout.action_bar_only_title, null);
		mActionBar.setCustomView(mCustomView);
		Toolbar parent = (Toolbar) mCustomView.getParent();
		// The custom view's parent is the toolbar; zero insets let the title view span its full
		// width.
		parent.setContentInsetsAbsolute(0, 0);
		ImageButton imb = (ImageButton) mCustomView.findViewById(R.id.imageButtonBack);
		imb.setVisibility(View.GONE);
		tvActionBar = (TextView) mCustomView.findViewById(R.id.titleTextButton);
		tvActionBar.setText("OTP Verification");
		tvActionBar.setTextColor(Color.parseColor("#ffffff"));
		tvActionBar.setTypeface(Config.getCustomBoldFonts(ctx));
	}

	/**
	 * Static, so the BgTask callbacks and the inner task can restart the countdown; it uses the
	 * static views of the last created screen.
	 */
	public static void startResendThread() {
		tvResendOtp.setText("");
		tvResendOtp.setVisibility(View.VISIBLE);
		// The new thread replaces any earlier one before the count is reset.
		threadRecTime = new ThreadResendOtp();
		// Example: 60 here, the first tick posts 59, then one tick about every second until the
		// tick carrying 0, about a minute later.
		reSendSecond = 60;
		resendThreadRunning = false;
		resendThreadRunning = true;
		threadRecTime.start();
	}
	/**
	 * Static thread that talks to the activity only through static fields and mHandlerResendOtp.
	 * Only the latest one started counts down; an earlier one ends at its next tick.
	 */
	public static class ThreadResendOtp extends Thread {

		@Override
		public void run() {
			while (true) {
				try {

					// An older thread fails this check once a newer one is stored, and exits
					// without posting.
					if (OtpActivity.resendThreadRunning && threadRecTime == this) {
						Log.e("Resend-Otp=", String.valueOf(reSendSecond));
						reSendSecond--;
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putInt("second", reSendSecond);
						msg.setData(data);
						OtpActivity.mHandlerResendOtp.sendMessage(msg);
						// The break comes after the send, so the 0 tick still reaches the handler
						// and switches the button to resend.
						if (!resendThreadRunning || reSendSecond <= 0) {
							resendThreadRunning = false;
							break;
						}
						Thread.sleep(1000);
					} else {
						break;
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}



}
