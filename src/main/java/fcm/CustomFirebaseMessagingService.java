/*
 * Turns incoming Firebase data messages into high-priority notifications. onMessageReceived reads
 * the "message", "alertId" and "alertDateTime" payload entries, takes the first numeric word of
 * the message as a phone number and hands both to myCustomNotifiaction. That method swaps the
 * number for the matching contact name when one exists, highlights the number or name in bold red,
 * shows the alert time as summary text, and makes a tap open MyAssistActivity with extra "My_Fcm"
 * set to 2. Any exception on the way, such as a missing payload key or a failed contact query, is
 * caught and printed, and then no notification is shown.
 */
package fcm;

import activity.MyAssistActivity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.TaskStackBuilder;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

import tcl.app.myassistant.Config;
import tcl.app.myassistant.R;

public class CustomFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Static reference to the service, set again on each message before use.
     */
    private static Context ctx;
    public static final String NOTIFICATION_DATA = "NOTIFICATION_DATA";
    private static final String TAG = CustomFirebaseMessagingService.class.getSimpleName();
    SharedPreferences sp;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        ctx=this;
        sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        try{
            // A missing key makes get return null and toString throw, so a payload lacking any of
            // the three entries shows nothing.
            String message = remoteMessage.getData().get("message").toString();
            String alertId = remoteMessage.getData().get("alertId").toString();
            String alertDateTime = remoteMessage.getData().get("alertDateTime").toString();
            // Yields "-X-" when the message has no numeric word, and that value then matches no
            // contact and no text below, so the message is shown without highlighting.
            String getMno = getMobileFromNotification(message);
            myCustomNotifiaction(message,getMno,alertDateTime);

        }catch(Exception e){
            e.printStackTrace();
        }
    }


    public static String forUsingNotificationdate = "";
    public static String EventName;
    public static String CamName;
    public static String StorName;
    public void myCustomNotifiaction(String Message,String Mno,String AlerTime){
        Spannable sb1 = new SpannableString(Message);
        sb1.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, Message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sb1.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, Message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }


        Notification.Builder mBuilder = new Notification.Builder(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setColor(Color.parseColor("#ff3333"));
            // The full text shows on the lock screen.
            mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }

        mBuilder.setPriority(Notification.PRIORITY_MAX);
        mBuilder.setWhen(0);

        mBuilder.setSmallIcon(R.mipmap.noty_fcm);
        mBuilder.setContentTitle("My Assistant");

        long NotyId = 545;

        // Show the contact name instead of the number when the caller is in the contacts
        String getName = getContactName(ctx, Mno);
        // getContactName returns "-X-" when nothing matches, so this check chooses between showing
        // the name and showing the plain number.
        if (!getName.equals("-X-")) {
            // A plain text replacement, so a name holding "$" or a backslash is kept as it is.
            // Every occurrence of the number is replaced, e.g. "Call from 98765 missed" becomes
            // "Call from Home missed".
            String text = Message.replace(Mno, getName);

            Spannable sb = getColoredString(text, getName);
            mBuilder.setContentText(sb);

        } else {
            Spannable sb = getColoredString(Message, Mno);
            mBuilder.setContentText(sb);
        }
        mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);

        // The expanded view makes the same name-or-number choice as the collapsed content text
        // above, and adds the alert time as its summary.
        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();

        if (!getName.equals("-X-")) {
            String text = Message.replace(Mno, getName);
            SpannableStringBuilder sb = getColoredString(text, getName);
            bigTextStyle.bigText(sb);

        } else {
            Spannable sb = getColoredString(Message, Mno);
            bigTextStyle.bigText(sb);
        }
        SpannableString sbTtimes = new SpannableString(AlerTime);
        sbTtimes.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, AlerTime.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        bigTextStyle.setSummaryText(sbTtimes);
        mBuilder.setStyle(bigTextStyle);

        Intent resultIntent = new Intent(this, MyAssistActivity.class);
        resultIntent.putExtra("My_Fcm", 2);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(MyAssistActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        Uri uri = Uri.parse("content://" + NotyId);
        resultIntent.setData(uri);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching PendingIntent and refreshes
        // its extras instead of creating a new one for each notification. The stack built from the
        // parent activities declared for MyAssistActivity is what Back returns through.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Random rand = new Random();
        // Ids fall in 1..50, so notifications usually stay separate, but one that draws the id of
        // a notification still shown replaces it.
        int notificationId = rand.nextInt(50) + 1;

        mNotificationManager.notify(notificationId, mBuilder.build());
    }


    /**
     * Finds the first case-insensitive occurrence of subString, colors the whole text dark gray
     * and that occurrence bold red. For example, "Call from Home" with "home" gives start 10 and
     * end 14. When subString is absent, indexOf gives -1 and only the gray applies.
     */
    public static SpannableStringBuilder getColoredString(String longTextMessage, String subString) {
        int startIndex = longTextMessage.toUpperCase().indexOf(subString.toUpperCase());
        int endIndex = startIndex + subString.length();  // the correct end index
        SpannableStringBuilder elegantTextSpannableStringBuilder = new SpannableStringBuilder(longTextMessage);
        elegantTextSpannableStringBuilder.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, longTextMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            elegantTextSpannableStringBuilder.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, longTextMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Highlight the substring in bold red, only when it occurs in the text
        if (startIndex >= 0) {
            elegantTextSpannableStringBuilder.setSpan(new ForegroundColorSpan(Color.RED), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            elegantTextSpannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return elegantTextSpannableStringBuilder;
    }

    /**
     * Looks the number up through the contacts PhoneLookup filter, which needs the contacts read
     * permission. Without it the query throws and the catch in onMessageReceived drops the
     * notification. With several matches the last row's name wins, and a null or empty name
     * becomes "-X-".
     */
    public String getContactName(Context context, String mno) {
        String name = "";
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(mno));

        final String[] projection = new String[]{
                ContactsContract.Contacts.DISPLAY_NAME
        };

        final Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

        while (cursor.moveToNext()) {
            name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        }
        cursor.close();
        if (name == null || name.isEmpty() || name.length() == 0) {
            name = "-X-";
        }

        return name;
    }


    // Returns the first numeric word of the message, or "-X-" when there is none
    public String getMobileFromNotification(String Msg) {
        String MNO = "-X-";
        try {

            // Words are split on single spaces only, so a number with punctuation attached stays
            // one word and counts only if Config.isNumeric accepts it.
            String[] splited = Msg.split(" ");
            for (int i = 0; i < splited.length; i++) {
                boolean isNumber = Config.isNumeric(splited[i]);

                if (isNumber) {
                    MNO = splited[i];
                    break;
                } else {
                    MNO = "-X-";
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return MNO;
    }
}
