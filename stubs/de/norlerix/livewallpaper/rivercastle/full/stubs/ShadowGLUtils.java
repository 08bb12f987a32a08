package de.norlerix.livewallpaper.rivercastle.full.stubs;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the upload of a picture into the GL device's bound texture: StandInGL keeps its
 * size.
 */
@Implements(GLUtils.class)
public class ShadowGLUtils {
	@Implementation
	public static void texImage2D(int target, int level, Bitmap bitmap, int border) {
		StandInGL.uploaded(bitmap.getWidth(), bitmap.getHeight());
	}
}
