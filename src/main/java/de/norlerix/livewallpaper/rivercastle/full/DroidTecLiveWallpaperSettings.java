/*
 * Builds the wallpaper's settings screen over the same multi-process preferences file the engine
 * reads, and makes its "share" entry ask the engine last used to share. decideRegionSpecifics,
 * which needs only a Context, picks a default flag type from the device locale's country.
 */
package de.norlerix.livewallpaper.rivercastle.full;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import java.util.Arrays;
import java.util.List;

/**
 * The wallpaper's settings screen, over the preferences file that the engine reads.
 */
public class DroidTecLiveWallpaperSettings extends PreferenceActivity {
	private static final List<String> EU_COUNTRIES = Arrays.asList("AT", "BE", "BG", "CY", "CZ", "DE", "DK", "EE", "ES",
			"FI", "FR", "GR", "HR", "HU", "IE", "IT", "LT", "LU", "LV", "MT", "NL", "PL", "PT", "RO", "SE", "SI", "SK");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The name and mode must be set before addPreferencesFromResource, so the preferences bind
		// to the engine's file.
		getPreferenceManager().setSharedPreferencesName(DroidTecLiveWallpaper.SHARED_PREFS_NAME);
		getPreferenceManager().setSharedPreferencesMode(Context.MODE_MULTI_PROCESS);
		addPreferencesFromResource(R.xml.settings);
		findPreference("share").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// With no engine, the tap does nothing, yet still returns true as handled.
				final DroidTecLiveWallpaper.DroidTecGLEngine engine = DroidTecLiveWallpaper.getLastUsedInstance();
				if (engine != null) {
					engine.shareContent();
				}
				return true;
			}
		});
	}

	/** Makes the flag of the device's region the flag type, unless the user chose one. */
	@SuppressWarnings("deprecation")
	public static void decideRegionSpecifics(Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(DroidTecLiveWallpaper.SHARED_PREFS_NAME, Context.MODE_MULTI_PROCESS);
		final String country = context.getResources().getConfiguration().locale.getCountry();
		// For example, "DE" is in EU_COUNTRIES and gives "europe"; "BR" matches nothing and gives
		// null, so nothing is written.
		final String flag = country.equals("RU") ? "russian" : country.equals("US") ? "usa" : EU_COUNTRIES.contains(country) ? "europe"
				: country.equals("KR") ? "korea" : country.equals("JP") ? "japan" : null;
		// A stored flag_type, chosen or earlier written, is never overwritten; apply writes in the
		// background.
		if (flag != null && !prefs.contains("flag_type")) {
			prefs.edit().putString("flag_type", flag).apply();
		}
	}
}
