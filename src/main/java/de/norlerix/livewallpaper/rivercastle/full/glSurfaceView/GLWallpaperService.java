package de.norlerix.livewallpaper.rivercastle.full.glSurfaceView;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * A WallpaperService whose engines draw with a GLSurfaceView.Renderer. Each GLEngine holds a
 * GLSurfaceView that works on the engine's own surface holder: the system hands the holder's
 * surface calls to the view, whose GL thread then runs the renderer.
 */
public abstract class GLWallpaperService extends WallpaperService {

	public class GLEngine extends Engine {
		private final EngineGLSurfaceView mGLSurfaceView = new EngineGLSurfaceView();

		/** A GLSurfaceView over the engine's surface instead of a window of its own. */
		private class EngineGLSurfaceView extends GLSurfaceView {
			EngineGLSurfaceView() {
				super(GLWallpaperService.this);
			}

			@Override
			public SurfaceHolder getHolder() {
				return getSurfaceHolder();
			}

			/** Stops the GL thread. */
			void destroy() {
				onDetachedFromWindow();
			}
		}

		public void setRenderer(GLSurfaceView.Renderer renderer) {
			mGLSurfaceView.setRenderer(renderer);
		}

		public void setRenderMode(int renderMode) {
			mGLSurfaceView.setRenderMode(renderMode);
		}

		public void requestRender() {
			mGLSurfaceView.requestRender();
		}

		/** The GL thread pauses while the wallpaper is hidden. */
		@Override
		public void onVisibilityChanged(boolean visible) {
			if (visible) {
				mGLSurfaceView.onResume();
			} else {
				mGLSurfaceView.onPause();
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			mGLSurfaceView.destroy();
		}
	}
}
