/*
 * Reads incoming SMS broadcasts while the OTP screen is running and passes a code from a matching
 * message to OtpActivity. Message parts are joined, checked for "MCN", split on spaces, and the
 * first word Config.isNumeric accepts is handed to getMyCurrentOtp.
 */
package tcl.app.myassistant;

import activity.OtpActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

public class IncomingOTPSms extends BroadcastReceiver {

	public static Context ctx;

	@Override
	public void onReceive(Context context, Intent intent) {

		ctx = context;
		// Retrieves a map of extended data from the intent.
		final Bundle bundle = intent.getExtras();

		if (bundle != null) {

			// Messages arriving while the OTP screen is not running are ignored.
			if (OtpActivity.OtpActivityIsRunning) {

				final Object[] pdusObj = (Object[]) bundle.get(SMS_BUNDLE);

				String str = "";

				// Bodies are joined with no separator, so a long SMS sent in several parts reads
				// as one text.
				for (int i = 0; i < pdusObj.length; i++) {

					SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);

					String message = currentMessage.getMessageBody().toString();

					currentMessage.getOriginatingAddress();

					currentMessage.getTimestampMillis();

					str += message;
				}

				if (str.contains("Your MCN") || str.contains("MCN")) {
					// Splitting on single spaces leaves punctuation attached to words.
					String[] splited = str.split(" ");

					// the first numeric word is taken as the OTP
					for (int i = 0; i < splited.length; i++) {

						boolean isNumber = Config.isNumeric(splited[i]);

						if (isNumber) {
							// The code goes to a new OtpActivity object rather than the running
							// screen.
							OtpActivity otpActivity = new OtpActivity();
							otpActivity.getMyCurrentOtp(splited[i]);
							break;

						}

					}
				}
			}
		}

	}

	public static final String SMS_BUNDLE = "pdus";

}
