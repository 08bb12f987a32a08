package de.norlerix.livewallpaper.rivercastle.full;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Tells horizontal flings apart from taps and short moves: a finger that is lifted after moving
 * sideways at least MIN_DISTANCE_DP, more than twice as far as up or down, at fling speed.
 */
public abstract class SwipeDetector {
	private static final int MIN_DISTANCE_DP = 60;

	private final float mMinDistance;
	private final int mMinVelocity;
	private float mDownX;
	private float mDownY;
	private long mDownTime;

	public SwipeDetector(Context context) {
		mMinDistance = MIN_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
		mMinVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
	}

	/** Returns whether the event ended a swipe. */
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = event.getX();
			mDownY = event.getY();
			mDownTime = event.getEventTime();
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			final float dx = event.getX() - mDownX;
			final float distance = Math.abs(dx);
			final long ms = Math.max(1, event.getEventTime() - mDownTime);
			if (distance >= mMinDistance && distance > 2 * Math.abs(event.getY() - mDownY) && distance * 1000 / ms >= mMinVelocity) {
				if (dx < 0) {
					onRightToLeftSwipe();
				} else {
					onLeftToRightSwipe();
				}
				return true;
			}
		}
		return false;
	}

	public abstract void onRightToLeftSwipe();

	public abstract void onLeftToRightSwipe();
}
