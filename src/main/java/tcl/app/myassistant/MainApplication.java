package tcl.app.myassistant;

import android.app.Application;

import com.facebook.FacebookSdk;

/**
 * Initializes the Facebook SDK once, when the application process starts.
 */
public class MainApplication extends Application{
	  @Override
	  public void onCreate() {
	    super.onCreate();
	    FacebookSdk.sdkInitialize(getApplicationContext());
	  }
	}
