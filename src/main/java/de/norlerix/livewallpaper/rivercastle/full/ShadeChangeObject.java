/*
 * Fades a full-screen tint from one colour and alpha to another over a set time, blending hue,
 * saturation and value rather than RGB. startShadeChange records the start time and both colours
 * as HSV. Each draw works out from the elapsed clock how far the change has run, passes the
 * blended colour to setShade and draws it through the parent. When a change ends, its end shade is
 * kept for later frames and onShadeChangeComplete is called as a hook for subclasses.
 */
package de.norlerix.livewallpaper.rivercastle.full;

import android.graphics.Color;
import android.os.SystemClock;

import javax.microedition.khronos.opengles.GL10;

public class ShadeChangeObject extends ShadeDrawObject3 {
	
	private int mAlphaStart=127;
	private int mAlphaEnd=127;
	protected long mChangeStart=-1;
	private int mChangeTime=1000;
    float[] mHsvStart=new float[3];
    float[] mHsvEnd=new float[3];
	float[]	mHsvAct= new float[3];
	protected boolean mDisplayDefault=true;
	/**
	 * -1 means no shade has been produced yet, so draw shows nothing before the first change; with
	 * mDisplayDefault false nothing is drawn between changes.
	 */
	protected int mLastAlpha=-1;
    protected int mLastCol=-1;
	public ShadeChangeObject(GL10 gl, Texture texture,boolean doDrawShade) {
		super(gl, texture);	
		mDoDrawShade = doDrawShade;
	}

	/**
	 * Its initializer runs before the constructor body, so the constructor's argument is the value
	 * that stays.
	 */
	private boolean 	mDoDrawShade=true;
	
	/**
	 * Returns the blended colour for a given fraction without touching the change timing, but it
	 * reuses mHsvStart and mHsvEnd, so calling it during a change replaces the colours that change
	 * blends between.
	 */
	protected int getShadeChangeColor(float fractionComplete,int colorStart,int colorEnd,int alphaStart,int alphaEnd){
		int red = Color.red(colorStart);
		int green = Color.green(colorStart);
		int blue = Color.blue(colorStart);
		Color.RGBToHSV(red, green, blue, mHsvStart);

		red = Color.red(colorEnd);
		green = Color.green(colorEnd);
		blue = Color.blue(colorEnd);
		Color.RGBToHSV(red, green, blue, mHsvEnd);
		
		// Worked example: hues 350 and 10 give -340, so the end becomes 370; halfway gives 360 %
		// 360 = 0, red, instead of passing through cyan at 180.
		float colDist = mHsvEnd[0]-mHsvStart[0];
		if (colDist >180)
			mHsvStart[0]=mHsvStart[0]+360;
		else if (colDist <-180)
			mHsvEnd[0]=mHsvEnd[0]+360;
		
		mHsvAct[0]=(mHsvStart[0] + (mHsvEnd[0] - mHsvStart[0]) * fractionComplete) % 360;
		mHsvAct[1]=mHsvStart[1] + (mHsvEnd[1] - mHsvStart[1]) * fractionComplete;
		mHsvAct[2]=mHsvStart[2] + (mHsvEnd[2] - mHsvStart[2]) * fractionComplete;
	
		int alpha= (int)(alphaStart + (alphaEnd - alphaStart) * fractionComplete);
		return Color.HSVToColor(alpha,mHsvAct);

	}
	public void startShadeChange(int changeTime,int colorStart,int colorEnd,int alphaStart,int alphaEnd){
		mChangeTime=changeTime;		
		mAlphaStart = alphaStart;
		mAlphaEnd=alphaEnd;
		mChangeStart = SystemClock.elapsedRealtime();
		

		int red = Color.red(colorStart);
		int green = Color.green(colorStart);
		int blue = Color.blue(colorStart);
		Color.RGBToHSV(red, green, blue, mHsvStart);

		red = Color.red(colorEnd);
		green = Color.green(colorEnd);
		blue = Color.blue(colorEnd);
		Color.RGBToHSV(red, green, blue, mHsvEnd);
		
		// go the shorter way round the hue circle
		float colDist = mHsvEnd[0]-mHsvStart[0];
		if (colDist >180)
			mHsvStart[0]=mHsvStart[0]+360;
		else if (colDist <-180)
			mHsvEnd[0]=mHsvEnd[0]+360;
		
	}  

	
	public void draw(int canvasWidth, int canvasHeight,
			int offsetMove, int scrollPageWidth,int scrollPageHeight) {
		
		float fractionComplete; 
		// Loops because onShadeChangeComplete may start a new change; the next pass then picks
		// that change up in the same frame.
		while (true){
			if (mChangeStart < 0){
				// no change running: keep showing the last shade if there is one
				if (!mDisplayDefault || mLastAlpha < 0)
					return;
				// -1 marks that the stored last shade is reused as it is.
				fractionComplete = -1;
				break;
			}
			long diffTime = SystemClock.elapsedRealtime() - mChangeStart;
			// diffTime is in milliseconds, e.g. 250 ms into a 1000 ms change gives 0.25.
			fractionComplete  = ((float)diffTime)/mChangeTime;
			if (fractionComplete > 1){
				// The change ends on its end shade, however late the frame that sees its end comes.
				mLastCol=Color.HSVToColor(new float[] {mHsvEnd[0] % 360, mHsvEnd[1], mHsvEnd[2]});
				mLastAlpha=mAlphaEnd;
				mChangeStart=-1;
				onShadeChangeComplete();		
			}
			else
				break;
		}
		if (fractionComplete >= 0){
	        mHsvAct[0]=(mHsvStart[0] + (mHsvEnd[0] - mHsvStart[0]) * fractionComplete) % 360;
	        mHsvAct[1]=mHsvStart[1] + (mHsvEnd[1] - mHsvStart[1]) * fractionComplete;
	        mHsvAct[2]=mHsvStart[2] + (mHsvEnd[2] - mHsvStart[2]) * fractionComplete;
			mLastCol=Color.HSVToColor(mHsvAct);
			mLastAlpha = (int)(mAlphaStart + (mAlphaEnd - mAlphaStart) * fractionComplete);
		}
			this.setShade(mLastCol,mLastAlpha);
			if (mDoDrawShade)
				super.draw(canvasWidth, canvasHeight, offsetMove, scrollPageWidth, scrollPageHeight);
	}
	public void onShadeChangeComplete() {
		
	}
	/**
	 * Cancels any running change and fires the hook without updating the last shade, so idle
	 * frames keep the shade the last drawn frame set.
	 */
	public void startShadeChange() {
		mChangeStart=-1;
		onShadeChangeComplete();
		
	}
}
