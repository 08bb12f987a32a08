package de.norlerix.livewallpaper.rivercastle.full;

import javax.microedition.khronos.opengles.GL10;

/**
 * A texture at the far back of the scene: at its top left corner, as high as the scene.
 */
public class BackgroundDrawObject extends StandardDrawObject {
	public BackgroundDrawObject(GL10 gl, Texture texture) {
		super(gl, texture, 0f, 0f, 1f, 1f);
	}
}
