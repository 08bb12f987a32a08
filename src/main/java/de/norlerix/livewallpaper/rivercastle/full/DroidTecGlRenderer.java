package de.norlerix.livewallpaper.rivercastle.full;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.MotionEvent;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Base of the wallpaper's scene renderers. On the GL thread, onSurfaceCreated loads the scene's
 * textures (initTextures), builds its objects (buildDisplayObjectList) and reports startup through
 * the Handler, so that onRendererStartupComplete runs on the main thread; onDrawFrame then draws
 * the objects far to near under mDrawLock, tinted by the day/night clock and the mood colour, at
 * the x-offset the engine gives. The engine calls the rest from the main thread while isRunning().
 */
public abstract class DroidTecGlRenderer implements GLSurfaceView.Renderer {
	/** The scene's width by its height; the screen shows a part of it, scrolled by the x-offset. */
	private static final float SCENE_ASPECT = 1.25f;
	/** Where the user texts stand (as in StandardDrawObject): on the scene's sign. */
	private static final float USER_TEXT_X = 0.25f;
	private static final float USER_TEXT_Y1 = 0.64f;
	private static final float USER_TEXT_Y2 = 0.7f;
	private static final float USER_TEXT_SIZE = 0.045f;
	private static final float USER_TEXT_DEPTH = 0.449f;
	private static final int USER_TEXT_PX = 32;
	private static final int SUNSET_COLOR = 0xFF7033;
	private static final int SUNSET_ALPHA = 110;
	private static final int NIGHT_COLOR = 0x101848;
	private static final int NIGHT_ALPHA = 150;
	private static final int MOOD_ALPHA = 90;
	private static final int MOOD_FADE_MS = 1000;
	private static final int ORANGE_GLOW_COLOR = 0xFF8C1A;
	private static final int ORANGE_GLOW_ALPHA = 50;
	private static final int FLOWER_RAIN_MS = 2000;

	protected final Context mContext;
	private final Handler mHandler;
	protected final SunUpDown mSunUpDown;
	protected final Object mDrawLock = new Object();
	protected GL10 mGL;
	protected Texture mPetalMany;
	protected Texture mBlank1;
	protected boolean mSortZRequest = false;
	protected boolean mFlowersFall = false;
	protected StandardDrawObject mUserText1;
	protected StandardDrawObject mUserText2;
	/** Set to share a picture of the next frame. */
	public volatile boolean mScreenshotRequest = false;

	/** The scene, far to near once sorted; changed under mDrawLock. */
	private final ArrayList<IFlowerDrawable> mDisplayObjects = new ArrayList<IFlowerDrawable>();
	/** Every texture loaded from a drawable, for reloading them. */
	final ArrayList<Texture> mTextures = new ArrayList<Texture>();
	private volatile boolean mRunning = false;
	private boolean mIsPreview = false;
	private volatile float mXOffset = 0f;
	private volatile int mWidth = 1;
	private volatile int mHeight = 1;
	private volatile int mFps = 20;
	private long mLastFrameNanos = 0;
	private volatile int mResolution = 5;
	private volatile boolean mReloadTextures = false;
	private ShadeChangeObject mSunShade;
	private ShadeChangeObject mMoodShade;
	private ShadeDrawObject3 mOrangeGlow;
	private volatile boolean mShowOrangeGlow = false;
	private volatile int mSunsetColor = SUNSET_COLOR;
	private volatile int mMoodColor = -1;
	private volatile boolean mMoodRequest = false;
	private FallObject mFlowerRain = null;
	private volatile String mText1 = "";
	private volatile String mText2 = "";
	private volatile boolean mTextDisplayed = false;
	private volatile boolean mTextRequest = false;

	public DroidTecGlRenderer(Context context, Handler handler, AlarmManager alarmManager) {
		mContext = context;
		mHandler = handler;
		mSunUpDown = new SunUpDown(alarmManager);
	}

	/** Loads the scene's textures through initTexture. */
	protected abstract void initTextures(GL10 gl);

	/** Adds the scene's objects to swayObjects, under mDrawLock. */
	protected abstract void buildDisplayObjectList(ArrayList<IFlowerDrawable> swayObjects);

	/** The user texts are shown or hidden. */
	protected abstract void textIsDisplayed(boolean isDisplayed);

	/** Puts the falling leaves into swayObjects while mFlowersFall is set, else takes them out. */
	protected abstract void addRemoveFlowersFall(ArrayList<IFlowerDrawable> swayObjects);

