/*
 * Checks the typed number with Config.isValidMno, then builds a registration URL from that number
 * and the device's ANDROID_ID. It runs the URL through BgTask with a progress dialog, and BgTask
 * reports back through onSuccess, onError or onCancel on this activity. When the status is "ok",
 * the number and the server's RequestNo are stored before OtpActivity opens.
 */
package activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;

import tcl.app.myassistant.BgTask;
import tcl.app.myassistant.Config;
import tcl.app.myassistant.CustomToast;
import tcl.app.myassistant.R;

/**
 * Takes the user's mobile number and asks the server to send it an OTP, then opens OtpActivity.
 */
public class RegisterActivity extends AppCompatActivity implements BgTask.BgTaskInterface {

	EditText etMobile;
	/**
	 * Set on each click so that onSuccess stores the same number that was sent; a later click
	 * replaces it.
	 */
	String mobile;
	public BgTask myAsyncTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		etMobile = (EditText) findViewById(R.id.etMobile);

		findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mobile = etMobile.getText().toString().trim();
				if (!Config.isValidMno(mobile)) {
					CustomToast.show(RegisterActivity.this, "Please enter a valid mobile number");
					return;
				}
				String imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				// Both values go through Uri.encode, so a leading "+" in the number reaches the
				// server as %2B and not as a space.
				String url = "https://service.example/appsapi/registrationrequest.php?mobile="
						+ Uri.encode(mobile) + "&imei=" + Uri.encode(imei);
				myAsyncTask = new BgTask(RegisterActivity.this, RegisterActivity.this, url, true);
				myAsyncTask.execute();
			}
		});
	}

	@Override
	public void onSuccess(String result, boolean Flag) {
		try {
			JSONObject reader = new JSONObject(result);
			// Response is read before Status is checked, so a reply without a Response object ends
			// in the catch and the user sees nothing.
			JSONObject json = reader.getJSONObject("Response");
			if (reader.getString("Status").toLowerCase().equals("ok")) {
				Config.setRegisteredMobile(this, mobile);
				PreferenceManager.getDefaultSharedPreferences(this).edit()
						.putInt("RequestNo", json.getInt("RequestNo")).commit();
				startActivity(new Intent(this, OtpActivity.class));
				finish();
			} else {
				CustomToast.show(this, json.getString("ShowMessage"));
			}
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
		CustomToast.show(this, message);
	}
}
