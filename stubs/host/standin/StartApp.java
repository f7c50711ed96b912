/*
 * Stand-in for the Android host, run by the README's start command: it starts the backend stub
 * server, points the app at it (myassistant.server), registers the device's empty contacts
 * provider, then under Robolectric launches the manifest's launcher activity as Android does and
 * follows each screen that the app opens by itself, printing its visible texts and saving a PNG of
 * it under target/screens. It plays the host's part and nothing more: it taps nothing.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer(0, new File("stubs/server/data"));
        System.setProperty("myassistant.server", server.url());
        ContactsStandIn.install();
        Application app = RuntimeEnvironment.getApplication();
        File folder = new File("target/screens");
        folder.mkdirs();

        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int n = 1; next != null; n++) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(type, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("screen " + n + ": " + type.getSimpleName());
            View root = screen.getWindow().getDecorView();
            printTexts(root);
            File png = new File(folder, n + "-" + type.getSimpleName() + ".png");
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  saved " + png.getAbsolutePath());
            next = nextScreen(app);
        }
        server.stop();
    }

    /** The activity that the app opens by itself within five seconds, or null. */
    private static Intent nextScreen(Application app) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (shadowOf(app).peekNextStartedActivity() != null) {
                return shadowOf(app).getNextStartedActivity();
            }
        }
        return null;
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
