package com.samsung.swift.filetransfer.gui;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * Utility used by this package to create thumbnails and get default icons
 * for the common images formats recognized by the current file filters.
 * <br />
 * The method <code>getScaledIcon(File, int, int)</code> provides the primary
 * utility which is to create scaled versions of images.
 * 
 */
public class ImageUtils {

  /**
   * Accepted JPEG file extension.
   */
  public static final String jpeg = "jpeg";

  /**
   * Accepted JPEG file extension.
   */
  public static final String jpg = "jpg";

  /**
   * Accepted GIF file extension.
   */
  public static final String gif = "gif";

  /**
   * Accepted TIFF file extension.
   */
  public static final String tiff = "tiff";

  /**
   * Accepted TIFF file extension.
   */
  public static final String tif = "tif";
  
  /**
   * Accepted PNG file extension.
   */
  public static final String png = "png";

  /**
   * Tiff icon.
   */
  public static ImageIcon tiffIcon = createImageIcon("images/tiffIcon.gif");

  /**
   * Jpeg icon.
   */
  public static ImageIcon jpgIcon = createImageIcon("images/jpgIcon.gif");
  
  /**
   * Png icon.
   */
  public static ImageIcon pngIcon = createImageIcon("images/pngIcon.png");
  
  /**
   * Gif icon.
   */
  public static ImageIcon gifIcon = createImageIcon("images/gifIcon.gif");
  
  /**
   * Invalid image icon.
   */
  public static ImageIcon invalidIcon = createImageIcon("images/invalidIcon.gif");

  /**
   * Returns an ImageIcon, or null if the path was invalid.
   * @param path  the resource path, resolved relative to this class.
   */
  protected static ImageIcon createImageIcon(final String path) {
    // The path is resolved relative to this class's package; a missing resource gives a null icon.
    final URL imgURL = ImageUtils.class.getResource(path);
    if (imgURL != null) {
      return new ImageIcon(imgURL);
    } else {
      return null;
    }
  }

  /**
   * Read a full image file and return a copy of it which is a scaled version.
   * It is scaled to fit within at <code>maxWidth</code> x <code>maxHeight</code> dimension.
   * <br/>The ratio of the maxWidth/maxHeight is compared to the ratio of the actual image
   * size in order to find a common dimension for which the full content of the original
   * image is visible.
   * 
   * @param file
   *            the file to scale.
   * @param maxWidth
   *            the maximum width allowed for the image scaled version.
   * @param maxHeight
   *            the maximum height allowed for the image scaled version.
   * @return a scaled version of the image to fit a <code>maxWidth</code>
   *         x <code>maxHeight</code> dimension array. Can be null if the file was null OR
   *         if the file content is not an image (as determined by the
   *         <code>ImageIO.read()</code> method.
   *         Exceptions are printed, and the image obtained so far (if any) is returned.
   */
  public static BufferedImage getScaledIcon(final File file, 
                                                    int maxWidth, 
                                                    int maxHeight) {
    if (file == null)
      return null;
    
    BufferedImage bufferedImage = null;
    try {
      bufferedImage = ImageIO.read(file);
      
      if (bufferedImage != null) {
        
        final int width = bufferedImage.getWidth();
        final int height = bufferedImage.getHeight();
        
        /* Scale only if the image is bigger than requested */
        if (width > maxWidth || height > maxHeight) {
          
          /* Decide between width and height to be used as common dimension */
          if (((double)width / height) >= ((double)maxWidth / maxHeight))
            maxHeight = -1;
          else
            maxWidth = -1;
          
          final Image scaledImage = bufferedImage.getScaledInstance(
            maxWidth, 
            maxHeight,
            java.awt.Image.SCALE_FAST
          );
          final int scaledW = scaledImage.getWidth(null);
          final int scaledH = scaledImage.getHeight(null);
          
          // Copied to RGB so the result has no alpha and can be written as JPEG.
          bufferedImage = new BufferedImage(
              scaledW,
              scaledH,
              BufferedImage.TYPE_INT_RGB
          );
          
          final Graphics2D graphics2D = bufferedImage.createGraphics();
          
          /* Draw the scaled image into the RGB copy */
          graphics2D.drawImage(scaledImage, 0, 0, null);
        }
      }
    } catch (final Exception e) {
    	// Any failure, including decode errors, returns whatever image was obtained so far,
    	// possibly the unscaled original.
    	e.printStackTrace();
    }
    return bufferedImage;
  }

}
