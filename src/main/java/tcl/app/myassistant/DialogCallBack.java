/*
 * Shows a modal message dialog with an optional header and close button and reports the button
 * pressed through a callback. The constructor stores the callback in a static field that the
 * button listeners read, so an instance must be created before a button is pressed. The dialog is
 * also held statically, so the listeners dismiss whichever dialog show created most recently.
 */
package tcl.app.myassistant;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DialogCallBack {

	public static Dialog dialog;
	/**
	 * Shared by every instance, so each new instance replaces the callback for all open dialogs.
	 */
	public static DialogCallBackInterface myDoSomethingCallBack = null;

	public static SharedPreferences sp;

	public DialogCallBack(DialogCallBackInterface callback) {
		myDoSomethingCallBack = callback;
	}

	/**
	 * HeaderFlage shows HeaderTitle in the header, and CloseButtonFlage shows the close button;
	 * when false, that part stays hidden.
	 */
	public static void show(Context context, String Msg, boolean HeaderFlage,
			String HeaderTitle, boolean CloseButtonFlage) {

		dialog = new Dialog(context);
		dialog.getWindow().setGravity(Gravity.CENTER);

		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();

		dialog.getWindow().setAttributes(layoutParams);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_callback);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));

		
		
		RelativeLayout rltHeader=(RelativeLayout) dialog.findViewById(R.id.Header);
		TextView tvHeader = (TextView) dialog.findViewById(R.id.textViewHeader);
		
		// Hidden by default, so a header appears only when the flag asks for it.
		rltHeader.setVisibility(View.GONE);
		if(HeaderFlage){
			
			rltHeader.setVisibility(View.VISIBLE);
			tvHeader.setText(HeaderTitle);
			
		}
		
		
		
		TextView tvDescription = (TextView) dialog.findViewById(R.id.tvDescription);
		tvDescription.setText(Msg);
		tvDescription.setTypeface(Config.getCustomFonts(context));

		dialog.show();
		// Touches outside do not close the dialog, so it ends only through a button and the
		// callback always learns the choice.
		dialog.setCanceledOnTouchOutside(false);
		

		Button btnClose=(Button) dialog.findViewById(R.id.btnclose);
		
		btnClose.setVisibility(View.GONE);
		if(CloseButtonFlage){
			btnClose.setVisibility(View.VISIBLE);
			
		}
		
		btnClose.setBackground(new ColorDrawable(Color.TRANSPARENT));
		
		
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog.dismiss();
				// Dismisses first, then reports "NO" to the stored callback.
				myDoSomethingCallBack.catchNOResponse("NO");

			}
		});

		Button btnOK = (Button) dialog.findViewById(R.id.btnOK);
		btnOK.setBackground(new ColorDrawable(Color.TRANSPARENT));

		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog.dismiss();
				// Dismisses first, then reports "OK" to the stored callback.
				myDoSomethingCallBack.catchOKResponse("OK");

			}
		});
	}

	public interface DialogCallBackInterface {
		public void catchOKResponse(String Msg);

		public void catchNOResponse(String Msg);

	}
}
