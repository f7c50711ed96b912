/*
 * Shows a brief message in a custom white-text layout near the bottom of the screen. The static
 * toastCustom keeps the last toast shown, so each call cancels it before showing the new one.
 */
package tcl.app.myassistant;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class CustomToast {

	public static Toast toastCustom = null;

	public static final void show(Context context, String Msg) {

		if (context != null) {
			// The application's context, so the toast kept below holds no activity
			context = context.getApplicationContext();
			LayoutInflater inflater = LayoutInflater.from(context);
			View layout = inflater.inflate(R.layout.toast_layout, null, false);
			TextView tv = (TextView) layout.findViewById(R.id.toast_content);
			tv.setText(Msg);
			tv.setTextColor(Color.parseColor("#ffffff"));
			// Cancelling here stops quick repeated calls from queuing toasts one after another.
			if (toastCustom != null)
				toastCustom.cancel();

			toastCustom = new Toast(context);
			// Shifted 300 pixels up from the bottom edge.
			toastCustom.setGravity(Gravity.BOTTOM, 0, 300);
			toastCustom.setDuration(Toast.LENGTH_SHORT);
			toastCustom.setView(layout);
			toastCustom.show();

		}

	}
}
