/*
 * Draws one textured square over the whole canvas, tinted with a colour and alpha that setShade
 * replaces and later draw calls use.
 */
package de.norlerix.livewallpaper.rivercastle.full;

import android.graphics.Color;

import javax.microedition.khronos.opengles.GL10;

public class ShadeDrawObject3 extends BackgroundDrawObject {	
	
	private int mColorRGB=Color.WHITE;
	private int mAlpha = 255;

	private final TextureSquare textureSquare;

	public ShadeDrawObject3(GL10 gl, Texture texture) {
		super(gl, texture);
		
		textureSquare = new TextureSquare();
		textureSquare.loadGLTexture(gl, texture);
	}

	public void draw(
			int canvasWidth, 
			int canvasHeight, 
			int offsetMove, 
			int scrollPageWidth,
			int scrollPageHeight) 
	{
		textureSquare.draw( gl, 
				0, 
				0, 
				0, 
				0, 
				canvasWidth, 
				canvasHeight, 				
				mAlpha, 
				mColorRGB);
	}
	
	public void setShade(int colorRGB,int alpha){
		mColorRGB=colorRGB;
		mAlpha=alpha;
	} 

	public int getActShadeColor(){
		return mColorRGB;
	}
		
    /**
     * Fixed depth of -10; the offset and scroll arguments to draw are not passed on, so the square
     * never moves with scrolling.
     */
    public float getZ(){
    	return -10;
    }
}
