package de.norlerix.livewallpaper.rivercastle.full;

import android.graphics.Color;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A textured rectangle in screen pixels (y grows downwards).
 */
public class TextureSquare {
	private static final FloatBuffer TEX_COORDS = floats(0, 0, 1, 0, 0, 1, 1, 1);

	private final FloatBuffer mVertices = floats(new float[8]);
	Texture mTexture;

	/**
	 * Binds the texture to this square and sets how it is sampled; GL calls, so on the GL thread.
	 */
	public void loadGLTexture(GL10 gl, Texture texture) {
		mTexture = texture;
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.mTextureId);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
	}

	/**
	 * Draws the texture with its top left corner at (x - offsetX, y), width by height, turned by
	 * angle degrees about its bottom centre, in color (RGB) at alpha (0..255).
	 */
	public void draw(GL10 gl, float x, float y, float offsetX, float angle, float width, float height, int alpha, int color) {
		final double rad = Math.toRadians(angle);
		final float cos = (float) Math.cos(rad);
		final float sin = (float) Math.sin(rad);
		final float pivotX = x - offsetX + width / 2;
		final float pivotY = y + height;
		final float[] corners = { -width / 2, -height, width / 2, -height, -width / 2, 0, width / 2, 0 };
		for (int i = 0; i < 8; i += 2) {
			mVertices.put(i, pivotX + corners[i] * cos - corners[i + 1] * sin);
			mVertices.put(i + 1, pivotY + corners[i] * sin + corners[i + 1] * cos);
		}
		final float a = alpha / 255f;
		// A texture blended with GL_ONE has its colours multiplied by its alpha already.
		final float rgbFactor = mTexture.blendFunc == GL10.GL_ONE ? a / 255f : 1f / 255f;
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTexture.mTextureId);
		gl.glBlendFunc(mTexture.blendFunc, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glColor4f(Color.red(color) * rgbFactor, Color.green(color) * rgbFactor, Color.blue(color) * rgbFactor, a);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, mVertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, TEX_COORDS);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}

	private static FloatBuffer floats(float... values) {
		final FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}
}
