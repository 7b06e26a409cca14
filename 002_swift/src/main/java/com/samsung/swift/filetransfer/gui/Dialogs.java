/*
 * Builds and shows the applet's Swing dialogs for choosing a download folder and upload files,
 * with chooser text localised from properties bundles and each dialog centred on the hosting
 * browser window through JSObject calls. Each show method sets the locale, writes button and label
 * text into UIManager, builds a fresh FileChooser, runs it modally and then saves its centre, size
 * and directory in fields so the next dialog of that kind reopens in the same place. The instance
 * also listens for directory changes, and on Windows it clears the read-only attribute on some
 * profile folders and rescans the view.
 */
package com.samsung.swift.filetransfer.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.UIManager;

import netscape.javascript.JSObject;

public class Dialogs implements PropertyChangeListener {

    /**
     * Remembered state per dialog kind: the working directory, the dialog centre in screen
     * coordinates and the size, all taken from the last closed dialog; null until that kind of
     * dialog has closed once.
     */
    private String                       uploadDialogWD       = null;
    private Point                        uploadDialogLocation = null;
    private Dimension                    uploadDialogSize     = null;
    private String                       downloadDialogWD       = null;
    private Point                        downloadDialogLocation = null;
    private Dimension                    downloadDialogSize     = null;
    private Locale                       currentLocale        = null;

    public static final String OS_WINDOWS = "Windows";
    public static final String OS_MAC = "Mac OS X";

    ImageFileView imageFileView;
    private FileChooser uploadDialog;
    private FileChooser downloadDialog;
    private String os;
    /**
     * Filter spec in the CustomFilter format: description first, then extensions. The download
     * dialog overwrites element 0 in place, so a caption it is given stays for later calls that
     * pass none.
     */
    private String[] allFolders = new String[] { "All Folders", "*" };

    private JSObject jsObjectWindow;
    private String downloadDirectoryLabel;
    private String uploadfilenameLabel;

    public Dialogs( JSObject jsObjectWindow, ImageFileView imageFileView ) {
        this.jsObjectWindow = jsObjectWindow;
        this.imageFileView = imageFileView;
        os = System.getProperty("os.name");
    }

    /*
     * JSObject may return values as Integer, Float, Double or String,
     * so treat them all correctly
     */
    int intValue(Object number) {
        // Unknown types and null fall through to 0; a non-numeric String throws
        // NumberFormatException from parseInt.
        int ret = 0;
        if( number instanceof Integer ) {
            ret = ((Integer)number).intValue();
        } else if( number instanceof Float ) {
            ret = ((Float)number).intValue();
        } else if( number instanceof Double ) {
            ret = ((Double)number).intValue();
        } else if( number instanceof String ) {
            ret = Integer.parseInt( (String)number );
        }
        return ret;
    }

    Point getDialogCenter() {
        // Internet Explorer user agents contain "MSIE" and take the screenLeft/clientWidth branch;
        // other browsers use screenX plus half of outerWidth, e.g. screenX 100 and outerWidth 1200
        // give x = 700.
        String ua = (String)jsObjectWindow.eval("window.navigator.userAgent");
        Point point = new Point();
        if( ! ua.contains("MSIE")) {
            point.x = intValue(jsObjectWindow.eval("window.screenX + (window.outerWidth/2)"));
            point.y = intValue(jsObjectWindow.eval("window.screenY + (window.outerHeight/2)"));
        } else {
            point.x = intValue(jsObjectWindow.eval("window.screenLeft + (document.documentElement.clientWidth/2)"));
            point.y = intValue(jsObjectWindow.eval("window.screenTop + (document.documentElement.clientHeight/2)"));
        }
        return point;
    }

    protected void loadProps( String name, Properties addto ) {
        try {
            // A name without a leading slash resolves against this class's package here, while the
            // class-loader fallback treats it as a path from the classpath root.
            InputStream in = getClass().getResourceAsStream( name );
            /* Could not find resource? Try the class loader */
            if ( in == null ) {
                in = getClass().getClassLoader().getResourceAsStream( name );
                // A missing resource and any IOException both leave the target unchanged, so
                // absent bundles are skipped rather than reported.
                if ( in == null ) return;
            }
            InputStreamReader reader = new InputStreamReader( in, "UTF-8" );
            if ( reader != null ) {
                addto.load( reader );
                reader.close();
            }
        } catch ( IOException ignore ) {
        }
    }

