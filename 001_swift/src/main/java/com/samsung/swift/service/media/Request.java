/*
 * Base for media requests backed by a native peer: the constructor reads the requested output type
 * and input path from native code and works out the encoder format, quality and media kind.
 * Subclasses call process() first to validate, then decode the input and pass the result to
 * send(). send() encodes into the native output stream.
 */
package com.samsung.swift.service.media;

import android.graphics.Bitmap;
import android.util.Log;

import com.samsung.swift.util.SwiftConfig;
import com.samsung.swift.util.ostream;

import java.io.File;
import java.io.FileNotFoundException;

public class Request {
	private final static String TRACE_LOG = Request.class.getSimpleName();
	
	private final static String IMAGE = "Image";
	private final static String VIDEO = "Video";	
	/**
	 * Assigned before the constructor calls any native method.
	 */
	private long peer = 0;
	private final File inputFile;
	private final Bitmap.CompressFormat imageInputFormat;
	private String mediaFormat = null;
	private final Bitmap.CompressFormat outputCompressFormat;
	private final int compressionQuality;
	
	/**
	 * Read once at class load from configuration; a missing or non-numeric property makes parseInt
	 * throw during class initialization.
	 */
	private final static int jpegQuality;
	private final static int pngQuality;

	static {
		jpegQuality = Integer.parseInt(SwiftConfig.INSTANCE.getProperty("WEBPHONE_JPEG_COMPRESSION"));
		pngQuality = Integer.parseInt(SwiftConfig.INSTANCE.getProperty("WEBPHONE_PNG_COMPRESSION"));
	}

	public Request(long peer) {
		this.peer = peer;
		
		// An empty output type leaves no encoder format and quality 100, and process() does not
		// reject this case.
		if (outputMimeType().length() == 0) {
			outputCompressFormat = null;
			compressionQuality = 100;
		} else{
			// Only PNG and JPEG output are mapped; any other type leaves the format null, which
			// process() then rejects.
			if (outputMimeType().equals("image/png"))
				outputCompressFormat = Bitmap.CompressFormat.PNG;
			else if (outputMimeType().equals("image/jpeg"))
				outputCompressFormat = Bitmap.CompressFormat.JPEG;
			else {
				Log.w(TRACE_LOG, "mimeType not supported!!!");
				outputCompressFormat = null;
			}

			if (outputCompressFormat == Bitmap.CompressFormat.JPEG)
				compressionQuality = jpegQuality;
			else if (outputCompressFormat == Bitmap.CompressFormat.PNG)
				compressionQuality = pngQuality;
			else {
				Log.w(TRACE_LOG, "mimeType not supported!!! using compression 100");
				compressionQuality = 100;
			}
		}
		
		// The file name extension is tried first, so a .png name counts as an image without the
		// native name checks; mediaFormat stays null if no check matches.
		inputFile = new File(inputFilePath());
		imageInputFormat = getCompressImageFormat(inputFile);
		
		if(imageInputFormat == null) {
			String fname = inputFile.getName();
			if(isImageFile(fname))  {
				Log.v(TRACE_LOG, "***** Image file ********");
				mediaFormat = IMAGE;
			} else if(isVideoFile(fname)) {
				Log.v(TRACE_LOG, "***** Video file ********");
				mediaFormat = VIDEO;
		}
		}
		else
			mediaFormat = IMAGE;
	}
	
	public File getInputFile() {
		return inputFile;
	}
	
	public Bitmap.CompressFormat getImageInputFormat() {
		return imageInputFormat;
	}
	
	public boolean isVideoInputFormat(){
		return (mediaFormat.compareTo(VIDEO) == 0);
	}
	
	public boolean isImageInputFormat(){
		return (mediaFormat.compareTo(IMAGE) == 0);
	}
	
	/**
	 * Encodes with the format and quality fixed at construction directly into the stream returned
	 * by prapareRawSend().
	 */
	public void send(Bitmap bitmap) {
		bitmap.compress(outputCompressFormat, compressionQuality, prapareRawSend());
	}

	public int getCompressionQuality() {
		return compressionQuality;
	}
	
	public native String inputFilePath();
    public native void setInputFilePath(String input);

	public native String getRequestHeader(String receiverId);
	
    public native void sendFile(String path);
    public native void sendError(String error);
    public native ostream prapareRawSend();  
    public native boolean isImageFile(String path);
    public native boolean isVideoFile(String path);
    
	public native String outputMimeType();
    public native void setOutputMimeType(String mimeType);
    
	/**
	 * Maps the text after the last dot, lowercased, to an encoder format; for example, photo.JPG
	 * gives JPEG and a.png gives PNG, while no dot or any other extension gives null.
	 */
	private static Bitmap.CompressFormat getCompressImageFormat(final File f) {
		String file = f.getName();
		int dotIndex = file.lastIndexOf('.');
		if (dotIndex >= 0 && dotIndex != f.length() - 1) {
			String name = file.substring(dotIndex + 1).toLowerCase();
			if (name.equals("png"))
				return Bitmap.CompressFormat.PNG;
			else if (name.equals("jpg") || name.equals("jpeg") || name.equals("gif"))
				// TODO: is check for GIF really required here ???
				return Bitmap.CompressFormat.JPEG;
			
			Log.v(TRACE_LOG, "no image mimeType found for extention " + name);
		}
		
		return null;
	}
	/**
	 * Uses the same extension parsing as getCompressImageFormat, and returns true only for bmp or
	 * wbmp.
	 */
	private static boolean isImageBMPFile(final File f) {
		String file = f.getName();
		int dotIndex = file.lastIndexOf('.');
		if (dotIndex >= 0 && dotIndex != f.length() - 1) {
			String name = file.substring(dotIndex + 1).toLowerCase();
			if (name.equals("bmp") || name.equals("wbmp"))
				return true;
		}
		
		return false;
	}
	Bitmap.CompressFormat getOutputCompressFormat() {
		return outputCompressFormat;
	}
	
	protected void process() throws UnsupportedFormatException, FileNotFoundException {
		// Throws when the media kind is unknown or a requested output type is not mapped.
		if ((outputMimeType().length() > 0 && outputCompressFormat == null) || mediaFormat == null) {
		    // the requested output format is not supported or 
			// the media type of the input is unknown
			if (mediaFormat == null || outputCompressFormat == null || mediaFormat.compareTo(IMAGE) != 0) { 
				// unsupported output format or unknown input media
				throw new UnsupportedFormatException();
			}
		}
		// The file's existence is checked only after the format checks, so an unknown-kind missing
		// file raises UnsupportedFormatException, not FileNotFoundException.
		if (!inputFile.exists()) {
			throw new FileNotFoundException();
		}
	}
	
	public static void pluginUnloading() {
	}	
}
