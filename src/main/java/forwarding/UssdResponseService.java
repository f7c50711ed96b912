package forwarding;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

/**
 * Reads the phone app's USSD reply window and broadcasts its text to MyAssistActivity, which
 * shows it on the Home tab.
 */
public class UssdResponseService extends AccessibilityService {

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // The network's reply comes up as the phone app's alert dialog
        if (event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                || !String.valueOf(event.getClassName()).contains("AlertDialog")) {
            return;
        }
        Intent intent = new Intent("activity.MyAssistActivity");
        intent.putExtra("extra_package", String.valueOf(event.getPackageName()));
        intent.putExtra("extra_message", TextUtils.join(" ", event.getText()));
        sendBroadcast(intent);
    }

    @Override
    public void onInterrupt() {
    }
}