    /**
     * Layers the language file and then the language_COUNTRY file onto the bundle, so country keys
     * overwrite language keys; for fr_CA that is base_fr.properties and then
     * base_fr_CA.properties.
     */
    private Properties loadBundle( Properties bundle, String base, Locale locale ) {
        String lc = (locale == null) ? null : locale.getLanguage();
        if ( lc != null ) {
            loadProps( base + "_" + lc.toLowerCase() + ".properties", bundle );
            String ct = locale.getCountry();
            // Without a country only the language file is read.
            if ( ct == null || ct.length() == 0 ) return bundle;
            loadProps( base + "_" + lc.toLowerCase() + "_" + ct.toUpperCase() + ".properties", bundle );
        }

        return bundle;
    }

    public Properties loadBundle( String bundleName, Locale locale ) {
        Properties props = new Properties();
        // Turns a dotted bundle name into a resource path, e.g. "a.b.fileChooser" becomes
        // "a/b/fileChooser".
        String bpath = bundleName.replaceAll( "\\.", "/" );

        /* Load default properties */
        loadProps( bpath + ".properties", props );

        // Load order is default file, then the JVM default locale, then the requested locale, so
        // the requested locale's keys win on any clash.
        return loadBundle( loadBundle( props, bpath, Locale.getDefault() ), bpath, locale );
    }

    private void putUIManagerValue( String key, Object val ) {
        UIManager.put( key, val );
    }

    void loadJFileChooserResources( ) {

        // UIManager values are read when a chooser's UI is built, so this must run before a
        // FileChooser is constructed; both show methods ensure that through setlocale.
        Properties textBundle = loadBundle( getClass().getPackage().getName() + ".resources.fileChooser", currentLocale );

        putUIManagerValue( "FileChooser.cancelButtonText", textBundle.getProperty( "FileChooser.cancelButtonText" ) );
        putUIManagerValue( "FileChooser.cancelButtonToolTipText", textBundle.getProperty( "FileChooser.cancelButtonToolTipText" ) );
        putUIManagerValue( "FileChooser.detailsViewButtonToolTipText", textBundle.getProperty( "FileChooser.detailsViewButtonToolTipText" ) );
        putUIManagerValue( "FileChooser.detailsViewButtonAccessibleName", textBundle.getProperty( "FileChooser.detailsViewButtonAccessibleName" ) );
        // The action label keys reuse the accessible-name texts of their buttons rather than keys
        // of their own.
        putUIManagerValue( "FileChooser.detailsViewActionLabelText", textBundle.getProperty( "FileChooser.detailsViewButtonAccessibleName" ) );
        putUIManagerValue( "FileChooser.directoryOpenButtonText", textBundle.getProperty( "FileChooser.directoryOpenButtonText" ) );
        putUIManagerValue( "FileChooser.directoryOpenButtonToolTipText", textBundle.getProperty( "FileChooser.directoryOpenButtonToolTipText" ) );
        putUIManagerValue( "FileChooser.fileDateHeaderText", textBundle.getProperty( "FileChooser.fileDateHeaderText" ) );
        putUIManagerValue( "FileChooser.fileNameHeaderText", textBundle.getProperty( "FileChooser.fileNameHeaderText" ) );
        putUIManagerValue( "FileChooser.fileSizeHeaderText", textBundle.getProperty( "FileChooser.fileSizeHeaderText" ) );

        // Label texts get a trailing colon appended here instead of carrying it in the bundle.
        putUIManagerValue( "FileChooser.filesOfTypeLabelText", textBundle.getProperty( "FileChooser.filesOfTypeLabelText" ) + ":" );
        putUIManagerValue( "FileChooser.homeFolderAccessibleName", textBundle.getProperty( "FileChooser.homeFolderAccessibleName" ) );
        putUIManagerValue( "FileChooser.homeFolderToolTipText", textBundle.getProperty( "FileChooser.homeFolderToolTipText" ) );

        putUIManagerValue( "FileChooser.listViewButtonToolTipText", textBundle.getProperty( "FileChooser.listViewButtonToolTipText" ) );
        putUIManagerValue( "FileChooser.listViewButtonAccessibleName", textBundle.getProperty( "FileChooser.listViewButtonAccessibleName" ) );
        putUIManagerValue( "FileChooser.listViewActionLabelText", textBundle.getProperty( "FileChooser.listViewButtonAccessibleName" ) );

        putUIManagerValue( "FileChooser.lookInLabelText", textBundle.getProperty( "FileChooser.lookInLabelText" ) + ":" );
        putUIManagerValue( "FileChooser.newFolderButtonText", textBundle.getProperty( "FileChooser.newFolderButtonText" ) );
        putUIManagerValue( "FileChooser.newFolderToolTipText", textBundle.getProperty( "FileChooser.newFolderToolTipText" ) );
        putUIManagerValue( "FileChooser.newFolderAccessibleName", textBundle.getProperty( "FileChooser.newFolderAccessibleName" ) );
        putUIManagerValue( "FileChooser.newFolderActionLabelText", textBundle.getProperty( "FileChooser.newFolderAccessibleName" ) );

        putUIManagerValue( "FileChooser.openButtonToolTipText", textBundle.getProperty( "FileChooser.openButtonToolTipText" ) );

        putUIManagerValue( "FileChooser.saveButtonToolTipText", textBundle.getProperty( "FileChooser.saveButtonToolTipText" ) );
        putUIManagerValue( "FileChooser.saveInLabelText", textBundle.getProperty( "FileChooser.saveInLabelText" ) + ":" );

        putUIManagerValue( "FileChooser.upFolderAccessibleName", textBundle.getProperty( "FileChooser.upFolderAccessibleName" ) );
        putUIManagerValue( "FileChooser.upFolderToolTipText", textBundle.getProperty( "FileChooser.upFolderToolTipText" ) );

        putUIManagerValue( "FileChooser.refreshActionLabelText", textBundle.getProperty( "FileChooser.refreshActionLabelText" ) );
        putUIManagerValue( "FileChooser.viewMenuLabelText", textBundle.getProperty( "FileChooser.viewMenuLabelText" ) );

        // These two labels both target the shared "FileChooser.fileNameLabelText" key, so they are
        // kept in fields and each show method puts its own one into UIManager just before building
        // its dialog.
        downloadDirectoryLabel = textBundle.getProperty( "FileChooser.directoryLabelText" ) + ":";
        uploadfilenameLabel = textBundle.getProperty( "FileChooser.fileNameLabelText" ) + ":";
    }

