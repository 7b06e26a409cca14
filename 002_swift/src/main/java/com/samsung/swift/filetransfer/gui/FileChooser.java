/*
 * Extends JFileChooser so the modal dialog opens at a remembered centre point and size and reports
 * its final centre and size after closing. Centre and size are clamped to the screen by their
 * setters, and createDialog turns the centre into a top-left position. A listener registered in
 * createDialog turns the closing dialog's top-left back into a centre, which Dialogs reads
 * afterwards.
 */
package com.samsung.swift.filetransfer.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

public class FileChooser extends JFileChooser implements PropertyChangeListener {
    private static final long serialVersionUID = 1L;

    private Point dialogLocation;
    private Dimension dialogSize;

    public FileChooser( ) {
        super( );
    }
    public FileChooser( String currentDirectoryPath ) {
        super( currentDirectoryPath );
    }
    public FileChooser( File currentDirectory ) {
        super( currentDirectory );
    }
    public FileChooser( File currentDirectory, FileSystemView fsv ) {
        super( currentDirectory, fsv );
    }
    public FileChooser( String currentDirectoryPath, FileSystemView fsv ) {
        super( currentDirectoryPath, fsv );
    }

    /**
     * Overridden to set the location of the FileChooser
     */
    protected JDialog createDialog( Component parent ) throws HeadlessException {

        JDialog dlg = super.createDialog( parent );

        // Placement falls back to the chooser's own location when no centre has been stored.
        dlg.setLocation( getLocation() );

        if ( null != dialogSize ) {
            dlg.setSize( dialogSize );
        }
        if ( null != dialogLocation ) {
            // Reading the built dialog's size here guarantees dialogSize is set before the centre
            // is clamped and halved below.
            setDialogSize( dlg.getSize() );
            setDialogLocation( dialogLocation );
            Point tmp = (Point) dialogLocation.clone();
            // Converts the centre to a top-left corner, e.g. centre (800, 450) with size 600x400
            // gives (500, 250).
            tmp.x = dialogLocation.x - dialogSize.width / 2;
            tmp.y = dialogLocation.y - dialogSize.height / 2;
            dlg.setLocation( tmp );
        }

        // The closing event carries the dialog as its old value, which propertyChange uses to read
        // back position and size.
        addPropertyChangeListener( "JFileChooserDialogIsClosingProperty", this );
        return dlg;
    }

    public void propertyChange( PropertyChangeEvent prop ) {
        JDialog dlg = (JDialog) prop.getOldValue();
        setDialogSize( dlg.getSize() );
        dialogLocation = dlg.getLocation();
        // Top-left plus half the size gives the centre again, so it round-trips with createDialog.
        dialogLocation.x += dialogSize.width / 2;
        dialogLocation.y += dialogSize.height / 2;
        setDialogLocation( dialogLocation );
        removePropertyChangeListener( this );
    }

    /**
     * @return the dialogLocation
     */
    public Point getDialogLocation() {
        return dialogLocation;
    }

    /**
     * @param dialogLocation the dialogLocation to set
     */
    public void setDialogLocation( Point dialogLocation ) {
        // The given Point is stored and clamped in place, so the caller's object changes too;
        // without a size it is kept unclamped.
        this.dialogLocation = dialogLocation;

        /* Force dialog to fit in screen */
        if ( dialogSize == null ) return;

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        if ( (dialogLocation.x - dialogSize.width/2) < 0 ) {
            dialogLocation.x = dialogSize.width / 2;
        } else if ( (dialogLocation.x + dialogSize.width/2) > screenSize.width ) {
            // Keeps the half-width box on screen, e.g. screen width 1920, width 600 and x 1800
            // give x = 1620.
            dialogLocation.x = screenSize.width - dialogSize.width / 2;
        }

        if ( (dialogLocation.y - dialogSize.height/2) < 0 ) {
            dialogLocation.y = dialogSize.height / 2;
        } else if ( (dialogLocation.y + dialogSize.height/2) > screenSize.height ) {
            dialogLocation.y = screenSize.height - dialogSize.height / 2;
        }
    }

    /**
     * @param dialogSize the dialogSize to set
     */
    public void setDialogSize( Dimension dialogSize ) {
        this.dialogSize = dialogSize;

        /* Force dialog to fit in screen */
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Stores and shrinks the caller's Dimension in place so it never exceeds the screen.
        dialogSize.width = dialogSize.width > screenSize.width ? screenSize.width : dialogSize.width;
        dialogSize.height = dialogSize.height > screenSize.height ? screenSize.height : dialogSize.height;
    }

    /**
     * @return the dialogSize
     */
    public Dimension getDialogSize() {
        return dialogSize;
    }

}
