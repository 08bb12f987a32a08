package de.norlerix.livewallpaper.rivercastle.full.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL;

/**
 * Stand-in for the EGL side of the GL device, which this machine lacks: GLSurfaceView's EGL
 * helper gets a display, a surface and a StandInGL without EGL, and each swap of the buffers
 * ends a frame of StandInGL. So the real GL thread of GLSurfaceView runs the renderer.
 */
@Implements(className = "android.opengl.GLSurfaceView$EglHelper", isInAndroidSdk = false)
public class ShadowEglHelper {
	/** The real swap waits for the display; without a short wait, continuous drawing spins. */
	private static final int SWAP_MS = 2;

	@RealObject
	private Object mRealHelper;

	@Implementation
	public void start() {
		ReflectionHelpers.setField(mRealHelper, "mEglConfig", new EGLConfig() {
		});
	}

	@Implementation
	public boolean createSurface() {
		return true;
	}

	@Implementation
	protected GL createGL() {
		return StandInGL.create();
	}

	@Implementation
	public int swap() throws InterruptedException {
		StandInGL.frameDone();
		Thread.sleep(SWAP_MS);
		return EGL10.EGL_SUCCESS;
	}

	@Implementation
	public void destroySurface() {
	}

	@Implementation
	public void finish() {
	}
}
