package tcl.app.myassistant;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Settings, preference keys and small helpers shared by the screens.
 */
public class Config {

	/** Preference key of the 4:3 list height that MyAssistActivity stores. */
	public static final String Key4By3Hight = "Key4By3Hight";
	/** Contacts read per page. */
	public static final int ContactCount = 50;
	/** The profile's numbers, filled by BgTaskDidList. */
	public static ArrayList<String> arrListDidList = new ArrayList<String>();

	public static Typeface getCustomFonts(Context ctx) {
		return Typeface.createFromAsset(ctx.getAssets(), "fonts/pts4.ttf");
	}

	public static Typeface getCustomBoldFonts(Context ctx) {
		return Typeface.create(getCustomFonts(ctx), Typeface.BOLD);
	}

	// A non-empty run of digits, e.g. "1234"
	public static boolean isNumeric(String str) {
		return str.matches("[0-9]+");
	}

	// At least 10 digits, optionally led by "+", e.g. "9876543210" or "+919876543210"
	public static boolean isValidMno(String mno) {
		return mno.matches("\\+?[0-9]{10,}");
	}

	public static String getLast10DigitMno(String mno) {
		return mno.substring(mno.length() - 10);
	}

	public static String getColoredSpanned(String text, String color) {
		return "<font color=" + color + "><b>" + text + "</b></font>";
	}

	/**
	 * The display name of the last contact whose number matches, or "X-X" when there is none.
	 */
	public static String getContactName(Context ctx, String mno) {
		String name = "X-X";
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(mno));
		Cursor phones = ctx.getContentResolver().query(uri,
				new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
		if (phones != null) {
			while (phones.moveToNext()) {
				String found = phones.getString(phones.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
				if (found != null && !found.isEmpty()) {
					name = found;
				}
			}
			phones.close();
		}
		return name;
	}

	/** Calls the number, or dials a USSD code such as "##004#" ("#" is encoded in the tel: URI). */
	public static void makeCall(Context ctx, String mno) {
		if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
			CustomToast.show(ctx, "Permission not granted");
			return;
		}
		ctx.startActivity(new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", mno, null)));
	}

	/** Opens the SMS app for the number with the chosen reply SMS as its text. */
	public static void sendMessage(Context ctx, String mno) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", mno, null));
		intent.putExtra("sms_body", sp.getString("KeySetedReplyMsg", getAllTemplate().get(0)));
		ctx.startActivity(intent);
	}

	public static void setRegisteredMobile(Context ctx, String mno) {
		save(ctx, "Req_No", mno);
	}

	public static void setProfileId(Context ctx, String profileId) {
		save(ctx, "ProfileId", profileId);
	}

	public static void setVirtualId(Context ctx, String virtualDid) {
		save(ctx, "VirtualDid", virtualDid);
	}

	public static void setDid(Context ctx, String did) {
		save(ctx, "Did", did);
	}

	private static void save(Context ctx, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(key, value).commit();
	}

	/** Stores "KeyDeviceIsPhone": true below a large screen. */
	public static void setDeviceType(Context ctx) {
		int size = ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		PreferenceManager.getDefaultSharedPreferences(ctx).edit()
				.putBoolean("KeyDeviceIsPhone", size < Configuration.SCREENLAYOUT_SIZE_LARGE).commit();
	}

	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The reply SMS templates that a user picks from. */
	public static ArrayList<String> getAllTemplate() {
		return new ArrayList<String>(Arrays.asList(
				"Sorry, I missed your call. I will call you back soon.",
				"I am busy right now, please send me an SMS.",
				"I am in a meeting, I will call you later.",
				"I am driving, I will call you back shortly.",
				"Please call me after some time."));
	}
}
