/*
 * Reports the input image's pixel dimensions through the native width and height setters and sends
 * no image data.
 */
package com.samsung.swift.service.media;

import android.graphics.BitmapFactory;

import java.io.FileNotFoundException;

public class DetailsRequest extends Request {
    public DetailsRequest(long peer) {
			super(peer);
		}

		public native void setWidth(int width);
      public native int getWidth();

      public native void setHeight(int height);
      public native int getHeight();

		protected void process() throws UnsupportedFormatException, FileNotFoundException {
			super.process();
	
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// Only the header is read here, so no pixel memory is allocated.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(inputFilePath(), options);
			setWidth(options.outWidth);
			setHeight(options.outHeight);
	}	
}
