/*
 * Robolectric tests of when the rate prompt appears and what its buttons do, of AnalyticsMaster's
 * session and timespan checks, and of the share preference. The rate rules are driven through the
 * apprater shared preferences: launch_count, date_firstlaunch and dontshowagain are written before
 * each step and read after it. started() and press() read the activity starts that
 * ShadowApplication records and the dialog that ShadowDialog last showed.
 */
package de.norlerix.livewallpaper.rivercastle.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RateShareTest {
	private static final long DAY = 86400000L;
	/**
	 * The rating code's counters live in this preferences file; writing to it directly sets up
	 * launches and dates.
	 */
	private final SharedPreferences mRater = RuntimeEnvironment.getApplication()
			.getSharedPreferences("de.norlerix.livewallpapers.rivercastle.full.apprater", Context.MODE_PRIVATE);
	private final ShadowApplication mApp = shadowOf(RuntimeEnvironment.getApplication());

	/**
	 * getNextStartedActivity takes the intent off the queue, so a non-matching start is dropped
	 * too. Null comes back both when nothing was started and when another activity was.
	 */
	private Intent started(Class<?> activity) {
		final Intent intent = mApp.getNextStartedActivity();
		return intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName()) ? intent : null;
	}

	/** Opens the rate dialog and presses one of its buttons (0 rate, 1 remind later, 2 no thanks). */
	private ActivityController<RateDialogActivity> press(int button) {
		final ActivityController<RateDialogActivity> rate = Robolectric.buildActivity(RateDialogActivity.class).setup();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1 + button).performClick();
		// Every button must finish the activity.
		assertTrue(rate.get().isFinishing());
		return rate;
	}

	@Test
	public void ratePromptComesWhenItsRulesAreMet() {
		// Two launches recorded and the first launch six days back: the host start still brings no
		// prompt, which the message calls three launches.
		mRater.edit().putLong("launch_count", 2).putLong("date_firstlaunch", System.currentTimeMillis() - 6 * DAY).commit();
		new WallpaperHost(480, 800);
		assertNull("three launches", started(RateDialogActivity.class));
		// With the first launch four days back there is still no prompt; moving it back to six
		// days makes the next start bring one.
		mRater.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 4 * DAY).commit();
		new WallpaperHost(480, 800);
		assertNull("four days", started(RateDialogActivity.class));
		mRater.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 6 * DAY).commit();
		new WallpaperHost(480, 800);
		assertNotNull(started(RateDialogActivity.class));
		// With zero launches but nine days passed, appLaunched with false still starts the prompt.
		mRater.edit().putLong("launch_count", 0).putLong("date_firstlaunch", System.currentTimeMillis() - 9 * DAY).commit();
		RateDialogActivity.appLaunched(RuntimeEnvironment.getApplication(), false);
		assertNotNull("after eight days anyway", started(RateDialogActivity.class));

		// Remind later resets the count to zero and sets the first launch to now + 70 h - 5 days.
		// That is 50 hours back, so five days from it end 70 hours from now; the 5000 ms margin
		// covers the time the steps take.
		press(1);
		assertEquals(0, mRater.getLong("launch_count", -1));
		assertEquals(System.currentTimeMillis() + 70 * DAY / 24 - 5 * DAY, mRater.getLong("date_firstlaunch", 0), 5000);
		assertFalse(mRater.getBoolean("dontshowagain", false));
		// Rate starts the market URI for the app id, the one StaticUtil.showInMarket builds when
		// isAmazon is false, and stops any further prompts.
		press(0);
		final Intent store = mApp.getNextStartedActivity();
		assertEquals(Uri.parse("market://details?id=de.norlerix.livewallpaper.rivercastle.full"), store.getData());
		assertTrue(mRater.getBoolean("dontshowagain", false));
		// The preferences are cleared, so dontshowagain can only come from the no-thanks button.
		mRater.edit().clear().commit();
		press(2);
		assertTrue(mRater.getBoolean("dontshowagain", false));
		mRater.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 9 * DAY).commit();
		RateDialogActivity.appLaunched(RuntimeEnvironment.getApplication());
		// dontshowagain blocks the prompt even with nine days passed.
		assertNull("never again", started(RateDialogActivity.class));
		final RateDialogActivity rate = Robolectric.buildActivity(RateDialogActivity.class).setup().get();
		// Pressing back on the dialog also finishes the activity.
		ShadowDialog.getLatestDialog().onBackPressed();
		assertTrue(rate.isFinishing());
	}

	@Test
	public void analyticsLogsEventsInsideTheSession() {
		final WallpaperHost host = new WallpaperHost(480, 800);
		// Creating the host logs the wallpaper_init state under the AnalyticsMaster tag.
		assertTrue(ShadowLog.getLogsForTag("AnalyticsMaster").stream().anyMatch(log -> log.msg.startsWith("state: wallpaper_init")));
		// A span of 65 passes; both a negative span and Integer.MAX_VALUE fail.
		assertTrue(AnalyticsMaster.checkIsValidTimespan(65));
		assertFalse(AnalyticsMaster.checkIsValidTimespan(-1));
		assertFalse(AnalyticsMaster.checkIsValidTimespan(Integer.MAX_VALUE));
		// Once the service is destroyed, an event adds no log line.
		host.service.onDestroy();
		final int logs = ShadowLog.getLogsForTag("AnalyticsMaster").size();
		AnalyticsMaster.trackEventButtonPressed("after");
		assertEquals("no session", logs, ShadowLog.getLogsForTag("AnalyticsMaster").size());
	}

	@Test
	public void shareSendsAPictureOfTheNextFrame() {
		final WallpaperHost host = new WallpaperHost(480, 800);
		final PreferenceActivity settings = Robolectric.buildActivity(DroidTecLiveWallpaperSettings.class).setup().get();
		final Preference share = settings.findPreference("share");
		// The click listener is called directly; the chooser is looked for only after two frames
		// are drawn.
		share.getOnPreferenceClickListener().onPreferenceClick(share);
		host.drawFrames(2);
		final Intent chooser = mApp.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps an ACTION_SEND intent that carries a stream extra.
		final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
