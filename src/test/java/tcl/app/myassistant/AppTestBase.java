package tcl.app.myassistant;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StubServer;

/** Runs each test against its own stub server, which HitUrl reaches through myassistant.server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StubServer server;
    protected Application app;
    protected SharedPreferences sp;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        sp = PreferenceManager.getDefaultSharedPreferences(app);
        server = startServer(new File("stubs/server/data"));
    }

    /** A server on the given data folder instead of the default one. */
    protected StubServer startServer(File data) throws Exception {
        if (server != null) {
            server.stop();
        }
        server = new StubServer(0, data);
        System.setProperty("myassistant.server", server.url());
        return server;
    }

    /** A copy of the default data folder with calls.txt replaced by these lines. */
    protected File dataWithCalls(String... calls) throws Exception {
        File folder = Files.createTempDirectory("stub-data").toFile();
        for (File file : new File("stubs/server/data").listFiles()) {
            Files.copy(file.toPath(), new File(folder, file.getName()).toPath());
        }
        Files.write(new File(folder, "calls.txt").toPath(), String.join("\n", calls).getBytes("UTF-8"));
        return folder;
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        System.clearProperty("myassistant.server");
    }

    /** Lets the main looper and background work run until the condition holds (10 s at most). */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Waits for the next activity the app starts, and takes it off the list. */
    protected Intent nextActivity() throws InterruptedException {
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    protected static String lastToast() {
        return ShadowToast.getLatestToast() == null ? null : text(ShadowToast.getLatestToast().getView(), R.id.toast_content);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Registers the mobile with the server as OTP verification does, and stores the profile. */
    protected void registered(String mobile) throws Exception {
        String request = HitUrl.hitUrl("https://service.example/appsapi/registrationrequest.php?mobile=" + mobile + "&imei=x");
        int reqNo = new JSONObject(request).getJSONObject("Response").getInt("RequestNo");
        String reply = HitUrl.hitUrl("https://service.example/appsapi/verifyregistrationrequest.php?mobile=" + mobile
                + "&imei=x&otp=" + server.lastOtp() + "&reqid=" + reqNo);
        JSONObject json = new JSONObject(reply).getJSONObject("Response");
        sp.edit().putString("Req_No", mobile).putString("ProfileId", json.getString("ProfileId"))
                .putString("VirtualDid", json.getString("VirtualDid")).putString("Did", json.getString("Did"))
                .putBoolean("KeyRegistrationComplete", true).commit();
    }
}
