/*
 * Builds and controls the layered OpenGL scene of a live wallpaper: a sky, water, trees, cliffs,
 * flags, fog, lights and rain, whose look follows the sundown fraction. initTextures loads every
 * texture first, because buildDisplayObjectList passes those textures into the draw objects it
 * creates. buildDisplayObjectList runs under mDrawLock, fills the shared drawable list, sorts it
 * by z and clears mSortZRequest. Later preference and interaction callbacks change that same list
 * or the visibility of the objects kept in fields. Callbacks that add objects set mSortZRequest so
 * that the list is sorted again.
 */
package de.norlerix.livewallpaper.rivercastle.full;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class RiverCastleGlRenderer extends DroidTecGlRenderer {

	private final SwayObject mAhornBranch1=null;

	private final SwayObject mAhornBranch2=null;

	private final SwayObject mRedTree=null;

	/**
	 * additional flower layer (user action)
	 */
	protected final ArrayList<IFlowerDrawable> mFallFlowers=new ArrayList<IFlowerDrawable>();

	private final boolean mDisplayUserTextStringRequest=false;
	/**
	 * The sign drawable; textIsDisplayed and toggle event 14 switch its visibility, and both check
	 * it for null because it stays null until the display list is built.
	 */
	private StandardDrawObject mSign1=null;
	/**
	 * The four petal textures are shared by the falling-flower layer in addRemoveFlowersFall and
	 * by single taps in showFlower.
	 */
	private Texture mPetal1;
	private Texture mPetal2;
	private Texture mPetal3;
	private Texture mPetal4;
	private Texture mMoon;
	private Texture mWater1;
	private Texture mWater2;
	private Texture mWater3;
	private Texture mWater4;
	private Texture mBack2;
	private Texture mSkyDay;
	private Texture mSkyDayPatch;
	private Texture mSkyFrontMood;
	private Texture mFlag1;
	private Texture mFlag2;
	private Texture mFlag3;
	private Texture mFlag4;
	private Texture mFog1;
	private Texture mFog2;
	private Texture mFog3;
	private Texture mFog4;

	private Texture mCLight1;
	private Texture mCLight2;
	private Texture mCLight3;
	private Texture mCLight4;
	private Texture mUsaFlag1;
	private Texture mUsaFlag2;
	private Texture mUsaFlag3;
	private Texture mUsaFlag4;
	private Texture mEuFlag1;
	private Texture mEuFlag2;
	private Texture mEuFlag3;
	private Texture mEuFlag4;
	private Texture mGreyFlag1;
	private Texture mGreyFlag2;
	private Texture mGreyFlag3;
	private Texture mGreyFlag4;
	private Texture mKoreaFlag1;
	private Texture mKoreaFlag2;
	private Texture mKoreaFlag3;
	private Texture mKoreaFlag4;
	private Texture mJapanFlag1;
	private Texture mJapanFlag2;
	private Texture mJapanFlag3;
	private Texture mJapanFlag4;
	private Texture mSign1Texture;
	private StandardDrawObject mCliffOlive=null;
	private Texture mCliffOliveTexture;
	private StandardDrawObject mPath=null;
	private Texture mPathTexture;
	private Texture mBirchTreeTexture;
	private Texture mOliveTreeTexture;
	private StandardDrawObject mCliffMid=null;
	private Texture mCliffMidTexture;
	private StandardDrawObject mFern=null;
	private SwayObject mBirch=null;
	private SwayObject mOliveTree=null;
	private SwayObject mConeFront1=null;
	private SwayObject mConeFront2=null;
	private SwayObject mConeFat=null;
	private SwayObject mConeHigh=null;
	private SwayObject mConeRight=null;
	private SwayObject mConeFatBack=null;
	private StandardDrawObject mAntigreen;
	private Texture mConeBackTexture;
	private LayersAnimateObject mFog=null;
	private Texture mConeFrontTexture;
	private Texture mConeFatTexture;
	private Texture mConeHighTexture;
	private Texture mNightLight;
	private Texture mFernTexture;
	private StandardDrawObject mDayMood1;
	private LayersAnimateObject mRuFlag=null;
	private LayersAnimateObject mUsaFlag=null;
	private LayersAnimateObject mEuFlag=null;
	private LayersAnimateObject mGreyFlag=null;
	private LayersAnimateObject mKoreaFlag=null;
	private LayersAnimateObject mJapanFlag=null;
	private StandardDrawObject mPole=null;
	private Texture mPoleTexture;

	private Texture mRainTexture13 = null;
	private Texture mRainTexture6 = null;
	private Texture mRainTexture4 = null;
	private Texture mRainTexture8 = null;
	private Texture mRainTexture12 = null;
	/**
	 * Stays null until initRain runs; enableRain checks for null so that a rain toggle before the
	 * scene is built does nothing.
	 */
	private ArrayList<FallObject>  mRainObjects = null;


	/**
	 * Passes everything to the base renderer; all textures and draw objects are created later, in
	 * initTextures and buildDisplayObjectList.
	 */
	public RiverCastleGlRenderer(Context context,Handler handler, AlarmManager alarmManager){
		super(context, handler, alarmManager);
	}

	@Override
	protected void initTextures(GL10 gl) {
		mPetal1 = initTexture(gl, R.drawable.leaf1_vertical );
		mPetal2 = initTexture(gl, R.drawable.leaf_ahorn );
		mPetal3 = initTexture(gl, R.drawable.leaf_birke1 );
		mPetal4 = initTexture(gl, R.drawable.leaf_birke2  );
		mPetalMany = initTexture(gl, R.drawable.multileaves_final  );
		mMoon = initTexture(gl, R.drawable.nightsky_back );
		mNightLight = initTexture(gl, R.drawable.night_top_layer,true );
		mWater1 = initTexture(gl, R.drawable.water1);
		mWater2 = initTexture(gl, R.drawable.water2);
		mWater3 = initTexture(gl, R.drawable.water3);
		mWater4 = initTexture(gl, R.drawable.water4);
		mBack2 = initTexture(gl, R.drawable.wasser_background );
		mSkyDay = initTexture(gl, R.drawable.himmel_back);
		mSkyDayPatch = initTexture(gl, R.drawable.skypatch);
		// Sets the texture's blend factor to GL_ONE right after loading, before any draw object
		// uses it; the textures that get this setting blend differently from the ones that keep
		// the default.
		mSkyDayPatch.blendFunc=GL10.GL_ONE;
		mSkyFrontMood = initTexture(gl, R.drawable.himmel_front_stimmung );
		mFlag1 = initTexture(gl, R.drawable.ru_flag1);
		mFlag2 = initTexture(gl, R.drawable.ru_flag2);
		mFlag3 = initTexture(gl, R.drawable.ru_flag3);
		mFlag4 = initTexture(gl, R.drawable.ru_flag4 );
		mFog1 = initTexture(gl, R.drawable.nebel_1 ,true);
		mFog2 = initTexture(gl, R.drawable.nebel_2 ,true);
		mFog3 = initTexture(gl, R.drawable.nebel_3 ,true);
		mFog4 = initTexture(gl, R.drawable.nebel_4 ,true );
		mCLight1 = initTexture(gl, R.drawable.clight1);
		mCLight2 = initTexture(gl, R.drawable.clight2);
		mCLight3 = initTexture(gl, R.drawable.clight3);
		mCLight4 = initTexture(gl, R.drawable.clight4);
		mUsaFlag1 = initTexture(gl, R.drawable.usa_flag1);
		mUsaFlag2 = initTexture(gl, R.drawable.usa_flag2);
		mUsaFlag3 = initTexture(gl, R.drawable.usa_flag3);
		mUsaFlag4 = initTexture(gl, R.drawable.usa_flag4 );
		mEuFlag1 = initTexture(gl,  R.drawable.eu_flag1 );
		mEuFlag2 = initTexture(gl, R.drawable.eu_flag2 );
		mEuFlag3 = initTexture(gl, R.drawable.eu_flag3 );
		mEuFlag4 = initTexture(gl, R.drawable.eu_flag4 );
		mGreyFlag1 = initTexture(gl, R.drawable.grey_flag1 );
		mGreyFlag2 = initTexture(gl, R.drawable.grey_flag2 );
		mGreyFlag3 = initTexture(gl, R.drawable.grey_flag3 );
		mGreyFlag4 = initTexture(gl, R.drawable.grey_flag4 );
		mKoreaFlag1 = initTexture(gl, R.drawable.korea_flagg1 );
		mKoreaFlag2 = initTexture(gl, R.drawable.korea_flagg2 );
		mKoreaFlag3 = initTexture(gl, R.drawable.korea_flagg3 );
		mKoreaFlag4 = initTexture(gl, R.drawable.korea_flagg4 );
		mJapanFlag1 = initTexture(gl, R.drawable.japan_flagg1 );
		mJapanFlag2 = initTexture(gl, R.drawable.japan_flagg2 );
		mJapanFlag3 = initTexture(gl, R.drawable.japan_flagg3 );
		mJapanFlag4 = initTexture(gl, R.drawable.japan_flagg4 );

		mPoleTexture = initTexture(gl, R.drawable.flag_pole );
		mBirchTreeTexture = initTexture(gl, R.drawable.birch );
		mBirchTreeTexture.blendFunc=GL10.GL_ONE;
		mOliveTreeTexture = initTexture(gl, R.drawable.olivetree1 );
		mOliveTreeTexture.blendFunc=GL10.GL_ONE;
		mSign1Texture = initTexture(gl, R.drawable.sign );
		mSign1Texture.blendFunc=GL10.GL_ONE;
		mCliffOliveTexture = initTexture(gl, R.drawable.cliffolive );
		mCliffOliveTexture.blendFunc=GL10.GL_ONE;
		mPathTexture  = initTexture(gl, R.drawable.path );
		mPathTexture.blendFunc=GL10.GL_ONE;
		mCliffMidTexture  = initTexture(gl, R.drawable.cliffmiddle_light );
		mCliffMidTexture.blendFunc=GL10.GL_ONE;
		mConeBackTexture  = initTexture(gl, R.drawable.cone_bg );
		mConeBackTexture.blendFunc=GL10.GL_ONE;
		mConeFrontTexture  = initTexture(gl, R.drawable.cone_front );
		mConeFrontTexture.blendFunc=GL10.GL_ONE;
		mConeFatTexture  = initTexture(gl, R.drawable.cone_fat );
		mConeFatTexture.blendFunc=GL10.GL_ONE;
		mConeHighTexture  = initTexture(gl, R.drawable.cone_high );
		mConeHighTexture.blendFunc=GL10.GL_ONE;
		mFernTexture  = initTexture(gl, R.drawable.fern );
		mFernTexture.blendFunc=GL10.GL_ONE;
		mRainTexture4 = initTexture(gl, R.drawable.regen_a1 );
		mRainTexture4.blendFunc=GL10.GL_ONE;
		mRainTexture6 = initTexture(gl, R.drawable.regen_a2 );
		mRainTexture6.blendFunc=GL10.GL_ONE;
		mRainTexture8 = initTexture(gl, R.drawable.regen_a3 );
		mRainTexture8.blendFunc=GL10.GL_ONE;
		mRainTexture12 = initTexture(gl, R.drawable.regen_a4 );
		mRainTexture12.blendFunc=GL10.GL_ONE;
		mRainTexture13 = initTexture(gl, R.drawable.regen_a5 );
		mRainTexture13.blendFunc=GL10.GL_ONE;
		// mBlank1 is the plain texture under the mAntigreen colour overlay built later.
		mBlank1 = initTexture(gl,  R.drawable.smallwhiteempty);
	}

	@Override
	protected void buildDisplayObjectList(ArrayList<IFlowerDrawable> swayObjects) {
		synchronized (mDrawLock) {
			StandardDrawObject obj = new StandardDrawObject(mGL,mMoon , 0,0,0.98f,0.5f){
				@Override
				public void setAddColor(int argb) {
				}
				@Override
				public float onGetAlpha() {
					// Alpha rises with sundown along an exponential curve. Example: frac 0.475
					// maps to 0.5, and (512^0.5−1)/511 ≈ 21.63/511 ≈ 0.042. At 0 and 1 the formula
					// gives exactly 0 and 1, so it meets the clamped ranges without a jump.
					double frac = mSunUpDown.getActSundownFraction();
					float result;
					// 0 up to 10%, 1 from 85%, exponential ramp in between
					if (frac <= 0.1)
						result = 0;
					else if (frac >= 0.85)
						result =1;
					else{
						// 10% ... 85% -> 0..1, (512^frac-1)/511
						frac = (frac-0.1)/(0.85-0.1);
						result = (float)((Math.pow(512, frac)-1)/511);
					}
					return result;
				}
			};
			swayObjects.add(obj); // Mond
			// The night top layer uses the same sundown curve as the moon, so both fade in
			// together.
			obj = new StandardDrawObject(mGL,mNightLight , 0,0,0.73f,1f){
				@Override
				public void setAddColor(int argb) {
				}
				@Override
				public float onGetAlpha() {
					double frac = mSunUpDown.getActSundownFraction();
					float result;
					// 0 up to 10%, 1 from 85%, exponential ramp in between
					if (frac <= 0.1)
						result = 0;
					else if (frac>=0.85)
						result = 1;
					else{
						// 10% ... 85% -> 0..1, (512^frac-1)/511
						frac = (frac-0.1)/(0.85-0.1);
						result = (float)((Math.pow(512, frac)-1)/511);
					}
					return result;
				}
			};
			swayObjects.add(obj); // NightTop
			// A full overlay drawn from the blank texture with a fixed add colour and a low alpha;
			// toggle event 13 shows or hides it.
			mAntigreen = new StandardDrawObject(mGL, mBlank1, 0,0,-1000f ,2f);
			mAntigreen.setBasicAddColor(0x7300FF);
			mAntigreen.setAlpha(0.068f);
			swayObjects.add(mAntigreen);

			obj = new StandardDrawObject(mGL,mSkyDay , 0,0,0.99f,0.5f);
			swayObjects.add(obj); // Himmel
			StandardDrawObject obj2 = new StandardDrawObject(mGL,mSkyDayPatch , 0.46f,0.45f,0.989f,0.125f);
			swayObjects.add(obj2);

			// Unlike the moon, the day mood overlay keeps setAddColor and fades out as sundown
			// rises.
			mDayMood1 = new StandardDrawObject(mGL,mSkyFrontMood , 0,0,0.725f,1f){
				@Override
				public float onGetAlpha() {
					// The fraction is inverted before the curve. Example: frac 0.2 gives 1−0.133 =
					// 0.867, 512^0.867 ≈ 222.8, so alpha ≈ 221.8/511 ≈ 0.43. Most of the fade has
					// happened early in the 10%–85% window.
					double frac = mSunUpDown.getActSundownFraction();
					float result;
					// 1 up to 10%, 0 from 85%, exponential ramp in between
					if (frac <= 0.1)
						result = 1;
					else if (frac >= 0.85)
						result =0;
					else{
						// 10% ... 85% -> 1..0, (512^frac-1)/511
						frac = 1-(frac-0.1)/(0.85-0.1);
						result = (float)((Math.pow(512, frac)-1)/511);
					}
					return result;
				}
			};

			swayObjects.add(mDayMood1); // DayMood1
			// Water is built from four layered textures that this object animates.
			LayersAnimateObject obj5 = new LayersAnimateObject(mGL,1557, mWater1,mWater2, mWater3, mWater4 , 0.27f,0.6f,1f,0.73f, 0.007f,-1f); // Wasser
			swayObjects.add(obj5);
			StandardDrawObject obj6 = new StandardDrawObject(mGL,mBack2, 0.125f,0.5f,0.99f,0.5f); // back mask
			swayObjects.add(obj6);
			// Setting alpha after the add still works because the list holds a reference to the
			// same object.
			obj6.setAlpha(0.73f);

			// All six flag objects get identical placement arguments, so they overlap at the pole;
			// setFlag hides all of them and then shows at most one.
			mRuFlag = new LayersAnimateObject(mGL,2000, mFlag1, mFlag2, mFlag3, mFlag4, 0.465f-0.025f, 0.365f,0.8f,0.13f, 0,2f);
			swayObjects.add(mRuFlag); // RU-Flag

			mUsaFlag = new LayersAnimateObject(mGL,2000, mUsaFlag1, mUsaFlag2, mUsaFlag3, mUsaFlag4, 0.465f-0.025f, 0.365f,0.8f,0.13f, 0,2f);
			swayObjects.add(mUsaFlag);
			mEuFlag = new LayersAnimateObject(mGL,2000, mEuFlag1, mEuFlag2, mEuFlag3, mEuFlag4, 0.465f-0.025f, 0.365f,0.8f,0.13f, 0,2f);
			swayObjects.add(mEuFlag);
			mGreyFlag = new LayersAnimateObject(mGL,2000, mGreyFlag1, mGreyFlag2, mGreyFlag3, mGreyFlag4, 0.465f-0.025f, 0.365f,0.8f,0.13f, 0,2f);
			swayObjects.add(mGreyFlag);
			mKoreaFlag = new LayersAnimateObject(mGL,2000, mKoreaFlag1, mKoreaFlag2, mKoreaFlag3, mKoreaFlag4, 0.465f-0.025f, 0.365f,0.8f,0.13f, 0,2f);
			swayObjects.add(mKoreaFlag);
			mJapanFlag = new LayersAnimateObject(mGL,2000, mJapanFlag1, mJapanFlag2, mJapanFlag3, mJapanFlag4, 0.465f-0.025f, 0.365f,0.8f,0.13f, 0,2f);
			swayObjects.add(mJapanFlag);

			// The pole is toggled by setFlag together with the flags, not by setPrefsToggleEvent.
			mPole = new StandardDrawObject(mGL, mPoleTexture, 0.4615f-0.025f, 0.361f,0.8f,0.29f);
			swayObjects.add(mPole);

			// The fog object is kept in a field so toggle event 8 can hide it.
			mFog = new LayersAnimateObject(mGL,60000, mFog1, mFog2, mFog3, mFog4, 0, 0,0.5f,1f, 0, 1);
			swayObjects.add(mFog); // fog

			// Trees and cones are stored in fields so setPrefsToggleEvent can switch them; each
			// turns off perspective scaling, and some get their own z via setZ.
			mBirch = new SwayObject(mGL,11640, mBirchTreeTexture,  0.500f,0.904f,0.866f, -1.5f,3);
			swayObjects.add(mBirch);
			mBirch.setDoPerspectiveScale(false);
			mConeFat = new SwayObject(mGL,11640, mConeFatTexture, 0.5f,0.689f,1.03f,-1.5f,3);
			mConeFat.setDoPerspectiveScale(false);
			mConeFat.setZ(-0.1f);
			swayObjects.add(mConeFat);
			mConeHigh = new SwayObject(mGL,11640, mConeHighTexture, 0.5f,0.868f,0.91f,-1.50f,3);
			mConeHigh.setDoPerspectiveScale(false);
			mConeHigh.setZ(0.2f);
			swayObjects.add(mConeHigh);
			mConeRight = new SwayObject(mGL,8640, mConeBackTexture, 0.25f,0.97f,0.85f,-1.8f,3);
			mConeRight.setDoPerspectiveScale(false);
			mConeRight.setZ(0.2f);
			swayObjects.add(mConeRight);
			mConeFatBack = new SwayObject(mGL,8640, mConeFatTexture, 0.21f,0.811f,0.73f,-1.50f,3);
			mConeFatBack.setDoPerspectiveScale(false);
			mConeFatBack.setZ(0.2f);
			swayObjects.add(mConeFatBack);
			mOliveTree = new SwayObject(mGL,11640, mOliveTreeTexture, 1f,0.915f,1.06f,-35f,3);
			mOliveTree.setDoPerspectiveScale(false);
			// Only the olive tree is marked always visible.
			mOliveTree.setAlwaysVisible(true);
			mOliveTree.setZ(-0.1f);
			swayObjects.add(mOliveTree);
			mCliffOlive = new StandardDrawObject(mGL, mCliffOliveTexture, 0.79f,0.75f,0.9f,0.25f);
			swayObjects.add(mCliffOlive);
			mSign1 = new StandardDrawObject(mGL, mSign1Texture, 0.239f,0.6f,0.45f,0.5f);
			swayObjects.add(mSign1);
			mPath = new StandardDrawObject(mGL, mPathTexture, 0.05f,0.646f,0.9f,0.35f);
			swayObjects.add(mPath);
			mCliffMid = new StandardDrawObject(mGL, mCliffMidTexture, 0.23f,0.8f,0.9f,0.23f);
			swayObjects.add(mCliffMid);

			// Scales the first size argument of the back trees. Example: tree2 gets 0.7 × 0.265 =
			// 0.1855.
			float factor = 0.7f; // following trees are drawn smaller (perspective)
			SwayObject tree2 = new SwayObject(mGL, 9000, mConeBackTexture, factor*0.265f,0.023f,0.67f, -2f,3);
			tree2.setDoPerspectiveScale(false);
			swayObjects.add(tree2);
			// The two front cones share one texture; the second gets a basic add colour so it
			// looks different. Both are toggled as a pair by event 1.
			mConeFront1 = new SwayObject(mGL, 14000, mConeFrontTexture, 1f,0.125f,0.9f, -1f,2.5f);
			mConeFront1.setDoPerspectiveScale(false);
			swayObjects.add(mConeFront1);
			mConeFront2 = new SwayObject(mGL, 15000, mConeFrontTexture, 0.86f,0.107f,0.86f, -3.2f,2.1f);
			mConeFront2.setDoPerspectiveScale(false);
			mConeFront2.setBasicAddColor(0xEEDDAA);
			swayObjects.add(mConeFront2);
			// The fern is given a z of 0.1 and is toggled together with the front cones.
			mFern = new StandardDrawObject(mGL, mFernTexture, 0.041f,0.82f,0.1f,0.125f);
			mFern.setZ(0.1f);
			swayObjects.add(mFern);
			// tree3 to tree11 are local only; no preference can hide them after the build.
			SwayObject tree3 = new SwayObject(mGL, 8500, mConeBackTexture, factor*0.2033f,0.216f,0.612f, -1.3f,2.8f);
			tree3.setDoPerspectiveScale(false);
			swayObjects.add(tree3);
			SwayObject tree4 = new SwayObject(mGL, 8000, mConeBackTexture, factor*0.139f,0.242f,0.628f, -1.3f,2.7f);
			tree4.setDoPerspectiveScale(false);
			tree4.setBasicAddColor(0xBBBBBB);
			swayObjects.add(tree4);
			SwayObject tree5 = new SwayObject(mGL, 7700, mConeBackTexture, factor*0.143f,0.255f,0.606f, -1.6f,2.9f);
			tree5.setDoPerspectiveScale(false);
			swayObjects.add(tree5);
			SwayObject tree6 = new SwayObject(mGL, 6900, mConeBackTexture, factor*0.157f,0.29f,0.63f, 0f,3.1f);
			tree6.setDoPerspectiveScale(false);
			tree6.setBasicAddColor(0xFFCCCCCC);
			swayObjects.add(tree6);
			SwayObject tree7 = new SwayObject(mGL, 8000, mConeBackTexture, factor*0.135f,0.311f,0.65f, -1f,3.6f);
			tree7.setDoPerspectiveScale(false);
			swayObjects.add(tree7);
			SwayObject tree8 = new SwayObject(mGL, 9600, mConeBackTexture, factor*0.25f,0.37f,0.633f, -1.3f,2.8f);
			tree8.setDoPerspectiveScale(false);
			swayObjects.add(tree8);
			SwayObject tree9 = new SwayObject(mGL, 9800, mConeBackTexture, factor*0.141f,0.412f,0.58f, -1.3f,5f);
			tree9.setDoPerspectiveScale(false);
			swayObjects.add(tree9);
			SwayObject tree11 = new SwayObject(mGL, 10000, mConeBackTexture, factor*0.14f,0.428f,0.555f, -1.3f,3.8f);
			tree11.setDoPerspectiveScale(false);
			tree11.setBasicAddColor(0xBBBBBB);
			swayObjects.add(tree11);

			// A light layer that appears only late in the sundown; it ignores add-colour requests
			// like the moon does.
			swayObjects.add(new LayersAnimateObject(mGL, 2500, mCLight1, mCLight2, mCLight3, mCLight4, 0.21875f, 0.250f,0.7f, 0.375f, 0,2f){
				@Override
				public void draw(int width, int height, int recalcRandom, final int screenWidth, final int screenHeight) {
					// Alpha is set on every draw call, so it follows the current sundown fraction
					// frame by frame.
					setAlpha(calcLightAlpha()); // actSundown>0.6
					// At or below 0.6 nothing is drawn, and the alpha computed there would be 0
					// anyway.
					if (mSunUpDown.getActSundownFraction()>0.6) // CreativeLight
						super.draw(width, height, recalcRandom,screenWidth, screenHeight);
				}
				// Linear ramp over a narrow window: frac 0.61 gives (0.61−0.6)/0.02 = 0.5; from
				// 0.62 the light is fully on.
				public float calcLightAlpha() {
					final double frac = mSunUpDown.getActSundownFraction();
					final float alpha;
					if (frac <= 0.6)
						alpha = 0;
					else if (frac >= 0.62) // briefly on
						alpha =1;
					else  {// linear
						alpha = (float) ((frac-0.6)/0.02);
					}
					return alpha;
				}
				@Override
				public void setAddColor(int argb) {
				}
			});
			// Rain is added after all scenery objects and before sorting, so sortZ places it too.
			initRain(swayObjects);

			// Sorts once and clears the request flag, so the draw loop does not sort the fresh
			// list again.
			sortZ();
			mSortZRequest=false;
		}// lock
	}

	/**
	 * Creates five rain layers, each with its own texture and two numbers passed to
	 * StaticUtil.createRainLayer. The capacity of 4 is only an initial size, and the ArrayList
	 * grows to hold the fifth layer. The same FallObject instances go into mRainObjects and the
	 * shared list, so enableRain reaches the drawn objects.
	 */
	protected void initRain(ArrayList<IFlowerDrawable> swayObjects)  {
		mRainObjects = new ArrayList<FallObject>(4);
		StaticUtil.createRainLayer(mGL, mRainObjects, mRainTexture4, 3000, 0.155f);
		StaticUtil.createRainLayer(mGL, mRainObjects, mRainTexture8, 4400, 0.15f);
		StaticUtil.createRainLayer(mGL, mRainObjects, mRainTexture6, 6000, 0.145f);
		StaticUtil.createRainLayer(mGL, mRainObjects, mRainTexture12, 9000, 0.14f);
		StaticUtil.createRainLayer(mGL, mRainObjects, mRainTexture13, 10000, 0.12f);
		swayObjects.addAll(mRainObjects);
	}

	/**
	 * Sets visibility on every rain layer; a call before initRain has nothing to change.
	 */
	private void enableRain(boolean isEnabled) {
		if (mRainObjects!=null) {
			for (FallObject rain : mRainObjects)
				rain.setVisible(isEnabled);
		}
	}

	@Override
	protected void textIsDisplayed(final boolean isDisplayed) {
		if (mSign1!=null)
			mSign1.setVisible(isDisplayed);
	}
	/**
	 * let flowers float down from user interaction
	 */
	@Override
	protected void addRemoveFlowersFall(final ArrayList<IFlowerDrawable> swayObjects) {// mFlowersFall: PREF2 show flowersFall enabled !!!Lock!!!
		// Removes the petals added by the previous call, matching the instances in mFallFlowers,
		// and then rebuilds them only if mFlowersFall is set. Calling it with the flag off
		// therefore just removes the layer. Removal holds mDrawLock because the draw thread
		// iterates the same list.
		int size;
		synchronized (mDrawLock) { // critical: concurrency with short term drawing mFallFlowers
			size = mFallFlowers.size();
			for (int i=0;i<size;i++){ // remove existing
				IFlowerDrawable remove = mFallFlowers.get(i);
				// ArrayList.remove(Object) drops the first equal element; each stored petal was
				// added once, so one removal per entry is enough.
				swayObjects.remove(remove);
			}
		}
		mFallFlowers.clear();
		if (mFlowersFall) {
			// Six rows of four petal kinds make 24 objects. The start offset moves by 0.1 per row,
			// so petal1 starts at −0.8 for i=0 and at −0.3 for i=5.
			for (int i=0;i<6;i++){
				mFallFlowers.add(new FallObject(mGL,25814, mPetal1, 0.0186f, -0.8f+i*0.1f, -0.15f, false, 25, -1.3f));
				mFallFlowers.add(new FallObject(mGL,25814, mPetal2, 0.075f, -0.6f+i*0.1f, -0.15f, false, 25, -1.8f));
				mFallFlowers.add(new FallObject(mGL,15000, mPetal3, 0.05f,  -0.4f+i*0.1f, -0.15f, false, 25, -0.75f));
				mFallFlowers.add(new FallObject(mGL,15000, mPetal4, 0.02f, -0.2f+i*0.1f, -0.15f, false, 50, 0f));
			}
			synchronized (mDrawLock) { // critical: concurrency with short term drawing mFallFlowers
				swayObjects.addAll(mFallFlowers);
			}
			// New petals were appended at the end of the list, so z order must be rebuilt before
			// drawing.
			mSortZRequest=true;
		}
	}

	/**
	 * let a flower fall from user interaction
	 */
	@Override
	protected void showFlower(final ArrayList<IFlowerDrawable> swayObjects, final float offsetXRel,final float offsetYRel) {// !!LOCK!!
		// Picks one petal from a single random number, so the size, texture and speed always
		// belong together. Example: rand 0.65 falls in [0.6, 0.7), which gives petal3, size 0.055
		// and speed 17000. The bands give 35%, 25%, 10% and 30%.
		int speed; // Animation speed in ms
		final Texture tex;
		final double rand = Math.random();

		float size; // flower relative size
		if (rand < 0.35) { // 35%
			size = 0.020f;
			tex = mPetal1;
			speed = 25814;
		} else if (rand < 0.6) { // 25%
			size = 0.076f;
			tex = mPetal2;
			speed = 25814;
		} else if (rand < 0.7) { // 10%
			size = 0.055f;
			tex = mPetal3;
			speed = 17000;
		} else {  // 30%
			size = 0.021f;
			tex = mPetal4;
			speed = 17000;
		}
		final float scale = 27.5f;
		final boolean load = false;
		synchronized (mDrawLock) { // critical: concurrency with short term drawing mFallFlowers
			// Inserting at index 0 puts the petal at the front of the list, and mSortZRequest is
			// set inside the same lock so the next sort sees it.
			swayObjects.add(0,  // add at the backside
					new FallObject(mGL,speed, tex, size, -0.8f, offsetXRel,offsetYRel, load, scale));
			mSortZRequest=true;
		}
	}

	/**
	 * Shows or hides both branch objects; each is checked for null first.
	 */
	public void showFlower1(final boolean show) {//Interactivity Ahornbranch1 Ahornbranch2
		if (mAhornBranch1!=null)
			mAhornBranch1.setVisible(show);
		if (mAhornBranch2!=null)
			mAhornBranch2.setVisible(show);
	}
	/**
	 * Same null-checked visibility switch for the red tree object.
	 */
	public void showFlower2(final boolean show) {//Interactivity Redtree
		if (mRedTree!=null)
			mRedTree.setVisible(show);
	}

	@Override
	public void setFlag(boolean isFlag, int flagType, int grayRGB) { // FlagType: 0 Gray to 5 Japan
		if (isRunning()) {
			mEuFlag.setVisible(false);
			mRuFlag.setVisible(false);
			mUsaFlag.setVisible(false);
			mGreyFlag.setVisible(false);
			mKoreaFlag.setVisible(false);
			mJapanFlag.setVisible(false);
			if (isFlag) {
				mPole.setVisible(true);
				switch (flagType) {
					case DroidTecLiveWallpaper.FLAG_TYPE_COLOR: // Gray_Flag
						mGreyFlag.setBasicAddColor(grayRGB);
						mGreyFlag.setVisible(true);
						break;
					case DroidTecLiveWallpaper.FLAG_TYPE_RU:
						mRuFlag.setVisible(true);
						break;
					case DroidTecLiveWallpaper.FLAG_TYPE_US:
						mUsaFlag.setVisible(true);
						break;
					case DroidTecLiveWallpaper.FLAG_TYPE_EU:
						mEuFlag.setVisible(true);
						break;
					case DroidTecLiveWallpaper.FLAG_TYPE_KOREA:
						mKoreaFlag.setVisible(true);
						break;
					case DroidTecLiveWallpaper.FLAG_TYPE_JAPAN:
						mJapanFlag.setVisible(true);
						break;
					default:
						break;
				}
			} else {// no Flag
				mPole.setVisible(false);
			}
		} // still running
	}

	@Override
	public void setPrefsToggleEvent(int toggleEventType, boolean value) {
		switch (toggleEventType) {
			case 0: // rain
				enableRain(value);
				break;
			case 1: // fern and front cones
				// Only the two cones are tested; mFern is assigned in the same build, so it is set
				// whenever they are.
				if (mConeFront1!=null && mConeFront2!=null) {
					mConeFront1.setVisible(value);
					mConeFront2.setVisible(value);
					mFern.setVisible(value);
				}
				break;
			case 2: // path
				if (mPath!=null)
					mPath.setVisible(value);
				break;
			case 4: // cliff middle
				if (mCliffMid!=null)
					mCliffMid.setVisible(value);
				break;
			case 5: // cliff olive and olive tree
				// The olive cliff and olive tree are switched together, and only when both exist.
				if (mCliffOlive!=null && mOliveTree!=null) {
					mCliffOlive.setVisible(value);
					mOliveTree.setVisible(value);
				}
				break;
			case 6: // birch tree
				if (mBirch!=null)
					mBirch.setVisible(value);
				break;
			case 7: // day mood front
				if (mDayMood1!=null)
					mDayMood1.setVisible(value);
				break;
			case 8: // fog
				if (mFog!=null)
					mFog.setVisible(value);
				break;
			case 9: // cone fat
				if (mConeFat!=null)
					mConeFat.setVisible(value);
				break;
			case 10: // cone high
				if (mConeHigh!=null)
					mConeHigh.setVisible(value);
				break;
			case 11: // tree right
				if (mConeRight!=null)
					mConeRight.setVisible(value);
				break;
			case 12: // tree fat back
				if (mConeFatBack!=null)
					mConeFatBack.setVisible(value);
				break;
			case 13: // antigreen
				if (mAntigreen!=null)
					mAntigreen.setVisible(value);
				break;
			case 14: // user text
				// The sign and both user-text objects change together; mUserText1 and mUserText2
				// are inherited and must be non-null as well, or nothing changes.
				if (mSign1!=null && mUserText1!=null && mUserText2!=null) {
					mSign1.setVisible(value);
					mUserText1.setVisible(value);
					mUserText2.setVisible(value);
				}
				break;
			default:
				break;
		} // switch
	}

}