	/** Lets a leaf fall from a point relative to the scene. */
	protected abstract void showFlower(ArrayList<IFlowerDrawable> swayObjects, float offsetXRel, float offsetYRel);

	public abstract void setFlag(boolean isFlag, int flagType, int grayRGB);

	public abstract void setPrefsToggleEvent(int toggleEventType, boolean value);

	/** Runs on the main thread once the scene is built and drawn from. */
	public void onRendererStartupComplete(DroidTecGlRenderer renderer) {
	}

	/** Asks for a frame to be drawn. */
	public void onRequestRender() {
	}

	protected Texture initTexture(GL10 gl, int resId) {
		return initTexture(gl, resId, false);
	}

	/** reduced: the texture is loaded at half the detail of the others. */
	protected Texture initTexture(GL10 gl, int resId, boolean reduced) {
		final Texture texture = new Texture(resId, reduced);
		loadTexture(gl, texture);
		mTextures.add(texture);
		return texture;
	}

	/** Decodes the texture's drawable and loads it at the detail that the resolution sets (10 is full). */
	private void loadTexture(GL10 gl, Texture texture) {
		final Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), texture.mResId);
		texture.mWidth = bitmap.getWidth();
		texture.mHeight = bitmap.getHeight();
		final float detail = mResolution / 10f * (texture.mReduced ? 0.5f : 1f);
		uploadTexture(gl, texture, Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * detail)),
				Math.max(1, Math.round(bitmap.getHeight() * detail)), true));
		bitmap.recycle();
	}

	private void uploadTexture(GL10 gl, Texture texture, Bitmap bitmap) {
		if (texture.mTextureId == 0) {
			final int[] names = new int[1];
			gl.glGenTextures(1, names, 0);
			texture.mTextureId = names[0];
		}
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.mTextureId);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		mRunning = false;
		mGL = gl;
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		mTextures.clear();
		initTextures(gl);
		mSunShade = new ShadeChangeObject(gl, mBlank1, false);
		mMoodShade = new ShadeChangeObject(gl, mBlank1, false);
		mOrangeGlow = new ShadeDrawObject3(gl, mBlank1);
		mOrangeGlow.setShade(ORANGE_GLOW_COLOR, ORANGE_GLOW_ALPHA);
		synchronized (mDrawLock) {
			mDisplayObjects.clear();
			mUserText1 = newUserText(gl, USER_TEXT_Y1);
			mUserText2 = newUserText(gl, USER_TEXT_Y2);
			mDisplayObjects.add(mUserText1);
			mDisplayObjects.add(mUserText2);
			buildDisplayObjectList(mDisplayObjects);
			mFlowerRain = null;
		}
		mTextRequest = true;
		mMoodRequest = true;
		mRunning = true;
		mHandler.post(new Runnable() {
			public void run() {
				if (mRunning) {
					onRendererStartupComplete(DroidTecGlRenderer.this);
				}
			}
		});
	}

	/** A user text on the sign, drawn from a texture of its own while the texts are displayed. */
	private StandardDrawObject newUserText(GL10 gl, float y) {
		final Texture texture = new Texture(0, false);
		uploadTexture(gl, texture, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		return new StandardDrawObject(gl, texture, USER_TEXT_X, y, USER_TEXT_DEPTH, USER_TEXT_SIZE) {
			@Override
			public void draw(int canvasWidth, int canvasHeight, int offsetMove, int scrollPageWidth, int scrollPageHeight) {
				if (mTextDisplayed) {
					super.draw(canvasWidth, canvasHeight, offsetMove, scrollPageWidth, scrollPageHeight);
				}
			}
		};
	}

	/** Draws the text in white into the texture; the object's basic add colour gives it its colour. */
	private void drawUserText(GL10 gl, Texture texture, String text) {
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(USER_TEXT_PX);
		paint.setColor(Color.WHITE);
		final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) Math.ceil(paint.measureText(text))), USER_TEXT_PX * 5 / 4, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawText(text, 0, USER_TEXT_PX, paint);
		texture.mWidth = bitmap.getWidth();
		texture.mHeight = bitmap.getHeight();
		uploadTexture(gl, texture, bitmap);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		mWidth = Math.max(1, width);
		mHeight = Math.max(1, height);
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0, width, height, 0, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		waitForFrame();
		if (mReloadTextures) {
			mReloadTextures = false;
			for (Texture texture : mTextures) {
				loadTexture(gl, texture);
			}
		}
		if (mTextRequest) {
			mTextRequest = false;
			drawUserText(gl, mUserText1.mTexture, mText1);
			drawUserText(gl, mUserText2.mTexture, mText2);
		}
		if (mMoodRequest) {
			mMoodRequest = false;
			final int color = mMoodColor;
			final int from = mMoodShade.mLastAlpha > 0 ? mMoodShade.mLastCol : color;
			mMoodShade.startShadeChange(MOOD_FADE_MS, from, color == -1 ? from : color,
					Math.max(0, mMoodShade.mLastAlpha), color == -1 ? 0 : MOOD_ALPHA);
		}
		final int tint = sceneTint();
		final int pageWidth = pageWidth();
		final int offsetMove = Math.round(mXOffset * (pageWidth - mWidth));
		gl.glClearColor(0f, 0f, 0f, 1f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		synchronized (mDrawLock) {
			if (mSortZRequest) {
				sortZ();
				mSortZRequest = false;
			}
			for (Iterator<IFlowerDrawable> it = mDisplayObjects.iterator(); it.hasNext();) {
				final IFlowerDrawable object = it.next();
				if (object instanceof FallObject && ((FallObject) object).isFallen()) {
					it.remove();
				} else {
					object.setAddColor(tint);
					object.draw(mWidth, mHeight, offsetMove, pageWidth, mHeight);
				}
			}
		}
		if (mShowOrangeGlow) {
			mOrangeGlow.draw(mWidth, mHeight, offsetMove, pageWidth, mHeight);
		}
		if (mScreenshotRequest) {
			mScreenshotRequest = false;
			shareScreenshot(gl);
		}
	}

	/** Waits until a frame is due at the frame rate that setFps set. */
	private void waitForFrame() {
		final long wait = mLastFrameNanos + 1000000000L / mFps - System.nanoTime();
		if (wait > 0) {
			try {
				Thread.sleep(wait / 1000000, (int) (wait % 1000000));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		mLastFrameNanos = System.nanoTime();
	}

	/**
	 * The scene's colour: none by day, the sunset colour half way to night, dark blue by night;
	 * the mood colour, fading in and out, lies over it.
	 */
	private int sceneTint() {
		final float fraction = (float) mSunUpDown.getActSundownFraction();
		final int sun = fraction < 0.5f
				? mSunShade.getShadeChangeColor(fraction * 2, mSunsetColor, mSunsetColor, 0, SUNSET_ALPHA)
				: mSunShade.getShadeChangeColor(fraction * 2 - 1, mSunsetColor, NIGHT_COLOR, SUNSET_ALPHA, NIGHT_ALPHA);
		// moves the mood colour's fade on; this shade draws nothing
		mMoodShade.draw(mWidth, mHeight, 0, mWidth, mHeight);
		final int moodAlpha = mMoodShade.mLastAlpha;
		if (moodAlpha <= 0) {
			return sun;
		}
		final float top = moodAlpha / 255f;
		final float bottom = Color.alpha(sun) / 255f * (1f - top);
		final int mood = mMoodShade.mLastCol;
		return Color.argb(Math.round((top + bottom) * 255),
				Math.round((Color.red(mood) * top + Color.red(sun) * bottom) / (top + bottom)),
				Math.round((Color.green(mood) * top + Color.green(sun) * bottom) / (top + bottom)),
				Math.round((Color.blue(mood) * top + Color.blue(sun) * bottom) / (top + bottom)));
	}

	private int pageWidth() {
		return Math.max(mWidth, Math.round(mHeight * SCENE_ASPECT));
	}

	/** Sorts the scene far to near. */
	protected void sortZ() {
		Collections.sort(mDisplayObjects, new Comparator<IFlowerDrawable>() {
			public int compare(IFlowerDrawable a, IFlowerDrawable b) {
				return Float.compare(b.getZ(), a.getZ());
			}
		});
	}

	/** Reads the frame back and offers it to other apps, from the main thread. */
	private void shareScreenshot(GL10 gl) {
		final int width = mWidth;
		final int height = mHeight;
		final ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
		gl.glReadPixels(0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels);
		final int[] colors = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// GL's rows run from the bottom up
				final int i = ((height - 1 - y) * width + x) * 4;
				colors[y * width + x] = Color.argb(pixels.get(i + 3) & 0xFF, pixels.get(i) & 0xFF, pixels.get(i + 1) & 0xFF, pixels.get(i + 2) & 0xFF);
			}
		}
		final Bitmap picture = Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
		mHandler.post(new Runnable() {
			public void run() {
				final String title = mContext.getString(R.string.app_name);
				final String url = MediaStore.Images.Media.insertImage(mContext.getContentResolver(), picture, title, title);
				if (url != null) {
					final Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
					mContext.startActivity(Intent.createChooser(send, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
			}
		});
	}

	public boolean isRunning() {
		return mRunning;
	}

	public void release() {
		mRunning = false;
		synchronized (mDrawLock) {
			mDisplayObjects.clear();
		}
	}

	public void onVisibilityChanged(boolean visible) {
		if (visible) {
			mSunUpDown.readAlarm();
		}
	}

	public void setIsPreview(boolean isPreview) {
		mIsPreview = isPreview;
	}

	public float getXOffset() {
		return mXOffset;
	}

	/** 0 shows the scene's left end, 1 its right end. */
	public void onOffsetsChanged(float xOffset) {
		mXOffset = xOffset;
		onRequestRender();
	}

	/** Uses a tap on the user texts: it opens them in TextDisplayDialogActivity. */
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_UP || !mTextDisplayed
				|| !mUserText1.contains(event.getX(), event.getY()) && !mUserText2.contains(event.getX(), event.getY())) {
			return false;
		}
		if (!TextDisplayDialogActivity.sDoNotStart) {
			TextDisplayDialogActivity.sStartFromActivePrefs = mIsPreview;
			mContext.startActivity(new Intent(mContext, TextDisplayDialogActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					.putExtra(TextDisplayDialogActivity.EXTRA_TEXT1, mText1)
					.putExtra(TextDisplayDialogActivity.EXTRA_TEXT2, mText2));
		}
		return true;
	}

	/** A tap at (x, y) on the screen lets a leaf fall from there. */
	public void onTouchDown(float x, float y) {
		final int pageWidth = pageWidth();
		showFlower(mDisplayObjects, (x + mXOffset * (pageWidth - mWidth)) / pageWidth, y / mHeight);
		onRequestRender();
	}

	/** A shake lets a shower of leaves fall once over the screen; one shower at a time. */
	public void doFlowerRain() {
		synchronized (mDrawLock) {
			if (mFlowerRain != null && !mFlowerRain.isFallen()) {
				return;
			}
			final int pageWidth = pageWidth();
			mFlowerRain = new FallObject(mGL, FLOWER_RAIN_MS, mPetalMany, 1f, 0f,
					(mXOffset * (pageWidth - mWidth) + mWidth / 2f) / pageWidth, -0.5f, false, 0f);
			mDisplayObjects.add(mFlowerRain);
			mSortZRequest = true;
		}
		onRequestRender();
	}

	/** Shows or hides the red tulips of a scene that has them. */
	public void showRedTulips(boolean show) {
	}

	/** Shows or hides the rabbit of a scene that has one. */
	public void showRabbit(boolean show) {
	}

	public void showUserText(String text1, String text2, int color1, int color2, boolean enabled) {
		mText1 = text1;
		mText2 = text2;
		mUserText1.setBasicAddColor(color1);
		mUserText2.setBasicAddColor(color2);
		mTextRequest = true;
		mTextDisplayed = enabled;
		textIsDisplayed(enabled);
		onRequestRender();
	}

	public void showFalling(boolean show) {
		mFlowersFall = show;
		addRemoveFlowersFall(mDisplayObjects);
		onRequestRender();
	}

	/** color: the mood colour (RGB), or -1 for none. */
	public void setMoodColor(int color) {
		mMoodColor = color;
		mMoodRequest = true;
		onRequestRender();
	}

	/** type: as SunUpDown takes it; 4, 5 and 6 give a red, blue and orange sunset. */
	public void setSunParams(int type, int transitionMs, int sunriseMs, int sunsetMs, boolean lightAlarm) {
		mSunUpDown.setParams(type, transitionMs, sunriseMs, sunsetMs, lightAlarm);
		mSunsetColor = type == 4 ? 0xE01818 : type == 5 ? 0x3050E0 : type == 6 ? 0xFF9020 : SUNSET_COLOR;
		onRequestRender();
	}

	public void showOrangeGlow(boolean show) {
		mShowOrangeGlow = show;
		onRequestRender();
	}

	public void setFps(int fps) {
		mFps = Math.max(1, fps);
	}

	/** The detail the textures are loaded at, 1 to 10 (full); a change reloads them. */
	public void setResolution(int resolution) {
		if (resolution != mResolution) {
			mResolution = resolution;
			mReloadTextures = true;
			onRequestRender();
		}
	}
}
