package de.norlerix.livewallpaper.rivercastle.full;

import android.os.SystemClock;

import javax.microedition.khronos.opengles.GL10;

/**
 * A plant that stands with its foot (its bottom centre) at x, y of the scene, size high, and sways
 * about its foot: it leans angle degrees, swinging amplitude degrees to each side once in
 * periodMs. Its depth is 0 until setZ sets another.
 */
public class SwayObject extends StandardDrawObject {
	private final int mPeriodMs;
	private final float mAngle;
	private final float mAmplitude;

	public SwayObject(GL10 gl, int periodMs, Texture texture, float size, float x, float y, float angle, float amplitude) {
		super(gl, texture, x, y, 0f, size);
		mAnchorX = 0.5f;
		mAnchorY = 1f;
		mPeriodMs = periodMs;
		mAngle = angle;
		mAmplitude = amplitude;
	}

	@Override
	public void draw(int canvasWidth, int canvasHeight, int offsetMove, int scrollPageWidth, int scrollPageHeight) {
		final double phase = 2 * Math.PI * (SystemClock.uptimeMillis() % mPeriodMs) / mPeriodMs;
		drawAt(mX, mY, mAngle + mAmplitude * (float) Math.sin(phase), canvasWidth, canvasHeight, offsetMove, scrollPageWidth, scrollPageHeight);
	}
}
