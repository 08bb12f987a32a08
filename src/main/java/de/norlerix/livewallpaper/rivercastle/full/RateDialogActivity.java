/*
 * Decides when to ask the user to rate the app and shows that request as a dialog over the
 * wallpaper. appLaunched counts calls whose byUserAction is true in a private SharedPreferences
 * file, records the time of the first call and, once the thresholds are met, starts this activity.
 * onCreate reloads the strings into the shared static fields and builds the dialog. Its three
 * buttons either open the market page, stop all later prompting, or move the stored first-launch
 * time so the next prompt comes later. The dialog finishes the activity whenever it is closed.
 */
package de.norlerix.livewallpaper.rivercastle.full;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RateDialogActivity extends Activity {
	private static final int DAYS_UNTIL_PROMPT = 5;// Min number of days before
													// user is prompted to rate
	private static final int LAUNCHES_UNTIL_PROMPT = 4;// Min number of launches
														// before user is
														// prompted to rate
	private static final int HOURS_UNTIL_FURTHER_PROMPT = 70;// Min number of
																// hours before
																// the user is
																// prompted again
																// after
																// postponing
	private static final int LAUNCHES_UNTIL_FURTHER_PROMPT = 3;

	private static final int DAYS_UNTIL_MANDATORY_PROMPT = 8;// Number of days
																// after which
																// the user is
																// prompted
																// regardless of
																// launches

	private static final int MILLIS_PER_DAY = 86400000;// No of milis in a day

	/**
	 * Filled by appLaunched and read by the dialog; onCreate fills those the dialog reads again, as
	 * the activity may be restored in a process where appLaunched has not run.
	 */
	private static String mAppTitle = "";
	private static String mAppTitleFull = "";
	private static String mAppId = "";

	private static String mFullId = "";

	private static String mRate = "";
	private static String mHelp = "";
	private static String mFullVersion = "";
	private static final String RATER_PREFS_NAME = "de.norlerix.livewallpapers.rivercastle.full.apprater";
	private static SharedPreferences mPrefs = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An empty layout gives the activity content while only the dialog is visible;
		// FLAG_SHOW_WALLPAPER then lets the wallpaper show through behind it.
		setContentView(new LinearLayout(this));
		AnalyticsMaster.trackActLocation("rate_dialog");
		try {

			this.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);

			// mPrefs must be set before showRateDialog, which takes its editor from it.
			mPrefs = getSharedPreferences(RATER_PREFS_NAME, Context.MODE_PRIVATE);
			mAppTitle = getResources().getString(R.string.app_name);
			mAppId = getResources().getString(R.string.app_package_id);
			mRate = getResources().getString(R.string.rate);
			mHelp = getResources().getString(R.string.help);

			this.showRateDialog();

		} catch (Exception e) {
			Log.e("de.norlerix.livewallpapers.rivercastle","RateDialogActivity failed.",e);
		}
		
	}

	/**
	 * Same as appLaunched(context, true), so the call counts as a launch.
	 */
	public static void appLaunched(Context context) {
		appLaunched(context, true);
	}
	
	/**
	 * With byUserAction false the checks still run and may open the dialog, but the launch counter
	 * is not increased, so such calls never bring the count-based prompt closer.
	 */
	public static void appLaunched(Context context, boolean byUserAction) {
		try {
			mAppTitle = context.getResources().getString(R.string.app_name);
			mAppTitleFull = context.getResources().getString(
					R.string.app_name_full);

			mAppId = context.getResources().getString(R.string.app_package_id);

			mFullId = context.getResources().getString(
					R.string.app_package_full_id);

			mRate = context.getResources().getString(R.string.rate);
			mHelp = context.getResources().getString(R.string.help);
			mFullVersion = context.getResources().getString(
					R.string.rate_fullversion);

			mPrefs = context.getSharedPreferences(RATER_PREFS_NAME, Context.MODE_PRIVATE);
			
			// Once the rate or no-thanks button has stored dontshowagain, nothing is counted or
			// written any more.
			if(mPrefs.getBoolean("dontshowagain", false))
				return;

			SharedPreferences.Editor editor = mPrefs.edit();

			long launch_count = mPrefs.getLong("launch_count", 0);// Increment
																	// launch
																	// counter
			launch_count += (byUserAction ? 1 : 0);
			editor.putLong("launch_count", launch_count);

			long date_firstLaunch = mPrefs.getLong("date_firstlaunch", 0);// Get
																			// date
																			// of
																			// first
																			// launch
			if (date_firstLaunch == 0) {
				// A stored 0 means no first launch yet, so the first call records the current
				// time; later calls keep it unless the remind-later button moves it.
				date_firstLaunch = System.currentTimeMillis();
				editor.putLong("date_firstlaunch", date_firstLaunch);
			}

			// Worked example: with the first launch on day 0, the dialog opens from day 5 if at
			// least 4 launches were counted, and from day 8 whatever the count.
			long curTime = System.currentTimeMillis();

			// Wait at least n days before opening, or open regardless of
			// launches after the mandatory period
			if ((launch_count >= LAUNCHES_UNTIL_PROMPT
					&& curTime >= date_firstLaunch + (DAYS_UNTIL_PROMPT * MILLIS_PER_DAY))
					|| curTime >= date_firstLaunch + (DAYS_UNTIL_MANDATORY_PROMPT * MILLIS_PER_DAY)) {
				Intent i = new Intent(context, RateDialogActivity.class);
				// NEW_TASK is required when context is not an Activity. NO_USER_ACTION keeps the
				// caller from treating this start as the user leaving.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				context.startActivity(i);
			}

			// The counter and first-launch time are committed whether or not the dialog was
			// started.
			editor.commit();
		} catch (Exception e) {
			Log.e("de.norlerix.livewallpapers.rivercastle", "RateDialog failed.",
					e);

		}
	}

	/**
	 * Builds the dialog in code; the editor below comes from mPrefs and is shared by all three
	 * button handlers.
	 */
	private void showRateDialog() {
			// Finishing the activity on back or stop keeps the host activity, which shows nothing
			// itself, from staying open once the dialog goes away.
			final Dialog dialog = new Dialog(this) {
				public void onBackPressed() {
					super.onBackPressed();
					RateDialogActivity.this.finish();
				}

				protected void onStop() {
					super.onStop();
					RateDialogActivity.this.finish();
				}
			};

			final SharedPreferences.Editor editor = mPrefs.edit();

			dialog.setTitle(mHelp+" "+mAppTitle);
			LinearLayout ll = new LinearLayout(this);
			
			
			ll.setOrientation(LinearLayout.VERTICAL);
			// Alpha 0xAF makes the background partly transparent, so the wallpaper stays visible
			// through it.
			ll.setBackgroundColor(0xAF003F6F);
			TextView tv = new TextView(this);
			

			tv.setText(getResources().getString(R.string.rate_question_pre) +" "+
					mAppTitle +
					
			getResources().getString(R.string.rate_question_post));
			tv.setWidth(240);
			tv.setPadding(4, 0, 4, 10);
			ll.addView(tv);

			Button b1 = new Button(this);
			b1.setText(mRate+" "+
					mAppTitle);
			b1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AnalyticsMaster.trackEventButtonPressed("rate_app");
					StaticUtil.showInMarket(RateDialogActivity.this,mAppId);
					if (editor != null) {
						// This flag makes every later appLaunched call return before counting.
						editor.putBoolean("dontshowagain", true);
						editor.commit();
					}
					RateDialogActivity.this.finish();
					dialog.dismiss();
				}
			});
			ll.addView(b1);

			Button b2 = new Button(this);
			b2.setText(getResources().getString(R.string.remind_later));
			b2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					AnalyticsMaster.trackEventButtonPressed("rate_remind_later");
					// The counter is read again from mPrefs and set to zero for any count of one
					// or more, so four new counted launches are needed before the count rule can
					// pass again.
					long launch_count = mPrefs.getLong("launch_count", 0);
					// Reset the launch counter after postponing
					launch_count = launch_count >= 1 ? 0 : launch_count;
					editor.putLong("launch_count", launch_count);

					long date_firstLaunch = mPrefs.getLong(
							"date_firstlaunch", 0);

					// Moves the first-launch time to now + 70 h - 5 days, i.e. 50 hours ago. The
					// 5-day rule in appLaunched then passes at now + 70 h (given 4 launches) and
					// the 8-day rule at now + 142 h (-50 h + 192 h).
					if (date_firstLaunch > 0) {
						date_firstLaunch = System.currentTimeMillis()
								+ HOURS_UNTIL_FURTHER_PROMPT
								* (MILLIS_PER_DAY / 24) - DAYS_UNTIL_PROMPT
								* MILLIS_PER_DAY;// Next check less restrictive
						editor.putLong("date_firstlaunch", date_firstLaunch);
					}

					editor.commit();
					RateDialogActivity.this.finish();
					dialog.dismiss();
				}
			});
			ll.addView(b2);

			Button b3 = new Button(this);
			b3.setText(getResources().getString(R.string.no_thanks));
			// No thanks stores the same flag as rating, only without opening the market.
			b3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AnalyticsMaster.trackEventButtonPressed("rate_never_again");
					if (editor != null) {
						editor.putBoolean("dontshowagain", true);
						editor.commit();
					}
					RateDialogActivity.this.finish();
					dialog.dismiss();
				}
			});
			ll.addView(b3);

			dialog.setContentView(ll);
			dialog.show();
	}
}
