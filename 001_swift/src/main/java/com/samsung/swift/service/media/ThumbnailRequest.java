/*
 * Produces a thumbnail for the media file named by the request and hands it to send(). process()
 * runs the base processing first. For image input it then tries a matching media-store thumbnail,
 * then decoding the file itself, then a bundled default image. Video input follows the same order,
 * except that its fallback registers the file with the media store and retries the lookup. Every
 * path ends in createAndSendImageThumbnail(Bitmap), which fits or letterboxes the bitmap to
 * width() by height() through makeThumbnail(); size, background colour, border flag and output
 * name come from native accessors.
 */
package com.samsung.swift.service.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import com.samsung.swift.R;
import com.samsung.swift.Swift;
import com.samsung.swift.service.SwiftService;

import java.io.File;
import java.io.FileNotFoundException;

public class ThumbnailRequest extends Request {

	private final static String TRACE_LOG = ThumbnailRequest.class
			.getSimpleName();

	public ThumbnailRequest(long id) {
		super(id);
	}

	@Override
	public void process() throws UnsupportedFormatException,
			FileNotFoundException {
		// Called before any media-store work, so an exception it throws ends the request before a
		// thumbnail is attempted.
		super.process();

		if (isImageInputFormat()) {
			if (!loadCachedImageThumnail()) {
				// Decoding the original file is tried only when no usable cached thumbnail was
				// sent; the bundled default is the last resort, and if it is missing nothing is
				// sent.
				if (!createAndSendImageThumbnail(getInputFile())) {
					Bitmap imgThumb = getDefaultImageThumbnail();
					if (imgThumb == null) {
						Log.w(TRACE_LOG,
								"NO default thumbail for image in server");
						return;
					}
					createAndSendImageThumbnail(imgThumb);
				}
			}
		}

		if (isVideoInputFormat()) {
			if (!loadCachedVideoThumnail()) {
				// A false here means that even after the file was inserted into the media store,
				// no row was found; the default video image then goes through the image path.
				if (!createAndSendVideoThumbnail(getInputFile())) {
					Bitmap vidThumb = getDefaulVideoThumbnail();
					if (vidThumb == null) {
						Log.w(TRACE_LOG,
								"NO default thumbail for video in server");
						return;
					}
					createAndSendImageThumbnail(vidThumb);
				}
			}
		}

	}

	/**
	 * The resolver comes from the running service singleton, so every media-store query depends on
	 * that instance existing.
	 */
	private static ContentResolver getContentResolver() {
		return SwiftService.instance().getContentResolver();
	}

