/*
 * Stand-in for Facebook's SDK (no Facebook servers here): sdkInitialize only keeps the
 * application context.
 */
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
