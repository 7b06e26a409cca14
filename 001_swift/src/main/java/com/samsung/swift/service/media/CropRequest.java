/*
 * Crops the decoded input image to a rectangle whose origin and size are held through native
 * getters, and sends the cropped bitmap as the response. process() runs the base format and
 * existence checks first, then decodes, checks the rectangle against the source bounds and crops.
 * A decode failure or an out-of-bounds rectangle is reported through sendError rather than thrown.
 */
package com.samsung.swift.service.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import java.io.FileNotFoundException;

public class CropRequest extends Request {
	private final static String TRACE_LOG = CropRequest.class.getSimpleName();
	
	public CropRequest(long peer) {
		super(peer);
	}
	
	public native void setX(int x);
    public native int getX();

    public native void setY(int y);
    public native int getY();

    public native void setWidth(int width);
    public native int getWidth();

    public native void setHeight(int height);
    public native int getHeight();

	@Override
	public void process() throws UnsupportedFormatException, FileNotFoundException {
		super.process();
		
		Log.v(TRACE_LOG, "CropRequest::process()");
		
		Bitmap bitmapOrg = null;
		Bitmap cropedBitmap = null;
		
		bitmapOrg = BitmapFactory.decodeFile(inputFilePath());		
		
		if(bitmapOrg == null) {
			sendError("BitmapFactory returned a null pointer");
			return;
		}
		
		// For a 100x80 source, x=20 with width=80 passes because 20+80=100, but width=81 is
		// rejected because 101 exceeds 100.
		try {
			// return if crop rectangle is bigger than source bitmap
			if(getX() >= bitmapOrg.getWidth() || getY() >= bitmapOrg.getHeight() 
					|| getWidth() > bitmapOrg.getWidth() || getHeight() > bitmapOrg.getHeight()
					|| getWidth() + getX() > bitmapOrg.getWidth() || getHeight() + getY() > bitmapOrg.getHeight()) {
				sendError("Cannot crop. target size bigger than source image");
				return;
			}
			
			cropedBitmap = Bitmap.createBitmap(bitmapOrg, getX(), getY(), getWidth(), getHeight());		
			send(cropedBitmap);
		} finally {			
			// Before API 14 both bitmaps are recycled explicitly; the finally also runs on the
			// early error return, and only the source is recycled then.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) { 
				if(bitmapOrg != null) {
					bitmapOrg.recycle();
				}
				
				if(cropedBitmap != null) {
					cropedBitmap.recycle();
				}
			}
		}		
	}
}