	/**
	 * Searches the external image table, then the internal one, for a path match. For the first
	 * matching row it picks the smallest stored thumbnail (ascending height) that is at least
	 * width() by height(). Returns false on a null cursor, a null thumbnail path or no match in
	 * either table, and true once something was sent.
	 */
	private boolean loadCachedImageThumnail() {
		/*
		 * Load a scaled down thumbnail into memory and stream it to the client.
		 */

		// Separate queries for the internal and external media databases.
		final Uri[] _mediaUri = { MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Images.Media.INTERNAL_CONTENT_URI };
		final Uri[] _thumbnailUri = { MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
				MediaStore.Images.Thumbnails.INTERNAL_CONTENT_URI };

		for (int i = 0; i < _mediaUri.length; ++i) {
			// Which columns do we want for our image/video
			String[] proj = { MediaStore.Files.FileColumns._ID };
			// The path is wrapped in % wildcards, so any stored path containing it matches; only
			// the first row is used.
			String[] selectionArgs = { "%" + inputFilePath() + "%" };
			Cursor cursor = getContentResolver().query(_mediaUri[i], proj,
					MediaStore.Files.FileColumns.DATA + " like ?",
					selectionArgs, null);
			if (cursor == null)
				return false;

			Cursor tCursor = null;

			try {
				int column_index;
				column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);

				if (cursor.moveToFirst()) {
					String image_id = cursor.getString(column_index);
					// The same _ID column is read twice: as text for the thumbnail selection
					// string and as an int for getThumbnail().
					int imgId_ori = cursor.getInt(column_index);
					String[] tProj = { MediaStore.Images.ImageColumns.DATA };
					String tSelection = MediaStore.Images.Thumbnails.IMAGE_ID + "='" + image_id
							+ "' AND " + MediaStore.Images.Thumbnails.WIDTH + " >= " + width()
							+ " AND " + MediaStore.Images.Thumbnails.HEIGHT + " >= " + height();
					tCursor = getContentResolver().query(_thumbnailUri[i],
							tProj, tSelection, null, MediaStore.Images.Thumbnails.HEIGHT
									+ " asc");
					if (tCursor == null)
						return false;
					column_index = tCursor
							.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA);

					if (tCursor.moveToFirst()) {
						String filePath = tCursor.getString(column_index);
						if (filePath != null) {
							// If the stored thumbnail file fails to decode or is smaller than
							// requested, control falls through so the media store can build a
							// MINI_KIND thumbnail instead.
							if (createAndSendImageThumbnail(new File(filePath))) {
								return true;
							} else {
								Log.w(TRACE_LOG,
										"Trying with MediaStore.Images.Thumbnails.getThumbnail()");
							}
						} else {
							return false;
						}

						// The cached thumbnail file was unusable, ask the media store for one
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inSampleSize = 1;
						Bitmap imgThumb = MediaStore.Images.Thumbnails.getThumbnail(
								getContentResolver(),
								imgId_ori,
								MediaStore.Images.Thumbnails.MINI_KIND,
								opts);
						if (imgThumb == null) {
							imgThumb = getDefaultImageThumbnail();
							if (imgThumb == null) {
								Log.w(TRACE_LOG,
										"NO default thumbail for image in server");
								return false;
							}
						}
						// Once a row has matched, true is returned even when the bitmap sent is
						// the default image.
						createAndSendImageThumbnail(imgThumb);
						return true;
					}
				}

			} finally {
				// Both cursors are closed on every exit, including the early returns inside the
				// try.
				if (tCursor != null)
					tCursor.close();
				cursor.close();
			}
		}

		return false;
	}

	private Bitmap getDefaultImageThumbnail() {
		Resources r = Swift.getApplicationContext().getResources();
		return BitmapFactory.decodeResource(r, R.raw.default_photo_thumb);
	}

	/**
	 * 
	 * @param file image file to decode
	 * @return true if the thumbnail has been sent
	 */
	private boolean createAndSendImageThumbnail(File file) {
		Bitmap bitmap = null;

		try {
			// Decode image bounds only, then compute a sample size for the requested size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), o);
			// An unreadable file leaves both bounds at -1, so the loop stops at once with scale 1
			// and the full decode below returns null.
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			// The bounds are halved while both halves stay at or above the request, adding one to
			// scale each time. For 1600x1200 and a 200x150 request: 800x600, 400x300 and 200x150
			// pass, 100x75 fails, so scale ends at 4.
			while (true) {
				if (width_tmp / 2 < width() || height_tmp / 2 < height())
					break;
				width_tmp /= 2;
				height_tmp /= 2;
				scale++;
			}
			Log.v(TRACE_LOG, "**** Scale is  " + scale);

			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = scale;
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
			if (bitmap == null) {
				Log.w(TRACE_LOG,
						"Failed to parse ...trying with the Android thumbnails now....");
				return false;
			}
			Log.v(TRACE_LOG,
					"Cached bimap is  " + bitmap.getWidth() + "x"
							+ bitmap.getHeight());

			// This is a reference comparison, so any File other than the input file object (here
			// the media-store thumbnail) must reach the requested size or the caller falls back.
			if (file != getInputFile()) {
				// we used the Android thumbnail file, check quality
				if (bitmap.getWidth() < width()
						|| bitmap.getHeight() < height()) {
					Log.v(TRACE_LOG, "too small - falling back to file");
					return false;
				}
			}

			createAndSendImageThumbnail(bitmap);
			return true;
		} finally {
			if (bitmap != null) {
				// Explicit recycling happens only below API level 14; from 14 on the bitmap is
				// left to the garbage collector.
				if (Build.VERSION.SDK_INT < 14)
					bitmap.recycle();
			}
		}

	}

	/**
	 * A bitmap already exactly width() by height() is sent unchanged. Any other size goes through
	 * makeThumbnail(), and only that new bitmap is recycled here, never the caller's.
	 */
	private void createAndSendImageThumbnail(Bitmap bitmap) {
		Bitmap scaled_bitmap = null;

		try {
			if (bitmap.getWidth() == width() && bitmap.getHeight() == height()) {
				send(bitmap);
			} else {
				scaled_bitmap = makeThumbnail(bitmap);
				send(scaled_bitmap);
			}
		} finally {
			if (scaled_bitmap != null) {
				if (Build.VERSION.SDK_INT < 14)
					scaled_bitmap.recycle();
			}
		}

	}

	/**
	 * Paints the canvas area outside innerRect with bgcolor(), as full-width strips above and
	 * below and side strips spanning the image's height, so the margins left by centring get the
	 * background colour.
	 */
	private void drawMarginsAround(Canvas c, RectF innerRect) {
		Paint paint = new Paint();
		// The long colour is narrowed to an int ARGB value for Paint.
		paint.setColor((int) bgcolor());
		Rect[] arr = { new Rect(0, 0, c.getWidth(), (int) innerRect.top - 1), // top
				new Rect(0, (int) innerRect.bottom + 1, c.getWidth(), c
						.getHeight()), // bottom
				new Rect(0, (int) innerRect.top, (int) innerRect.left,
						(int) innerRect.bottom), // left
				new Rect((int) innerRect.right, (int) innerRect.top,
						c.getWidth(), (int) innerRect.bottom), // right

		};
		for (Rect dr : arr) {
			c.drawRect(dr, paint);
		}
	}

	private Bitmap makeThumbnail(Bitmap bitmap) {

		Bitmap working_bitmap = null;

		// Scale the image down according to the parameters passed.
		Bitmap.Config config;
		String mime_type = outputMimeType();
					// The int literal is sign-extended when widened to long, so this test looks
					// only at the low 24 bits of bgcolor().
					if (mime_type.equals("image/png") && (bgcolor() | 0xff000000) != 0xff000000){
						// PNG output with a background color that has RGB bits set
				Log.v(TRACE_LOG, "Thumbnail depth 32bit");
				config = Bitmap.Config.ARGB_8888;
			} else {
				Log.v(TRACE_LOG, "Thumbnail depth 16bit");
		config = Bitmap.Config.RGB_565;
			}

		int graphics_width;
		int graphics_height;
				
		// Fit the image into the requested size, keeping its aspect ratio
		
		if (bitmap.getWidth() <= width() && bitmap.getHeight() < height()) {
			graphics_width = bitmap.getWidth();
			graphics_height = bitmap.getHeight();
		} else if ((double) bitmap.getHeight() / (double) height() > (double) bitmap
				.getWidth() / (double) width()) {
		graphics_width = (int) (bitmap.getWidth() * height()) / bitmap.getHeight();
		graphics_height = height();
		} else if ((double) bitmap.getHeight() / (double) height() < (double) bitmap
		.getWidth() / (double) width()){
			graphics_width = width();
			graphics_height = (int) (bitmap.getHeight() * width()) / bitmap.getWidth();			
		} else {
			// Same aspect ratio as requested
			graphics_width = width();
			graphics_height = height();
		}
		 
		// Integer division can give 0 for extreme shapes. For example, 1000x1 into 100x100 gives
		// height 0, which is clamped here to min(1, 100) = 1.
		if (graphics_width <=0)
			graphics_width = bitmap.getWidth() > width() ? width() : bitmap.getWidth();
		if (graphics_height <=0)
			graphics_height = bitmap.getHeight() > height() ? height() : bitmap.getHeight();
		 														
	
	// Without a border the result has the fitted size, which can be smaller than requested. With a
	// border it is always width() by height(), with the image centred: 200x150 in 200x200 gives
	// offsetY 25, so rows 25 to 175 hold the image.
	if (!withBorder())
working_bitmap = Bitmap.createScaledBitmap(bitmap, graphics_width,
						graphics_height, true);
else{
working_bitmap = Bitmap.createBitmap(width(), height(), config);
Canvas c = new Canvas(working_bitmap); // Our destination
Log.v(TRACE_LOG, "Thumbnail graphics size " + graphics_width + "x" + graphics_height);
int offsetX = (width() - graphics_width) / 2;
int offsetY = (height() - graphics_height) / 2;
Log.v(TRACE_LOG, "Thumbnail corner at " + offsetX + "x" + offsetY);
RectF src = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()); // What we want to scale from
RectF dst = new RectF(offsetX, offsetY, graphics_width + offsetX, graphics_height + offsetY); // Where we want to draw the resulting image
drawMarginsAround(c, dst);
Matrix copymat = new Matrix();
// FILL maps the whole source onto dst; dst already keeps the source aspect ratio, so the image is
// not distorted.
copymat.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
Paint paint = new Paint(); // default
paint.setDither(true);
paint.setFilterBitmap(true);			
c.drawBitmap(bitmap, copymat, paint);
}

