package de.norlerix.livewallpaper.rivercastle.full;

import de.norlerix.livewallpaper.rivercastle.full.stubs.StandInGL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the wallpaper with Robolectric as its Android host and prints what it drew:
 * mvn -q test -Dtest=WallpaperExample
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperExample {
	@Test
	public void start() {
		final WallpaperHost host = new WallpaperHost(480, 800);
		host.drawFrames(5);
		System.out.println("renderer running: " + host.renderer().isRunning());
		System.out.println("textures loaded: " + host.renderer().mTextures.size());
		System.out.println("objects in the scene: " + host.scene().size());
		System.out.println("frames drawn: " + StandInGL.frameCount());
		System.out.println("the last frame drew, far to near:");
		for (StandInGL.Draw draw : StandInGL.lastFrame()) {
			System.out.println("  " + draw);
		}
	}
}
