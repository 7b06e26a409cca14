package com.samsung.swift.filetransfer.gui;

import com.samsung.swift.filetransfer.util.Utils;

import java.awt.Dimension;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.TreeSet;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

public class ImagePreview extends JComponent implements PropertyChangeListener {
  
  private static final long serialVersionUID = 1L;

  /**
   * The scaled image of the file represented by this component.
   * Null if no file is selected or the file is not a supported image.
   */
  ImageIcon thumbnail = null;
  
  /**
   * Last file selected by the user, as determined from the selection change events
   * fired by the dialog.
   */
  File file = null;
  
  /**
   * The maximum width used for displaying the image.
   */
  private int maxWidth = 200;
  
  /**
   * The maximum height used for displaying the image, 3/4 of the maximum width.
   */
  private int maxHeight = (int)(maxWidth * 0.75);
  
  /**
   * Keeps track of files currently selected in multi-selection mode.
   */
  private TreeSet<String> selectedFiles = new TreeSet<String>();
  
  /**
   * Create a new image preview panel to be used as accessory for a file chooser.
   * 
   * @param fc - the file chooser whose selection changes are previewed.
   */
  public ImagePreview(final JFileChooser fc) {
    // Adds a 10-pixel margin around the 200 x 150 image area.
    setPreferredSize(new Dimension(this.maxWidth + 10, this.maxHeight + 10));
    fc.addPropertyChangeListener(this);
  }
  
  /**
   * Load the scaled image of the current file, if it has a supported
   * image extension and can be read.
   */
  public void loadImage() {
    
    final String extension = Utils.getExtension(this.file);
  
    if (extension != null && 
       (extension.equals(ImageUtils.jpeg) || 
         extension.equals(ImageUtils.jpg) || 
         extension.equals(ImageUtils.gif) ||
         extension.equals(ImageUtils.png)))
      
      if (ImageUtils.getScaledIcon(this.file, this.maxWidth, this.maxHeight) != null)
    	this.thumbnail = new ImageIcon(ImageUtils.getScaledIcon(this.file, this.maxWidth, this.maxHeight));
    
  }

  @Override
  public void propertyChange(final PropertyChangeEvent e) {

    boolean doLoad = false;
    
    final String prop = e.getPropertyName();

    /* If the directory changed, don't show an image */
    if (JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(prop)) {
      this.file = null;
      doLoad = true;
    }
    else if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(prop))
    {
      // Single-file events are ignored in multi-selection mode, where
      // SELECTED_FILES_CHANGED_PROPERTY drives the preview instead.
      if (((JFileChooser) e.getSource()).isMultiSelectionEnabled())
        return;
      
      this.file = (File) e.getNewValue();
      doLoad = true;
    }
    else if (JFileChooser.SELECTED_FILES_CHANGED_PROPERTY.equals(prop))
    {
      if (!((JFileChooser) e.getSource()).isMultiSelectionEnabled())
        return;
      
      final File[] files = (File[]) e.getNewValue();
      if (files != null && files.length > 0)  {
    	  
    	if (!this.selectedFiles.isEmpty()) {
    		
    		File lastSelectedFile = null;
    		final TreeSet<String> tmpSelectedFiles = new TreeSet<String>();
    		// Walks backwards so the highest-indexed newly added file is the one previewed.
    		for (int i = files.length - 1; i >= 0; --i) {
    			tmpSelectedFiles.add(files[i].getAbsolutePath());
    			/*
    			 * Find out the newly selected file. This is the one not present in the previous run.
    			 */
    			if (!this.selectedFiles.contains(files[i].getAbsolutePath()) && lastSelectedFile == null) 
    				lastSelectedFile = files[i];
    		}
    		
    		/*
    		 * If no new file is detected, it is the last from the array.
    		 */
    		if (lastSelectedFile == null)
    			lastSelectedFile = files[files.length-1];
    		
    		this.file = lastSelectedFile;
    			
    		// The set is replaced so that files deselected since the last event are forgotten.
    		this.selectedFiles = tmpSelectedFiles;
    	}
    	else {
    	  this.file = files[files.length-1];
    			
          // enter the selected files into the set of selected files
          for (int i = 0; i < files.length; ++i) 
        	this.selectedFiles.add(files[i].getAbsolutePath());
    	}
      }
      else {
    	this.selectedFiles.clear();
    	this.file = null;
      }
      doLoad = true;
    }
    
    if (doLoad) {
      // Cleared before loading so that paintComponent reloads lazily if the preview is not showing
      // now.
      this.thumbnail = null;
      /* Only load right away if the preview is visible */
      if (this.isShowing())
      {
          this.loadImage();
          this.repaint();
      }
    }
  }

  /**
   * Draw the current thumbnail for the image file to paint.
   */
  @Override
  protected void paintComponent(final Graphics g) {
	  
    // Retries on every paint while no thumbnail exists, which rereads unreadable files each time.
    if (this.thumbnail == null) 
      this.loadImage();
    
    if (this.thumbnail != null) {
      int x = getWidth()/2 - this.thumbnail.getIconWidth()/2;
      int y = getHeight()/2 - this.thumbnail.getIconHeight()/2;
      if (y < 0) 
        y = 0;
      
      // Keeps a 5-pixel left margin when the image is wider than the component.
      if (x < 5 ) 
        x = 5;
      
      this.thumbnail.paintIcon(this, g, x, y);
    }
  }
}