return working_bitmap;
	}

	/**
	 * Unlike the image path, no thumbnail table is queried: the first path match's _ID goes
	 * straight to getThumbnail(), with the default video image when that yields null. Returns
	 * false when a cursor is null, neither table matches, or no default exists.
	 */
	private boolean loadCachedVideoThumnail() {
		/*
		 * Load a scaled down thumbnail into memory and stream it to the client.
		 */

		// Separate queries for the internal and external media databases.
		final Uri[] _mediaUri = { MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Video.Media.INTERNAL_CONTENT_URI };

		for (int i = 0; i < _mediaUri.length; ++i) {
			// Which columns do we want for our image/video
			String[] proj = { MediaStore.Files.FileColumns._ID };
			String[] selectionArgs = { "%" + inputFilePath() + "%" };
			Cursor cursor = getContentResolver().query(_mediaUri[i], proj,
					MediaStore.Files.FileColumns.DATA + " like ?",
					selectionArgs, null);
			if (cursor == null)
				return false;

			try {
				int column_index;
				column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);

				if (cursor.moveToFirst()) {
					int video_id = cursor.getInt(column_index);

					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inSampleSize = 1;
					Bitmap vidThumb = MediaStore.Video.Thumbnails.getThumbnail(
							getContentResolver(),
							video_id,
							MediaStore.Video.Thumbnails.MINI_KIND,
							opts);
					if (vidThumb == null) {
						vidThumb = getDefaulVideoThumbnail();
						if (vidThumb == null) {
							Log.w(TRACE_LOG,
									"NO default thumbail for video in server");
							return false;
						}
					}
					createAndSendImageThumbnail(vidThumb);
					return true;
				}

			} finally {
				cursor.close();
			}
		}

		return false;
	}

	/**
	 * The image depends on the client's User-Agent header. Windows Phone, iPhone, iPod and Android
	 * agents get the mobile image, any other agent gets the generic one, and with no header the
	 * result is null.
	 */
	private Bitmap getDefaulVideoThumbnail() {
		Bitmap bitmap = null;
		String useragent = getRequestHeader("User-Agent");
		if (useragent != null) {
			if (useragent.indexOf("Windows Phone") != -1
					|| useragent.indexOf("iPhone") != -1
					|| useragent.indexOf("iPod") != -1
					|| useragent.indexOf("Android") != -1) {
				Resources r = Swift.getApplicationContext().getResources();
				bitmap = BitmapFactory.decodeResource(r,
						R.raw.default_mobile_video_thumb);
			} else {
				Resources r = Swift.getApplicationContext().getResources();
				bitmap = BitmapFactory.decodeResource(r,
						R.raw.default_video_thumb);
			}
		}
		if (bitmap == null)
			bitmap = null;
		return bitmap;
	}
	
	/**
	 * 
	 * @param file video file to register in the media store
	 * @return true if the thumbnail has been sent
	 */
	private boolean createAndSendVideoThumbnail(File file) {

		Log.w(TRACE_LOG,
						"createAndSendVideoThumbnail() add to data base to create thumbnail");
				// add file to content provider
				ContentValues values = new ContentValues();
				values.put(MediaStore.MediaColumns.DATA, file.getPath());
				values.put(MediaStore.MediaColumns.TITLE, file.getName());
				// The MIME subtype is the text after the last dot, so clip.mp4 gives video/mp4. A
				// path without a dot gives video/ followed by the whole path, since lastIndexOf
				// returns -1.
				values.put(MediaStore.MediaColumns.MIME_TYPE,
						"video/"
								+ file.getPath().substring(
										file.getPath().lastIndexOf(".") + 1));
				// Inserting into the external video table is what lets the retry below find a row;
				// the method's result is whatever that retry returns.
				getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
								values);

				// retry the media store lookup
				return loadCachedVideoThumnail();
	}

	/**
	 * The thumbnail parameters are held on the native side; width() and height() bound every size
	 * computation above.
	 */
	public native int width();

	public native void setWidth(int width);

	public native int height();

	public native void setHeight(int height);

	public native long bgcolor();

	public native void setBgColor(long bgcolor);

	public native boolean withBorder();

	public native String outputFileName();

	public native void setOutputFileName(String fileName);
}
