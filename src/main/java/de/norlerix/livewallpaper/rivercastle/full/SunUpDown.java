package de.norlerix.livewallpaper.rivercastle.full;

import android.app.AlarmManager;
import android.os.SystemClock;

import java.util.Calendar;

/**
 * The day/night clock: getActSundownFraction() is 0 by full day and 1 by full night.
 * Types (as the engine's parseSunsetType gives them): TYPE_TIME follows the clock, night lasting
 * from the sunset time to the sunrise time, each change taking the transition time; TYPE_CONTINUE
 * runs day, sunset, night and sunrise round and round, each as long as a transition; TYPE_DAY and
 * TYPE_NIGHT stay there; the coloured sunsets (4 to 6) follow the clock like TYPE_TIME.
 * With the light alarm on, the sunrise comes at the time of day of the next alarm clock, when
 * there is one.
 */
public class SunUpDown {
	public static final int TYPE_TIME = 0;
	public static final int TYPE_CONTINUE = 1;
	public static final int TYPE_DAY = 2;
	public static final int TYPE_NIGHT = 3;
	private static final int DAY_MS = 24 * 60 * 60 * 1000;

	private final AlarmManager mAlarmManager;
	private int mType = TYPE_TIME;
	private int mTransitionMs = 3 * 60 * 1000;
	private int mSunriseMs = 9 * 60 * 60 * 1000;
	private int mAlarmSunriseMs = -1;
	private int mSunsetMs = 21 * 60 * 60 * 1000;
	private boolean mLightAlarm = false;
	private long mCycleStart = SystemClock.elapsedRealtime();

	public SunUpDown(AlarmManager alarmManager) {
		mAlarmManager = alarmManager;
	}

	public void setParams(int type, int transitionMs, int sunriseMs, int sunsetMs, boolean lightAlarm) {
		mType = type;
		mTransitionMs = Math.max(1, transitionMs);
		mSunriseMs = sunriseMs;
		mSunsetMs = sunsetMs;
		mLightAlarm = lightAlarm;
		mCycleStart = SystemClock.elapsedRealtime();
		readAlarm();
	}

	/** Takes the next alarm clock's time of day as the sunrise while the light alarm is on. */
	public void readAlarm() {
		final AlarmManager.AlarmClockInfo next = mLightAlarm && mAlarmManager != null ? mAlarmManager.getNextAlarmClock() : null;
		mAlarmSunriseMs = next == null ? -1 : timeOfDay(next.getTriggerTime());
	}

	public double getActSundownFraction() {
		switch (mType) {
			case TYPE_DAY:
				return 0;
			case TYPE_NIGHT:
				return 1;
			case TYPE_CONTINUE:
				final double phase = (double) ((SystemClock.elapsedRealtime() - mCycleStart) % (4L * mTransitionMs)) / mTransitionMs;
				// day, sunset, night, sunrise
				return phase < 1 ? 0 : phase < 2 ? phase - 1 : phase < 3 ? 1 : 4 - phase;
			default:
				final int sunrise = mAlarmSunriseMs >= 0 ? mAlarmSunriseMs : mSunriseMs;
				final int sinceSunset = Math.floorMod(timeOfDay(System.currentTimeMillis()) - mSunsetMs, DAY_MS);
				final int night = Math.floorMod(sunrise - mSunsetMs, DAY_MS);
				if (sinceSunset < night) {
					return Math.min(1.0, (double) sinceSunset / mTransitionMs);
				}
				return 1.0 - Math.min(1.0, (double) (sinceSunset - night) / mTransitionMs);
		}
	}

	private static int timeOfDay(long millis) {
		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		return ((calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)) * 60
				+ calendar.get(Calendar.SECOND)) * 1000 + calendar.get(Calendar.MILLISECOND);
	}
}
