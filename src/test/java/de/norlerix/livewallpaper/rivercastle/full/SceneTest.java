/*
 * Robolectric tests of the RiverCastleGlRenderer scene on a 480 by 800 WallpaperHost: SunUpDown's
 * day and night clock, colour tints, scroll depth, skipping of off-screen objects, animation over
 * time, frame pacing and texture resolution. The tests set the renderer directly rather than
 * through preferences. They read back the draws StandInGL records, found by drawable, with their
 * colour and screen rectangle. A check made after mHost.later looks at the scene that many
 * milliseconds on.
 */
package de.norlerix.livewallpaper.rivercastle.full;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;

import de.norlerix.livewallpaper.rivercastle.full.stubs.StandInGL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SceneTest {
	private final WallpaperHost mHost = new WallpaperHost(480, 800);
	private final RiverCastleGlRenderer mRenderer = mHost.renderer();

	/**
	 * Reads SunUpDown's fraction directly: 0 is full day and 1 is full night.
	 */
	private double sundown() {
		return mRenderer.mSunUpDown.getActSundownFraction();
	}

	/**
	 * Colour of the drawable's first draw as red, green, blue and alpha in 0..1; it fails if the
	 * drawable was not drawn.
	 */
	private float[] color(int drawable) {
		return mHost.drawn(drawable).get(0).color;
	}

	private RectF where(int drawable) {
		return mHost.drawn(drawable).get(0).where;
	}

	@Test
	public void dayNightCycleFollowsItsType() {
		// Continuous cycle with 1000 ms transitions: the phase is elapsed ms over 1000, modulo 4,
		// so at the start it is day.
		mRenderer.setSunParams(SunUpDown.TYPE_CONTINUE, 1000, 0, 0, false);
		assertEquals(0, sundown(), 0.01);
		mHost.later(1500);
		// 1500 ms on, the phase is 1.5, halfway through the sunset: 1.5 - 1 = 0.5.
		assertEquals(0.5, sundown(), 0.01);
		mHost.later(1000);
		// At 2500 ms the phase is 2.5, which is night, so the fraction is 1 and the night sky is
		// drawn at full alpha.
		assertEquals(1, sundown(), 0.01);
		assertEquals(1f, color(R.drawable.nightsky_back)[3], 0.01f);
		mHost.later(1000);
		// At 3500 ms the phase is 3.5, halfway through the sunrise: 4 - 3.5 = 0.5.
		assertEquals(0.5, sundown(), 0.01);
		mRenderer.setSunParams(SunUpDown.TYPE_NIGHT, 1000, 0, 0, false);
		assertEquals(1, sundown(), 0);
		mRenderer.setSunParams(SunUpDown.TYPE_DAY, 1000, 0, 0, false);
		assertEquals(0, sundown(), 0);

		final Calendar now = Calendar.getInstance();
		final int hour = 3600000;
		final int day = 24 * hour;
		// Local time of day in ms, counting seconds but not milliseconds, read from Calendar as
		// the clock branch reads it.
		final int time = (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) * 60000 + now.get(Calendar.SECOND) * 1000;
		mRenderer.setSunParams(SunUpDown.TYPE_TIME, 60000, (time + hour) % day, (time - hour + day) % day, false);
		// Sunset an hour ago and sunrise an hour ahead: sinceSunset is 1 h, inside the 2 h night,
		// so the fraction is min(1, 1 h / 1 min) = 1.
		assertEquals("between sunset and sunrise", 1, sundown(), 0);
		mRenderer.setSunParams(5, 60000, (time - hour + day) % day, (time + hour) % day, false);
		// Type 5 follows the clock too: with the sunset an hour ahead, sinceSunset is 23 h, past
		// the 22 h night, so the fraction is 1 - min(1, 1 h / 1 min) = 0.
		assertEquals("between sunrise and sunset", 0, sundown(), 0);
		mRenderer.setSunParams(SunUpDown.TYPE_TIME, 2 * hour, (time + 5 * hour) % day, (time - hour + day) % day, false);
		// Two-hour transition, sunset an hour ago, sunrise five hours ahead: 1 h into the 6 h
		// night gives 1 h / 2 h = 0.5.
		assertEquals("half way through the sunset", 0.5, sundown(), 0.01);

		final AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		alarms.setAlarmClock(new AlarmManager.AlarmClockInfo(System.currentTimeMillis() + hour, null),
				PendingIntent.getBroadcast(RuntimeEnvironment.getApplication(), 0, new Intent("alarm"), PendingIntent.FLAG_IMMUTABLE));
		// The alarm an hour ahead replaces the sunrise set two hours ago. With the sunset three
		// hours ago, the night is 4 h and sinceSunset is 3 h, so it is full night.
		mRenderer.setSunParams(SunUpDown.TYPE_TIME, 60000, (time - 2 * hour + day) % day, (time - 3 * hour + day) % day, true);
		assertEquals("the sunrise waits for the alarm", 1, sundown(), 0);
		mRenderer.setSunParams(SunUpDown.TYPE_TIME, 60000, (time - 2 * hour + day) % day, (time - 3 * hour + day) % day, false);
		// Without the light alarm, the 1 h night ended 2 h ago, so it is full day.
		assertEquals(0, sundown(), 0);
	}

	@Test
	public void sceneIsTintedByNightMoodAndGlow() {
		mRenderer.setSunParams(SunUpDown.TYPE_DAY, 1000, 0, 0, false);
		mHost.drawFrames(2);
		// By day the sky is drawn untinted.
		assertArrayEquals(new float[] { 1f, 1f, 1f, 1f }, color(R.drawable.himmel_back), 0.01f);
		mRenderer.setSunParams(SunUpDown.TYPE_NIGHT, 1000, 0, 0, false);
		mHost.drawFrames(2);
		final float[] night = color(R.drawable.himmel_back);
		assertTrue("dark blue", night[0] < 0.6f && night[2] > night[0]);
		// The night sky stays white at full alpha while the sky darkens.
		assertArrayEquals("the moon keeps its colour", new float[] { 1f, 1f, 1f, 1f }, color(R.drawable.nightsky_back), 0.01f);

		mRenderer.setSunParams(SunUpDown.TYPE_DAY, 1000, 0, 0, false);
		mRenderer.setMoodColor(0xFF0000);
		mHost.drawFrames(2);
		mHost.later(1100);
		final float[] mood = color(R.drawable.himmel_back);
		assertTrue("red", mood[0] > 0.99f && mood[1] < 0.8f && mood[2] < 0.8f);
		// -1 clears the mood, and 1100 ms later the sky is white again.
		mRenderer.setMoodColor(-1);
		mHost.drawFrames(2);
		mHost.later(1100);
		assertArrayEquals(new float[] { 1f, 1f, 1f, 1f }, color(R.drawable.himmel_back), 0.01f);

		mRenderer.showOrangeGlow(true);
		mHost.drawFrames(2);
		// Index 1: the glow is the second draw of that texture in the frame, and it covers the
		// whole 480 by 800 screen.
		final StandInGL.Draw glow = mHost.drawn(R.drawable.smallwhiteempty).get(1);
		assertEquals(new RectF(0, 0, 480, 800), glow.where);
		assertTrue("orange", glow.color[0] > glow.color[1] && glow.color[1] > glow.color[2]);
	}

	@Test
	public void nearObjectsScrollMoreThanFarOnes() {
		final RectF sky = where(R.drawable.himmel_back);
		final RectF sign = where(R.drawable.sign);
		final RectF cone = where(R.drawable.cone_front);
		// 156 is 0.3 of 520, the amount by which the 1000 wide scene exceeds the 480 screen.
		mRenderer.onOffsetsChanged(0.3f);
		mHost.drawFrames(2);
		// the scene is 1000 wide, so 0.3 scrolls it by 156
		final float skyMove = sky.left - where(R.drawable.himmel_back).left;
		final float signMove = sign.left - where(R.drawable.sign).left;
		// Left edges drop as the view scrolls. The sky moves least and the sign more, both less
		// than the full 156.
		assertTrue(skyMove > 0 && skyMove < signMove && signMove < 156);
		// The cone's centre moves the full 156. Measuring by the centre keeps any change of size
		// out of the comparison.
		assertEquals("no perspective scaling", 156, cone.centerX() - where(R.drawable.cone_front).centerX(), 0.01);
	}

	@Test
	public void offScreenObjectsAreSkippedUnlessAlwaysVisible() {
		// At offset 0 the cliff is off the screen and not drawn, while olivetree1 is drawn anyway.
		assertTrue("off the screen", mHost.drawn(R.drawable.cliffolive).isEmpty());
		assertEquals("always visible", 1, mHost.drawn(R.drawable.olivetree1).size());
		mRenderer.onOffsetsChanged(1f);
		mHost.drawFrames(2);
		assertEquals(1, mHost.drawn(R.drawable.cliffolive).size());
	}

	@Test
	public void objectsAnimateWithTime() {
		// Texture id of whichever water layer comes first in the frame.
		final int water = mHost.drawn(R.drawable.water1, R.drawable.water2, R.drawable.water3, R.drawable.water4).get(0).texture;
		final RectF cone = where(R.drawable.cone_front);
		final List<StandInGL.Draw> drops = mHost.drawn(R.drawable.regen_a1);
		mHost.later(400);
		assertNotEquals("the next water layer", water, mHost.drawn(R.drawable.water1, R.drawable.water2, R.drawable.water3, R.drawable.water4).get(0).texture);
		// RectF equality compares all four edges, so any sway of the cone counts.
		assertNotEquals("swayed", cone, where(R.drawable.cone_front));
		// Each drop after the wait is paired with each drop before it. The same left edge with a
		// larger top, y growing downwards, means that drop has fallen.
		int fallen = 0;
		for (StandInGL.Draw after : mHost.drawn(R.drawable.regen_a1)) {
			for (StandInGL.Draw before : drops) {
				// a drop keeps its x until it falls again
				fallen += after.where.left == before.where.left && after.where.top > before.where.top ? 1 : 0;
			}
		}
		assertTrue("fallen", fallen > 0);
	}

	@Test
	public void fpsPacesFramesAndResolutionReloadsTextures() throws InterruptedException {
		mRenderer.setFps(4);
		mHost.drawFrames(1);
		final int frames = StandInGL.frameCount();
		Thread.sleep(1000);
		// At 4 fps, at most 5 frames may come in one second, one more than the pace gives.
		assertTrue(StandInGL.frameCount() - frames <= 5);

		// Before the resolution change the sky texture is 40 by 16; resolution 10 makes it 80 by
		// 32.
		assertArrayEquals(new int[] { 40, 16 }, StandInGL.textureSize(mHost.texture(R.drawable.himmel_back)));
		mRenderer.setFps(60);
		mRenderer.setResolution(10);
		mHost.drawFrames(2);
		assertArrayEquals(new int[] { 80, 32 }, StandInGL.textureSize(mHost.texture(R.drawable.himmel_back)));
		// nebel_1 is loaded reduced, so its texture is smaller, at 20 by 16.
		assertArrayEquals("reduced", new int[] { 20, 16 }, StandInGL.textureSize(mHost.texture(R.drawable.nebel_1)));
	}
}
