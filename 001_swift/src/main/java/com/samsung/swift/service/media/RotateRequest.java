/*
 * Rotates the whole decoded input image by the angle read from the native getter and sends the
 * result. If decoding fails, nothing is sent and no error is reported.
 */
package com.samsung.swift.service.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;

import java.io.FileNotFoundException;

public class RotateRequest extends Request {
    public RotateRequest(long peer) {
		super(peer);
	}

    public native void setRotation(int rotation);
    public native int getRotation();

	@Override
	protected void process() throws UnsupportedFormatException, FileNotFoundException {
		super.process();		
		Bitmap bitmapOrg = null;
		Bitmap rotatedBitmap = null;
		
		try {
			bitmapOrg = BitmapFactory.decodeFile(inputFilePath());
			
			if (bitmapOrg != null) {		
				Matrix matrix = new Matrix();
				matrix.postRotate(getRotation());
				// The matrix covers the full source with filtering on; a 90-degree turn makes a
				// 200x100 image into a 100x200 one.
				rotatedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, bitmapOrg.getWidth(), bitmapOrg.getHeight(), matrix, true);
				
				if(rotatedBitmap != null) {
					send(rotatedBitmap);
				}
			}
		} finally {
			// Recycling is done by hand only below API 14.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) { 
				if(bitmapOrg != null) {
					bitmapOrg.recycle();
				}
				
				if(rotatedBitmap != null) {
					rotatedBitmap.recycle();
				}
			}
		}
	}	
}
