/*
 * Dialog button listener that reports a declined permission prompt. A click forwards to onCancel
 * of the request's callback, so the request must be a PermissionRequestData. A null request or
 * null callback makes the click do nothing.
 */
package app.account.callbacks;

import android.content.DialogInterface;

public final class PermissionCancelListener implements DialogInterface.OnClickListener {
    public final PermissionRequest request;

    public PermissionCancelListener(PermissionRequest paramPermissionRequest) {
        this.request = paramPermissionRequest;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        if (this.request != null) {
            PermissionCallback paramPermissionRequest = ((PermissionRequestData) this.request).callback;
            if (paramPermissionRequest != null)
                paramPermissionRequest.onCancel();
        }
    }
}
