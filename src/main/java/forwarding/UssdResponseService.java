package forwarding;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the phone app's USSD reply window and broadcasts its message to MyAssistActivity, which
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
        intent.putExtra("extra_message", TextUtils.join(" ", replyTexts(event.getSource(), new ArrayList<CharSequence>())));
        sendBroadcast(intent);
    }

    /** The texts in the reply window, less its buttons' labels. */
    private static List<CharSequence> replyTexts(AccessibilityNodeInfo node, List<CharSequence> texts) {
        if (node == null) {
            return texts;
        }
        if (!TextUtils.isEmpty(node.getText()) && !Button.class.getName().equals(String.valueOf(node.getClassName()))) {
            texts.add(node.getText());
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            replyTexts(node.getChild(i), texts);
        }
        return texts;
    }

    @Override
    public void onInterrupt() {
    }
}
