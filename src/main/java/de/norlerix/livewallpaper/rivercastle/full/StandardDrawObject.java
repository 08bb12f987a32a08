package de.norlerix.livewallpaper.rivercastle.full;

import android.graphics.Color;
import android.graphics.RectF;

import javax.microedition.khronos.opengles.GL10;

/**
 * A texture placed in the scene. x and y name the texture's top left corner, relative to the
 * scene's height and to the width of its layer, size is its height relative to the scene's
 * height, and its width follows the texture's aspect. depth sorts it (far first); with perspective
 * scaling on, the farther it is, the less it scrolls: its layer is narrower than the scene, so that
 * either end of each layer comes to the screen's edge at either end of the scroll. It is tinted with the scene's add colour over its basic add
 * colour, and is not drawn while it is hidden, transparent or off the screen (unless always
 * visible).
 */
public class StandardDrawObject implements IFlowerDrawable {
	/** How much less than the nearest objects (depth 0 or less) the farthest (depth 1) scroll. */
	private static final float PERSPECTIVE = 0.5f;

	protected final GL10 gl;
	protected final Texture mTexture;
	protected final TextureSquare mSquare = new TextureSquare();
	protected final float mX;
	protected final float mY;
	protected final float mSize;
	/** The point of the texture that x and y name, relative to its size: 0, 0 is its top left. */
	protected float mAnchorX = 0f;
	protected float mAnchorY = 0f;
	private float mZ;
	private boolean mLoaded = false;
	private boolean mVisible = true;
	private boolean mAlwaysVisible = false;
	private boolean mDoPerspectiveScale = true;
	private float mAlpha = 1f;
	private int mBasicAddColor = Color.WHITE;
	private int mAddColor = 0;
	/** Where it was drawn last, in screen pixels; empty when it was not drawn. */
	private final RectF mDrawn = new RectF();

	public StandardDrawObject(GL10 gl, Texture texture, float x, float y, float depth, float size) {
		this(gl, texture, x, y, depth, size, true);
	}

	/**
	 * load: the texture is bound to the square at once, which only the GL thread may do, or else
	 * at the first draw.
	 */
	protected StandardDrawObject(GL10 gl, Texture texture, float x, float y, float depth, float size, boolean load) {
		this.gl = gl;
		mTexture = texture;
		mX = x;
		mY = y;
		mZ = depth;
		mSize = size;
		if (load) {
			loadTexture();
		}
	}

	private void loadTexture() {
		mSquare.loadGLTexture(gl, mTexture);
		mLoaded = true;
	}

	public void draw(int canvasWidth, int canvasHeight, int offsetMove, int scrollPageWidth, int scrollPageHeight) {
		drawAt(mX, mY, 0f, canvasWidth, canvasHeight, offsetMove, scrollPageWidth, scrollPageHeight);
	}

	/** Draws its texture at (x, y) of the scene, turned by angle degrees about its bottom centre. */
	protected void drawAt(float x, float y, float angle, int canvasWidth, int canvasHeight, int offsetMove, int scrollPageWidth, int scrollPageHeight) {
		if (!mLoaded) {
			loadTexture();
		}
		drawLayer(mSquare, x, y, angle, 1f, canvasWidth, canvasHeight, offsetMove, scrollPageWidth, scrollPageHeight);
	}

	/** Draws the square's texture in this object's place, at alpha times the object's alpha. */
	protected void drawLayer(TextureSquare square, float x, float y, float angle, float alpha, int canvasWidth, int canvasHeight, int offsetMove, int scrollPageWidth, int scrollPageHeight) {
		final float height = mSize * scrollPageHeight;
		final float width = height * square.mTexture.mWidth / square.mTexture.mHeight;
		final float scrollShare = mDoPerspectiveScale ? 1f - PERSPECTIVE * Math.max(0f, Math.min(1f, mZ)) : 1f;
		final float left = x * (canvasWidth + (scrollPageWidth - canvasWidth) * scrollShare) - mAnchorX * width;
		final float top = y * scrollPageHeight - mAnchorY * height;
		final float scroll = offsetMove * scrollShare;
		mDrawn.set(left - scroll, top, left - scroll + width, top + height);
		final int a = mVisible ? Math.round(255 * mAlpha * alpha * onGetAlpha()) : 0;
		if (a <= 0 || !mAlwaysVisible && !mDrawn.intersects(0, 0, canvasWidth, canvasHeight)) {
			mDrawn.setEmpty();
			return;
		}
		square.draw(gl, left, top, scroll, angle, width, height, a,
				Color.rgb(tint(Color.red(mBasicAddColor), Color.red(mAddColor)),
						tint(Color.green(mBasicAddColor), Color.green(mAddColor)),
						tint(Color.blue(mBasicAddColor), Color.blue(mAddColor))));
	}

	/** A basic channel tinted toward the add colour's channel as far as the add colour's alpha says. */
	private int tint(int basic, int add) {
		final float strength = Color.alpha(mAddColor) / 255f;
		return Math.round(basic * (1f - strength + strength * add / 255f));
	}

	/** Whether the point (screen pixels) lies on the object as it was drawn last. */
	public boolean contains(float x, float y) {
		return mDrawn.contains(x, y);
	}

	/** The alpha the object is drawn at, times its own alpha. */
	public float onGetAlpha() {
		return 1f;
	}

	public void setAddColor(int argb) {
		mAddColor = argb;
	}

	/** The object's own colour (RGB), which the scene's add colour tints. */
	public void setBasicAddColor(int rgb) {
		mBasicAddColor = rgb;
	}

	public void setAlpha(float alpha) {
		mAlpha = alpha;
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
	}

	/** Drawn even when it lies off the screen. */
	public void setAlwaysVisible(boolean alwaysVisible) {
		mAlwaysVisible = alwaysVisible;
	}

	public void setDoPerspectiveScale(boolean doPerspectiveScale) {
		mDoPerspectiveScale = doPerspectiveScale;
	}

	public void setZ(float z) {
		mZ = z;
	}

	public float getZ() {
		return mZ;
	}
}
