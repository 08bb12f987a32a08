package de.norlerix.livewallpaper.rivercastle.full;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service, which can't be had here: each event, with its values, goes
 * to the Android log, inside the session that the wallpaper service starts and stops. Which
 * surface times count as valid is decided for real.
 */
public final class AnalyticsMaster {
	private static final String TAG = "AnalyticsMaster";
	/** Longer than a week on the screen is taken for a clock that jumped. */
	private static final int MAX_VALID_TIMESPAN_SEC = 7 * 24 * 60 * 60;
	private static boolean sSessionOpen = false;
	private static String sAppVersion = "unknown";

	private AnalyticsMaster() {
	}

	public static synchronized void startTrackingSession(Context context) {
		sSessionOpen = true;
		track("session_start", context.getPackageName());
	}

	public static synchronized void stopTrackingSession() {
		track("session_stop", sAppVersion);
		sSessionOpen = false;
	}

	public static synchronized void setAppVersion(String version) {
		sAppVersion = version;
	}

	public static void trackEventStateChange(String state) {
		track("state", state);
	}

	public static void trackEventStateChange(String state, int value) {
		track("state", state + " " + value);
	}

	public static boolean checkIsValidTimespan(int seconds) {
		return seconds >= 0 && seconds < MAX_VALID_TIMESPAN_SEC;
	}

	public static void trackEventPrefsChange(String key, String value) {
		track("prefs", key + " " + value);
	}

	public static void trackTimeRunning(int seconds, boolean isPreview) {
		track("time_running", seconds + (isPreview ? " preview" : ""));
	}

	public static void trackActLocation(String location) {
		track("location", location);
	}

	public static void trackEventButtonPressed(String button) {
		track("button", button);
	}

	private static synchronized void track(String category, String value) {
		if (sSessionOpen) {
			Log.i(TAG, category + ": " + value + " (version " + sAppVersion + ")");
		}
	}
}
