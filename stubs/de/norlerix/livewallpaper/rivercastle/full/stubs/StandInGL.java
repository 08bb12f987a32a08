package de.norlerix.livewallpaper.rivercastle.full.stubs;

import android.graphics.RectF;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Stand-in for the GL device, which this machine lacks. A GL10/GL11 that hands out texture names,
 * keeps the size of what is uploaded into each texture and what the last frames drew (for each
 * draw call: the bound texture, the colour, and where it lands on the screen), and answers every
 * other call with nothing. It draws no pixels.
 */
public final class StandInGL implements InvocationHandler {
	/** One draw call: the bound texture, its colour (r, g, b, a) and its screen bounds in pixels. */
	public static final class Draw {
		public final int texture;
		public final float[] color;
		public final RectF where;

		Draw(int texture, float[] color, RectF where) {
			this.texture = texture;
			this.color = color;
			this.where = where;
		}

		@Override
		public String toString() {
			return String.format("texture %d at %s colour %.2f %.2f %.2f %.2f", texture, where.toShortString(), color[0], color[1], color[2], color[3]);
		}
	}

	private static final int FRAMES_KEPT = 4;
	private static final ArrayDeque<List<Draw>> sFrames = new ArrayDeque<List<Draw>>();
	private static int sFrameCount = 0;
	/** Texture name to the width and height last uploaded into it. */
	private static final Map<Integer, int[]> sTextureSizes = new ConcurrentHashMap<Integer, int[]>();
	private static volatile StandInGL sCurrent;

	private final ArrayList<Draw> mFrame = new ArrayList<Draw>();
	private int mNextName = 1;
	private int mBound = 0;
	private float[] mColor = { 1f, 1f, 1f, 1f };
	private FloatBuffer mVertices;

	/** A new GL context. */
	public static GL create() {
		sCurrent = new StandInGL();
		return (GL) Proxy.newProxyInstance(StandInGL.class.getClassLoader(),
				new Class<?>[] { GL10.class, GL11.class, GL.class }, sCurrent);
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		switch (method.getName()) {
			case "glGenTextures":
				for (int i = 0; i < (Integer) args[0]; i++) {
					((int[]) args[1])[(Integer) args[2] + i] = mNextName++;
				}
				break;
			case "glBindTexture":
				mBound = (Integer) args[1];
				break;
			case "glColor4f":
				mColor = new float[] { (Float) args[0], (Float) args[1], (Float) args[2], (Float) args[3] };
				break;
			case "glVertexPointer":
				mVertices = (FloatBuffer) args[3];
				break;
			case "glDrawArrays":
				final RectF where = new RectF(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
				for (int i = (Integer) args[1]; i < (Integer) args[1] + (Integer) args[2]; i++) {
					where.union(mVertices.get(2 * i), mVertices.get(2 * i + 1));
				}
				mFrame.add(new Draw(mBound, mColor, where));
				break;
			default:
				break;
		}
		final Class<?> type = method.getReturnType();
		return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
	}

	/** The current context's bound texture gets a picture of this size (from GLUtils.texImage2D). */
	static void uploaded(int width, int height) {
		sTextureSizes.put(sCurrent.mBound, new int[] { width, height });
	}

	/** The frame is shown (eglSwapBuffers). */
	static void frameDone() {
		final StandInGL gl = sCurrent;
		synchronized (sFrames) {
			sFrames.addLast(new ArrayList<Draw>(gl.mFrame));
			if (sFrames.size() > FRAMES_KEPT) {
				sFrames.removeFirst();
			}
			sFrameCount++;
		}
		gl.mFrame.clear();
	}

	/** What the last frame drew, far to near. */
	public static List<Draw> lastFrame() {
		synchronized (sFrames) {
			return sFrames.isEmpty() ? Collections.<Draw>emptyList() : sFrames.getLast();
		}
	}

	public static int frameCount() {
		synchronized (sFrames) {
			return sFrameCount;
		}
	}

	/** The width and height last uploaded into the texture, or null. */
	public static int[] textureSize(int texture) {
		return sTextureSizes.get(texture);
	}
}
