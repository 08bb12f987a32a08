/*
 * Robolectric tests that change preferences through the real settings screen and then check that
 * each change reaches the wallpaper, using the draws StandInGL records, the renderer's fields and
 * the stored preference values. Each test instance builds a 480 by 800 WallpaperHost and a
 * settings activity. Most checks on the scene draw two frames first. The region test calls the
 * settings' decideRegionSpecifics directly, under locale qualifiers that it changes for each case.
 */
package de.norlerix.livewallpaper.rivercastle.full;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import de.norlerix.livewallpaper.rivercastle.full.stubs.StandInGL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {
	/**
	 * The four frames of one flag or effect: mHost.drawn takes the whole array, so a check matches
	 * a draw of any one of them.
	 */
	private static final int[] USA = { R.drawable.usa_flag1, R.drawable.usa_flag2, R.drawable.usa_flag3, R.drawable.usa_flag4 };
	private static final int[] EU = { R.drawable.eu_flag1, R.drawable.eu_flag2, R.drawable.eu_flag3, R.drawable.eu_flag4 };
	private static final int[] GREY = { R.drawable.grey_flag1, R.drawable.grey_flag2, R.drawable.grey_flag3, R.drawable.grey_flag4 };
	private static final int[] FOG = { R.drawable.nebel_1, R.drawable.nebel_2, R.drawable.nebel_3, R.drawable.nebel_4 };
	/**
	 * The falling-leaf textures that petalsInScene looks for.
	 */
	private static final int[] PETALS = { R.drawable.leaf1_vertical, R.drawable.leaf_ahorn, R.drawable.leaf_birke1, R.drawable.leaf_birke2 };

	{
		// colours are checked by day
		WallpaperHost.prefs().edit().putString("sunset_type", "day").commit();
	}
	/**
	 * Field initializers and instance initializer blocks run in text order, so the block above has
	 * stored the day type before this host is built.
	 */
	private final WallpaperHost mHost = new WallpaperHost(480, 800);
	/**
	 * setup() takes the settings activity through create, start and resume, so its preferences can
	 * be found.
	 */
	private final PreferenceActivity mSettings = Robolectric.buildActivity(DroidTecLiveWallpaperSettings.class).setup().get();

	/**
	 * Unchecked cast: the caller's cast picks T. For an unknown key, findPreference gives null,
	 * which the cast lets through until a method is called on it.
	 */
	private <T> T setting(String key) {
		return (T) mSettings.findPreference(key);
	}

	/**
	 * Counts the scene's FallObject entries whose texture id is the host's id for any petal
	 * drawable. The count therefore drops to zero only when those objects leave the scene list,
	 * not when they are merely left undrawn.
	 */
	private int petalsInScene() {
		int petals = 0;
		for (IFlowerDrawable object : mHost.scene()) {
			for (int petal : PETALS) {
				petals += object instanceof FallObject && ((FallObject) object).mTexture.mTextureId == mHost.texture(petal) ? 1 : 0;
			}
		}
		return petals;
	}

	/**
	 * Keeps the last frame's draws that used the object's texture id; another object sharing that
	 * texture would be counted as well.
	 */
	private List<StandInGL.Draw> drawn(StandardDrawObject object) {
		final List<StandInGL.Draw> draws = new ArrayList<StandInGL.Draw>();
		for (StandInGL.Draw draw : StandInGL.lastFrame()) {
			if (draw.texture == object.mTexture.mTextureId) {
				draws.add(draw);
			}
		}
		return draws;
	}

	@Test
	public void flagsAndScenePartsFollowTheSettings() {
		// Before any flag is chosen, one of the USA frames is drawn.
		assertFalse("the region's flag", mHost.drawn(USA).isEmpty());
		((ListPreference) setting("flag_type")).setValue("europe");
		mHost.drawFrames(2);
		assertTrue(mHost.drawn(USA).isEmpty());
		assertFalse(mHost.drawn(EU).isEmpty());

		((ListPreference) setting("flag_color")).setValue("#00FF00");
		((ListPreference) setting("flag_type")).setValue("uniflag");
		mHost.drawFrames(2);
		// Only red, green and blue are compared, scaled to 0..1: #00FF00 gives 0, 1, 0, and alpha
		// is left out.
		assertArrayEquals("grey flag in the flag colour", new float[] { 0f, 1f, 0f }, Arrays.copyOf(mHost.drawn(GREY).get(0).color, 3), 0.01f);

		((CheckBoxPreference) setting("flag_enabled")).setChecked(false);
		mHost.drawFrames(2);
		assertTrue(mHost.drawn(GREY).isEmpty());
		// Switching off the flag hides the pole along with the flag.
		assertTrue("no pole", mHost.drawn(R.drawable.flag_pole).isEmpty());

		assertFalse(mHost.drawn(FOG).isEmpty());
		((CheckBoxPreference) setting("toggleevent8")).setChecked(false);
		mHost.drawFrames(2);
		assertTrue(mHost.drawn(FOG).isEmpty());
	}

	@Test
	public void userTextsAndFallingLeavesFollowTheSettings() {
		final StandardDrawObject text1 = mHost.renderer().mUserText1;
		// The first text is drawn exactly once, so get(0) below is that draw.
		assertEquals(1, drawn(text1).size());
		// Width in pixels of the texture the text is rendered into; the longer text must give a
		// wider one.
		final int width = StandInGL.textureSize(text1.mTexture.mTextureId)[0];
		((EditTextPreference) setting("user_text1")).setText("A much longer first text");
		((ListPreference) setting("text1color")).setValue("#0000FF");
		mHost.drawFrames(2);
		assertTrue(StandInGL.textureSize(text1.mTexture.mTextureId)[0] > width);
		// All four components are compared: #0000FF gives 0, 0, 1, and the draw keeps full alpha.
		assertArrayEquals("in its colour", new float[] { 0f, 0f, 1f, 1f }, drawn(text1).get(0).color, 0.01f);
		((CheckBoxPreference) setting("user_text_enabled")).setChecked(false);
		mHost.drawFrames(2);
		// One switch hides both texts, and the sign too.
		assertTrue(drawn(text1).isEmpty() && drawn(mHost.renderer().mUserText2).isEmpty());
		assertTrue("no sign", mHost.drawn(R.drawable.sign).isEmpty());

		// 24 petals are expected while falling_enabled keeps its default, which StaticSpecials
		// sets to true.
		assertEquals(24, petalsInScene());
		((CheckBoxPreference) setting("falling_enabled")).setChecked(false);
		mHost.drawFrames(2);
		assertEquals(0, petalsInScene());
	}

	@Test
	public void engineSettingsReachTheRenderer() throws InterruptedException {
		((ListPreference) setting("swipe_type")).setValue("right");
		// Checked at once, with no frames drawn: the right swipe type gives the renderer an x
		// offset of 1.
		assertEquals(1f, mHost.renderer().getXOffset(), 0);
		mHost.set("resolution", 10f);
		// At resolution 10 the sky texture is 80 by 32; SceneTest sees 40 by 16 before its
		// resolution change.
		assertArrayEquals(new int[] { 80, 32 }, StandInGL.textureSize(mHost.texture(R.drawable.himmel_back)));
		// The stored type is day, so the night sky is not drawn yet.
		assertTrue(mHost.drawn(R.drawable.nightsky_back).isEmpty());
		((ListPreference) setting("mood_color")).setValue("#FF0000");
		((CheckBoxPreference) setting("mood_color_enabled")).setChecked(true);
		mHost.drawFrames(2);
		// The tint is read 1100 ms after the frames are drawn.
		mHost.later(1100);
		final float[] mood = mHost.drawn(R.drawable.himmel_back).get(0).color;
		assertTrue("red mood", mood[0] > 0.99f && mood[1] < 0.8f && mood[2] < 0.8f);
		((ListPreference) setting("mood_color")).setValue("#FFFFFF");
		// -1 is both this fallback and the value SceneTest passes to setMoodColor to clear the
		// mood, so white must be stored as 0xFFFFFF to stay distinct from it.
		assertEquals("white is a colour, not none", 0xFFFFFF, WallpaperHost.prefs().getInt("mood_color", -1));
		((ListPreference) setting("sunset_type")).setValue("night");
		mHost.drawFrames(2);
		// At night the night sky is drawn at full alpha.
		assertEquals("the moon", 1f, mHost.drawn(R.drawable.nightsky_back).get(0).color[3], 0);
		((CheckBoxPreference) setting("animation_enabled")).setChecked(false);
		Thread.sleep(100);
		// The count is taken 100 ms after animation is switched off. It must then stay the same
		// for 300 ms, since frames are drawn only on request.
		final int frames = StandInGL.frameCount();
		Thread.sleep(300);
		assertEquals("drawn on request only", frames, StandInGL.frameCount());
	}

	@Test
	public void settingsScreenHoldsWhatTheEngineReads() {
		// Every key the engine reads must have a preference on the screen.
		for (String key : ("animation_enabled touch_enabled shake_enabled user_text_enabled user_text1 user_text2 text1color text2color "
				+ "falling_enabled mood_color_enabled mood_color flag_enabled flag_type flag_color suntime sunrise_time "
				+ "sunset_time sunset_type lightalarm_enabled swipe_type shakeintense fps resolution toggleevent0 toggleevent14").split(" ")) {
			assertNotEquals(key, null, mSettings.findPreference(key));
		}
		// These keys must be absent from the screen.
		for (String key : "showtulips flower1_enabled flower2_enabled rabbit_enabled".split(" ")) {
			assertEquals("no effect in this scene", null, mSettings.findPreference(key));
		}
		// Summaries as first shown: 20 fps and 3.8.
		assertEquals("20 fps", mSettings.findPreference("fps").getSummary());
		assertEquals("3.8", mSettings.findPreference("shakeintense").getSummary());
		// flag_color is stored as an int, although it is set through a ListPreference of colour
		// strings.
		assertEquals("the engine's default", 0xE0A0A0, WallpaperHost.prefs().getInt("flag_color", 0));
		((ListPreference) setting("flag_color")).setValue("#0000FF");
		// A newly built settings activity must show the colour's name read from the stored value.
		final PreferenceActivity reopened = Robolectric.buildActivity(DroidTecLiveWallpaperSettings.class).setup().get();
		assertEquals("Blue", reopened.findPreference("flag_color").getSummary());
	}

	@Test
	public void regionGivesTheFlagUnlessOneIsChosen() {
		// Each locale qualifier and the flag type it must store; Swiss French stores none.
		final String[][] regions = { { "de-rDE", "europe" }, { "ru-rRU", "russian" }, { "ko-rKR", "korea" }, { "ja-rJP", "japan" }, { "fr-rCH", null } };
		for (String[] region : regions) {
			// flag_type is removed before each region, since a stored choice is kept, as the last
			// part checks.
			WallpaperHost.prefs().edit().remove("flag_type").commit();
			RuntimeEnvironment.setQualifiers(region[0]);
			DroidTecLiveWallpaperSettings.decideRegionSpecifics(RuntimeEnvironment.getApplication());
			assertEquals(region[0], region[1], WallpaperHost.prefs().getString("flag_type", null));
		}
		WallpaperHost.prefs().edit().putString("flag_type", "usa").commit();
		RuntimeEnvironment.setQualifiers("ja-rJP");
		DroidTecLiveWallpaperSettings.decideRegionSpecifics(RuntimeEnvironment.getApplication());
		assertEquals("the user's choice", "usa", WallpaperHost.prefs().getString("flag_type", null));
	}
}
