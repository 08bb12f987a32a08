package de.norlerix.livewallpaper.rivercastle.full.stubs;

import android.service.wallpaper.WallpaperService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the wallpaper host's answer to Engine.isPreview(), which an engine that no host
 * attached can't give: the code that plays the host sets it.
 */
@Implements(WallpaperService.Engine.class)
public class ShadowWallpaperEngine {
	private static boolean sPreview = false;

	public static void setPreview(boolean preview) {
		sPreview = preview;
	}

	@Implementation
	protected boolean isPreview() {
		return sPreview;
	}
}
