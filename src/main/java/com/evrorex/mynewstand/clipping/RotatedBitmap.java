/*
 * Pairs a bitmap with a rotation in degrees and derives the swapped dimensions and the drawing
 * matrix that the rotation implies.
 */
package com.evrorex.mynewstand.clipping;

import android.graphics.Bitmap;
import android.graphics.Matrix;

class RotatedBitmap	
{
	
	private int rotation = 0;
	private Bitmap bitmap = null;
		
	public RotatedBitmap(Bitmap bitmap, int rotation) {
		
		this.bitmap = bitmap;
		// Reduces the angle modulo 360, e.g. 450 becomes 90; a negative angle keeps its sign.
		this.rotation = rotation % 360;
		
	}
	
	public Bitmap getBitmap(){
		
		return bitmap;
	}
	
	public int getRotatedWidth() {
		if (bitmap == null) {
			return 0;
		}
		
		return isQuarterTurned() ? bitmap.getHeight() : bitmap.getWidth();
	}
	
	public Matrix getTransformMatrix() {
		Matrix matrix = new Matrix();
		
		if (bitmap != null && rotation != 0) {
			// The bitmap centre is moved to the origin, rotated there, then moved to the centre of
			// the rotated bounds, e.g. a 200x100 bitmap at 90 shifts by (-100,-50) then by
			// (50,100).
			matrix.preTranslate(-(bitmap.getWidth() / 2), -(bitmap.getHeight() / 2));
			matrix.postRotate(rotation);
			matrix.postTranslate(getRotatedWidth() / 2, getRotatedHeight() / 2);
		}
		
		return matrix;
	}
	
	public int getRotation() {
		return rotation;
	}
	
	public int getRotatedHeight() {
		if (bitmap == null) {
			return 0;
		}
		
		return isQuarterTurned() ? bitmap.getWidth() : bitmap.getHeight();
	}
	
	public boolean isQuarterTurned() {
		// True for odd multiples of 90, e.g. 270/90 is 3, where width and height swap.
		return (rotation / 90) % 2 != 0;
	}
	
	/**
	 * After recycling, both dimension getters return 0 and getTransformMatrix returns an identity
	 * matrix.
	 */
	public void recycle() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
	
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	public void setRotation(int rotation) {
		this.rotation = rotation;
	}
}
