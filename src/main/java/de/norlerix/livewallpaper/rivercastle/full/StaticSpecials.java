package de.norlerix.livewallpaper.rivercastle.full;

/**
 * Defaults of the wallpaper's preferences.
 */
public final class StaticSpecials {
	/** The user texts' colour: light cream, readable on the dark wood of the sign. */
	public static final int TEXT_USER_COLOR_DEFAULT = 0xFFFFF0C8;
	public static final boolean fallingEnabledDefault = true;
	/** toggleevent0 to toggleevent14: every part of the scene is shown. */
	public static final boolean[] PREFS_TOGGLE_INIT_EVENTS_VAL = {
		true, true, true, true, true, true, true, true, true, true, true, true, true, true, true };

	private StaticSpecials() {
	}
}
