/*
 * Stand-in for the Flurry analytics agent: an outside service that is not rebuilt here.
 * It sends nothing; it only logs what it is given.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "start session " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "end session " + context.getClass().getSimpleName());
	}

	public static void logEvent(String event) {
		Log.i(TAG, "event " + event);
	}
}
