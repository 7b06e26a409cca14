package com.samsung.swift.filetransfer.gui;

import com.samsung.swift.filetransfer.util.Utils;

import java.io.File;
import java.util.HashSet;

import javax.swing.filechooser.FileFilter;

public class CustomFilter extends FileFilter {
    HashSet<String> exts = new HashSet<String>();
    String         desc;
    /**
     * Create a file filter from a list of strings
     *
     * Argument 0 is the description Rest of the arguments are the extensions to
     * be added to the filter
     */
    public CustomFilter( String[] filters ) {
        // Index 0 is taken as the description, so the array must hold at least one element; an
        // array of length one gives a filter that shows only directories.
        desc = filters[0];
        for ( int i = 1; i < filters.length; i++ ) {
            // Extensions are matched exactly as given, so case and any leading dot must agree with
            // what Utils.getExtension returns.
            exts.add( filters[i] );
        }
    }

    /**
     * Return true if this file should be shown in the directory pane, false if
     * it shouldn't.
     */
    public boolean accept( File file ) {
    	// Directories are always shown
    	if (file.isDirectory()) return true;
    	String extension = Utils.getExtension(file);
        if ( exts.contains( extension ) ) return true;
        return false;
    }

    /**
     * Return the description of this filter.
     */
    public String getDescription() {
        return desc;
    }
}
