/*
 * Drives a WallpaperHost with touch events, launcher offset changes and accelerometer readings,
 * then checks the renderer's x offset, how many objects the scene holds, what the last frame drew
 * and which activity was started. JUnit makes a new instance for each test, so each test gets a
 * fresh host from the field initialisers. Preference changes go through mHost.set, which waits for
 * two frames, so assertions read state after the GL thread has drawn.
 */
package de.norlerix.livewallpaper.rivercastle.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;

import de.norlerix.livewallpaper.rivercastle.full.stubs.ShadowWallpaperEngine;
import de.norlerix.livewallpaper.rivercastle.full.stubs.StandInGL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class TouchTest {
	private final SensorManager mSensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	{
		// Field initialisers and this block run in textual order, so the accelerometer exists
		// before mHost builds the engine.
		shadowOf(mSensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}
	private final WallpaperHost mHost = new WallpaperHost(480, 800);

	private void touch(int action, float x, float y, long time) {
		// The down time is 0 and the event time is the given time, so a tap's up event comes 50 ms
		// after its down event and a fling's comes 100 ms after.
		mHost.engine.onTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
	}

	private void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y, 0);
		touch(MotionEvent.ACTION_UP, x, y, 50);
	}

	private void fling(float fromX, float toX) {
		touch(MotionEvent.ACTION_DOWN, fromX, 400, 0);
		touch(MotionEvent.ACTION_UP, toX, 400, 100);
		// Advances the main looper clock by 300 ms so work posted during the gesture runs before
		// the offset is read.
		mHost.later(300);
	}

	private float offset() {
		return mHost.renderer().getXOffset();
	}

	private void launcherOffset(float offset) {
		// Offset step 0.25; y offset and pixel offsets stay 0.
		mHost.engine.onOffsetsChanged(offset, 0, 0.25f, 0, 0, 0);
	}

	@Test
	public void swipeTypeDecidesWhatMovesTheScene() {
		mHost.set("swipe_type", "calc");
		fling(400, 100);
		assertEquals(0.333f, offset(), 0.001f);
		fling(100, 400);
		// With the values asserted here, 0.333 - (0.333 + 0.222) * 0.333 is about 0.148.
		assertEquals(0.333f - (0.333f + 0.333f * 0.667f) * 0.333f, offset(), 0.001f);
		// A 20 px move, after which neither the gesture nor the launcher's 0.7 may change the
		// offset.
		fling(200, 180);
		launcherOffset(0.7f);
		assertEquals("no swipe, no launcher", 0.333f - (0.333f + 0.333f * 0.667f) * 0.333f, offset(), 0.001f);

		mHost.set("swipe_type", "system");
		launcherOffset(0.7f);
		fling(400, 100);
		// Under system, the launcher offset wins over the fling.
		assertEquals(0.7f, offset(), 0);

		mHost.set("swipe_type", "middle");
		launcherOffset(0.2f);
		fling(400, 100);
		// Under middle, both the launcher's 0.2 and the fling are ignored.
		assertEquals(0.5f, offset(), 0);

		mHost.set("swipe_type", "auto");
		launcherOffset(0.25f);
		fling(400, 100);
		assertEquals("one way, the launcher leads", 0.25f, offset(), 0);
		fling(100, 400);
		assertEquals("both ways without the launcher", 0.25f - (0.333f + 0.333f * 0.75f) * 0.25f, offset(), 0.001f);

		ShadowWallpaperEngine.setPreview(true);
		mHost.set("swipe_type", "calc");
		mHost.set("swipe_type", "auto");
		// In preview, switching from calc to auto expects 0.31 without any gesture, and destroying
		// the surface expects 0.
		assertEquals(0.31f, offset(), 0);
		mHost.destroySurface();
		assertEquals(0f, offset(), 0);
	}

	@Test
	public void tapLetsALeafFallFromThere() {
		final int objects = mHost.scene().size();
		tap(300, 200);
		touch(MotionEvent.ACTION_DOWN, 100, 300, 0);
		touch(MotionEvent.ACTION_UP, 130, 300, 50);
		// One object for the tap at (300, 200) and one for the 30 px move.
		assertEquals("a tap and a short move", objects + 2, mHost.scene().size());
		mHost.drawFrames(2);
		boolean there = false;
		for (StandInGL.Draw draw : mHost.drawn(R.drawable.leaf1_vertical, R.drawable.leaf_ahorn, R.drawable.leaf_birke1, R.drawable.leaf_birke2)) {
			// Passes if any leaf draw's screen bounds cover the tap point.
			there |= draw.where.contains(300, 200);
		}
		assertTrue(there);
		mHost.set("touch_enabled", false);
		tap(300, 200);
		assertEquals(objects + 2, mHost.scene().size());
	}

	@Test
	public void tapOnTheSignOpensTheUserTexts() {
		RectF text = null;
		for (StandInGL.Draw draw : StandInGL.lastFrame()) {
			// Keeps the bounds of the last draw in the frame that used the first user text's
			// texture.
			text = draw.texture == mHost.renderer().mUserText1.mTexture.mTextureId ? draw.where : text;
		}
		final int objects = mHost.scene().size();
		// With sDoNotStart set, a tap on the sign starts no activity.
		TextDisplayDialogActivity.sDoNotStart = true;
		tap(text.centerX(), text.centerY());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		TextDisplayDialogActivity.sDoNotStart = false;
		tap(text.centerX(), text.centerY());
		final Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TextDisplayDialogActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Welcome to", intent.getStringExtra(TextDisplayDialogActivity.EXTRA_TEXT1));
		assertFalse(TextDisplayDialogActivity.sStartFromActivePrefs);
		assertEquals("no leaf", objects, mHost.scene().size());

		final ActivityController<TextDisplayDialogActivity> dialog = Robolectric.buildActivity(TextDisplayDialogActivity.class, intent).setup();
		assertSame(dialog.get(), TextDisplayDialogActivity.sOpenActivity);
		// While the dialog is open, a tap away from the sign adds nothing to the scene.
		tap(300, 200);
		assertEquals("touches ignored", objects, mHost.scene().size());
		// Hiding the wallpaper finishes the open dialog and sets sDoNotStart again.
		mHost.engine.onVisibilityChanged(false);
		assertTrue(dialog.get().isFinishing());
		assertTrue(TextDisplayDialogActivity.sDoNotStart);
		dialog.destroy();
		assertNull(TextDisplayDialogActivity.sOpenActivity);
	}

	private void shake() {
		// Two readings, at rest and then with z at 20, make up one shake.
		for (float z : new float[] { 9.8f, 20f }) {
			shadowOf(mSensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(mSensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 0, 0, z }).build());
		}
		mHost.drawFrames(2);
	}

	private long showers() {
		// Counts showers as falling objects textured with the multi-leaf drawable.
		return mHost.scene().stream().filter(o -> o instanceof FallObject
				&& ((FallObject) o).mTexture.mTextureId == mHost.texture(R.drawable.multileaves_final)).count();
	}

	@Test
	public void shakeLetsLeavesRainOnce() {
		shake();
		mHost.later(1000);
		// A second shake 1000 ms later must not add another shower.
		shake();
		assertEquals(1, mHost.drawn(R.drawable.multileaves_final).size());
		assertEquals("one shower at a time", 1, showers());
		// After 5000 more ms the shower must be out of the scene.
		mHost.later(5000);
		assertEquals("it has left", 0, showers());
		mHost.set("shake_enabled", false);
		shake();
		assertEquals(0, showers());
	}
}
