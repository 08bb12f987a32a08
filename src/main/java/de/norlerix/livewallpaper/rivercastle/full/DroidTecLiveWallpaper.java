/*
 * Runs an OpenGL live wallpaper service that builds a DroidTecGLEngine per wallpaper instance and
 * logs its lifecycle to analytics. Each engine wires a swipe detector, a renderer, a shake
 * listener and a shared-preferences listener together. Settings reach the renderer only through
 * onSharedPreferenceChanged: a null key applies every setting once renderer startup completes, and
 * a real key applies just that setting and reports it. Swipe mode and the two swipe counters live
 * on the service, so every engine reads and writes the same values. System offsets, calculated
 * swipes and fixed positions all end in renderer.onOffsetsChanged.
 */
package de.norlerix.livewallpaper.rivercastle.full;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import de.norlerix.livewallpaper.rivercastle.full.glSurfaceView.GLWallpaperService;

import java.util.ArrayList;

/**
 * Every engine shares the service-level fields below; mIsPreview holds the preview state of the
 * engine whose visibility changed most recently and stays true until the first visibility change.
 */
public class DroidTecLiveWallpaper extends GLWallpaperService {
	public static final boolean isFree = false;
	public static final boolean isAmazon = false;
	public static final boolean doDebug = false;

	private boolean mIsPreview = true;

	public static final String SHARED_PREFS_NAME = "de.norlerix.livewallpapers.rivercastle.full.settings";
	public static final String SHARED_PREFS_MANUAL_CHANGE = "man_pref_change";

	private static final int SWIPE_MODE_SYSTEM = 0;
	private static final int SWIPE_MODE_CALCULATED = 1;
	private static final int SWIPE_MODE_FIXED_LEFT = 2;
	private static final int SWIPE_MODE_FIXED_MIDDLE = 3;
	private static final int SWIPE_MODE_FIXED_RIGHT = 4;
	private static final int SWIPE_MODE_AUTO = 5;

	/**
	 * Counts of right-to-left and left-to-right swipes since the last system offset event; in auto
	 * mode they decide when calculated swiping takes over.
	 */
	private int mSwipeMode = SWIPE_MODE_AUTO;
	private int mRTLSwipe = 0;
	private int mLTRSwipe = 0;

	/**
	 * handleMessage ignores every message; the handler is passed to the renderer.
	 */
	public final Handler mHandler = new Handler() { @Override public void handleMessage(Message msg) {} };

	// Flag types
	public static final int FLAG_TYPE_COLOR = 0;
	/**
	 * Values returned by parseFlagType and passed to the renderer's setFlag.
	 */
	public static final int FLAG_TYPE_RU = 1;
	public static final int FLAG_TYPE_US = 2;
	public static final int FLAG_TYPE_EU = 3;
	public static final int FLAG_TYPE_KOREA = 4;
	public static final int FLAG_TYPE_JAPAN = 5;

