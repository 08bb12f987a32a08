package de.norlerix.livewallpaper.rivercastle.full;

import android.os.SystemClock;

import javax.microedition.khronos.opengles.GL10;

/**
 * A leaf or drop that falls down the scene, its centre at x, y of the scene, size high. It falls
 * a scene's height in periodMs, swinging swayDegrees to each side three times a fall, and drifts
 * a tenth of the scene's width times wind each fall. One kind falls again and again from startY,
 * at a new random x each time; the other falls once from the point it is given, and is fallen
 * once it has left the scene. In front of the scene's plants unless setZ says otherwise.
 */
public class FallObject extends StandardDrawObject {
	private static final float FALL_DEPTH = -0.5f;
	private static final float WIND_SCALE = 0.1f;
	private static final int SWAYS_PER_FALL = 3;

	private final int mPeriodMs;
	private final float mWind;
	private final float mSwayDegrees;
	private final boolean mRepeat;
	/** For one that falls again and again: how far into its first fall it is (below 0: waits). */
	private final float mStart;
	private final long mStartTime = SystemClock.uptimeMillis();
	private long mRound = Long.MIN_VALUE;
	private float mRoundX;
	private boolean mFallen = false;

	/**
	 * Falls again and again from startY. start: how far into its first fall it is, below 0 how
	 * long (in falls) it waits first.
	 */
	public FallObject(GL10 gl, int periodMs, Texture texture, float size, float start, float startY, boolean load, float swayDegrees, float wind) {
		this(gl, periodMs, texture, size, wind, 0f, startY, load, swayDegrees, true, start);
	}

	/** Falls once from startX, startY. */
	public FallObject(GL10 gl, int periodMs, Texture texture, float size, float wind, float startX, float startY, boolean load, float swayDegrees) {
		this(gl, periodMs, texture, size, wind, startX, startY, load, swayDegrees, false, 0f);
	}

	private FallObject(GL10 gl, int periodMs, Texture texture, float size, float wind, float startX, float startY, boolean load,
			float swayDegrees, boolean repeat, float start) {
		super(gl, texture, startX, startY, FALL_DEPTH, size, load);
		mAnchorX = 0.5f;
		mAnchorY = 0.5f;
		mPeriodMs = periodMs;
		mWind = wind;
		mSwayDegrees = swayDegrees;
		mRepeat = repeat;
		mStart = start;
	}

	@Override
	public void draw(int canvasWidth, int canvasHeight, int offsetMove, int scrollPageWidth, int scrollPageHeight) {
		final float falls = (float) (SystemClock.uptimeMillis() - mStartTime) / mPeriodMs;
		final float fallHeight = 1f + mSize - mY;
		float progress;
		float x = mX;
		if (mRepeat) {
			final float round = falls / fallHeight + mStart;
			if (round < 0) {
				return;
			}
			if ((long) round != mRound) {
				mRound = (long) round;
				mRoundX = (float) Math.random();
			}
			progress = round - mRound;
			x = mRoundX;
		} else {
			progress = falls / fallHeight;
			if (progress >= 1f) {
				mFallen = true;
				return;
			}
		}
		drawAt(x + mWind * WIND_SCALE * progress, mY + progress * fallHeight,
				mSwayDegrees * (float) Math.sin(2 * Math.PI * SWAYS_PER_FALL * progress),
				canvasWidth, canvasHeight, offsetMove, scrollPageWidth, scrollPageHeight);
	}

	/** Whether one that falls once has left the scene. */
	public boolean isFallen() {
		return mFallen;
	}
}