    void setlocale( String loc ) {
        String str = loc;
        Locale defaultLocale = Locale.ENGLISH;

        if( str != null ) {
            String delimit = "_";
            // Accepts both "en_US" and "en-US": a dash anywhere switches the split delimiter; a
            // null tag gives English.
            if( str.contains("-") ) {
                delimit = "-";
            }
            String[] parts = str.split( delimit );
            // Only a two-part tag keeps its country; "de" and a three-part tag such as
            // "zh_Hant_TW" both keep just the first part as the language.
            if( parts.length == 2 ) {
                defaultLocale = new Locale( parts[0].toLowerCase(), parts[1].toUpperCase() );
            } else {
                defaultLocale = new Locale( parts[0].toLowerCase() );
            }
        }

        // Resources load on the first call and afterwards only when the locale differs, so
        // repeated dialogs in one locale skip rereading the bundles.
        if ( currentLocale == null ) {
            currentLocale = defaultLocale;
            loadJFileChooserResources();
        } else {
            if ( !(currentLocale.equals( defaultLocale )) ) {
                currentLocale = defaultLocale;
                loadJFileChooserResources();
            }
        }
    }

    /**
     * Show select download directory dialog. Remembers position and directory
     * from previous dialogs.
     *
     * @param loc locale name, e.g. "en_US" or "en-US"
     * @param title dialog title
     * @param allFoldersText description of the folder filter
     * @param buttonText2 accept button text
     * @param prefDir override previous selected directory
     * @param component Parent component
     *
     * @return File object for selected downloaded directory
     */
    File showDownloadDialog( String loc, String title, String allFoldersText, String buttonText2, String prefDir, Component component ) {
        File ret = null;
        // Non-null only while a download dialog is being shown, so a call arriving meanwhile
        // returns null instead of opening a second one.
        if( downloadDialog == null ) {
            String appText = "Download";
            if( buttonText2 != null ) {
                appText = buttonText2;
            }

            // Locale and label text go into UIManager before the chooser is built, since the
            // chooser UI reads them at construction.
            setlocale(loc);
            putUIManagerValue( "FileChooser.saveButtonText", appText );
            putUIManagerValue( "FileChooser.fileNameLabelText", downloadDirectoryLabel );  

            /* Find existing normal position */
            if( downloadDialogLocation == null ) {
                // The first download dialog is centred on the browser window; later ones reuse the
                // centre saved on close.
                downloadDialogLocation = getDialogCenter();
            }
            downloadDialog = new FileChooser( downloadDialogWD );
            if( prefDir != null ) {
            	File dir = new File(prefDir);
            	// The preferred directory overrides the remembered one only if it exists, is a
            	// directory and can be read; otherwise it is ignored.
            	if (dir.exists() && dir.isDirectory() && dir.canRead()) {
                    downloadDialog.setCurrentDirectory(dir);
            	}
            }

            // Runs after the current directory is final so the platform fixes act on the folder
            // actually shown.
            fixPlatformIssues( downloadDialog, downloadDialog.getCurrentDirectory() );

            downloadDialog.setDialogLocation( downloadDialogLocation );
            if( downloadDialogSize != null ) {
                downloadDialog.setDialogSize( downloadDialogSize );
            }
            // Lets propertyChange apply the Windows permission fix each time the user browses to
            // another folder.
            downloadDialog.addPropertyChangeListener( "directoryChanged", this );
            if( title == null ) {
                title = "Select Download Location";
            }
            downloadDialog.setDialogTitle( title );
            downloadDialog.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
            if( allFoldersText != null ) {
                allFolders[0] = allFoldersText;
            }
            downloadDialog.setAcceptAllFileFilterUsed( false );
            // Replaces the accept-all filter with one captioned by allFolders[0]; CustomFilter
            // passes every directory, which is all this directories-only chooser lists.
            downloadDialog.addChoosableFileFilter( new CustomFilter( allFolders ) );
            
            // Shown as a save dialog, so the accept button uses the saveButtonText set above.
            int result = downloadDialog.showSaveDialog( component );

            // FileChooser updates these from the closing dialog, converting its top-left corner
            // back to a centre point.
            downloadDialogLocation = downloadDialog.getDialogLocation();
            downloadDialogSize = downloadDialog.getDialogSize();
            // Remember the last visited directory only if it is writable
            File tmpFile = new File( downloadDialog.getCurrentDirectory().getPath() );
            // The visited folder is kept even on cancel, but only when it is writable, so the next
            // dialog never starts in a folder that cannot receive downloads.
            if( tmpFile.canWrite())
            	downloadDialogWD = downloadDialog.getCurrentDirectory().getPath();

            if( result == JFileChooser.APPROVE_OPTION ) {
                ret = downloadDialog.getSelectedFile();
                // A typed name that does not exist yet falls back to its parent folder, e.g.
                // "C:\Downloads\new" returns "C:\Downloads".
                if( !ret.exists() ) {
                    ret = ret.getParentFile();
                }

                // An approved folder always becomes the next start directory, whether or not the
                // writability check above passed.
                downloadDialogWD = ret.getAbsolutePath();
            }
            // Clearing the field ends the in-progress state and lets the next call build a new
            // chooser.
            downloadDialog = null;
        }
        return ret;
    }