	public class DroidTecGLEngine extends GLEngine
		implements SharedPreferences.OnSharedPreferenceChangeListener {

		/**
		 * Stays -1 until onSurfaceCreated runs, so onSurfaceDestroyed can report -1 for a surface
		 * whose creation time is unknown.
		 */
		private long mSurfaceCreatedMillis = -1;

		private RiverCastleGlRenderer mRenderer;
		final float mTimeCycleFadeSec = 0.8f;
		private boolean mAnimationEnabled = true;
		private boolean mTouchEnabled = true;
		public ArrayList<SwayObject> mSwayObjects = new ArrayList<SwayObject>(10);
		private final SharedPreferences mPrefs;
		private boolean mIsVisible = true;
		private ShakeListener mShake = null;
		private boolean mShakeEnabled = true;
		private boolean mInitPrefsLoadDone = false;
		private boolean mLastPrefsCallPreview = false;
		/**
		 * True while a preview engine has turned the stored auto mode into calculated mode, so
		 * onSurfaceDestroyed knows to switch back to auto.
		 */
		private boolean mSwipeAutoPreviewDisabled = false;

		public DroidTecGLEngine() {
			super();

			//create swipe detector for calculated swiping
			mSwipeDetector = new SwipeDetector(DroidTecLiveWallpaper.this) {

				@Override
				public void onRightToLeftSwipe() {
					// The counter is raised before the check, so in auto mode the first swipe in
					// each direction only arms calculated swiping.
					DroidTecLiveWallpaper.this.mRTLSwipe++;
					if (checkDoCalculatedSwipe()) {
						if (mRenderer != null && mRenderer.isRunning()) {
							final float curOffset = mRenderer.getXOffset();
							// Moves right by a step that grows toward the middle and shrinks near
							// the end and stays within 0..1: from 0 it goes to 0.333, from 0.333
							// to about 0.629, and from 1 it stays at 1.
							final float newOffset = curOffset + (0.333f + 0.333f * curOffset) * (1.0f - curOffset);
							moveOffset(curOffset, newOffset);
							DroidTecGLEngine.this.requestRender();
						}
					}
				}

				@Override
				public void onLeftToRightSwipe() {
					DroidTecLiveWallpaper.this.mLTRSwipe++;
					if (checkDoCalculatedSwipe()) {
						if (mRenderer != null && mRenderer.isRunning()) {
							final float curOffset = mRenderer.getXOffset();
							// Mirror of the right-to-left step: from 1 it goes to about 0.667, and
							// from 0 it stays at 0.
							final float newOffset = curOffset - (0.333f + 0.333f * (1.0f - curOffset)) * curOffset;
							moveOffset(curOffset, newOffset);
							DroidTecGLEngine.this.requestRender();
						}
					}						
				}

				private boolean checkDoCalculatedSwipe() {
					boolean doCalc = false;
					// Calculated mode always qualifies, while auto mode needs at least one swipe
					// each way since onOffsetsChanged last cleared the counters. Setting both
					// counters back to 1 keeps auto mode calculating until the system sends
					// offsets again.
					if (DroidTecLiveWallpaper.this.mSwipeMode == SWIPE_MODE_CALCULATED
						|| (DroidTecLiveWallpaper.this.mSwipeMode == SWIPE_MODE_AUTO
						&& DroidTecLiveWallpaper.this.mRTLSwipe >= 1 && DroidTecLiveWallpaper.this.mLTRSwipe >= 1)) {
						if (mRenderer != null && mRenderer.isRunning()) { 
							DroidTecLiveWallpaper.this.mRTLSwipe = 1;
							DroidTecLiveWallpaper.this.mLTRSwipe = 1;
							doCalc = true;
						}
					}
					return doCalc;
				}

				private void moveOffset(final float offset, final float newOffset) {
					// Animates for 280 ms in 20 ms ticks. With f = remaining/900, the first tick
					// at about 280 ms left already places the offset about 69% of the way, later
					// ticks close the gap, and onFinish snaps to the exact target.
					new CountDownTimer(280, 20) { 
						public void onTick(long millisUntilFinished) {
							float f = millisUntilFinished / 900.0f;
							if (mRenderer != null && mRenderer.isRunning()) {
								mRenderer.onOffsetsChanged(offset + (newOffset - offset) * (1.0f - f));
							}
						}

						public void onFinish() {
							if (mRenderer != null && mRenderer.isRunning()) {
								mRenderer.onOffsetsChanged(newOffset);
							}
						}
					}.start();
				}
			};

			// Only a starting value; once renderer startup completes, the null-key preference pass
			// replaces it with the stored swipe_type.
			DroidTecLiveWallpaper.this.mSwipeMode = SWIPE_MODE_CALCULATED;

            // By default we don't get touch events, so enable them.
			try {
                // If the platform lacks either method, the NoSuchMethodError is swallowed and
                // construction continues without it.
                setTouchEventsEnabled(true);
                setOffsetNotificationsEnabled(true);
            } catch (NoSuchMethodError e) {}

			//Preferences
			mPrefs = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_MULTI_PROCESS);

			// The listener stays registered until onDestroy; changes that arrive before the
			// renderer is running are ignored, and the null-key pass at startup applies them
			// later.
			mPrefs.registerOnSharedPreferenceChangeListener(this);

			mRenderer = new RiverCastleGlRenderer(DroidTecLiveWallpaper.this, mHandler, (AlarmManager)getSystemService(Context.ALARM_SERVICE)) {
				@Override
				public void onRendererStartupComplete(DroidTecGlRenderer r) {
					// A null key makes onSharedPreferenceChanged apply every stored setting now
					// that the renderer is running.
					DroidTecGLEngine.this.onSharedPreferenceChanged(mPrefs, null);
					if (!mInitPrefsLoadDone) {
						// only on the first startup
						mInitPrefsLoadDone = true;
						RateDialogActivity.appLaunched(getApplicationContext());
					}
				}

				@Override
				public void onRequestRender() {
					DroidTecGLEngine.this.requestRender();
				}};

			// The renderer is installed before the shake listener is built; setDoAnimate later
			// switches between continuous and on-demand rendering.
			setRenderer(mRenderer);
			setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

			mShake = new ShakeListener ((SensorManager)getSystemService(Context.SENSOR_SERVICE)) {
				@Override
				public void onShake() {
					if (mRenderer != null && mRenderer.isRunning()) {
						mRenderer.doFlowerRain();
					}
				}
			};
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// After release the renderer is set to null, and every callback above checks for null
			// before touching it.
			mPrefs.unregisterOnSharedPreferenceChangeListener(this);

			if (mRenderer != null) {
				mRenderer.release();
			}
			mRenderer = null;
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			// Starting a text dialog is allowed again on every visibility change and blocked below
			// only while a non-preview engine is hidden.
			TextDisplayDialogActivity.sDoNotStart = false;
			DroidTecLiveWallpaper.this.mIsPreview = isPreview();

			synchronized (TextDisplayDialogActivity.sOpenActivityLock) {
				if (TextDisplayDialogActivity.sOpenActivity != null) {
					// A non-preview engine closes any open text dialog on each visibility change,
					// unless the dialog was started from the active preferences.
					if (!TextDisplayDialogActivity.sStartFromActivePrefs) {
						if (!isPreview()) {
							TextDisplayDialogActivity.sOpenActivity.finish();
						}
					}
				}
				if (!visible && !isPreview()) {
					TextDisplayDialogActivity.sDoNotStart = true;
				}
			}
			mIsVisible = visible;
			// Both helpers read mIsVisible, so it must be updated first.
			setDoAnimate();
			setDoShake();
			if (mRenderer != null && mRenderer.isRunning()) {
				mRenderer.onVisibilityChanged(visible);
			}

			if (visible) {
				// Becoming visible makes this engine the one returned by getLastUsedInstance.
				sLastUsedInstance = this;
				// The marker key matches no setting branch, so this call only reports to analytics
				// (if the renderer runs) and updates mLastPrefsCallPreview.
				checkPrefsChangedManually();

				//remove all ad views
				AdsMaster.removeAllAdViews();
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			if (mRenderer != null && mRenderer.isRunning()) {
				requestRender();
			}
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			mSurfaceCreatedMillis = System.currentTimeMillis();
			// The preview flag goes to the renderer before super.onSurfaceCreated, so the renderer
			// already has it when the base class handles the new surface.
			if (isPreview()) {
				if (mRenderer != null) {
					mRenderer.setIsPreview(true);
				}
				AnalyticsMaster.trackEventStateChange("wallpaper_surface_created_preview");
			} else {
				if (mRenderer != null) {
					mRenderer.setIsPreview(false);
				}
				AnalyticsMaster.trackEventStateChange("wallpaper_surface_created");
			}
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Marking the engine invisible stops continuous rendering and shake sensing, just like
			// hiding it.
			mIsVisible = false;
			setDoAnimate();
			setDoShake();

			// Whole seconds the surface lived; for example, created 90,500 ms earlier gives 90.
			int surfaceTimeSec = mSurfaceCreatedMillis <= 0 ? -1 : (int)((System.currentTimeMillis() - mSurfaceCreatedMillis) / 1000);
			if (isPreview()) {
				AnalyticsMaster.trackEventStateChange("wallpaper_surface_destroyed_preview", surfaceTimeSec);
				// Undoes the preview-only switch to calculated mode: the service goes back to auto
				// and the view returns to offset 0.
				if (mSwipeAutoPreviewDisabled) {
					DroidTecLiveWallpaper.this.mSwipeMode = SWIPE_MODE_AUTO;
					if (mRenderer != null && mRenderer.isRunning()) {
						mRenderer.onOffsetsChanged(0f); //reset back to the beginning
					}
				}
			} else {
				if (AnalyticsMaster.checkIsValidTimespan(surfaceTimeSec)) {
					AnalyticsMaster.trackEventStateChange("wallpaper_surface_destroyed", surfaceTimeSec);
				} else {
					AnalyticsMaster.trackEventStateChange("wallpaper_surface_destroyed_invalidtime", surfaceTimeSec);
				}
			}
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels) {
			// Any system offset event clears both swipe counters, so auto mode stays with system
			// offsets while the launcher sends them.
			DroidTecLiveWallpaper.this.mRTLSwipe = 0;
			DroidTecLiveWallpaper.this.mLTRSwipe = 0;
			if (DroidTecLiveWallpaper.this.mSwipeMode == SWIPE_MODE_SYSTEM
				|| DroidTecLiveWallpaper.this.mSwipeMode == SWIPE_MODE_AUTO) {
				if (mRenderer != null && mRenderer.isRunning()) {
					mRenderer.onOffsetsChanged(xOffset);
					requestRender();
				}
			}
		}

		@Override
		public void onTouchEvent(MotionEvent event) {

			// Touches are ignored while a text dialog is open, but super.onTouchEvent still
			// receives each event.
			if (event != null && TextDisplayDialogActivity.sOpenActivity == null) {
				boolean wasUsed = false;

				if (mSwipeDetector != null) {
					wasUsed = mSwipeDetector.onTouchEvent(event);
				}

				if (mTouchEnabled && mRenderer != null && mRenderer.isRunning()) {
					// Short-circuit: when the swipe detector consumed the event, the renderer's
					// onTouchEvent is not called.
					wasUsed = wasUsed || mRenderer.onTouchEvent(event);

					final float x = event.getX();
					final float y = event.getY();

					if (!wasUsed && x >= 0 && y >= 0) {
						final int action = event.getAction();

						switch(action)	{
							// A tap counts only on finger lift and only when neither the swipe
							// detector nor the renderer used the event.
							case MotionEvent.ACTION_UP:
								mRenderer.onTouchDown(x, y);
								break;
							default:
								break;
						}
					}
				}
			}
			super.onTouchEvent(event);
		}

		@Override
		public void onSharedPreferenceChanged (SharedPreferences prefs, String key) {
			String analyticsPrefValue = "unknown";
			// Nothing is applied while the renderer is not running; the startup null-key pass
			// catches up. Each branch tests key == null first, so its later compareTo calls never
			// get a null key. analyticsPrefValue ends up holding the value from the last branch
			// that matched.
			if (mRenderer != null && mRenderer.isRunning()) {
				if (key == null || key.compareTo("animation_enabled") == 0) {
					mAnimationEnabled = mPrefs.getBoolean("animation_enabled", true);
					setDoAnimate();
					analyticsPrefValue = mAnimationEnabled ? "true" : "false";
				}
				if (key == null || key.compareTo("touch_enabled") == 0) {
					mTouchEnabled = mPrefs.getBoolean("touch_enabled", true);
					analyticsPrefValue = mTouchEnabled ? "true" : "false";
				}
				if (key == null || key.compareTo("shake_enabled") == 0) {
					mShakeEnabled = mPrefs.getBoolean("shake_enabled", true);
					setDoShake();
					analyticsPrefValue = mShakeEnabled ? "true" : "false";
				}
				if (key == null || key.compareTo("showtulips") == 0) {
					boolean doDraw = mPrefs.getBoolean("showtulips", true);
					if (mRenderer != null && mRenderer.isRunning()) {
						mRenderer.showRedTulips(doDraw);
					}
					analyticsPrefValue = doDraw ? "true" : "false";
				}
				if (key == null || key.compareTo("flower1_enabled") == 0) {
					if (mRenderer != null && mRenderer.isRunning()) {
						boolean doDraw = mPrefs.getBoolean("flower1_enabled", true);
						mRenderer.showFlower1(doDraw);
						analyticsPrefValue = doDraw ? "true" : "false";
					}
				}
				if (key == null || key.compareTo("flower2_enabled") == 0) {
					if (mRenderer != null && mRenderer.isRunning()) {
						boolean doDraw = mPrefs.getBoolean("flower2_enabled", true);
						mRenderer.showFlower2(doDraw);
						analyticsPrefValue = doDraw ? "true" : "false";
					}
				}
				if (key == null || key.compareTo("rabbit_enabled") == 0) {
					boolean doDraw = mPrefs.getBoolean("rabbit_enabled", false);
					if (mRenderer != null && mRenderer.isRunning()) {
						mRenderer.showRabbit(doDraw);
					}
					analyticsPrefValue = doDraw ? "true" : "false";
				}
				if (key == null || key.compareTo("user_text_enabled") == 0
						|| key.compareTo("user_text1") == 0 || key.compareTo("user_text2") == 0
						|| key.compareTo("text1color") == 0 || key.compareTo("text2color") == 0) {
					if (mRenderer != null && mRenderer.isRunning()) {
						String defaultString1 = getString(R.string.userstringinit1);
						String defaultString2 = getString(R.string.userstringinit2);

						mRenderer.showUserText(
								mPrefs.getString("user_text1", defaultString1),
								mPrefs.getString("user_text2", defaultString2),
								mPrefs.getInt("text1color", StaticSpecials.TEXT_USER_COLOR_DEFAULT),
								mPrefs.getInt("text2color", StaticSpecials.TEXT_USER_COLOR_DEFAULT),
								mPrefs.getBoolean("user_text_enabled", true));

						analyticsPrefValue = (Integer.toString(defaultString1 != null ? defaultString1.length() : -1))
								+ " " + (Integer.toString(defaultString2 != null ? defaultString2.length() : -1));
					}
				}
				if (key == null || key.compareTo("falling_enabled") == 0) {
					boolean doDraw = mPrefs.getBoolean("falling_enabled", StaticSpecials.fallingEnabledDefault);
					if (mRenderer != null && mRenderer.isRunning()) {
						mRenderer.showFalling(doDraw);
					}
					analyticsPrefValue = doDraw ? "true" : "false";
				}
				if (key == null || key.compareTo("mood_color_enabled") == 0
						|| key.compareTo("mood_color") == 0) {
					// -1 is sent when the mood color is off; the stored color is read only when
					// the feature is on.
					int moodColor = -1;
					boolean doColor = mPrefs.getBoolean("mood_color_enabled", false);
					if (doColor) {
						moodColor = mPrefs.getInt("mood_color", moodColor);
					}
					if (mRenderer != null && mRenderer.isRunning()) {
						mRenderer.setMoodColor(moodColor);
					}
					analyticsPrefValue = doColor ? "true" : "false";
				}
				if (key == null || key.compareTo("flag_enabled") == 0
						|| key.compareTo("flag_color") == 0 || key.compareTo("flag_type") == 0) {
					final int defCol = 0xE0A0A0;
					final boolean showFlag = mPrefs.getBoolean("flag_enabled", true);
					final String flagTypeString = mPrefs.getString("flag_type", "uniflag");
					// A hidden flag always uses the color type and the default color 0xE0A0A0,
					// whatever is stored; an unknown flag_type such as the default "uniflag" also
					// maps to the color type.
					final int flagType = showFlag ? parseFlagType(flagTypeString) : FLAG_TYPE_COLOR;
					final int color = showFlag ? mPrefs.getInt("flag_color", defCol) : defCol;					

					if (mRenderer != null && mRenderer.isRunning()) {
						mRenderer.setFlag(showFlag, flagType, color);
					}

					analyticsPrefValue = (showFlag ? "true" : "false") + " " + flagTypeString;
				}
				if (key == null || key.compareTo("suntime") == 0
						|| key.compareTo("sunrise_time") == 0 || key.compareTo("sunset_time") == 0
						|| key.compareTo("sunset_type") == 0 || key.compareTo("lightalarm_enabled") == 0) {
					if (mRenderer != null && mRenderer.isRunning()) {
						boolean lightAlarmEnabled = mPrefs.getBoolean("lightalarm_enabled", false);
						analyticsPrefValue = mPrefs.getString("sunset_type", "time");
						final int sunsetType = parseSunsetType(analyticsPrefValue);
						// suntime is stored in minutes and sent as ms: the default 3 becomes
						// 180,000. Sunrise and sunset are sent as ms since midnight through
						// parseTime.
						mRenderer.setSunParams(sunsetType,
								(int)(mPrefs.getFloat("suntime", 3f) * 60f * 1000f), //ms
								parseTime(mPrefs.getString("sunrise_time", "09:00")),
								parseTime(mPrefs.getString("sunset_time", "21:00")),
								lightAlarmEnabled);

						if (sunsetType == 6) { // orange
							mRenderer.showOrangeGlow(true);
						} else {
							mRenderer.showOrangeGlow(false);
						}
					}
				}
				if (key == null || key.compareTo("swipe_type") == 0) {
					analyticsPrefValue = mPrefs.getString("swipe_type", "auto");
					int swipeMode = parseSwipeType(analyticsPrefValue);
					if (mRenderer != null && mRenderer.isRunning()) {
						// Auto mode is not used in preview: the preview switches to calculated
						// mode at offset 0.31 and remembers the switch for onSurfaceDestroyed.
						if (isPreview() && swipeMode == SWIPE_MODE_AUTO) {
							swipeMode = SWIPE_MODE_CALCULATED;
							mSwipeAutoPreviewDisabled = true;
							mRenderer.onOffsetsChanged(0.31f);
						} else {
							mSwipeAutoPreviewDisabled = false;
						}
						// When the previous preference call came from a preview and the mode is
						// now auto, the view returns to offset 0 to undo the preview position.
						if (mLastPrefsCallPreview && swipeMode == SWIPE_MODE_AUTO) {
							mRenderer.onOffsetsChanged(0f);
						}
						DroidTecLiveWallpaper.this.mSwipeMode = swipeMode;
						if (swipeMode == SWIPE_MODE_FIXED_LEFT) {
							mRenderer.onOffsetsChanged(0f);
						} else if (swipeMode == SWIPE_MODE_FIXED_MIDDLE){
							mRenderer.onOffsetsChanged(0.5f);
						} else if (swipeMode == SWIPE_MODE_FIXED_RIGHT) {
							mRenderer.onOffsetsChanged(1.0f);
						} else if (swipeMode == SWIPE_MODE_AUTO) {
							// Clearing the counters means auto mode needs a fresh swipe in each
							// direction before calculated swiping starts.
							DroidTecLiveWallpaper.this.mLTRSwipe = 0;
							DroidTecLiveWallpaper.this.mRTLSwipe = 0;
						}
					}
				}
				if (key == null || key.compareTo("shakeintense") == 0) {
					mShake.setThreshold(mPrefs.getFloat("shakeintense", ShakeListener.ACCEL_THRESHOLD));
				}
				if (key == null || key.compareTo("fps") == 0) {
					if (mRenderer != null && mRenderer.isRunning()) {
						// The float preference is truncated, so a stored 20.7 gives 20 fps.
						int fps = (int)mPrefs.getFloat("fps", 20f);
						mRenderer.setFps(fps);
					}					
				}
				if (key == null || key.compareTo("resolution") == 0) {
					if (mRenderer != null && mRenderer.isRunning()) {
						int resolution = (int)mPrefs.getFloat("resolution", 5f);
						mRenderer.setResolution(resolution);
						analyticsPrefValue = Integer.toString(resolution); //resolution
					}
				}
				if (key == null || key.startsWith("toggleevent")) {
					if (mRenderer != null && mRenderer.isRunning()) {
						if (key == null) {
							// Walks toggleevent0, toggleevent1, … and stops at the first index
							// that has no stored key and lies past the defaults array. For
							// example, with three defaults and stored keys 0 to 4, indices 0 to 4
							// are applied and the loop stops at 5. Indices past the array default
							// to false.
							for (int i = 0; ; i++) {
								final String keystring = "toggleevent" + Integer.toString(i);
								if (mPrefs.contains(keystring) || i < StaticSpecials.PREFS_TOGGLE_INIT_EVENTS_VAL.length) {
									final boolean defVal = StaticSpecials.PREFS_TOGGLE_INIT_EVENTS_VAL.length > i ? StaticSpecials.PREFS_TOGGLE_INIT_EVENTS_VAL[i] : false;
									final boolean enabled = mPrefs.getBoolean(keystring, defVal);
									mRenderer.setPrefsToggleEvent(i, enabled);
								} else {
									break;
								}
							}
						} else {
							// A bare "toggleevent" key sends index -1; a non-numeric suffix throws
							// NumberFormatException, which is swallowed, so nothing is applied.
							String numberString = key.substring("toggleevent".length());
							try {
								int index = -1;
								if (numberString.length() > 0) {
									index = Integer.parseInt(numberString);
								}
								final boolean enabled = mPrefs.getBoolean(key, false);
								mRenderer.setPrefsToggleEvent(index, enabled);
							} catch (NumberFormatException e) {}
						}
					}
				}
				
				//report the changed pref to analytics
				if (key != null) {
					AnalyticsMaster.trackEventPrefsChange(key, analyticsPrefValue);
				}
			}

			// Records whether this call came from a preview engine; the next swipe_type pass reads
			// it.
			if (isPreview()) {
				mLastPrefsCallPreview = true;
			} else {
				mLastPrefsCallPreview = false;
			}
		}

		/**
		 * Turns "HH:mm" into ms since midnight: "21:00" gives 1260 minutes, which is 75,600,000
		 * ms. Input without a colon or with non-numeric parts throws, and nothing here catches it.
		 */
		private int parseTime(String time) {
			String[] parsedTimes = time.split(":");
			final int hr = Integer.parseInt(parsedTimes[0]);
			final int min = Integer.parseInt(parsedTimes[1]);
			int ret = hr * 60 + min; //min
			ret *= 60 * 1000; //ms
			return ret;
		}

		private int parseSunsetType(String sunsetType) {
			// Null or unrecognised input falls back to the time type; "red", "blue" and "orange"
			// map to plain numbers 4, 5 and 6 rather than to SunUpDown constants.
			int ret = SunUpDown.TYPE_TIME;
			if (sunsetType != null) {
				if (sunsetType.compareTo("continue") == 0) {
					ret = SunUpDown.TYPE_CONTINUE;
				} else if (sunsetType.compareTo("day") == 0) {
					ret = SunUpDown.TYPE_DAY;
				} else if (sunsetType.compareTo("night") == 0) {
					ret = SunUpDown.TYPE_NIGHT;
				} else if (sunsetType.compareTo("red") == 0) {
					ret = 4;
				} else if (sunsetType.compareTo("blue") == 0) {
					ret = 5;
				} else if (sunsetType.compareTo("orange") == 0) {
					ret = 6;
				} else {
					ret = SunUpDown.TYPE_TIME;
				}
			}
			return ret;
		}

		private int parseSwipeType(String swipeType) {
			// Null or unrecognised input gives auto mode.
			int ret = SWIPE_MODE_AUTO;
			if (swipeType != null) {
				if (swipeType.compareTo("calc") == 0) {
					ret = SWIPE_MODE_CALCULATED;
				} else if (swipeType.compareTo("left") == 0) {
					ret = SWIPE_MODE_FIXED_LEFT;
				} else if (swipeType.compareTo("middle") == 0) {
					ret = SWIPE_MODE_FIXED_MIDDLE;
				} else if (swipeType.compareTo("right") == 0) {
					ret = SWIPE_MODE_FIXED_RIGHT;
				} else if (swipeType.compareTo("system") == 0) {
					ret = SWIPE_MODE_SYSTEM;
				} else {
					ret = SWIPE_MODE_AUTO;
				}
			}
			return ret;
		}

		private int parseFlagType(String flagType) {
			// Null or unrecognised input gives the plain color type.
			int ret = FLAG_TYPE_COLOR;
			if (flagType != null) {
				if (flagType.compareTo("russian") == 0) {
					ret = FLAG_TYPE_RU;
				} else if (flagType.compareTo("usa") == 0) {
					ret = FLAG_TYPE_US;
				} else if (flagType.compareTo("europe") == 0) {
					ret = FLAG_TYPE_EU;
				} else if (flagType.compareTo("korea") == 0) {
					ret = FLAG_TYPE_KOREA;
				} else if (flagType.compareTo("japan") == 0) {
					ret = FLAG_TYPE_JAPAN;
				} else {
					ret = FLAG_TYPE_COLOR;
				}
			}

			return ret;
		}

		/**
		 * Assigned once in the constructor; the swipe callbacks defined there read the renderer
		 * through the engine.
		 */
		private final SwipeDetector mSwipeDetector;

		private void setDoShake() {
			// The shake sensor listens only while shaking is enabled and the engine is visible.
			if (mShakeEnabled && mIsVisible) {
				mShake.onResume();
			} else {
				mShake.onStop();
			}
		}

		private void setDoAnimate() {
			// Continuous rendering only while animation is enabled and the engine is visible;
			// otherwise frames are drawn only when requestRender is called, such as after offset
			// changes.
			if (mAnimationEnabled && mIsVisible) {
				setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
			} else {
				setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
			}
		}

		private void checkPrefsChangedManually() {
			onSharedPreferenceChanged( mPrefs, SHARED_PREFS_MANUAL_CHANGE);
		}

		public void shareContent() {
			if (mRenderer != null && mRenderer.isRunning()) {
				// Only sets a flag on the renderer; nothing happens if the renderer is not
				// running.
				mRenderer.mScreenshotRequest = true;
			}
		}
	}

