/*
 * Walks the sign-up flow from splash to main screen. The splash routes by stored registration
 * state and by SIM, and the first-run screen leads to accessibility settings and to registration.
 * Registration makes the test server send an OTP SMS. The OTP screen then checks the code, either
 * typed or read from an incoming SMS, stores the profile and opens the main screen. The otpScreen
 * helper requests an OTP straight from the registration endpoint and stores the request number, so
 * OTP tests can start on that screen without passing through the register screen.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.Calendar;

import tcl.app.myassistant.AppTestBase;
import tcl.app.myassistant.HitUrl;
import tcl.app.myassistant.R;

public class RegistrationTest extends AppTestBase {

    @Test
    public void splashShowsVersionThenOpensTheFirstRunScreen() throws Exception {
        MyAssistantSplashActivity splash = Robolectric.buildActivity(MyAssistantSplashActivity.class).setup().get();
        assertEquals("V 1.0", text(splash, R.id.tvAppVersion));
        // The year is read from the clock when the test runs, so this check holds in any year.
        assertTrue(text(splash, R.id.tvCopyRight).startsWith("© " + Calendar.getInstance().get(Calendar.YEAR)));
        // With no stored registration flag, the splash goes to the first-run accessibility screen.
        assertEquals(AccessBilityActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void splashOpensTheMainScreenOnceRegistered() throws Exception {
        sp.edit().putBoolean("KeyRegistrationComplete", true).commit();
        Robolectric.buildActivity(MyAssistantSplashActivity.class).setup();
        assertEquals(MyAssistActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void splashAsksToRegisterAgainAfterASimChange() throws Exception {
        // The stored IMSI and the phone's subscriber id differ only in the last digit, and the
        // splash treats that as a SIM change.
        sp.edit().putBoolean("KeyRegistrationComplete", true).putString("KeyIMSI", "404450000000001").commit();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("404450000000002");
        Robolectric.buildActivity(MyAssistantSplashActivity.class).setup();
        assertEquals("Sim Card Changed", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.textViewHeader));
        // Sleeping past the splash delay and letting queued work run confirms that no activity
        // starts on its own while the dialog is up. Only OK leads on to registration.
        Thread.sleep(3300);
        until(() -> true);
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void splashWithoutASimClosesOnOk() throws Exception {
        // A stored IMSI with no subscriber id set on the phone gives the No Sim Card dialog, and
        // its OK finishes the splash.
        sp.edit().putString("KeyIMSI", "404450000000001").commit();
        MyAssistantSplashActivity splash = Robolectric.buildActivity(MyAssistantSplashActivity.class).setup().get();
        assertEquals("No Sim Card", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.textViewHeader));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstRunScreenOpensAccessibilitySettingsThenRegistration() throws Exception {
        AccessBilityActivity first = Robolectric.buildActivity(AccessBilityActivity.class).setup().get();
        first.findViewById(R.id.btnOpenAccessibility).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        first.findViewById(R.id.btnGotoRegister).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerSendsTheOtpAndOpensTheOtpScreen() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.etMobile)).setText("98765 4321");
        // A number with a space in it is refused locally before any request, so the server records
        // no SMS.
        register.findViewById(R.id.btnRegister).performClick();
        assertEquals("Please enter a valid mobile number", lastToast());
        assertNull(server.lastSms());

        ((EditText) register.findViewById(R.id.etMobile)).setText("9876543210");
        register.findViewById(R.id.btnRegister).performClick();
        assertEquals(OtpActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(server.lastSms().startsWith("Your MCN verification code is "));
        // On success the mobile is kept under Req_No and the server's request number under
        // RequestNo, the same two keys that otpScreen writes before opening the OTP screen.
        assertEquals("9876543210", sp.getString("Req_No", null));
        assertTrue(sp.getInt("RequestNo", 0) > 0);
    }

    /** The OTP screen after a registration request for this mobile. */
    private OtpActivity otpScreen(String mobile) throws Exception {
        // The imei parameter is a fixed value. The reply's Response.RequestNo is stored under the
        // same keys the register screen uses, so the OTP screen built next finds them.
        String reply = HitUrl.hitUrl("https://service.example/appsapi/registrationrequest.php?mobile=" + mobile + "&imei=x");
        int requestNo = new JSONObject(reply).getJSONObject("Response").getInt("RequestNo");
        sp.edit().putString("Req_No", mobile).putInt("RequestNo", requestNo).commit();
        return Robolectric.buildActivity(OtpActivity.class).setup().get();
    }

    /** Types the OTP and taps the button, past its two-second guard against double taps. */
    private void submit(OtpActivity otp, String code) {
        ((EditText) otp.findViewById(R.id.etOtp)).setText(code);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        otp.findViewById(R.id.btnClick).performClick();
    }

    @Test
    public void wrongOtpShowsTheServersMessageAndTheRightOneOpensTheMainScreen() throws Exception {
        OtpActivity otp = otpScreen("9876543210");
        String right = server.lastOtp();
        // The wrong code is whichever of 1234 and 4321 differs from the real OTP, so it can never
        // be right by chance.
        submit(otp, right.equals("1234") ? "4321" : "1234");
        // The second submit needs the button enabled again, so the wait checks the button as well
        // as the toast.
        until(() -> otp.findViewById(R.id.btnClick).isEnabled() && ShadowToast.getLatestToast() != null);
        assertEquals("Invalid OTP, please try again.", lastToast());

        submit(otp, right);
        assertEquals(MyAssistActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(sp.getBoolean("KeyRegistrationComplete", false));
        // A successful check stores the profile id, the virtual number and the DID that the server
        // returned for this mobile.
        assertEquals("1001", sp.getString("ProfileId", null));
        assertEquals("9212001001", sp.getString("VirtualDid", null));
        assertEquals("8010001001", sp.getString("Did", null));
    }

    @Test
    public void afterARefusedOtpTheCountdownRunsAgainAndTheResentOtpIsAccepted() throws Exception {
        OtpActivity otp = otpScreen("9876543210");
        Button button = otp.findViewById(R.id.btnClick);
        submit(otp, server.lastOtp().equals("1111") ? "2222" : "1111");
        until(() -> "Invalid OTP, please try again.".equals(lastToast()));
        // Setting the static countdown to one second lets the button turn into Resend OTP without
        // waiting out the full count.
        OtpActivity.reSendSecond = 1;
        until(() -> button.getText().toString().equals("Resend OTP"));
        // With the server stopped, an empty submit on Resend OTP fails with Server not responding,
        // and the button keeps its Resend OTP label so the user can try again.
        server.stop();
        submit(otp, "");
        until(() -> "Server not responding.".equals(lastToast()));
        assertEquals("Resend OTP", button.getText().toString());
        startServer(new File("stubs/server/data"));
        // The resend counts as done once OtpActivity.RequestNo has changed from the first request
        // and matches the stored preference.
        int first = OtpActivity.RequestNo;
        submit(otp, "");
        until(() -> OtpActivity.RequestNo != first && OtpActivity.RequestNo == sp.getInt("RequestNo", 0));
        // Submitting the newest OTP succeeds, which shows the check now runs against the resent
        // request.
        submit(otp, server.lastOtp());
        assertEquals(MyAssistActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void otpSmsIsReadWhileTheOtpScreenIsUp() throws Exception {
        otpScreen("9876543210");
        // The broadcast carries one PDU under pdus with format 3gpp, the shape SMS_RECEIVED
        // receivers read. Its body is the OTP SMS the server last sent.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{smsPdu("5566", server.lastSms())}).putExtra("format", "3gpp");
        app.sendBroadcast(sms);
        // The incoming SMS alone is enough for the OTP screen to verify and move on, with no tap.
        assertEquals(MyAssistActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals("1001", sp.getString("ProfileId", null));
    }

    /** An SMS-DELIVER PDU in UCS-2, as the phone hands it to SMS_RECEIVED receivers. */
    private static byte[] smsPdu(String from, String body) throws Exception {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // The third byte is the number of sender digits, not the number of bytes they take.
        pdu.write(new byte[]{0x00, 0x04, (byte) from.length(), (byte) 0x81});
        // Digits are packed two per byte with each pair swapped, and an odd count is padded with
        // F. So 5566 gives 0x55 0x66, and 123 would become 123F and give 0x21 0xF3.
        String digits = from.length() % 2 == 1 ? from + "F" : from;
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(new byte[]{0x00, 0x08, 0x62, 0x21, 0x71, 0x41, 0x00, 0x00, 0x00});
        // The body goes as UTF-16 big-endian, preceded by its byte length, so a 30-character body
        // writes a length byte of 60.
        byte[] text = body.getBytes("UTF-16BE");
        pdu.write(text.length);
        pdu.write(text);
        return pdu.toByteArray();
    }
}
