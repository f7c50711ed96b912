/*
 * onPreExecute shows the dialog on the main thread, and doInBackground calls HitUrl.hitUrl with
 * the stored URL. onPostExecute then dismisses the dialog and sends a null or "400" reply to
 * onError and any other reply to onSuccess, together with the flag.
 */
package tcl.app.myassistant;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.RelativeLayout;

/**
 * Fetches a URL off the main thread and hands the reply to BgTaskInterface. With flag true a
 * progress dialog shows while it runs, and cancelling it reports onCancel().
 */
public class BgTask extends AsyncTask<Void, Void, String> {

	BgTaskInterface myDoSomethingCallBack;
	Context ctx;
	String Url;
	ProgressDialog barProgressDialog;
	/**
	 * Also decides whether there is a dialog to dismiss, and is passed back to onSuccess.
	 */
	boolean Flag;

	public BgTask(BgTaskInterface myCallBack, Context context, String strUrl, boolean flag) {
		this.myDoSomethingCallBack = myCallBack;
		this.ctx = context;
		this.Url = strUrl;
		this.Flag = flag;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (Flag) {
			barProgressDialog = ProgressDialog.show(ctx, "", "");
			barProgressDialog.setContentView(R.layout.new_pro_dark_ractangle);
			barProgressDialog.getWindow().setGravity(Gravity.TOP);
			RelativeLayout relativeLayoutProgressBar = (RelativeLayout) barProgressDialog.findViewById(R.id.progressBarRelativeLayout);
			relativeLayoutProgressBar.setGravity(Gravity.CENTER);
			barProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			barProgressDialog.setCanceledOnTouchOutside(false);
			// Back cancels the dialog, which only calls the callback's onCancel. The callers shown
			// then cancel this task themselves.
			barProgressDialog.setCancelable(true);
			barProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					myDoSomethingCallBack.onCancel();
				}
			});
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		return HitUrl.hitUrl(Url);
	}

	/**
	 * Once cancel(true) has been called, AsyncTask runs onCancelled instead of this method, so
	 * neither onError nor onSuccess is called.
	 */
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (Flag) {
			barProgressDialog.dismiss();
		}
		// HitUrl answers "400" when the request failed
		if (result == null || result.trim().equals("400")) {
			// The reply is trimmed only for this check; onSuccess receives it untrimmed.
			myDoSomethingCallBack.onError("Server not responding.");
		} else {
			myDoSomethingCallBack.onSuccess(result, Flag);
		}
	}

	public interface BgTaskInterface {
		void onSuccess(String result, boolean Flag);

		void onCancel();

		void onError(String message);
	}
}
