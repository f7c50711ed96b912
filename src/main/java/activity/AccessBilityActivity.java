/*
 * A screen with two buttons. One opens the system accessibility settings and leaves this activity
 * in place. The other starts RegisterActivity and finishes this one.
 */
package activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import tcl.app.myassistant.R;

/**
 * First run: asks the user to switch on the app's USSD accessibility service, then goes on to
 * registration.
 */
public class AccessBilityActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accessibility);

		findViewById(R.id.btnOpenAccessibility).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
			}
		});

		findViewById(R.id.btnGotoRegister).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AccessBilityActivity.this, RegisterActivity.class));
				// Finishing here takes this screen off the back stack, so Back from registration
				// does not return to it.
				finish();
			}
		});
	}
}
