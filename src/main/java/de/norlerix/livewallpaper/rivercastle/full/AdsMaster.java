package de.norlerix.livewallpaper.rivercastle.full;

/**
 * Stand-in for the ad service, which can't be had here; this full version shows no ads, so there
 * is never an ad view to remove.
 */
public final class AdsMaster {
	private AdsMaster() {
	}

	public static void removeAllAdViews() {
	}
}
