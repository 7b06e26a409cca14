/*
 * Caches device state in a lazily created singleton and exposes static helpers that report or
 * change other device state. The battery percentage and charging flag come from a battery
 * broadcast receiver, and cellular signal strength comes from a phone-state listener that maps
 * readings to 0–100. Several static accessors reach this state through getInstance, so the first
 * such call registers both callbacks, and pluginUnloading unregisters them and drops the instance.
 * Other helpers query StatFs block counts, the speakerphone, the screen size, content-lock
 * preferences and dual-SIM slots. They can also set the wallpaper: setAsWallpaper picks a
 * power-of-two subsample, centerCrop trims the source to the target aspect ratio, and fitImage
 * draws and applies the result.
 */
package com.samsung.swift.service.systemstate;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.samsung.swift.Swift;
import com.samsung.swift.service.SwiftService;
import com.samsung.swift.service.network.WifiNetworkInterface;
import com.samsung.swift.util.PathSettings;
import com.samsung.swift.util.StringArrayList;
import com.samsung.swift.util.SwiftConfig;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class SystemStatePlugin{

	/**
	 * Internal storage root comes from PathSettings, while the external card uses a fixed mount
	 * path; both are only read through StatFs by the boolean-flag block helpers.
	 */
	private static final String internalStoragePath = PathSettings.getSdcardPath();
	private static final String externalStoragePath = "/sdcard/sd";
	
	private static final String LOGTAG = SystemStatePlugin.class.getSimpleName();

	private static final String deviceName = "devicenamepref";
	
	/**
	 * Shared-preference keys read by getContentLockList; the same strings are returned as the list
	 * entries.
	 */
	private static final String allPortlets = "allPortlets";
	private static final String musicPortlet = "musicPortlet";
	private static final String ringtonesPortlet = "ringtonesPortlet";
	private static final String photosPortlet = "photosPortlet";
	private static final String videosPortlet = "videosPortlet";
	private static final String contactsPortlet = "contactsPortlet";
	private static final String messagesPortlet = "messagesPortlet";
	private static final String callPortlet = "callsPortlet";
	private static final String bookmarksPortlet = "bookmarksPortlet";
	private static final String explorerPortlet = "explorerPortlet";
	private static final String calendarPortlet = "calendarPortlet";
	
	/**
	 * Singleton reference, created by getInstance and cleared by destroy; every access goes
	 * through those synchronized methods.
	 */
	private static SystemStatePlugin s = null;
	
	/**
	 * Set only once the posted runnable in the constructor has run on the main looper; stop uses
	 * it as the sign that cleanup is needed.
	 */
	private SignalSrengthListner listner;
	
	private SystemStatePlugin() {
		Log.v(LOGTAG, "SystemStatePlugin constructor");
		
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver is delivered the current
		// battery state right after registration rather than waiting for the next change.
		SwiftService.instance().registerReceiver(batteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		
		// Register signal strength listener
		new Handler(SwiftService.instance().getMainLooper()).post(new Runnable() {
            
            @Override
            public void run() {
                // PhoneStateListener delivers callbacks on the looper of the thread that
                // constructs it, which is why it is created inside a runnable posted to the
                // service's main looper instead of on the caller's thread.
                listner = new SignalSrengthListner();
                telephonyManager ().listen(listner,  PhoneStateListener.LISTEN_SIGNAL_STRENGTHS); 
            }
        });
		
	}
	
	/**
	 * Synchronized so that two threads calling at once cannot both build an instance and register
	 * the receiver and listener twice.
	 */
	public synchronized static SystemStatePlugin getInstance() {
		if (s == null) {
			Log.v(LOGTAG, "SystemStatePlugin getInstance, creating plugin instance");
			s = new SystemStatePlugin();
		}
		
		return s;
	}
	
	/**
	 * Only drops the reference and does not unregister anything; pluginUnloading calls stop first
	 * for that reason, and a later getInstance builds and registers a fresh instance.
	 */
	public synchronized static void destroy() {
		s = null;
	}
	
	private static TelephonyManager telephonyManager() {
		return ((TelephonyManager)SwiftService.instance().getSystemService(Context.TELEPHONY_SERVICE));
	}
	
	/**
	 * Unregisters the battery receiver and stops signal callbacks, then nulls the listener so a
	 * second call does nothing. The body runs only after the posted runnable has set the listener.
	 */
	private synchronized void stop() {
		Log.v(LOGTAG, "SystemStatePlugin stop");
		if (listner != null) {
			 SwiftService.instance().unregisterReceiver(batteryInfoReceiver);
			 telephonyManager().listen(listner, PhoneStateListener.LISTEN_NONE);
			 listner = null;
		}
	}
	
	@Override
	public void finalize() throws Throwable {
		stop();
		super.finalize();
	}
	
	private static Object getSystemService(String s){
		return SwiftService.instance().getSystemService(s);
	}
	
	private int _batteryLevel = 0;
	
	/**
	 * Widens the stored whole percentage to float for callers, so a value of 87 reads as 87.0.
	 */
	private synchronized float batteryLevel(){
		return _batteryLevel;
	}
	private synchronized void setBatteryLevel(int val){
		_batteryLevel = val;
	}
	
	
	private boolean _charging = false;
	private synchronized boolean charging(){
		return _charging;
	}
	private synchronized void setCharging(boolean val){
		_charging = val;
	}
	
	private float _signalStrength = (float)0.0;
	private synchronized float signalStrength(){
		return _signalStrength;
	}
	
	/**
	 * Verbose signal logging is controlled by the SYSTEMSTATE_VERBOSE_SIGNAL config property, read
	 * once at class load and defaulting to off.
	 */
	private final static boolean logSignal = Boolean.parseBoolean(SwiftConfig.INSTANCE.getProperty("SYSTEMSTATE_VERBOSE_SIGNAL","false"));
	/**
	 * Clamps the value into 0–100 before storing: 120 becomes 100 and -5 becomes 0, so callers
	 * always see a percentage.
	 */
	private synchronized void setSignalStrength(float val){
		if (logSignal) {
			Log.v(LOGTAG, "setSignalStrength called with signal level: " + val);
		}
		
		if(val > (float)100.0){
			val = (float)100.0;
		}
		_signalStrength = val<0.0 ? 0.0f : val;
	}
	
	private static int getAndroidVersion(){
		return Build.VERSION.SDK_INT;
	}
	
	/**
	 * On API 17 and later, the system "device_name" setting is used, falling back to the model
	 * when it is empty or null. Earlier releases read the app's shared preference instead, with
	 * the model as its default.
	 */
	public static String getDeviceName(){
		String devName;
		if(Build.VERSION.SDK_INT>=17){
			devName =  Settings.System.getString(Swift.getApplicationContext().getContentResolver(), "device_name");
			
			if(TextUtils.isEmpty(devName))
				devName = Build.MODEL;
		} else {
			devName = Swift.getSharedPrefs().getString(deviceName, Build.MODEL);
		}
		
		return devName;
	}
	
	private static String getModelName(){
		return Build.MODEL;
	}
	
	/**
	 * These three accessors go through getInstance, so the first call creates the plugin and
	 * returns 0 / false until the first broadcast or signal callback arrives.
	 */
	private static float getBatStatus(){
		return getInstance().batteryLevel();
	}
	
	private static boolean isCharging(){
		return getInstance().charging();
	}
	
	private static float accessNetworkStrength(){
		return getInstance().signalStrength();
	}

	private static float wifiSignalStrength(){
		return WifiNetworkInterface.getSignalStrength();
	}
	
	/**
	 * Returns the number of free blocks available on the chosen volume, or 0 when StatFs rejects
	 * the path. Multiply by getBlockSize for bytes, e.g. 1000 blocks × 4096 = 4,096,000 bytes.
	 */
	private static long getFreeBlocks(boolean external){
		SystemStatePlugin plugin = getInstance();
		long blocks = 0;
		StatFs fs;

		try{
			if(external == true){
				fs = new StatFs(externalStoragePath);
			}
			else {
				fs = new StatFs(internalStoragePath);
			}
		}
		catch(IllegalArgumentException e){
			return blocks;
		}

		blocks = fs.getAvailableBlocks();

		return blocks;
	}

	/**
	 * Returns the total block count of the chosen volume (getBlockCount), not the free count; it
	 * returns 0 when StatFs rejects the path.
	 */
	private static long getAvailableBlocks(boolean external){
		SystemStatePlugin plugin = getInstance();
		long blocks = 0;
		StatFs fs;

		try{
			if(external == true){
				fs = new StatFs(externalStoragePath);
			}
			else {
				fs = new StatFs(internalStoragePath);
			}
		}
		catch(IllegalArgumentException e){
			return blocks;
		}

		blocks = fs.getBlockCount();

		return blocks;
   }	

   /**
    * Creates the directory tree first so StatFs has an existing path to query. It returns the free
    * block count, or 0 if StatFs still throws IllegalArgumentException.
    */
   public static long getAvailableBlocksPath(String path){
       SystemStatePlugin plugin = getInstance();
       File file = new File(path);
       if (!file.exists()) {
           file.mkdirs();
       }
       long blocks = 0;
       StatFs fs;

       try{
               fs = new StatFs(path);
       }
       catch(IllegalArgumentException e){
               return blocks;
       }

       blocks = fs.getAvailableBlocks();

       return blocks;
   }

   /**
    * Same path handling as getAvailableBlocksPath, but returns the block size in bytes, or 0 when
    * StatFs rejects the path.
    */
   public static long getBlockSizePath(String path){
       SystemStatePlugin plugin = getInstance();
       File file = new File(path);
       if (!file.exists()) {
           file.mkdirs();
       }
       long blocks = 0;
       StatFs fs;

       try{
               fs = new StatFs(path);
       }
       catch(IllegalArgumentException e){
               return blocks;
       }

       blocks = fs.getBlockSize();

       return blocks;
   }
	
	/**
	 * Block size in bytes for the internal or external volume, 0 on an invalid path; pair it with
	 * the block-count helpers to get byte totals.
	 */
	private static long getBlockSize(boolean external){
		SystemStatePlugin plugin = getInstance();
		long blocks = 0;
		StatFs fs;

		try{
			if(external == true){
				fs = new StatFs(externalStoragePath);
			}
			else {
				fs = new StatFs(internalStoragePath);
			}
		}
		catch(IllegalArgumentException e){
			return blocks;
		}

		blocks = fs.getBlockSize();

		return blocks;
	}
	
	private static boolean getSpeaker(){
		AudioManager audio_manager =  (AudioManager)getSystemService(Context.AUDIO_SERVICE);
				
		return audio_manager.isSpeakerphoneOn();
	}
	
	private static void setSpeaker(boolean state){
		android.util.Log.d(LOGTAG, "setSpeaker = " + state);
		
		AudioManager audio_manager =  (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		
		audio_manager.setSpeakerphoneOn(state);
	}

	/**
	 * Hands the raw file to WallpaperManager without resizing; the bounds-only decode first
	 * rejects files that BitmapFactory cannot recognise.
	 */
	private static void setWallpaper(String path) throws IOException{
		WallpaperManager wallpaper_manager = (WallpaperManager)getSystemService(Context.WALLPAPER_SERVICE);
		
		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		bmpFactoryOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bmpFactoryOptions);
		// With inJustDecodeBounds no pixels are loaded, so a null MIME type is the only sign here
		// that the file is not a decodable image.
		if (bmpFactoryOptions.outMimeType == null) {
			throw new IllegalArgumentException("file is not compatible");
		}
		
		// The stream is closed in the finally block even when setStream throws.
		InputStream inputstream = new BufferedInputStream(new FileInputStream(path), (1024));
		
		try{
			wallpaper_manager.setStream(inputstream);
		}finally{
			inputstream.close();
		}
		
		
    }
	
	/**
	 * Mutates crop_rect in place and expects it to start as the full image (0, 0, inputWidth,
	 * inputHeight); only the edges on the cropped axis and the far edge are rewritten. Equal
	 * aspect ratios leave it untouched.
	 */
	private static void centerCrop(int inputWidth, int inputHeight, int outputWidth, int outputHeight, Rect crop_rect){
			/*****************
			There are only 2 options:
			a. The image to set will fit entirely in the wallpaper
			b. The image will be larger than wallpaper area, and needs to be scaled down and cropped
			******************/
			Log.d(LOGTAG, "centerCrop");
			
			float outputAspectRatio = ((float)outputWidth/outputHeight);
			float inputAspectRatio = ((float)inputWidth/inputHeight);
			Float wallpaperPortraitAspectRatio = new Float(outputAspectRatio);
			Float imageAspectRatio = new Float(inputAspectRatio);
						
			// Float.equals compares exact bit patterns, so ratios that differ only by rounding
			// still go on to crop by a pixel or so.
			if(imageAspectRatio.equals( wallpaperPortraitAspectRatio)){
				return;
			}
			Log.d(LOGTAG, "crop because aspect ratio different: image vs target(screen or wallpaper): " + imageAspectRatio + ", " + wallpaperPortraitAspectRatio);
			
			// Wider-than-target example: input 1000×500 (2.0) and output 480×800 (0.6). The kept
			// width is (int)(500×0.6) = 300, the gap is (1000−300)/2 = 350, and the crop becomes
			// left 350, right 650, bottom 500.
			if(imageAspectRatio>wallpaperPortraitAspectRatio){
				int scaled_width_for_scaled_height = (int)(inputHeight * wallpaperPortraitAspectRatio);
				
				//crop off sides
				int gap = ( inputWidth - scaled_width_for_scaled_height )/2;
				crop_rect.left = 0 + gap; //start cropping from middle of source
				crop_rect.right = crop_rect.left + scaled_width_for_scaled_height; //until this width, starting from left
				crop_rect.bottom = inputHeight;
			} 
			else{
				// Taller-than-target example: input 480×1000 (0.48) and output 480×800 (0.6). The
				// kept height is (int)(480/0.6) = 800, the gap is (1000−800)/2 = 100, and the crop
				// becomes top 100, bottom 900, right 480.
				int scaled_height_for_scaled_width = (int)(inputWidth / wallpaperPortraitAspectRatio);
				
				//crop off top and bottom
				int gap = (inputHeight - scaled_height_for_scaled_width)/2;
				crop_rect.top = 0 + gap;  //start cropping from middle of source
				crop_rect.bottom = crop_rect.top + scaled_height_for_scaled_width; //until this height, starting from top
				crop_rect.right = inputWidth;
			}		
			
			
	}	
	
	/**
	 * Draws the source rectangle of inputBitmap into the destination rectangle of a new
	 * output-sized bitmap, then installs that bitmap as the wallpaper.
	 */
	private static void fitImage(WallpaperManager wallpaper_manager, Bitmap inputBitmap, int outputWidth, int outputHeight, RectF src_rect, RectF dst_rect) throws IOException{
		/*
		 * Preparation 
		 * 
		 */
		Log.d(LOGTAG, "fitImage");
		Bitmap outputBitmap = null;
		
		try{
			/*
			 * Prepare various factors and objects required to setup the destination rectangle and translation
			 * Setup output image (bitmap) 
			 * 
			 */
			
			//use the most economical option to reduce memory usage when converting to Bitmap
			Bitmap.Config config = Bitmap.Config.RGB_565;
			Log.d(LOGTAG, "output width: "+outputWidth+", output height: "+outputHeight);
			Log.d(LOGTAG, "src.top: "+src_rect.top+", src.left: "+src_rect.left+", src.width: "+src_rect.width() +", src.height: "+src_rect.height());
			Log.d(LOGTAG, "dst.top: "+dst_rect.top+", dst.left: "+dst_rect.left+", dst.width: "+dst_rect.width() +", dst.height: "+dst_rect.height());
			outputBitmap = Bitmap.createBitmap(outputWidth, outputHeight, config);
			
			/*
			 * Draw with appropriate scaling
			 * 
			 */
			Matrix m = new Matrix();
			// CENTER keeps the source aspect ratio and centres it in dst_rect; after centerCrop
			// the ratios already match, so the crop fills the destination, scaling up or down as
			// needed.
			m.setRectToRect(src_rect, dst_rect, Matrix.ScaleToFit.CENTER);
		    Paint paint = new Paint();
			paint.setDither(true);
			paint.setFilterBitmap(true);
					   
			Canvas outputCanvas = new Canvas(outputBitmap);
			outputCanvas.drawBitmap(inputBitmap, m, paint);
			
			
			/*
			 * Set the result as wallpaper
			 * 
			 */
			wallpaper_manager.setBitmap(outputBitmap);
		}finally{
			// Recycling is done only on releases below API 14; on later ones the output bitmap is
			// left to the garbage collector.
			if(Build.VERSION.SDK_INT < 14){
				if(outputBitmap!=null){
					outputBitmap.recycle();
				}
			}
		}
	}
	
	/**
	 * Places the image only in a screen-sized strip centred horizontally inside a wider wallpaper.
	 * For example, with wallpaper width 960 and screen width 480 the strip runs from x = 240 to
	 * 720. The source is cropped to the screen's aspect ratio only when its size differs from the
	 * screen's.
	 */
	private static void setAsWallpaperPortraitOnly(WallpaperManager wallpaper_manager, Bitmap inputBitmap, int inputWidth, int inputHeight, int wallpaperWidth, int wallpaperHeight, int screenWidth, int screenHeight) throws IOException{
		
		/*
		 * Preparation 
		 * 
		 */
		
		int start_of_portrait_area = (wallpaperWidth - screenWidth) / 2;

		/*
		 * Determine cropping
		 * 
		 */
		Rect src_rect = new Rect(0, 0, inputWidth, inputHeight);//start with taking whole image than can be sub sampled
		
		if(screenWidth != inputWidth || screenHeight != inputHeight ){
			 centerCrop(inputWidth, inputHeight, screenWidth, screenHeight, src_rect);
		}
		
		/*
		 * Determine translation
		 * 
		 */
		RectF dst_rect = new RectF(start_of_portrait_area, 0, start_of_portrait_area + screenWidth, screenHeight);
		
		/*
		 * Create a bitmap and set as wallpaper
		 * 
		 */
		fitImage(wallpaper_manager, inputBitmap, wallpaperWidth, wallpaperHeight, new RectF(src_rect), dst_rect);
		
	}
	
	
	/**
	 * Crops the source to the wallpaper's aspect ratio and stretches it over the whole wallpaper
	 * area, covering both orientations.
	 */
	private static void setAsWallpaperPortraitAndLandscape(WallpaperManager wallpaper_manager, Bitmap inputBitmap, int inputWidth, int inputHeight, int wallpaperWidth, int wallpaperHeight) throws IOException{
		
		/*
		 * Determine cropping
		 * 
		 */
		Rect src_rect = new Rect(0, 0, inputWidth, inputHeight);//start with taking whole image than can be sub sampled
		
		centerCrop(inputWidth, inputHeight, wallpaperWidth, wallpaperHeight, src_rect);
			
		/*
		 * Determine translation
		 * 
		 */
		RectF dst_rect = new RectF( 0, 0, wallpaperWidth, wallpaperHeight);
		
		/*
		 * Create bitmap and set as wallpaper
		 * 
		 */
		fitImage(wallpaper_manager, inputBitmap, wallpaperWidth, wallpaperHeight, new RectF(src_rect), dst_rect);
		
	}	
		
	/**
	 * Decodes the file subsampled to roughly wallpaper size, then either sets it directly when the
	 * decoded size matches exactly, or crops and scales it through
	 * setAsWallpaperPortraitAndLandscape.
	 */
	private static void setAsWallpaper(String path) throws IOException{
		Bitmap inputBitmap = null;
		
		
		try{
			/*
			 * Preparation 
			 * 
			 */
			WallpaperManager wallpaper_manager = (WallpaperManager)getSystemService(Context.WALLPAPER_SERVICE);
			int wallpaperWidth = wallpaper_manager.getDesiredMinimumWidth();
			int wallpaperHeight = wallpaper_manager.getDesiredMinimumHeight();
			Log.d(LOGTAG, "wallpaper width x height " + Integer.toString(wallpaperWidth)+" x "+ Integer.toString(wallpaperHeight));
			
			WindowManager window_manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = window_manager.getDefaultDisplay();
			int screenWidth = display.getWidth();
			int screenHeight = display.getHeight();
			Log.d(LOGTAG, "screen width x height:" + Integer.toString(screenWidth)+" x "+ Integer.toString(screenHeight));
			
			//fallback to 'exactly screen in size' in case wallpaper settiting is not possible or supported by the plugin
			if(wallpaperWidth<=0){
				wallpaperWidth = screenWidth;
			}
			
			if(wallpaperHeight<=0){
				wallpaperHeight = screenHeight;
			}
			
			//obtain the image dimensions in pixels wihout decoding the entire pixel-array
			final BitmapFactory.Options optionsBounds = new BitmapFactory.Options();
			optionsBounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, optionsBounds);
			
			/*
			 * Determine sub sampling
			 * 
			 */
			int inSampleSize = 1;
			int tmpWidth = optionsBounds.outWidth;
			int tmpHeight = optionsBounds.outHeight;
			
			Log.d(LOGTAG, "Image width x height: " + optionsBounds.outWidth + " x "+ optionsBounds.outHeight);

			// Halves both dimensions while both still exceed the wallpaper. For example, a
			// 3000×2000 image with a 960×800 wallpaper gives 1500×1000 at size 2, then 750×500 at
			// size 4, where the loop stops. The result can end up smaller than the wallpaper in
			// one or both dimensions, and fitImage then scales it up.
			while(tmpWidth>wallpaperWidth && tmpHeight > wallpaperHeight){
				inSampleSize<<=1; //shift by 1 is equivalent to multiply by 2
				tmpWidth>>=1;
				tmpHeight>>=1;
			} 
			Log.d(LOGTAG, "inSampleSize: "+inSampleSize +", tmpWidth: "+tmpWidth+", tmpHeight: "+tmpHeight);
		
			/*
			 * Obtain input bitmap, sub sampled if required
			 * 
			 */
			final BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
			factoryOptions.inSampleSize = inSampleSize;
			inputBitmap = BitmapFactory.decodeFile(path, factoryOptions);
			// The MIME check runs before the null check, so an unrecognised file raises
			// IllegalArgumentException, while a recognised but undecodable one raises
			// RuntimeException.
			if (factoryOptions.outMimeType == null) {
				throw new IllegalArgumentException("file is not compatible");
			}
			if (inputBitmap == null) {
				throw new RuntimeException("Could not decode bitmap: "
						+ path);
			}
			
			Log.d(LOGTAG, "Sub sampled image width x height: " + factoryOptions.outWidth + " x "+ factoryOptions.outHeight);
			
			/*
			 * Set wallpaper if no processing is needed, i.e. if sub sampling got exactly the wallpaper dimensions
			 * 
			 */
			if(wallpaperWidth == factoryOptions.outWidth && wallpaperHeight == factoryOptions.outHeight){
				Log.d(LOGTAG, "Image already fits into wallpaper area without any processing, so set it now");
				wallpaper_manager.setBitmap(inputBitmap);
				return;
			}
			
			
			
			/*
			 * Choose appropriate wallpaper settings method depending on the result of sub sampling
			 * 
			 */
			setAsWallpaperPortraitAndLandscape(wallpaper_manager, inputBitmap, factoryOptions.outWidth, factoryOptions.outHeight,  wallpaperWidth, wallpaperHeight);
			
		}finally{
			// The decoded input is recycled only below API 14, and only if decoding produced a
			// bitmap.
			if(Build.VERSION.SDK_INT < 14 && inputBitmap != null){
				inputBitmap.recycle();
			}
		}
		
	}
	
	private static int getScreenHeight(){
		Log.d(LOGTAG, "getScreenHeight");
		
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int height = display.getHeight();
		
		Log.d(LOGTAG, "getScreenHeight = " + Integer.toString(height));
		
		return height;
	}
	
	private static int getScreenWidth(){
		Log.d(LOGTAG, "getScreenWidth");
		
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		
		Log.d(LOGTAG, "getScreenWidth = " + Integer.toString(width));
		
		return width;
	}
	
	@SuppressWarnings("deprecation")
	private static StringArrayList getContentLockList() {
        StringArrayList contentLockList = new StringArrayList();
        
        if(Swift.getSharedPrefs().getBoolean(allPortlets, false)) {
            contentLockList.add(musicPortlet);
            contentLockList.add(ringtonesPortlet);
            contentLockList.add(photosPortlet);
            contentLockList.add(videosPortlet);
            contentLockList.add(contactsPortlet);
            contentLockList.add(messagesPortlet);
            contentLockList.add(callPortlet);
            contentLockList.add(bookmarksPortlet);
            contentLockList.add(explorerPortlet);
            contentLockList.add(calendarPortlet);
        }
        else{
            if(Swift.getSharedPrefs().getBoolean(musicPortlet, false))
                contentLockList.add(musicPortlet);
            if(Swift.getSharedPrefs().getBoolean(ringtonesPortlet, false))
                contentLockList.add(ringtonesPortlet);
            if(Swift.getSharedPrefs().getBoolean(photosPortlet, false))
                contentLockList.add(photosPortlet);
            if(Swift.getSharedPrefs().getBoolean(videosPortlet, false))
                contentLockList.add(videosPortlet);
            if(Swift.getSharedPrefs().getBoolean(contactsPortlet, false))
                contentLockList.add(contactsPortlet);
            if(Swift.getSharedPrefs().getBoolean(messagesPortlet, false))
                contentLockList.add(messagesPortlet);
            if(Swift.getSharedPrefs().getBoolean(callPortlet, false))
                contentLockList.add(callPortlet);
            if(Swift.getSharedPrefs().getBoolean(bookmarksPortlet, false))
                contentLockList.add(bookmarksPortlet);
            if(Swift.getSharedPrefs().getBoolean(explorerPortlet, false))
                contentLockList.add(explorerPortlet);
            if(Swift.getSharedPrefs().getBoolean(calendarPortlet, false))
                contentLockList.add(calendarPortlet);
        }
      
        return contentLockList;
	}
	
	/**
	 * Cached dual-SIM result; null means not yet determined. _telephonyService2 holds the service
	 * name used to reach the second SIM slot's TelephonyManager.
	 */
	private static Boolean _isDualSim = null;
	private static String _telephonyService2 = null;
	public final static int sdkVersion = android.os.Build.VERSION.SDK_INT;

	/**
	 * Synchronized so the cache and the second service name are written by one thread at a time. A
	 * cached value short-circuits every later call.
	 */
	public synchronized static boolean isDualSim(){
		boolean isDualSim;
		
		if(_isDualSim != null){
			isDualSim = _isDualSim;
		} else if(sdkVersion >= 14) {
			Log.v(LOGTAG, "isDualSim: OS ICS");
			String dualmode_value = null;
			try{
				Class<?> c = Class.forName("android.os.SystemProperties");
			    Method get = c.getMethod("get", String.class);
			    dualmode_value = (String) get.invoke(c , "ril.CardSlotStatus");
			    Log.v(LOGTAG, "isDualSim: ICS : dualmode_value = " + dualmode_value);
			}catch(Exception e){
				e.printStackTrace();
				Log.v(LOGTAG, "isDualSim: ICS : Exception in getting dualmode_value -  not dual sim");
				_isDualSim = new Boolean(false);
				return false;
			}
			
			if(dualmode_value == null){
				Log.v(LOGTAG, "isDualSim: ICS : dualmode_value is null and not dual sim");
				_isDualSim = new Boolean(false);
				isDualSim = false;
			}else if(dualmode_value.equals("2") || dualmode_value.equals("3")){
				// A dual status also needs the Context field TELEPHONY_SERVICE_2; its static value
				// is the service name for slot 2. If the field is missing or inaccessible the
				// cache stays null, so the next call probes again.
				try{
					Field f = Context.class.getField("TELEPHONY_SERVICE_2");
					Log.v(LOGTAG, "isDualSim: ICS : success - this handset is dual sim");
					_isDualSim = new Boolean(true);
					_telephonyService2 = (String)f.get(null);
					isDualSim = true;
				}catch(NoSuchFieldException e){
					Log.e(LOGTAG, "isDualSim: ICS: NoSuchFieldException TELEPHONY_SERVICE_2 : not dual sim");
					isDualSim = false;
				}catch(IllegalAccessException e){
					Log.e(LOGTAG, "isDualSim: ICS: IllegalAccessException TELEPHONY_SERVICE_2: not dual sim");
					isDualSim = false;
				}
			}else{
				Log.v(LOGTAG, "isDualSim: ICS : not dual sim");
				_isDualSim = new Boolean(false);
				isDualSim = false;
			}
			
		} else {
			// Before API 14, the mere presence of Context.TELEPHONY_SERVICE_2 decides dual SIM,
			// and every outcome is cached.
			try{
				Field f =  Context.class.getField("TELEPHONY_SERVICE_2");
				Log.v(LOGTAG, "isDualSim: success - this handset is dual sim");
				_isDualSim = new Boolean(true);
				_telephonyService2 = (String)f.get(null);
				isDualSim = true;
			}catch(NoSuchFieldException e){
				Log.v(LOGTAG, "isDualSim: NoSuchFieldException: not dual sim");
				_isDualSim = new Boolean(false);
				isDualSim = false;
			}catch(SecurityException e){
				Log.v(LOGTAG, "isDualSim: SecurityException: not dual sim");
				_isDualSim = new Boolean(false);
				isDualSim = false;
			}catch(IllegalAccessException e){
				Log.v(LOGTAG, "isDualSim: IllegalAccessException : not dual sim");
				_isDualSim = new Boolean(false);
				isDualSim = false;
			}
		}
		
		return isDualSim;
	}
	
	/**
	 * True only on a dual-SIM device whose primary TelephonyManager reports a GSM phone;
	 * getMobileNetworks uses it to choose between the GSM+WCDMA and CDMA+GSM slot layouts.
	 */
	public static boolean hasWCDMA(){
		return isDualSim() && telephonyManager().getPhoneType() == TelephonyManager.PHONE_TYPE_GSM;
	}

	private static final Object mobileNetworks_LOCK = new Object();
	private static final Object is_DUAL_LOCK = new Object();
	private static ArrayList<MobileNetwork> _mobileNetworks = null;
	
	/**
	 * Builds the network list on first use and returns the id of its first entry ("gsm", "cdma"
	 * or, on dual SIM, the slot-1 network). It is not synchronized, unlike getMobileNetworks.
	 */
	public static String getSingleSimNetworkId(){
		if(_mobileNetworks == null) getMobileNetworks();
		
		return _mobileNetworks.get(0).id;
	}
	
	/**
	 * The list layout is fixed on the first call. Dual SIM with GSM gives [gsm slot 1 "Slot1",
	 * wcdma slot 2 "Slot2"]; dual SIM otherwise gives [cdma slot 1, gsm slot 2 "GSM"]; single SIM
	 * gives one slot-1 entry chosen by phone type.
	 */
	public synchronized static MobileNetwork [] getMobileNetworks(){
		// Check sim slots
		if(_mobileNetworks == null){
			
			_mobileNetworks = new ArrayList<MobileNetwork>();
			MobileNetwork gsmMobileNetwork = new MobileNetwork();
			gsmMobileNetwork.id = "gsm";
			gsmMobileNetwork.ready = true;
			
			MobileNetwork cdmaMobileNetwork = new MobileNetwork();
			cdmaMobileNetwork.id = "cdma";
			cdmaMobileNetwork.name = "CDMA";
			cdmaMobileNetwork.ready = true;
			cdmaMobileNetwork.slot = 1;
			
			MobileNetwork wcdmaMobileNetwork = new MobileNetwork();
			wcdmaMobileNetwork.id = "wcdma";
			wcdmaMobileNetwork.name = "Slot2";
			wcdmaMobileNetwork.ready = true;
			wcdmaMobileNetwork.slot = 2;
			
			if(isDualSim()){
				if(hasWCDMA()){
					gsmMobileNetwork.slot = 1;
					gsmMobileNetwork.name = "Slot1";
					_mobileNetworks.add(gsmMobileNetwork);
					_mobileNetworks.add(wcdmaMobileNetwork);
				}else{
					gsmMobileNetwork.slot = 2;
					gsmMobileNetwork.name = "GSM";
					_mobileNetworks.add(cdmaMobileNetwork);
					_mobileNetworks.add(gsmMobileNetwork);
				}
			}else{
				int networkType = telephonyManager().getPhoneType();
				if(networkType == TelephonyManager.PHONE_TYPE_CDMA){
					Log.v(LOGTAG, "TelephonyManager reports CDMA phone: " + networkType);
					cdmaMobileNetwork.slot = 1;
					cdmaMobileNetwork.name = "CDMA";
					_mobileNetworks.add(cdmaMobileNetwork);
				}else{
					Log.v(LOGTAG, "TelephonyManager reports GSM phone: " + networkType);
					gsmMobileNetwork.slot = 1;
					gsmMobileNetwork.name = "GSM";
					_mobileNetworks.add(gsmMobileNetwork);
				}
			}
		}
		
		// Every call refreshes each entry's ready flag from its slot's current SIM state. Slot 2
		// is queried through the service name that isDualSim stored, and entries on any other slot
		// keep their previous flag.
		for(MobileNetwork mn : _mobileNetworks){
			TelephonyManager tm;
			if(mn.slot == 1) tm = telephonyManager();
			else if(mn.slot == 2) tm = (TelephonyManager)SwiftService.instance().getSystemService(_telephonyService2);
			else {
				Log.w(LOGTAG, "Found mobile network whose sim slot was neither 1 nor 2 - unsupported");
				continue;
			}
			int simState  = tm.getSimState();
			Log.v(LOGTAG, "Slot "+mn.slot+" simState: " + simState);
			mn.ready = (simState == TelephonyManager.SIM_STATE_READY);
		}
		
		// Returns a new array each time, but its elements are the cached MobileNetwork objects, so
		// changes made through it affect later results.
		return _mobileNetworks.toArray(new MobileNetwork [0]);
	}
	
	/**
	 * One SIM-backed network: a stable id ("gsm", "cdma", "wcdma"), a display name, whether its
	 * SIM is ready, and its slot (1 or 2) used to pick the TelephonyManager.
	 */
	public static class MobileNetwork{
		public String id;
		public String name;
		public boolean ready;
		public int slot;
	}
	
	
	private static boolean hasTelephony(){
		return Swift.isTelephonySupported();
	}
	
	/**
	 * Stops callbacks on the current instance, creating one first if none exists, and then clears
	 * the singleton.
	 */
	private static void pluginUnloading() {
		getInstance().stop();
		destroy();
	}
	
	/**
	 * Maps the Swift Korean-model flag to one of two fixed labels.
	 */
	private static String getModelType(){
		return Swift.isKoreanModel() ? "Korea" : "Foreign";
	}
	
	/**
	 * Converts each signal-strength callback into a 0–100 value stored through setSignalStrength;
	 * callbacks arrive on the main looper where the listener was created.
	 */
	private static class SignalSrengthListner extends PhoneStateListener {
        
        @Override
        public void onSignalStrengthsChanged (SignalStrength sstr) {
        	if (logSignal) {
        		Log.v(LOGTAG, "onSignalStrengthsChanged called");
        	}
        	
            if(sstr.isGsm()) {   // GSM
            	TelephonyManager tm = telephonyManager();
            	if (tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
            		if (logSignal) {
            			Log.v(LOGTAG, "******** NO SIM Found *****");
            		}
                     
                     // A GSM reading with no SIM inserted is forced to 0 whatever the radio
                     // reports.
                     getInstance().setSignalStrength(0.0f);
				} else {
					if (logSignal) {
						Log.v(LOGTAG, "GSM Signal");
					}
					
					// The ASU value (0..31) is scaled to a percentage. A reading of 31 is stored
					// as 100.0.
					int signal_asu = sstr.getGsmSignalStrength();
					float gsm_signal = signal_asu * 100f / 31f;
					
					if (logSignal) {
						Log.v(LOGTAG, "GSM Signal Strength: " + gsm_signal);
					}
					
					// 99 is the platform's "unknown" value. Without this check it would be
					// recorded as a full-strength signal.
					if(signal_asu == 99) // unknown signal
						getInstance().setSignalStrength(0.0f);
					else
						getInstance().setSignalStrength(gsm_signal);
				}

            }
            else { //CDMA
            	TelephonyManager tm = telephonyManager();
            	int networkType = tm.getNetworkType();
            	
            	switch(networkType){
    			case TelephonyManager.NETWORK_TYPE_CDMA:
    				Log.v(LOGTAG, "NETWORK_TYPE_CDMA");
    				
    				// dBm maps linearly so that −110 gives 0 and −70 gives 100; a stronger −50
    				// gives 150, which setSignalStrength clamps to 100. Ec/Io uses the same
    				// formula, and the weaker of the two results is stored.
    				float levelDbm = (sstr.getCdmaDbm() + (float)110) * 2.5f;
    				float levelEcio  = (sstr.getCdmaEcio() + (float)110) * 2.5f;
    				
    				Log.v(LOGTAG, "NETWORK_TYPE_CDMA: levelDbm = " + levelDbm);
    				Log.v(LOGTAG, "NETWORK_TYPE_CDMA: levelEcio = " + levelEcio);
    				
    				getInstance().setSignalStrength((levelDbm < levelEcio) ? levelDbm:levelEcio);
    				
    				break;
    				
    			case TelephonyManager.NETWORK_TYPE_EVDO_0:
    			case TelephonyManager.NETWORK_TYPE_EVDO_A:
    				Log.v(LOGTAG, "NETWORK_TYPE_EVDO_0/A");
    				
    				// Ec/Io (tenths of a dB) maps −1200 to 0 and −600 to 100, and SNR 0–8 maps to
    				// 12.5–112.5, e.g. 7 gives 100. The smaller of the two is stored, and values
    				// above 100 are clamped.
    				float levelEvdoEcio = (1200 + sstr.getEvdoEcio()) / 6f;
    				float levelEvdoSnr = (1 + sstr.getEvdoSnr()) * 12.5f;
    				
    				Log.v(LOGTAG, "NETWORK_TYPE_EVDO_0/A levelEvdoEcio = " + levelEvdoEcio);
    				Log.v(LOGTAG, "NETWORK_TYPE_EVDO_0/A levelEvdoSnr = " + levelEvdoSnr);
    				
    				getInstance().setSignalStrength((levelEvdoEcio < levelEvdoSnr) ? levelEvdoEcio:levelEvdoSnr);
    				
    				break;
    			// Any other network type, including newer CDMA-family types, records 0.
    			default:
    				Log.v(LOGTAG, "default case...");
    				
    				getInstance().setSignalStrength(0.0f);
            	}
            }
        }
    }

	//broadcast receiver
	private final BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if(Intent.ACTION_BATTERY_CHANGED.equals(action)){
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				// Integer percentage of level over scale; for example, level 45 on scale 50 gives
				// 90. Missing extras default to level 0 and scale 100, giving 0.
				int percent = level*100/scale;
				setBatteryLevel(percent);

				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
				// A full battery counts as charging, so charging is true while the device reports
				// either state.
				if(status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL) {
					setCharging(true);
				} else {
					setCharging(false);
				}
			}
		}
	};
	
}
