/*
 * Resizes the decoded input image to the requested width and height and sends the result. A decode
 * failure sends nothing and reports no error.
 */
package com.samsung.swift.service.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.util.Log;

import java.io.FileNotFoundException;

public class ScaleRequest extends Request {
	private final static String TRACE_LOG = ScaleRequest.class.getSimpleName(); 
	
	public ScaleRequest(long peer) {
		super(peer);
	}
	
	public native void setWidth(int width);
    public native int getWidth();

    public native void setHeight(int height);
    public native int getHeight();

	@Override
	public void process() throws UnsupportedFormatException, FileNotFoundException {
		super.process();
		
		Log.v(TRACE_LOG, "ScaleRequest::process()");
		
		Bitmap bitmapOrg = null;
		Bitmap scaledBitmap = null;
		
		bitmapOrg = BitmapFactory.decodeFile(inputFilePath());
		
		if (bitmapOrg != null) {
			try {			
				RectF src = new RectF(0, 0, bitmapOrg.getWidth(), bitmapOrg.getHeight());
				RectF dst = new RectF(0, 0, getWidth(), getHeight());
				
				Matrix m = new Matrix(); 		
				// FILL scales each axis on its own, so the aspect ratio is not kept; for example,
				// 400x200 scaled to 100x100 uses factors 0.25 and 0.5.
				m.setRectToRect(src , dst, Matrix.ScaleToFit.FILL);
				
				// create the scaled bitmap using the matrix:
				scaledBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, bitmapOrg.getWidth(), bitmapOrg.getHeight(), m, false);
				
				if(scaledBitmap != null) {
					send(scaledBitmap);
				}				
			} finally {
				// Below API 14 both bitmaps are recycled once sending finishes or fails.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) { 
					if(bitmapOrg != null) {
						bitmapOrg.recycle();
					}
					
					if(scaledBitmap != null) {
						scaledBitmap.recycle();
					}
				}
			}
		}
	}	
}