    /**
     * Show upload dialog. Remembers position and directory from previous
     * dialogs.
     *
     * @param loc locale name, e.g. "en_US" or "en-US"
     * @param title dialog title
     * @param filters file filters
     * @param buttonText2 accept button text
     * @param component Parent component
     *
     * @return File array of selected files
     */
    File[] showUploadDialog( String loc, String title, String[] filters, String buttonText2, Component component ) {
        File ret[] = null;
        // Same single-dialog guard as the download dialog, using the separate upload fields.
        if( uploadDialog == null ) {
            String appText = "Upload";
            if( buttonText2 != null ) {
                appText = buttonText2;
            }
            setlocale(loc);
            putUIManagerValue( "FileChooser.openButtonText", appText );
            // The upload label overwrites the key the download dialog set, which is why each
            // dialog sets it just before construction.
            putUIManagerValue( "FileChooser.fileNameLabelText", uploadfilenameLabel );  

            /* Find existing normal position */
            if( uploadDialogLocation == null ) {
                uploadDialogLocation = getDialogCenter();
            }
            uploadDialog = new FileChooser( uploadDialogWD );

            fixPlatformIssues( uploadDialog, uploadDialog.getCurrentDirectory() );

            uploadDialog.setDialogLocation( uploadDialogLocation );
            if( uploadDialogSize != null ) {
                uploadDialog.setDialogSize( uploadDialogSize );
            }
            uploadDialog.addPropertyChangeListener( "directoryChanged", this );
            if( title == null ) {
                title = "Select files to Upload";
            }
            uploadDialog.setDialogTitle( title );
            uploadDialog.setMultiSelectionEnabled( true );
            // A given filter array becomes the only choice; without one the chooser offers the
            // accept-all filter.
            if( filters != null ) {
                uploadDialog.setAcceptAllFileFilterUsed( false );
                uploadDialog.addChoosableFileFilter( new CustomFilter( filters ) );
            } else {
                uploadDialog.setAcceptAllFileFilterUsed( true );
            }

            // The shared ImageFileView is attached to this chooser and told which dialog now owns
            // it.
            uploadDialog.setFileView( imageFileView );
            imageFileView.setParentDialog( uploadDialog );

            int result = uploadDialog.showOpenDialog( component );

            uploadDialogLocation = uploadDialog.getDialogLocation();
            uploadDialogSize = uploadDialog.getDialogSize();
            // Remember the last visited directory only if it is readable
            File tmpFile = new File( uploadDialog.getCurrentDirectory().getPath() );
            // The upload start folder is remembered only if it is readable.
            if( tmpFile.canRead())
            	uploadDialogWD = uploadDialog.getCurrentDirectory().getPath();

            if( result == JFileChooser.APPROVE_OPTION ) {
                ret = uploadDialog.getSelectedFiles();
                // Any one selected entry that is missing, is not a plain file or cannot be read
                // turns the whole result into null, so callers get either all files or none.
                for( int i = 0; i < ret.length; i++ ) {
                    if( !ret[i].exists() || !ret[i].isFile() || !ret[i].canRead() ) {
                        ret = null;
                        break;
                    }
                }
            }
            uploadDialog = null;
        }
        return ret;
    }