	private long mTimeCreated = -1;

	@Override
	public void onCreate() {
		mTimeCreated = System.currentTimeMillis();
		// The analytics session and app version are set before super.onCreate; a failed package
		// lookup leaves the version as "unknown".
		AnalyticsMaster.startTrackingSession(this);
		String versionStr = "unknown";
		try {
			PackageInfo pInfo = getPackageManager()
					.getPackageInfo(getPackageName(), 0);
			if (pInfo != null) {
				versionStr = Integer.toString(pInfo.versionCode);
			}
		} catch (PackageManager.NameNotFoundException hopefullyNeverHappens) {
		}
		AnalyticsMaster.setAppVersion(versionStr);
		AnalyticsMaster.trackEventStateChange("wallpaper_init");
		super.onCreate();

		//do different params depending on region
		DroidTecLiveWallpaperSettings.decideRegionSpecifics(getBaseContext());
	}

	@Override
	public void onDestroy() {
		if (mTimeCreated > 0) {
			// Reports runtime in whole seconds, tagged with the preview state of the engine that
			// changed visibility most recently.
			AnalyticsMaster.trackTimeRunning((int)((System.currentTimeMillis() - mTimeCreated) / 1000), mIsPreview); 
		}
		AnalyticsMaster.stopTrackingSession();
		super.onDestroy();
	}

	@Override
	public Engine onCreateEngine() {
		return new DroidTecGLEngine();
	}

	/**
	 * Null until an engine first becomes visible; set in onVisibilityChanged.
	 */
	private static DroidTecGLEngine sLastUsedInstance = null;

	public static DroidTecGLEngine getLastUsedInstance() {
		return sLastUsedInstance;
	}
}
