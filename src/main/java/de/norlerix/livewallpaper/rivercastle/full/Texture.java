package de.norlerix.livewallpaper.rivercastle.full;

import javax.microedition.khronos.opengles.GL10;

/**
 * A texture that the renderer loaded: its GL name, the size in pixels of the drawable it came from
 * (its aspect sets the drawn width) and the source factor it is blended with.
 */
public class Texture {
	public int blendFunc = GL10.GL_SRC_ALPHA;
	public int mTextureId;
	public int mWidth = 1;
	public int mHeight = 1;
	/** The drawable it is loaded from (0 for one that is drawn at run time). */
	final int mResId;
	/** Loaded at half the detail of the others. */
	final boolean mReduced;

	Texture(int resId, boolean reduced) {
		mResId = resId;
		mReduced = reduced;
	}
}
