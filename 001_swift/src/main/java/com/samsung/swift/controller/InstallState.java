/*
 * Drives first-time installation through the service manager's installer. The constructor
 * snapshots the installer's state, file and progress. It then either starts installing at once or
 * holds off behind a developer-mode dialog. Installer callbacks refresh that snapshot until
 * completion moves the controller to StoppedState. User choices in the install screen trigger
 * install again. The applet display only launches InstallActivity, which is then fed the snapshot.
 */
package com.samsung.swift.controller;

import android.content.Intent;
import android.content.res.Resources;
import android.os.RemoteException;

import com.samsung.swift.Swift;
import com.samsung.swift.applet.AppletActivity;
import com.samsung.swift.install.InstallActivity;
import com.samsung.swift.service.Installer;
import com.samsung.swift.util.PathSettings;

import java.io.File;

public class InstallState extends State {

    private int state;
    private String file;
    private short progress;
    private boolean showDeveloperDialog;

    public InstallState() throws RemoteException {
        super(false);
        state = getServiceManager().installState();
        file = getServiceManager().installedFile();
        // The progress value is narrowed to a short to match the field and onInstallerState's
        // parameter.
        progress = (short) getServiceManager().installProgress();
        Resources resources = Swift.getApplicationContext().getResources();
        // getIdentifier returns 0 when the bool resource is absent, so showedPreference then stays
        // true.
        int id = resources.getIdentifier("use_developer_mode", "bool", Swift.getApplicationContext().getPackageName());
        boolean showedPreference = true ;
        if (id != 0)
        	showedPreference = resources.getBoolean(id);
        
        // The dialog is deferred only on a real device with no su binary under the system path and
        // the preference enabled. An emulator, or a device with su, starts installing immediately.
        if (!Swift.isEmulator() && !new File(PathSettings.getSystemPath() + "/bin/su").exists() 
        		&& showedPreference == true) {
            showDeveloperDialog = true;
        } else {
            getServiceManager().install();
        }
    }

    @Override
    protected void onUpdateAppletDisplay(AppletActivity appletActivity) throws RemoteException {
        Intent intent = InstallActivity.makeIntent();
        appletActivity.startActivity(intent);
    }

    @Override
    protected void onUpdateInstallerDisplay(InstallActivity installActivity) {
        // The flag is cleared after the first display, so later refreshes only update progress and
        // never show the dialog twice.
        if (showDeveloperDialog) {
            installActivity.showDeveloperModeDialog();
            showDeveloperDialog = false;
        }
        installActivity.update(state, file, progress);
    }

    @Override
    protected State onInstallerState(int state, String file, short progress) throws RemoteException {
        State retval = this;
        // Any non-complete report replaces the snapshot and keeps this state, so the next display
        // shows the latest file and progress.
        if (state == Installer.STATE_COMPLETE) {
            // Completed
            retval = new StoppedState();
        } else {
            this.state = state;
            this.file = file;
            this.progress = progress;
        }
        return retval;
    }

    @Override
    protected State onInstallerSetWorldReadable(InstallActivity instance, boolean worldReadable) throws RemoteException {
        // The world-readable setting is passed before install is called so the install run uses
        // it.
        getServiceManager().setInstallWorldReadable(worldReadable);
        getServiceManager().install();
        return this;
    }

    @Override
    public State onUserClickExplicitInstall(InstallActivity instance) throws RemoteException {
        getServiceManager().install();
        return this;
    }
}
