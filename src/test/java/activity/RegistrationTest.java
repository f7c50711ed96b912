package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import tcl.app.myassistant.AppTestBase;
import tcl.app.myassistant.R;

public class RegistrationTest extends AppTestBase {

    @Test
    public void splashShowsVersionThenOpensTheFirstRunScreen() throws Exception {
        MyAssistantSplashActivity splash = Robolectric.buildActivity(MyAssistantSplashActivity.class).setup().get();
        assertEquals("V 1.0", text(splash, R.id.tvAppVersion));
        assertTrue(text(splash, R.id.tvCopyRight).startsWith("© " + Calendar.getInstance().get(Calendar.YEAR)));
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
        sp.edit().putBoolean("KeyRegistrationComplete", true).putString("KeyIMSI", "404450000000001").commit();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("404450000000002");
        Robolectric.buildActivity(MyAssistantSplashActivity.class).setup();
        assertEquals("Sim Card Changed", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.textViewHeader));
        Thread.sleep(3300);
        until(() -> true);
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
    }
}
