package de.norlerix.livewallpaper.rivercastle.full;

import android.os.SystemClock;

import javax.microedition.khronos.opengles.GL10;

/**
 * An object whose four layers take turns once in periodMs, each fading into the next (water,
 * waving flags, window lights, fog). Placed like a StandardDrawObject; it moves moveAmplitude of
 * the scene's width to each side, moveCycles times in a period (a negative count moves the other
 * way first).
 */
public class LayersAnimateObject extends StandardDrawObject {
	private final int mPeriodMs;
	private final TextureSquare[] mLayers = new TextureSquare[4];
	private final float mMoveAmplitude;
	private final float mMoveCycles;

	public LayersAnimateObject(GL10 gl, int periodMs, Texture layer1, Texture layer2, Texture layer3, Texture layer4,
			float x, float y, float depth, float size, float moveAmplitude, float moveCycles) {
		super(gl, layer1, x, y, depth, size);
		mPeriodMs = periodMs;
		mMoveAmplitude = moveAmplitude;
		mMoveCycles = moveCycles;
		final Texture[] textures = { layer1, layer2, layer3, layer4 };
		// the first layer is the square that the object itself already bound to layer1
		mLayers[0] = mSquare;
		for (int i = 1; i < mLayers.length; i++) {
			mLayers[i] = new TextureSquare();
			mLayers[i].loadGLTexture(gl, textures[i]);
		}
	}

	@Override
	public void draw(int width, int height, int offsetMove, int screenWidth, int screenHeight) {
		final float time = (float) (SystemClock.uptimeMillis() % mPeriodMs) / mPeriodMs;
		final float x = mX + mMoveAmplitude * (float) Math.sin(2 * Math.PI * mMoveCycles * time);
		final float layer = time * mLayers.length;
		final int index = (int) layer;
		drawLayer(mLayers[index], x, mY, 0f, 1f, width, height, offsetMove, screenWidth, screenHeight);
		drawLayer(mLayers[(index + 1) % mLayers.length], x, mY, 0f, layer - index, width, height, offsetMove, screenWidth, screenHeight);
	}
}