    public void propertyChange( PropertyChangeEvent event ) {
        // The new value of a directoryChanged event is the folder just entered; its string form is
        // the path rebuilt as a File.
        if( os.startsWith("Windows") ) {
            fixWindowsDirectoryPermissionIssue( (FileChooser) event.getSource(), new File( event.getNewValue().toString() ) );
        }
    }

    protected void fixPlatformIssues( FileChooser dialog, File defaultDir ) {
        if( os.startsWith("Windows") ) {
            fixWindowsDirectoryPermissionIssue( dialog, defaultDir );
        } else if( os.equals( OS_MAC ) ) {
            // On Mac OS X only the download chooser gets this step, and the reference check holds
            // because downloadDialog is assigned before this is called.
            if( dialog == downloadDialog ) {
                fixMacInitIssue( dialog, defaultDir );
            }
        }
    }

    protected void fixMacInitIssue( FileChooser fc, File dir ) {
        // Selects the starting folder itself and rebuilds the UI so the directories-only chooser
        // opens with that folder chosen.
        fc.setSelectedFile(dir);
        fc.updateUI();
    }

    protected void fixWindowsDirectoryPermissionIssue( FileChooser fc, File target_dir ) {
        if( !target_dir.canWrite() ) {
            // Only folders that cannot be written to are touched; writable folders skip the whole
            // fix.
            String userprofile = System.getenv( "USERPROFILE" );
            /*
             * userprofile => "C:\\Documents and Settings\\USERNAME"
             * target_dir.getParent() => "C:\\Documents and Settings\\USERNAME\\My Documents"
             */
            if( !userprofile.equals( target_dir.getParent() ) ) {
                // When the folder's parent is not the user profile, the fix goes on only on
                // Windows XP and only for folders directly inside the profile's My Documents.
                if( !os.startsWith("Windows XP") ) {
                    return;
                }
                if( !(userprofile + "\\My Documents").equals( target_dir.getParent() ) ) {
                    // Selected directory is not under home/My Documents directory
                    return;
                }
            }

            // Runs attrib to clear the read-only flag; errors and interruptions are ignored, so
            // the refresh below still runs.
            try {
                // The exec result is awaited, so the rescan below runs after attrib finishes.
                Runtime.getRuntime().exec( "attrib -r \"" + target_dir.getAbsolutePath() + "\"" ).waitFor();
            } catch( IOException ignore ) {
            } catch( InterruptedException ignore ) {
            }

            // Stepping to the parent and back makes both calls real directory changes so the
            // chooser reloads the listing; each also fires directoryChanged, which rechecks these
            // folders through propertyChange.
            fc.setCurrentDirectory( target_dir.getParentFile() );
            fc.setCurrentDirectory( target_dir );
            fc.rescanCurrentDirectory();
            fc.updateUI();
        }
    }
}
