/*
 * Stores a flag choice, starts the wallpaper through WallpaperHost and checks what the start
 * loaded and drew, the scene's depth order, and that one launch was counted in a separate
 * preferences file.
 */
package de.norlerix.livewallpaper.rivercastle.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startLoadsBuildsAndDrawsTheStoredPreferences() {
		// Written with commit before the host is built, so the value is stored before the engine
		// starts.
		WallpaperHost.prefs().edit().putString("flag_type", "japan").commit();
		final WallpaperHost host = new WallpaperHost(480, 800);
		assertEquals(65, host.renderer().mTextures.size());
		assertFalse(host.drawn(R.drawable.japan_flagg1, R.drawable.japan_flagg2, R.drawable.japan_flagg3, R.drawable.japan_flagg4).isEmpty());
		assertTrue(host.drawn(R.drawable.usa_flag1, R.drawable.usa_flag2, R.drawable.usa_flag3, R.drawable.usa_flag4).isEmpty());
		final List<IFlowerDrawable> scene = host.scene();
		// Each neighbour pair must have non-increasing z: 3, 2, 2 passes and 2, 3 fails.
		for (int i = 1; i < scene.size(); i++) {
			assertTrue("far to near", scene.get(i - 1).getZ() >= scene.get(i).getZ());
		}
		assertEquals(1, RuntimeEnvironment.getApplication()
				.getSharedPreferences("de.norlerix.livewallpapers.rivercastle.full.apprater", 0).getLong("launch_count", 0));
	}
}
