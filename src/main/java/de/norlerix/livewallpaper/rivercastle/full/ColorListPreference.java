package de.norlerix.livewallpaper.rivercastle.full;

import android.content.Context;
import android.graphics.Color;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * List of named colours whose entry values are "#RRGGBB". The chosen colour is stored as an int,
 * RGB without alpha, as the engine reads it with getInt.
 */
public class ColorListPreference extends ListPreference {

	public ColorListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean persistString(String value) {
		// Without alpha, white is 0xFFFFFF and not -1, which means no mood colour.
		return persistInt(Color.parseColor(value) & 0xFFFFFF);
	}

	@Override
	protected String getPersistedString(String defaultReturnValue) {
		if (!shouldPersist() || !getSharedPreferences().contains(getKey())) {
			return defaultReturnValue;
		}
		return String.format("#%06X", getPersistedInt(0) & 0xFFFFFF);
	}
}
