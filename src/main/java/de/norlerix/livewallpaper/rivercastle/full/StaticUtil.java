package de.norlerix.livewallpaper.rivercastle.full;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public final class StaticUtil {
	private static final int RAIN_DROPS = 12;

	private StaticUtil() {
	}

	/**
	 * Adds a rain layer to rainObjects: RAIN_DROPS drops of the texture, size high, each falling
	 * over the scene in periodMs again and again, spread over the fall so that it rains evenly.
	 */
	public static void createRainLayer(GL10 gl, ArrayList<FallObject> rainObjects, Texture texture, int periodMs, float size) {
		for (int i = 0; i < RAIN_DROPS; i++) {
			rainObjects.add(new FallObject(gl, periodMs, texture, size, (float) i / RAIN_DROPS, -size, true, 0f, 0f));
		}
	}

	/** Opens the store page of the app id: the Amazon store's for an Amazon build, else the Play store's. */
	public static void showInMarket(Activity activity, String appId) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DroidTecLiveWallpaper.isAmazon
					? "amzn://apps/android?p=" + appId : "market://details?id=" + appId)));
		} catch (ActivityNotFoundException e) {
			// no store app: its web page
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DroidTecLiveWallpaper.isAmazon
					? "https://www.amazon.com/gp/mas/dl/android?p=" + appId : "https://play.google.com/store/apps/details?id=" + appId)));
		}
	}
}
