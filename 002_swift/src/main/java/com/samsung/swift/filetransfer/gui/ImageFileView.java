package com.samsung.swift.filetransfer.gui;

import com.samsung.swift.filetransfer.util.LRUCache;
import com.samsung.swift.filetransfer.util.RemovalListener;
import com.samsung.swift.filetransfer.util.Utils;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileView;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A convenience implementation of FileView that recognizes and caches locally the rendered icons of the most common image
 * formats.
 * <br/>
 * Some important notes:
 * <ul>
 *  <li>If the JFileChooser's accessory property is set to an implementation of this class (or one that uses it) ensure that
 *      {@link #stopBackgroundLoader()} is called before the property is reset
 *  </li>
 *  <li>Modifications to an image file while in the dialog will not require a restart of this class to refresh the icon. However
 *      the new icon is only loaded once the last-modified time of the file has advanced.
 *  </li>
 *  <li>You can see the number of created thumbnails simply by setting the log level to INFO. Based on this information you can 
 *      then define an appropriate cache size for the cache used to construct an instance of this class.
 *  </li>
 * </ul>
 * 
 */
public class ImageFileView extends FileView implements Serializable, RemovalListener
{
  /**
   * The logger.
   */
  protected static final Log log = LogFactory.getLog(ImageFileView.class);
  
  private static final long serialVersionUID = 1L;

  /**
   * Holds LazyLoadIcon values keyed by absolute path; getIcon casts every value it reads back to
   * LazyLoadIcon, so nothing else may be stored here.
   */
  private LRUCache<String, Icon> cache = null;
  
  /**
   * Used when restoring, to check if the cache must be updated in memory.
   */
  private transient boolean modified = false;

  /**
   * Keeps the 16 most recently painted icons. Icons evicted from it
   * drop their rendered image.
   */
  private transient LRUCache<String, Icon> renderedCache = null;
  
  /**
   * Background loader of image icons.
   * 
   */
  private transient ExecutorService backgroundLoader;
   
  /**
   * If true, thumbnails requested through {@link #getIcon(File)} are created
   * asynchronously on the background loader, in order not to block the GUI.
   * <br/>Volatile as read by the jobs running on other threads.
   */
  private transient volatile boolean enableBackgroundLoading = true;
  
  /**
   * The parent dialog. It is used by the image icon job, in order to force a repaint
   * once the thumbnail of interest is created in the background.
   * <br/>Volatile as set on EDT, but used by the backgroundLoader in order to force a dialog repaint.
   */
  private transient volatile JFileChooser parentDialog = null;

  /**
   * Construct a new view which uses the specified local cache to store created thumbnails/image icons.
   * @param cache the cache to use.
   */
  public ImageFileView(final LRUCache<String, Icon> cache) {
    super();
    
    this.cache = cache;
    
    init();
  }
  
  /**
   * Set the dialog to which this view was added, if at all,
   * either by setting the accessory property directly or via
   * an image preview component using this view.
   * @param parentDialog the fileChooser to set, or null.
   */
  public void setParentDialog(final JFileChooser parentDialog) {
	  this.parentDialog = parentDialog;
  }
  
  /**
   * Initialize the background worker(s) and rendered cache and 
   * whatever else needs to be initialized post-instantiation and post cleanup.
   * <br/>{@link #stopBackgroundLoader()} effectively reverses this method.
   */
  public void init() {
	  if (this.cache == null) 
		  return;
	  
	  if (this.renderedCache == null)
	  {
		  // Evicting from this 16-entry cache calls removedItem, which drops the rendered icon but
		  // keeps the encoded bytes in the main cache.
		  this.renderedCache = new LRUCache<String, Icon>(16);
		  this.renderedCache.setRemovalListener(this);
	  }
	  
	  // Re-enables loading after stopBackgroundLoader, so init can be called again to restart the
	  // view.
	  this.setEnableBackgroundLoading(true);
	  
	  /*
	   * Use a fixed pool of three threads per available processor.
	   */
	  if (this.backgroundLoader == null) {
		// Example: on 4 processors the pool has 12 threads.
		final int poolSize = Runtime.getRuntime().availableProcessors() * 3;
		
		if (ImageFileView.log.isDebugEnabled())
			ImageFileView.log.debug("init(): Executor pool size set to (3 * cpu) = " + poolSize);
		  
		this.backgroundLoader = Executors.newFixedThreadPool(poolSize);	
	  }
  }
  
  /**
   * Disable background loading and shut down the background loader.
   */
  public void stopBackgroundLoader() {
	  // Without a cache init never created an executor, so there is nothing to stop.
	  if (this.cache == null) 
		  return;
	  
	  // Cleared before shutdown so queued jobs that still run skip their load, and getIcon stops
	  // submitting to the executor that is about to become null.
	  this.setEnableBackgroundLoading(false);
	  
	  final ExecutorService service = this.backgroundLoader;
	  this.backgroundLoader = null;
	  // shutdownNow interrupts running loads; isTerminated logged below may still be false because
	  // it does not wait.
	  service.shutdownNow();
	  
	  if (log.isInfoEnabled()) {
		log.info(
			"stopBackgroundLoader(): backgroundLoader.isTerminated()=" 
			+ service.isTerminated());
	  }
  }

  /**
   * Not implemented for this class.
   * 
   * @param f
   *            - file to get the name form
   * @return - null.
   */
  public String getName(final File f) {
    return null;
  }

  @Override
  public void removedItem(final Object key, final Object value) {
	  
	 // Only LazyLoadIcon instances are put into renderedCache, so this cast holds.
	 final LazyLoadIcon llIcon = (LazyLoadIcon) value;
	 
	 /*
	  * Release the rendered icon of the evicted entry.
	  */
	 llIcon.icon = null;
  }
  
  /**
   * Not implemented for this class.
   * 
   * @param file
   *            - file to get description from.
   * @return null
   */
  public String getDescription(final File file) {
    return null;
  }

  /**
   * Not implemented for this class.
   * 
   * @param f
   *            - file to check.
   * @return null.
   */
  public Boolean isTraversable(final File f) {
    return null;
  }

  /**
   * Resolves a description of the type of a JPEG, GIF, PNG or TIFF image.
   * 
   * @param f
   *            - image to get the type description of.
   * @return String representing the type description of the specified image.
   *         Null if it's not a JPEG, GIF, PNG or TIFF image.
   */
  public String getTypeDescription(final File f) {
    final String extension = Utils.getExtension(f);
    String type = null;

    if (extension != null) {
      // Extension matching is exact and case-sensitive against the lowercase constants, so "JPG"
      // gets no type description.
      if (extension.equals(ImageUtils.jpeg) || extension.equals(ImageUtils.jpg)) {
        type = "JPEG Image";
      } else if (extension.equals(ImageUtils.gif)) {
        type = "GIF Image";
      } else if (extension.equals(ImageUtils.tiff) || extension.equals(ImageUtils.tif)) {
        type = "TIFF Image";
      } else if (extension.equals(ImageUtils.png)) {
        type = "PNG Image";
      }
    }
    return type;
  }

  /**
   * Returns a file icon from a repository for JPEG, GIF, PNG, TIFF and null
   * for all other files types.
   * 
   * @param f
   *            - file to get the icon of.
   * @return an Icon for the given File or null if the extension is not JPEG,
   *         GIF, PNG or TIFF.
   */
  public Icon getIcon(final File f) {
    final String extension = Utils.getExtension(f);
    Icon icon = null;
    if (extension != null) {
      if (extension.equals(ImageUtils.jpeg) || 
          extension.equals(ImageUtils.jpg) || 
          extension.equals(ImageUtils.gif) || 
          extension.equals(ImageUtils.png)) {
    	  
    	// The absolute path is the key in both caches, so the same file reached by two paths is
    	// cached only under its absolute form.
    	final String key = f.getAbsolutePath();
        if (this.cache == null)
        	// Without a cache, fall back to the default icon of the type.
        	icon = getDefaultIcon(f);
        else {
        	// A hit returns the existing icon even if the file changed; loadIcon compares
        	// timestamps before rebuilding.
        	LazyLoadIcon llIcon = (LazyLoadIcon)this.cache.get(key);
        	if (llIcon == null)
        	{
        		llIcon = new LazyLoadIcon(
                  f, 
                  32, 
                  32
                );
            
        		this.cache.put(key, llIcon);
        	}
        	
        	/*
        	 * Create the thumbnail in the background if it does not exist yet.
        	 */
        	if (llIcon.imageData == null && this.isEnableBackgroundLoading())
        		this.backgroundLoader.execute(new IconLoaderJob(llIcon));
        		
        	icon = llIcon;
        }
      } else if (extension.equals(ImageUtils.tiff) || extension.equals(ImageUtils.tif)) {
        // TIFF files get a fixed icon and are never thumbnailed or cached.
        icon = ImageUtils.tiffIcon;
      }
    }
    return icon;
  }
  
  
  /**
   * Whether software cache was modified.
   * @param modified
   */
  void setModified(final boolean modified) {
	this.modified = modified;
  }
  
  /**
   * Check to see if the software cache was modified.
   * @return true or false.
   */
  boolean isModified() {
	  return this.modified;
  }

  /**
   * Set background loading of image thumbs. If true, thumbnails requested through
   * {@link #getIcon(File)} are created asynchronously, on another thread, in order not to
   * block the GUI. Has no effect if this view was created without a cache.
   *  
   * @param enableIt - the state to set.
   */
  public void setEnableBackgroundLoading(final boolean enableIt) {
	if (this.cache == null) 
		return;
	
	this.enableBackgroundLoading = enableIt;
	
    if (log.isInfoEnabled())
      log.info("setEnableBackgroundLoading(): isEnableBackgroundLoading()=" + this.isEnableBackgroundLoading());
  }
  
  /**
   * Check to see if background loading of thumbnails is enabled.
   * @return true or false.
   */
  public boolean isEnableBackgroundLoading() {
	return this.enableBackgroundLoading; 
  }
  
  /**
   * Expects a file with an extension; extension is dereferenced without a null check. Returns null
   * for types other than JPEG, GIF and PNG.
   */
  public static Icon getDefaultIcon(final File f) {
	final String extension = Utils.getExtension(f);
	ImageIcon imageIcon = null;
    if (extension.equals(ImageUtils.jpeg) || extension.equals(ImageUtils.jpg) || extension.equals(ImageUtils.gif) || extension.equals(ImageUtils.png))
    	if (extension.equals(ImageUtils.png))
    		imageIcon = ImageUtils.pngIcon;
    	else if (extension.equals(ImageUtils.gif))
    		imageIcon = ImageUtils.gifIcon;
    	else
    		imageIcon = ImageUtils.jpgIcon;
	return imageIcon;
  }
  
  /**
   * Instances of this inner class model the image icon associated with an image file.
   * The thumbnail is loaded lazily and kept as JPEG encoded bytes to lower memory
   * consumption; the default icon of the type is painted until it is available.
   */
  class LazyLoadIcon implements Icon, Serializable {
	  
	private static final long serialVersionUID = 1L;
    private transient Icon icon;
    private byte[] imageData;
    private int maxWidth;
    private int maxHeight;
    private File imageFile;
    long modificationDate;

    /**
     * The only constructor. Image data is loaded on demand.
     * @param aFile - the image file to be rendered later.
     * @param maxWidth - the maximum re-scaled width.
     * @param maxHeight - the maximum re-scaled height.
     */
    public LazyLoadIcon(final File aFile, 
                        final int maxWidth,
                        final int maxHeight) {
      this.imageFile = aFile;
      this.maxWidth = maxWidth;
      this.maxHeight = maxHeight;
    }
    
    /**
     * This may be called within a dedicated thread. It is synchronized on the instance of this inner class.
     * The thumbnail is only recreated if the image file was modified since it was last created.
     */
    public synchronized void loadIcon() {
    	if (this.imageFile != null)
		    try {
		      if (log.isInfoEnabled())
		        log.info("loadIcon()#" + Thread.currentThread().getName() + ": Called for " + this.imageFile.getAbsolutePath());
		      
		      /*
		       * If the timestamp of the image file is more recent than the one
		       * used to create the scaled version (if any), create a new one.
		       */
		      final long modificationDate = this.imageFile.lastModified();
		      
		      // The first test alone decides the branch; the second part is always true once the
		      // first is. A file whose lastModified is 0 (missing or unreadable) is never loaded.
		      if (this.modificationDate < modificationDate && (this.imageData == null || this.modificationDate < modificationDate))
		      {
		        if (log.isInfoEnabled())
		            log.info("loadIcon()#" + Thread.currentThread().getName() + ": Creating a scaled thumbnail for " + this.imageFile.getAbsolutePath());
		        
		        BufferedImage bufferedImage = ImageUtils.getScaledIcon(
		          this.imageFile, 
		          this.maxWidth, 
		          this.maxHeight
		        );
		        
		        /* Will be null if the file could not be read as an image */
		        if (bufferedImage != null) {
			        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
			        // Kept as JPEG bytes rather than a BufferedImage so that cached thumbnails
			        // take less memory.
			        ImageIO.write(bufferedImage, "jpg", stream);
			         
			        stream.close();
			        
			        this.imageData = stream.toByteArray();
			        
			        /* Only repaint if this icon was recently painted */
			        if (ImageFileView.this.renderedCache.get(this.imageFile.getAbsolutePath()) != null) {
				       	if (log.isInfoEnabled())
				       	    log.info("loadIcon()#" + Thread.currentThread().getName() + ": Telling dialog to repaint for " + this.imageFile.getAbsolutePath());
				       
				       final JFileChooser dialog = ImageFileView.this.parentDialog;
				       if (dialog != null)
				           dialog.repaint();
			        }
		        }
		        
		        // The timestamp is recorded even when the file could not be read, so an unreadable
		        // file is not retried until it is modified again.
		        this.modificationDate = modificationDate;
		        ImageFileView.this.setModified(true);
		        
		        if (log.isInfoEnabled())
		       	    log.info("loadIcon()#" + Thread.currentThread().getName() + ": Done creating thumbnail for " + this.imageFile.getAbsolutePath());
		      }
		    } catch (final IOException e) {
		    }
    
    }
    
    @Override
	public void paintIcon(
      final Component c, 
      final Graphics g, 
      final int x, 
      final int y ) {
    	/*
    	 * Remember this instance as rendered, so that a finished
    	 * background load triggers a repaint of the dialog.
    	 */
    if (log.isDebugEnabled())
    	log.debug("paintIcon()#" + Thread.currentThread().getName() + ": Called for " + this.imageFile.getAbsolutePath());
      
      // Recording the icon here is what lets a finished background load trigger a repaint in
      // loadIcon.
      if (renderedCache.get(this.imageFile.getAbsolutePath()) == null)
    	  renderedCache.put(this.imageFile.getAbsolutePath(), this);

      int correctedX = x;
      if (this.imageData != null ) {
          // Runs on the painting thread and may rebuild the thumbnail there if the file changed
          // since the last load.
          this.loadIcon();
    	  icon = new ImageIcon(this.imageData);
      }
      else {
        icon = getDefaultIcon(this.imageFile);
      }
      // Centers the icon vertically, e.g. a 24-pixel icon in a 32-pixel row gives y = 4.
      final int iconY = c.getHeight() / 2 - icon.getIconHeight() / 2;
      if ( c.getWidth() > icon.getIconWidth() ) {
          // Centers within maxWidth rather than the component width; e.g. a 20-pixel icon gives 16
          // - 10 + 1 = 7.
          final int newX = (this.maxWidth / 2) - (icon.getIconWidth() / 2);
          // do not paint in west edge of JList
          correctedX = newX + 1;
      }
      
      icon.paintIcon(c, g, correctedX , iconY);
    }

    @Override
	public int getIconWidth() {
      return this.maxWidth;
    }

    @Override
	public int getIconHeight() {
      return this.maxHeight;
    }
  }
  
  /**
   * Loads the image icon associated with {@link #llIcon} of this instance.
   */
  class IconLoaderJob implements Runnable {
	  
	LazyLoadIcon llIcon;
    
	IconLoaderJob(final LazyLoadIcon llIcon)
    {
      this.llIcon = llIcon;
    }
    
	/**
	 * Render lazily using a non-GUI thread, unless background loading
	 * was disabled in the meantime.
	 */
	@Override
	public void run() {
	  // Checked at run time because the flag may have been cleared after the job was queued.
	  if (ImageFileView.this.isEnableBackgroundLoading())
	    this.llIcon.loadIcon();
	}
  }
}
