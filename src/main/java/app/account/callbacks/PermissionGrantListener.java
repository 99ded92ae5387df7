/*
 * Dialog button listener that starts the system permission request stored in a
 * PermissionRequestData. A click passes the activity, permissions and request code to
 * ActivityCompat.requestPermissions, whose answer reaches that activity's
 * onRequestPermissionsResult with the same code. A null request does nothing.
 */
package app.account.callbacks;

import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

public final class PermissionGrantListener implements DialogInterface.OnClickListener {
    public final PermissionRequest request;

    public PermissionGrantListener(PermissionRequest paramPermissionRequest) {
        this.request = paramPermissionRequest;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        PermissionRequest paramPermissionRequest = this.request;
        if (paramPermissionRequest != null) {
            PermissionRequestData data = (PermissionRequestData) paramPermissionRequest;
            ActivityCompat.requestPermissions(data.activity, data.permissions, data.requestCode);
        }
    }
}
