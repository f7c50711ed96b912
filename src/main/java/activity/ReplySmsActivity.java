/*
 * Adds the typed text to the JSON array stored under "KeyReplyMsg" after setting every existing
 * entry's isChecked to "false", so afterwards only the newest entry is checked. Empty input only
 * shows a toast. If the stored array cannot be parsed, the error is printed and the screen stays
 * open.
 */
package activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;

import tcl.app.myassistant.CustomToast;
import tcl.app.myassistant.R;

/**
 * The user's own reply SMS. Saved into "KeyReplyMsg" as the checked entry, the earlier ones
 * unchecked, where FrgReplySmsDialog takes its choice from.
 */
public class ReplySmsActivity extends AppCompatActivity {

	EditText etReplySms;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reply_sms);
		etReplySms = (EditText) findViewById(R.id.etReplySms);

		findViewById(R.id.btnSaveReplySms).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = etReplySms.getText().toString().trim();
				if (text.isEmpty()) {
					CustomToast.show(ReplySmsActivity.this, "Please write your reply SMS");
					return;
				}
				try {
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ReplySmsActivity.this);
					// A missing key starts from an empty array. For example, one stored entry
					// marked "true" ends up marked "false", and the new entry is added after it
					// marked "true".
					JSONArray saved = new JSONArray(sp.getString("KeyReplyMsg", "[]"));
					for (int i = 0; i < saved.length(); i++) {
						saved.getJSONObject(i).put("isChecked", "false");
					}
					// isChecked is stored as the string "true" or "false", not as a JSON boolean.
					saved.put(new JSONObject().put("KeyReplyMsg", text).put("isChecked", "true"));
					sp.edit().putString("KeyReplyMsg", saved.toString()).commit();
					CustomToast.show(ReplySmsActivity.this, "Reply SMS saved");
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
