package de.norlerix.livewallpaper.rivercastle.full;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.android.internal.view.BaseSurfaceHolder;

import de.norlerix.livewallpaper.rivercastle.full.stubs.ShadowWallpaperEngine;
import de.norlerix.livewallpaper.rivercastle.full.stubs.StandInGL;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the Android host for the wallpaper, as the system does: creates the service and its
 * engine, gives the engine a surface, makes it visible and lets it draw.
 */
public class WallpaperHost {
	public final DroidTecLiveWallpaper service;
	public final DroidTecLiveWallpaper.DroidTecGLEngine engine;
	private final BaseSurfaceHolder mHolder;

	public WallpaperHost(int width, int height) {
		ShadowWallpaperEngine.setPreview(false);
		service = Robolectric.buildService(DroidTecLiveWallpaper.class).create().get();
		engine = (DroidTecLiveWallpaper.DroidTecGLEngine) service.onCreateEngine();
		mHolder = (BaseSurfaceHolder) engine.getSurfaceHolder();
		engine.onCreate(mHolder);
		engine.onSurfaceCreated(mHolder);
		for (SurfaceHolder.Callback callback : mHolder.getCallbacks()) {
			callback.surfaceCreated(mHolder);
		}
		engine.onSurfaceChanged(mHolder, PixelFormat.RGBX_8888, width, height);
		for (SurfaceHolder.Callback callback : mHolder.getCallbacks()) {
			callback.surfaceChanged(mHolder, PixelFormat.RGBX_8888, width, height);
		}
		engine.onVisibilityChanged(true);
		final long end = System.currentTimeMillis() + 20000;
		while (renderer() == null || !renderer().isRunning()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the renderer did not start");
			}
			drawFrames(0);
		}
		drawFrames(2);
	}

	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(DroidTecLiveWallpaper.SHARED_PREFS_NAME, Context.MODE_MULTI_PROCESS);
	}

	/** Stores a preference as the settings screen does, and lets the wallpaper draw. */
	public void set(String key, Object value) {
		final SharedPreferences.Editor editor = prefs().edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else {
			editor.putString(key, (String) value);
		}
		editor.apply();
		drawFrames(2);
	}

	/** Lets the clock run on by ms, then lets the wallpaper draw. */
	public void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		drawFrames(2);
	}

	public void destroySurface() {
		engine.onSurfaceDestroyed(mHolder);
		for (SurfaceHolder.Callback callback : mHolder.getCallbacks()) {
			callback.surfaceDestroyed(mHolder);
		}
	}

	public RiverCastleGlRenderer renderer() {
		return ReflectionHelpers.getField(engine, "mRenderer");
	}

	public List<IFlowerDrawable> scene() {
		return ReflectionHelpers.getField(renderer(), "mDisplayObjects");
	}

	/** Lets the GL thread draw n more frames, running what it posts to the main thread meanwhile. */
	public void drawFrames(int n) {
		final int until = StandInGL.frameCount() + n;
		final long end = System.currentTimeMillis() + 20000;
		do {
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no frame drawn");
			}
		} while (StandInGL.frameCount() < until);
	}

	/** The GL name of the texture loaded from the drawable. */
	public int texture(int drawable) {
		for (Texture texture : renderer().mTextures) {
			if (texture.mResId == drawable) {
				return texture.mTextureId;
			}
		}
		throw new AssertionError("no texture from " + drawable);
	}

	/** What the last frame drew from these drawables. */
	public List<StandInGL.Draw> drawn(int... drawables) {
		final List<StandInGL.Draw> draws = new ArrayList<StandInGL.Draw>();
		for (StandInGL.Draw draw : StandInGL.lastFrame()) {
			for (int drawable : drawables) {
				if (draw.texture == texture(drawable)) {
					draws.add(draw);
				}
			}
		}
		return draws;
	}
}
