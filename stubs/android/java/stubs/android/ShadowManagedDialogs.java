// Stand-in for Android's managed dialogs of an activity (Activity.showDialog): a dialog is prepared
// (onPrepareDialog) each time it is shown, as Android does. Robolectric 4.18.1's own ShadowActivity
// prepares it only when it creates it, so a dialog shown again keeps what it showed the first time.
package stubs.android;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ActivityReflector;
import org.robolectric.shadows.ShadowActivity;

@Implements(Activity.class)
public class ShadowManagedDialogs extends ShadowActivity
{
    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args)
    {
        Dialog dialog = getDialogById(id);
        if (dialog != null)
        {
            reflector(ActivityReflector.class, realActivity).onPrepareDialog(id, dialog);
        }
        return super.showDialog(id, args);
    }
}
