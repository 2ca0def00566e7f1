/*
 * Stand-in for the Flurry analytics SDK, whose served builds have no init(Context, String).
 * It sends nothing anywhere: it keeps the key it was given and the number of open sessions,
 * and logs each call with them.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";
    private static String apiKey;
    private static int openSessions;

    private FlurryAgent() {
    }

    public static void init(Context context, String key) {
        apiKey = key;
        Log.i(TAG, "init with key " + apiKey);
    }

    public static void onStartSession(Context context) {
        openSessions++;
        Log.i(TAG, "session started with key " + apiKey + ", open sessions: " + openSessions);
    }

    public static void onEndSession(Context context) {
        openSessions--;
        Log.i(TAG, "session ended with key " + apiKey + ", open sessions: " + openSessions);
    }
}
