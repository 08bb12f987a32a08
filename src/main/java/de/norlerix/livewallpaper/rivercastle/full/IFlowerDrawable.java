package de.norlerix.livewallpaper.rivercastle.full;

/**
 * One object of the scene. The renderer draws the objects far to near (by getZ, the largest
 * first) and tints them all with the scene's colour through setAddColor.
 */
public interface IFlowerDrawable {
	/**
	 * canvasWidth and canvasHeight are the surface's size in pixels, offsetMove is how far the
	 * scene is scrolled in pixels, and scrollPageWidth and scrollPageHeight are the size of the
	 * whole scene in pixels.
	 */
	void draw(int canvasWidth, int canvasHeight, int offsetMove, int scrollPageWidth, int scrollPageHeight);

	float getZ();

	/** argb: the colour the scene is tinted with, at its alpha. */
	void setAddColor(int argb);
}
