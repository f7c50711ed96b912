package fcm;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Firebase calls onTokenRefresh on this service whenever the instance ID token is rotated.
 */
public class CustomFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = CustomFirebaseInstanceIDService.class.getSimpleName();
    SharedPreferences sp;

    @Override
    public void onTokenRefresh() {
        String Token = FirebaseInstanceId.getInstance().getToken();
        // MyAssistActivity sends the stored token again on its next start while it isn't marked sent
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.edit().putString("KeyFcmToken", Token).putBoolean("KeyFcmRegistrationOK", false).commit();
    }

}
